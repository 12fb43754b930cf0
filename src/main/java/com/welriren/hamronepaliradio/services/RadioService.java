/*
 * Plays radio streams in a foreground service through one ExoPlayer shared in
 * Constant.simpleExoPlayer, and reports player events to MainActivity through a static listener.
 * The activity sets up the statics with createInstance and initialize, then starts the service
 * with an action intent that onStartCommand dispatches. play builds the player on first use, loads
 * the station's URL, starts it and refreshes the notification. The notification's buttons send the
 * same action intents back here. NEXT and PREVIOUS step Constant.position around
 * Constant.item_radio, and STOP releases the player and clears the instance.
 */
package com.welriren.hamronepaliradio.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.welriren.hamronepaliradio.R;
import com.welriren.hamronepaliradio.activities.MainActivity;
import com.welriren.hamronepaliradio.models.ItemRadio;
import com.welriren.hamronepaliradio.utils.Constant;

public class RadioService extends Service {

    /**
     * onStartCommand switches on these actions, and actionIntent wraps each one for a notification
     * button.
     */
    public static final String ACTION_STOP = "com.welriren.hamronepaliradio.action.STOP";
    public static final String ACTION_PLAY = "com.welriren.hamronepaliradio.action.PLAY";
    public static final String ACTION_TOGGLE = "com.welriren.hamronepaliradio.action.TOGGLE_PLAYPAUSE";
    public static final String ACTION_NEXT = "com.welriren.hamronepaliradio.action.NEXT";
    public static final String ACTION_PREVIOUS = "com.welriren.hamronepaliradio.action.PREVIOUS";

    private static final String CHANNEL_ID = "radio_playback";
    /**
     * startForeground is always called with this one id, so each call replaces the notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 101;

    // Static, so what createInstance/initialize prepare is what the instance Android creates plays.
    private static RadioService service;
    private static Context context;
    private static ItemRadio radioStation;

    /**
     * initialize only writes static fields, so it works on this object even before Android creates
     * the running service, whose onCreate then takes over the service field.
     */
    public static RadioService createInstance() {
        if (service == null) {
            service = new RadioService();
        }
        return service;
    }

    /**
     * Null before createInstance or onCreate and again after STOP, which is how the tests' cleanup
     * tells whether a STOP is still needed.
     */
    public static RadioService getInstance() {
        return service;
    }

    /**
     * context is the MainActivity that the player reports to.
     */
    public void initialize(Context context, ItemRadio station) {
        RadioService.context = context;
        radioStation = station;
    }

    /**
     * Changes only the activity that playerListener reports to; the station stays as it was.
     */
    public static void initNewContext(Context context) {
        RadioService.context = context;
    }

    public ItemRadio getPlayingRadioStation() {
        return radioStation;
    }

    public boolean isPlaying() {
        // The instance exists from createInstance on, before the started service has built the player.
        return Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action other than these five does nothing here and still returns START_NOT_STICKY.
        switch (intent.getAction()) {
            case ACTION_PLAY:
                play(radioStation);
                break;
            case ACTION_TOGGLE:
                if (Constant.simpleExoPlayer.getPlayWhenReady()) {
                    Constant.simpleExoPlayer.pause();
                } else {
                    // prepare() only acts on an idle player, e.g. after a stream error.
                    Constant.simpleExoPlayer.prepare();
                    Constant.simpleExoPlayer.play();
                }
                showNotification();
                break;
            case ACTION_NEXT:
                // Wraps forward. With 26 stations, position 25 gives (25 + 1) % 26 = 0.
                Constant.position = (Constant.position + 1) % Constant.item_radio.size();
                play(Constant.item_radio.get(Constant.position));
                break;
            case ACTION_PREVIOUS:
                // Adding the size before the modulo keeps the index non-negative. From 0 with 26
                // stations, (0 - 1 + 26) % 26 = 25, where Java's % alone would give -1.
                Constant.position = (Constant.position - 1 + Constant.item_radio.size()) % Constant.item_radio.size();
                play(Constant.item_radio.get(Constant.position));
                break;
            case ACTION_STOP:
                // The null check lets STOP arrive when nothing has played, as it does from the
                // tests' cleanup.
                if (Constant.simpleExoPlayer != null) {
                    Constant.simpleExoPlayer.stop();
                    Constant.simpleExoPlayer.release();
                    // Clearing the shared field makes the next play build and listen to a new
                    // player.
                    Constant.simpleExoPlayer = null;
                }
                stopForeground(true);
                stopSelf();
                service = null;
                break;
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    private void play(ItemRadio station) {
        // Set first, because showNotification reads this station's name and address.
        radioStation = station;
        if (Constant.simpleExoPlayer == null) {
            Constant.simpleExoPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).build();
            // The listener is added only when a player is built, so a reused player does not
            // report each event twice.
            Constant.simpleExoPlayer.addListener(playerListener);
        }
        // setMediaItem replaces what was loaded, so switching stations reuses the same player.
        Constant.simpleExoPlayer.setMediaItem(MediaItem.fromUri(station.getRadio_url()));
        Constant.simpleExoPlayer.prepare();
        Constant.simpleExoPlayer.play();
        // A headset's play/pause key reaches only the registered media-button receiver.
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(this, MediaButtonIntentReceiver.class));
        showNotification();
    }

    /**
     * Static and shared by every instance. Each callback casts context to MainActivity, so
     * initialize or initNewContext must have passed a MainActivity before playback starts.
     */
    private static final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            ((MainActivity) context).setBuffer(state == Player.STATE_BUFFERING);
            if (state == Player.STATE_READY) {
                ((MainActivity) context).seekBarUpdate();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // changePlayPause also sets Constant.is_playing.
            ((MainActivity) context).changePlayPause(isPlaying);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            ((MainActivity) context).radioError();
        }
    };

    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // getPlayWhenReady, unlike isPlaying, is already true right after play(), so the button
        // shows pause while the stream still buffers.
        boolean playing = Constant.simpleExoPlayer.getPlayWhenReady();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), pendingIntentFlags());

        // The four actions always appear in this order: previous, toggle, next, stop. Only the
        // toggle's icon and label follow the playing flag.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_radio_notification)
                .setContentTitle(radioStation.getRadio_name())
                .setContentText(radioStation.getRadio_adr())
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_notification_previous, getString(R.string.notification_previous), actionIntent(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.ic_pause_white : R.drawable.ic_play_arrow_white,
                        getString(playing ? R.string.notification_pause : R.string.notification_play), actionIntent(ACTION_TOGGLE))
                .addAction(R.drawable.ic_notification_next, getString(R.string.notification_next), actionIntent(ACTION_NEXT))
                .addAction(R.drawable.ic_notification_stop, getString(R.string.notification_stop), actionIntent(ACTION_STOP));

        // Posting under the same id both updates the notification and keeps the service in the
        // foreground.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, RadioService.class);
        intent.setAction(action);
        // All four use request code 0, but their intents differ in action, so the system keeps a
        // separate PendingIntent for each.
        return PendingIntent.getService(this, 0, intent, pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        // FLAG_IMMUTABLE exists only from API 23 on. FLAG_UPDATE_CURRENT refreshes a matching
        // PendingIntent that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is not offered.
        return null;
    }
}
