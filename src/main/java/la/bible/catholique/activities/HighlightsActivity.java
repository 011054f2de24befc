/*
 * Shows the verses behind the highlights content URI as a list with a title row on top, each row
 * coloured by its mark value and showing any comment and note for the verse. A CursorLoader
 * queries that URI and hands its cursor to a NoteCursorAdapter whose getView override formats
 * each row and wires its click, menu and share buttons. A long press builds a context menu in
 * onCreateContextMenu that onContextItemSelected then acts on, reading the row's shown text from
 * its view holder and the book number from the shared cursor field. Favourite, mark and row-click
 * actions restart loader 112 so the list re-queries. notesChanged is set when a note dialog opens,
 * and onDestroy commits notes only if it is set.
 */
package la.bible.catholique.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.widget.ShareDialog;

import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.VerseListActivity;
import la.bible.catholique.viennenflagel.JeschaLimport;
import dialogs.NoteManager;
import adapters.NoteCursorAdapter;

/**
 * Acts as its own loader callback, so every restartLoader(112, ...) call here sends the new cursor
 * back to onLoadFinished.
 */
public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Last cursor taken from the adapter, written by both getView and onContextItemSelected; the
     * share-as-image branch reads "libro" from it after onContextItemSelected has moved it to the
     * pressed row, and onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * The one URI used both for the loader query and for the change notification sent after a mark
     * is written.
     */
    private final Uri contentUri = JeschaLimport.getInstance().highlightsUri;
    private NoteCursorAdapter adapter;
    /**
     * Matched by index with viewIds, so "texto" binds to the first view id, "numero" to the second
     * and "capitulo" to the third.
     */
    String[] columns = {"texto", "numero", "capitulo"};
    int[] viewIds = {R.id.njudasItwdz, R.id.jfirmamObeisse, R.id.llesperaDerrier};
    /**
     * Holder of the row most recently built by getView; onDestroy clears it.
     */
    private NoteCursorAdapter.ViewHolder currentHolder;
    private ListView listView;
    private android.widget.TextView headerView;
    private androidx.appcompat.app.AppCompatActivity host;
    /**
     * Read from preferences in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Background of rows whose mark is "0"; onCreateContextMenu compares a row's background with
     * it to pick the mark item's title.
     */
    private int highlightColor;
    private boolean notesChanged;
    /**
     * List position taken from the "Ver" extra; 0 means no scrolling.
     */
    private int scrollToVerse = 0;
    /**
     * Full-screen overlay with a spinner, hidden when the first load finishes.
     */
    private RelativeLayout loadingContainer;
    private ViewGroup rootView;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order, so the rows and columns are whatever the
        // provider returns for the highlights URI.
        return new CursorLoader(this.ctx, contentUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hidden on every delivery, even a null or closed cursor, so the spinner never stays up
        // after a load.
        loadingContainer.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            // An empty result gets a long message on each delivery, including each reload after a
            // restartLoader call.
            if (data.getCount() == 0) {
                helper.showMessage(ctx, rootView, String.valueOf(getResources().getText(R.string.jlembrasDepoui)), "LONG", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (adapter != null) {
            // Detaching the adapter first keeps it from reading a cursor the loader is dropping;
            // swapCursor returns the old cursor, which is closed here.
            Cursor previousCursor = adapter.swapCursor(null);

            if (previousCursor != null) {
                previousCursor.close();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info comes from the long-pressed list row, and its position includes the header
        // row.
        final android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // Taken fresh from the adapter so the move below lands on the row that was pressed; for
        // example, the first verse row has position 1 and maps to cursor row 0.
        cursor = adapter.getCursor();
        // The list header takes the first position
        cursor.moveToPosition(position - 1);

        if (cursor.getCount() != 0 && cursor != null) {

            // Values are read from the row's views rather than from the cursor, so they hold the
            // displayed text; the chapter view shows "12:", which becomes "12" once the colon is
            // removed.
            final NoteCursorAdapter.ViewHolder holder = (NoteCursorAdapter.ViewHolder) ((android.widget.LinearLayout) info.targetView).getTag();
            android.widget.TextView numberView = holder.verseNumber;
            android.widget.TextView versetextView = holder.verseText;
            android.widget.TextView cometextView = holder.comment;
            android.widget.TextView notetextView = holder.note;
            android.widget.TextView chaptextView = holder.chapter;
            android.widget.TextView booktextView = holder.bookName;
            // For a CursorAdapter, info.id is the row's id, and it serves as the verse key in
            // every db call below.
            String id = String.valueOf(info.id);
            String verseNo = String.valueOf(numberView.getText());
            String chapNo = String.valueOf(chaptextView.getText()).replace(":", "");
            String verseText = String.valueOf(versetextView.getText());
            String bookText = String.valueOf(booktextView.getText());
            String commentText = String.valueOf(cometextView.getText());
            String notesText = String.valueOf(notetextView.getText());
            // All three share texts are built before the item is known, one for each target tag
            // passed to buildShareText.
            String shareTextFB = helper.buildShareText(this.ctx, "FB", bookText, chapNo, verseNo, verseText);
            String shareText = helper.buildShareText(this.ctx, "Other", bookText, chapNo, verseNo, verseText);
            String shareTextWA = helper.buildShareText(this.ctx, "WA", bookText, chapNo, verseNo, verseText);

            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                // toggleFavorite's boolean result chooses which of the two messages is shown.
                if (db.toggleFavorite(id)) {
                    helper.showMessage(ctx, rootView, String.valueOf(getResources().getText(R.string.sbaptiseJetant)), "SHORT", 1);
                } else {
                    helper.showMessage(ctx, rootView, String.valueOf(getResources().getText(R.string.ahatezvoCampe)), "SHORT", 1);
                }
                // Re-queries with the same loader id that onCreate started, so the list reflects
                // the new favourite state.
                LoaderManager.getInstance(host).restartLoader(112, null, HighlightsActivity.this);
                return true;
            } else if (itemId == R.id.share) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cpluparFugiti));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");

                // A chooser lets the user pick any app that accepts plain text.
                startActivity(android.content.Intent.createChooser(shareIntent, getResources().getString(R.string.esilenceDoigt)));

                return true;
            } else if (itemId == R.id.whats) {
                // Whatsapp
                if (helper.isWhatsAppInstalled(ctx)) {
                    try {

                        // Log the selected menu item
                        if (analytics != null)
                            analytics.logEvent(ctx, "Chapter", "Menu", "Whatsapp");

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // setPackage limits the send intent to that one package; if it cannot be
                        // resolved, the catch below swallows the error.
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextWA);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);

                    } catch (android.content.ActivityNotFoundException ex) {
                        // WhatsApp isn't installed on the device!
                    }
                }

                // Returns true whether or not WhatsApp was found, so the selection always counts
                // as handled.
                return true;
            } else if (itemId == R.id.face) {
                // Facebook

                // Log the selected menu item
                if (analytics != null)
                    analytics.logEvent(ctx, "Chapter", "Menu", "Facebook");

                // The verse text goes into the quote, and the link points to the app's store
                // listing with the package name placed in the referrer.
                com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder()
                        .setQuote(shareTextFB)
                        .setContentUrl(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(content);

                return true;
            } else if (itemId == R.id.note) {
                // Parses the row id as an int and sets notesChanged, so onDestroy commits whatever
                // the dialog changed.
                NoteManager.instance.openNote(this.ctx, Integer.parseInt(id), 3);
                notesChanged = true;
                return true;
            } else if (itemId == R.id.copy) {
                // If the clipboard service is missing, nothing is copied and no message appears,
                // but the item still counts as handled.
                android.content.ClipboardManager cManager = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (cManager != null) {
                    android.content.ClipData cData = android.content.ClipData.newPlainText(this.getResources().getText(R.string.app_name), shareText);
                    cManager.setPrimaryClip(cData);
                    helper.showMessage(ctx, rootView, String.valueOf(getResources().getText(R.string.anfcpqObeiron)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.copycom) {
                // An empty comment copies nothing.
                if (!commentText.equals("")) {
                    android.content.ClipboardManager cManager = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    if (cManager != null) {
                        android.content.ClipData cData = android.content.ClipData.newPlainText(this.getResources().getText(R.string.app_name), commentText);
                        cManager.setPrimaryClip(cData);
                        helper.showMessage(ctx, rootView, String.valueOf(getResources().getText(R.string.anfcpqObeiron)), "SHORT", 0);
                    }
                }
                return true;
            } else if (itemId == 7777) {//copy notes
                android.content.ClipboardManager cManager = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (cManager != null) {
                    android.content.ClipData cData = android.content.ClipData.newPlainText(this.getResources().getText(R.string.app_name), notesText);
                    cManager.setPrimaryClip(cData);
                    helper.showMessage(ctx, rootView, String.valueOf(getResources().getText(R.string.anfcpqObeiron)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.mark) {

                // Writes mark 0 for the verse, the value getView paints with highlightColor and
                // the default text colours.
                db.setMark(id, 0);
                helper.showMessage(ctx, rootView, String.valueOf(getResources().getText(R.string.sensevelMezaa)), "SHORT", 0);
                // Notifies observers of the highlights URI before the explicit restart, so
                // observing adapters and loaders see the change as well.
                ctx.getContentResolver().notifyChange(contentUri, null);
                // Reload the list
                LoaderManager.getInstance(host).restartLoader(112, null, HighlightsActivity.this);
                return true;
            } else if (itemId == R.id.share_as_img) {
                // Share selected verse as image

                // Log the selected menu item
                if (analytics != null)
                    analytics.logEvent(ctx, "Chapter", "Menu", "Share with img");

                // Relies on the cursor having been moved to the pressed row at the top of this
                // method; getColumnIndexOrThrow throws if there is no "libro" column.
                int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The chapter is parsed from the view text with its colon removed, so "12:"
                // becomes 12.
                helper.shareVerseAsImage(this.ctx, "Verse", db.getChapterCount(book), verseText, bookText, verseNo,
                        Integer.parseInt(chapNo), book, helper.getRandomBackground(this.ctx));
                return true;
            }

        }
        // Reached when the cursor is empty or the item id matches no branch above.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viole_recompe);
        // Kept so the anonymous listeners below can reach the LoaderManager through the activity.
        host = this;

        helper.setupWindow(ctx, getWindow());
        // Set up action bar
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            android.view.LayoutInflater inflator = android.view.LayoutInflater.from(this);
            // The custom action bar view supplies headerView, which gets the screen title a few
            // lines below.
            android.view.View v = inflator.inflate(R.layout.aussi_delus, null);

            headerView = v.findViewById(R.id.hiniquiUcdqj);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        // Shared global set for the rest of the app to read; its meaning is defined outside this
        // class.
        ParlerLorien.screenState = 0;

        // Analytics screen

        if (analytics != null)
            analytics.logScreenView(this, "Highlighted");
        headerView.setText(getResources().getString(R.string.eaplanMembr));

        // The default comes from an integer string resource, parsed when no saved value exists.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(ctx.getString(R.string.irompraiParois)));
        // Stored globally because getView reads it on every row to format the verse text.
        ParlerLorien.textFormat = prefs.getString("jquoiquConcubi", "DEFAULT");

        // Start loading the highlighted verses
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        this.highlightColor = this.getResources().getColor(R.color.fdirentColombe);
        // Find the root view
        rootView = findViewById(android.R.id.content);


        // Bundle.getInt returns 0 when "Ver" is absent, which leaves scrolling off.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.scrollToVerse = extras.getInt("Ver");
        }

        listView = findViewById(R.id.tretombCilice);
        // Single choice mode lets the item click listener mark one row as selected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);


        // Define a loading container
        loadingContainer = new RelativeLayout(this);
        // Uses the same colour resource as highlightColor, so the overlay matches unmarked row
        // backgrounds.
        loadingContainer.setBackgroundColor(this.getResources().getColor(R.color.fdirentColombe));

        android.widget.ProgressBar progressBar = new android.widget.ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The list shows this spinner while its adapter has no rows.
        listView.setEmptyView(progressBar);

        // A 100 by 100 pixel box centred in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progressBar, params);

        // Add loadingContainer
        rootView.addView(loadingContainer);

        // Add title header
        android.widget.TextView myTitle = new android.widget.TextView(this);
        myTitle.setText(getResources().getString(R.string.eaplanMembr));
        myTitle.setTextSize(34);
        myTitle.setTextColor(this.getResources().getColor(R.color.cpredictJudee));
        myTitle.setPadding(helper.dpToPx(ctx, 15), helper.dpToPx(ctx, 15), 0, helper.dpToPx(ctx, 15));
        myTitle.setGravity(android.view.Gravity.START);

        // Modify the layout parameters of the view
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) myTitle.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT; // Set the desired width
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT; // Set the desired height
        } else {
            // If no layout params exist, create new ones
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        // Apply the modified or new layout parameters to the view
        myTitle.setLayoutParams(layoutParams);


        // Not selectable, so taps on the title do nothing; every adapter row moves down one
        // position, which is why the context menu subtracts 1.
        listView.addHeaderView(myTitle, null, false);

        // Starts with no cursor; rows appear only after onLoadFinished swaps one in. The content
        // observer flag makes the adapter react to changes in its cursor.
        adapter = new NoteCursorAdapter(this, R.layout.nation_obscu, null, columns, viewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // The super call binds the three mapped columns and positions the adapter's cursor
                // on this row, which the column reads below depend on.
                View v = super.getView(position, convertView, parent);
                // get holder
                currentHolder = (NoteCursorAdapter.ViewHolder) v.getTag();
                cursor = adapter.getCursor();


                final int bookId;
                final android.widget.TextView textView = currentHolder.verseText;
                final android.widget.TextView verseNumber = currentHolder.verseNumber;
                final android.widget.TextView chaptextView = currentHolder.chapter;
                final android.widget.TextView bookView = currentHolder.bookName;
                final android.widget.TextView cometextView = currentHolder.comment;
                final android.widget.TextView notetextView = currentHolder.note;
                final android.widget.ImageView menuButton = currentHolder.menuButton;
                final android.widget.ImageView share = currentHolder.shareButton;


                // Chapter and verse number are read back from the views the base binding just
                // filled; parseInt throws if either is not numeric.
                final String chapter = chaptextView.getText().toString();
                final String verseNo = verseNumber.getText().toString();
                String text = textView.getText().toString();
                // Format the verse text for the selected text mode
                text = helper.formatVerseText(text, ParlerLorien.textFormat);
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapterNum = Integer.parseInt(chapter);
                final int verseNum = Integer.parseInt(verseNo);
                // The raw book number is used to open and name the verse; its converted index is
                // used for the comment and note lookups.
                bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookIndex = db.getBookIndex(bookId);
                final String bookName = db.getBookName(bookId);

                final String verseText = text;
                // The formatted text is rendered as HTML, and the unrendered string is kept in
                // verseText for sharing.
                textView.setText(android.text.Html.fromHtml(text));
                bookView.setText(bookName);

                // Adds a colon for display, so "3" shows as "3:"; onContextItemSelected strips it
                // back off.
                chaptextView.setText(String.format("%s:", chapter));

                // A mark other than "0" picks the background through getColorName; with preference
                // modType equal to 2, the icons and labels also switch colours.
                if (!mark.equals("0")) {

                    v.setBackgroundColor(helper.getColorByName(ctx, helper.getColorName(Integer.parseInt(mark))));

                    if (prefs.getInt("modType", 1) == 2) {
                        share.setColorFilter(ctx.getResources().getColor(R.color.vkvcmwTgmdc));
                        menuButton.setColorFilter(ctx.getResources().getColor(R.color.tsageOblati));
                        chaptextView.setTextColor(ctx.getResources().getColor(R.color.tsageOblati));
                        verseNumber.setTextColor(ctx.getResources().getColor(R.color.tsageOblati));
                        bookView.setTextColor(ctx.getResources().getColor(R.color.tsageOblati));
                    }

                } else {
                    // Rows with mark "0" get highlightColor and a fixed set of icon and label
                    // colours.
                    v.setBackgroundColor(highlightColor);
                    share.setColorFilter(ctx.getResources().getColor(R.color.hromainsOtegc));
                    menuButton.setColorFilter(ctx.getResources().getColor(R.color.cpredictJudee));
                    chaptextView.setTextColor(ctx.getResources().getColor(R.color.vkvcmwTgmdc));
                    verseNumber.setTextColor(ctx.getResources().getColor(R.color.vkvcmwTgmdc));
                    bookView.setTextColor(ctx.getResources().getColor(R.color.vkvcmwTgmdc));
                }

                // Add italic bis
                textView.setTypeface(null, bis.equals("1") ? android.graphics.Typeface.ITALIC : android.graphics.Typeface.NORMAL);

                String tmpStr;
                // Verse comment
                if (getResources().getString(R.string.ndureteContra).equals("1")
                        && (tmpStr = db.getComment(bookIndex, chapterNum, verseNum)) != null) {
                    cometextView.setVisibility(android.view.View.VISIBLE);
                    cometextView.setText(android.text.Html.fromHtml(tmpStr));
                } else {
                    cometextView.setVisibility(android.view.View.GONE);
                    cometextView.setText("");
                }

                // Verse note
                if (getResources().getString(R.string.kaccomplDesig).equals("1")
                        && (tmpStr = db.getNote(bookIndex, chapterNum, verseNum)) != null) {
                    notetextView.setVisibility(android.view.View.VISIBLE);
                    // Show only the part before the first '|'
                    notetextView.setText(tmpStr.split("\\|")[0]);
                } else {
                    notetextView.setVisibility(android.view.View.GONE);
                    notetextView.setText("");
                }

                // single click
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper.openChapter(ctx, bookName, chapterNum, bookId, verseNum,
                                db.getChapterCount(bookId), 0, "Mark");
                    }
                });


                // menu button opens the context menu
                menuButton.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        openContextMenu(menuButton);
                    }
                });

                // share button
                share.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {

                        String shareText = helper.buildShareText(ctx, "FB", bookName, chapter, verseNo, verseText);

                        // Log the selected menu item
                        if (analytics != null)
                            analytics.logEvent(ctx, "Verse", "Menu", "Facebook");

                        com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(HighlightsActivity.this);
                        shareDialog.show(content);

                    }
                });


                return v;
            }
        };

        // A long press on a row then produces the AdapterContextMenuInfo that both context menu
        // methods cast and read.
        registerForContextMenu(listView);

        // Set the list adapter for the ListView
        listView.setAdapter(adapter);
        // A tap marks the row as selected and re-queries the whole list.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                view.setSelected(true);

                LoaderManager.getInstance(host).restartLoader(112, null, HighlightsActivity.this);
            }
        });

        // Scroll to selected verse
        if (this.scrollToVerse != 0) {
            // Posting waits until the list has rows laid out; the value is used directly as a list
            // position, where the header is position 0.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(scrollToVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu file is inflated first and then trimmed or retitled to suit the pressed row.
        getMenuInflater().inflate(R.menu.fleuves_suppl, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem markVerse = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem notes = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;

        final NoteCursorAdapter.ViewHolder holder = (NoteCursorAdapter.ViewHolder) targetView.getTag();
        android.widget.TextView cometextView = holder.comment;
        android.widget.TextView notetextView = holder.note;
        String id = String.valueOf(info.id);
        String commentText = String.valueOf(cometextView.getText());
        String notesText = String.valueOf(notetextView.getText());

        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        // A "0" in this string resource switches the comment feature off, so copying a comment is
        // hidden.
        if (getResources().getString(R.string.ndureteContra).equals("0")) {
            copycom.setVisible(false);
        }

        // Also hidden when the row has no comment text or shows the same text as that string
        // resource.
        if (commentText.equals("") || commentText.contentEquals(ctx.getResources().getText(R.string.anfcpqObeiron))) {
            copycom.setVisible(false);

        }

        // With notes switched on, a row showing note text gets a retitled note item and an extra
        // copy item with id 7777 at order 9.
        if (getResources().getString(R.string.kaccomplDesig).equals("0")) {
            notes.setVisible(false);
        } else {
            if (!notesText.equals("") && !notesText.contentEquals(ctx.getResources().getText(R.string.npardonnSacerd))) {
                notes.setTitle(getResources().getText(R.string.wagaceesDepute));
                menu.add(0, 7777, 9, ctx.getResources().getText(R.string.xcordeTassoc));
            }
        }

        // Visible only when WhatsApp is installed, the same check the handler makes.
        whatsapp.setVisible(helper.isWhatsAppInstalled(ctx));

        // A verse that is already a favourite gets the other favourite title.
        if (db.isFavorite(id)) {
            fav.setTitle(getResources().getText(R.string.fvivantAbomi));
        }


        // Rows get their background through setBackgroundColor, which gives a ColorDrawable; a
        // background equal to highlightColor means mark "0" and selects the first title.
        if (((android.graphics.drawable.ColorDrawable) targetView.getBackground()).getColor() == highlightColor) {
            markVerse.setTitle(getResources().getText(R.string.cchaldeTrava));
        } else {
            markVerse.setTitle(getResources().getText(R.string.spurifieLhuile));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.faubour_innoc, menu);
        MenuItem highlightedItem = menu.findItem(R.id.menu_high);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        // The store and video items appear only when helper reports a link for "str" or "vid".
        if (!helper.isFeatureEnabled(ctx, "str")) {
            storeItem.setVisible(false);
        }
        if (!helper.isFeatureEnabled(ctx, "vid")) {
            videoItem.setVisible(false);
        }

        // This menu item is always hidden here.
        highlightedItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle presses on the action bar menu items
        Intent intent = null;
        // Branches that set intent fall through to a single startActivity call at the end, while
        // link branches return straight away.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Favorites");
            intent = new Intent(this, HasarsPendant.class);
        } else if (itemId == R.id.menu_notes) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Notes");
            intent = new Intent(this, VerseListActivity.class);
        } else if (itemId == R.id.menu_feedback) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Feedback");
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Recipient and subject come from string resources, with the package name added to the
            // subject; the rfc822 type makes the chooser offer mail apps.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.udhyacinRepren)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rendureeMaudis) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.ygabeluNobeir));
        } else if (itemId == R.id.menu_settings) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Settings");
            intent = new Intent(this, JethraiNinive.class);
        } else if (itemId == R.id.menu_store) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Store");
            helper.openFeature(ctx, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Video");
            helper.openFeature(ctx, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Remove ads");
            // If either of these string resources is empty, the item is handled without opening
            // anything.
            if (ctx.getResources().getString(R.string.dsaulesTerrib).equals("") || ctx.getResources().getString(R.string.odetermiAchev).equals(""))
                return true;

            intent = new Intent(this, SubscriptionActivity.class);
        } else if (itemId == R.id.menu_home) {
            // Log the selected menu item
            if (analytics != null)
                analytics.logEvent(ctx, "High menu", "Click", "Home");
            intent = new Intent(this, BibleBooksActivity.class);
        } else if (itemId == android.R.id.home) {
            // The Up button acts like Back, and the result then comes from the base class.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        else
            return super.onOptionsItemSelected(item);

        if (intent != null)
            startActivity(intent);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds a scale from the saved number, so a fontSize of 5 gives "1.5f", which parses to
        // 1.5, and 12 gives 1.12.
        String tmp = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(tmp));

        // Clears the "ExtraData" preference each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release objects
        if (adapter != null) {
            // Detaches the cursor before the list drops its adapter.
            adapter.swapCursor(null);
        }
        // Closes the cursor last taken from the adapter by getView or the context menu.
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (currentHolder != null) {
            currentHolder = null;
        }

        // Note changes are committed only if a note dialog was opened from this screen.
        if (notesChanged)
            NoteManager.instance.close();
    }


}
