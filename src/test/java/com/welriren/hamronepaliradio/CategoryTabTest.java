/*
 * Robolectric tests of the Category tab against the stub server's data. The first test opens the
 * tab and expects three categories. It taps Gandaki and checks that the detail fragment lists only
 * its two stations and swaps the title and back button in for the tabs. It then filters the
 * stations by search and expects back to restore the tabs. The second test starts with no active
 * network and expects the no-network layout over an empty grid. It then restores the network and
 * checks that Retry loads the three categories.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welriren.hamronepaliradio.fragments.FragmentCategory;
import com.welriren.hamronepaliradio.fragments.FragmentCategoryDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Job 5: the Category tab and a category's stations. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest extends AppTestSupport {

    /**
     * Looked up anew on each call, so polling lambdas see whatever grid the tab fragment holds at
     * that moment.
     */
    private RecyclerView grid() {
        return tabFragment(FragmentCategory.class).getView().findViewById(R.id.recyclerView);
    }

    private View categoryView(int id) {
        return tabFragment(FragmentCategory.class).getView().findViewById(id);
    }

    /**
     * Index 1 is the Category tab, which tabFragment then finds among the tab screen's child
     * fragments.
     */
    private void openCategoryTab() {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
    }

    @Test
    public void categoryOpensWithOnlyItsStationsSearchAndBackRestoresTabs() {
        launch(false);
        openCategoryTab();
        // Polls because the categories arrive from the server off the main thread.
        idleUntil(() -> grid().getAdapter().getItemCount() == 3, Duration.ofSeconds(10));
        assertEquals(Arrays.asList("Kathmandu Valley", "Gandaki", "Koshi"), rowTexts(grid(), R.id.category_name));

        // Row 1 is Gandaki by the order just asserted, and its detail fragment is then found under
        // that tag.
        row(grid(), 1).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("Gandaki") != null, Duration.ofSeconds(5));
        FragmentCategoryDetail detail = (FragmentCategoryDetail) activity.getSupportFragmentManager().findFragmentByTag("Gandaki");
        RecyclerView stations = detail.getView().findViewById(R.id.recyclerView);
        idleUntil(() -> stations.getAdapter().getItemCount() > 0, Duration.ofSeconds(10));
        assertEquals(Arrays.asList("Pokhara Tone FM", "Lakeside Stub Radio"), rowTexts(stations, R.id.row_label));
        TextView title = activity.findViewById(R.id.appTitle);
        View topBack = activity.findViewById(R.id.topBack);
        assertEquals("Gandaki", title.getText().toString());
        assertTrue(shown(topBack));
        assertFalse(shown(activity.findViewById(R.id.tab_layout)));

        // The lower-case query still matches "Lakeside Stub Radio", so the filter ignores case.
        search("lakeside");
        idleUntil(() -> stations.getAdapter().getItemCount() == 1, Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Lakeside Stub Radio"), rowTexts(stations, R.id.row_label));

        topBack.performClick();
        // Half a second lets the back navigation finish before the title, back button and tabs are
        // checked.
        idle(Duration.ofMillis(500));
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertFalse(shown(topBack));
        assertTrue(shown(activity.findViewById(R.id.tab_layout)));
    }

    @Test
    public void withoutNetworkShowsNoNetworkAndRetryLoadsCategories() {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        // Saved so the same network can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(false);
        openCategoryTab();
        idleUntil(() -> shown(categoryView(R.id.lyt_no_network)), Duration.ofSeconds(5));
        assertEquals(0, grid().getAdapter().getItemCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry runs the load again, and with the network back the grid fills and the no-network
        // layout hides.
        categoryView(R.id.btn_failed_retry).performClick();
        idleUntil(() -> grid().getAdapter().getItemCount() == 3, Duration.ofSeconds(10));
        assertFalse(shown(categoryView(R.id.lyt_no_network)));
    }
}
