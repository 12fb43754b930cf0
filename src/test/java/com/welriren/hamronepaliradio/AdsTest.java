/*
 * Robolectric test that ad places stay hidden while no ad has loaded, and that the native-ad
 * template shows an ad it is given. It launches MainActivity past the welcome dialog and checks
 * the banner container. It then presses back to raise the dialog holding the template, and binds
 * row 25 of a fresh AdapterRadio. Finally it hands the template a hand-made NativeAd.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.welriren.hamronepaliradio.adapters.AdapterRadio;
import com.welriren.hamronepaliradio.adsManager.TemplateView;
import com.welriren.hamronepaliradio.models.ItemRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** Job 17: with no ad the ad places are not shown; a native ad handed to the template shows its headline. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestSupport {

    @Test
    public void adPlacesHideWithoutAdAndTemplateShowsGivenAd() {
        launch(false);
        // Half a second of main-looper time lets the banner setup run. The container holds an
        // AdView but is expected GONE because no ad has loaded.
        idle(Duration.ofMillis(500));
        FrameLayout banner = activity.findViewById(R.id.admob_banner_view_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());

        // Back on the main screen shows a dialog, which shownDialogWith finds by the template's
        // id.
        activity.onBackPressed();
        idle(Duration.ofMillis(100));
        TemplateView template = shownDialogWith(R.id.my_template).findViewById(R.id.my_template);
        assertEquals(View.GONE, template.getVisibility());

        ArrayList<ItemRadio> stations = new ArrayList<>();
        // 26 stations make position 25 exist, and its view type is asked from the adapter rather
        // than assumed.
        for (int i = 0; i < 26; i++) {
            stations.add(new ItemRadio("" + i, "Station " + i, "9" + i + ".1", "Kathmandu", "", "", "Kathmandu Valley"));
        }
        AdapterRadio adapter = new AdapterRadio(activity, stations);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // createViewHolder and bindViewHolder go through the adapter's own type and bind path, as
        // RecyclerView would, without laying out the list.
        RecyclerView.ViewHolder adRow = adapter.createViewHolder(list, adapter.getItemViewType(25));
        adapter.bindViewHolder(adRow, 25);
        idle(Duration.ofMillis(100));
        assertEquals("Station 25", ((TextView) adRow.itemView.findViewById(R.id.row_label)).getText().toString());
        // Row 25 still shows its station, but its native-ad area stays GONE with no ad.
        assertEquals(View.GONE, adRow.itemView.findViewById(R.id.lyt_native_ad).getVisibility());

        // Only the text getters carry values and getIcon returns null, so the headline check runs
        // without an icon image.
        template.setNativeAd(new NativeAd() {
            @Override
            public String getHeadline() {
                return "Momo Delivery";
            }

            @Override
            public String getBody() {
                return "Hot momos in Kathmandu.";
            }

            @Override
            public String getCallToAction() {
                return "Order";
            }

            @Override
            public Image getIcon() {
                return null;
            }
        });
        assertEquals("Momo Delivery", ((TextView) template.findViewById(R.id.native_ad_headline)).getText().toString());
    }
}
