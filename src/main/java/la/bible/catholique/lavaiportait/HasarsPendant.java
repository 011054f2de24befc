/*
 * Shows the user's favorite verses in a list filled by a CursorLoader from a content URI, with a
 * header row, a loading overlay and, per row, a highlight color, an optional comment and an
 * optional note. Tapping a row opens its chapter. The row buttons and the long-press context menu
 * offer sharing, copying, favorite toggling, note editing, sharing as an image and color marking.
 * Marking an unmarked verse opens a bottom sheet: showColorSheet saves the chosen verse in
 * SharedPreferences and onSheetButtonClick reads it back to write the mark through dbHelper. After
 * most changes the loader with id 112 is restarted, so the list queries again and every row is
 * bound anew.
 */
package la.bible.catholique.lavaiportait;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.NoteCursorAdapter;
import dialogs.NoteManager;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.JeschaLimport;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.activities.SubscriptionActivity;

public class HasarsPendant extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created without a cursor; the loaded cursor reaches it through swapCursor in onLoadFinished,
     * and onLoaderReset and onDestroy detach it.
     */
    private NoteCursorAdapter adapter;
    /**
     * Read from the "fontSize" preference in onCreate and turned into a font scale in onResume.
     */
    private int fontSizeIndex;
    /**
     * Background of unmarked rows. onCreateContextMenu compares a row's background with it to
     * title the mark entry, and unmarking animates a row back to it.
     */
    private int defaultColor;
    private ListView listView;
    /**
     * Holder of the row bound last; every getView call overwrites it.
     */
    private NoteCursorAdapter.ViewHolder lastHolder;
    /**
     * Shared cursor reference, set from the adapter in getView and in onContextItemSelected and
     * closed in onDestroy.
     */
    private Cursor cursor;
    /**
     * Becomes true once a note is opened from this screen, so onDestroy closes
     * NoteManager.instance only in that case.
     */
    private boolean notesChanged;
    /**
     * Always this activity, set in onCreate; every restartLoader call goes through it, so it must
     * be set before any click handler can run.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Paired by index with toViewIds: "texto" goes to uprofiVingt, "numero" to ver_num and
     * "capitulo" to ver_chap; getView later reads the verse and chapter numbers back from the last
     * two views as text.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViewIds = {R.id.uprofiVingt, R.id.ver_num, R.id.ver_chap};
    /**
     * Taken from the "Ver" extra; it stays 0 when the extra is missing, and 0 skips the initial
     * scroll.
     */
    private int initialVerse;
    private TextView titleView;
    /**
     * The open verse action sheet, or null; onSheetButtonClick, onPause and onDestroy all dismiss
     * it and clear the reference.
     */
    private BottomSheetDialog colorSheet;
    /**
     * Overlay with a spinner that covers the content until the first load finishes.
     */
    private RelativeLayout loadingView;
    private ViewGroup rootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.septi_psaumes);
        ParlerLorien.counter = 0;
        loaderOwner = this;
        appUtils.setupWindow(context, this.getWindow());

        // The title is drawn by a custom view, so the built-in title is turned off and the custom
        // layout's text view is kept in titleView.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.coudees_comman, null);
            titleView = customView.findViewById(R.id.opartsReposer);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analyticsTracker != null) analyticsTracker.logScreenView(this, "Favorites");
        // titleView is assigned only inside the action bar block above, so this line needs the
        // activity to have an action bar.
        titleView.setText(getResources().getString(R.string.tdisciRugiss));

        // verseFormat is read by every getView call through appUtils.formatVerseText, so it must
        // be set before the adapter binds any rows.
        fontSizeIndex = prefs.getInt("fontSize", 0);
        ParlerLorien.verseFormat = prefs.getString("llapprParlait", "DEFAULT");

        // The same loader id 112 is used for every restartLoader call below, so each restart
        // replaces this loader's query rather than adding a second loader.
        Loader<Cursor> loader = LoaderManager.getInstance(this).initLoader(112, null, this);
        // forceLoad starts the query at once instead of waiting for the loader to start with the
        // activity.
        loader.forceLoad();

        defaultColor = getResources().getColor(R.color.otransRache);
        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialVerse = extras.getInt("Ver");
        }

        listView = findViewById(R.id.pentieEzrica);
        // Single choice mode lets the item click handler mark the tapped row as selected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The overlay is added on top of the content root and only hidden, not removed, in
        // onLoadFinished.
        loadingView = new RelativeLayout(this);
        loadingView.setBackgroundColor(getResources().getColor(R.color.otransRache));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same spinner is also the list's empty view, so it stands in for rows while the
        // adapter has none.
        listView.setEmptyView(progressBar);
        // The spinner is held to 100 by 100 pixels and centered in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(progressBar, params);
        rootView.addView(loadingView);

        // Header row with the screen title above the verses.
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.tdisciRugiss));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.igabaaCorromp));
        // 15 dp of padding at the start, top and bottom, none at the end.
        header.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        // Gravity.START aligns the header to the leading edge in both left-to-right
        // and right-to-left layouts.
        header.setGravity(Gravity.START);

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (layoutParams != null) {
            // A ListView header needs AbsListView.LayoutParams, so other types are replaced with new ones.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(layoutParams);

        // The header is not selectable and takes list position 0, so every verse position is one
        // higher than its cursor row: list position 1 is cursor row 0, which is why
        // onContextItemSelected uses position - 1.
        listView.addHeaderView(header, null, false);
        // The adapter starts with a null cursor and binds the three mapped columns; getView then
        // fills the book name, comment and note, colors the row and attaches listeners.
        adapter = new NoteCursorAdapter(this, R.layout.compter_toujou, null, fromColumns, toViewIds, 0, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The adapter's current cursor is kept in the shared field so that the column
                // reads below and onDestroy use the same object.
                cursor = getCursor();
                final View row = super.getView(position, convertView, parent);
                // Each row's tag holds its ViewHolder, and the views below are taken from it.
                lastHolder = (NoteCursorAdapter.ViewHolder) row.getTag();

                final TextView verseText = lastHolder.verseText;
                final TextView verseNumberView = lastHolder.verseNumber;
                final TextView chapterView = lastHolder.chapter;
                final TextView verseBookName = lastHolder.bookName;
                final TextView verseComment = lastHolder.comment;
                final TextView verseNote = lastHolder.note;
                ImageView options = lastHolder.menuButton;
                ImageView social = lastHolder.shareButton;

                // The chapter and verse numbers are read back as text from the views that
                // super.getView filled from "capitulo" and "numero".
                String chapter = chapterView.getText().toString();
                String verse = verseNumberView.getText().toString();
                String text = appUtils.formatVerseText(verseText.getText().toString(), ParlerLorien.verseFormat);
                // This read relies on super.getView having left the cursor on this row, so that
                // "mark" and "libro" belong to the same verse as the bound views.
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                // A non-numeric chapter or verse throws NumberFormatException here.
                final int chapterNum = Integer.parseInt(chapter);
                final int verseNum = Integer.parseInt(verse);
                // The "libro" column is parsed from its string form. bookId is used to open the
                // chapter and count chapters, while bookNumber, looked up from it, keys the
                // comment and note queries.
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int bookNumber = dbHelper.getBookNumberById(bookId);
                String bookName = dbHelper.getBookName(bookId);

                String comment;
                verseText.setText(Html.fromHtml(text));
                verseBookName.setText(bookName);
                // A chapter "3" is shown as "3:"; onContextItemSelected removes the colon again
                // before using the number.
                chapterView.setText(String.format("%s:", chapter));

                // Mark "0" means unmarked; any other code is turned into a color name and then
                // into a background color. A mark that is not a number throws here.
                int markCode = Integer.parseInt(mark);
                if (!mark.equals("0")) {
                    row.setBackgroundColor(appUtils.getColorByName(context, appUtils.getColorName(markCode)));
                    // With "modType" set to 2, marked rows also get their own tint for the buttons
                    // and the reference texts.
                    if ((prefs.getInt("modType", 1)) == 2) {
                        social.setColorFilter(context.getResources().getColor(R.color.grevetDescen));
                        options.setColorFilter(context.getResources().getColor(R.color.udaloheChars));
                        chapterView.setTextColor(context.getResources().getColor(R.color.udaloheChars));
                        verseNumberView.setTextColor(context.getResources().getColor(R.color.udaloheChars));
                        verseBookName.setTextColor(context.getResources().getColor(R.color.udaloheChars));
                    }
                } else {
                    // Rows are recycled, so an unmarked row must reset the background and every
                    // tint that a marked row may have changed.
                    row.setBackgroundColor(defaultColor);
                    social.setColorFilter(context.getResources().getColor(R.color.nemmenLibati));
                    options.setColorFilter(context.getResources().getColor(R.color.igabaaCorromp));
                    chapterView.setTextColor(context.getResources().getColor(R.color.grevetDescen));
                    verseNumberView.setTextColor(context.getResources().getColor(R.color.grevetDescen));
                    verseBookName.setTextColor(context.getResources().getColor(R.color.grevetDescen));
                }

                // A comment appears only when the hvoudrEntrep resource is "1" and the database
                // holds one. Otherwise the view is emptied, which also leaves the text empty for
                // onCreateContextMenu to check.
                if (getResources().getString(R.string.hvoudrEntrep).equals("1")
                        && (comment = dbHelper.getComment(bookNumber, chapterNum, verseNum)) != null) {
                    verseComment.setVisibility(View.VISIBLE);
                    verseComment.setText(Html.fromHtml(comment));
                } else {
                    verseComment.setVisibility(View.GONE);
                    verseComment.setText("");
                }

                String note;
                if (getResources().getString(R.string.tentrailEsclave).equals("1")
                        && (note = dbHelper.getNote(bookNumber, chapterNum, verseNum)) != null) {
                    // Only the part before the first "|" is shown: a stored note "text|more"
                    // displays as "text", and a note without "|" is shown whole.
                    note = note.split("\\|")[0];
                    verseNote.setVisibility(View.VISIBLE);
                    verseNote.setText(note);
                } else {
                    verseNote.setVisibility(View.GONE);
                    verseNote.setText("");
                }

                // The listeners are attached again on every bind because recycled rows must
                // capture this row's book, chapter and verse.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the chapter at this verse and passes along the book's chapter
                        // count from the database.
                        appUtils.openChapter(context, bookName, chapterNum, bookId, verseNum, dbHelper.getChapterCount(bookId), 0);
                    }
                });

                options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                social.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "FB" form of the share text becomes the quote, and the link points
                        // to the store page built from this app's package name.
                        String content = appUtils.buildShareText(context, "FB", bookName, chapter, verse, text);
                        if (analyticsTracker != null)
                            analyticsTracker.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(content)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(HasarsPendant.this);
                        shareDialog.show(linkContent);
                    }
                });
                return row;
            }
        };

        // Registering the list makes a long press on a row call onCreateContextMenu and then
        // onContextItemSelected.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an item marks it selected and reloads the list.
                view.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HasarsPendant.this);
            }
        });
        listView.setAdapter(adapter);

        // The scroll is posted so that it runs after the list has laid out its rows; the "Ver"
        // value is used directly as a list position.
        if (initialVerse != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }
    }

    /**
     * The chosen verse is stored in preferences, so onSheetButtonClick can read it back when a sheet
     * button is pressed even after the sheet view is gone.
     */
    public void showColorSheet(final String id_verse, final int position, final int priorColor, final String number, final String text, final String book, final int chapNum, final int id_book) {
        // The work is posted to the UI thread, so the method may be called from any thread, and
        // the sheet is built and shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Eight values about the verse are saved under "ver_" keys, and onSheetButtonClick
                // reads each of them back with its own default.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id_verse);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapNum);
                editor.putInt("ver_id_libro", id_book);
                editor.putString("ver_number", number);
                editor.putString("ver_text", text);
                editor.putString("ver_nombre_libro", book);
                editor.apply();

                // Devices before Lollipop get a different sheet layout; both layouts are expected
                // to use handleBottomMenuClick as their button handler.
                int layoutId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.demeure_franchi : R.layout.aupre_insense;
                // The sheet layout is inflated without a parent because the dialog becomes its
                // parent.
                View sheetView = getLayoutInflater().inflate(layoutId, null);

                // Each call builds a new dialog and puts it in colorSheet, which the lifecycle
                // methods dismiss.
                colorSheet = new BottomSheetDialog(HasarsPendant.this);
                colorSheet.setContentView(sheetView);
                // The sheet is shown only while the activity is not finishing.
                if (loaderOwner != null && !loaderOwner.isFinishing()) colorSheet.show();
            }
        });
    }

    // The action sheet layout is shared with the reader, whose click handler name it carries.
    public void handleBottomMenuClick(View view) { onSheetButtonClick(view); }

    // Handles the buttons of the verse action sheet, using the verse stored by showColorSheet.
    public void onSheetButtonClick(View view) {
        // The sheet is closed before any action so that it never stays open over a share chooser
        // or another screen.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

        // Each value falls back to a default when it was never saved, for example verse id "1",
        // position 0 and defaultColor as the previous color.
        final String verseId = prefs.getString("ver_id_color", "1");
        final String sel_number = prefs.getString("ver_number", "1");
        final String sel_text = prefs.getString("ver_text", "");
        final String sel_book = prefs.getString("ver_nombre_libro", "");
        final int position = prefs.getInt("ver_position_color", 0);
        final int priorColor = prefs.getInt("ver_prior_color", defaultColor);
        final int id_chapter = prefs.getInt("ver_capitulo", 0);
        final int id_book = prefs.getInt("ver_id_libro", 0);
        // The row is found by its stored list position; it may be off screen, and in that case the
        // animation gets whatever getViewAtPosition returns.
        final View v = appUtils.getViewAtPosition(position, listView);

        // The "Other" form of the share text is built before the button is known and is used only
        // by the text share branch.
        String shareMessage = appUtils.buildShareText(context, "Other", sel_book, String.valueOf(id_chapter), sel_number, sel_text);
        int id = view.getId();
        int colorValue;

        // When the mark is not stored, the row fades from the chosen color back to its previous color.
        if (id == R.id.gray) {
            // Every color button follows this pattern with its own name: the stored mark is the
            // code from getColorCode, and the animated color is from getColorByName. The ten
            // buttons differ only in that name.
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftGray"))) {
                colorValue = appUtils.getColorByName(context, "SoftGray");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                // The confirmation message is shown only when the mark was stored.
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftGray");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.blue) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftBlue"))) {
                colorValue = appUtils.getColorByName(context, "SoftBlue");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftBlue");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.pink) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftPink"))) {
                colorValue = appUtils.getColorByName(context, "SoftPink");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftPink");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.skyblue) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftSkyblue"))) {
                colorValue = appUtils.getColorByName(context, "SoftSkyblue");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftSkyblue");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.marineblue) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftMarineblue"))) {
                colorValue = appUtils.getColorByName(context, "SoftMarineblue");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftMarineblue");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.yellow) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftYellow"))) {
                colorValue = appUtils.getColorByName(context, "SoftYellow");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftYellow");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.orange) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftOrange"))) {
                colorValue = appUtils.getColorByName(context, "SoftOrange");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftOrange");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.violet) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftViolet"))) {
                colorValue = appUtils.getColorByName(context, "SoftViolet");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftViolet");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.green) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftGreen"))) {
                colorValue = appUtils.getColorByName(context, "SoftGreen");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftGreen");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.brown) {
            if (dbHelper.setMark(verseId, appUtils.getColorCode("SoftBrown"))) {
                colorValue = appUtils.getColorByName(context, "SoftBrown");
                appUtils.animateBackgroundColor(context, v, priorColor, colorValue, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yrenvoiDonctio)), "SHORT", 3);
            } else {
                colorValue = appUtils.getColorByName(context, "SoftBrown");
                appUtils.animateBackgroundColor(context, v, colorValue, priorColor, 300, 0);
            }
        } else if (id == R.id.faneanSamso) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // The boolean returned by toggleBis decides which of the two messages is shown.
            if (dbHelper.toggleBis(verseId)) {
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.jrubenRenvoya)), "SHORT", 1);
            } else {
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kconfiaQopnu)), "SHORT", 1);
            }
        } else if (id == R.id.mprennMachine) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // Setting notesChanged makes onDestroy close the NoteManager instance.
            NoteManager.instance.openNote(context, Integer.parseInt(verseId), 1);
            notesChanged = true;
        } else if (id == R.id.achargeDiminue) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // This copies the plain verse text, whereas the context menu's copy entry copies
                // the formatted share text.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), sel_text);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.winhabiPiller)), "SHORT", 0);
            }
        } else if (id == R.id.lgctanIntimi) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Menu", "Share");
            // A plain text ACTION_SEND shown through a chooser, with the "Other" share text as its
            // body.
            Intent sharing = new Intent();
            sharing.setAction(android.content.Intent.ACTION_SEND);
            sharing.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.jconfusiJezab));
            sharing.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
            sharing.setType("text/plain");
            startActivity(Intent.createChooser(sharing, getResources().getString(R.string.toffenSouleve)));
        } else if (id == R.id.mkwoJathana) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Menu", "Share as img");
            // Opens the image sharing screen with the stored verse, its book's chapter count and a
            // random background.
            Intent directIntent = new Intent(context, PrecipCyrene.class);
            directIntent.putExtra("ChapQuant", dbHelper.getChapterCount(id_book));
            directIntent.putExtra("v_text", sel_text);
            directIntent.putExtra("b_name", sel_book);
            // The verse number is saved as a string and parsed here, so it must hold digits; its
            // default is "1".
            directIntent.putExtra("v_number", Integer.parseInt(sel_number));
            directIntent.putExtra("c_number", id_chapter);
            directIntent.putExtra("b_id", id_book);
            directIntent.putExtra("imgBg", appUtils.getRandomBackground(context));
            directIntent.putExtra("ref", "Verses");
            directIntent.putExtra("from", "verse");
            // Each launch gets a distinct action string taken from the current time in
            // milliseconds.
            directIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(directIntent);
        }
        // Every sheet button, actions included, ends by reloading the list so that a new mark or
        // favorite state shows at once.
        view.setSelected(true);
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position counts the header, and info.id is the adapter's id for the long-pressed
        // row.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        final LinearLayout v;
        String sel_text, sel_book, sel_number, chapter, share, verseId, sel_color, comment, note;
        int id_book;
        // The adapter's cursor is read again here because a reload may have swapped it since the
        // row was bound.
        cursor = adapter.getCursor();

        // The header shift is removed here: the verse at list position 2 is cursor row 1.
        cursor.moveToPosition(position - 1);
        if (cursor.getCount() == 0) {
            return super.onContextItemSelected(item);
        }
        if (cursor == null) {
            return super.onContextItemSelected(item);
        }

        v = (LinearLayout) info.targetView;
        NoteCursorAdapter.ViewHolder holder = (NoteCursorAdapter.ViewHolder) v.getTag();
        TextView verseNumberView = holder.verseNumber;
        final TextView verseText = holder.verseText;
        final TextView verseComment = holder.comment;
        final TextView verseNote = holder.note;
        final TextView chapterView = holder.chapter;
        final TextView verseBookName = holder.bookName;

        // The adapter row id, as a string, is the verse id used for the favorite, note and mark
        // calls.
        verseId = String.valueOf(info.id);
        sel_number = String.valueOf(verseNumberView.getText());
        sel_text = String.valueOf(verseText.getText());
        comment = String.valueOf(verseComment.getText());
        sel_book = String.valueOf(verseBookName.getText());
        note = String.valueOf(verseNote.getText());
        // The colon added in getView is removed, so "3:" becomes "3", and that number is shared by
        // all three share texts.
        final String share_content = appUtils.buildShareText(context, "FB", sel_book, chapter = String.valueOf(chapterView.getText()).replace(":", ""), sel_number, sel_text);
        // Three forms of the same share text are built: "FB" for the link quote, "Other" for the
        // chooser and copying, and "WA" for the targeted app.
        share = appUtils.buildShareText(context, "Other", sel_book, chapter, sel_number, sel_text);
        String wa_share = appUtils.buildShareText(context, "WA", sel_book, chapter, sel_number, sel_text);
        switch (item.getItemId()) {
            case R.id.fav:
                // The favorite toggle works as in the sheet, then the list is reloaded.
                if (dbHelper.toggleBis(verseId)) {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.jrubenRenvoya)), "SHORT", 1);
                } else {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kconfiaQopnu)), "SHORT", 1);
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HasarsPendant.this);
                return true;
            case R.id.share:
                Intent sharing = new Intent();
                sharing.setAction(android.content.Intent.ACTION_SEND);
                sharing.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.jconfusiJezab));
                sharing.putExtra(android.content.Intent.EXTRA_TEXT, share);
                sharing.setType("text/plain");
                startActivity(Intent.createChooser(sharing, getResources().getString(R.string.toffenSouleve)));
                return true;
            case R.id.whats:
                // The intent is sent only when the target app is reported installed, and a missing
                // activity is caught, so in that case the entry does nothing.
                if (appUtils.isWhatsAppInstalled(context)) {
                    try {
                        if (analyticsTracker != null)
                            analyticsTracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // setPackage sends the text straight to that app's package without showing
                        // a chooser.
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_TEXT, wa_share);
                        intent.setType("text/plain");
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.face:
                if (analyticsTracker != null)
                    analyticsTracker.logEvent(context, "Chapter", "Menu", "Facebook");
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(share_content)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(linkContent);
                return true;
            case R.id.note:
                // Opens the note editor for this verse and makes onDestroy close the note manager.
                NoteManager.instance.openNote(context, Integer.parseInt(verseId), 1);
                notesChanged = true;
                return true;
            case R.id.copy:
                // Copies the formatted share text rather than the bare verse.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), share);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.winhabiPiller)), "SHORT", 0);
                }
                return true;
            case R.id.copycom:
                // An empty comment view means the row has no comment, so nothing is copied.
                if (!comment.equals("")) {
                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard2 != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                        clipboard2.setPrimaryClip(clip);
                        appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.winhabiPiller)), "SHORT", 0);
                    }
                }
                return true;
            // Item 7777 is not in the menu resource; onCreateContextMenu adds it only for rows
            // with a note, and it copies that note's text.
            case 7777:
                ClipboardManager clipboard3 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard3 != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
                    clipboard3.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.winhabiPiller)), "SHORT", 0);
                }
                return true;
            case R.id.mark:
                // getView sets row backgrounds with setBackgroundColor, so the background can be
                // read here as a ColorDrawable to get the current color.
                ColorDrawable cur = (ColorDrawable) v.getBackground();
                int currentColor = cur.getColor();
                sel_color = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                id_book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // An unmarked verse opens the color sheet with its current color as the start of
                // the animation; a marked verse is cleared to 0 at once and fades back to the
                // default.
                if (sel_color.equals("0")) {
                    showColorSheet(verseId, position, currentColor, sel_number, sel_text, sel_book, Integer.parseInt(chapter), id_book);
                } else {
                    dbHelper.setMark(verseId, 0);
                    appUtils.animateBackgroundColor(context, v, currentColor, defaultColor, 300, 0);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.btraitezBalaam)), "SHORT", 3);
                }
                // The list reloads at once; when the sheet was opened, the mark is written later
                // and onSheetButtonClick reloads again.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HasarsPendant.this);
                return true;
            case R.id.share_as_img:
                if (analyticsTracker != null)
                    analyticsTracker.logEvent(context, "Chapter", "Menu", "Share with img");
                // The book id is read from the cursor row that was chosen above, not from the
                // row's views.
                id_book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                Intent directIntent = new Intent(context, PrecipCyrene.class);
                directIntent.putExtra("ChapQuant", dbHelper.getChapterCount(id_book));
                directIntent.putExtra("v_text", sel_text);
                directIntent.putExtra("b_name", sel_book);
                directIntent.putExtra("v_number", Integer.parseInt(sel_number));
                directIntent.putExtra("c_number", Integer.parseInt(chapter));
                directIntent.putExtra("b_id", id_book);
                directIntent.putExtra("imgBg", appUtils.getRandomBackground(context));
                directIntent.putExtra("ref", "Verses");
                directIntent.putExtra("from", "verse");
                directIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(directIntent);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // All entries come from the menu resource, and the code below hides, renames or adds
        // entries for the pressed row.
        inflater.inflate(R.menu.espion_galgal, menu);
        MenuItem listen = menu.findItem(R.id.listen);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copyComment = menu.findItem(R.id.copycom);
        MenuItem fav = menu.findItem(R.id.fav);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout selItem = (LinearLayout) info.targetView;
        NoteCursorAdapter.ViewHolder viewHolder = (NoteCursorAdapter.ViewHolder) selItem.getTag();
        final TextView verseComment = viewHolder.comment;
        final TextView verseNote = viewHolder.note;

        String comment, verseId, note_text;
        verseId = String.valueOf(info.id);
        comment = String.valueOf(verseComment.getText());
        note_text = String.valueOf(verseNote.getText());

        // The listen entry is always hidden on this screen.
        listen.setVisible(false);
        if (getResources().getString(R.string.hvoudrEntrep).equals("0"))
            copyComment.setVisible(false);

        // Copying the comment is also hidden when the row's comment text is empty or equals the
        // winhabiPiller text.
        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.winhabiPiller)))
            copyComment.setVisible(false);
        // With notes turned off by resource, the note entry is hidden; otherwise a row that has a
        // note gets a renamed note entry and an extra copy-note entry.
        if (getResources().getString(R.string.tentrailEsclave).equals("0"))
            note.setVisible(false);

        else {
            // A row whose note text is empty or equals this placeholder gets no copy-note entry.
            if (!note_text.equals("") && !note_text.contentEquals(context.getResources().getText(R.string.dmalochChamb))) {
                note.setTitle(getResources().getText(R.string.rargenTetre));
                // The extra entry goes in group 0 with order 9 and uses id 7777, which
                // onContextItemSelected handles.
                menu.add(0, 7777, 9, context.getResources().getText(R.string.bviaxqExpliq));
            }
        }

        // The entry for the targeted messaging app is shown only when that app is reported
        // installed.
        whats.setVisible(appUtils.isWhatsAppInstalled(context));

        // For a verse already in the list kept by dbHelper, the favorite entry gets the other
        // title.
        if (dbHelper.isBis(verseId)) {
            fav.setTitle(getResources().getText(R.string.ddetouIgnoron));
        }

        // A row whose background equals defaultColor counts as unmarked, and the mark entry is
        // titled to match.
        ColorDrawable cur = (ColorDrawable) selItem.getBackground();
        int rowColor = cur.getColor();
        if (rowColor == defaultColor)
            mark.setTitle(getResources().getText(R.string.rantiquParvis));
        else
            mark.setTitle(getResources().getText(R.string.sphilisEteind));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns of all rows are queried from the favorites URI, in the provider's default
        // order.
        Uri favoritesUri = JeschaLimport.getInstance().favoritesUri;
        return new CursorLoader(context, favoritesUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when no cursor arrives.
        loadingView.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            // A closed or null cursor is never given to the adapter, so the list keeps its old
            // rows in that case.
            adapter.swapCursor(data);
            // An empty result shows a long message in place of rows.
            if (data.getCount() == 0) {
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cleverEtmfv)), "LONG", 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are turned on before the menu resource is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.jacques_peuple, menu);
        MenuItem favorites = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Store and video entries stay visible only when appUtils reports their features as
        // enabled.
        if (!appUtils.isFeatureEnabled(context, "str")) store.setVisible(false);
        if (!appUtils.isFeatureEnabled(context, "vid")) video.setVisible(false);
        // The favorites entry is hidden because this screen already lists the favorites.
        favorites.setVisible(false);

        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // The note dialog reopens this screen with "From" once a note is saved or deleted.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restarting loader 112 reloads the list so that the saved or deleted note shows up.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Each handled entry logs its click when the tracker is present, and most of them fall
        // through to the final return true.
        int id = item.getItemId();
        if (id == R.id.menu_notes) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Notes");
            i = new Intent(this, VerseListActivity.class);
            startActivity(i);
        } else if (id == R.id.menu_feedback) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Feedback");
            String emailx = getResources().getString(R.string.iexaucPoisson);
            String subjectx = getResources().getString(R.string.olatteOrnemen) + ": " + getPackageName();
            Intent sharing = new Intent(Intent.ACTION_SEND);
            sharing.putExtra(Intent.EXTRA_EMAIL, new String[]{emailx});
            sharing.putExtra(Intent.EXTRA_SUBJECT, subjectx);
            // The type "message/rfc822" limits the chooser to apps that handle email, and the
            // address and subject come from resources.
            sharing.setType("message/rfc822");
            startActivity(Intent.createChooser(sharing, getResources().getString(R.string.lbethleSelev)));

        } else if (id == R.id.menu_store) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Store");
            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Video");
            appUtils.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Remove ads");
            String forsa = context.getResources().getString(R.string.clargenPrepara);
            String forsia = context.getResources().getString(R.string.xabsenSeras);
            // If either of the two subscription strings is empty, the entry is consumed without
            // opening the subscription screen.
            if (forsa.equals("") || forsia.equals("")) {
                return true;
            } else {
                i = new Intent(this, SubscriptionActivity.class);
                startActivity(i);
            }
        } else if (id == R.id.menu_home) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Home");
            i = new Intent(this, BibleBooksActivity.class);
            startActivity(i);
        } else if (id == R.id.menu_high) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Marked");
            i = new Intent(this, ParaiRassas.class);
            startActivity(i);
        } else if (id == R.id.menu_settings) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Fav menu", "Click", "Settings");
            i = new Intent(this, JethraiNinive.class);
            startActivity(i);
        } else if (id == android.R.id.home) {
            // The up button acts like the back button and then still passes the item to the
            // superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter's cursor is detached, and the cursor it hands back is closed, because the
        // loader is dropping that data.
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter drops its cursor before the shared reference is closed and the list is
        // detached from the adapter.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (lastHolder != null) {
            lastHolder = null;
        }
        // The note manager is closed only when this screen opened a note.
        if (notesChanged) {
            NoteManager.instance.close();
        }
        // A sheet still open at this point is dismissed so that its window does not outlive the
        // activity.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet is closed when the screen leaves the foreground; the verse saved in
        // preferences stays there until the next showColorSheet call.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A one-digit index n gives the scale 1.n: index 0 gives "1.0f", which parses to 1.0, and
        // index 3 gives 1.3; parseFloat accepts the trailing "f".
        String scaleText = "1." + String.valueOf(fontSizeIndex) + "f";
        float fontScale = Float.parseFloat(scaleText);
        appUtils.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // "ExtraData" is emptied in preferences each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
