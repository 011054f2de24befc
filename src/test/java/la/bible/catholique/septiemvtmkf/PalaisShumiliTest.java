/*
 * Robolectric tests that store verTime and verFreq in the default preferences, send the
 * boot-completed broadcast to this app's package and read the alarm left in the shadow
 * AlarmManager. They check the trigger time and the repeat interval for each frequency. They also
 * check that the alarm fires InstammScienc with action "1", and that a frequency of never leaves
 * no alarm at all.
 */
package la.bible.catholique.septiemvtmkf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PalaisShumiliTest {

    @Test
    public void bootSchedulesTheNextDailyVerseAtTheSetTime() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("verTime", "21:30").putString("verFreq", "day").commit();

        // setPackage keeps the boot broadcast to this app's receivers, and idling the main looper
        // runs them before the alarm is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        long now = System.currentTimeMillis();
        // The trigger must fall within the next day. For example, with verTime 21:30 and the test
        // running at 22:00, the alarm lands at 21:30 tomorrow, 23.5 hours ahead.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // A frequency of day repeats every INTERVAL_DAY, and the weekly test below expects seven
        // times that.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The PendingIntent's saved intent shows which receiver the alarm will fire, and with what
        // action.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(InstammScienc.class.getName(), fired.getComponent().getClassName());
        assertEquals("1", fired.getAction());
    }

    @Test
    public void bootKeepsAWeeklyRhythmAndSchedulesNothingWhenTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("verTime", "7:05").putString("verFreq", "week").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // Booting again with never must also clear the weekly alarm set above, since the count
        // must drop to zero.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verFreq", "never").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
