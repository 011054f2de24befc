/*
 * Runs the app's settings screen as a preference fragment. It builds the preference rows from XML,
 * hides rows by SDK level and stored flags, and reacts to changes in them: permission switches,
 * the toolbar service, night mode, the daily verse schedule and the text-to-speech language and
 * voice lists. A TextToSpeech engine is created in onCreatePreferences and again in onResume after
 * onPause has shut it down; its onInit callback fills both audio lists. The daily verse time is
 * read from the "verTime" key, can be changed through a time picker, and is always passed to
 * prefHelper.scheduleNotification.
 */
package app.intro.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import dialogs.FontSizeManager;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.R;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.ParaiRassas;
import la.bible.catholique.activities.SubscriptionActivity;
import la.bible.catholique.lavaiportait.VerseListActivity;
import la.bible.catholique.viennenflagel.AnalyticsTracker;
import la.bible.catholique.viennenflagel.AppUtils;
import la.bible.catholique.viennenflagel.SalinDirent;
import pub.devrel.easypermissions.EasyPermissions;
import theme.NightModeManager;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Shared singleton helper used for preference access, scheduling, toolbar control, permission
     * requests and voice name formatting.
     */
    private final AppUtils prefHelper = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Default shared preferences of the app context. Permission, audio and daily verse keys are
     * read from here, while "modType", "fontSize", "toolbar" and similar keys come from
     * prefHelper.getPreferences.
     */
    private SharedPreferences defaultPrefs;
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    /**
     * Set in onAttach, filled with the application context in onCreatePreferences if still null,
     * and set to null in onDetach.
     */
    private Context context;
    private Activity activity;
    /**
     * Becomes true once the text size dialog has been opened; onStop and onDestroy then call
     * FontSizeManager.instance.close().
     */
    private boolean fontSizeChanged;
    /**
     * Loaded from "modType" with default 1. The code treats 2 as night mode on and 1 as off, and
     * flips it on each change of "pref_night_mode".
     */
    private int nightModeType;
    private ListPreference dailyVersesPref;
    private ListPreference audioVoicesPref;
    private ListPreference audioLangPref;
    /**
     * Replaced on every onResume after onPause set it to null, so any use must allow for null.
     */
    private TextToSpeech tts;
    private String verseTime;
    /**
     * Kept in fields so onDestroy can dismiss whichever time dialog was last built.
     */
    private TimePickerDialog timePickerDialog;
    private Dialog timeDialog;
    /**
     * Set to true in onCreatePreferences when at least one of prefHelper.autostartIntents resolves
     * to an activity, and decides whether the autostart row is shown.
     */
    private boolean autostartFound = false;

    /**
     * True only on API 21 and 22, which the time picker treats like API 23 and gives the spinner
     * dialog.
     */
    private static boolean isAndroid5Device() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Both bounds are inclusive, so isSdkInRange(21, 22) holds on exactly those two levels.
     */
    private static boolean isSdkInRange(final int startSdkInclusive, final int endSdkInclusive) {
        return Build.VERSION.SDK_INT >= startSdkInclusive && Build.VERSION.SDK_INT <= endSdkInclusive;
    }

    /**
     * Stops any speech in progress before releasing the engine. A null engine is ignored, so
     * callers may pass the field whether or not it was created.
     */
    private void shutdownSpeech(final TextToSpeech tts) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Fills the audio language list from the JVM's locales, keeping each locale for which the
     * engine reports exactly LANG_AVAILABLE. A locale the engine matches by country or variant
     * returns a different code and is left out. Each entry stores the locale's toString as its
     * value and the display name with an upper-case first letter as its label, so "français"
     * becomes "Français".
     */
    private void populateLanguages() {
        List<VoiceOption> voicesList = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                // onInit can run after onPause has set tts to null, so the engine is checked on
                // each pass.
                if (tts != null) {
                    if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                        String engineLang = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                        VoiceOption voice = new VoiceOption(String.valueOf(locale), engineLang);
                        voicesList.add(voice);
                    }
                }
            } catch (MissingResourceException ignored) {
            }
        }
        Collections.sort(voicesList, VoiceOption.labelComparator);
        int itemsCount = voicesList.size();
        CharSequence entries[] = new CharSequence[itemsCount];
        CharSequence entryValues[] = new CharSequence[voicesList.size()];
        for (int i = 0; i < itemsCount; i++) {
            entries[i] = voicesList.get(i).label;
            entryValues[i] = voicesList.get(i).value;
        }
        // With no usable locale the list keeps its XML entries and enabled state.
        if (itemsCount > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }
        // A stored language wins over the default. When nothing is stored, the string resource
        // default becomes the list value, so a first open shows a selection.
        String storedLanguage = defaultPrefs.getString("pref_audio_lang", null);
        if (storedLanguage == null) {
            String defLangPack = getString(R.string.default_audio_lang);
            audioLangPref.setValue(defLangPack);
        }
    }

    /**
     * Opens a time picker preset to the stored daily verse time. "verTime" holds "H:M" text and
     * falls back to prefHelper.getDefaultTime(); a stored "0:00" is treated as unset and replaced
     * by the default too. Parsing assumes a colon-separated pair of integers.
     */
    private void showTimePicker() {
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", prefHelper.getDefaultTime());
        if (verseTime.equals("0:00"))
            verseTime = prefHelper.getDefaultTime();
        String[] timeParts = verseTime.split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int min = Integer.parseInt(timeParts[1]);
        // Android 5.x and 6.0 get a spinner based dialog instead of the system time picker
        if (isAndroid5Device() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            boolean am = true;
            // Only hours above 12 are moved to PM. For example 15:05 becomes hour 3 with PM, then
            // "03", "05" and "PM" are selected in the spinners, while 12:30 stays 12 with AM.
            if (hour > 12) {
                hour = hour - 12;
                am = false;
            }
            // Zero padding makes these strings match the spinner items exactly, which getPosition
            // needs to find them.
            String strHour = (hour < 10) ? "0" + hour : String.valueOf(hour);
            String strMin = (min < 10) ? "0" + min : String.valueOf(min);
            ArrayList<String> hoursList = new ArrayList<>();
            // Hour items run from "00" to "12", thirteen in all, so every hour left after the PM
            // conversion has an item.
            for (int i = 0; i <= 12; i++) {
                String str = Integer.toString(i);
                if (i < 10) {
                    str = "0" + str;
                }
                hoursList.add(str);
            }
            ArrayAdapter<String> dataAdapterHour = new ArrayAdapter<>(context,
                    R.layout.spinner_item, hoursList);
            ArrayList<String> minList = new ArrayList<>();
            // Minute items "00" to "59", padded to match strMin.
            for (int i = 0; i <= 59; i++) {
                String str = Integer.toString(i);
                if (i < 10) {
                    str = "0" + str;
                }
                minList.add(str);
            }
            ArrayAdapter<String> dataAdapterMin = new ArrayAdapter<>(context,
                    R.layout.spinner_item, minList);
            ArrayList<String> amList = new ArrayList<>();
            amList.add("AM");
            amList.add("PM");
            ArrayAdapter<String> dataAdapteram = new ArrayAdapter<>(context,
                    R.layout.spinner_item, amList);
            // The dialog is kept in a field so onDestroy can dismiss it.
            timeDialog = new Dialog(context,
                    R.style.popupRationaleStyle);
            timeDialog.setCancelable(true);
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
            LinearLayout adjustTime = (LinearLayout) layoutInflaterAndroid.inflate(R.layout.dialog_time_picker, null);
            final Spinner spinnerHour = adjustTime.findViewById(R.id.spinner_hour);
            spinnerHour.setAdapter(dataAdapterHour);
            final Spinner spinnerMin = adjustTime.findViewById(R.id.spinner_minute);
            spinnerMin.setAdapter(dataAdapterMin);
            final Spinner spinneram = adjustTime.findViewById(R.id.spinner_am_pm);
            spinneram.setAdapter(dataAdapteram);
            // Positions are looked up by string, so they depend on the padding done above.
            int posHour = dataAdapterHour.getPosition(strHour);
            int posMin = dataAdapterMin.getPosition(strMin);
            int posAm = dataAdapteram.getPosition(am ? "AM" : "PM");
            spinnerHour.setSelection(posHour);
            spinnerMin.setSelection(posMin);
            spinneram.setSelection(posAm);
            Button btnCancel = adjustTime.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });
            Button btnOk = adjustTime.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected hour item is read back as an integer, so "03" gives 3.
                    int tmpHour = Integer.parseInt(spinnerHour.getSelectedItem().toString());
                    String am = spinneram.getSelectedItem().toString();
                    // PM adds 12 to hours below 12. For example 03 PM gives 15, and 12 PM stays 12.
                    // This reverses the conversion made when the dialog opened.
                    if (am.equals("PM") && tmpHour < 12)
                        tmpHour = tmpHour + 12;
                    // The picked time is scheduled with the "day" or "week" period for list values
                    // "0" and "1". Any other value, such as "2", schedules nothing from this
                    // dialog.
                    if (dailyVersesPref.getValue().equals("0")) {
                        // The minute keeps its spinner padding, so 3 PM and minute "05" give
                        // "15:05".
                        prefHelper.scheduleNotification(1, tmpHour + ":" + spinnerMin.getSelectedItem().toString(), context, "day", "septiemvtmkf.InstammScienc", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        prefHelper.scheduleNotification(1, tmpHour + ":" + spinnerMin.getSelectedItem().toString(), context, "week", "septiemvtmkf.InstammScienc", 1, "verTime");
                    }
                    timeDialog.dismiss();
                }
            });
            timeDialog.setContentView(adjustTime);
            // Stretches the dialog to full width; the window can be null, hence the check.
            if (timeDialog.getWindow() != null)
                timeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Showing a dialog on a finishing activity is avoided.
            if (activity != null && !activity.isFinishing())
                timeDialog.show();
        } else {
            // The system dialog is created in 24-hour mode with this fragment as listener, so the
            // result arrives in onTimeSet.
            timePickerDialog = new TimePickerDialog(getActivity(),
                    0, this, hour, min, true);
            if (activity != null && !activity.isFinishing())
                timePickerDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!prefHelper.isFeatureEnabled(context, "str")) storeItem.setVisible(false);
        if (!prefHelper.isFeatureEnabled(context, "vid")) videoItem.setVisible(false);
        settingsItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            Intent favorites = new Intent(activity, HasarsPendant.class);
            activity.startActivity(favorites);
            return true;
        } else if (id == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            Intent notes = new Intent(activity, VerseListActivity.class);
            activity.startActivity(notes);
            return true;
        } else if (id == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            Intent highlights = new Intent(activity, ParaiRassas.class);
            activity.startActivity(highlights);
            return true;
        } else if (id == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // Builds an email with a fixed recipient and a subject of the subject string plus the
            // package name, and lets the user pick the mail app through a chooser.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_chooser_title)));
            return true;
        } else if (id == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            prefHelper.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            prefHelper.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // When either string resource is empty, the click is consumed without opening the
            // subscription screen.
            if (context.getResources().getString(R.string.remove_ads_key).equals("") ||
                    context.getResources().getString(R.string.remove_ads_product).equals(""))
                return true;
            Intent premium = new Intent(activity, SubscriptionActivity.class);
            activity.startActivity(premium);
            return true;
        } else if (id == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            Intent main = new Intent(activity, BibleBooksActivity.class);
            activity.startActivity(main);
            return true;
        } else if (id == android.R.id.home) {
            // The toolbar's up button goes back through the activity and then still calls the
            // superclass.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        shutdownSpeech(tts);
        // Pending font size changes are applied here and in onStop, so they are not lost when the
        // screen goes away.
        if (fontSizeChanged) {
            FontSizeManager.instance.close();
        }
        // Each dialog is both dismissed and cancelled, so its cancel handling runs as well as its
        // hiding.
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        shutdownSpeech(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here and registered again in onResume, so preference changes are handled only
        // while this pair is active.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // The engine is shut down here and created again in onResume.
        shutdownSpeech(tts);
        // Setting the field to null is what makes onResume build a new engine.
        tts = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if (tts == null)
            tts = new TextToSpeech(ParlerLorien.getAppContext(), SettingsFragment.this, "com.google.android.tts");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fontSizeChanged) {
            FontSizeManager.instance.close();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
            defaultPrefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPref.setChecked(false);
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
            defaultPrefs.edit().putBoolean("pref_perm_state", false).apply();
            statePref.setChecked(false);
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // API 21 and above load pref, and older versions load pref_low. That is why the branch
        // below reads SwitchPreference in one case and CheckBoxPreference in the other.
        int prefRes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.xml.pref : R.xml.pref_low;
        setHasOptionsMenu(true);
        addPreferencesFromResource(prefRes);
        if (context == null)
            context = ParlerLorien.getAppContext();
        if (getActivity() != null && getActivity().getWindow() != null) {
            prefHelper.setupWindow(context, getActivity().getWindow());
        }
        // Two stores are read: prefHelper's preferences for stored app state and the default
        // preferences for the settings rows.
        SharedPreferences appPreferences = prefHelper.getPreferences(context);
        nightModeType = appPreferences.getInt("modType", 1);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // "fontSize" is stored as a digit added after "1." to build the scale. For example 2 gives
        // "1.2f", which parseFloat reads as 1.2, and the default 0 gives 1.0.
        int fontSize = appPreferences.getInt("fontSize", 0);
        int textState = appPreferences.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));
        int textFind = appPreferences.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));
        String scaleVal = "1." + fontSize + "f";
        // These rows are kept in fields so permission callbacks and change handling can update
        // them later.
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        final SwitchPreference autostartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        prefHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(scaleVal));
        // The phone state row is hidden here on every SDK level; "pref_caller" changes can show it
        // again.
        if (statePref != null)
            statePref.setVisible(false);
        // Both branches do the same work and differ only in the preference type read from the XML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final SwitchPreference toolbarPreference = findPreference("pref_toolbar");
            final SwitchPreference callerPreference = findPreference("pref_caller");
            final SwitchPreference nightPreference = findPreference("pref_night_mode");
            if (toolbarPreference != null) {
                int textToolbar = appPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
                // The toolbar row is hidden when the stored "toolbar" flag is 0 or prefHelper
                // reports the toolbar as disabled.
                if (textToolbar == 0 || prefHelper.isToolbarDisabled(context))
                    toolbarPreference.setVisible(false);
            }
            // A stored "state" of 0 hides the caller row and the overlay row.
            if (textState == 0) {
                if (callerPreference != null)
                    callerPreference.setVisible(false);
                if (overlayPref != null)
                    overlayPref.setVisible(false);
            }
            // The night switch is checked only when nightModeType is 2.
            if (nightModeType == 2 && nightPreference != null) {
                nightPreference.setChecked(true);
            } else {
                if (nightPreference != null)
                    nightPreference.setChecked(false);
            }
        } else {
            final CheckBoxPreference toolbarPreference = findPreference("pref_toolbar");
            final CheckBoxPreference callerPreference = findPreference("pref_caller");
            final CheckBoxPreference nightPreference = findPreference("pref_night_mode");
            if (toolbarPreference != null) {
                int textToolbar = appPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
                if (textToolbar == 0 || prefHelper.isToolbarDisabled(context))
                    toolbarPreference.setVisible(false);
            }
            if (textState == 0) {
                if (callerPreference != null)
                    callerPreference.setVisible(false);
                if (statePref != null)
                    statePref.setVisible(false);
                if (overlayPref != null)
                    overlayPref.setVisible(false);
            }
            if (nightModeType == 2 && nightPreference != null) {
                nightPreference.setChecked(true);
            } else {
                if (nightPreference != null)
                    nightPreference.setChecked(false);
            }
        }
        // Below API 23 every permission row and the permissions category are hidden. From API 23
        // on, a "find" value of 0 hides only the location row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null)
                locationPref.setVisible(false);
            if (statePref != null)
                statePref.setVisible(false);
            if (overlayPref != null)
                overlayPref.setVisible(false);
            if (autostartPref != null)
                autostartPref.setVisible(false);
            PreferenceCategory permissionsCat = findPreference("pref_permissions");
            if (permissionsCat != null)
                permissionsCat.setVisible(false);
        } else if (textFind == 0)
            locationPref.setVisible(false);
        //Autostart
        for (Intent intent : prefHelper.autostartIntents)
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartFound = true;
                break;
            }
        if (autostartPref != null)
            autostartPref.setVisible(autostartFound);
        // The engine's onInit later fills the language and voice lists. onResume does not build a
        // second engine because this field is no longer null.
        tts = new TextToSpeech(ParlerLorien.getAppContext(), SettingsFragment.this, "com.google.android.tts");
        analytics.logScreenView(activity, "Settings");
        // This registers on the default preferences, separately from the register and unregister
        // done in onResume and onPause.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        // The listener returns false, so the preference's own click handling also runs after the
        // time picker opens.
        Preference btnTime = findPreference("btnDateFilter");
        if (btnTime != null)
            btnTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    return false;
                }
            });
        Preference btnSubscribe = findPreference("pref_subscribe");
        if (btnSubscribe != null)
            btnSubscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent subscription = new Intent(activity, SubscriptionActivity.class);
                    startActivity(subscription);
                    return true;
                }
            });
        Preference textSizePref = findPreference("pref_text_size");

        if (textSizePref != null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the shared text size dialog and marks the change so onStop or
                    // onDestroy closes it.
                    FontSizeManager.instance.showFontSize(context, 1, 1, 1, 1, "", 7);
                    fontSizeChanged = true;
                    return true;
                }
            });
        }
        // Hides the whole permissions category when all four permission rows exist and are hidden.
        // If any of them is missing from the XML, the category keeps its current visibility.
        if (statePref != null && !statePref.isVisible() && autostartPref != null && !autostartPref.isVisible() && locationPref != null && !locationPref.isVisible() && overlayPref != null && !overlayPref.isVisible()) {
            PreferenceCategory permissionsCat = findPreference("pref_permissions");
            if (permissionsCat != null)
                permissionsCat.setVisible(false);
        }
    }

    @Override
    public void onInit(final int status) {
        populateLanguages();
        populateVoices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        SharedPreferences prefs = prefHelper.getPreferences(ParlerLorien.getAppContext());
        if (sharedPreferences != null) {
            if (key.equals("pref_perm_location")) {
                boolean prefPermLocation = sharedPreferences.getBoolean("pref_perm_location", true);
                // Turning the switch on asks for the permission only if it is not already held,
                // with request code 25. Turning it off only shows a toast; the permission itself
                // is not revoked.
                if (prefPermLocation) {
                    if (!EasyPermissions.hasPermissions(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                        EasyPermissions.requestPermissions(prefHelper.buildPermissionRequest(context, this, 25, "android.permission.ACCESS_COARSE_LOCATION"));
                    }
                } else if (!prefPermLocation) {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }
            if (key.equals("pref_perm_state")) {
                boolean prefPermState = sharedPreferences.getBoolean("pref_perm_state", true);
                // Same flow as location, with request code 35 for the phone state permission.
                if (prefPermState) {
                    if (!EasyPermissions.hasPermissions(context, "android.permission.READ_PHONE_STATE")) {
                        EasyPermissions.requestPermissions(prefHelper.buildPermissionRequest(context, this, 35, "android.permission.READ_PHONE_STATE"));
                    }
                } else if (!prefPermState) {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }
            if (key.equals("pref_perm_overlay")) {
                // Only turning the switch on starts the overlay request; the result is checked in
                // onActivityResult.
                if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                    prefHelper.requestOverlayPermission(context, this);
                }
            }
            if (key.equals("pref_perm_autostart")) {
                // A change to the autostart switch, in either direction, opens the first autostart
                // screen that resolves, stores "chinesePermission" as 1 and stops.
                for (Intent intent : prefHelper.autostartIntents)
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (prefs != null) {
                            prefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
            }
            if (key.equals("pref_toolbar")) {
                // The state comes from prefHelper.isToolbarEnabled, not from the changed value.
                // Off stops the SalinDirent service and stores "toolbar_mode" 2; on stores 1 and
                // starts the service.
                boolean prefToolbar = prefHelper.isToolbarEnabled(context);
                if (!prefToolbar) {
                    Intent serviceIntent = new Intent(context, SalinDirent.class);
                    context.stopService(serviceIntent);
                    if (prefs != null) {
                        prefs.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if (prefs != null) {
                        prefs.edit().putInt("toolbar_mode", 1).apply();
                    }
                    prefHelper.startToolbarService(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(prefToolbar));
            }
            if (key.equals("pref_caller")) {
                // The caller switch shows or hides the phone state and overlay rows to match its
                // new value.
                boolean prefState = sharedPreferences.getBoolean("pref_caller", true);
                if (statePref != null)
                    statePref.setVisible(prefState);
                if (overlayPref != null)
                    overlayPref.setVisible(prefState);
            }
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(ParlerLorien.getAppContext(), "Preferences", "Action", "NightMode");
                // Moves the stored mode 2 to 1 with night off, 1 to 2 with night on, and any other
                // value to 1 with night off, then applies it through NightModeManager.
                if (nightModeType == 2) {
                    nightModeType = 1;
                    if (prefs != null) {
                        prefs.edit().putInt("modType", nightModeType).apply();
                    }
                    NightModeManager.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (nightModeType == 1) {
                    nightModeType = 2;
                    if (prefs != null) {
                        prefs.edit().putInt("modType", nightModeType).apply();
                    }
                    NightModeManager.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    nightModeType = 1;
                    if (prefs != null) {
                        prefs.edit().putInt("modType", nightModeType).apply();
                    }
                    NightModeManager.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
            // The list's current value is written back under its own key on API 21 and above.
            if (key.equals("pref_audio_voices") && audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                editor.apply();
            }
            if (key.equals("pref_audio_lang")) {
                // A new language narrows the voice list, which is filtered by language prefix.
                populateVoices();
            }
            if (key.equals("pref_daily_verses") && dailyVersesPref != null) {
                // Same fallback as showTimePicker: a missing time or "0:00" uses the default time.
                verseTime = sharedPreferences.getString("verTime", prefHelper.getDefaultTime());
                if (verseTime.equals("0:00"))
                    verseTime = prefHelper.getDefaultTime();
                String[] timeParts = verseTime.split(":");
                // The parsed numbers are rejoined without padding, so "07:05" is rescheduled as
                // "7:5".
                int min = Integer.parseInt(timeParts[1]);
                int hour = Integer.parseInt(timeParts[0]);
                // List values "0", "1" and "2" map to the "day", "week" and "never" periods; any
                // other value does nothing.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        prefHelper.scheduleNotification(1, hour + ":" + min, context, "day", "septiemvtmkf.InstammScienc", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        prefHelper.scheduleNotification(1, hour + ":" + min, context, "week", "septiemvtmkf.InstammScienc", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        prefHelper.scheduleNotification(1, hour + ":" + min, context, "never", "septiemvtmkf.InstammScienc", 1, "verTime");
                        break;
                }
            }
        }

    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        if (dailyVersesPref.getValue().equals("0")) {
            prefHelper.scheduleNotification(1, hourOfDay + ":" + minute, context, "day", "septiemvtmkf.InstammScienc", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            prefHelper.scheduleNotification(1, hourOfDay + ":" + minute, context, "week", "septiemvtmkf.InstammScienc", 1, "verTime");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                defaultPrefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lists the engine's voices whose locale string starts with the language part of the chosen
     * audio language, so "en_US" matches every voice starting with "en". Each entry value is a
     * ';'-joined descriptor of name, locale, quality, latency, network need and features, and its
     * label is the voice name. Below API 21, or with no engine, the voice row is hidden.
     */
    private void populateVoices() {
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<VoiceOption> voicesList = new ArrayList<>();
            try {
                final Set<Voice> ttsVoices = tts.getVoices();
                if (ttsVoices != null) {
                    for (Voice voice : ttsVoices) {
                        // The chosen language is read again for each voice, with the string
                        // resource default when none is stored.
                        String currentLanguage = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.default_audio_lang));
                        if (currentLanguage.contains("_"))
                            currentLanguage = currentLanguage.split("_")[0];
                        if (voice.getLocale().toString().startsWith(currentLanguage)) {
                            String engineString = voice.getName() + ";" + voice.getLocale() + ";"
                                    + voice.getQuality() + ";" + voice.getLatency() + ";"
                                    + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            VoiceOption voiceOption = new VoiceOption(engineString, voice.getName());
                            voicesList.add(voiceOption);
                        }
                    }
                } else {
                    // A null voice set sends the user to the engine's voice data install screen.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    SettingsFragment.this.startActivity(installIntent);
                }
            } catch (Exception ignored) {
            }
            Collections.sort(voicesList, VoiceOption.labelComparator);
            int itemsCount = voicesList.size();
            CharSequence entries[] = new CharSequence[itemsCount];
            CharSequence entryValues[] = new CharSequence[voicesList.size()];
            for (int i = 0; i < itemsCount; i++) {
                // Turn engine voice names into readable labels
                String str = voicesList.get(i).label;
                // Labels are rewritten in sequence, each check running on the result of the one
                // before. For example "en-us-abc#male_1" becomes "en_US" plus the display name of
                // "male 1" in brackets.
                if (str.contains("#")) {
                    String[] tmpLangSpl = str.split("#");
                    String voiceName = tmpLangSpl[1].replace("_", " ").replace("-", " ");
                    String[] lang = tmpLangSpl[0].split("-");
                    str = lang[0] + "_" + lang[1].toUpperCase() + " (" + prefHelper.getVoiceDisplayName(voiceName) + ")";
                }
                // For "en-us-x-abc-local" the part before "-x-" gives "en_US" and "abc local" goes
                // to getVoiceDisplayName.
                if (str.contains("-x-")) {
                    String[] tmpLangSpl = str.split("-x-");
                    String[] lang = tmpLangSpl[0].split("-");
                    String tmpName = tmpLangSpl[1].replace("-", " ");
                    str = lang[0] + "_" + lang[1].toUpperCase() + " (" + prefHelper.getVoiceDisplayName(tmpName) + ")";
                }
                // A label still holding dashes is split: "fr-abc" becomes "fr (" plus the name of
                // "abc" + ")", and "de-DE-abc" becomes "de_DE (" plus the name of "abc" + ")".
                // Other part counts keep the label.
                if (str.contains("-")) {
                    String[] tmpArr = str.split("-");
                    if (tmpArr.length == 2)
                        str = tmpArr[0] + " (" + prefHelper.getVoiceDisplayName(tmpArr[1]) + ")";
                    else if (tmpArr.length == 3)
                        str = tmpArr[0] + "_" + tmpArr[1] + " (" + prefHelper.getVoiceDisplayName(tmpArr[2]) + ")";
                }

                entries[i] = str;
                entryValues[i] = voicesList.get(i).value;
            }
            // An empty result leaves the list's XML entries and enabled state as they were.
            if (itemsCount > 0) {
                audioVoicesPref.setEntries(entries);
                audioVoicesPref.setEntryValues(entryValues);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    /**
     * Pairs a stored value with a display label for the two audio lists; the constructor takes the
     * value first.
     */
    static class VoiceOption implements Comparable<VoiceOption> {
        /**
         * Orders entries by label without regard to case, since both labels are upper-cased before
         * comparing.
         */
        public static Comparator<VoiceOption> labelComparator = (voiceOption, voiceOption2) -> voiceOption.getLabel().toUpperCase().compareToIgnoreCase(voiceOption2.getLabel().toUpperCase());
        private final String label;
        final private String value;

        VoiceOption(final String val, final String lab) {
            value = val;
            label = lab;
        }

        @Override
        public int compareTo(VoiceOption another) {
            return 0;
        }

        public String getLabel() {
            return label;
        }
    }
}
