/*
 * Covers the main screen: the first-start welcome dialog and its one-time flag, the two drawer
 * switches stored in the "switchOnOff" preferences, share and rate from the drawer, and the exit
 * dialog shown on back. Each test starts through launch, and restart checks what a fresh start
 * reads back from the preferences. Started intents come from Robolectric's queue, skipping the
 * permission request made at start. One test sets the static Constant.isRecording and clears it
 * again before moving on.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.welriren.hamronepaliradio.Equalizer.SwitchButton;
import com.welriren.hamronepaliradio.services.RadioService;
import com.welriren.hamronepaliradio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/** Jobs 1, 2, 14 and 15: the start, the drawer switches, rate and share, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * The store path, shared by the share text check and the web address that rate falls back to.
     */
    private static final String STORE_ID = "details?id=com.welriren.hamronepaliradio";

    /**
     * The preference file that holds meFirst for the welcome dialog, and power and switch for the
     * two drawer switches.
     */
    private SharedPreferences prefs() {
        return context().getSharedPreferences("switchOnOff", Context.MODE_PRIVATE);
    }

    private Menu drawerMenu() {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    /**
     * The switch is the menu item's action view, so clicking it stands in for a user toggling it
     * in the drawer.
     */
    private SwitchButton drawerSwitch(int itemId) {
        return (SwitchButton) drawerMenu().findItem(itemId).getActionView();
    }

    /** The next activity that the app started, past the start's permission request. */
    private Intent nextStartedActivity() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric queues the permission request as a started activity, so it is drained first.
        // Returns null once the queue is empty.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void startsWithTabsCollapsedPanelAndWelcomeDialogOnce() {
        launch(true);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        // The welcome dialog is found by its OK button. The preference is read with a default of
        // true, so a missing meFirst key fails as surely as a stored true.
        Dialog welcome = shownDialogWith(R.id.btnNewOk);
        assertTrue(welcome.isShowing());
        welcome.findViewById(R.id.btnNewOk).performClick();
        assertFalse(welcome.isShowing());
        assertFalse(prefs().getBoolean("meFirst", true));

        restart();
        // After restart the stored false must keep the dialog from showing.
        assertNull(shownDialogWith(R.id.btnNewOk));
    }

    @Test
    public void drawerSwitchesAreStoredAndRestored() {
        launch(false);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Defaults are both switches off and the screen kept on. Turning nav_switch_ps on clears
        // keepScreenOn and stores power=true, and nav_switch_lyt stores switch=true.
        assertFalse(drawerSwitch(R.id.nav_switch_ps).isChecked());
        assertTrue(drawer.getKeepScreenOn());

        drawerSwitch(R.id.nav_switch_ps).performClick();
        drawerSwitch(R.id.nav_switch_lyt).performClick();
        assertFalse(drawer.getKeepScreenOn());
        assertTrue(prefs().getBoolean("power", false));
        assertTrue(prefs().getBoolean("switch", false));

        restart();
        drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawerSwitch(R.id.nav_switch_ps).isChecked());
        assertTrue(drawerSwitch(R.id.nav_switch_lyt).isChecked());
        // After restart both switches come back checked and keepScreenOn stays off, so the stored
        // values are applied at start, not only on click.
        assertFalse(drawer.getKeepScreenOn());

        drawerSwitch(R.id.nav_switch_ps).performClick();
        drawerSwitch(R.id.nav_switch_lyt).performClick();
        assertTrue(drawer.getKeepScreenOn());
        // Reading with a default of true means a missing key would fail, so these checks prove
        // that false was written.
        assertFalse(prefs().getBoolean("power", true));
        assertFalse(prefs().getBoolean("switch", true));

        restart();
        assertFalse(drawerSwitch(R.id.nav_switch_ps).isChecked());
        assertFalse(drawerSwitch(R.id.nav_switch_lyt).isChecked());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getKeepScreenOn());
    }

    @Test
    public void shareSendsStoreLinkAndRateFallsBackToWebAddress() {
        launch(false);
        activity.onNavigationItemSelected(drawerMenu().findItem(R.id.nav_share));
        Intent chooser = nextStartedActivity();
        // The share chooser wraps the SEND intent in EXTRA_INTENT. Only the end of its text is
        // checked against the store path.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("play.google.com/store/apps/" + STORE_ID));

        // No store app: only the browser answers the web address.
        Uri web = Uri.parse("http://play.google.com/store/apps/" + STORE_ID);
        // Registers a browser as the only handler for the web address, then turns on
        // checkActivities. From now on, starting an intent with no registered handler throws, so
        // rate must end on the web address.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.onNavigationItemSelected(drawerMenu().findItem(R.id.nav_rate));
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(web, opened.getData());
    }

    /** Presses back with nothing open and taps one of the exit dialog's buttons. */
    private void exitDialogButton(int which) {
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) shownDialogWith(R.id.my_template);
        exit.getButton(which).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(exit.isShowing());
    }

    @Test
    public void exitDialogMinimizesAsksWhileRecordingAndQuitStopsService() {
        launch(false);
        // The negative button sends the app home with an ACTION_MAIN / CATEGORY_HOME intent and
        // leaves the activity running.
        exitDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent home = nextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // With the static isRecording set, quitting asks first through the btnContinue dialog and
        // does not finish. The flag is cleared right after, because statics outlive this test.
        Constant.isRecording = true;
        exitDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog record = shownDialogWith(R.id.btnContinue);
        assertNotNull(record);
        assertFalse(activity.isFinishing());
        record.findViewById(R.id.btnContinue).performClick();
        Constant.isRecording = false;

        // Reports RadioService as running through the ActivityManager shadow. Quitting must then
        // finish the activity and send ACTION_STOP to that service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context(), RadioService.class);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        exitDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadioService.class.getName(), stop.getComponent().getClassName());
        assertEquals(RadioService.ACTION_STOP, stop.getAction());
    }
}
