package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.navigation.NavigationView;
import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.services.RadioService;
import com.welriren.hamronepaliradio.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.RadioServer;

/** Starts the stub server and the app as a user does, and waits for work that lands on the main looper. */
public abstract class AppTestSupport {

    protected RadioServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServerAndResetState() {
        // Constant's fields are static and can carry over from an earlier test in the same
        // process, so each test starts from the same list, position and flags.
        server = RadioServer.ensureStarted();
        Constant.item_radio.clear();
        Constant.position = 0;
        Constant.is_playing = false;
        Constant.radio_type = true;
        Constant.isRecording = false;
    }

    @After
    public void stopApp() {
        // A test that ended before its STOP leaves the service's statics set: stop it as the app does.
        if (RadioService.getInstance() != null) {
            // A fresh controller is enough: STOP clears the static player and service, whichever
            // instance runs it.
            Robolectric.buildService(RadioService.class, new Intent(RadioService.ACTION_STOP)).create().startCommand(0, 1);
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches MainActivity as the launcher does. With firstRun false the welcome dialog was already confirmed. */
    protected MainActivity launch(boolean firstRun) {
        if (!firstRun) {
            // commit writes synchronously, so the flag is stored before MainActivity reads it in
            // setup.
            context().getSharedPreferences("switchOnOff", Context.MODE_PRIVATE).edit().putBoolean("meFirst", false).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(Duration.ofMillis(100));
        return activity;
    }

    /** Closes the app as a user does and starts it again, keeping what it stored. */
    protected MainActivity restart() {
        controller.pause().stop().destroy();
        return launch(true);
    }

    protected static void idle(Duration duration) {
        // Advances the paused main looper's clock and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Advances the main looper in small steps, with real time passing for the background threads. */
    protected static void idleUntil(BooleanSupplier condition, Duration timeout) {
        // Real time, not looper time, because the server and player threads run on the real clock.
        long end = System.nanoTime() + timeout.toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out after " + timeout);
            }
            // The looper steps run posted callbacks, and the sleep gives the background threads
            // real time to post them.
            idle(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Checks that the intent starts this activity and starts it from that intent, as Android does. */
    protected static <T extends Activity> T started(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The showing dialog that holds a view with this id, or null. */
    protected static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog also keeps dialogs that were dismissed, hence the isShowing check.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** The tab screen's child fragment of this type (Radio, Category or Jokes tab). */
    protected <T extends Fragment> T tabFragment(Class<T> type) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The row at this adapter position, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled into view and the layout pass is run first.
        list.scrollToPosition(position);
        idle(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder.itemView;
    }

    /** The text of the view with this id in each row of the list, in order. */
    protected static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Types into the toolbar's search field, as the user does in the options menu's SearchView. */
    protected void search(String text) {
        idle(Duration.ofMillis(50));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    /** Taps a drawer item through the NavigationView's own menu and returns the activity it started. */
    protected Intent openFromDrawer(int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        // null if the item started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The Radio tab's row (its relativeLayout, as AdapterRadio wires the click) showing this station, or null. */
    protected static View stationRow(View root, String name) {
        if (root instanceof TextView && root.getId() == R.id.row_label && name.equals(((TextView) root).getText().toString())) {
            View row = root;
            // Walks up from the label to the row root, because the click listener is set there and
            // not on the label.
            while (row.getId() != R.id.relativeLayout) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = stationRow(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the panel showed as the player started playing, taken right after the app's own listener ran. */
    protected record PlayingPanel(String station, int playIcon, boolean spinnerShown, boolean isPlaying) {
    }

    /**
     * One entry for each time playing started, in order. awaitPlaying returns the first entry
     * added during its call.
     */
    private final List<PlayingPanel> playingPanels = new ArrayList<>();
    private SimpleExoPlayer listenedPlayer;

    /**
     * Runs a start of the service and waits until the player plays (a test class that plays sets
     * {@code @Config(shadows = RealTimeAudioTrack.class)}); what the panel showed as it started playing.
     */
    protected PlayingPanel awaitPlaying(Runnable start) {
        int before = playingPanels.size();
        start.run();
        // STOP releases the player and the next play builds a new one, so each new player object
        // gets this listener once. Added after the app's listener, it runs after it.
        if (Constant.simpleExoPlayer != listenedPlayer) {
            listenedPlayer = Constant.simpleExoPlayer;
            listenedPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (isPlaying) {
                        ImageView play = activity.findViewById(R.id.img_player_play);
                        playingPanels.add(new PlayingPanel(((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString(),
                                shadowOf(play.getDrawable()).getCreatedFromResId(),
                                shown(activity.findViewById(R.id.progress_bar_collapse)), Constant.is_playing));
                    }
                }
            });
        }
        // Waits for a new entry, not just isPlaying, so an earlier start cannot satisfy the wait.
        idleUntil(() -> playingPanels.size() > before, Duration.ofSeconds(30));
        return playingPanels.get(before);
    }

    /** Taps the station in the Radio tab once the server's list shows and plays it as MainActivity asks; ends with STOP. */
    protected ServiceController<RadioService> playStation(String name) {
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> stationRow(root, name) != null, Duration.ofSeconds(30));
        stationRow(root, name).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A list, because the lambda cannot assign a local variable.
        List<ServiceController<RadioService>> service = new ArrayList<>();
        awaitPlaying(() -> service.add(startPlaying(play)));
        return service.get(0);
    }

    /**
     * Creates the service and hands it the PLAY intent, as Android does, leaving the main looper unrun:
     * the controller's startCommand also runs it, where the player may already have reported READY
     * (or an error) before a test looks at the spinner or listens for playing.
     */
    protected static ServiceController<RadioService> startPlaying(Intent play) {
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class, play).create();
        // Called directly instead of through the controller's startCommand, so the main looper
        // does not run before the caller looks.
        service.get().onStartCommand(play, 0, 1);
        return service;
    }
}
