/*
 * Counts how long the app stays in the foreground without a pause, and sends a one-shot broadcast
 * to AntiAddictionStateReceive when the configured duration runs out. Activity callbacks drive it:
 * every start or resume cancels any pending alarm and schedules a new one, and every pause cancels
 * it, so the count restarts from zero on each resume. startElapsed is the shared state that
 * getElapsed reads, and it is reset to 0 whenever no alarm is pending. Nothing happens until
 * register() has been called.
 */
package app.session;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.AlarmManagerCompat;

import com.elnoren.mobile.study.app.AntiAddictionStateReceive;

import framework.app.ActivityCallbacks;
import framework.app.AppContext;
import feature.antiaddiction.AntiAddictionConfig;

public class AntiAddictionTimer {

    /**
     * Lazy holder: INSTANCE is built when this nested class is first initialised, which the JVM
     * does once and without races.
     */
    public static class InstanceHolder {
        public final static AntiAddictionTimer INSTANCE = new AntiAddictionTimer();
        public static AntiAddictionTimer getInstance() {
            return INSTANCE;
        }
    }
    public static AntiAddictionTimer getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Every PendingIntent built here uses this fixed request code, so it matches the one the alarm
     * holds and cancelAlarm can find it.
     */
    public static final int REQUEST_CODE = 0xA0A9;

    public long startElapsed = SystemClock.elapsedRealtime();

    private PendingIntent createPendingIntent(Context context) {
        Intent i = new Intent(context, AntiAddictionStateReceive.class);
        int pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before returning a new
        // one; FLAG_IMMUTABLE is required from target SDK 31 on.
        return PendingIntent.getBroadcast(
                context.getApplicationContext(), REQUEST_CODE, i, pendingFlags);
    }

    // Restarts the countdown; the alarm fires once the allowed duration has passed
    private void scheduleAlarm(Context context) {
        // Cancelling first keeps at most one alarm pending. It also zeroes startElapsed, which
        // stays 0 when the feature is disabled or the duration is not positive.
        cancelAlarm(context);
        if(!AntiAddictionConfig.getInstance().isEnabled(context))
            return;
        long duration = AntiAddictionConfig.getInstance().getDuration(context);
        if(duration <= 0)
            return;
        startElapsed = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The elapsed-realtime clock ignores wall-clock changes, and the exact allow-while-idle
        // variant still fires in Doze. For example, a duration of 1800000 ms scheduled at elapsed
        // 5000000 fires at 6800000.
        AlarmManagerCompat.setExactAndAllowWhileIdle(am,
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + duration,
                createPendingIntent(context));
    }

    public long getElapsed() {
        // A value of 0 means no countdown is running, for example after a pause.
        if(startElapsed <= 0)
            return 0;
        else
            return SystemClock.elapsedRealtime() - startElapsed;
    }

    public void cancelAlarm(Context context) {
        startElapsed = 0;
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(createPendingIntent(context));
    }

    private static void onActivityEvent(AntiAddictionTimer timer, Context context) {
        timer.scheduleAlarm(context);
    }

    public ActivityCallbacks lifecycleCallback = new ActivityCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            // Errors are printed and not rethrown, so a failing alarm call cannot break lifecycle
            // dispatch.
            try {
                cancelAlarm(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                onActivityEvent(AntiAddictionTimer.this, activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            try {
                // Start and resume both reschedule, so the count that survives begins at the later
                // of the two calls.
                onActivityEvent(AntiAddictionTimer.this, activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    };

    public void register() {
        AppContext.getInstance().registerActivityCallbacks(lifecycleCallback);
    }
}
