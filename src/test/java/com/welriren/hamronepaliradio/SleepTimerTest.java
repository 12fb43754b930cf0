/*
 * A Robolectric test of the sleep timer from the app's start, with RealTimeAudioTrack so the
 * played station keeps running. The timer refuses while nothing plays. With a station playing,
 * setTimer picks hours and minutes in the timer dialog and returns the alarm it scheduled.
 * Pressing the timer button again while a timer is on offers to cancel it. When the alarm fires,
 * the stop request it starts is handed to the service by hand, and the player, the saved timer and
 * the countdown must all end.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.shawnlin.numberpicker.NumberPicker;
import com.welriren.hamronepaliradio.services.RadioService;
import com.welriren.hamronepaliradio.utils.Constant;
import com.welriren.hamronepaliradio.utils.SharedPref;
import com.welriren.hamronepaliradio.utils.SleepTimeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 8: the sleep timer, from the app's start with a station playing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class SleepTimerTest extends AppTestSupport {

    @Test
    public void timerFromDialogCountsDownCanBeStoppedAndWhenItFiresStopsTheService() {
        launch(false);
        activity.findViewById(R.id.img_timer).performClick();
        assertEquals("Radio is not playing", ShadowToast.getTextOfLatestToast());
        // Before anything plays, the button only shows a toast and opens no dialog.
        assertNull(shownDialogWith(R.id.button_dialog));
        ServiceController<RadioService> service = playStation("Bagmati Tone FM");
        TextView countdown = activity.findViewById(R.id.textView_timer);
        SharedPref pref = new SharedPref(context());

        // a timer on: the timer button offers to stop it
        setTimer(0, 45);
        // One second of clock lets the countdown view update and appear.
        idle(Duration.ofSeconds(1));
        assertTrue(shown(countdown));
        activity.findViewById(R.id.img_timer).performClick();
        AlertDialog stopDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You want to cancel sleep timer ?", ((TextView) stopDialog.findViewById(android.R.id.message)).getText().toString());
        stopDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ofSeconds(1));
        // Confirming the cancel removes the alarm, hides the countdown and clears the saved flag.
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertFalse(shown(countdown));
        assertFalse(pref.getIsSleepTimeOn());

        long setAt = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = setTimer(1, 30);
        // 1 h 30 min is 5,400,000 ms after the moment it was set. The 2000 ms tolerance covers the
        // time spent opening and using the dialog.
        assertEquals(setAt + 5_400_000, alarm.triggerAtTime, 2000);
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(pref.getIsSleepTimeOn());
        // The saved end time equals the alarm's trigger time.
        assertEquals(alarm.triggerAtTime, pref.getSleepTime());
        idle(Duration.ofSeconds(1));
        assertTrue(shown(countdown));
        // The countdown reads hours, minutes and seconds. After about one second it may show
        // 01:29:5x, or still 01:30:00.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("01:(29:5\\d|30:00)"));

        alarmManager().fireAlarm(alarm);
        idle(Duration.ofMillis(10));
        // Robolectric records the service start from the fired alarm without running it, so the
        // test takes that intent and delivers it to the controller.
        Intent stop = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RadioService.ACTION_STOP, stop.getAction());
        service.withIntent(stop).startCommand(0, 1);
        assertNull(RadioService.getInstance());
        assertNull(Constant.simpleExoPlayer);
        assertFalse(pref.getIsSleepTimeOn());
        idle(Duration.ofSeconds(1));
        // The countdown hides once the timer has been cleared by the stop.
        assertFalse(shown(countdown));
    }

    /** Opens the timer dialog from the panel, picks the time and sets it; the alarm it scheduled. */
    private ShadowAlarmManager.ScheduledAlarm setTimer(int hours, int minutes) {
        activity.findViewById(R.id.img_timer).performClick();
        Dialog dialog = shownDialogWith(R.id.button_dialog);
        ((NumberPicker) dialog.findViewById(R.id.hours_picker)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.minute_picker)).setValue(minutes);
        dialog.findViewById(R.id.button_dialog).performClick();
        // Setting the timer closes the dialog.
        assertFalse(dialog.isShowing());
        // The returned alarm is the next one scheduled; the cancel step above has emptied the
        // schedule before the 1:30 timer is set.
        return alarmManager().peekNextScheduledAlarm();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }
}
