/*
 * Shows a grid of chapter numbers for one book, using the book id, name, daily flag and origin
 * that arrive as intent extras in onCreate. A CursorLoader over the JeschaLimport chapters URI
 * supplies the rows, and onLoadFinished swaps the cursor into a ChapterAdapter and records the
 * chapter count. The adapter highlights the cell whose text equals the last read chapter from
 * appHelper. A tap stores that chapter in preferences and opens LarmesBouche with the book,
 * chapter and count. The options menu opens other screens or helper actions and toggles day/night
 * mode, while the lifecycle callbacks release the cursor, the pending ad and the rating dialog.
 */
package la.bible.catholique.gutedbienvei;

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
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import adapters.ChapterAdapter;
import la.bible.catholique.activities.SubscriptionActivity;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.ParaiRassas;
import la.bible.catholique.lavaiportait.VerseListActivity;
import la.bible.catholique.viennenflagel.InterstitialAdManager;
import la.bible.catholique.viennenflagel.JeschaLimport;

/**
 * Implements the loader callbacks itself, so the same instance builds the chapter loader and
 * receives its cursor.
 */
public class SacrifiRejouit extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Book id from the "Book" extra; it is sent to the loader and forwarded to LarmesBouche.
     */
    private Integer bookId;
    private String bookName;
    /**
     * Day/night mode read from preferences: 1 is day and 2 is night; it stays 0 when the screen
     * opens without extras.
     */
    private int modType;
    /**
     * Font setting from preferences, turned into a scale factor in onResume.
     */
    private int fontSize;
    /**
     * Last read chapter as text; compared with each cell's text to pick the highlighted cell, and
     * parsed to scroll the grid.
     */
    private String selectedChapter;
    /**
     * Row count of the loaded chapter cursor, set in onLoadFinished and forwarded as "ChapQuant";
     * it stays null until the first load finishes.
     */
    private Integer chapterCount;
    /**
     * Non-zero when the "Daily" extra is set; a chapter tap then closes this screen as it opens
     * the reader.
     */
    private Integer dailyFlag;
    private GridView listView;
    private ChapterAdapter mAdapter;
    /**
     * Value of the "dpaysciPesait" extra; "Remember" makes back reopen BibleBooksActivity, and "Main"
     * clears the helper's main flag.
     */
    private String origin;
    private TextView selectedChapterView;
    private AppCompatActivity host;
    private TextView actTitle;
    /**
     * Set once the title has requested an ad, so onStop and onDestroy destroy the interstitial only
     * after an ad was asked for here.
     */
    private boolean adPending;
    /**
     * Kept so onDestroy can close the rating dialog if it was shown.
     */
    private Dialog rating_dialog;

    /**
     * Last ViewHolder seen in getView; cleared on destroy.
     */
    private ChapterAdapter.ViewHolder holder;
    // Columns and views bound by the chapter adapter
    String[] fromColumns = {"capitulo"};
    int[] toViewIds = {R.id.ocaptifClasse};


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = JeschaLimport.getInstance().chaptersUri;
        // Projection, selection and selection arguments are all null, so the book id travels to
        // the provider only in the sort-order argument.
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookId));
    }


    @Override
    public void onBackPressed() {
        // Normal back handling runs first; for the "Remember" origin the main screen is then
        // started with the same origin tag.
        super.onBackPressed();
        // Reopen the main screen for the "Remember" origin
        if (origin != null && origin.equals("Remember")) {
            Intent main = new Intent(this, BibleBooksActivity.class);
            main.putExtra("dpaysciPesait", "Remember");
            startActivity(main);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magnif_lavaie);
        host = this;
        appHelper.setupWindow(context, getWindow());
        ParlerLorien.launchState = 0;
        ActionBar app_bar_chapters = getSupportActionBar();
        if (analytics != null) analytics.logScreenView(this, "Chapters");
        Bundle extras = getIntent().getExtras();
        // Without extras, the loader, grid, adapter and title view are never set up, and the null
        // checks further down skip the title click and the scroll.
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            origin = extras.getString("dpaysciPesait");
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            // get the last read chapter
            selectedChapter = appHelper.getLastChapter(context, bookName);
            modType = prefs.getInt("modType", 1);
            // The default font size comes from a string resource, so that resource has to hold an
            // integer or parseInt throws.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.irompraiParois)));
            int installedShorCut = prefs.getInt("ShorcutInstalled", 0);
            int intRunCount = prefs.getInt("numRun", 0);
            int rateAsked = prefs.getInt("rateMeCall", 0);
            if (origin != null && origin.equals("Main")) {
                if (appHelper.getMainFlag(context)) {
                    appHelper.setMainFlag(context, false);
                }
            }
            // From the second launch on, offer the rating dialog on every even launch if not already done
            if (intRunCount >= 2) {
                // Example: numRun 4 with rateMeCall 0 shows the dialog. numRun 3, or 4 after the
                // user was already asked, goes to the shortcut branch, which installs only when
                // the stored version differs from the helper's current one and the helper allows
                // it.
                if (intRunCount % 2 == 0 && rateAsked == 0) {
                    rating_dialog = appHelper.showRateDialog(context, "dial");
                } else {
                    if (installedShorCut != appHelper.getShortcutVersion(context)) {
                        if (appHelper.canInstallShortcut(context))
                            appHelper.installShortcut(context);
                    }
                }
            }
            if (app_bar_chapters != null) {
                app_bar_chapters.setDisplayHomeAsUpEnabled(true);
                app_bar_chapters.setDisplayShowHomeEnabled(true);
                app_bar_chapters.setDisplayShowTitleEnabled(false);
                // The custom bar view holds the title text, which shows the book name and also
                // triggers the ad set up below.
                View customNav = LayoutInflater.from(this).inflate(R.layout.aussi_delus, null);
                actTitle = customNav.findViewById(R.id.hiniquiUcdqj);
                app_bar_chapters.setCustomView(customNav);
                app_bar_chapters.setDisplayShowCustomEnabled(true);
                if (actTitle != null)
                    actTitle.setText(bookName);
            }
            listView = findViewById(R.id.stgnfsAction);
            // fill the gridView
            listView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            mAdapter = new ChapterAdapter(this, R.layout.lobsc_joindra, null, fromColumns, toViewIds, 2) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Styling runs on every bind because recycled cells keep the look of their
                    // previous chapter; both branches set background and text color, so a reused
                    // cell is always reset.
                    View v = super.getView(position, convertView, parent);
                    holder = (ChapterAdapter.ViewHolder) v.getTag();
                    if (holder != null) {
                        TextView tv = holder.textView;
                        // The match is by text, so "3" only matches a cell that shows exactly "3";
                        // that cell is also marked checked in the single-choice grid.
                        if (holder.textView.getText().toString().equals(selectedChapter)) {
                            listView.setItemChecked(position, true);
                            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.dalleg_dinstr));
                            tv.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.lepouse_couvrir));
                            tv.setTextColor(getResources().getColor(R.color.vkvcmwTgmdc));
                        }
                    }
                    return v;
                }
            };
            listView.setAdapter(mAdapter);

            // Event Listener for GridView
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                public void onItemClick(AdapterView parent,
                                                                        View v, int position, long id) {
                                                    //Highlight the selected Chapter
                                                    selectedChapterView = v.findViewById(R.id.ocaptifClasse);
                                                    //get back the integer
                                                    Integer chapterNumber = Integer.valueOf(selectedChapterView.getText().toString());
                                                    v.setSelected(true);
                                                    selectedChapterView.setBackgroundResource(R.drawable.nhtzu_fleches);
                                                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));
                                                    //remember the last chapter opened for this book
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    // Stored under "last" plus the book name: for
                                                    // example, bookName "Ruth" and chapter 2 give key
                                                    // "lastRuth" with value "2".
                                                    editor.putString("last" + bookName, String.valueOf(chapterNumber));
                                                    editor.apply();
                                                    Intent i = new Intent(SacrifiRejouit.this, LarmesBouche.class);
                                                    i.putExtra("Book", bookId);
                                                    i.putExtra("Chap", chapterNumber);
                                                    i.putExtra("ChapQuant", chapterCount);
                                                    i.putExtra("BookName", bookName);
                                                    i.putExtra("dpaysciPesait", "Chap");
                                                    // finish only schedules this screen to close, and
                                                    // startActivity below still runs, so for daily
                                                    // entries the reader takes this screen's place.
                                                    if (dailyFlag != 0) {
                                                        finish();
                                                    }
                                                    startActivity(i);
                                                }
                                            }
            );
        }

        if (actTitle != null) {
            actTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the title shows an interstitial and marks it pending, so it is
                    // disposed later.
                    InterstitialAdManager.INSTANCE.showAd(context);
                    adPending = true;
                }
            });
        }
        // Scroll the GridView to the last read chapter
        if(selectedChapter!=null) {
            listView.post((new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the grid has its adapter and layout; chapter N sits
                    // at grid position N - 1.
                    listView.setSelection(Integer.parseInt(selectedChapter) - 1);
                }
            }));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Dividers are enabled before inflating so the menu's groups are separated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.benisse_maudit, menu);
        MenuItem btn_night = menu.findItem(R.id.menu_night);
        MenuItem btn_home = menu.findItem(R.id.menu_home);
        MenuItem btn_store = menu.findItem(R.id.menu_store);
        MenuItem btn_video = menu.findItem(R.id.menu_video);
        btn_home.setVisible(true);
        // Hide the store button if it is not enabled
        if(!appHelper.isFeatureEnabled(context,"str")){
            btn_store.setVisible(false);
        }
        // Hide the video button if it is not enabled
        if(!appHelper.isFeatureEnabled(context,"vid")){
            btn_video.setVisible(false);
        }
        // Change the day/night title accordingly
        if(modType==2){
            // In night mode (modType 2) the toggle shows the alternate title; otherwise it keeps
            // the title from the menu resource.
            btn_night.setTitle(getResources().getString(R.string.rparlantTorrent));
        }
        return  true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mAdapter !=null)
            mAdapter.swapCursor(null);
        if(listView !=null) {
            listView.setAdapter(null);
        }
        if(holder!=null) {
            holder = null;
        }

        if(adPending){
            if (InterstitialAdManager.INSTANCE.interstitialAd != null) InterstitialAdManager.INSTANCE.interstitialAd.destroy();
        }

        //dismiss the ratings dialog
        if(rating_dialog!=null){
            rating_dialog.dismiss();
            rating_dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Branches that build an intent fall through to the shared startActivity at the end;
        // branches that act directly return true early.
        Intent intent = null;
        if(item.getItemId()==R.id.menu_home){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Home");
            intent = new Intent(this, BibleBooksActivity.class);
        } else if(item.getItemId()==R.id.menu_fav){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            intent = new Intent(this, HasarsPendant.class);
        } else if(item.getItemId()==R.id.menu_notes){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            intent = new Intent(this, VerseListActivity.class);
        } else if(item.getItemId()==R.id.menu_high){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            intent = new Intent(this, ParaiRassas.class);
        }else if(item.getItemId()==R.id.menu_daily){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            ArrayList<String> values = appHelper.getStoredList(context, "dailyVerse");
            // A non-empty list is read by fixed positions 0 to 5 and 7, with 0, 2, 5 and 7 parsed
            // as integers; position 6 is not read.
            if(values.size()>0) {
                int dailyChapterCount = Integer.parseInt(values.get(0));
                String dailyVerseText =values.get(1);
                int dailyBookId =Integer.parseInt(values.get(2));
                String dailyBookName = values.get(3);
                String dailyVerseNumber = values.get(4);
                int dailyChapterNumber = Integer.parseInt(values.get(5));
                int dailyBackground = Integer.parseInt(values.get(7));
                appHelper.openDailyVerse(context, "Chap", dailyChapterCount, dailyVerseText,dailyBookName,dailyVerseNumber,
                        (dailyChapterNumber),(dailyBookId), dailyBackground);
            }
            return true;
        } else if(item.getItemId()==R.id.menu_random){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Random");
            intent = new Intent(this, NoffrirMoise.class);
            intent.putExtra("dpaysciPesait","Random");
        } else if(item.getItemId()==R.id.menu_night){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Night");
            // Cycles 2 to 1 and 1 to 2; any other value, including the 0 kept when there were no
            // extras, becomes day mode 1.
            if (modType == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else if (modType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            }
            // Saved before recreate so the new instance reads the updated modType in onCreate and
            // titles the menu item to match.
            prefs.edit().putInt("modType", modType).apply();
            // Skips recreate when the activity is already finishing.
            if(host!=null && !host.isFinishing())
                host.recreate();
            return true;
        } else if(item.getItemId()==R.id.menu_rateus){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            appHelper.openRateUs(context);
            return true;
        } else if (item.getItemId()==R.id.menu_more){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.ksincerProch)));
        } else if(item.getItemId()==R.id.menu_feedback){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            //send feedback by e-mail
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.udhyacinRepren)});
            send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rendureeMaudis)+": "+this.getPackageName());
            send.setType("message/rfc822");
            intent = Intent.createChooser(send, getResources().getString(R.string.ygabeluNobeir));
        } else if(item.getItemId()==R.id.menu_settings){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            intent = new Intent(SacrifiRejouit.this, JethraiNinive.class);
        }else if(item.getItemId()==R.id.menu_ads){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            // If either of these two string resources is empty, the item only logs the click and
            // opens nothing.
            if(context.getResources().getString(R.string.dsaulesTerrib).equals("")||context.getResources().getString(R.string.odetermiAchev).equals("")){
                return true;
            }
            intent = new Intent(this, SubscriptionActivity.class);
        } else if(item.getItemId()==R.id.menu_share){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jmettraiJoyeuse));
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.scroieOindr) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.setType("text/plain");
            intent = Intent.createChooser(share, getResources().getString(R.string.msemaritAncien));
        } else if(item.getItemId()==R.id.menu_store){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Store");
            appHelper.openFeature(context,"str");
            return true;
        } else if(item.getItemId()==R.id.menu_video){
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Video");
            appHelper.openFeature(context,"vid");
            return true;
        }else if (item.getItemId()==android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only by branches that set intent; every other branch has already returned.
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Every return from the stopped state closes this instance and starts a new one with the
        // same intent, so onCreate reloads the grid and the last chapter.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from the digits of fontSize: 5 gives "1.5f", parsed as 1.5, and 12
        // gives "1.12f", parsed as 1.12; parseFloat accepts the trailing f.
        String font_size = "1."+fontSize+"f";
        appHelper.applyFontScale(this,getResources().getConfiguration(),Float.parseFloat(font_size));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The ad is disposed when the screen stops only if one was requested here; onDestroy
        // repeats the same check.
        if(adPending){
            if (InterstitialAdManager.INSTANCE.interstitialAd != null) InterstitialAdManager.INSTANCE.interstitialAd.destroy();
        }
    }

    //Loader
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor leaves the adapter and chapterCount unchanged.
        if (cursor != null && !cursor.isClosed()) {
            mAdapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // swapCursor returns the previous cursor, which is closed here because the adapter no
            // longer holds it.
            Cursor oldCursor = mAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
