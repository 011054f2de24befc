/*
 * Shows the user's notes as a list of verses loaded from a content URI through a CursorLoader,
 * with a non-selectable header row, per-row highlight colors, italics for favorites and optional
 * commentary and note text. Each row is bound by an anonymous adapter subclass that reads book,
 * mark and favorite columns from the cursor and wires tap, overflow and share buttons. The
 * long-press menu and the color bottom sheet change favorites, marks and notes through db, then
 * restart loader 112 so the list rebinds. showMarkSheet hands the chosen verse to onColorSelected
 * through SharedPreferences keys, so it must run first. Lifecycle methods cancel the pending
 * message, close the sheet and release the cursor.
 */
package la.bible.catholique.lavaiportait;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

import java.lang.ref.WeakReference;

import dialogs.NoteManager;
import adapters.NoteCursorAdapter;
import la.bible.catholique.AppState;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.R;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.activities.SubscriptionActivity;
import la.bible.catholique.viennenflagel.JeschaLimport;

public class VerseListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Cursor columns and the row views they are bound to, matched by index: texto to verse_text,
     * numero to ver_num, capitulo to ver_chap, notas to note_text and date to note_date. Both
     * arrays must keep the same length and order.
     */
    String[] columnNames = new String[] { "texto", "numero", "capitulo", "notas", "date" };
    int[] columnIds = new int[] { R.id.verse_text, R.id.ver_num, R.id.ver_chap, R.id.note_text, R.id.note_date };
    /**
     * Set to this activity in onCreate; every restartLoader call and the isFinishing check in
     * showMarkSheet go through it.
     */
    private AppCompatActivity loaderOwner;
    private ViewGroup contentRoot;
    private ListView listView;
    private TextView headerView;
    private RelativeLayout loadingLayout;
    private NoteCursorAdapter cursorAdapter;
    private int defaultColor;
    /**
     * Last cursor taken from the adapter, refreshed in getView and onContextItemSelected;
     * onDestroy closes it after the adapter has let go of it.
     */
    private Cursor currentCursor;
    /**
     * Kept so onPause and onDestroy can remove the delayed message posted in onNewIntent before it
     * runs.
     */
    private Runnable pendingToast;
    /**
     * Becomes true once a note editor is opened from the context menu or the bottom sheet, and
     * stays true for the life of the activity.
     */
    private boolean notesChanged;
    /**
     * Created during construction on the main thread, so the no-argument Handler constructor ties
     * it to the main looper; posted Runnables therefore run on the UI thread.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Row index taken from the "Ver" extra; 0 (also the value when the extra is absent) means no
     * row is scrolled to.
     */
    private int highlightVerse;
    /**
     * Whole-number step read from prefs; onResume turns it into a scale of the form 1.N.
     */
    private int fontSize;
    /**
     * Holder of the row bound most recently; onDestroy clears it.
     */
    private NoteCursorAdapter.ViewHolder currentHolder;

    private static class ActivityHandler extends Handler {
        ActivityHandler(VerseListActivity activity) {
            new WeakReference<>(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_list);
        loaderOwner = this;

        // Window setup must follow setContentView so it acts on the inflated content.
        utils.setupWindow(ctx, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.actionbar_custom_title, null);
            // headerView is assigned only when an action bar exists; the setText call below relies
            // on that.
            headerView = customView.findViewById(R.id.actionbar_title);

            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Resets a counter shared through AppState each time this screen is created.
        AppState.counter = 0;

        if (analytics != null) {
            analytics.logScreenView(this, "Notes");
        }

        headerView.setText(getResources().getString(R.string.notes_title));
        // A missing fontSize preference reads as 0, which onResume turns into a scale of 1.0.
        fontSize = prefs.getInt("fontSize", 0);
        AppState.textMode = prefs.getString("llapprParlait", "DEFAULT");

        // Loader id 112 is reused by every restartLoader call in this class, so a restart replaces
        // this loader rather than adding a second one. forceLoad starts the query at once instead
        // of waiting for the loader to start.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Background of unmarked rows; onCreateContextMenu compares a row's background with it to
        // decide whether the row counts as marked.
        defaultColor = getResources().getColor(R.color.list_background);
        contentRoot = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            highlightVerse = extras.getInt("Ver");
        }

        // Single choice mode lets the click listener below keep one row shown as selected.
        listView = findViewById(R.id.verse_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.list_background));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // The spinner serves as the list's empty view and also sits centered in a full-screen
        // overlay added to the content root; onLoadFinished hides the overlay when the first
        // cursor arrives.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);

        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, progressParams);
        contentRoot.addView(loadingLayout);

        // Title row shown above the notes inside the list, so it scrolls with the rows.
        TextView textViewInitial = new TextView(this);

        textViewInitial.setText(getResources().getString(R.string.notes_title));
        textViewInitial.setTextSize(34.0f);
        textViewInitial.setTextColor(getResources().getColor(R.color.primary_text));

        textViewInitial.setPadding(utils.dpToPx(ctx, 15.0f), utils.dpToPx(ctx, 15.0f), 0, utils.dpToPx(ctx, 15.0f));
        textViewInitial.setGravity(Gravity.START);

        // A TextView that was just created has no layout params, so the else branch is the one
        // that runs; ListView headers need AbsListView.LayoutParams, hence the explicit type.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) textViewInitial.getLayoutParams();

        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        textViewInitial.setLayoutParams(layoutParams);

        // The header is added with isSelectable false and takes list position 0, so the cursor row
        // for list position p is p - 1; the context menu handler and setSelection both work with
        // this offset.
        listView.addHeaderView(textViewInitial, null, false);
        // Each call to getView lets the base adapter bind the mapped columns, then reads the bound
        // text back, looks up book data through db and restyles the row. It reads mark, bis and
        // libro from the adapter cursor, which must sit on this row once super.getView returns.
        cursorAdapter = new NoteCursorAdapter(this, R.layout.item_note_verse, null, columnNames, columnIds, 2, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                currentCursor = getCursor();

                View view2 = super.getView(position, convertView, parent);

                // Row views keep a NoteCursorAdapter.ViewHolder as their tag; both the context
                // menu methods read it back from the target view.
                currentHolder = (NoteCursorAdapter.ViewHolder) view2.getTag();

                TextView verseTextView = currentHolder.verseText;
                TextView verseNumberTextView = currentHolder.verseNumber;
                TextView chapterTextView = currentHolder.chapter;
                TextView bookNameTextView = currentHolder.bookName;
                TextView commentTextView = currentHolder.comment;
                TextView noteTextView = currentHolder.note;
                ImageView overflowButton = currentHolder.menuButton;
                ImageView facebookButton = currentHolder.shareButton;

                // Chapter and verse text are read before chapterTextView is rewritten below: after
                // that the chapter view ends in ":", for example "3:", and would no longer parse
                // as an int.
                String chapterStr = chapterTextView.getText().toString();
                String verseStr = verseNumberTextView.getText().toString();
                String verseText = utils.formatVerseText(verseTextView.getText().toString(), AppState.textMode);
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                int chapter = Integer.parseInt(chapterStr);
                int verse = Integer.parseInt(verseStr);
                // The libro column holds a numeric book id as a string; order is the book number
                // db returns for it, and getComment and getNote are keyed by order, chapter and
                // verse.
                int id = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                int order = db.getBookNumberById(id);
                String nomLibro = db.getBookName(id);

                verseTextView.setText(Html.fromHtml(verseText));
                bookNameTextView.setText(nomLibro);
                chapterTextView.setText(String.format("%s:", chapterStr));

                // A mark of "0" means the row is not highlighted; any other value is parsed as an
                // int and turned into a background color through a color name.
                if (!mark.equals("0")) {
                    view2.setBackgroundColor(utils.getColorByName(ctx, utils.getColorName(Integer.parseInt(mark))));

                    // Only when the modType preference is 2 (it defaults to 1) do marked rows also
                    // get the darker icon and text tints.
                    if (prefs.getInt("modType", 1) == 2) {
                        facebookButton.setColorFilter(ctx.getResources().getColor(R.color.secondary_text));
                        overflowButton.setColorFilter(ctx.getResources().getColor(R.color.marked_text));

                        chapterTextView.setTextColor(ctx.getResources().getColor(R.color.marked_text));
                        verseNumberTextView.setTextColor(ctx.getResources().getColor(R.color.marked_text));
                        bookNameTextView.setTextColor(ctx.getResources().getColor(R.color.marked_text));
                    }
                } else {
                    // Unmarked rows reset background, icon tints and text colors, because a
                    // recycled view may still carry the look of a marked row.
                    view2.setBackgroundColor(defaultColor);
                    facebookButton.setColorFilter(ctx.getResources().getColor(R.color.share_icon_tint));
                    overflowButton.setColorFilter(ctx.getResources().getColor(R.color.primary_text));

                    chapterTextView.setTextColor(ctx.getResources().getColor(R.color.secondary_text));
                    verseNumberTextView.setTextColor(ctx.getResources().getColor(R.color.secondary_text));
                    bookNameTextView.setTextColor(ctx.getResources().getColor(R.color.secondary_text));
                }

                // A bis value of "1" marks a favorite and shows the verse in italics; every other
                // value shows it upright.
                if (!bis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                } else {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                }

                // Commentary is shown only when the comments_enabled string resource is "1" and db
                // returns a comment for this verse; otherwise the view is hidden and emptied,
                // which onCreateContextMenu relies on to hide the copy-comment item.
                if (getResources().getString(R.string.comments_enabled).equals("1")) {
                    String comment = db.getComment(order, chapter, verse);

                    if (comment != null) {
                        commentTextView.setVisibility(View.VISIBLE);
                        commentTextView.setText(Html.fromHtml(comment));
                    } else {
                        commentTextView.setVisibility(View.GONE);
                        commentTextView.setText("");
                    }
                } else {
                    commentTextView.setVisibility(View.GONE);
                    commentTextView.setText("");
                }

                if (getResources().getString(R.string.notes_enabled).equals("1")) {
                    String note = db.getNote(order, chapter, verse);

                    if (note != null) {
                        // Only the text before the first "|" is shown, in quotes: a stored note
                        // "Good verse|x" shows as "Good verse". A note without "|" is shown whole.
                        String[] noteParts = note.split("\\|");
                        noteTextView.setVisibility(View.VISIBLE);
                        noteTextView.setText(String.format("\"%s\"", noteParts[0]));
                    } else {
                        noteTextView.setVisibility(View.GONE);
                    }
                } else {
                    noteTextView.setVisibility(View.GONE);
                }

                // Listeners are set again on every bind so each captures this row's book, chapter
                // and verse rather than those of a row the view showed before.
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the book name, chapter, book id, verse and the chapter count of
                        // the book to utils.openChapter.
                        utils.openChapter(ctx, nomLibro, chapter, id, verse, db.getChapterCount(id), 0);
                    }
                });

                overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The overflow icon opens the same context menu as a long press; the menu
                        // was registered on the list, so the list supplies the
                        // AdapterContextMenuInfo.
                        openContextMenu(view);
                    }
                });

                facebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the share text with the "FB" variant; the dialog gets it as the
                        // quote and a store-listing URL built from the package name as the link.
                        String facebookText = utils.buildShareText(ctx, "FB", nomLibro, chapterStr, verseStr, verseText);

                        if (analytics != null) {
                            analytics.logEvent(ctx, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setQuote(facebookText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();

                        new ShareDialog(VerseListActivity.this).show(shareLinkContent);
                    }
                });

                return view2;
            }
        };

        listView.setAdapter(cursorAdapter);
        // Registering the list makes a long press on any row open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int positionCli, long id) {
                view.setSelected(true);
            }
        });

        // Scrolling is posted so it runs after the list has been laid out. The value is a list
        // position, and position 0 is the header.
        if (highlightVerse != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(highlightVerse);
                }
            });
        }
    }

    /**
     * Inflates the verse menu and adjusts it for the pressed row, using the text that getView put
     * into the row's holder views.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);

        getMenuInflater().inflate(R.menu.verse_context, contextMenu);

        MenuItem addToFavorite = contextMenu.findItem(R.id.fav);
        MenuItem mark = contextMenu.findItem(R.id.mark);
        MenuItem toWhatsUp = contextMenu.findItem(R.id.whats);
        MenuItem addToNote = contextMenu.findItem(R.id.note);
        MenuItem toCopyComment = contextMenu.findItem(R.id.copycom);
        MenuItem justListen = contextMenu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        LinearLayout linearLayout = (LinearLayout) adapterContextMenuInfo.targetView;
        NoteCursorAdapter.ViewHolder viewHolder = (NoteCursorAdapter.ViewHolder) linearLayout.getTag();

        TextView textViewComment = viewHolder.comment;
        TextView textViewNote = viewHolder.note;
        // The row id from the menu info is used as the verse id for db calls.
        String verseId = String.valueOf(adapterContextMenuInfo.id);
        String strComment = String.valueOf(textViewComment.getText());
        String strNote = String.valueOf(textViewNote.getText());

        // The listen item is hidden in every case on this screen.
        justListen.setVisible(false);

        if (getResources().getString(R.string.comments_enabled).equals("0")) {
            toCopyComment.setVisible(false);
        }

        // Copy-comment is also hidden when the comment view is empty or holds only the
        // copied_message text.
        if (strComment.equals("") || strComment.contentEquals(ctx.getResources().getText(R.string.copied_message))) {
            toCopyComment.setVisible(false);
        }

        // With notes enabled and a note already on the row, the note item becomes "edit" and a
        // copy-note item is added with id 7777 and order 9; onContextItemSelected handles that id.
        if (getResources().getString(R.string.notes_enabled).equals("0")) {
            addToNote.setVisible(false);
        } else if (!strNote.equals("")) {
            addToNote.setTitle(getResources().getText(R.string.edit_note_title));
            contextMenu.add(0, 7777, 9, ctx.getResources().getText(R.string.copy_note_title));
        }

        // The messaging-share item is shown only when utils reports the app as installed.
        toWhatsUp.setVisible(utils.isWhatsAppInstalled(ctx));

        if (db.isBis(verseId)) {
            addToFavorite.setTitle(getResources().getText(R.string.remove_favorite_title));
        }

        // The cast works because getView sets every row background with setBackgroundColor, which
        // gives a ColorDrawable. A row whose color equals defaultColor offers "mark"; any other
        // color offers "unmark".
        if (((ColorDrawable) linearLayout.getBackground()).getColor() == defaultColor) {
            mark.setTitle(getResources().getText(R.string.mark_title));
        } else {
            mark.setTitle(getResources().getText(R.string.unmark_title));
        }
    }

    /**
     * Handles the chosen menu item for the pressed row. It moves the adapter cursor to that row,
     * builds three share texts from the row's views and then runs the branch for the item id.
     * Branches that change db restart loader 112 so the list shows the change.
     */
    public boolean onContextItemSelected(MenuItem menuItem) {
        String bookIdText;
        final int pos = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position;

        currentCursor = cursorAdapter.getCursor();
        // the list's first row is the header view
        currentCursor.moveToPosition(pos - 1);

        if (currentCursor.getCount() != 0 && currentCursor != null) {
            LinearLayout linearLayout = (LinearLayout) ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).targetView;
            NoteCursorAdapter.ViewHolder viewHolder = (NoteCursorAdapter.ViewHolder) linearLayout.getTag();

            TextView verseNumberTextView = viewHolder.verseNumber;
            TextView verseTextView = viewHolder.verseText;
            TextView textViewComment = viewHolder.comment;
            TextView textViewNote = viewHolder.note;
            TextView chapterTextView = viewHolder.chapter;
            TextView bookNameTextView = viewHolder.bookName;

            String tmpId = String.valueOf(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).id);
            String tmpVerse = String.valueOf(verseNumberTextView.getText());
            // The ":" that getView appended is stripped, so "3:" becomes "3" and can be parsed as
            // an int later.
            String tmpChap = String.valueOf(chapterTextView.getText()).replace(":", "");
            String tmpText = String.valueOf(verseTextView.getText());
            String tmpBook = String.valueOf(bookNameTextView.getText());
            String strComment = String.valueOf(textViewComment.getText());
            String strNote = String.valueOf(textViewNote.getText());

            // Three variants of the same share text, chosen by tag: "FB" for the share dialog,
            // "Other" for the system share sheet and copying, and "WA" for the messaging app.
            String facebookText = utils.buildShareText(ctx, "FB", tmpBook, tmpChap, tmpVerse, tmpText);
            String textToShare = utils.buildShareText(ctx, "Other", tmpBook, tmpChap, tmpVerse, tmpText);
            String whatsUpText = utils.buildShareText(ctx, "WA", tmpBook, tmpChap, tmpVerse, tmpText);

            int id = menuItem.getItemId();

            if (id == R.id.fav) {
                // toggleBis returns the new state: true shows the "added" message, false the
                // "removed" one.
                if (db.toggleBis(tmpId)) {
                    utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.favorite_toggled_on)), "SHORT", 1);
                } else {
                    utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.favorite_toggled_off)), "SHORT", 1);
                }

                // The restart rebinds every row, so the italic style and the menu title follow the
                // new favorite state.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

                return true;
            } else if (id == R.id.share) {
                Intent intent = new Intent();

                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_subject));
                intent.putExtra("android.intent.extra.TEXT", textToShare);
                intent.setType("text/plain");

                Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.share_chooser_title));

                startActivity(chooserIntent);

                return true;
            } else if (id == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Share with img");
                }

                // The book id comes from the cursor, not the row views, which hold only the book
                // name.
                bookIdText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro"));

                int bookId = Integer.parseInt(bookIdText);

                Intent intent = new Intent(ctx, PrecipCyrene.class);

                intent.putExtra("ChapQuant", db.getChapterCount(bookId));
                intent.putExtra("v_text", tmpText);
                intent.putExtra("b_name", tmpBook);
                intent.putExtra("v_number", Integer.parseInt(tmpVerse));
                intent.putExtra("c_number", Integer.parseInt(tmpChap));
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", utils.getRandomBackground(ctx));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // A timestamp gives each intent its own action string.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            } else if (id == R.id.whats) {
                // The send goes straight to the messaging app's package; if no activity takes it,
                // ActivityNotFoundException is caught and nothing is shown.
                if (utils.isWhatsAppInstalled(ctx)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(ctx, "Chapter", "Menu", "Whatsapp");
                        }

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.setPackage("com.whatsapp");
                        intent.putExtra("android.intent.extra.TEXT", whatsUpText);
                        intent.setType("text/plain");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }

                return true;
            } else if (id == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(ctx, "Chapter", "Menu", "Facebook");
                }

                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setQuote(facebookText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();

                new ShareDialog(this).show(shareLinkContent);

                return true;
            } else if (id == R.id.note) {
                // Setting notesChanged makes onDestroy close NoteManager.
                NoteManager.instance.openNote(ctx, Integer.parseInt(tmpId), 2);

                // Marks that a note editor was opened from here.
                notesChanged = true;

                return true;
            } else if (id == R.id.copy) {
                // Copies the "Other" share text, not only the verse, and then shows the copied
                // message.
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService("clipboard");

                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), textToShare);

                    clipboardManager.setPrimaryClip(clipData);

                    utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.copied_message)), "SHORT", 0);
                }

                return true;
            } else if (id == R.id.copycom) {
                // An empty comment leaves the clipboard as it is, but the item still counts as
                // handled.
                if (!strComment.equals("")) {
                    android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService("clipboard");

                    if (clipboardManager != null) {
                        ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), strComment);

                        clipboardManager.setPrimaryClip(clipData);

                        utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.copied_message)), "SHORT", 0);
                    }
                }

                return true;
            } else if (id == 7777) {
                // "copy note" item added in onCreateContextMenu
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService("clipboard");

                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), strNote);

                    clipboardManager.setPrimaryClip(clipData);

                    utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.copied_message)), "SHORT", 0);
                }

                return true;
            } else if (id == R.id.mark) {
                // An unmarked row opens the color sheet with its current background as the color
                // to return to; a marked row is reset to mark 0 at once and its background
                // animated back to defaultColor over 300 ms.
                int colorCurrent = ((ColorDrawable) linearLayout.getBackground()).getColor();
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                bookIdText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro"));

                int bookId = Integer.parseInt(bookIdText);

                if (mark.equals("0")) {
                    showMarkSheet(tmpId, pos, colorCurrent, tmpVerse, tmpText, tmpBook, Integer.parseInt(tmpChap), bookId);
                } else {
                    db.setMark(tmpId, 0);

                    utils.animateBackgroundColor(ctx, linearLayout, colorCurrent, defaultColor, 300, 0);
                    utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_removed_message)), "SHORT", 3);
                }

                // This restart runs in both cases, including right after the sheet is opened and
                // before any color is chosen.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

                return true;
            }

            // Ids not handled above are passed to the base class; the outer else does the same
            // when the cursor is empty.
            return super.onContextItemSelected(menuItem);
        } else {
            return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Each branch that builds an intent falls through to the single startActivity at the end;
     * store and video open their feature and return, and unknown ids go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        int id = menuItem.getItemId();

        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(ctx, "Note menu", "Click", "Favorites");
            }

            intent = new Intent(this, HasarsPendant.class);
        } else {
            // The branches are nested: menu_high is the else of this check, the one that opens
            // ParaiRassas.
            if (id != R.id.menu_high) {
                if (id == R.id.menu_feedback) {
                    if (analytics != null) {
                        analytics.logEvent(ctx, "Note menu", "Click", "Feedback");
                    }

                    Intent mailTo = new Intent("android.intent.action.SEND");

                    mailTo.putExtra("android.intent.extra.EMAIL", new String[]{ getResources().getString(R.string.feedback_email) });
                    mailTo.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.feedback_subject) + ": " + getPackageName());
                    // The message/rfc822 type shows mail apps in the chooser, with the package
                    // name added to the subject.
                    mailTo.setType("message/rfc822");
                    intent = Intent.createChooser(mailTo, getResources().getString(R.string.feedback_chooser_title));
                } else if (id == R.id.menu_settings) {
                    if (analytics != null) {
                        analytics.logEvent(ctx, "Note menu", "Click", "Settings");
                    }

                    intent = new Intent(this, JethraiNinive.class);
                } else if (id == R.id.menu_store) {
                    if (analytics != null) {
                        analytics.logEvent(ctx, "Note menu", "Click", "Store");
                    }

                    utils.openFeature(ctx, "str");
                    return true;
                } else if (id == R.id.menu_video) {
                    if (analytics != null) {
                        analytics.logEvent(ctx, "Note menu", "Click", "Video");
                    }

                    utils.openFeature(ctx, "vid");
                    return true;
                } else if (id == R.id.menu_ads) {
                    if (analytics != null) {
                        analytics.logEvent(ctx, "Note menu", "Click", "Remove ads");
                    }

                    // When either the billing_key or the billing_product resource is empty, the
                    // item does nothing and SubscriptionActivity is not opened.
                    if (ctx.getResources().getString(R.string.billing_key).equals("") || ctx.getResources().getString(R.string.billing_product).equals("")) {
                        return true;
                    }

                    intent = new Intent(this, SubscriptionActivity.class);
                } else if (id == R.id.menu_home) {
                    if (analytics != null) {
                        analytics.logEvent(ctx, "Note menu", "Click", "Home");
                    }

                    intent = new Intent(this, BibleBooksActivity.class);
                } else if (id == android.R.id.home) {
                    // The up arrow acts like back and then still passes the item to the base
                    // class.
                    onBackPressed();
                    return super.onOptionsItemSelected(menuItem);
                } else {
                    return super.onOptionsItemSelected(menuItem);
                }
            } else {
                if (analytics != null) {
                    analytics.logEvent(ctx, "Note menu", "Click", "Marked");
                }

                intent = new Intent(this, ParaiRassas.class);
            }
        }

        startActivity(intent);

        return true;
    }

    /**
     * Every loader id gets the same query: all rows at the notes URI from JeschaLimport, with no
     * projection, filter or order, so the query decides columns and order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri uri = JeschaLimport.getInstance().notesUri;

        return new CursorLoader(ctx, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden on every result, even a null one, so the spinner never stays up
        // after a load.
        loadingLayout.setVisibility(View.INVISIBLE);

        if (cursor != null) {
            if (!cursor.isClosed()) {
                // swapCursor hands the new cursor to the adapter; the loader owns and closes the
                // old one.
                cursorAdapter.swapCursor(cursor);

                // An empty result leaves an empty list under the header and shows a long message.
                if (cursor.getCount() == 0) {
                    utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.empty_list_message)), "LONG", 0);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter from the loader's cursor and closes the one it returns.
        if (cursorAdapter != null) {
            Cursor swapCursor = cursorAdapter.swapCursor(null);

            if (swapCursor != null) {
                swapCursor.close();
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles re-delivery of this activity with a new intent. A nonzero "From" extra reloads the
     * list and, after 300 ms, shows a message: the primary text for 1 and the secondary text for
     * any other nonzero value.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of the first ones.
        setIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras != null) {
            int param = extras.getInt("From");

            if (param != 0) {
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

                int textId = param == 1 ? R.string.return_message_primary : R.string.return_message_secondary;

                handler.postDelayed(pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(textId)), "LONG", 0);
                    }
                }, 300);
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // The step is glued after "1." and parsed, and Float.parseFloat accepts the trailing "f":
        // 0 gives 1.0, 2 gives 1.2 and 15 gives 1.15, so 10 gives 1.10 and not 2.0.
        String scaleText = "1." + fontSize + "f";

        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scaleText));

        // Each time the screen comes to the front, the ExtraData preference is cleared to an empty
        // string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();

        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }

        // The adapter lets go of the cursor first; the cursor last seen in getView or the menu
        // handler is then closed.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (currentCursor != null) {
            currentCursor.close();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        // NoteManager is closed only when a note editor was opened from this screen.
        if (notesChanged) {
            NoteManager.instance.close();
        }

        // The sheet is dismissed, cancelled and dropped so no window stays tied to the destroyed
        // activity; onPause does the same.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
    }

    public void onPause() {
        super.onPause();

        // Leaving the screen drops the delayed message and the open color sheet, so neither
        // appears after a return.
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }

        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
    }

    /**
     * Group dividers are enabled before inflation; store and video are hidden unless their feature
     * is enabled, and the notes entry is hidden on this screen.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.notes_options, menu);

        MenuItem menuNotes = menu.findItem(R.id.menu_notes);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        if (!utils.isFeatureEnabled(ctx, "str")) {
            menuStore.setVisible(false);
        }

        if (!utils.isFeatureEnabled(ctx, "vid")) {
            menuVideo.setVisible(false);
        }

        menuNotes.setVisible(false);

        return true;
    }

    /**
     * Handles a tap in the color sheet, branching on the tapped view's id. The verse comes from
     * the preferences written by showMarkSheet, with defaults such as id "1" and position 0 when
     * they are missing. Every branch ends by selecting the tapped view and restarting loader 112.
     */
    public void onColorSelected(View view) {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }

        String id = prefs.getString("ver_id_color", "1");
        String numberOfVerse = prefs.getString("ver_number", "1");
        String textVerse = prefs.getString("ver_text", "");
        String nameOfBook = prefs.getString("ver_nombre_libro", "");
        int positionCli = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", defaultColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);

        // positionCli is the list position saved by showMarkSheet, which counts the header row.
        View row = utils.getViewAtPosition(positionCli, listView);
        String stringToSend = utils.buildShareText(ctx, "Other", nameOfBook, String.valueOf(chapter), numberOfVerse, textVerse);

        String colorJustCreated;
        int id2 = view.getId();

        // when the mark is not stored, the color animation is played back to the prior color
        if (id2 == R.id.gray) {
            colorJustCreated = "SoftGray";

            // A successful setMark animates from the prior color to the new one over 300 ms and
            // shows the added message. When setMark fails, the animation runs from the new color
            // back to the prior one and no message is shown. All ten color branches follow this
            // pattern with their own color name.
            if (db.setMark(id, utils.getColorCode("SoftGray"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.blue) {
            colorJustCreated = "SoftBlue";

            if (db.setMark(id, utils.getColorCode("SoftBlue"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.pink) {
            colorJustCreated = "SoftPink";

            if (db.setMark(id, utils.getColorCode("SoftPink"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.skyblue) {
            colorJustCreated = "SoftSkyblue";

            if (db.setMark(id, utils.getColorCode("SoftSkyblue"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.marineblue) {
            colorJustCreated = "SoftMarineblue";

            if (db.setMark(id, utils.getColorCode("SoftMarineblue"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.yellow) {
            colorJustCreated = "SoftYellow";

            if (db.setMark(id, utils.getColorCode("SoftYellow"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.orange) {
            colorJustCreated = "SoftOrange";

            if (db.setMark(id, utils.getColorCode("SoftOrange"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.violet) {
            colorJustCreated = "SoftViolet";

            if (db.setMark(id, utils.getColorCode("SoftViolet"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.green) {
            colorJustCreated = "SoftGreen";

            if (db.setMark(id, utils.getColorCode("SoftGreen"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.brown) {
            colorJustCreated = "SoftBrown";

            if (db.setMark(id, utils.getColorCode("SoftBrown"))) {
                utils.animateBackgroundColor(ctx, row, priorColor, utils.getColorByName(ctx, colorJustCreated), 300, 0);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.mark_added_message)), "SHORT", 3);
            } else {
                utils.animateBackgroundColor(ctx, row, utils.getColorByName(ctx, colorJustCreated), priorColor, 300, 0);
            }
        } else if (id2 == R.id.sheet_favorite) {
            if (analytics != null) {
                analytics.logEvent(ctx, "Chapter", "Bottom menu", "Favorites");
            }

            // The sheet's favorite, note, copy and share entries act on the saved verse the same
            // way the context menu items do.
            if (db.toggleBis(id)) {
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.favorite_toggled_on)), "SHORT", 1);
            } else {
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.favorite_toggled_off)), "SHORT", 1);
            }
        } else if (id2 == R.id.sheet_note) {
            if (analytics != null) {
                analytics.logEvent(ctx, "Chapter", "Bottom menu", "Notes");
            }

            NoteManager.instance.openNote(ctx, Integer.parseInt(id), 2);

            notesChanged = true;
        } else if (id2 == R.id.sheet_copy) {
            if (analytics != null) {
                analytics.logEvent(ctx, "Chapter", "Menu", "Copy");
            }

            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService("clipboard");

            if (clipboardManager != null) {
                // The sheet copies only the saved verse text, while the context menu copy item
                // copies the full "Other" share text.
                android.content.ClipData clipboardData = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), textVerse);

                clipboardManager.setPrimaryClip(clipboardData);
                utils.showMessage(ctx, contentRoot, String.valueOf(getResources().getText(R.string.copied_message)), "SHORT", 0);
            }
        } else if (id2 == R.id.sheet_share) {
            if (analytics != null) {
                analytics.logEvent(ctx, "Chapter", "Menu", "Share");
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction("android.intent.action.SEND");
            sendIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_subject));
            sendIntent.putExtra("android.intent.extra.TEXT", stringToSend);
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share_chooser_title));

            startActivity(shareIntent);
        } else if (id2 == R.id.sheet_share_image) {
            if (analytics != null) {
                analytics.logEvent(ctx, "Chapter", "Menu", "Share as img");
            }

            Intent intent = new Intent(ctx, PrecipCyrene.class);

            // The chapter count is looked up from the saved book id, which defaults to 0 when no
            // sheet data was stored.
            intent.putExtra("ChapQuant", db.getChapterCount(bookId));
            intent.putExtra("v_text", textVerse);
            intent.putExtra("b_name", nameOfBook);
            intent.putExtra("v_number", Integer.parseInt(numberOfVerse));
            intent.putExtra("c_number", chapter);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", utils.getRandomBackground(ctx));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        view.setSelected(true);

        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    }

    /**
     * Saves the verse the sheet acts on into preferences, where onColorSelected reads it back,
     * then builds and shows the color sheet on the UI thread.
     */
    public void showMarkSheet(final String verseId, final int position, final int preColor, final String verseNumber, final String textVerse, final String nameOfBook, final int chapter, final int bookId) {
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", preColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("ver_number", verseNumber);
                editor.putString("ver_text", textVerse);
                editor.putString("ver_nombre_libro", nameOfBook);
                // apply writes the editor to memory before returning and to disk later, so
                // onColorSelected can read these values right away.
                editor.apply();

                // Layouts are chosen by API level: sheet_mark_verse on Lollipop (API 21) and
                // later, sheet_mark_verse_compat below.
                int sheet = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.sheet_mark_verse : R.layout.sheet_mark_verse_compat;
                View markSheet = getLayoutInflater().inflate(sheet, null);

                bottomSheetDialog = new BottomSheetDialog(VerseListActivity.this);
                bottomSheetDialog.setContentView(markSheet);

                // The dialog is kept in bottomSheetDialog in either case but shown only while the
                // activity is not finishing; onPause and onDestroy dismiss it.
                if (loaderOwner != null && !loaderOwner.isFinishing()) {
                    bottomSheetDialog.show();
                }
            }
        });
    }
}
