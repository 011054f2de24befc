/*
 * Shows the highlighted verses read from highlightsUri in a list, with a header row, and lets the
 * user act on each verse through a context menu. onCreate starts a CursorLoader with id 0x70 and
 * builds the list, the loading overlay and an anonymous NoteCursorAdapter subclass. onLoadFinished
 * hands the cursor to the adapter. getView then adds the book name, mark colour, commentary and
 * note for each row. Every change made from the menu (favorite, unmark) and every return from the
 * note screen restarts loader 0x70, so the list re-queries. The cursor field is overwritten both
 * by getView and by onContextItemSelected, so it holds whichever cursor the adapter had at the
 * last of those calls.
 */
package la.bible.catholique.lavaiportait;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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

import dialogs.NoteManager;
import adapters.NoteCursorAdapter;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.JeschaLimport;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.activities.SubscriptionActivity;

public class ParaiRassas extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * defaultColor is the background of unmarked rows, and onCreateContextMenu compares against it
	 * to tell marked from unmarked. fontSize comes from prefs and is applied in onResume.
	 * scrollToVerse comes from the "Ver" extra, and 0 means no scrolling.
	 */
	private int defaultColor,fontSize,scrollToVerse;
	/**
	 * Used both as the loader's query URI and as the URI notified after a verse is unmarked.
	 */
	private final Uri highlightsUri = JeschaLimport.getInstance().highlightsUri;
	private TextView headerView;
	private ListView verseList;
	/**
	 * Set to the holder of the most recently bound row in getView and cleared in onDestroy.
	 */
	private NoteCursorAdapter.ViewHolder currentHolder;
	private NoteCursorAdapter adapter;
	private AppCompatActivity loaderOwner;
	/**
	 * Set only when the note screen is opened from the menu, so onDestroy closes NoteManager only
	 * in that case.
	 */
	private boolean noteAdded;
	private Cursor cursor;
	private ViewGroup rootView;
	private RelativeLayout loadingView;
	/**
	 * Column names paired in order with view ids: "texto" with the verse text view, "numero" with
	 * the verse number, "capitulo" with the chapter.
	 */
	String[] from = {"texto", "numero", "capitulo" };
	int[] to = { R.id.uprofiVingt, R.id.ver_num, R.id.ver_chap };

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor from the adapter and closes it, so the list stops reading from a
		// cursor the loader is letting go.
		if (adapter != null) {
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The overlay is hidden after every finished load, even when data is null or closed.
		loadingView.setVisibility(View.INVISIBLE);
		if (data != null && !data.isClosed()) {
			adapter.swapCursor(data);
			// An empty result still replaces the adapter's cursor; only the long message tells the
			// user there are no rows.
			if (data.getCount()==0) utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.npressoiMangen)), "LONG", 0);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// The note dialog reopens this screen with "From" once a note is saved or deleted.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// loaderOwner is this activity, so this reloads the same loader that onCreate started and
		// the list shows the changed notes.
		LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The header row counts as position 0, so position 1 is the first verse and maps to cursor
		// row 0 on the next lines.
		int position = info.position;
		// The adapter's cursor is re-read because a load may have swapped it since the last row
		// was bound.
		cursor = adapter.getCursor();
		// the list starts with a header row
		cursor.moveToPosition(position -1);

		if (cursor.getCount()!=0){
			if (cursor != null) {
				LinearLayout targetView = (LinearLayout) info.targetView;
				// The row's tag is the adapter's ViewHolder, so the values below are the texts
				// getView displayed, not raw cursor columns.
				NoteCursorAdapter.ViewHolder vH = (NoteCursorAdapter.ViewHolder) targetView.getTag();
				TextView verseNumberView = vH.verseNumber;
				TextView bookVtext = vH.verseText;
				TextView commentView = vH.comment;
				TextView noteView = vH.note;
				TextView chapterView = vH.chapter;
				TextView verBook = vH.bookName;

				// The list item id is used as the verse id for favorites, marks and notes.
				String verseId = String.valueOf(info.id);
				String verse = String.valueOf(verseNumberView.getText());
				// getView shows the chapter as "12:", so the colon is stripped to get back "12",
				// which share-as-image parses as an int.
				String chapter = String.valueOf(chapterView.getText()).replace(":", "");
				String bookVTexts = String.valueOf(bookVtext.getText());
				String bookVName = String.valueOf(verBook.getText());
				String comment = String.valueOf(commentView.getText());
				String note = String.valueOf(noteView.getText());
				// The three share variants are built before the item is known, so every branch
				// below can use them.
				String facebookText = utils.buildShareText(context,"FB", bookVName, chapter, verse, bookVTexts);
				String shareText = utils.buildShareText(context,"Other", bookVName, chapter, verse, bookVTexts);
				String whatsAppText = utils.buildShareText(context,"WA", bookVName, chapter, verse, bookVTexts);

				int itemId = item.getItemId();

				if (itemId == R.id.fav) {
					// The boolean returned by toggleFavorite picks which of the two messages is
					// shown, and the list is then reloaded.
					if (dbHelper.toggleFavorite(verseId)) {
						utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.jrubenRenvoya)), "SHORT", 1);

					} else {
						utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kconfiaQopnu)), "SHORT", 1);
					}
					LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, this);
					return (true);
				}

				if (itemId == R.id.share) {

					// A generic text share offered through the system chooser.
					Intent i = new Intent();

					i.setAction(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jconfusiJezab));
					i.putExtra(Intent.EXTRA_TEXT, shareText);
					i.setType("text/plain");

					startActivity(Intent.createChooser(i, getResources().getString(R.string.toffenSouleve)));

					return (true);
				}
				if (itemId == R.id.whats) {
					// When WhatsApp is not installed, the item does nothing but still reports the
					// selection as handled.
					if (utils.isWhatsAppInstalled(context)){
						try{
							if (tracker != null) tracker.logEvent(context,"Chapter", "Menu", "Whatsapp");
							Intent i = new Intent();
							i.setAction(Intent.ACTION_SEND);
							// setPackage limits the send to that app. If it cannot take the
							// intent, the exception is swallowed and nothing is shown.
							i.setPackage("com.whatsapp");
							i.putExtra(Intent.EXTRA_TEXT, whatsAppText);
							i.setType("text/plain");
							this.startActivity(i);
						}catch (ActivityNotFoundException ignored){
						}}
					return (true);
				}
				if (itemId == R.id.face) {
					if (tracker != null) tracker.logEvent(context,"Chapter", "Menu", "Facebook");
					// The Facebook dialog gets the verse as its quote and a store link built from
					// this app's package name with referrer parameters.
					ShareLinkContent content = new ShareLinkContent.Builder()
							.setQuote(facebookText)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName()))
							.build();
					new ShareDialog(this).show(content);

					return (true);
				}
				if (itemId == R.id.note) {
					// verseId came from the list item id and is parsed back to an int for the note
					// screen.
					NoteManager.instance.openNote(context, Integer.parseInt(verseId), 3);
					// Makes onDestroy close NoteManager, because the note screen may have
					// changed notes.
					noteAdded = true;
					return (true);
				}
				if (itemId == R.id.copy) {
					// Copies the plain share text, labelled with the app name.
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); //gets a handle to the clipboard service
					if (clipboard != null) {
						ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
						clipboard.setPrimaryClip(clip);
						utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.winhabiPiller)), "SHORT", 0);
					}

					return (true);
				}
				if (itemId == R.id.copycom) {
					// The comment is copied only when it is not empty, but the item counts as
					// handled either way.
					if (!comment.equals("")) {
					ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); //gets a handle to the clipboard service
					if (clipboard2 != null) {
						ClipData clip1 = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
						clipboard2.setPrimaryClip(clip1);
						utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.winhabiPiller)), "SHORT", 0);
					}
				}
				return (true);
				}

				// copies the verse note, item added in onCreateContextMenu
				if (itemId == 7777) {
					ClipboardManager clipboard3 = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); //gets a handle to the clipboard service
					if (clipboard3 != null) {
						ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
						clipboard3.setPrimaryClip(clip);
						utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.winhabiPiller)), "SHORT", 0);
					}

					return (true);
				}

				if (itemId == R.id.mark) {
					// Mark 0 is what getView treats as unmarked. notifyChange informs observers of
					// highlightsUri, and the restart re-queries this list.
					dbHelper.setMark(verseId, 0);
					utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.btraitezBalaam)), "SHORT", 0);
					context.getContentResolver().notifyChange(highlightsUri, null);
					LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, this);
					return (true);
				}

				if (itemId == R.id.share_as_img) {
					if (tracker != null) tracker.logEvent(context,"Chapter", "Menu", "Share with img");

					// Reads the "libro" column at the row chosen by moveToPosition above, which is
					// why that positioning must match the tapped item.
					int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

					int chapterCount = dbHelper.getChapterCount(bookId);
					Intent shareIntent = new Intent(context, PrecipCyrene.class);
					shareIntent.putExtra("ChapQuant", chapterCount);
					shareIntent.putExtra("v_text", bookVTexts);
					shareIntent.putExtra("b_name", bookVName);
					// Verse and chapter are parsed from the displayed texts, so non-numeric text
					// would throw NumberFormatException here.
					shareIntent.putExtra("v_number", Integer.parseInt(verse));
					shareIntent.putExtra("c_number", Integer.parseInt(chapter));
					shareIntent.putExtra("b_id", bookId);
					shareIntent.putExtra("imgBg", utils.getRandomBackground(context));
					shareIntent.putExtra("ref", "Verses");
					shareIntent.putExtra("from", "verse");
					// A fresh timestamp action makes each launch's intent differ from earlier
					// ones.
					shareIntent.setAction(Long.toString(System.currentTimeMillis()));
					startActivity(shareIntent);
					return (true);
				}
			}
		}
		// Reached for item ids not handled above or when the cursor has no rows.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apprenn_reposez);
		// Kept so that the anonymous listeners can restart the loader with this activity as owner.
		loaderOwner = this;

		utils.setupWindow(context, getWindow());

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater inflater = LayoutInflater.from(this);

			// Display custom layout within actionbar
			View content = inflater.inflate(R.layout.coudees_comman, null);
			headerView = content.findViewById(R.id.opartsReposer);
			actionBar.setCustomView(content);

			actionBar.setDisplayShowCustomEnabled(true);
		}

		ParlerLorien.screenState = 0;
		if (tracker != null) tracker.logScreenView(this,"Highlighted");
		headerView.setText(getResources().getString(R.string.qpromiMetal));

		fontSize = prefs.getInt("fontSize", 0);
		// Stored in shared static state that getView passes to formatVerseText for every row.
		ParlerLorien.textFormat = prefs.getString("llapprParlait", "DEFAULT");

		// The loader starts before the adapter exists, and forceLoad begins the query at once.
		// Results arrive later through onLoadFinished, which uses the adapter.
		LoaderManager.getInstance(this).initLoader(0x70, null, this).forceLoad(); //loader

		defaultColor = getResources().getColor(R.color.otransRache);

		rootView = findViewById(android.R.id.content);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			// Used later as a ListView position, in which the header row is position 0.
			scrollToVerse = extras.getInt("Ver");

		}

		verseList = findViewById(R.id.pentieEzrica);
		verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// A full-screen overlay with a spinner, added over the content and hidden in
		// onLoadFinished.
		loadingView = new RelativeLayout(this);

		loadingView.setBackgroundColor(getResources().getColor(R.color.otransRache));
		ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		loadingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingBar.setIndeterminate(true);

		// The same spinner is also the list's empty view, although it is then placed inside the
		// overlay.
		verseList.setEmptyView(loadingBar);

		// These 100 by 100 pixel centred params replace the MATCH_PARENT params given to the bar
		// earlier, because addView applies them.
		RelativeLayout.LayoutParams loadingRules = new RelativeLayout.LayoutParams(100, 100);
		loadingRules.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.addView(loadingBar, loadingRules);
		rootView.addView(loadingView);

		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.qpromiMetal));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.igabaaCorromp));

		header.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15), 0, utils.dpToPx(context, 15));
		header.setGravity(Gravity.START);

		// A new TextView usually has no layout params yet, so the else branch normally runs. The
		// header needs AbsListView params because it lives inside the ListView.
		AbsListView.LayoutParams parms = (AbsListView.LayoutParams) header.getLayoutParams();
		if (parms != null) {
			parms.width = AbsListView.LayoutParams.MATCH_PARENT;
			parms.height = AbsListView.LayoutParams.WRAP_CONTENT;
		} else {
			parms = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
		}
		header.setLayoutParams(parms);

		// Passing false makes the header unselectable. It still takes position 0, which is the
		// cause of the minus one in onContextItemSelected.
		verseList.addHeaderView(header, null, false);

		// The adapter starts with no cursor and gets one in onLoadFinished.
		adapter = new NoteCursorAdapter(this, R.layout.compter_toujou, null, from, to, 2, 1) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// super binds the from/to columns first, and this override then reformats and
				// extends what was bound.
				final View v = super.getView(position, convertView, parent);

				currentHolder = (ViewHolder) v.getTag();
				// Column reads below rely on the adapter's cursor being positioned at the row just
				// bound.
				cursor = getCursor();

				TextView scriptureTexts = currentHolder.verseText;
				TextView verseNumberView = currentHolder.verseNumber;
				TextView chapterView = currentHolder.chapter;
				TextView bookname = currentHolder.bookName;
				final TextView commentView = currentHolder.comment;
				final TextView noteView = currentHolder.note;
				final ImageView settings = currentHolder.menuButton;
				final ImageView share = currentHolder.shareButton;

				// Chapter and verse are read before the chapter view is rewritten with a colon,
				// and both are parsed as ints below.
				final String chapter = chapterView.getText().toString();
				final String verse = verseNumberView.getText().toString();
				String verseText = scriptureTexts.getText().toString();
				verseText = utils.formatVerseText(verseText, ParlerLorien.textFormat);

				// A mark of "0" means unmarked. Any other value is a number that selects the row
				// colour.
				String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

				int chapterNum = Integer.parseInt(chapter);
				int verseNum = Integer.parseInt(verse);

				int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				int bookNumber = dbHelper.getBookNumber(bookId);
				String bookName = dbHelper.getBookName(bookId);
				final String shareText = verseText;

				scriptureTexts.setText(Html.fromHtml(verseText));
				bookname.setText(bookName);

				// The added colon is what onContextItemSelected strips again.
				chapterView.setText(String.format("%s:", chapter));

				if (!mark.equals("0")) {
					v.setBackgroundColor(utils.getColorByName(context, utils.getColorName(Integer.parseInt(mark))));
					// In modType 2, marked rows also get recoloured icons and labels.
					if (prefs.getInt("modType", 1) == 2) {
						share.setColorFilter(context.getResources().getColor(R.color.grevetDescen));
						settings.setColorFilter(context.getResources().getColor(R.color.udaloheChars));
						chapterView.setTextColor(context.getResources().getColor(R.color.udaloheChars));
						verseNumberView.setTextColor(context.getResources().getColor(R.color.udaloheChars));
						bookname.setTextColor(context.getResources().getColor(R.color.udaloheChars));
					}
				} else {
					// Unmarked rows get defaultColor exactly, which onCreateContextMenu relies on
					// to detect them.
					v.setBackgroundColor(defaultColor);
					share.setColorFilter(context.getResources().getColor(R.color.nemmenLibati));
					settings.setColorFilter(context.getResources().getColor(R.color.igabaaCorromp));
					chapterView.setTextColor(context.getResources().getColor(R.color.grevetDescen));
					verseNumberView.setTextColor(context.getResources().getColor(R.color.grevetDescen));
					bookname.setTextColor(context.getResources().getColor(R.color.grevetDescen));
				}
				// A bis value of "1" shows the verse in italics, and anything else shows it
				// normally.
				if (bis.equals("1")) {
					scriptureTexts.setTypeface(null, Typeface.ITALIC);
				} else {
					scriptureTexts.setTypeface(null, Typeface.NORMAL);
				}
				// The string resource acts as a switch, with "1" turning the commentary on.
				String commentsEnabled = getResources().getString(R.string.hvoudrEntrep);
				if (commentsEnabled.equals("1")) {
					String comment;
					comment = dbHelper.getCommentary(bookNumber, chapterNum, verseNum);

					// A missing commentary hides the view and clears its text, so the context menu
					// sees "" and hides the copy-comment item.
					if (comment != null) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(comment));
					} else {
                        commentView.setVisibility(View.GONE);
                        commentView.setText("");
					}
				} else {
                    commentView.setVisibility(View.GONE);
                    commentView.setText("");
				}
				String notesEnabled = getResources().getString(R.string.tentrailEsclave);
				if (notesEnabled.equals("1")) {
					final String note = dbHelper.getNote(bookNumber, chapterNum, verseNum);
					if (note != null) {
						// Only the part before the first '|' is shown. For example, "my note|x"
						// shows "my note", and a note without '|' is shown whole.
						String[] separated = note.split("\\|");

						noteView.setVisibility(View.VISIBLE);
						noteView.setText(separated[0]);

					} else {
						noteView.setVisibility(View.GONE);
						noteView.setText("");
					}
				} else {
					noteView.setVisibility(View.GONE);
					noteView.setText("");
				}

				// The row's listeners capture this row's values, so a recycled view always opens
				// the verse it is currently showing.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						utils.openChapter(context, bookName, chapterNum, bookId, verseNum, dbHelper.getChapterCount(bookId), 0);
					}
				});
				settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the context menu from the row's menu button.
						openContextMenu(v);
					}
				});
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The Facebook text is built at click time from the formatted verse text
						// of this row.
						String facebookText = utils.buildShareText(context,"FB", bookName, chapter, verse, shareText);
						if (tracker != null) tracker.logEvent(context,"Verse", "Menu", "Facebook");
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setQuote(facebookText)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
								.build();
						new ShareDialog(ParaiRassas.this).show(content);
					}
				});
				return v;
			}
		};

		verseList.setAdapter(adapter);

		registerForContextMenu(verseList);

		verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				view.setSelected(true);
				// A plain item click marks the row as selected and reloads the list.
				LoaderManager.getInstance(loaderOwner).restartLoader(0x70, null, ParaiRassas.this);
			}
		});
		if (scrollToVerse != 0 ) {
			// Posted so the selection is applied after the list has been laid out.
			verseList.post(new Runnable() {
				@Override
				public void run() {
					verseList.setSelection(scrollToVerse);
				}
			});
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater().inflate(R.menu.espion_galgal, menu);

		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copycom = menu.findItem(R.id.copycom);
		MenuItem listenPause = menu.findItem(R.id.listen);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		LinearLayout layout = (LinearLayout) info.targetView;

		// Reads back the texts getView put in the row, to decide which items to show.
		NoteCursorAdapter.ViewHolder vH = (NoteCursorAdapter.ViewHolder) layout.getTag();
		TextView commentView = vH.comment;
		TextView noteView = vH.note;

		String verseId = String.valueOf(info.id);
		String commentText = String.valueOf(commentView.getText());
		String noteText = String.valueOf(noteView.getText());

		// The listen item never appears on this screen.
		listenPause.setVisible(false);

		// Copy-comment is hidden when commentary is switched off, when the comment is empty, or
		// when it equals the copied-message text.
		String commentsEnabled = getResources().getString(R.string.hvoudrEntrep);

		if (commentsEnabled.equals("0"))
			copycom.setVisible(false);
		if (commentText.equals("") || commentText.contentEquals(context.getResources().getText(R.string.winhabiPiller)))
			copycom.setVisible(false);

		// With notes switched off, the note item is hidden. Otherwise a real note retitles the
		// item and adds item 7777 at order 9, which is handled in onContextItemSelected.
		String notesEnabled = getResources().getString(R.string.tentrailEsclave);

		if (notesEnabled.equals("0"))
			note.setVisible(false);
		else if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(R.string.dmalochChamb)))
		{
			note.setTitle(getResources().getText(R.string.rargenTetre));
            menu.add(0,7777,9,context.getResources().getText(R.string.bviaxqExpliq));
		}

		// Matches the installed check made again when the item is chosen.
		whats.setVisible(utils.isWhatsAppInstalled(context));
		// The favorite item's title reflects the verse's current state.
		if (dbHelper.isFavorite(verseId))
			fav.setTitle(getResources().getText(R.string.ddetouIgnoron));

		// setBackgroundColor leaves a ColorDrawable, which the cast relies on. A row is treated as
		// unmarked only when its color equals defaultColor.
		if (((ColorDrawable) layout.getBackground()).getColor() == defaultColor)
			mark.setTitle(getResources().getText(R.string.rantiquParvis));
		else mark.setTitle(getResources().getText(R.string.sphilisEteind));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.jacques_peuple, menu);
		MenuItem highl = menu.findItem(R.id.menu_high);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem videoV = menu.findItem(R.id.menu_video);

		// The store and video items show only when their features, "str" and "vid", are enabled.
		// The highlights item is always hidden here.
		if (!utils.isFeatureEnabled(context, "str")) store.setVisible(false);
		if (!utils.isFeatureEnabled(context, "vid")) videoV.setVisible(false);
		highl.setVisible(false);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adapter != null) {

			// The cursor is detached from the adapter before the field's cursor is closed.
			adapter.swapCursor(null);

		}
		if (cursor != null) {

			cursor.close();
		}

		if (verseList != null) {

			verseList.setAdapter(null);

		}

		if (currentHolder != null) {

			currentHolder = null;
		}

		// NoteManager is closed only if the note screen was opened from this activity.
		if (noteAdded) {
			NoteManager.instance.close();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_ads) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Remove ads");
			String s1 = context.getResources().getString(R.string.clargenPrepara);
			String s2 = context.getResources().getString(R.string.xabsenSeras);
			// The subscription screen opens only when both strings are non-empty, but the item is
			// reported as handled either way.
			if (!s1.equals("") && !s2.equals("")) {
				i = new Intent(this, SubscriptionActivity.class);
				startActivity(i);
			}
			return true;
		}

		if (itemId == R.id.menu_fav) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Favorites");
			i = new Intent(this, HasarsPendant.class);
			startActivity(i);
			return true;
		}

		if (itemId == R.id.menu_notes) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Notes");
			i = new Intent(this, VerseListActivity.class);
			startActivity(i);
			return true;
		}
		if (itemId == R.id.menu_store) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Store");
			utils.openFeature(context, "str");
			return true;
		}
		if (itemId == R.id.menu_video) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Video");
			utils.openFeature(context, "vid");
			return true;
		}
		if (itemId == R.id.menu_settings) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Settings");
			i = new Intent(this, JethraiNinive.class);
			startActivity(i);
			return true;
		}
		if (itemId == R.id.menu_feedback) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Feedback");
			// The feedback mail goes through a chooser limited to the message/rfc822 type, with
			// the package name in the subject.
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.iexaucPoisson) });
			email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.olatteOrnemen) + ": " + getPackageName());
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, getResources().getString(R.string.lbethleSelev)));
			return true;
		}
		if (itemId == R.id.menu_home) {
			if (tracker != null) tracker.logEvent(context,"High menu", "Click", "Home");
			i = new Intent(this, BibleBooksActivity.class);
			startActivity(i);
			return true;
		}
		if (itemId == android.R.id.home) {
			// After going back, the call also falls through to super with the same item.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Configuration config = getResources().getConfiguration();
		// font size setting becomes the fraction digits of the scale, e.g. 2 -> 1.2
		String scaleText = "1." + fontSize + "f";
		utils.applyFontScale(this, config, Float.parseFloat(scaleText));
		// "ExtraData" is reset to an empty string on every resume.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No projection, selection or sort order is given, so the provider returns every column
		// and row it chooses for highlightsUri.
		return new CursorLoader(context, highlightsUri, null, null, null, null);
	}

}
