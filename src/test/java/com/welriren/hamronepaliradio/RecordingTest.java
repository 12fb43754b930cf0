/*
 * Robolectric tests of recording the playing station, run with RealTimeAudioTrack so playback
 * advances in real time as on a device. The first test plays a station and records it while the
 * recorder's thread copies the stream, waiting on real time. It then stops the recording, opens
 * the recordings screen, and plays, renames, shares and deletes the one file. The second test
 * covers how a recording ends: the stream ends by itself, it is stopped at once, or it fails. It
 * swaps the current station's stream address with currentStationAt. recordingOf treats the
 * recordings folder as holding a result only when it has exactly one file, which both tests rely
 * on.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.welriren.hamronepaliradio.activities.ActivityRecord;
import com.welriren.hamronepaliradio.models.ItemRadio;
import com.welriren.hamronepaliradio.services.RadioService;
import com.welriren.hamronepaliradio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 9: record the playing station to a file, then play, rename, share and delete it in the recordings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class RecordingTest extends AppTestSupport {

    /**
     * The name picks the station to play. It is also the prefix the saved file name must start
     * with, and the name given to stations made by currentStationAt.
     */
    private static final String STATION = "Bagmati Tone FM";

    @Test
    public void recordsThePlayingStationThenListsPlaysRenamesSharesAndDeletesIt() throws Exception {
        launch(false);
        // The service controller is kept so the test can stop the service at the end.
        ServiceController<RadioService> service = playStation(STATION);

        View record = activity.findViewById(R.id.img_record);
        View stop = activity.findViewById(R.id.img_record_stop);
        record.performClick();
        assertTrue(Constant.isRecording);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Real time passes while the recorder copies the stream.
        File dir = new File(activity.getExternalFilesDir(null) + Constant.RADIO_PATH);
        // The recorder writes on its own thread, so the test polls the folder with real sleeps, up
        // to 15 s, until a single file reaches 20000 bytes. recordingOf returns null until the
        // file exists, so the loop also waits for its creation.
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (recordingOf(dir) == null || recordingOf(dir).length() < 20000) {
            assertTrue("the recorder writes the stream", System.nanoTime() < end);
            Thread.sleep(50);
        }

        stop.performClick();
        assertFalse(Constant.isRecording);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals("Recording Saved Successfully.", ShadowToast.getTextOfLatestToast());
        File recording = recordingOf(dir);
        // The pattern accepts, for example, "Bagmati Tone FM0421.mp3". The station name has no
        // regex special characters, so it can be joined into the pattern as is.
        assertTrue(recording.getName(), recording.getName().matches(STATION + "\\d{4}\\.mp3"));
        long length = recording.length();
        // The length must not change over half a second of real time, which shows the writer has
        // stopped.
        Thread.sleep(500);
        assertEquals("the recorder stopped writing", length, recording.length());

        Intent intent = openFromDrawer(R.id.nav_recording);
        // Robolectric records the started activity but does not run it, so the recordings screen
        // is built here from the drawer's intent.
        ActivityController<ActivityRecord> recordController = Robolectric.buildActivity(ActivityRecord.class, intent).setup();
        ActivityRecord screen = recordController.get();
        TextView count = screen.findViewById(R.id.txt_record_count);
        RecyclerView list = screen.findViewById(R.id.rec_record);
        assertEquals(screen.getString(R.string.recordings_count, 1), count.getText().toString());
        assertEquals(recording.getName(), rowName(list));

        // Tapping the row plays the file in the screen's own player, which is read by reflection
        // to check its address.
        row(list, 0).performClick();
        SimpleExoPlayer player = screenPlayer(screen);
        assertEquals(Uri.fromFile(recording), player.getCurrentMediaItem().playbackProperties.uri);
        AtomicBoolean played = new AtomicBoolean();
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // compareAndSet(false, …) only moves the flag from false to true, so a later stop
                // of playback cannot clear the proof that it played.
                played.compareAndSet(false, isPlaying);
            }
        });
        idleUntil(played::get, Duration.ofSeconds(10));
        assertEquals(null, player.getPlayerError());

        chooseFromRowMenu(list, R.id.rename);
        Dialog renameDialog = shownDialogWith(R.id.editname);
        EditText name = renameDialog.findViewById(R.id.editname);
        // The rename box starts with the file name without ".mp3".
        assertEquals(recording.getName().replace(".mp3", ""), name.getText().toString());
        name.setText("Morning Show");
        renameDialog.findViewById(R.id.submitname).performClick();
        // The rename is given 100 ms of clock to land on disk and in the row.
        idle(Duration.ofMillis(100));
        File renamed = new File(dir, "Morning Show.mp3");
        assertTrue(renamed.isFile());
        assertFalse(recording.exists());
        assertEquals("Morning Show.mp3", rowName(list));

        chooseFromRowMenu(list, R.id.send);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The app's FileProvider answers for the shared address with the renamed file.
        try (Cursor shared = screen.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("Morning Show.mp3", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // A size equal to the renamed file's length shows that the shared address resolves to
            // that file.
            assertEquals(renamed.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        chooseFromRowMenu(list, R.id.delete);
        idle(Duration.ofMillis(100));
        assertFalse(renamed.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows left, the count text switches to the no-recordings message.
        assertEquals(screen.getString(R.string.no_recordings), count.getText().toString());

        recordController.pause().stop().destroy();
        // The recordings screen is torn down first. Then the service gets ACTION_STOP, so its
        // player stops before the test ends.
        service.withIntent(new Intent(context(), RadioService.class).setAction(RadioService.ACTION_STOP)).startCommand(0, 2);
    }

    @Test
    public void recordingTheStationEndsOrThatFailsEndsByItselfAndOneStoppedAtOnceRecordsNothing() throws Exception {
        launch(false);
        // The station list must be loaded before currentStationAt can overwrite the current entry.
        idleUntil(() -> Constant.item_radio.size() > 0, Duration.ofSeconds(10));
        // The playing flag is set directly so the record button accepts without a real stream
        // playing.
        Constant.is_playing = true;
        View record = activity.findViewById(R.id.img_record);
        View stop = activity.findViewById(R.id.img_record_stop);
        File dir = new File(activity.getExternalFilesDir(null) + Constant.RADIO_PATH);

        // The stream address is an uploaded image served by the test server. That response ends,
        // so the recorder must stop by itself, and the file must match those bytes exactly.
        String image = server.baseUrl() + "upload/" + server.stations.get(0).image();
        currentStationAt(image);
        record.performClick();
        idleUntil(() -> !Constant.isRecording, Duration.ofSeconds(10));
        assertEquals("Recording stopped: The station ended the stream", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());
        File recording = recordingOf(dir);
        try (InputStream sent = new URL(image).openStream()) {
            assertArrayEquals(sent.readAllBytes(), Files.readAllBytes(recording.toPath()));
        }

        // Stopped before the recorder has opened its streams: nothing is saved or recorded.
        currentStationAt(server.streamUrl(server.stations.get(0)));
        // Clearing old toasts makes the saved-successfully check below cover only this attempt.
        ShadowToast.reset();
        record.performClick();
        stop.performClick();
        idleUntil(() -> "No Record".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(10));
        assertFalse(ShadowToast.showedToast("Recording Saved Successfully."));
        // recordingOf gives null for two files, so getting the same file back shows nothing new
        // was written.
        assertEquals(recording, recordingOf(dir));

        currentStationAt(server.baseUrl() + "stream/none.wav");
        record.performClick();
        idleUntil(() -> !Constant.isRecording, Duration.ofSeconds(10));
        // Only the fixed prefix is checked; the failure's own wording follows it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording stopped: "));
        assertEquals(View.VISIBLE, record.getVisibility());
    }

    /** Makes the player's current station one whose stream is at this address. */
    private static void currentStationAt(String url) {
        // The entry at the player's current position is overwritten, so the recorder picks up this
        // address next.
        Constant.item_radio.set(Constant.position, new ItemRadio("1", STATION, "", "", "", url, ""));
    }

    private static File recordingOf(File dir) {
        File[] files = dir.listFiles();
        // It returns null for a missing folder (listFiles gives null), an empty folder, or more
        // than one file.
        return files == null || files.length != 1 ? null : files[0];
    }

    private static String rowName(RecyclerView list) {
        // The name is read from the first row's title view.
        return ((TextView) row(list, 0).findViewById(R.id.tital)).getText().toString();
    }

    /** Taps the row's menu view and picks the item through the popup's own listener. */
    private static void chooseFromRowMenu(RecyclerView list, int itemId) {
        row(list, 0).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static SimpleExoPlayer screenPlayer(Activity screen) throws ReflectiveOperationException {
        // The screen's player field is read by reflection to check what it plays and whether it
        // failed.
        Field field = ActivityRecord.class.getDeclaredField("player");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(screen);
    }
}
