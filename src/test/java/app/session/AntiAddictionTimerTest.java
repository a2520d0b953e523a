/*
 * Checks that the anti-addiction timer, driven by MainTabActivity, schedules a wakeup alarm only
 * when enabled in its preferences. When enabled, with a one-minute duration, setting up the
 * activity leaves an ELAPSED_REALTIME_WAKEUP alarm and a positive start time. Pausing the activity
 * then removes the alarm and brings elapsed time back to zero. Without the enabled flag, no alarm
 * is scheduled.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import com.elnoren.mobile.main.ui.MainTabActivity;

import feature.antiaddiction.AntiAddictionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTimerTest {

    /**
     * Reads the alarms scheduled in Robolectric's AlarmManager shadow for the test Application.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmFollowsForegroundWhenEnabled() {
        // commit writes at once, so the flag and the 60000 ms duration are stored before the
        // activity is built and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(AntiAddictionConfig.PREFS_NAME, 0).edit()
                .putBoolean(AntiAddictionConfig.KEY_ENABLED, true)
                .putLong(AntiAddictionConfig.KEY_DURATION, 60000).commit();
        ActivityController<MainTabActivity> controller =
                Robolectric.buildActivity(MainTabActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertTrue(AntiAddictionTimer.getInstance().startElapsed > 0);
        // Pausing takes the activity out of the foreground, so the alarm is cancelled and the
        // elapsed time is cleared.
        controller.pause();
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, AntiAddictionTimer.getInstance().getElapsed());
    }

    @Test
    public void noAlarmWhileDisabled() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertNull(alarms().getNextScheduledAlarm());
    }
}
