/*
 * Common screen base that fills its shared fields in onCreate, before calling the framework's
 * onCreate. Several fields are aliases: prefs and preferences are the same preferences file,
 * database, dbHelper, db and bibleDataHelper are the same helper, and the helper and tracker
 * fields all point to the two singletons. Subclasses may use any alias.
 */
package la.bible.catholique;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.viennenflagel.AnalyticsTracker;
import la.bible.catholique.viennenflagel.AppUtils;

/**
 * Base of every screen: the app preferences, the shared helpers and the analytics wrapper.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected SharedPreferences prefs;
    protected SharedPreferences preferences;
    protected final AppUtils helper = AppUtils.INSTANCE;
    protected final AppUtils appUtils = AppUtils.INSTANCE;
    protected final AppUtils appHelper = AppUtils.INSTANCE;
    protected final AppUtils utils = AppUtils.INSTANCE;
    protected final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    protected final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    protected BibleDatabaseHelper database;
    protected BibleDatabaseHelper dbHelper;
    protected BibleDatabaseHelper db;
    protected Context appContext;
    protected Context ctx;
    protected Context baseContext;
    protected BibleDatabaseHelper bibleDataHelper;
    protected final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so fragments the framework restores inside
        // that call already find them filled.
        context = this;
        appContext = this;
        prefs = appUtils.getPreferences(this);
        preferences = prefs;
        database = BibleDatabaseHelper.getInstance(this);
        dbHelper = database;
        db = database;
        ctx = this;
        baseContext = this;
        bibleDataHelper = database;
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the screen in the given Configuration orientation.
     */
    protected void lockOrientation(int orientation) {
        // Only ORIENTATION_LANDSCAPE locks landscape; every other value, including undefined or
        // square, locks portrait.
        setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
