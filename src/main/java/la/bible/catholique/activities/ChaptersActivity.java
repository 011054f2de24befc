/*
 * Shows the chapters of one book as a grid and opens the chapter reader when one is tapped.
 * onCreate reads the book id, name and daily flag from the intent, starts a CursorLoader and
 * builds the adapter. onLoadFinished then swaps the chapter cursor in and records the row count,
 * which each tap forwards to the reader along with the chapter it saves in preferences. The
 * options menu routes to other screens or toggles night mode, which is saved in preferences and
 * applied by recreating the activity. onResume applies a font scale from preferences, and onStop
 * and onDestroy release the book info helper once the header has been tapped.
 */
package la.bible.catholique.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import adapters.ChapterAdapter;
import bookinfo.BookInfo;

import la.bible.catholique.AppState;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.R;
import la.bible.catholique.gutedbienvei.NoffrirMoise;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.ParaiRassas;
import la.bible.catholique.lavaiportait.VerseListActivity;
import la.bible.catholique.viennenflagel.JeschaLimport;

/**
 * Implements the loader callbacks itself, so onCreateLoader, onLoadFinished and onLoaderReset
 * below feed the chapter cursor into the grid's adapter.
 */
public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private GridView gridView;
    private ChapterAdapter adapter;
    /**
     * chapterCount stays null until onLoadFinished runs. dailyFlag is unboxed when compared in the
     * click handler.
     */
    private Integer bookId, chapterCount, dailyFlag;
    private String bookName, lastChapter;
    private TextView headerView, selectedText;
    private int modType, fontSize;
    /**
     * Overwritten by every row getView draws, so it holds the holder of the most recently rendered
     * cell rather than a chosen one.
     */
    private ChapterAdapter.ViewHolder selectedHolder;
    private Dialog dialog;
    /**
     * Becomes true only after the header is tapped, and gates the BookInfo release in onStop and
     * onDestroy.
     */
    private boolean shouldRelease;

    /**
     * The "capitulo" column is bound to the cell's text view. That displayed text is what the
     * click handler parses as the chapter number.
     */
    String[] fromColumns = {"capitulo"};
    int[] toViewIds = {R.id.tramenerDabomin};

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor hands back the previous cursor without closing it (unlike changeCursor), so
        // it is closed here.
        if (adapter != null) {
            Cursor dbCursor = adapter.swapCursor(null);
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor dbCursor) {
        // Only a live cursor is accepted. Its row count is the number of chapters passed on as
        // ChapQuant, for example 50 rows give ChapQuant 50.
        if (dbCursor != null && !dbCursor.isClosed()) {
            adapter.swapCursor(dbCursor);
            chapterCount = dbCursor.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dtkfs_lorsque);

        appUtils.setupWindow(appContext, getWindow());

        AppState.counter = 0; /* Reset counter */

        ActionBar actionBar = getSupportActionBar();

        if (analytics != null) {
            analytics.logScreenView(this, "Chapters");
        }

        /* Set values from Bundle */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when an extra is absent, so a missing "Daily" extra behaves like a
            // normal launch.
            bookId = bundle.getInt("Book");
            bookName = bundle.getString("BookName");
            dailyFlag = bundle.getInt("Daily");

            /* Start loader to show chapters */
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            /* Get last read chapter */
            lastChapter = appUtils.getLastChapter(appContext, bookName);
            // modType 1 is day and 2 is night, matching the toggle in onOptionsItemSelected.
            // fontSize is the digit that onResume appends to "1.".
            modType = prefs.getInt("modType", 1);
            fontSize = prefs.getInt("fontSize", 0);

            int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0),
                    numRun = prefs.getInt("numRun", 0),
                    rateMeCall = prefs.getInt("rateMeCall", 0);

            // Ask user to rate us from the 2nd launch on
            if(numRun >= 2) {
                // Show Rate us dialog when numRun is Even
                if (((numRun % 2) == 0) && rateMeCall == 0) {
                    // Runs only on even run counts while rateMeCall is 0. For example, run 4 shows
                    // the dialog and run 5 falls to the shortcut branch. The dialog is kept in a
                    // field so onDestroy can dismiss it.
                    dialog = appUtils.showRateDialog(appContext, "dial");
                } else {
                    // Add shortcut when the installed shortcut type differs from the current one
                    if(shortcutInstalled != appUtils.getShortcutVersion(appContext)) {
                        if (appUtils.canInstallShortcut(appContext)) {
                            appUtils.installShortcut(appContext);
                        }
                    }
                }
            }

            /* Set title of Book on top */
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // The default title is hidden because a custom header view shows the book name
                // instead.
                actionBar.setDisplayShowTitleEnabled(false);

                View view = LayoutInflater.from(this).inflate(R.layout.coudees_comman, null);
                headerView = view.findViewById(R.id.opartsReposer);
                actionBar.setCustomView(view);
                actionBar.setDisplayShowCustomEnabled(true);

                headerView.setText(bookName);
            }

            /* Find GridView and set listener on it */
            gridView = findViewById(R.id.hdepuisVinren);
            // Single choice mode lets setItemChecked in getView mark exactly one cell.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // Starts with a null cursor. Rows appear only after onLoadFinished swaps in the
            // loader's result.
            adapter = new ChapterAdapter(this, R.layout.superb_lorie, null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // If a row carries no holder tag, it is returned without any styling.
                    selectedHolder = (ChapterAdapter.ViewHolder) view.getTag(); // Get the holder instance without requiring a new row

                    if (selectedHolder != null) {
                        TextView chapterName = selectedHolder.textView;

                        /* If Last chapter then set default background selected */
                        if (chapterName.getText().toString().equals(lastChapter)) {
                            gridView.setItemChecked(position, true); // Marks current position item selected

                            chapterName.setBackground(ContextCompat.getDrawable(appContext, R.drawable.nenten_conside));
                            chapterName.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            chapterName.setBackground(ContextCompat.getDrawable(appContext, R.drawable.nombr_vailla));
                            chapterName.setTextColor(getResources().getColor(R.color.grevetDescen));
                        }
                    }
                    return view;
                }
            };

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    /* Get 'Text' View of item and Extract its Text or Chapter Name */
                    selectedText = view.findViewById(R.id.tramenerDabomin); // View that has been clicked
                    // The cell text must be a plain integer, or Integer.valueOf throws
                    // NumberFormatException.
                    Integer chapter = Integer.valueOf(selectedText.getText().toString());

                    view.setSelected(true); // Highlight selected item!

                    /* Change background and text of view on selection */
                    selectedText.setBackgroundResource(R.drawable.delivr_sabbat);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));

                    /* Save last read chapter of this book */
                    SharedPreferences.Editor edit = prefs.edit();
                    // The key joins "last" with the book name, so book "Ruth" stores under
                    // "lastRuth".
                    edit.putString("last" + bookName, String.valueOf(chapter));
                    edit.apply();

                    /* Send values by Intent to next activity */
                    Intent intent = new Intent(ChaptersActivity.this, ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    // When opened from the daily flow, this screen is finished first so that
                    // backing out of the chapter skips the grid.
                    if (dailyFlag != 0) {
                        finish(); // Close this activity
                    }
                    startActivity(intent);
                }
            });
        }

        // headerView is set only when the bundle and action bar both existed, so this listener may
        // never be attached.
        if (headerView != null) headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Show information for the selected book */
                BookInfo.INSTANCE.show(appContext, bookId);
                shouldRelease = true;
            }
        });

        /* Scroll automatically to the last read chapter */
        if (lastChapter != null) {
            // Posting defers the scroll until the grid has been laid out. Integer.parseInt throws
            // if the stored value is not numeric.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1); // chapter N sits at position N - 1
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables dividers between menu groups before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);

        /* Inflate Menu from xml resource */
        getMenuInflater().inflate(R.menu.elephan_demeur, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        home.setVisible(true);

        // The store and video items stay visible only when their feature flags are enabled.
        if(!appUtils.isFeatureEnabled(appContext, "str")){
            store.setVisible(false);
        }

        if(!appUtils.isFeatureEnabled(appContext, "vid")){
            video.setVisible(false);
        }

        // In night mode the night item's title changes to the other mode's label.
        if (modType == 2) {
            night.setTitle(getResources().getString(R.string.jimpureExoum));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Only detaches the cursor. Closing it is left to onLoaderReset.
            adapter.swapCursor(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (selectedHolder != null) {
            selectedHolder = null;
        }
        if(shouldRelease) {
            BookInfo.INSTANCE.release();
        }
        // The rate dialog is closed here so it is not left attached to a destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Stays null for items that act directly or return early. In that case the method falls
        // through to the superclass.
        Intent intView = null;

        if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
            }
            intView = new Intent(this, BibleBooksActivity.class);

        } else if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
            }
            intView = new Intent(this, HasarsPendant.class);

        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Notes");
            }
            intView = new Intent(this, VerseListActivity.class);

        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
            }
            intView = new Intent(this, ParaiRassas.class);

        } else if ((id == R.id.menu_daily)) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            intView = new Intent(this, NoffrirMoise.class);

            /* Get saved intent data */
            ArrayList<String> dailyVerse = appUtils.getDailyVerse(appContext);

            // A non-empty list must hold at least eight entries, because index 7 is read. The
            // numeric entries are parsed with parseInt, which throws on non-numeric text.
            if (dailyVerse.size() > 0) {
                int chapQuant = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bId = Integer.parseInt(dailyVerse.get(2));
                String bName = dailyVerse.get(3);
                int vNum = Integer.parseInt(dailyVerse.get(4));
                int cNum = Integer.parseInt(dailyVerse.get(5));
                int bgId = Integer.parseInt(dailyVerse.get(7));

                intView.putExtra("ChapQuant", chapQuant);
                intView.putExtra("v_text", verseText);
                intView.putExtra("b_name", bName);
                intView.putExtra("v_number", vNum);
                intView.putExtra("c_number", cNum);
                intView.putExtra("b_id", bId);
                intView.putExtra("imgBg", bgId);
                intView.putExtra("from", "daily");
            }

        } /* Start random activity */ else if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            intView = new Intent(this, NoffrirMoise.class);

        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Night");
            }

            /* Toggle the mode type */
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            // Saved before recreate so that the rebuilt activity reads the new mode in onCreate
            // and shows the matching menu title.
            prefs.edit().putInt("modType", modType).apply();
            recreate();
            return true;

        } else if ((id == R.id.menu_rateus)) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
            }
            appUtils.openRateUs(appContext);
            return true;

        } else if (id == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
            }
            intView = new Intent(Intent.ACTION_VIEW);
            intView.setData(Uri.parse(getResources().getString(R.string.osachezCartha)));

        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
            }
            intView = new Intent(Intent.ACTION_SEND);
            intView.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.iexaucPoisson)});
            intView.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.olatteOrnemen) + ": " + getPackageName());
            intView.setType("message/rfc822");
            intView = Intent.createChooser(intView, getResources().getString(R.string.lbethleSelev));

        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Settings");
            }
            intView = new Intent(this, JethraiNinive.class);

        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
            }

            String s = appContext.getResources().getString(R.string.clargenPrepara);
            String e = appContext.getResources().getString(R.string.xabsenSeras);
            // If either resource string is empty, the item does nothing and the subscription
            // screen is not opened.
            if (s.equals("") || e.equals("")) {
                return true;
            }

            intView = new Intent(this, SubscriptionActivity.class);

        } else if (id == R.id.menu_share) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
            }
            intView = new Intent();
            intView.setAction(Intent.ACTION_SEND);
            intView.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.duhbxnEnviro));
            // The share text ends with the app's store listing address, built from the package
            // name.
            intView.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.straitenLignora) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            intView.setType("text/plain");
            intView = Intent.createChooser(intView, getResources().getString(R.string.ucolonnQejxw));

        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Store");
            }
            appUtils.openFeature(appContext, "str");
            return true;

        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
            }
            appUtils.openFeature(appContext, "vid");
            return true;

        } else if (id == android.R.id.home) {
            // No intent is set here, so after going back the method returns whatever the
            // superclass gives.
            onBackPressed();
        }
        /* Start activity, if required intent is not null */
        if (intView != null) {
            startActivity(intView);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each return from the stopped state rebuilds the screen with its original intent. This
        // re-reads the last chapter, preferences and chapter cursor.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from the digit, so fontSize 0 gives "1.0f", which is 1.0, and fontSize
        // 2 gives "1.2f", which is 1.2. parseFloat accepts the trailing f.
        final String fontValue = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontValue));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the book info helper as soon as the screen leaves view if the header was
        // tapped. onDestroy repeats the check.
        if(shouldRelease) {
            BookInfo.INSTANCE.release();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The book id is passed through the sortOrder argument of the query, and projection,
        // selection and selection arguments are all left null.
        Uri uri = JeschaLimport.getInstance().chaptersUri;
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookId));
    }

}
