/*
 * Shows a list of radio stations, filled first from a station list cached as JSON in
 * SharedPreferences or, when nothing is cached, from a bundled asset file. onCreateView wires the
 * views and starts a delayed reload of the cached list. Two seconds after the view is created, a
 * server fetch runs; a non-empty result is written to the cache and triggers another reload, so
 * the list redraws from the new data. Each row's overflow popup offers favorite toggling through
 * DatabaseHandler, recording through MainActivity, and sharing. A remote announcement dialog, a
 * search filter on the adapter and an interstitial ad complete the screen. The static list
 * Constant.item_radio is seeded from the first loaded data, and its first element feeds
 * MainActivity's changeText and changeFav.
 */
package com.welriren.hamronepaliradio.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.activities.ActivityRecord;
import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.adapters.AdapterRadio;
import com.welriren.hamronepaliradio.models.ItemRadio;
import com.welriren.hamronepaliradio.utils.AppController;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.DatabaseHandler;
import com.welriren.hamronepaliradio.utils.GDPR;
import com.welriren.hamronepaliradio.utils.Tools;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRadio extends Fragment {

    /**
     * Static, so it holds the adapter of whichever view of this fragment was created last; the
     * search listeners check it for null before filtering.
     */
    public static AdapterRadio adapterRadio;
    ShimmerFrameLayout lyt_shimmer;
    RecyclerView recyclerView;
    /**
     * arrayList_radio_latest is the list instance handed to the adapter and is only cleared and
     * refilled, never replaced; array_offline holds the latest server response until it is
     * serialized into the cache.
     */
    ArrayList<ItemRadio> arrayList_radio_latest, array_offline;
    private Activity activity;
    Tools tools;
    RelativeLayout lyt_parent;
    /**
     * Holds the favorite menu title chosen when a popup opened; the favorite click handler
     * compares against it to decide between adding and removing.
     */
    private CharSequence charSequence = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    RequestQueue queue;
    private SharedPreferences sp;
    /**
     * Created inside the overflow listener, in the same callback that shows the popup, so it
     * exists before any menu item of that popup can be tapped.
     */
    private DatabaseHandler databaseHandler;
    private InterstitialAd interstitialAd;
    /**
     * Counts favorite additions made while an ad is loaded, cycling 1, 2, 3; see
     * showInterstitialAd.
     */
    int counter = 1;
    RelativeLayout lyt_content;
    /**
     * Filled by firebaseMessageDialog from the server response and passed to showMyDialog.
     */
    String TITLE, MESSAGE_ONE, MESSAGE_TWO, LINK_TEXT, LINK_URL, PHOTO_TOP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);
        activity = getActivity();

        setHasOptionsMenu(true);

        lyt_parent = rootView.findViewById(R.id.lyt_parent);

        // Uses the queue held by AppController rather than one owned by this fragment.
        queue = AppController.getInstance().getRequestQueue();
        tools = new Tools(activity);
        // The "OFFLINE" preferences file stores the Gson-serialized station list under the key
        // "OFFLINE_DATA"; loadSavedData reads it and saveForOffline writes it.
        sp = activity.getSharedPreferences("OFFLINE", Context.MODE_PRIVATE);

        arrayList_radio_latest = new ArrayList<>();
        array_offline = new ArrayList<>();

        lyt_shimmer = rootView.findViewById(R.id.shimmer_view_container);
        lyt_content = rootView.findViewById(R.id.lyt_content);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Because the adapter wraps arrayList_radio_latest itself, clearing or appending to that
        // list and then calling notifyDataSetChanged changes what the rows show.
        adapterRadio = new AdapterRadio(activity, arrayList_radio_latest);
        recyclerView.setAdapter(adapterRadio);

        loadInterstitialAd();

        // The same reload runs on a swipe and once at startup; a swipe only rereads the cache and
        // does not contact the server.
        swipeRefreshLayout.setOnRefreshListener(this::onRefreshRadio);
        onRefreshRadio();

        // The server fetch runs once per view creation, two seconds after the view is built.
        new Handler().postDelayed(this::updateData, 2000);

        firebaseMessageDialog();

        return rootView;
    }

    /**
     * Shows the shimmer placeholder, then after Constant.DELAY_REFRESH_MEDIUM clears the list and
     * reloads; the clear is needed because both load paths append rather than replace.
     */
    private void onRefreshRadio() {
        showRefresh(true);
        new Handler().postDelayed(() -> {
            arrayList_radio_latest.clear();
            loadSavedData();
        }, Constant.DELAY_REFRESH_MEDIUM);
    }

    public void loadSavedData() {
        Gson gson = new Gson();
        // With no cached value this is null, and Gson returns null for null input, which sends
        // control to the asset fallback below.
        String json = sp.getString("OFFLINE_DATA", null);
        List<ItemRadio> list = gson.fromJson(json, new TypeToken<List<ItemRadio>>() {
        }.getType());

        // The placeholder is hidden before either load path runs.
        showRefresh(false);

        if (list == null) {
            loadOfflineJson();
        } else {
            arrayList_radio_latest.addAll(list);
            adapterRadio.notifyDataSetChanged();
            // Re-registers the overflow listener after each load.
            addFavorite();

            // Seeding only happens while the static list is empty, so the first load fills it and
            // later refreshes leave it unchanged; for example, after 20 cached stations seed it, a
            // server update does not replace those 20 entries.
            if (Constant.item_radio.size() == 0) {
                Constant.item_radio.addAll(arrayList_radio_latest);
                ((MainActivity) activity).changeText(Constant.item_radio.get(0));
            }
        }
    }

    private void updateData() {
        // The security key is appended directly to the recent-stations URL.
        String urlJsonObj = Constant.URL_RECENT_RADIO + Constant.SECURITY_KEY;
        StringRequest strReq = new StringRequest(urlJsonObj, s -> {
            try {
                JSONObject response = new JSONObject(s);
                JSONArray jsonArray = response.getJSONArray(Constant.JSON_ARRAY_NAME);
                // Gson maps each array element onto ItemRadio by field name.
                List<ItemRadio> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ItemRadio>>() {
                }.getType());
                array_offline.clear();
                array_offline.addAll(list);
                // An empty response leaves the stored cache untouched, although array_offline has
                // already been cleared.
                if (list.size() > 0) {
                    saveForOffline();
                }
            } catch (Exception e) {
                // A missing array key or malformed body ends here, and the empty error listener
                // ignores network failures, so in both cases the cache keeps its previous
                // contents.
                e.printStackTrace();
            }
        }, error -> {
        });

        queue.add(strReq);
        strReq.setRequestQueue(queue);
    }

    /**
     * Persists the fetched list, then calls onRefreshRadio to reread it. SharedPreferences apply
     * updates the in-memory values at once, so the reread sees the new data before the disk write
     * finishes.
     */
    private void saveForOffline() {
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String data = gson.toJson(array_offline);
        editor.putString("OFFLINE_DATA", data);
        editor.apply();
        adapterRadio.notifyDataSetChanged();

        StyleableToast.makeText(activity, getString(R.string.data_updated), R.style.updateToast).show();
        onRefreshRadio();
    }

    /**
     * Builds stations field by field from the bundled asset. A JSONException from any missing key
     * stops the loop, so the list keeps only the stations parsed before that point.
     */
    private void loadOfflineJson() {
        try {
            JSONObject obj = new JSONObject(readJSON());
            JSONArray jsonArray = obj.getJSONArray(Constant.JSON_ARRAY_NAME);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String radio_id = jsonObject.getString(Constant.RECENT_RADIO_ID);
                String radio_name = jsonObject.getString(Constant.RECENT_RADIO_NAME);
                String radio_frq = jsonObject.getString(Constant.RECENT_RADIO_FRQ);
                String radio_adr = jsonObject.getString(Constant.RECENT_RADIO_ADR);
                String radio_image = jsonObject.getString(Constant.RECENT_RADIO_IMAGE);
                String radio_url = jsonObject.getString(Constant.RECENT_RADIO_URL);
                String category_name = jsonObject.getString(Constant.RECENT_CATEGORY_NAME);
                ItemRadio itemRadio = new ItemRadio(radio_id, radio_name, radio_frq, radio_adr, radio_image,
                        radio_url, category_name);
                arrayList_radio_latest.add(itemRadio);
                // The adapter notification, the seeding check, the listener registration and the
                // placeholder hiding all run once per parsed station, not once after the loop.
                adapterRadio.notifyDataSetChanged();

                if (Constant.item_radio.size() == 0) {
                    Constant.item_radio.addAll(arrayList_radio_latest);
                    ((MainActivity) activity).changeText(Constant.item_radio.get(0));
                }

                addFavorite();
                showRefresh(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset in one read into a buffer sized by available(), decodes it as UTF-8,
     * and returns null if opening or reading throws.
     */
    private String readJSON() {
        String json = null;
        try {
            InputStream is = activity.getAssets().open("offlineRadio.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Installs the per-row overflow handler. Each tap builds a popup, shows it, and then sets the
     * favorite item's title from the database; all of this runs within one click callback, so the
     * title is set before the user can choose an item.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener((v, obj, position) -> {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {

                switch (item.getItemId()) {
                    case R.id.menu_context_favorite:
                        // Adds when the popup offered "set favorite" and removes when it offered
                        // "unset"; only additions advance the ad counter.
                        if (charSequence.equals(getString(R.string.option_set_favorite))) {
                            ItemRadio itemRadio = new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_frq(),
                                    obj.getRadio_adr(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name());
                            databaseHandler.AddtoFavorite(itemRadio);
                            StyleableToast styleableToast = StyleableToast.makeText(activity, getString(R.string.favorite_added), R.style.favToast);
                            styleableToast.show();
                            // Refreshes MainActivity's favorite state for the first station in
                            // Constant.item_radio, which need not be the station that was tapped.
                            updateFav();
                            showInterstitialAd();
                        } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                            ItemRadio itemRadio = new ItemRadio(obj.getRadio_id());
                            databaseHandler.RemoveFav(itemRadio);
                            StyleableToast styleableToast = StyleableToast.makeText(activity, getString(R.string.favorite_removed), R.style.unfabToast);
                            styleableToast.show();
                            updateFav();
                        }
                        return true;
                    case R.id.menu_context_record:
                        // The global Constant.isRecording flag blocks a second recording from
                        // starting.
                        if (Constant.isRecording) {
                            Toast.makeText(activity, "Radio is already recording. Please stop first.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        ((MainActivity) activity).new recordEvent().onClick(null);
                        return true;
                    case R.id.menu_context_share:
                        // Html.fromHtml strips any markup from the station name and from the share
                        // text before they are joined.
                        String title = Html.fromHtml(obj.getRadio_name()).toString();
                        String content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is the station name, the share message, and a store page
                        // built from this app's package name, separated by blank lines.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + content + "\n\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                        sharingIntent.setType("text/plain");
                        startActivity(sharingIntent);
                        return true;
                    default:
                        return false;
                }
            });
            popupMenu.show();

            databaseHandler = new DatabaseHandler(activity);
            // An empty result means the station is not a favorite, so the item is labeled to set
            // it; otherwise it is labeled to unset it.
            List<ItemRadio> favData = databaseHandler.getFavRow(obj.getRadio_id());
            if (favData.size() == 0) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (favData.get(0).getRadio_id().equals(obj.getRadio_id())) {
                popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });
    }

    /**
     * Fetches the server dialog through AppController's Volley queue. Only the
     * last array element's fields survive the loop. An empty array leaves TITLE null, and
     * showMyDialog then returns without showing anything.
     */
    private void firebaseMessageDialog() {
        String urlJsonObj = Constant.URL_DIALOG;
        StringRequest strReq = new StringRequest(urlJsonObj, s -> {
            try {
                JSONArray response = new JSONArray(s);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);
                    TITLE = obj.getString("title");
                    MESSAGE_ONE = obj.getString("msg_one");
                    MESSAGE_TWO = obj.getString("msg_two");
                    PHOTO_TOP = obj.getString("photo_top");
                    LINK_TEXT = obj.getString("link_text");
                    LINK_URL = obj.getString("link_url");
                }

                // Volley delivers responses on the main thread, so this Handler posts to the main
                // looper and the dialog appears two seconds after the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMyDialog(TITLE, MESSAGE_ONE, MESSAGE_TWO, PHOTO_TOP, LINK_TEXT, LINK_URL);
                    }
                }, 2000);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        queue.add(strReq);
    }

    final void showMyDialog(final String title, String one, String two, String top, String link_text, final String link_url) {

        // An empty title is skipped as well as a null one.
        if (title == null || title.length() == 0) return;

        // Any exception while inflating, building or showing the dialog is logged, and in that
        // case no dialog appears.
        try {
            View dialogView = getLayoutInflater().inflate(R.layout.firebase_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();

            Button button = dialogView.findViewById(R.id.fbBtnOk);
            ImageView imageTop = dialogView.findViewById(R.id.fb_image_top);
            TextView textOne = dialogView.findViewById(R.id.fb_title);
            TextView textTop = dialogView.findViewById(R.id.fb_msg_one);
            TextView textMsg = dialogView.findViewById(R.id.fb_msg_two);
            TextView textLink = dialogView.findViewById(R.id.fb_link);
            // Opens the link with ACTION_VIEW; if no activity can handle it, the exception is
            // logged, and the dialog closes in either case.
            textLink.setOnClickListener(view -> {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            });

            // The top image is loaded from Constant.URL_UPLOAD under "img_other/", using the file
            // name sent by the server.
            Picasso.with(activity).load(Constant.URL_UPLOAD + "img_other/" + top).into(imageTop);
            textOne.setText(title);
            textTop.setText(one);
            textMsg.setText(two);
            textLink.setText(link_text);

            // A touch outside the dialog does not close it; the Ok button and the link do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Registering the listener after show is fine, because clicks can only arrive later on
            // the same thread.
            button.setOnClickListener(v -> dialog.dismiss());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        // search action
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // Both submit and every text change filter the adapter. Returning false leaves
        // SearchView's default handling in place.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapterRadio != null) {
                    adapterRadio.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapterRadio != null) {
                    adapterRadio.getFilter().filter(newText);
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false even after handling an item, so the selection is not reported as consumed.
        if (item.getItemId() == R.id.action_rec) {
            Intent intent = new Intent(activity, ActivityRecord.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_timer) {
            ((MainActivity) activity).handleTimer();
        }
        return false;
    }

    private void loadInterstitialAd() {
        // Initializes the ads SDK with the app id each time the view is created, then requests the
        // first interstitial.
        MobileAds.initialize(activity, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(GDPR.getAdRequest(activity));
        // Requests a fresh ad after each close, so one can be ready for the next showing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(GDPR.getAdRequest(activity));
            }
        });
    }

    /**
     * Only runs while an ad is loaded. Starting from 1, the first two additions raise the counter
     * to 2 and 3, and the third shows the ad and resets it to 1; when no ad is loaded, the counter
     * stays as it is.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (counter == 3) {
                interstitialAd.show();
                counter = 1;
            } else {
                counter++;
            }
        }
    }

    /**
     * true hides the list behind a running shimmer with the swipe spinner on; false reverses all
     * four steps.
     */
    private void showRefresh(boolean refresh) {
        if (refresh) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    /**
     * Stops the placeholder animation and spinner before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Always uses element 0 of the shared static list as the station whose favorite state
     * MainActivity updates.
     */
    private void updateFav() {
        ItemRadio item = Constant.item_radio.get(0);
        ((MainActivity) activity).changeFav(item);
    }

}
