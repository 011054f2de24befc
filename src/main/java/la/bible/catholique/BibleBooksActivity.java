/*
 * Shows a grid of book names for one of three tabs and opens ChaptersActivity for the tapped book.
 * The rows come through a CursorLoader that queries a content URI held by JeschaLimport. selectTab
 * records which URI is current and schedules a delayed scroll toward the last opened book; the tab
 * click handlers then restart the loader, so onCreateLoader queries that URI and onLoadFinished
 * swaps the new cursor into bookAdapter. Swipes on the grid move to a neighbouring tab by clicking
 * that tab's view. Startup counts launches and may schedule a notification or show the tool or
 * rate dialogs, and onResume forwards a stored "ExtraData" request to another screen.
 */
package la.bible.catholique;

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
import android.view.MenuInflater;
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

import adapters.BookCursorAdapter;
import gestures.SwipeListener;

import java.util.ArrayList;

import la.bible.catholique.activities.ChaptersActivity;
import la.bible.catholique.activities.SubscriptionActivity;
import la.bible.catholique.gutedbienvei.NoffrirMoise;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.ParaiRassas;
import la.bible.catholique.viennenflagel.JeschaLimport;
import la.bible.catholique.lavaiportait.VerseListActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class BibleBooksActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Value of the "Ref" extra; it falls back to "nulo" when missing or empty, so the equals
	 * checks in onCreate never see null.
	 */
	private String launchSource = "nulo";
	/**
	 * URI the loader queries, set by selectTab and compared by reference with the three
	 * JeschaLimport URIs to tell which tab is active.
	 */
	private Uri currentTab;
	/**
	 * Static and public, so every instance shares it. It is parsed from a string resource in
	 * onCreate, and selectTab uses it as the boundary that splits lastPosition between the second
	 * and third tabs.
	 */
	public static int tabPageSize;
	private SharedPreferences.Editor prefEditor;
	private GridView bookGrid;
	private TextView selectedBookView;
	private TextView headerTitle;
	private Dialog exitDialog;
	private Dialog rateDialog;
	private Dialog toolDialog;
	private TextView tabViewFirst;
	private TextView tabViewSecond;
	private TextView tabViewThird;
	private BookCursorAdapter bookAdapter;
	private AppCompatActivity hostActivity;
	/**
	 * Book id saved under "lastBook" when a book is tapped; it is read once in onCreate and used
	 * only to choose the scroll target.
	 */
	private int lastPosition;
	/**
	 * Stored setting that onResume turns into a font scale factor.
	 */
	private int fontSize;
	/**
	 * AppCompatDelegate night mode stored as "modType"; the menu toggles it between 1
	 * (MODE_NIGHT_NO) and 2 (MODE_NIGHT_YES).
	 */
	private int themeMode;
	/**
	 * Request read from "ExtraData" in onCreate; onResume opens the matching screen and clears it.
	 */
	private String pendingExtra;
	/**
	 * Most recent scroll posted by scrollGridToPosition, kept so onPause and onDestroy can remove
	 * it before it runs.
	 */
	private Runnable scrollRunnable;
	private BookCursorAdapter.Listener adapterListener;

	/**
	 * Together with rowViewIds, this maps the cursor column "nombre" to the text view of each grid
	 * cell; the two arrays must keep the same length and order.
	 */
	private final String[] columnNames = new String[] { "nombre" };
	private final int[] rowViewIds = new int[] { R.id.habrahTribu };
	/**
	 * Detaches the cursor from the adapter when the loader is reset, so the grid stops reading
	 * from it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (bookAdapter != null) {
			final Cursor old = bookAdapter.swapCursor(null);
			if (old != null) {
				old.close();
			}
		}
	}

	/**
	 * The scroll is posted to run 500 ms later, and the runnable is stored in scrollRunnable so
	 * lifecycle methods can cancel it. A null grid schedules nothing.
	 */
	public void scrollGridToPosition(final GridView gridView, final int position) {
		if (gridView != null) {
			scrollRunnable = new Runnable() {
				@Override
				public void run() {
					// Position 0 does nothing. Otherwise the row before the target is selected,
					// then a 120 ms smooth scroll brings the row two before it to the top; for
					// position 5 that selects 4 and scrolls row 3 to the top.
					if (position > 0) {
						gridView.setSelection(position - 1);

						gridView.smoothScrollToPositionFromTop(position - 2,
								0, 120);
					}
				}
			};
			gridView.postDelayed(scrollRunnable, 500);
		}
	}

	/**
	 * Cycles through the tabs in the order first, second, third. "next" from the third tab goes
	 * back to the first, and "prev" from the first goes to the third. Clicking the tab view runs
	 * its full click handler, so the saved tab, highlight and loader restart all happen. Any other
	 * direction, or a currentTab matching none of the URIs, does nothing.
	 */
	public void clickTabNeighbor(final String direction) {
		switch (direction) {
		case "prev":
			if (currentTab == JeschaLimport.getInstance().booksUri) {
				tabViewThird.performClick();
			} else if (currentTab == JeschaLimport.getInstance().booksOldUri) {
				tabViewFirst.performClick();
			} else if (currentTab == JeschaLimport.getInstance().booksNewUri) {
				tabViewSecond.performClick();
			}
			break;
		case "next":
			if (currentTab == JeschaLimport.getInstance().booksUri) {
				tabViewSecond.performClick();
			} else if (currentTab == JeschaLimport.getInstance().booksOldUri) {
				tabViewThird.performClick();
			} else if (currentTab == JeschaLimport.getInstance().booksNewUri) {
				tabViewFirst.performClick();
			}
			break;
		}
	}

	/**
	 * Highlights one tab, sets currentTab to its URI and schedules a scroll. It does not reload,
	 * so a caller that changes tabs must restart the loader afterwards. An unknown name falls into
	 * the default case and picks the first tab.
	 */
	@SuppressWarnings("deprecation")
	public void selectTab(final String tab, final GridView gridView) {
		switch (tab) {
		case "onobserBlasph":
		default:
			tabViewFirst.setBackgroundResource(R.drawable.prophet_renomme);
			tabViewThird.setBackgroundResource(0);
			tabViewSecond.setBackgroundResource(0);
			tabViewFirst.setTextColor(getResources().getColor(
					R.color.udaloheChars));
			tabViewThird.setTextColor(Color.WHITE);
			tabViewSecond.setTextColor(Color.WHITE);

			// The first tab scrolls straight to lastPosition with no adjustment.
			currentTab = JeschaLimport.getInstance().booksUri;
			scrollGridToPosition(gridView, lastPosition);
			break;
		case "wxijaeBruyan":
			tabViewSecond.setBackgroundResource(R.drawable.prophet_renomme);
			tabViewThird.setBackgroundResource(0);
			tabViewFirst.setBackgroundResource(0);

			tabViewFirst.setTextColor(Color.WHITE);
			tabViewThird.setTextColor(Color.WHITE);
			tabViewSecond.setTextColor(getResources().getColor(
					R.color.udaloheChars));
			currentTab = JeschaLimport.getInstance().booksOldUri;
			// scroll to the position
			if (lastPosition > tabPageSize) {
				scrollGridToPosition(gridView, 0);
			} else {
				scrollGridToPosition(gridView, lastPosition);
			}
			break;
		case "dleveraAudeva":
			tabViewThird.setBackgroundResource(R.drawable.prophet_renomme);
			tabViewFirst.setBackgroundResource(0);
			tabViewSecond.setBackgroundResource(0);
			tabViewFirst.setTextColor(Color.WHITE);
			tabViewThird.setTextColor(getResources().getColor(
					R.color.udaloheChars));
			tabViewSecond.setTextColor(Color.WHITE);

			currentTab = JeschaLimport.getInstance().booksNewUri;
			// scroll to the position
			if (lastPosition < tabPageSize) {
				// scroll to the beginning
				scrollGridToPosition(gridView, 0);
			} else {
				scrollGridToPosition(gridView, lastPosition - tabPageSize);
			}
			break;
		}

	}

	/**
	 * Only an open cursor is handed to the adapter. swapCursor does not close the previous cursor,
	 * which the loader manages.
	 */
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			bookAdapter.swapCursor(cursor);
		}
	}

	/**
	 * Replaces the default back behaviour: back never finishes the activity directly but builds a
	 * new exit dialog on each press. The dialog is shown only while the activity is not finishing,
	 * but the button handlers are attached either way.
	 */
	@Override
	public void onBackPressed() {
		exitDialog = new Dialog(BibleBooksActivity.this, R.style.popupRationaleStyle);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCancelable(true);

		LinearLayout endDialog = (LinearLayout) (LayoutInflater.from(BibleBooksActivity.this))
				.inflate(R.layout.seign_propres, null);

		Button yes = endDialog.findViewById(R.id.yes);
		Button more = endDialog.findViewById(R.id.more);
		Button no = endDialog.findViewById(R.id.no);
		ImageView exitCross = endDialog
				.findViewById(R.id.cruz_de_salir);
		exitDialog.setContentView(endDialog);

		if (hostActivity != null && !hostActivity.isFinishing()) {
			exitDialog.show();
		}

		// Marks the app inactive, then finishes this activity and those below it in the task that
		// share its affinity.
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				exitDialog.dismiss();
				exitDialog.cancel();

				appUtils.setAppActive(getApplicationContext(), false);
				BibleBooksActivity.this.finishAffinity();
			}
		});

		// Opens the link from R.string.osachezCartha in a viewer, then exits the same way as the
		// yes button.
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDialog.dismiss();
				exitDialog.cancel();
				if (analytics != null) {
					analytics.logEvent(context, "Exit menu", "Button",
							"More");
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri
						.parse(getString(R.string.osachezCartha)));
				BibleBooksActivity.this.startActivity(browserIntent);
				appUtils.setAppActive(getApplicationContext(), false);
				BibleBooksActivity.this.finishAffinity();
			}
		});

		// Only closes the dialog; the activity stays open.
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				exitDialog.dismiss();
			}
		});

		exitCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (exitDialog != null) {
					exitDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Order matters here. The tab views and tabPageSize must be ready before selectTab runs, and
	 * selectTab must set currentTab before initLoader reaches onCreateLoader. The adapter starts
	 * with no cursor until onLoadFinished fills it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eclate_chatiez);
		hostActivity = BibleBooksActivity.this;

		// Each set of services is started only when its AppState flag is false and appUtils
		// reports the device online.
		if (!AppState.servicesReady && appUtils.isOnline(context)) {
			appUtils.initServices(context.getApplicationContext());
		}

		if (!AppState.extraServicesReady && appUtils.isOnline(context)) {
			appUtils.initExtraServices(context.getApplicationContext());
		}

		appUtils.setupWindow(context, getWindow());

		tabViewFirst = findViewById(R.id.onobserBlasph);
		tabViewSecond = findViewById(R.id.wxijaeBruyan);
		tabViewThird = findViewById(R.id.dleveraAudeva);

		// parseInt throws NumberFormatException if the resource string is not an integer.
		tabPageSize = Integer.parseInt(context
				.getString(R.string.hbienveMechant));

		LinearLayout switcher = findViewById(R.id.pbalancEmporta);
		// With a value below 30 the tab switcher layout is hidden, leaving the grid on whichever
		// tab selectTab picks.
		if (tabPageSize < 30) {
			switcher.setVisibility(View.GONE);
		}

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(BibleBooksActivity.this);

		// application prefs
		AppState.selectedOption = prefs.getString("llapprParlait", "DEFAULT");
		fontSize = prefs.getInt("fontSize", 0);
		lastPosition = prefs.getInt("lastBook", 0);
		String lastTab = prefs.getString("lastTab", "onobserBlasph");
		int numRun = prefs.getInt("numRun", 0);
		int isBgTimerSet = prefs.getInt("isAlarm", 0);

		// The default 1 equals AppCompatDelegate.MODE_NIGHT_NO.
		themeMode = (prefs.getInt("modType", 1));

		String timeDefault = appUtils.getDefaultTime();

		// Read from the default preferences, not from prefs. It is expected as "hours:minutes",
		// because the alarm setup below splits it on ":".
		String timeStored = defaultPrefs.getString("verTime", timeDefault);
		pendingExtra = prefs.getString("ExtraData", "");
		int isDialogShown = prefs.getInt("rateMeNow", 0);

		int isToolDialogShown = prefs.getInt("rateMeTool", 0);

		// The current grant states are copied into the default preferences on every create.
		// Overlay permission counts as false below API 23, where Settings.canDrawOverlays does not
		// exist.
		boolean haveLocation = EasyPermissions.hasPermissions(
				hostActivity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
		boolean havePhoneState = EasyPermissions.hasPermissions(
				hostActivity.getApplicationContext(), "android.permission.READ_PHONE_STATE");
		boolean haveOverlayPermission = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(context)) {
				haveOverlayPermission = true;
			}
		}
		defaultPrefs.edit().putBoolean("pref_perm_location", haveLocation)
				.apply();
		defaultPrefs.edit().putBoolean("pref_perm_state", havePhoneState).apply();
		defaultPrefs.edit().putBoolean("pref_perm_overlay", haveOverlayPermission)
				.apply();

		// load preferences
		PreferenceManager.setDefaultValues(
				BibleBooksActivity.this,
				R.xml.pref, false);

		// Shared editor used later by the tab and grid click handlers.
		prefEditor = prefs.edit();

		// Applies the stored night mode on each create; the menu toggle changes it and recreates
		// the activity.
		AppCompatDelegate.setDefaultNightMode(themeMode);


		Intent in = getIntent();
		Bundle extras = in.getExtras();
		if (extras != null && !extras.isEmpty()) {
			launchSource = extras.getString("Ref");
		}
		if (launchSource == null || launchSource.isEmpty()) {
			launchSource = "nulo";
		}

		if (analytics != null) {
			analytics.logScreenView(BibleBooksActivity.this, "Home");
		}

		// Launch bookkeeping runs only on a fresh start from "Splash" or "IntroActivity". A
		// recreate has a saved state and skips it, so the night-mode toggle does not count as a
		// run.
		if (savedInstanceState == null && (launchSource.equals("Splash")
				|| launchSource.equals("IntroActivity"))) {
			numRun = numRun + 1;
			prefs.edit().putInt("numRun", numRun).apply();

			// initialize alarm manager
			if (isBgTimerSet == 0) {
				if (getResources().getString(R.string.eexerceVpfgc)
						.equals("1")) {
					// The stored time is split and rebuilt without leading zeros, so "07:05"
					// becomes "7:5". A value without ":" throws ArrayIndexOutOfBoundsException.
					// Setting "isAlarm" to 1 keeps this block from running again.
					String[] parts = timeStored.split(":");
					int minute = Integer.parseInt(parts[1]);
					int hour = Integer.parseInt(parts[0]);

					appUtils.scheduleNotification(1, hour + ":" + minute, context, "day",
							"septiemvtmkf.InstammScienc", 1, "verTime");
					prefs.edit().putInt("isAlarm", 1).apply();
				}
			}

			// show the tool dialog every second run
			if (isToolDialogShown == 0 && numRun >= 2 && numRun % 2 == 0) {
				// Runs 2, 4, 6 and so on qualify, but only while "rateMeTool" is still 0.
				toolDialog = appUtils.showToolDialog(context, "tool");
			}

			// show rate dialog
			if (isDialogShown == 0) {
				// The rate dialog appears only on these run counts, with "rateMeNow" still 0, the
				// device online and analytics non-null. Because all listed counts are odd, a run
				// never qualifies for both this dialog and the tool dialog.
				if (numRun == 3 || numRun == 5 || numRun == 7
						|| numRun == 11 || numRun == 15 || numRun == 19
						|| numRun == 23 || numRun == 27 || numRun == 33
						|| numRun == 39 || numRun == 45) {
					if (appUtils.isOnline(context)
							&& launchSource != null && analytics != null) {
						rateDialog = appUtils.showRateDialog(context, this);
					}
				}
			}
		}

		// action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			LayoutInflater inflater = LayoutInflater.from(BibleBooksActivity.this);
			View customView = inflater.inflate(R.layout.coudees_comman, null);
			// This title text in the custom view is the view that gets the rate-dialog click
			// listener later in onCreate.
			headerTitle = customView.findViewById(R.id.opartsReposer);

			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(customView);
			actionBar.setDisplayShowCustomEnabled(true);

			actionBar.setElevation(0f);
			headerTitle.setText(getResources().getString(R.string.drebelSorte));
		}

		bookGrid = findViewById(R.id.jquapreLetoi);

		bookGrid.setTextFilterEnabled(true);

		bookGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Restores the last tab from "lastTab" and sets currentTab, which the loader below reads.
		selectTab(lastTab, bookGrid);

		// Loader id 112 is reused by every restartLoader call, so each tab change replaces this
		// one loader instead of adding another.
		LoaderManager.getInstance(hostActivity).initLoader(112, null, this);

		bookAdapter = new BookCursorAdapter(context,
				R.layout.debau_gedeon, null, columnNames, rowViewIds,
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
		};

		bookGrid.setAdapter(bookAdapter);

		// The three tab handlers differ only in the tab name. Each saves the name as "lastTab",
		// updates currentTab through selectTab and only then restarts the loader, so the new query
		// uses the new URI.
		tabViewFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appUtils.blockClicks(bookGrid, 1000);
				prefEditor.putString("lastTab", "onobserBlasph").apply();
				selectTab("onobserBlasph", bookGrid);
				LoaderManager.getInstance(hostActivity).restartLoader(112, null,
						BibleBooksActivity.this);
			}
		});

		tabViewSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appUtils.blockClicks(bookGrid, 1000);
				prefEditor.putString("lastTab", "wxijaeBruyan").apply();
				selectTab("wxijaeBruyan", bookGrid);
				LoaderManager.getInstance(hostActivity).restartLoader(112, null,
						BibleBooksActivity.this);
			}
		});

		tabViewThird.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appUtils.blockClicks(bookGrid, 1000);
				prefEditor.putString("lastTab", "dleveraAudeva").apply();
				selectTab("dleveraAudeva", bookGrid);
				LoaderManager.getInstance(hostActivity).restartLoader(112, null,
						BibleBooksActivity.this);
			}
		});

		bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					final AdapterView<?> parent,
					View v,
					int position,
					final long id) {

				// The book number is the cursor row id (CursorAdapter's _id column) cast to int,
				// and the name is the text shown in the cell. The id is saved as "lastBook", which
				// the next onCreate uses for scrolling.
				selectedBookView = v.findViewById(R.id.habrahTribu);
				String bookName = selectedBookView.getText().toString();
				int bookNo = (int) id;

				prefEditor.putInt("lastBook", bookNo);
				prefEditor.apply();
				v.setSelected(true);

				Intent chaptersIntent = new Intent(BibleBooksActivity.this,
						ChaptersActivity.class);
				chaptersIntent.putExtra("Book", bookNo);
				chaptersIntent.putExtra("BookName", bookName);
				startActivity(chaptersIntent);
			}
		});

		// A tap on the title opens the rate dialog, but only when analytics is non-null.
		headerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (analytics != null) {
					analytics.logEvent(context, "Home title", "Click",
							"Play");
					rateDialog = appUtils.showRateDialog(context, BibleBooksActivity.this);
				}
			}
		});

		// swipe between tabs
		bookGrid.setOnTouchListener(new SwipeListener(BibleBooksActivity.this) {
			// Swipe callbacks go to clickTabNeighbor, which clicks a tab view, so a swipe behaves
			// exactly like tapping that tab.
			@Override
			public void onSwipePrevious() {
				clickTabNeighbor("prev");
			}

			@Override
			public void onSwipeNext() {
				clickTabNeighbor("next");
			}
		});

		appUtils.register(AppState.getInstance());
	}

	/**
	 * The store and video entries stay visible only when appUtils reports the "str" or "vid"
	 * feature enabled. In night mode (themeMode 2) the night item gets its alternate title.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.elephan_demeur, menu);

		MenuItem night = menu.findItem(R.id.menu_night);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem vids = menu.findItem(R.id.menu_video);

		boolean hasStoreAd = appUtils.isFeatureEnabled(context, "str");
		boolean hasVideoAd = appUtils.isFeatureEnabled(context,
				"vid");

		if (!hasStoreAd) {
			store.setVisible(false);
		}
		if (!hasVideoAd) {
			vids.setVisible(false);
		}

		if (themeMode == 2) {
			night.setTitle(getResources().getString(R.string.jimpureExoum));
		}

		return true;
	}

	/**
	 * Detaches the adapter and cursor, dismisses any dialog still held and cancels a pending
	 * scroll. It then clears "ExtraData" in the "BiblePreferences" file.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		appUtils.setActivityActive(false, BibleBooksActivity.this);

		pendingExtra = null;

		if (bookGrid != null) {
			bookGrid.setAdapter(null);
		}
		if (bookAdapter != null) {
			bookAdapter.swapCursor(null);
		}

		if (adapterListener != null) {
			adapterListener = null;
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

		if (bookGrid != null) {
			if (scrollRunnable != null) {
				bookGrid.removeCallbacks(scrollRunnable);
			}
		}

		BibleBooksActivity.this
				.getApplicationContext()
				.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS)
				.edit().putString("ExtraData", "")
				.apply();
	}

	/**
	 * Branches that open a screen assign in and fall through to the single startActivity at the
	 * end. Branches that act by themselves, and unknown ids, return early. Each branch first logs
	 * an analytics event when analytics is non-null.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent in;

		int id = item.getItemId();
		if (id == R.id.menu_fav) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Favorites");
			}
			in = new Intent(BibleBooksActivity.this, HasarsPendant.class);

		} else if (id == R.id.menu_notes) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Notes");
			}
			in = new Intent(BibleBooksActivity.this, VerseListActivity.class);

		} else if (id == R.id.menu_high) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click", "Marked");
			}
			in = new Intent(BibleBooksActivity.this, ParaiRassas.class);

		} else if (id == R.id.menu_daily) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click",
						"Daily");
			}
			in = new Intent(BibleBooksActivity.this, NoffrirMoise.class);

			ArrayList<String> data = appUtils
					.getDailyVerse(context);

			// getDailyVerse returns either nothing or at least eight fields. Numeric fields 0, 2,
			// 4, 5 and 7 must parse as integers. With an empty list, NoffrirMoise opens with no
			// extras.
			if (data.size() > 0) {

				int chapterCount = Integer.parseInt(data.get(0));

				String vText = data.get(1);

				int bId = Integer.parseInt(data.get(2));
				String bName = data.get(3);
				int vNumber = Integer.parseInt(data.get(4));
				int cNumber = Integer.parseInt(data.get(5));
				int imgBg = Integer.parseInt(data.get(7));

				in.putExtra("ChapQuant", chapterCount);
				in.putExtra("v_text", vText);
				in.putExtra("b_name", bName);
				in.putExtra("v_number", vNumber);
				in.putExtra("c_number", cNumber);
				in.putExtra("b_id", bId);
				in.putExtra("imgBg", imgBg);
				in.putExtra("from", "daily");
			}

		} else if (id == R.id.menu_random) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter menu", "Click",
						"Random");
			}
			in = new Intent(BibleBooksActivity.this, NoffrirMoise.class);

		} else if (id == R.id.menu_night) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Night");
			}
			// Any value other than 1 switches to day mode. Saving "modType" and recreating makes
			// onCreate apply the new mode, and the saved state stops the recreate from counting as
			// a run.
			if (themeMode != 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				themeMode = 1;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				themeMode = 2;
			}
			prefs.edit().putInt("modType", themeMode).apply();

			recreate();
			return true;

		} else if (id == R.id.menu_rateus) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Rate Us");
			}
			appUtils.openRateUs(context);
			return true;

		} else if (id == R.id.menu_more) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"More apps");
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri
					.parse(getResources().getString(R.string.osachezCartha)));
			in = browserIntent;

		} else if (id == R.id.menu_feedback) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Feedback");
			}
			// The message/rfc822 type makes the chooser offer mail apps. The recipient comes from
			// R.string.iexaucPoisson, and the subject ends with this package name.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(
					Intent.EXTRA_EMAIL,
					new String[] { getResources().getString(
							R.string.iexaucPoisson) });
			emailIntent.putExtra(
					Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.olatteOrnemen) + ": "
							+ getPackageName());
			emailIntent.setType("message/rfc822");
			in = Intent.createChooser(
					emailIntent,
					getResources().getString(R.string.lbethleSelev));

		} else if (id == R.id.menu_settings) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Settings");
			}
			in = new Intent(BibleBooksActivity.this, JethraiNinive.class);
		} else if (id == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Remove ads");
			}

			// If either of these two resource strings is empty, the item does nothing.
			if (getResources().getString(R.string.clargenPrepara).equals("") || getResources().getString(R.string.xabsenSeras).equals("")) {
				return true;
			}

			in = new Intent(BibleBooksActivity.this, SubscriptionActivity.class);

		} else if (id == R.id.menu_share) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Share app");
			}
			// create intent
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);

			// set content properties
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.duhbxnEnviro));
			// The shared text ends with a Play Store link built from this app's package name.
			sendIntent
					.putExtra(Intent.EXTRA_TEXT,
							getResources().getString(R.string.straitenLignora)
									+ "\n https://play.google.com/store/apps/details?id="
									+ getApplicationContext().getPackageName());
			sendIntent.setType("text/plain");

			in = Intent.createChooser(sendIntent,
					this.getResources().getString(R.string.ucolonnQejxw));

		} else if (id == R.id.menu_store) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Store");
			}
			appUtils.openFeature(context, "str");
			return true;
		} else if (id == R.id.menu_video) {
			if (analytics != null) {
				analytics.logEvent(context, "Home menu", "Click",
						"Video");
			}
			appUtils.openFeature(context, "vid");
			return true;
		} else {
			return true;
		}

		// Reached only by branches that assigned in; the chooser and browser intents start the
		// same way as the activity intents.
		BibleBooksActivity.this.startActivity(in);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels a scroll still waiting to run, so it cannot fire while the activity is paused.
		if (bookGrid != null && scrollRunnable != null) {
			bookGrid.removeCallbacks(scrollRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (appUtils.shouldClose(this)) {
			finish();
		}

		// fontSize is appended to "1." and parsed, and Float.parseFloat accepts the trailing f. A
		// fontSize of 0 gives 1.0 and 2 gives 1.2.
		float fs = Float
				.parseFloat("1." + fontSize + "f");
		appUtils.applyFontScale(hostActivity, getResources()
				.getConfiguration(), fs);

		// A stored request opens its screen once, in a new task. An unknown value leaves newIntent
		// null, so the request is kept and nothing opens.
		if (pendingExtra != null && !pendingExtra.equals("")) {
			Intent newIntent = null;
			switch (pendingExtra) {
			case "Random":
				newIntent = new Intent(context, NoffrirMoise.class);
				break;
			// Uses the same field layout as the menu's Daily branch. Index 6 is also parsed here,
			// so a non-numeric value there throws NumberFormatException even though the result is
			// discarded.
			case "Daily":
				newIntent = new Intent(context, NoffrirMoise.class);

				ArrayList<String> data = appUtils
						.getDailyVerse(context);

				if (data.size() > 0) {

					int chapterCount = Integer.parseInt(data.get(0));

					String vText = data.get(1);

					int bId = Integer.parseInt(data.get(2));
					String bName = data.get(3);
					int vNumber = Integer.parseInt(data.get(4));
					int cNumber = Integer.parseInt(data.get(5));
					Integer.parseInt(data.get(6));
					int imgBg = Integer.parseInt(data.get(7));

					newIntent.putExtra("ChapQuant", chapterCount);
					newIntent.putExtra("v_text", vText);
					newIntent.putExtra("b_name", bName);
					newIntent.putExtra("v_number", vNumber);
					newIntent.putExtra("c_number", cNumber);
					newIntent.putExtra("b_id", bId);
					newIntent.putExtra("imgBg", imgBg);
					newIntent.putExtra("from", "daily");
				}

				break;
			case "Favorites":
				newIntent = new Intent(context, HasarsPendant.class);
				break;
			case "Settings":
				newIntent = new Intent(context, JethraiNinive.class);
				break;
			case "Notes":
				newIntent = new Intent(context, VerseListActivity.class);
				break;
			}
			// The field and the stored value are both cleared before starting, so a later onResume
			// does not open the screen again.
			if (newIntent != null) {
				pendingExtra = null;
				prefs.edit().putString("ExtraData", "").apply();
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newIntent);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Uses the same close check as onResume.
		if (appUtils.shouldClose(this)) {
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Falls back to the first tab's URI if no tab has set currentTab yet. The query has no
		// projection, selection or sort order, so it returns every column and row in the
		// provider's default order.
		if (currentTab == null) {
			currentTab = JeschaLimport.getInstance().booksUri;
		}

		return new CursorLoader(
				BibleBooksActivity.this,
				currentTab,
				null,
				null,
				null,
				null);
	}
}
