/*
 * Home screen that shows a grid of book names, loaded by a CursorLoader from one of three content
 * URIs picked by three tabs. A tab click or a swipe saves the tab, calls selectTab to set
 * currentUri and a scroll target, then restarts loader 112 so onCreateLoader reads the new URI.
 * onLoadFinished hands the cursor to the adapter, and tapping a cell saves its row id and opens
 * ChaptersActivity. onCreate also reads preferences, counts launches to decide on the tool and
 * rate dialogs, and asks for notification permission. onResume may forward once to a screen named
 * by the stored ExtraData value, and the options menu routes to other screens or toggles night
 * mode.
 */
package la.bible.catholique;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import adapters.VerseCursorAdapter;
import la.bible.catholique.activities.ChapterActivity;
import la.bible.catholique.activities.ChaptersActivity;
import la.bible.catholique.activities.SubscriptionActivity;
import la.bible.catholique.gutedbienvei.NoffrirMoise;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.ParaiRassas;
import la.bible.catholique.lavaiportait.VerseListActivity;
import la.bible.catholique.viennenflagel.JeschaLimport;

import gestures.SwipeListener;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Suppresses the accessibility lint warning raised because gridView gets a SwipeListener as its
 * OnTouchListener in onCreate.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {
    /**
     * Created once in onCreate from preferences and shared by the tab and grid click listeners;
     * each put there is followed by apply, which writes in the background.
     */
    private SharedPreferences.Editor prefsEditor;
    private AppCompatActivity activity;
    private GridView gridView;
    private TextView tabFirst;
    private TextView tabSecond;
    private TextView tabThird;
    /**
     * Parsed from a string resource in onCreate and used by selectTab as the boundary between the
     * second and third tabs; a value below 30 hides the fdespritParen layout.
     */
    public static int oldBookCount;
    /**
     * Read only in onCreate. The grid click saves a new lastBook to preferences but does not
     * update this field, so selectTab keeps scrolling to the value read at creation until the
     * activity is created again.
     */
    private int lastBook;
    /**
     * Appended as digits after "1." to build the font scale in onResume: 2 gives 1.2, 15 gives
     * 1.15.
     */
    private int fontSize;
    /**
     * Holds 1 or 2 and is passed straight to setDefaultNightMode, where AppCompatDelegate defines
     * 1 as MODE_NIGHT_NO and 2 as MODE_NIGHT_YES.
     */
    private int modType;
    /**
     * The three dialogs are kept in fields so onDestroy can dismiss whichever ones were shown.
     */
    private Dialog exitDialog;
    private Dialog rateDialog;
    private Dialog toolDialog;
    /**
     * Stays "nulo" unless the launching Intent carries a non-empty "dpaysciPesait" extra; only
     * "Splash" and "IntroActivity" count as a launch in onCreate.
     */
    private String launchSource = "nulo";
    private TextView titleView;
    private TextView selectedBookView;
    /**
     * Name of a screen that onResume opens once, read from the "ExtraData" preference; it is
     * cleared after a matching Intent is started.
     */
    private String extraData;
    /**
     * Created with no cursor; rows arrive through onLoadFinished.
     */
    private VerseCursorAdapter cursorAdapter;

    /**
     * Column "nombre" is bound to the text view tdecbatPensez in each cell, and the grid click
     * reads that same view back as the book name.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViewIds = {R.id.tdecbatPensez};

    /**
     * Builds an EasyPermissions request whose rationale text, button labels and dialog style come
     * from resources; the result comes back through onRequestPermissionsResult.
     */
    private PermissionRequest createPermissionRationale(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.kbalancOuvrir))
                .setPositiveButtonText(context.getString(R.string.loffriraEtrang))
                .setNegativeButtonText(context.getString(R.string.msopposePretr))
                .setTheme(R.style.zfaisaiCommire)
                .build();
    }
    /**
     * The order inside onCreate matters: lastBook and lastTab are read before selectTab runs, and
     * selectTab runs before initLoader, because onCreateLoader reads the currentUri it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grande_suivant);
        activity = this;
        appHelper.setupWindow(context, this.getWindow());
        tabFirst = findViewById(R.id.ywjmkExalt);
        tabSecond = findViewById(R.id.waccumuBlasph);
        tabThird = findViewById(R.id.stoucheMauvai);
        // Integer.parseInt throws NumberFormatException if this resource is not plain digits,
        // which would stop onCreate.
        oldBookCount = Integer.parseInt(context.getString(R.string.maujouProfane));
        LinearLayout linearLayout = findViewById(R.id.fdespritParen);
        if (oldBookCount < 30) {
            linearLayout.setVisibility(View.GONE);
        }
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String languageToLoad = preferences.getString("jquoiquConcubi", "DEFAULT");
        AppState.selectedOption = languageToLoad;
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.irompraiParois)));
        lastBook = preferences.getInt("lastBook", 0);
        String selectedTab = preferences.getString("lastTab", "ywjmkExalt");
        int launchCount = preferences.getInt("numRun", 0);
        preferences.getInt("isAlarm", 0);
        modType = preferences.getInt("modType", 1);
        defaultPrefs.getString("verTime", appHelper.getDefaultTime());
        extraData = preferences.getString("ExtraData", "");
        int rateMeNow = preferences.getInt("rateMeNow", 0);
        int rateMeTool = preferences.getInt("rateMeTool", 0);

        // These permission states are checked afresh on every onCreate and mirrored into the
        // default preferences; canDraw is false below Android M.
        boolean hasCoarse = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPhoneState = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean canDraw = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);

        defaultPrefs.edit().putBoolean("pref_perm_location", hasCoarse).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", hasPhoneState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", canDraw).apply();

        // With readAgain false, setDefaultValues applies the XML defaults only if they have not
        // been applied before, so values the user has set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = preferences.edit();
        AppCompatDelegate.setDefaultNightMode(modType);
        Bundle extras = getIntent().getExtras();
        // getString returns null when the key is missing, which the next check turns back into
        // "nulo".
        if (extras != null && !extras.isEmpty()) {
            launchSource = extras.getString("dpaysciPesait");
        }
        if (launchSource == null || launchSource.isEmpty()) {
            launchSource = "nulo";
        }

        if (analytics != null) {
            analytics.logScreenView(this, "Home");
        }
        // Only real launches count, so a recreate after the night toggle, or a return from another
        // screen, leaves numRun unchanged.
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
            launchCount += 1;
            preferences.edit().putInt("numRun", launchCount).apply();
            if (appHelper.isStartupTaskDue(context)) {
                appHelper.runStartupTask(context);
            }

            // The tool dialog shows on every even launch from the second on (2, 4, 6...) until
            // rateMeTool is no longer 0.
            if (rateMeTool == 0 && launchCount >= 2 && launchCount % 2 == 0) {
                toolDialog = appHelper.showToolDialog(context, "tool");
            }
            // The rate dialog shows only on these listed launch counts, only while rateMeNow is 0,
            // and only when isFromStore is true and analytics is present; launch 4, for example,
            // never shows it.
            if (rateMeNow == 0 && (launchCount == 3 || launchCount == 5 ||
                    launchCount == 7 || launchCount == 11 || launchCount == 15 || launchCount == 19 ||
                    launchCount == 23 || launchCount == 27 || launchCount == 33 || launchCount == 39 || launchCount == 45)) {
                boolean inStore = appHelper.isFromStore(context);
                if (inStore && launchSource != null && analytics != null) {
                    rateDialog = appHelper.showRateDialog(context, this);
                }
            }
        }
        // The title is replaced by a custom view; titleView is assigned only when an action bar
        // exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View viewHome = LayoutInflater.from(this).inflate(R.layout.aussi_delus, null);
            titleView = viewHome.findViewById(R.id.hiniquiUcdqj);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(viewHome);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0F);
            titleView.setText(getResources().getString(R.string.letroiteTerras));
        }
        gridView = findViewById(R.id.lfideleAuque);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        selectTab(selectedTab, gridView);
        // All tab handlers restart this same id 112, so onCreateLoader runs again and picks up the
        // currentUri that selectTab just set.
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        cursorAdapter = new VerseCursorAdapter(context, R.layout.change_sorti, null, fromColumns, toViewIds, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        gridView.setAdapter(cursorAdapter);
        // Each tab handler animates the grid, saves its tab as lastTab, updates tabs and scroll
        // through selectTab, then restarts the loader; selectTab must come first.
        tabFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelper.animateList(gridView, 1000);
                prefsEditor.putString("lastTab", "ywjmkExalt").apply();
                selectTab("ywjmkExalt", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }
        });
        tabSecond.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelper.animateList(gridView, 1000);
                prefsEditor.putString("lastTab", "waccumuBlasph").apply();
                selectTab("waccumuBlasph", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }
        });
        tabThird.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelper.animateList(gridView, 1000);
                prefsEditor.putString("lastTab", "stoucheMauvai").apply();
                selectTab("stoucheMauvai", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
            }
        });
        // For a CursorAdapter, id is the row's _id value; it is saved as lastBook and passed as
        // "Book", and the cell's text goes along as "BookName".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedBookView = view.findViewById(R.id.tdecbatPensez);
                String bookName = selectedBookView.getText().toString();
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                view.setSelected(true);
                Intent intent = new Intent(MainActivity.this, ChaptersActivity.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);
                intent.putExtra("dpaysciPesait", "Main");
                startActivity(intent);
            }
        });
        // Tapping the title logs an event and opens the rate dialog at any time, without the
        // launch-count rules used in onCreate.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent(context, "Home title", "Click", "Play");
                rateDialog = appHelper.showRateDialog(context, MainActivity.this);
            }
        });
        // Horizontal swipes on the grid are turned into tab changes through performSwipe.
        gridView.setOnTouchListener(new SwipeListener(MainActivity.this) {
            @Override
            public void onSwipePrevious() {
                performSwipe("prev");
            }

            @Override
            public void onSwipeNext() {
                performSwipe("next");
            }
        });
        appHelper.register(AppState.getInstance());
        // POST_NOTIFICATIONS needs a runtime grant from Android 13; the request uses code 20 and
        // is made again on every onCreate while the permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionRequest rationale = createPermissionRationale(20, Manifest.permission.POST_NOTIFICATIONS);
                EasyPermissions.requestPermissions(rationale);
            }
        }
    }
    /**
     * Falls back to booksUri if no tab has set currentUri yet; null projection, selection and sort
     * order ask for all columns of all rows in the provider's default order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (currentUri == null) {
            currentUri = JeschaLimport.getInstance().booksUri;
        }
        return new CursorLoader(activity, currentUri, null, null, null, null);
    }
    /**
     * Set only by selectTab to one of the three JeschaLimport URIs and read by onCreateLoader and
     * performSwipe.
     */
    private Uri currentUri;
    /**
     * The tab set here decides currentUri, so it must run before the loader is created or
     * restarted. lastBook is a 1-based position over all books, and oldBookCount is the boundary
     * between the second and third tabs. With oldBookCount 40: lastBook 12 scrolls the first and
     * second tabs to 12 and the third tab to the top. lastBook 45 scrolls the first tab to 45, the
     * second to the top and the third to 5.
     */
    public void selectTab(String selectedTab, GridView gridView) {
        int scrollIndex;
        switch (selectedTab) {
            case "waccumuBlasph":
                tabSecond.setBackgroundResource(R.drawable.seigneu_atten);
                tabThird.setBackgroundResource(0);
                tabFirst.setBackgroundResource(0);
                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(getResources().getColor(R.color.tsageOblati));
                currentUri = JeschaLimport.getInstance().booksOldUri;
                scrollIndex = lastBook;
                // Only a strictly greater value resets. When lastBook equals oldBookCount, this
                // tab still scrolls to it.
                if (scrollIndex > oldBookCount) {
                    scrollGrid(gridView, 0);
                    return;
                }
                break;
            // Any other tab name also lands here and shows the first tab.
            case "ywjmkExalt":
            default:
                tabFirst.setBackgroundResource(R.drawable.seigneu_atten);
                tabThird.setBackgroundResource(0);
                tabSecond.setBackgroundResource(0);
                tabFirst.setTextColor(getResources().getColor(R.color.tsageOblati));
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(Color.WHITE);
                currentUri = JeschaLimport.getInstance().booksUri;
                scrollIndex = lastBook;
                break;
            case "stoucheMauvai":
                tabThird.setBackgroundResource(R.drawable.seigneu_atten);
                tabFirst.setBackgroundResource(0);
                tabSecond.setBackgroundResource(0);
                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(getResources().getColor(R.color.tsageOblati));
                tabSecond.setTextColor(Color.WHITE);
                currentUri = JeschaLimport.getInstance().booksNewUri;
                scrollIndex = lastBook;
                // When lastBook equals oldBookCount, the subtraction gives 0, and scrollGrid then
                // does nothing.
                if (scrollIndex < oldBookCount) {
                    scrollGrid(gridView, 0);
                    return;
                }
                scrollIndex -= oldBookCount;
                break;
        }
        scrollGrid(gridView, scrollIndex);
    }

    /**
     * Holds only the most recently posted scroll, which onPause and onDestroy remove.
     */
    private Runnable scrollRunnable;
    /**
     * Runs 500 ms after the call. scrollIndex is 1-based: 12 selects position 11, then scrolls
     * position 10 to the top over 120 ms so the cell before the target stays in view. Zero or a
     * negative value does nothing.
     */
    public void scrollGrid(final GridView gridView, final int scrollIndex) {
        if (gridView != null) {
            scrollRunnable = new Runnable() {
                public void run() {
                    if (scrollIndex > 0) {
                        gridView.setSelection(scrollIndex - 1);
                        gridView.smoothScrollToPositionFromTop(scrollIndex - 2, 0, 120);
                    }
                }
            };
            gridView.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Uses swapCursor rather than changeCursor, so the previous cursor is not closed here; a
     * CursorLoader closes the cursors it delivered itself.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        if (c != null && !c.isClosed()) {
            cursorAdapter.swapCursor(c);
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor c = cursorAdapter.swapCursor(null);
            if (c != null) {
                c.close();
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Back never leaves at once; each press builds a new exit dialog, stored in exitDialog so
     * onDestroy can dismiss it.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.zfaisaiCommire);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.seign_purifi, null);

        Button yesBtn = layout.findViewById(R.id.yes);
        Button moreBtn = layout.findViewById(R.id.more);
        Button noBtn = layout.findViewById(R.id.no);
        ImageView closeBtn = layout.findViewById(R.id.ninjusLauror);

        exitDialog.setContentView(layout);
        // Showing a dialog for a finishing activity can fail with a bad window token, so it is
        // shown only while the activity is alive.
        if (MainActivity.this.activity != null && !MainActivity.this.activity.isFinishing()) {
            exitDialog.show();
        }

        // Marks the app inactive, then finishAffinity closes this activity and the ones below it
        // in the same task.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                appHelper.setAppActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // Opens the URL from resource ksincerProch in a viewer, then exits like the yes button.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                analytics.logEvent(context, "Exit menu", "Button", "More");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getString(R.string.ksincerProch)));
                startActivity(browserIntent);
                appHelper.setAppActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // The no button and the close icon only dismiss the dialog, leaving the user on this
        // screen.
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }
    /**
     * Store and video items are hidden unless their features are enabled. When modType is 2, the
     * night item gets its other title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.benisse_maudit, menu);
        MenuItem menuNight = menu.findItem(R.id.menu_night);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);
        if (!appHelper.isFeatureEnabled(context, "str")) {
            menuStore.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }
        if (modType == 2) {
            menuNight.setTitle(getResources().getString(R.string.rparlantTorrent));
        }
        return true;
    }

    /**
     * Each branch either handles the item and returns true, or sets intent, which the shared
     * startActivity at the end starts. Every path returns true, unknown ids included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, HasarsPendant.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, VerseListActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, ParaiRassas.class);
        } else if (id == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            }
            // The list needs at least eight entries: 0 chapter count, 1 text, 2 book id, 3 name, 4
            // verse number, 5 chapter number, 7 background. Index 6 is not read. An empty list opens
            // a random verse instead.
            ArrayList<String> values = appHelper.getStoredList(context, "dailyVerse");
            if (values.size() > 0) {
                // Integer.parseInt throws on any stored entry that is not a number, which would
                // end this handler with an exception.
                int chapterCount = Integer.parseInt(values.get(0));
                String verseText = values.get(1);
                int bookId = Integer.parseInt(values.get(2));
                String bookName = values.get(3);
                String verseNumber = values.get(4);
                int chapterNumber = Integer.parseInt(values.get(5));
                int imgBg = Integer.parseInt(values.get(7));
                appHelper.openDailyVerse(context, "Main", chapterCount, verseText, bookName, verseNumber, chapterNumber, bookId, imgBg);
                return true;
            } else {
                intent = new Intent(this, NoffrirMoise.class);
                intent.putExtra("dpaysciPesait", "Random");
            }
        } else if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            }
            intent = new Intent(this, NoffrirMoise.class);
            intent.putExtra("dpaysciPesait", "Random");
        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Night");
            }
            // Toggles 2 to 1 and 1 to 2; any other stored value becomes 1. The new value is saved
            // before recreate, because the new onCreate reads modType back from preferences.
            if (modType == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                if (modType == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = 2;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = 1;
                }
            }
            preferences.edit().putInt("modType", modType).apply();
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
            return true;
        } else {
            if (id == R.id.menu_rateus) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Rate Us");
                }
                appHelper.openRateUs(context);
                return true;
            } else if (id == R.id.menu_more) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "More apps");
                }
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                moreAppsIntent.setData(Uri.parse(getResources().getString(R.string.ksincerProch)));
                startActivity(moreAppsIntent);
                return true;
            } else if (id == R.id.menu_feedback) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Feedback");
                }
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.udhyacinRepren)});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rendureeMaudis) + ": " + getPackageName());
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, getResources().getString(R.string.ygabeluNobeir)));
                return true;
            } else if (id == R.id.menu_settings) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Settings");
                }
                intent = new Intent(this, JethraiNinive.class);
            } else if (id == R.id.menu_ads) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Remove ads");
                }
                // Remove ads opens the subscription screen only when both resource strings are
                // non-empty; otherwise the item does nothing.
                String adKey = getResources().getString(R.string.dsaulesTerrib);
                String appKey = getResources().getString(R.string.odetermiAchev);
                if (!adKey.equals("") && !appKey.equals("")) {
                    intent = new Intent(this, SubscriptionActivity.class);
                } else {
                    return true;
                }
            } else if (id == R.id.menu_share) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Share app");
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jmettraiJoyeuse));
                // The share text ends with a store link built from this app's package name.
                String link = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.scroieOindr) + "\n " + link);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.msemaritAncien)));
                return true;
            } else if (id == R.id.menu_store) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Store");
                }
                appHelper.openFeature(context, "str");
                return true;
            } else if (id == R.id.menu_video) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Video");
                }
                appHelper.openFeature(context, "vid");
                return true;
            } else {
                return true;
            }
        }
        // Reached only from branches that assigned a new Intent, so intent is never null here.
        startActivity(intent);
        return true;
    }
    /**
     * The font scale is applied on every resume from fontSize, read once in onCreate: fontSize 3
     * gives 1.3.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appHelper.shouldClose(this)) {
            finish();
        }
        String fontSizePattern = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizePattern));
        // Names not listed below leave intentExtra null, so extraData is kept and checked again on
        // the next resume.
        if (extraData != null && !extraData.equals("")) {
            Intent intentExtra = null;
            switch (extraData) {
                case "Favorites":
                    intentExtra = new Intent(context, HasarsPendant.class);
                    break;
                case "Notes":
                    intentExtra = new Intent(context, VerseListActivity.class);
                    break;
                case "Random":
                    intentExtra = new Intent(context, NoffrirMoise.class);
                    break;
                // Here the verse number goes in as an int extra, while the menu path passes it to
                // openDailyVerse as a String; with an empty list NoffrirMoise opens with no verse
                // extras.
                case "Daily":
                    intentExtra = new Intent(context, NoffrirMoise.class);
                    ArrayList<String> valuesDaily = appHelper.getStoredList(context, "dailyVerse");

                    if (valuesDaily.size() > 0) {
                        int chapterCount = Integer.parseInt(valuesDaily.get(0));
                        String verseText = valuesDaily.get(1);
                        int bookId = Integer.parseInt(valuesDaily.get(2));
                        String bookName = valuesDaily.get(3);
                        int verseNumber = Integer.parseInt(valuesDaily.get(4));
                        int chapterNumber = Integer.parseInt(valuesDaily.get(5));
                        int imgBg = Integer.parseInt(valuesDaily.get(7));

                        intentExtra.putExtra("ChapQuant", chapterCount);
                        intentExtra.putExtra("v_text", verseText);
                        intentExtra.putExtra("b_name", bookName);
                        intentExtra.putExtra("v_number", verseNumber);
                        intentExtra.putExtra("c_number", chapterNumber);
                        intentExtra.putExtra("b_id", bookId);
                        intentExtra.putExtra("imgBg", imgBg);
                        intentExtra.putExtra("dpaysciPesait", "Daily");
                    }
                    break;
                case "Settings":
                    intentExtra = new Intent(context, JethraiNinive.class);
                    break;
                case "Remember":
                    intentExtra = new Intent(context, ChapterActivity.class);
                    // With an empty list, ChapterActivity opens without book, chapter or verse
                    // extras.
                    ArrayList<String> valuesRemember = appHelper.getStoredList(context, "rememberVerse");

                    if (valuesRemember.size() > 0) {
                        int chapterCount = Integer.parseInt(valuesRemember.get(0));
                        int bookId = Integer.parseInt(valuesRemember.get(2));
                        String bookName = valuesRemember.get(3);
                        int chapterNumber = Integer.parseInt(valuesRemember.get(5));
                        int verseNumber = Integer.parseInt(valuesRemember.get(4));

                        intentExtra.putExtra("Book", bookId);
                        intentExtra.putExtra("Chap", chapterNumber);
                        intentExtra.putExtra("Ver", verseNumber);
                        intentExtra.putExtra("ChapQuant", chapterCount);
                        intentExtra.putExtra("BookName", bookName);
                        intentExtra.putExtra("Daily", 0);
                        intentExtra.putExtra("dpaysciPesait", "Remember");
                    }
                    break;
            }

            // The field and the stored value are both cleared before starting, so the forward
            // happens once; NEW_TASK is added because the Intent is started with the stored
            // context.
            if (intentExtra != null) {
                extraData = null;
                preferences.edit().putString("ExtraData", "").apply();
                intentExtra.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentExtra);
            }
        }
    }

    /**
     * Runs the same close check as onResume, so a close request is honoured whether the activity
     * is started or only resumed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (appHelper.shouldClose(this)) {
            finish();
        }
    }

    /**
     * Drops a pending scroll so it does not run against the grid while the activity is not in
     * front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Detaches the adapter and its cursor without closing the cursor, which the loader owns, then
     * dismisses any dialogs and removes a pending scroll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setActivityActive(false, this);
        extraData = null;
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        if (adapterCallback != null) {
            adapterCallback = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }
        // ExtraData is cleared in this named file as well,
        // so a closed app does not reopen a screen on its next start.
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }
    private VerseCursorAdapter.AdapterCallback adapterCallback;

    /**
     * Swipes cycle through the tabs: next goes all, old, new, all; previous goes the other way.
     * The reference comparison works because currentUri is always assigned one of these same
     * JeschaLimport fields. Clicking the tab reuses its handler, which saves lastTab, animates and
     * restarts the loader.
     */
    public void performSwipe(String direction) {
        // Set to the tab view whose click handler switches tabs, saves lastTab and restarts the
        // loader.
        View nextTab;
        switch (direction) {
            case "prev":
                if (currentUri == JeschaLimport.getInstance().booksUri) {
                    nextTab = tabThird;
                } else {
                    if (currentUri == JeschaLimport.getInstance().booksOldUri) {
                        nextTab = tabFirst;
                    } else if (currentUri == JeschaLimport.getInstance().booksNewUri) {
                        nextTab = tabSecond;
                    } else {
                        return;
                    }
                }
                break;
            case "next":
                if (currentUri == JeschaLimport.getInstance().booksUri) {
                    nextTab = tabSecond;
                } else {
                    if (currentUri == JeschaLimport.getInstance().booksOldUri) {
                        nextTab = tabThird;
                    } else if (currentUri == JeschaLimport.getInstance().booksNewUri) {
                        nextTab = tabFirst;
                    } else {
                        return;
                    }
                }
                break;
            default:
                return;
        }
        // performClick runs the tab's OnClickListener, so a swipe behaves exactly like tapping
        // that tab.
        nextTab.performClick();
    }
    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * Both callbacks are empty, so a refusal changes nothing here; the next onCreate asks again
     * while the permission is still missing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
}
