/*
 * Drives the radio request form that opens from help and support, against the stub server held in
 * `server`. The first test presses send while the name, the address and the frequency are each
 * still empty, and expects a refusal toast for each in that order. It then fills the form and
 * checks the four posted fields and the success dialog. The second test points the form at a path
 * that fails and expects a failure toast. It then finishes the form right after a send and checks
 * that the server received nothing. The helpers all read the shared `form` field, so it must be
 * set before they run.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welriren.hamronepaliradio.activities.HelpAndSupport;
import com.welriren.hamronepaliradio.nav_items.RadioRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** Job 11: help and support opens the radio request form, which refuses gaps and posts a full form. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndRequestTest extends AppTestSupport {

    /**
     * The request form under test. type, assertRefused, successDialog and the back-button lookup
     * all read this field.
     */
    private Activity form;

    @Test
    public void requestFormRefusesGapsInOrderThenReachesTheServer() {
        launch(false);
        Intent help = openFromDrawer(R.id.nav_help_support);
        Activity helpScreen = started(HelpAndSupport.class, help);
        helpScreen.findViewById(R.id.btn_radio_request).performClick();
        // The help button only queues an intent. The intent is taken from the shadow and the form
        // is started from it by hand.
        Intent request = shadowOf(helpScreen).getNextStartedActivity();
        form = started(RadioRequest.class, request);
        // Cleared after the form opens, so the later count covers only this test's sends.
        server.radioRequests.clear();

        assertRefused("Enter Radio Name");
        type(R.id.edt_radio_name, "Gorkha Request FM");
        assertRefused("Enter Radio Address");
        type(R.id.edt_radio_addr, "Gorkha");
        assertRefused("Enter Radio Frequency");

        type(R.id.edt_radio_frq, "99.9");
        type(R.id.edt_radio_urls, "http://example.com/gorkha");
        form.findViewById(R.id.imgSendRq).performClick();
        // The send finishes asynchronously. The test first advances 3 s of looper time, then polls
        // for up to 10 s until the success dialog is showing.
        idle(Duration.ofMillis(3000));
        idleUntil(() -> successDialog() != null, Duration.ofSeconds(10));
        assertEquals(1, server.radioRequests.size());
        Map<String, String> sent = server.radioRequests.get(0);
        assertEquals("Gorkha Request FM", sent.get("radio_namereq"));
        assertEquals("99.9", sent.get("radio_frqreq"));
        assertEquals("Gorkha", sent.get("radio_adrreq"));
        assertEquals("http://example.com/gorkha", sent.get("radio_urlreq"));
        successDialog().dismiss();

        ArrayList<View> back = new ArrayList<>();
        // The back button is found by its label, not by an id. FIND_VIEWS_WITH_TEXT matches any
        // view whose text contains the label, ignoring case, and the first match is tapped.
        form.getWindow().getDecorView().findViewsWithText(back, form.getString(R.string.request_back), View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void failedRequestIsReportedAndLeavingBeforeItIsSentSendsNothing() throws Exception {
        server.radioRequests.clear();
        openFullForm();
        // Replaces the private ServerURL by reflection so the same send goes to
        // public/missing.php. The form must then report the failure with a toast and show no
        // success dialog.
        Field serverUrl = RadioRequest.class.getDeclaredField("ServerURL");
        serverUrl.setAccessible(true);
        serverUrl.set(form, server.baseUrl() + "public/missing.php");
        form.findViewById(R.id.imgSendRq).performClick();
        idle(Duration.ofMillis(3000));
        idleUntil(() -> "Request could not be sent".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10));
        assertNull(successDialog());

        openFullForm();
        form.findViewById(R.id.imgSendRq).performClick();
        // Finishing the form right after the click checks that leaving before the send completes
        // posts nothing. The real-time sleep and the short idle after it give any background
        // request time to reach the server before the empty check.
        form.finish();
        idle(Duration.ofMillis(3000));
        Thread.sleep(1000);
        idle(Duration.ofMillis(100));
        assertTrue(server.radioRequests.isEmpty());
    }

    private void openFullForm() {
        form = Robolectric.buildActivity(RadioRequest.class).setup().get();
        type(R.id.edt_radio_name, "Gorkha Request FM");
        type(R.id.edt_radio_addr, "Gorkha");
        type(R.id.edt_radio_frq, "99.9");
    }

    /**
     * Each refusal must show the given toast text and leave the server untouched. The 3.5 s idle
     * lets any delayed send run before the empty check, so a refusal that posts later is still
     * caught.
     */
    private void assertRefused(String toast) {
        form.findViewById(R.id.imgSendRq).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        idle(Duration.ofMillis(3500));
        assertTrue(server.radioRequests.isEmpty());
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Scans every dialog shown so far and returns the first one that is still showing and whose
     * message reads we_will_try_to_include. It returns null when none matches, so it serves both
     * as a poll condition and as an absence check.
     */
    private Dialog successDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null
                    && form.getString(R.string.we_will_try_to_include).equals(message.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }
}
