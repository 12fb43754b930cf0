/*
 * Screen where a user asks for a radio station to be added. It checks the form, posts the four
 * fields to a server after a delay, and reports the result. A click on the send view checks the
 * network, validates name, address and frequency in that order, shows a progress dialog and
 * schedules InsertData three seconds later. InsertData runs the POST on a background task, and
 * that task's onPostExecute closes the dialog and shows either an error toast or the success
 * dialog. At start, GDPR consent status is updated and then a native ad is requested for the
 * layout's template view.
 */
package com.welriren.hamronepaliradio.nav_items;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.adsManager.NativeTemplateStyle;
import com.welriren.hamronepaliradio.adsManager.TemplateView;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.GDPR;
import com.welriren.hamronepaliradio.utils.Tools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RadioRequest extends AppCompatActivity {

    /**
     * The endpoint is read from Constant once, when the activity is built, and every request posts
     * to it.
     */
    private final String ServerURL = Constant.URL_RADIO_REQ;

    private EditText name, frq, adr, url; //section for fields
    /**
     * Each send click copies the four fields into these strings. The delayed runnable passes these
     * copies, not the EditTexts, to InsertData.
     */
    private String getName, getFrq, getAdr, getUrl;

    /**
     * The dialog is created once in onCreate and shown on a valid click. Only onPostExecute
     * dismisses it, so it stays up through the 3000 ms delay plus the request.
     */
    private ProgressDialog pd;

    // set tools
    private Tools tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_request);

        tools = new Tools(RadioRequest.this);

        pd = new ProgressDialog(this);
        pd.setTitle("Sending Data...");
        pd.setMessage("Please Wait...");
        pd.setIcon(R.mipmap.ic_launcher);


        name = findViewById(R.id.edt_radio_name);
        frq = findViewById(R.id.edt_radio_frq);
        adr = findViewById(R.id.edt_radio_addr);
        url = findViewById(R.id.edt_radio_urls);

        ImageView send = findViewById(R.id.imgSendRq);
        send.setOnClickListener(v -> {
            // Without a network the form is neither read nor checked; only a toast appears.
            if (tools.isNetworkAvailable()) {

                getName = name.getText().toString();
                getFrq = frq.getText().toString();
                getAdr = adr.getText().toString();
                getUrl = url.getText().toString();

                // Checks stop at the first empty field, so each click shows one error and one
                // toast. The URL may stay empty, and whitespace-only text has a nonzero length, so
                // it passes.
                if(getName.length() == 0) {
                    // An empty message marks the field with the error icon alone.
                    name.setError("");
                    Toast.makeText(RadioRequest.this, "Enter Radio Name", Toast.LENGTH_SHORT).show();
                } else if(getAdr.length() == 0) {
                    adr.setError("");
                    Toast.makeText(RadioRequest.this, "Enter Radio Address", Toast.LENGTH_SHORT).show();
                } else if(getFrq.length() == 0) {
                    frq.setError("");
                    Toast.makeText(RadioRequest.this, "Enter Radio Frequency", Toast.LENGTH_SHORT).show();
                } else {
                    pd.show();
                    hideKeyboard();

                    // The Handler binds to the main thread's looper here, so the delayed code runs
                    // on the UI thread and may touch the views.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        // A user who left the form in the meantime sent nothing.
                        if (isFinishing()) return;
                        // InsertData only starts the background task, so the fields below are
                        // cleared at once, before the request ends.
                        InsertData(getName,getFrq,getAdr,getUrl);
                        //after post delay, clear all fields
                        name.setText("");
                        frq.setText("");
                        adr.setText("");
                        url.setText("");

                    }, 3000);

                }
            } else {
               Toast.makeText(RadioRequest.this, R.string.sorry_no_network,Toast.LENGTH_SHORT).show();
            }
        });

        // Consent status is refreshed before the ad request in loadAd is built.
        GDPR.updateConsentStatus(RadioRequest.this);
        loadAd();

    }

    //define insertData method
    public void InsertData(final String name, final String frq, final String adr, final String url) {
        // The task reads the four captured method parameters. The varargs passed to execute are
        // never used.
        class SendPostReqAsyncTask extends AdvancedAsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                // These are the form keys the server receives. The URL pair is sent even when it
                // is empty.
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("radio_namereq", name));
                nameValuePairs.add(new BasicNameValuePair("radio_frqreq", frq));
                nameValuePairs.add(new BasicNameValuePair("radio_adrreq", adr));
                nameValuePairs.add(new BasicNameValuePair("radio_urlreq", url));

                // A failed request or a server error returns null, which onPostExecute reports.
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(ServerURL);
                    // The body is form-urlencoded from UTF-8 bytes, so non-ASCII names and
                    // addresses are percent-encoded byte by byte.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);
                    // The answer's body is not read; the connection is released for good.
                    httpClient.getConnectionManager().shutdown();
                    // Any status of 300 or more, for example 404 or 500, counts as failure. Codes
                    // below 300 fall through to the success string.
                    if (response.getStatusLine().getStatusCode() >= 300) return null;

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // onPostExecute treats any non-null string as success; this text itself is never
                // shown.
                return "Data Inserted Successfully";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the main thread after the request ends; closes the dialog shown before
                // the 3000 ms delay. A form that was left meanwhile shows nothing.
                if (isFinishing()) return;
                pd.dismiss();
                // Null covers both a thrown exception and a status of 300 or more.
                if (s == null) {
                    Toast.makeText(RadioRequest.this, "Request could not be sent", Toast.LENGTH_SHORT).show();
                } else {
                    success();
                }
            }
        }

        new SendPostReqAsyncTask().execute(name, frq, adr, url);
    }

    private void success() {
        // "Send Again" only closes the dialog and leaves the user on the already cleared form,
        // while "OK" also finishes the activity.
        new AlertDialog.Builder(RadioRequest.this,R.style.CustomAlertDialog)
                .setIcon(R.drawable.ic_success_blue)
                .setTitle("Success.")
                .setMessage(getString(R.string.we_will_try_to_include))
                .setPositiveButton("Send Again", (dialog, whichButton) -> dialog.cancel())
                .setNegativeButton("OK", (dialog, whichButton) -> {
                    dialog.cancel();
                    finish();
                })
                .show();
    }

    // close keyboard
    public void hideKeyboard() {
        try {
            // This state also keeps the keyboard hidden when the window next gains focus, besides
            // closing it now.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Only if a view has focus:
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            // A failure here is only printed, and the send continues without it.
            e.printStackTrace();
        }
    }

    private void loadAd(){
        TemplateView template = findViewById(R.id.native_template);
        // The ad unit id comes from resources. The callback gives the template a white background
        // style before attaching the ad.
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_ad_unit_id))
                .forNativeAd(nativeAd -> {
                    ColorDrawable background = new ColorDrawable(ContextCompat.getColor(RadioRequest.this, R.color.white));
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(background).build();
                    template.setStyles(styles);
                    template.setNativeAd(nativeAd);
                    // The template becomes visible only once an ad arrives. On failure it is set
                    // to GONE, so it takes no layout space.
                    template.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Hide the ad view on failure
                        template.setVisibility(View.GONE);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // One template shows one ad, so one is requested; more would replace it unreleased.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * These three lifecycle overrides only call the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The public View-taking signature is the form that an android:onClick attribute in XML
     * requires.
     */
    public void finishRq(View v) {
        finish();
    }
}
