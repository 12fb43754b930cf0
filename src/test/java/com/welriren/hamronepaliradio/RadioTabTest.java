/*
 * Robolectric tests of the Radio tab, the popup menu on each of its rows, and the message dialog
 * shown at start. The first test shows the lifecycle of the list. The three bundled stations come
 * first. The server's five replace them once the update lands, and a pull-to-refresh reloads those
 * five. The private helpers look up the tab's RecyclerView afresh on every call, read its row
 * labels in display order, open a row's overflow popup, and hold a test until the server list has
 * arrived. Frames are paused before each test, so every wait below is measured on the clock the
 * test advances.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.fragments.FragmentRadio;
import com.welriren.hamronepaliradio.fragments.FragmentTabLayout;
import com.welriren.hamronepaliradio.utils.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 (Radio tab), 4 (row popup) and 16 (server message). */
@RunWith(RobolectricTestRunner.class)
public class RadioTabTest extends AppTestSupport {

    /** Frames run only as the test advances the clock, so animations don't carry it past the 2 s update. */
    @Before
    public void pauseFrames() {
        // This runs before any test launches the activity, so animations started during launch are
        // already held.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The list is found through the current tab fragment on each call rather than kept, so it
     * still works after the activity is rebuilt.
     */
    private RecyclerView list() {
        return tabFragment(FragmentRadio.class).getView().findViewById(R.id.recyclerView);
    }

    private List<String> names() {
        return rowTexts(list(), R.id.row_label);
    }

    private void waitForServerList() {
        // The server list is recognised both by its five rows and by its last station's name. The
        // wait gives up after 15 s.
        idleUntil(() -> list().getAdapter().getItemCount() == 5 && names().contains("Koshi Tone FM"), Duration.ofSeconds(15));
    }

    private Menu openPopup(int position) {
        // Each click builds a new popup, so the returned menu belongs only to this row's latest
        // popup. Callers open it again before every choice.
        row(list(), position).findViewById(R.id.overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    @Test
    public void showsBundledStationsThenServerStationsAndPullToRefreshReloadsCache() throws Exception {
        launch(false);
        // 1.5 s stays short of the 2 s update, so only the three bundled stations can be listed
        // here.
        idle(Duration.ofMillis(1500));
        assertEquals(Arrays.asList("Himal Offline FM", "Terai Offline Radio", "Karnali Offline FM"), names());

        waitForServerList();
        assertEquals(Arrays.asList("Bagmati Tone FM", "Lalitpur Stub Radio", "Pokhara Tone FM", "Lakeside Stub Radio",
                "Koshi Tone FM"), names());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.data_updated)));

        SwipeRefreshLayout swipe = tabFragment(FragmentRadio.class).getView().findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the widget's mListener field by reflection and called
        // directly, which stands in for a pull gesture that needs no touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing is already on right after onRefresh returns, so the listener itself turns the
        // spinner on.
        assertTrue(swipe.isRefreshing());
        idle(Duration.ofMillis(1600));
        assertFalse(swipe.isRefreshing());
        // After 1.6 s the spinner is off, and the reload still lists the same five stations in the
        // same order.
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("Bagmati Tone FM", names().get(0));
    }

    @Test
    public void searchFiltersByNameCategoryAndAddress() {
        launch(false);
        waitForServerList();
        search("stub radio");
        // "stub radio" matches on station names: 2 of the 5 rows.
        idleUntil(() -> list().getAdapter().getItemCount() == 2, Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Lalitpur Stub Radio", "Lakeside Stub Radio"), names());
        search("gandaki");
        // "gandaki" keeps Pokhara and Lakeside, and neither name contains it. The name check is
        // needed because the previous filter also left 2 rows, so the count alone would pass
        // before this filter applied.
        idleUntil(() -> list().getAdapter().getItemCount() == 2 && names().contains("Pokhara Tone FM"), Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Pokhara Tone FM", "Lakeside Stub Radio"), names());
        search("biratnagar");
        // "biratnagar" leaves only Koshi Tone FM.
        idleUntil(() -> list().getAdapter().getItemCount() == 1, Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Koshi Tone FM"), names());
        search("");
        // An empty query brings back all five rows.
        idleUntil(() -> list().getAdapter().getItemCount() == 5, Duration.ofSeconds(5));
    }

    @Test
    public void rotatedScreenKeepsOneTabScreenWithTheServerList() {
        launch(false);
        Bundle state = new Bundle();
        // The activity goes through the full teardown of a rotation while its state is saved, then
        // is rebuilt from that Bundle.
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = controller.get();
        waitForServerList();
        // Exactly one tab-layout fragment may exist. A restored fragment plus a newly added one
        // would count 2.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentTabLayout).count());
    }

    @Test
    public void rowPopupFavouritesSharesAndAsksToPlayBeforeRecording() {
        launch(false);
        // The test waits 1.5 s, as in the first test, so the rows are still the bundled stations.
        idle(Duration.ofMillis(1500));
        // The first bundled station is the player's current one.
        assertEquals("Himal Offline FM", ((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString());
        ImageView star = activity.findViewById(R.id.img_favorite);
        DatabaseHandler db = new DatabaseHandler(activity);

        Menu popup = openPopup(0);
        assertEquals(activity.getString(R.string.option_set_favorite), popup.findItem(R.id.menu_context_favorite).getTitle().toString());
        popup.performIdentifierAction(R.id.menu_context_favorite, 0);
        // 901 is the key the favourites table holds for the first row's station.
        assertTrue(db.checkFav("901"));
        // The player panel's star changes too, because the favourited row is the current station.
        assertEquals(R.drawable.ic_star_white, shadowOf(star.getDrawable()).getCreatedFromResId());

        popup = openPopup(0);
        // The menu title flips to "unset", and choosing it again removes the favourite and
        // restores the outline star.
        assertEquals(activity.getString(R.string.option_unset_favorite), popup.findItem(R.id.menu_context_favorite).getTitle().toString());
        popup.performIdentifierAction(R.id.menu_context_favorite, 0);
        assertFalse(db.checkFav("901"));
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());

        openPopup(1).performIdentifierAction(R.id.menu_context_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text starts with row 1's station name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Terai Offline Radio"));

        openPopup(1).performIdentifierAction(R.id.menu_context_record, 0);
        // Nothing has been played in this test, so choosing record only shows a toast.
        assertEquals("Play Radio First", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverMessageShowsAfterStartAndItsLinkOpensTheAddress() {
        launch(false);
        // The message dialog is found by its title view, and the test waits up to 10 s for it.
        idleUntil(() -> shownDialogWith(R.id.fb_title) != null, Duration.ofSeconds(10));
        Dialog dialog = shownDialogWith(R.id.fb_title);
        assertEquals("Namaste from the stub server", ((TextView) dialog.findViewById(R.id.fb_title)).getText().toString());
        dialog.findViewById(R.id.fb_link).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/", view.getDataString());
        // Following the link starts a view of the address and also closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
