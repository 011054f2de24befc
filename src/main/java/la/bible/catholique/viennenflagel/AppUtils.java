/*
 * Gathers the app's stateless helpers as methods of one enum constant, used as AppUtils.INSTANCE.
 * Most settings live in the "BiblePreferences" file from getPreferences. The alarm time, the alarm
 * frequency and the toolbar switch live in the default shared preferences, so a key must be read
 * from the file it was written to. Screens and receivers are reached by class name through
 * screen() and alarmIntent(). The other helpers cover highlight colours, verse sharing and images,
 * ad and tracking start-up flags mirrored into AppState and ParlerLorien, device and package
 * queries, and one-shot counters.
 */
package la.bible.catholique.viennenflagel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.nio.charset.StandardCharsets;

import la.bible.catholique.AppState;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.rompratquf.JerusalLiniq;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Shared helpers of the screens, receivers and services: preferences, window style, navigation and permissions.
 */
public enum AppUtils {

    INSTANCE;

    /**
     * Name of the private preferences file behind getPreferences; "isPurchased", "fontSize" and
     * the "last" + book name keys all live here.
     */
    public static final String PREFERENCES = "BiblePreferences";

    // Request code of the overlay permission screen
    public static final int OVERLAY_REQUEST = 5469;

    /**
     * Settings screens of the phone makers that stop apps from starting on their own.
     */
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")));

    /**
     * Every call, with any Context of the app, reaches the same file.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Analytics stays on until "analytics" is saved as false.
     */
    public boolean isAnalyticsEnabled(Context context) {
        return getPreferences(context).getBoolean("analytics", true);
    }

    /**
     * Colours the status bar of the screen with the app's dark primary colour.
     */
    public void setupWindow(Context context, Window window) {
        // The translucent flag is cleared and the bar-background flag added because
        // setStatusBarColor only takes effect when the window draws the status bar background
        // itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * Scales the fonts of the screen by the user's size setting.
     */
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // The scale applies to this context's resources; views inflated before the call keep the
        // sizes they resolved then, which is why the font dialog reopens the chapter.
        configuration.fontScale = scale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Opens the home screen, telling it which screen sent the user there.
     */
    public void openScreen(Context context, String ref) {
        // CLEAR_TOP removes any screens above an existing home screen in the task. The caller also
        // finishes itself when it is an Activity, so back does not lead to it.
        Intent intent = new Intent(context, BibleBooksActivity.class);
        intent.putExtra("Ref", ref);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Asks for the draw-over-other-apps permission; true when the app already holds it.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // When permission is missing, the system screen for this package is opened and false is
        // returned. The answer comes to the fragment's onActivityResult under OVERLAY_REQUEST, so
        // the check must be repeated there.
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        fragment.startActivityForResult(intent, OVERLAY_REQUEST);
        return false;
    }

    /**
     * The request is tied to the fragment, so its result arrives in that fragment under
     * requestCode. The rationale popup uses popupRationaleStyle.
     */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String... permissions) {
        return new PermissionRequest.Builder(fragment, requestCode, permissions)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    // Highlight colours: code stored in the database (index + 1), name and resource-style alias
    private static final String[] MARK_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue", "SoftMarineblue",
            "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * The three arrays are parallel: index i of each describes highlight code i + 1, so all three
     * must keep the same length and order.
     */
    private static final String[] MARK_ALIASES = {"cmolochGrandeu", "popproSenfuir", "opeuplesMontagn", "rmoyenSubsi",
            "wsitueeLeffroi", "wpasteuOffrand", "ajesusSolide", "dtellesOeuvre", "mlorienDiscipl", "nsuivraiMzofe"};
    private static final int[] MARK_COLORS = {0xFFE0E0E0, 0xFFBBDEFB, 0xFFF8BBD0, 0xFFB3E5FC, 0xFF9FA8DA,
            0xFFFFF9C4, 0xFFFFE0B2, 0xFFE1BEE7, 0xFFC8E6C9, 0xFFD7CCC8};

    // Gradient backgrounds of the verse images, chosen by id (1-based)
    private static final int[][] BACKGROUNDS = {{0xFF1A2980, 0xFF26D0CE}, {0xFF614385, 0xFF516395}, {0xFF02AAB0, 0xFF00CDAC},
            {0xFFDA4453, 0xFF89216B}, {0xFF373B44, 0xFF4286F4}, {0xFFFF512F, 0xFFDD2476}};

    /**
     * Indexed by getSocialStatus as network - 1.
     */
    private static final String[] SOCIAL_PACKAGES = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
            "com.whatsapp", "com.android.chrome"};

    /**
     * Stored under "ShorcutInstalled" once a pin request succeeds.
     */
    private static final int SHORTCUT_VERSION = 1;
    /**
     * Receiver class name relative to la.bible.catholique; alarmIntent adds the prefix.
     */
    private static final String DAILY_RECEIVER = "septiemvtmkf.InstammScienc";

    /**
     * Class names are relative to la.bible.catholique, e.g. "activities.ChapterActivity". Starting
     * an activity from a receiver, service or application context requires FLAG_ACTIVITY_NEW_TASK,
     * so it is added for any context that is not an Activity.
     */
    private Intent screen(Context context, String name) {
        Intent intent = new Intent().setClassName(context, "la.bible.catholique." + name);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void showMessage(Context context, View root, String text, String length, int type) {
        // Any length other than "LONG", null included, gives a short toast.
        Toast.makeText(context, text, "LONG".equals(length) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public int getColorCode(String name) {
        // A name matches either the entry or the alias at the same index. For example "SoftPink"
        // is at index 2 and gives code 3. An unknown or null name gives 0, meaning no highlight.
        for (int i = 0; i < MARK_NAMES.length; i++) {
            if (MARK_NAMES[i].equals(name) || MARK_ALIASES[i].equals(name)) return i + 1;
        }
        return 0;
    }

    public String getColorName(int code) {
        // Reverses getColorCode for codes 1 to 10; 0 or any code out of range falls back to
        // "SoftGray".
        return (code > 0 && code <= MARK_NAMES.length) ? MARK_NAMES[code - 1] : MARK_NAMES[0];
    }

    public int getColorByName(Context context, String name) {
        int code = getColorCode(name);
        // Code 0 maps to Color.TRANSPARENT, so an unknown name clears the background instead of
        // indexing outside the array.
        return code == 0 ? Color.TRANSPARENT : MARK_COLORS[code - 1];
    }

    public void animateBackgroundColor(Context context, final View view, int fromColor, int toColor, int duration, int daily) {
        // ofArgb blends each colour channel separately, so a fade to transparent passes through
        // translucent shades. The duration is in milliseconds.
        ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public View getViewAtPosition(int position, ListView listView) {
        // Rows on screen are existing children: with first visible position 10 and 8 children,
        // positions 10 to 17 are shown and position 12 is child 2. Any other position gets a fresh
        // view from the adapter that is not attached to the list, so changing it does not change
        // the screen.
        int first = listView.getFirstVisiblePosition();
        if (position < first || position >= first + listView.getChildCount()) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public int dpToPx(Context context, float dp) {
        // At density 2.0, 16 dp gives 32 px. pxToDp turns 33 px into 17, because 16.5 rounds up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getPaddingPx(Context context) {
        return dpToPx(context, 16);
    }

    public int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Text of a shared verse: "FB" gets the quote and reference only, "WA" a bold reference, the
     * others the app name and store link as well.
     */
    public String buildShareText(Context context, String target, String bookName, String chapter, String verse, String text) {
        // With book "Book", chapter 1, verse 3 and text T: "FB" gives "T" Book 1:3 on one line;
        // "WA" gives the quoted text, *Book 1:3*, then the app name and store link; any other
        // target gives the same without the asterisks.
        String reference = bookName + " " + chapter + ":" + verse;
        if ("FB".equals(target)) return "\"" + text + "\" " + reference;
        if ("WA".equals(target)) reference = "*" + reference + "*";
        return "\"" + text + "\"\n" + reference + "\n\n" + context.getString(R.string.app_name)
                + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    // Only the default text form is shipped, so every mode shows the stored text.
    public String formatVerseText(String text, String mode) {
        return text;
    }

    public String formatDate(String date) {
        try {
            // Parses the stored "yyyy-MM-dd HH:mm:ss" form and shows it as the locale's medium
            // date; text that does not parse comes back unchanged.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public int fitTextSize(int size, String text) {
        // Drops one unit per 60 characters, never below 12. Size 20 with 300 characters gives 15;
        // with 600 characters it gives 10, raised to 12.
        return Math.max(12, size - text.length() / 60);
    }

    public String getVoiceDisplayName(String name) {
        // Only the first character is upper-cased; an empty name is returned as it is.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public boolean isOnline(Context context) {
        // Without a connectivity service or an active network, the device counts as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public boolean isReady(Context context) {
        // Gives the same answer as isOnline.
        return isOnline(context);
    }

    public boolean isAppInstalled(Context context, String packageName) {
        // NameNotFoundException means the package is not installed, or is not visible to this app
        // under package-visibility rules.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramEnabled(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookEnabled(Context context) {
        return getPreferences(context).getBoolean("facebook", true);
    }

    public void openUrl(Context context, String url) {
        // When no installed app can open the URI, the exception is caught and nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Extra links ("str" store, "vid" videos) are kept in the preferences under "link_" + key.
     */
    public boolean isFeatureEnabled(Context context, String key) {
        return !getPreferences(context).getString("link_" + key, "").isEmpty();
    }

    public void openFeature(Context context, String key) {
        // Does nothing when no link is stored for the key.
        if (isFeatureEnabled(context, key)) openUrl(context, getPreferences(context).getString("link_" + key, ""));
    }

    public boolean allowNewWindows(Context context) {
        return getPreferences(context).getBoolean("newWindows", true);
    }

    public void openRateUs(Context context) {
        // Uses a market: URI, so it needs the store app; without one, openUrl does nothing.
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    public Dialog showRateDialog(Context context, Activity activity) {
        // Builds the dialog on the activity, since a dialog needs an Activity window.
        return showRateDialog(activity, "dial");
    }

    public Dialog showRateDialog(final Context context, String tag) {
        return new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.rate_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Only OK stores rateMeNow = 1. Cancelling leaves it at 0, so checkRating
                    // offers the dialog again on its next call.
                    getPreferences(context).edit().putInt("rateMeNow", 1).apply();
                    openRateUs(context);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void checkRating(Context context, Activity activity) {
        if (getPreferences(context).getInt("rateMeNow", 0) == 0) showRateDialog(context, activity);
    }

    public Dialog showToolDialog(final Context context, String tag) {
        return new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.tool_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK turns the toolbar setting on in the default preferences and starts its
                    // foreground service at once.
                    getPreferences(context).edit().putInt("rateMeTool", 1).apply();
                    setToolbarEnabled(context, true);
                    startToolbarService(context);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // Same as the eight-argument form, with a null Referer extra.
        openChapter(context, bookName, chapter, bookId, verse, chapterCount, daily, null);
    }

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily, String referer) {
        // Extras: Book is the book id, Chap the chapter, Ver the verse (0 from the chapter
        // picker), ChapQuant the chapter count and Daily the calling mode (7 from settings in the
        // font dialog).
        context.startActivity(screen(context, "activities.ChapterActivity").putExtra("Book", bookId).putExtra("Chap", chapter)
                .putExtra("Ver", verse).putExtra("ChapQuant", chapterCount).putExtra("BookName", bookName)
                .putExtra("Daily", daily).putExtra("Referer", referer));
    }

    public void openDailyVerse(Context context, String source, int chapterCount, String verseText, String bookName,
                               String verseNumber, int chapterNumber, int bookId, int background) {
        // verseNumber must be a decimal integer; anything else makes Integer.parseInt throw
        // NumberFormatException before the screen starts.
        context.startActivity(screen(context, "gutedbienvei.NoffrirMoise").putExtra("dpaysciPesait", source)
                .putExtra("v_text", verseText).putExtra("b_name", bookName).putExtra("v_number", Integer.parseInt(verseNumber))
                .putExtra("c_number", chapterNumber).putExtra("b_id", bookId).putExtra("ChapQuant", chapterCount)
                .putExtra("imgBg", background));
    }

    public void shareVerseAsImage(Context context, String ref, int chapterCount, String verseText, String bookName,
                                  String verseNumber, int chapterNumber, int bookId, int background) {
        // Uses the same v_text, b_name, v_number, c_number, b_id, ChapQuant and imgBg keys as
        // openDailyVerse, plus ref and from = "verse"; verseNumber is parsed the same way.
        context.startActivity(screen(context, "lavaiportait.PrecipCyrene").putExtra("ChapQuant", chapterCount)
                .putExtra("v_text", verseText).putExtra("b_name", bookName).putExtra("v_number", Integer.parseInt(verseNumber))
                .putExtra("c_number", chapterNumber).putExtra("b_id", bookId).putExtra("imgBg", background)
                .putExtra("ref", ref).putExtra("from", "verse"));
    }

    /**
     * The stored verse "bookId|bookNumber|chapter|verse|background|chapterCount|bookName|text" as
     * [chapterCount, text, bookId, bookName, verse, chapter, bookNumber, background]; empty when none.
     */
    public ArrayList<String> getStoredList(Context context, String key) {
        // The limit of 8 keeps any "|" inside the text in the last field. Example:
        // "12|10|3|16|2|50|Book|Text" gives [50, Text, 12, Book, 16, 3, 10, 2]. A missing key, or
        // fewer than 8 fields, gives an empty list.
        String[] fields = getPreferences(context).getString(key, "").split("\\|", 8);
        if (fields.length < 8) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(fields[5], fields[7], fields[0], fields[6], fields[3], fields[2], fields[1], fields[4]));
    }

    public ArrayList<String> getDailyVerse(Context context) {
        return getStoredList(context, "dailyVerse");
    }

    public String getLastChapter(Context context, String bookName) {
        // Chapter last chosen for the book, as saved by the chapter picker under "last" +
        // bookName; "1" before any choice.
        return getPreferences(context).getString("last" + bookName, "1");
    }

    public int getRandomBackground(Context context) {
        // Returns an id from 1 to BACKGROUNDS.length, matching the 1-based ids
        // getBackgroundDrawable expects.
        return new Random().nextInt(BACKGROUNDS.length) + 1;
    }

    public Drawable getBackgroundDrawable(Context context, int id) {
        // floorMod wraps any id into range: id 7 gives index 0 (the first gradient), and id 0
        // gives index 5 (the last).
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, BACKGROUNDS[Math.floorMod(id - 1, BACKGROUNDS.length)]);
    }

    public Bitmap loadBackground(Context context, int id) {
        // Draws the gradient into a new 720 x 360 ARGB bitmap on each call, whatever the screen
        // size.
        Bitmap bitmap = Bitmap.createBitmap(720, 360, Bitmap.Config.ARGB_8888);
        Drawable drawable = getBackgroundDrawable(context, id);
        drawable.setBounds(0, 0, 720, 360);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Notification images are kept small so the RemoteViews stay under the binder limit
    public Bitmap processBitmap(Bitmap bitmap) {
        // Keeps the aspect ratio: 1024 x 768 becomes 512 x 384. Height is multiplied before
        // dividing so integer division loses less.
        return bitmap.getWidth() <= 512 ? bitmap
                : Bitmap.createScaledBitmap(bitmap, 512, bitmap.getHeight() * 512 / bitmap.getWidth(), true);
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must be laid out already; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Uri saveShareImage(Context context, Bitmap bitmap, boolean shareOnly, String reference, String verseText,
                              String name, String folder, boolean jpeg) {
        // insertImage adds the bitmap to the shared image collection and returns its content URI
        // as a string, or null on failure, giving a null result.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, reference);
        return url == null ? null : Uri.parse(url);
    }

    public void blockClicks(final View view, int millis) {
        // Re-enabling is posted to the view after millis, so taps during that time are ignored.
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), millis);
    }

    public void animateList(View list, int millis) {
        // Fades the list in from fully transparent over millis milliseconds.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(millis);
        list.startAnimation(animation);
    }

    // Daily verse alarm: broadcast to the receiver with the action number, at the stored time
    private PendingIntent alarmIntent(Context context, int id, String receiver, int action, int flags) {
        // The action string carries the number, so the same id, receiver and action always rebuild
        // an equal PendingIntent; that lets cancel and FLAG_NO_CREATE find the alarm.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        Intent intent = new Intent().setClassName(context, "la.bible.catholique." + receiver).setAction(String.valueOf(action));
        return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public String[] getDefaultTimeParts() {
        // Default alarm time 8:00, as hour and minute.
        return new String[]{"8", "00"};
    }

    public String getDefaultTime() {
        return getDefaultTimeParts()[0] + ":" + getDefaultTimeParts()[1];
    }

    public void scheduleNotification(int id, String time, Context context, String frequency, String receiver, int action, String key) {
        // Time and frequency go to the default preferences, not BiblePreferences; "verFreq" is
        // written whatever key is given.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, time).putString("verFreq", frequency).apply();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = alarmIntent(context, id, receiver, action, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first makes a new time replace the old alarm instead of adding a second one;
        // "never" stops here, so no alarm remains.
        alarmManager.cancel(pendingIntent);
        if ("never".equals(frequency)) return;
        // time must have the form "H:mm"; any other form throws from the index or from parseInt.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow: "7:30" set at 9:00 first fires tomorrow at
        // 7:30.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
        // Inexact repeating alarms may fire late so the system can batch them. "week" repeats
        // every 7 days; any other frequency repeats daily.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void rescheduleAll(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Alarms are cleared when the device restarts, so this re-arms the single daily-verse
        // alarm (request code 1, action 1) from the saved time and frequency, defaulting to 8:00
        // each day.
        scheduleNotification(1, preferences.getString("verTime", getDefaultTime()), context,
                preferences.getString("verFreq", "day"), DAILY_RECEIVER, 1, "verTime");
    }

    public boolean isScheduled(Context context) {
        // FLAG_NO_CREATE returns null instead of creating the PendingIntent, so the result only
        // tells whether a matching one exists.
        return alarmIntent(context, 1, DAILY_RECEIVER, 1, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public void refreshState(Context context) {
        rescheduleAll(context);
    }

    public boolean isStartupTaskDue(Context context) {
        // Due until runStartupTask has stored isAlarm = 1, so the first-run scheduling happens
        // once.
        return getPreferences(context).getInt("isAlarm", 0) == 0;
    }

    public void runStartupTask(Context context) {
        rescheduleAll(context);
        getPreferences(context).edit().putInt("isAlarm", 1).apply();
    }

    // Ads: never shown when the user paid (isPurchased) or removed the banner (noBanner)
    public boolean isAdFree(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Either flag is enough to hide ads; both default to false.
        return preferences.getBoolean("isPurchased", false) || preferences.getBoolean("noBanner", false);
    }

    public boolean canShowAds(Context context) {
        return !isAdFree(context) && isOnline(context);
    }

    public int getAdProvider(Context context) {
        return getPreferences(context).getInt("adProvider", 1);
    }

    public int getNativeAdType(Context context) {
        return getPreferences(context).getInt("nativeAdType", 1);
    }

    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Full screen width in dp by a 50 dp height: 1080 px at density 2.625 gives 411 dp,
        // truncated.
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showMedia) {
        // Only sets visibility: the view is gone when there is no ad.
        adView.setVisibility(nativeAd != null ? View.VISIBLE : View.GONE);
    }

    public void setAdInfo(Context context, String info) {
        getPreferences(context).edit().putString("adInfo", info).apply();
    }

    public void showInterstitial(Context context, Activity activity) {
        if (!isAdFree(context)) InterstitialAdManager.INSTANCE.showAd(activity);
    }

    public void initialize(Context context) {
        ParlerLorien.isInitialized = true;
    }

    public void configure(Context context) {
        ParlerLorien.isConfigured = true;
    }

    // No consent form is available, so only non-personalised ads may be asked for
    public void initAdsConsent(Context context) {
        getPreferences(context).edit().putBoolean("adConsent", false).apply();
    }

    // AdMob: once started, the screens ask it for their banners and native ads
    public void initServices(Context context) {
        // The chained assignment sets the flag in both AppState and ParlerLorien.
        AppState.admobEnabled = ParlerLorien.ADMOB = true;
        // The interstitial is requested only while ads are on; servicesReady becomes true either
        // way.
        if (!isAdFree(context)) AdmobInterstitialManager.INSTANCE.loadAd(context, context.getString(R.string.admob_interstitial_unit));
        AppState.servicesReady = true;
    }

    // Audience Network: its banners, and the interstitial that the screens show when left
    public void initExtraServices(Context context) {
        AppState.facebookAdsEnabled = ParlerLorien.FACEBOOK = true;
        // As in initServices, nothing loads for an ad-free user, but the ready flag is still set.
        if (!isAdFree(context)) InterstitialAdManager.INSTANCE.loadAd(context);
        AppState.extraServicesReady = true;
    }

    public void initAppState(Context context) {
        AppState.settingsInitialized = true;
    }

    public void initTracking(Context context) {
        // flagsInitialized is set only after both init calls have returned.
        AnalyticsTracker.INSTANCE.initFirebase(context);
        AnalyticsTracker.INSTANCE.initFacebook(context);
        AppState.flagsInitialized = true;
    }

    public void register(Context context) {
        JerusalLiniq.getInstance().registerDevice(context);
    }

    public String getAppName() {
        // Reads through the application context, so it works only after ParlerLorien.onCreate has
        // run.
        return ParlerLorien.getAppContext().getString(R.string.app_name);
    }

    public String getVersion() {
        // The device's Android release string, not the app's own version, which getVersionName
        // gives.
        return Build.VERSION.RELEASE;
    }

    public String getCountry(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager != null ? manager.getNetworkCountryIso() : "";
        // Network code "fr" gives "FR". With no telephony service, or an empty or null code, the
        // default locale's country is used, and that may itself be empty.
        return (iso == null || iso.isEmpty()) ? Locale.getDefault().getCountry() : iso.toUpperCase(Locale.ROOT);
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty PackageInfo, so getVersionCode gives 0 and
            // getVersionName gives null.
            return new PackageInfo();
        }
    }

    public int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public String getSource(Context context) {
        // Empty when no installer is recorded for the package.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }

    public boolean isFromStore(Context context) {
        // com.android.vending is the package name of the Play Store app.
        return "com.android.vending".equals(getSource(context));
    }

    // 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome: 1 when installed
    public int getSocialStatus(int network, Context context) {
        // network must be 1 to 5; any other value throws ArrayIndexOutOfBoundsException.
        return isAppInstalled(context, SOCIAL_PACKAGES[network - 1]) ? 1 : 0;
    }

    public String getUserKey(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Generated once as a random UUID and then read back from "uid", so it stays the same
        // until the app data is cleared.
        String key = preferences.getString("uid", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString("uid", key).apply();
        }
        return key;
    }

    public boolean isDebug(Context context) {
        // True for debuggable builds, read from the application flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // True when any of these build strings matches a common emulator naming pattern.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
    }

    // Stored purchase details are kept Base64-encoded
    public String encrypt(String text) {
        // Base64 without line breaks over the UTF-8 bytes: "ab" gives "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean isUnlocked(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With no keyguard service, the device counts as unlocked.
        return manager == null || !manager.isKeyguardLocked();
    }

    public boolean isLockEnabled(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True only when a secure lock such as a PIN, pattern or password is set.
        return manager != null && manager.isKeyguardSecure();
    }

    public boolean isToolbarEnabled(Context context) {
        // "pref_toolbar" lives in the default preferences, while "toolbarDisabled" and
        // "toolbarRunning" live in BiblePreferences.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public boolean isToolbarDisabled(Context context) {
        return getPreferences(context).getBoolean("toolbarDisabled", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public void setToolbarRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    public void startToolbarService(Context context) {
        // A service started this way must call startForeground soon after starting, or the system
        // stops the app.
        ContextCompat.startForegroundService(context,
                new Intent().setClassName(context, "la.bible.catholique.viennenflagel.SalinDirent"));
    }

    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public void installShortcut(Context context) {
        // The fixed id "home" makes a repeated request refer to the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(screen(context, "BibleBooksActivity").setAction(Intent.ACTION_MAIN)).build();
        // requestPinShortcut returns false when the launcher cannot pin; only on true is the
        // version stored.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
        }
    }

    // "isRunning" is cleared when the user leaves from the exit dialog
    public void setAppActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("isRunning", active).apply();
    }

    // A screen brought back after the exit dialog closed the app closes once, then the flag is reset
    public boolean shouldClose(Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        // With "isRunning" false, the first call returns true and stores true, so the next call
        // returns false.
        boolean closed = !preferences.getBoolean("isRunning", true);
        if (closed) preferences.edit().putBoolean("isRunning", true).apply();
        return closed;
    }

    public void setActivityActive(boolean active, Activity activity) {
        // screenState is 1 while a screen is active and 0 otherwise.
        ParlerLorien.screenState = active ? 1 : 0;
    }

    public void setCallMode(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("callMode", active).apply();
    }

    public boolean getMainFlag(Context context) {
        return getPreferences(context).getBoolean("mainFlag", false);
    }

    public void setMainFlag(Context context, boolean value) {
        getPreferences(context).edit().putBoolean("mainFlag", value).apply();
    }

    // The read-aloud hint is shown the first three times only
    public boolean isSpeechHintEnabled(Context context) {
        // Each true result counts: with stored values 0, 1 and 2 the calls return true and store
        // 1, 2 and 3; from then on they return false.
        int shown = getPreferences(context).getInt("speechHint", 0);
        if (shown >= 3) return false;
        getPreferences(context).edit().putInt("speechHint", shown + 1).apply();
        return true;
    }
}
