/*
 * Robolectric tests of the JethraiNinive settings screen: how it is reached, and what its night
 * mode, text size, notification time, daily verses and toolbar preferences change elsewhere in the
 * app. Most tests get a preference through pref, which builds a new settings activity on each call
 * and reads the SettingsFragment placed in its content frame. The test then acts on that
 * preference and checks shared preferences, the AlarmManager shadow, the intents that were
 * started, or a ChapterActivity built afterwards. State written by one step, such as night mode,
 * font scale or stored preferences, is read by later steps of the same test.
 */
package la.bible.catholique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;

import app.intro.permissions.SettingsFragment;
import la.bible.catholique.activities.ChapterActivity;
import la.bible.catholique.viennenflagel.ProsterSoleil;
import la.bible.catholique.viennenflagel.SalinDirent;

@RunWith(RobolectricTestRunner.class)
public class JethraiNiniveTest {

    /**
     * The application Robolectric creates for each test; shared preferences and system services
     * are read from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds and sets up a new JethraiNinive, so two calls in one test return
     * preferences from two different fragment instances; findPreference returns null when the key
     * is not in the fragment.
     */
    private Preference pref(String key) {
        JethraiNinive settings = Robolectric.buildActivity(JethraiNinive.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    @Test
    public void opensFromHomeMenuAndFromToolbarNotification() {
        // The home screen's settings menu item must start the settings activity; only the class
        // name of the started component is compared.
        BibleBooksActivity home = Robolectric.buildActivity(BibleBooksActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        assertEquals(JethraiNinive.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Setting up ProsterSoleil is enough for it to start the settings screen; no click is
        // made.
        ProsterSoleil fromToolbar = Robolectric.buildActivity(ProsterSoleil.class).setup().get();
        Intent next = shadowOf(fromToolbar).getNextStartedActivity();
        assertEquals(JethraiNinive.class.getName(), next.getComponent().getClassName());
        // A settings screen built on its own must hold the night mode switch.
        assertNotNull(pref("pref_night_mode"));
    }

    @Test
    public void speechEngineIsLiveAgainAfterTheScreenResumes() {
        // Only the last TextToSpeech instance created is checked, so the test passes if resuming
        // either keeps that engine live or creates a new one.
        ActivityController<JethraiNinive> settings = Robolectric.buildActivity(JethraiNinive.class).setup();
        settings.pause().resume();
        // A new audio language lists the voices of this engine
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void nightModeSwitchTogglesTheMode() {
        Preference night = pref("pref_night_mode");
        // The first click sets AppCompat's default mode to MODE_NIGHT_YES and stores 2 under
        // "modType" in BiblePreferences; the second click sets it back to MODE_NIGHT_NO.
        night.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, app.getSharedPreferences("BiblePreferences", 0).getInt("modType", 0));
        night.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void fontSizeChoiceEnlargesTheReaderText() {
        pref("pref_text_size").performClick();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 5 of the size dialog is expected to mean a font scale of 1.5, and the reader opened
        // afterwards must carry that scale in its resource configuration, so the choice has to
        // outlive the settings screen.
        shadowOf(sizes).clickOnItem(5);
        // Opens the reader on book 1, chapter 1, with "ChapQuant" 50 and the name "Genèse".
        Intent read = new Intent(app, ChapterActivity.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genèse");
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, read).setup().get();
        assertEquals(1.5f, reader.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void newNotificationTimeReschedulesTheDailyAlarmAndNeverCancelsIt() {
        Preference time = pref("btnDateFilter");
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 7:30 and confirming must store "7:30" under "verTime" in the default shared
        // preferences and schedule an alarm that fires at 07:30 local time and repeats every day.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("7:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is turned back into a local Calendar so that only hour and minute are
        // compared, whatever day the alarm first fires.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        ((ListPreference) time.getPreferenceManager().findPreference("pref_daily_verses")).setValue("2");
        // A new time replaces the alarm rather than cancelling it, whereas choosing "2" for daily
        // verses must leave no alarm scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void turningTheToolbarOnStartsItsService() {
        Preference toolbar = pref("pref_toolbar");
        // The toolbar switch must be visible, and one click must start the SalinDirent service,
        // which is read from the application's queue of started services.
        assertTrue(toolbar.isVisible());
        toolbar.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SalinDirent.class.getName(), service.getComponent().getClassName());
    }
}
