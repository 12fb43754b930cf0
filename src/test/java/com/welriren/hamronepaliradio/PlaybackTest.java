/*
 * Plays stations from the stub server through RadioService and checks the player, the collapsed
 * panel, the foreground notification, the media button, the star, share, volume and the equalizer.
 * Robolectric does not deliver service starts by itself. Each test takes the intent the activity
 * queued and feeds it to a ServiceController through run or startPlaying, then reads the static
 * state in Constant: simpleExoPlayer, position and is_playing. Audio goes through the
 * RealTimeAudioTrack shadow, and the equalizer test also installs DeviceEqualizer so its bands
 * have a usable range. Each test ends by sending a stop to the service, and the first test checks
 * that stopping clears the service instance and the static player.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.welriren.hamronepaliradio.Equalizer.SwitchButton;
import com.welriren.hamronepaliradio.activities.EqualizerActivity;
import com.welriren.hamronepaliradio.services.MediaButtonIntentReceiver;
import com.welriren.hamronepaliradio.services.RadioService;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Jobs 7 (playback) and 10 (equalizer), from the app's start against the stub server's paced streams. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class PlaybackTest extends AppTestSupport {

    /**
     * Prefix of the service's action strings. The tests append PLAY, NEXT, PREVIOUS or
     * TOGGLE_PLAYPAUSE.
     */
    private static final String ACTION = "com.welriren.hamronepaliradio.action.";

    @Test
    public void tappingStationPlaysItWithBufferingShownThenHidden() {
        launch(false);
        View root = activity.getWindow().getDecorView();
        // The station rows come from the stub server, so the test waits up to 30 s for the row to
        // appear.
        idleUntil(() -> stationRow(root, "Lalitpur Stub Radio") != null, Duration.ofSeconds(30));
        stationRow(root, "Lalitpur Stub Radio").performClick();

        // The tap only queues a RadioService start with the PLAY action; nothing plays until that
        // intent is delivered.
        Intent play = nextStartedService(ACTION + "PLAY");
        List<ServiceController<RadioService>> service = new ArrayList<>();
        // The controller is collected into a list because the lambda cannot assign a local
        // variable. The buffering spinner must be visible right after the service starts, before
        // the stream is ready.
        PlayingPanel panel = awaitPlaying(() -> {
            service.add(startPlaying(play));
            assertTrue(shown(activity.findViewById(R.id.progress_bar_collapse)));
        });
        // The station is expected at list position 1, with the stream URL stream/2.wav built from
        // its id.
        assertPlaying(panel, 1, "Lalitpur Stub Radio", "2");
        Notification notification = shadowOf(service.get(0).get()).getLastForegroundNotification();
        assertEquals("Lalitpur Stub Radio", shadowOf(notification).getContentTitle().toString());

        // Notification action 3 is stop. It must clear both RadioService's instance and the static
        // player.
        run(service.get(0), notificationAction(service.get(0), 3));
        assertNull(RadioService.getInstance());
        assertNull(Constant.simpleExoPlayer);
    }

    @Test
    public void panelNotificationAndMediaButtonDriveThePlayer() {
        launch(false);
        ServiceController<RadioService> service = playStation("Pokhara Tone FM");

        activity.findViewById(R.id.img_player_play).performClick();
        // Each panel button only queues an intent, and run hands it to the same controller. Next
        // and previous therefore move through the service's own list.
        run(service, nextStartedService(ACTION + "TOGGLE_PLAYPAUSE"));
        assertPaused(service);
        activity.findViewById(R.id.img_player_next).performClick();
        Intent next = nextStartedService(ACTION + "NEXT");
        // Next from position 2 (Pokhara, id 3) goes to position 3 (Lakeside, id 4); previous goes
        // back to 2.
        assertPlaying(awaitPlaying(() -> run(service, next)), 3, "Lakeside Stub Radio", "4");
        activity.findViewById(R.id.img_player_previous).performClick();
        Intent previous = nextStartedService(ACTION + "PREVIOUS");
        assertPlaying(awaitPlaying(() -> run(service, previous)), 2, "Pokhara Tone FM", "3");

        // the notification's actions: previous, play/pause, next, stop
        assertPlaying(awaitPlaying(() -> run(service, notificationAction(service, 0))), 1, "Lalitpur Stub Radio", "2");
        // Action 0 (previous) moved from 2 to 1, action 2 (next) returns to 2, and action 1 then
        // pauses.
        assertPlaying(awaitPlaying(() -> run(service, notificationAction(service, 2))), 2, "Pokhara Tone FM", "3");
        run(service, notificationAction(service, 1));
        assertPaused(service);

        // the media button: playing registered the receiver; key down toggles, key up does nothing
        assertNotNull(PendingIntent.getBroadcast(activity, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(
                new ComponentName(activity, MediaButtonIntentReceiver.class)), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // Key up must queue no service start. Key down queues TOGGLE_PLAYPAUSE, which resumes the
        // paused station at position 2.
        mediaButton(KeyEvent.ACTION_UP);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        mediaButton(KeyEvent.ACTION_DOWN);
        Intent toggle = nextStartedService(ACTION + "TOGGLE_PLAYPAUSE");
        assertPlaying(awaitPlaying(() -> run(service, toggle)), 2, "Pokhara Tone FM", "3");
        run(service, notificationAction(service, 3));
        assertNull(RadioService.getInstance());
    }

    @Test
    public void streamThatFailsShowsRadioErrorAndHidesSpinner() {
        // the list cached by an earlier run starts with a station whose stream the server answers with 404
        context().getSharedPreferences("OFFLINE", Context.MODE_PRIVATE).edit().putString("OFFLINE_DATA",
                "[{\"radio_id\":\"99\",\"radio_name\":\"Gone Stub FM\",\"radio_frq\":\"99.9\",\"radio_url\":\""
                        + server.baseUrl() + "stream/99.wav\"}]").commit();
        launch(false);
        TextView name = activity.findViewById(R.id.txt_radio_name);
        // The panel shows the cached station once its name is set. Pressing play then queues PLAY
        // for that station.
        idleUntil(() -> "Gone Stub FM".equals(name.getText().toString()), Duration.ofSeconds(30));
        activity.findViewById(R.id.img_player_play).performClick();
        ServiceController<RadioService> service = startPlaying(nextStartedService(ACTION + "PLAY"));
        assertTrue(shown(activity.findViewById(R.id.progress_bar_collapse)));

        // A failing stream must end with the radio_error toast, the spinner hidden and is_playing
        // false. The wait is bounded at 20 s.
        idleUntil(() -> ShadowToast.showedToast(activity.getString(R.string.radio_error)), Duration.ofSeconds(20));
        assertFalse(shown(activity.findViewById(R.id.progress_bar_collapse)));
        assertFalse(Constant.is_playing);
        run(service, stopIntent());
    }

    @Test
    public void starShareAndVolumeActOnThePlayingStation() {
        launch(false);
        ServiceController<RadioService> service = playStation("Pokhara Tone FM");
        // A DatabaseHandler on the same context reads the favorites that the star writes. "3" is
        // the playing station's id.
        DatabaseHandler db = new DatabaseHandler(context());
        activity.findViewById(R.id.img_favorite).performClick();
        assertTrue(db.checkFav("3"));
        // The star toggles: the first click adds the favorite and shows ic_star_white, the second
        // removes it and shows ic_star_outline.
        assertEquals(R.drawable.ic_star_white, drawableId(R.id.img_favorite));
        activity.findViewById(R.id.img_favorite).performClick();
        assertFalse(db.checkFav("3"));
        assertEquals(R.drawable.ic_star_outline, drawableId(R.id.img_favorite));

        activity.findViewById(R.id.img_share).performClick();
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Pokhara Tone FM"));

        activity.findViewById(R.id.img_volume).performClick();
        // The volume popup's bar uses the music stream's maximum. Setting progress 3 must set the
        // stream volume to 3, so one bar step is one volume step.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar volume = popup.getContentView().findViewById(R.id.seek_bar_volume);
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        run(service, stopIntent());
    }

    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void equalizerOpensOncePlayingAndKeepsItsSettingsForThePlayer() {
        launch(false);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_equalizer, 0);
        // Before any playback, the equalizer item only shows a toast and starts no screen.
        assertEquals("Play Radio First.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());

        ServiceController<RadioService> service = playStation("Bagmati Tone FM");
        ActivityController<EqualizerActivity> screen = openEqualizer(menu);
        // Takes the Equalizer the screen built through the shadow. It must be attached to the
        // static player's audio session.
        Equalizer equalizer = DeviceEqualizer.last;
        assertEquals(Constant.simpleExoPlayer.getAudioSessionId(), DeviceEqualizer.lastSession);
        List<SeekBar> bars = bars(screen);
        assertEquals(5, bars.size());
        // With the range -1500..1500 mB, a bar's progress is its level plus 1500. A flat band of 0
        // mB shows 1500, and progress 2400 sets 2400 - 1500 = 900 mB.
        assertEquals(1500, bars.get(4).getProgress());
        bars.get(4).setProgress(2400);
        assertEquals(900, equalizer.getBandLevel((short) 4));
        screen.get().findViewById(R.id.switch_equalizer).performClick();
        assertTrue(equalizer.getEnabled());

        // closed and opened again: the sound keeps what was set, and the screen shows it
        screen.pause().stop().destroy();
        // Destroying the screen must keep the equalizer enabled at 900 mB. Reopening must reuse
        // the same object and show progress 2400 again.
        assertTrue(equalizer.getEnabled());
        assertEquals(900, equalizer.getBandLevel((short) 4));
        screen = openEqualizer(menu);
        assertSame(equalizer, DeviceEqualizer.last);
        assertEquals(2400, bars(screen).get(4).getProgress());
        SwitchButton onOff = screen.get().findViewById(R.id.switch_equalizer);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertFalse(equalizer.getEnabled());

        // a new player gets an equalizer of its own
        run(service, stopIntent());
        // After a stop, a fresh player must get a new Equalizer bound to its own session.
        service = playStation("Bagmati Tone FM");
        openEqualizer(menu);
        assertNotSame(equalizer, DeviceEqualizer.last);
        assertEquals(Constant.simpleExoPlayer.getAudioSessionId(), DeviceEqualizer.lastSession);
        run(service, stopIntent());
    }

    /**
     * The menu action only queues an intent. The screen is built from that intent and taken
     * through setup, which creates, starts and resumes it.
     */
    private ActivityController<EqualizerActivity> openEqualizer(Menu menu) {
        menu.performIdentifierAction(R.id.nav_equalizer, 0);
        return Robolectric.buildActivity(EqualizerActivity.class, nextStartedActivity()).setup();
    }

    /**
     * Keeps only the SeekBar children of the bands layout, in layout order, so index 4 is the
     * fifth bar found.
     */
    private static List<SeekBar> bars(ActivityController<EqualizerActivity> screen) {
        LinearLayout bands = screen.get().findViewById(R.id.lyt_equalizer_bands);
        List<SeekBar> bars = new ArrayList<>();
        for (int i = 0; i < bands.getChildCount(); i++) {
            if (bands.getChildAt(i) instanceof SeekBar) {
                bars.add((SeekBar) bands.getChildAt(i));
            }
        }
        return bars;
    }

    /**
     * A device's equalizer with levels -1500..1500 mB, every band flat until set (Robolectric's answers 0..0, where
     * no bar can move, and has no level for a band not yet set); it keeps the last one made and its audio session.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Static so the test can reach an instance built inside the app. Each construction
         * overwrites them, and the test compares identities across reopenings.
         */
        static Equalizer last;
        static int lastSession;

        @RealObject
        private Equalizer realEqualizer;

        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // Records the instance and its session, then runs Equalizer's real constructor on the
            // same object.
            last = realEqualizer;
            lastSession = audioSession;
            Shadow.invokeConstructor(Equalizer.class, realEqualizer,
                    ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // parameter 1: the band level range
            if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(1)))) {
                // The request is compared byte for byte with parameter id 1 as AudioEffect encodes
                // it. The answer packs the minimum and then the maximum as two native-order
                // shorts, and is rewound so the reader starts at the minimum.
                ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500);
                range.rewind();
                return Optional.of(range);
            }
            // parameter 2 with a band: that band's level
            if (parameter.limit() == 8 && parameter.duplicate().limit(4).equals(ByteBuffer.wrap(AudioEffect.intToByteArray(2)))) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    /**
     * Compares the panel with the expected name, pause icon and two flags through PlayingPanel
     * equality, then checks Constant.position and the exact stream URL.
     */
    private void assertPlaying(PlayingPanel panel, int position, String name, String radioId) {
        assertEquals(new PlayingPanel(name, R.drawable.ic_pause_circle, false, true), panel);
        assertEquals(position, Constant.position);
        assertEquals(server.baseUrl() + "stream/" + radioId + ".wav", playingUrl());
    }

    /**
     * A 10 ms idle lets the pause reach the UI. Paused means play-when-ready off, is_playing
     * false, the play icon shown, and notification action 1 titled notification_play.
     */
    private void assertPaused(ServiceController<RadioService> service) {
        idle(Duration.ofMillis(10));
        assertFalse(Constant.simpleExoPlayer.getPlayWhenReady());
        assertFalse(Constant.is_playing);
        assertEquals(R.drawable.ic_play_circle, drawableId(R.id.img_player_play));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.notification_play), notification.actions[1].title.toString());
    }

    /**
     * Takes the next queued service start and fails at once if its action differs, so one step
     * cannot pick up another step's intent.
     */
    private Intent nextStartedService(String action) {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(action, intent.getAction());
        return intent;
    }

    /**
     * Returns the intent saved in the PendingIntent of one button on the service's latest
     * foreground notification. The buttons are previous 0, play/pause 1, next 2, stop 3.
     */
    private static Intent notificationAction(ServiceController<RadioService> service, int action) {
        return shadowOf(shadowOf(service.get()).getLastForegroundNotification().actions[action].actionIntent).getSavedIntent();
    }

    private static void run(ServiceController<RadioService> service, Intent intent) {
        // Delivers the intent through onStartCommand with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    private Intent stopIntent() {
        return new Intent(activity, RadioService.class).setAction(RadioService.ACTION_STOP);
    }

    /** The next activity started, past the permission request that MainActivity makes at start. */
    private Intent nextStartedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Skips the permission request, matched here by its literal action string, and returns
        // null when the queue is empty.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private void mediaButton(int keyAction) {
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(keyAction, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // Sends the key event as an ordered broadcast with no permission required, then idles 10
        // ms so the receiver runs.
        context().sendOrderedBroadcast(press, null);
        idle(Duration.ofMillis(10));
    }

    private int drawableId(int viewId) {
        // Compares the resource id that Robolectric records for a drawable, so it only works for
        // drawables loaded from resources.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static String playingUrl() {
        // Reads the URI of the static player's current media item from its playbackProperties.
        return Constant.simpleExoPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }
}
