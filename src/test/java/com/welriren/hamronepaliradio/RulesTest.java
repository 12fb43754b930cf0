/*
 * Robolectric unit checks of the time helpers and of the sleep-timer check in SharedPref, with no
 * activity started.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welriren.hamronepaliradio.utils.SharedPref;
import com.welriren.hamronepaliradio.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the player and the sleep timer rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void timeConversions() {
        // convertToMilliSeconds reads "1:30" as hours and minutes: 90 × 60,000 = 5,400,000.
        assertEquals(5_400_000, new Tools(RuntimeEnvironment.getApplication()).convertToMilliSeconds("1:30"));
        // calculateTime reads two parts as minutes and seconds, and three as hours, minutes and
        // seconds: 3600 + 120 + 3 s = 3,723,000.
        assertEquals(240_000, Tools.calculateTime("4:00"));
        assertEquals(3_723_000, Tools.calculateTime("1:02:03"));
        // 60,000 of 240,000 ms is 25 percent. Going back, 50 percent of 240,000 ms is 120,000.
        assertEquals(25, Tools.getProgressPercentage(60_000, 240_000));
        assertEquals(120_000, Tools.getSeekFromPercentage(50, 240_000));
        assertEquals("1:05", Tools.milliSecondsToTimer(65_000));
        assertEquals("1:02:03", Tools.milliSecondsToTimer(3_723_000));
    }

    @Test
    public void sleepTimerCheckTurnsOffOnlyAPassedTimer() {
        SharedPref sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
        // A timer set to end one second ago is turned off by the check.
        sharedPref.setSleepTime(true, System.currentTimeMillis() - 1000, 7);
        sharedPref.setCheckSleepTime();
        assertFalse(sharedPref.getIsSleepTimeOn());

        long end = System.currentTimeMillis() + 60_000;
        sharedPref.setSleepTime(true, end, 8);
        sharedPref.setCheckSleepTime();
        // A timer ending a minute ahead stays on, with its end time and id kept.
        assertTrue(sharedPref.getIsSleepTimeOn());
        assertEquals(end, sharedPref.getSleepTime());
        assertEquals(8, sharedPref.getSleepID());
    }
}
