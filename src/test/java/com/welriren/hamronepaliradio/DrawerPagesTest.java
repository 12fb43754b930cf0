/*
 * Checks that the drawer's rashifal and calendar items open the web-view screen on bundled asset
 * pages, and that the date converter works both ways. Each test starts the app with launch(false),
 * takes the intent a drawer item produced, starts the target activity from that intent, and reads
 * the result from its views.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welriren.hamronepaliradio.activities.ActivityWebView;
import com.welriren.hamronepaliradio.nav_items.DateConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 12 and 13: the drawer's rashifal and calendar pages, and the date converter. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest extends AppTestSupport {

    @Test
    public void rashifalAndCalendarShowTheirAssetPages() {
        launch(false);
        assertEquals("file:///android_asset/rashifal.html", loadedUrl(openFromDrawer(R.id.nav_rashifal)));
        assertEquals("file:///android_asset/calender.html", loadedUrl(openFromDrawer(R.id.nav_calender)));
    }

    /**
     * Starts ActivityWebView from the drawer's intent and returns the last URL its WebView was
     * told to load, as Robolectric's WebView shadow records it. The page itself is never rendered,
     * so only the chosen address is checked.
     */
    private static String loadedUrl(Intent intent) {
        Activity page = started(ActivityWebView.class, intent);
        WebView webView = page.findViewById(R.id.webView);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void dateConverterTurns2017_03_28Into2073_12_15AndBack() {
        launch(false);
        Intent intent = openFromDrawer(R.id.nav_date_convert);
        Activity converter = started(DateConverter.class, intent);

        // The same date pair is run both ways. 2017-03-28 AD must give 2073-12-15 BS, and that BS
        // date must give back the same AD date, so an error on either leg fails the test.
        setDate(converter, R.id.np_ad_year, R.id.np_ad_month, R.id.np_ad_day, 2017, 3, 28);
        converter.findViewById(R.id.btn_ad_to_bs).performClick();
        assertEquals("2073-12-15", ((TextView) converter.findViewById(R.id.txt_bs_result)).getText().toString());

        setDate(converter, R.id.np_bs_year, R.id.np_bs_month, R.id.np_bs_day, 2073, 12, 15);
        converter.findViewById(R.id.btn_bs_to_ad).performClick();
        assertEquals("2017-03-28", ((TextView) converter.findViewById(R.id.txt_ad_result)).getText().toString());
    }

    /**
     * Sets year, then month, then day. NumberPicker.setValue clamps a value outside the picker's
     * min..max range, or wraps it if wrapping is on, so a date the picker cannot show would change
     * quietly instead of failing here.
     */
    private static void setDate(Activity screen, int yearId, int monthId, int dayId, int year, int month, int day) {
        ((NumberPicker) screen.findViewById(yearId)).setValue(year);
        ((NumberPicker) screen.findViewById(monthId)).setValue(month);
        ((NumberPicker) screen.findViewById(dayId)).setValue(day);
    }
}
