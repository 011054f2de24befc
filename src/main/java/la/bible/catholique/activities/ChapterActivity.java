/*
 * Shows one chapter of a book as a list of verses loaded through a cursor loader, and lets the
 * reader mark, favorite, annotate, copy, share and listen to verses. onCreate reads the book,
 * chapter and verse from the intent extras, starts the loader and installs a cursor adapter that
 * colors each row from the verse's mark and bis columns. Every change to marks, favorites or
 * display options restarts the same loader, so the list is rebuilt from the database. Speech is
 * created on demand by initTts and shared through a static soft reference, while speakChapter and
 * speakVerse queue utterances whose ids drive the progress listener. Ads follow a chain of native,
 * banner and web sources counted by adAttempt, and chapter navigation starts a fresh instance of
 * this activity for the neighbouring chapter or book.
 */
package la.bible.catholique.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseCursorAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialogs.ChapterManager;
import dialogs.FontSizeManager;
import dialogs.NoteManager;

import helpers.LinkMovement;
import gestures.SwipeListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import la.bible.catholique.AppState;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.JeschaLimport;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.ParaiRassas;
import la.bible.catholique.lavaiportait.PrecipCyrene;
import la.bible.catholique.lavaiportait.VerseListActivity;

/**
 * Acts as the search view's text listener and as the callbacks of its own cursor loader, so typing
 * filters the adapter and each finished load is swapped into it.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Id of the single loader this activity runs; initLoader in onCreate and every restartLoader
	 * call use it, and each load passes through onCreateLoader and then onLoadFinished.
	 */
	private final int NOTE_LOADER = 112;
	private NativeAdLayout fbAdLayout;
	private LinearLayout fbAdView;
	private BottomSheetDialog bottomSheet;
	private Menu optionsMenu;
	private Dialog exitDialog;
	private AppCompatActivity hostActivity;
	private TextView headerText;
	private TextView emptyText;
	/**
	 * bookId, chapter, verse and chapterCount come from the launching intent's extras; verse is
	 * the 1-based verse to scroll to and highlight, and is 0 when the extra is absent.
	 */
	private int bookId;
	private int chapter;
	private int verse;
	private int chapterCount;
	/**
	 * bookTotal is read from preferences and bounds next-book navigation; bookIndex is the book
	 * number dbHelper returns for bookId and is the key for header, comment and note lookups.
	 */
	private int bookTotal;
	private int bookIndex;
	/**
	 * Holds the Daily extra: 1 highlights the requested verse and stores it as the last read
	 * position, and any nonzero value makes this screen finish when another chapter is opened.
	 */
	private int dailyFlag;
	/**
	 * Holds the modType preference that is passed to AppCompatDelegate.setDefaultNightMode; the
	 * code treats 2 as night and 1 as day.
	 */
	private int nightMode;
	private int imageBgId;
	private int fontSize;
	private int backgroundColor;
	private int textColor;
	private int highlightColor;
	private int accentColor;
	private int noteTextColor;
	/**
	 * cursorCount is the row count taken in speakChapter; utteranceIndex is the cursor row the
	 * next chapter reading starts from.
	 */
	private int cursorCount;
	private int utteranceIndex;
	private boolean showComments;
	/**
	 * Set when the orientation differs from the last creation, on restart and on a new intent;
	 * while it is true, onResume skips the rating check.
	 */
	private boolean needsReload;
	/**
	 * bookmarkChanged, textSizeChanged and noteChanged record that a chapter, font-size or note
	 * dialog was opened here, so the matching manager's close runs on pause, stop or destroy.
	 */
	private boolean bookmarkChanged;
	private boolean textSizeChanged;
	private boolean showNotes;
	private boolean showNumbers;
	private boolean noteChanged;
	private boolean purchased;
	/**
	 * True while the search box is expanded or a query is being typed; while it is set, both speak
	 * methods show the error toast and do not speak.
	 */
	private boolean searching;
	/**
	 * Set only after the engine reports a successful init. releaseTts and engine errors clear it,
	 * and the next listen request then goes through initTts again.
	 */
	private boolean ttsReady;
	/**
	 * Speech rate and pitch taken from preferences in initTts, where the stored integers are
	 * turned into multipliers.
	 */
	private double ttsSpeed;
	private double ttsPitch;
	private String bookName;
	private String referer;
	private String ttsLanguage;
	private String ttsVoices;
	private NativeBannerAd fbBannerAd;
	private NativeAd googleNativeAd;
	private VerseCursorAdapter.ViewHolder viewHolder;
	private AdView adMobBanner;
	private ProgressDialog progressDialog;
	private Cursor currentCursor;
	private ViewGroup rootView;
	/**
	 * Counts failed ad steps, starting at 1. Every ad loader switches to showWebBanner once the
	 * count exceeds 6.
	 */
	private int adAttempt = 1;
	private RelativeLayout loadingContainer;
	private NativeAdView googleAdView;
	private LinearLayout bottomBar;
	private LinearLayout adContainer;
	private ListView listView;
	private WebView webView;
	private VerseCursorAdapter adapter;
	private ImageView soundIcon;
	private ImageView commentsIcon;
	private ImageView notesIcon;
	private ImageView numbersIcon;
	private UtteranceProgressListener utteranceListener;
	/**
	 * Set by the web view client when the banner page fails, so the page can be hidden when it
	 * finishes loading.
	 */
	private boolean pageFailed;
	/**
	 * The delayed message posted by onNewIntent, kept so onPause and onDestroy can remove it from
	 * the handler.
	 */
	private Runnable pendingRunnable;
	/**
	 * Static, so one engine is shared by all instances of this activity; releaseTts sets it to
	 * null after shutdown.
	 */
	private static SoftReference<TextToSpeech> ttsRef;
	/**
	 * Cursor columns the adapter binds, in pairs, to the two row view ids below: numero to the
	 * first id and texto to the second.
	 */
	private final String[] columnNames = new String[] { "numero", "texto" };
	private final int[] rowViewIds = new int[] { R.id.mbenadadIndigna, R.id.uprofiVingt };
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted from
	 * onNewIntent run there.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	/**
	 * Flips one display option: 1 is comments, 2 notes and 3 verse numbers. Each branch changes
	 * the icon tint, retitles the options-menu item when the menu exists, and saves the flag to
	 * preferences. The list then gets a new adapter built from the current flags. That adapter
	 * starts without a cursor, so the loader restart is what fills it again.
	 */
	private void toggleDisplayOption(int type) {
		emptyText.setVisibility(View.GONE);
		MenuItem commentsMenuItem = null, notesMenuItem = null, numbersMenuItem = null;
		// The options menu may not be built yet; the items then stay null and only the icons
		// change.
		if (optionsMenu != null) {
			commentsMenuItem = optionsMenu.findItem(R.id.comen);
			notesMenuItem = optionsMenu.findItem(R.id.note);
			numbersMenuItem = optionsMenu.findItem(R.id.numbers);
		}
		switch (type) {
			case 1 -> {
				if (showComments) {
					showComments = false;
					commentsIcon.setColorFilter(getResources().getColor(R.color.vmaudireBontes));
					if (commentsMenuItem != null)
						commentsMenuItem.setTitle(getResources().getString(R.string.aderobenEntiere));
				} else {
					showComments = true;
					commentsIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
					if (commentsMenuItem != null)
						commentsMenuItem.setTitle(getResources().getString(R.string.vreveleeFruits));
				}

				prefs.edit().putBoolean("showComments", showComments).apply();
			}
			case 2 -> {
				// Notes can only be switched on when at least one note exists. Otherwise a message
				// is shown and break leaves the switch, but the adapter below is still rebuilt
				// with the flags unchanged.
				Cursor allNotes = dbHelper.getNotes();
				int notesCount = allNotes.getCount();
				allNotes.close();
				if (notesCount == 0) {
					appUtils.showMessage(context, rootView, getResources().getText(R.string.eprecieAchetez) + "", "LONG", 2);
					break;
				}
				if (showNotes) {
					showNotes = false;
					notesIcon.setColorFilter(getResources().getColor(R.color.vmaudireBontes));
					if (notesMenuItem != null)
						notesMenuItem.setTitle(getResources().getString(R.string.ibabylSubsis));
				} else {
					showNotes = true;
					notesIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
					if (notesMenuItem != null)
						notesMenuItem.setTitle(getResources().getString(R.string.rjonathaSouvie));
				}

				prefs.edit().putBoolean("showNotes", showNotes).apply();
			}
			case 3 -> {
				if (showNumbers) {
					showNumbers = false;
					numbersIcon.setColorFilter(getResources().getColor(R.color.vmaudireBontes));
					if (numbersMenuItem != null)
						numbersMenuItem.setTitle(getResources().getString(R.string.glimpuAction));
				} else {
					showNumbers = true;
					numbersIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
					if (numbersMenuItem != null)
						numbersMenuItem.setTitle(getResources().getString(R.string.cresoluChant));
				}

				prefs.edit().putBoolean("showNumbers", showNumbers).apply();
			}
		}

		listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
		LoaderManager.getInstance(hostActivity).restartLoader(NOTE_LOADER, null, this);
		appUtils.animateList(listView, 650);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the params map used by speak and playSilence. The utteranceId key carries the id the
	 * progress listener receives, which is how Chapter, Verse, Header and Silence are told apart
	 * in onDone.
	 */
	private HashMap<String, String> utteranceParams(String id) {
		HashMap<String, String> params = new HashMap<>();
		params.put("utteranceId", id);
		return params;
	}

	/**
	 * Last step of the ad chain: when online, loads a banner page into the layout's web view. The
	 * page address is a string resource followed by a/, the package name and .banner.html. The
	 * view uses a hardware layer from KitKat on and a software layer before it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebBanner() {
		if (appUtils.isOnline(this)) {
			webView = findViewById(R.id.iobscuSeche);
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				final WebSettings webSettings = webView.getSettings();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setAppCacheEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);

				// pageFailed is cleared when a page starts and set on a load error, so a page that
				// failed is hidden once it finishes instead of showing an error page.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {pageFailed = false;}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {pageFailed = true;}
					@Override
					public void onPageFinished(WebView view, String url) {if (pageFailed) webView.setVisibility(View.INVISIBLE);}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links with an http, https or market scheme open outside the app through
						// appUtils.openUrl, unless they end in .banner.html; those, and links with
						// any other scheme, load inside the web view. For example a market link
						// returns true and leaves the banner page in place.
						if ((url != null) && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
							appUtils.openUrl(context, url);
							return true;
						} else return false;
					}
				});
				webView.loadUrl(getResources().getString(R.string.cjugemRespec) + "a/" + getPackageName() + ".banner.html");
			}
		}
	}

	/**
	 * Facebook native-banner step of the ad chain. While adAttempt is at most 6 and ads are
	 * allowed, it requests a native banner; an error removes the view, counts one attempt and
	 * moves to loadAdMobNative. When ads cannot be shown it counts the attempt and moves on at
	 * once, and once more than six attempts have been counted it shows the web banner.
	 */
	private void loadFacebookBanner() {
		// Example: Facebook fails (2), the native ad fails (3), the AdMob banner fails (4), then
		// Facebook (5), native (6) and banner (7) fail again, and the next loadFacebookBanner
		// finds 7 and calls showWebBanner.
		if (adAttempt <= 6) {
			if (appUtils.canShowAds(this) && AppState.facebookAdsEnabled && (adContainer != null)) {
				fbBannerAd = new NativeBannerAd(context, getString(R.string.hattenduMonta));
				NativeAdListener listener = new NativeAdListener() {
					public void onLoggingImpression(Ad ad) {}
					public void onAdClicked(Ad ad) {analytics.logEvent(context, "Facebook", "Native", "Click");}
					public void onMediaDownloaded(Ad ad) {}
					public void onError(Ad ad, AdError adError) {
						analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
						adContainer.removeView(fbAdView);
						countAdAttempt();
						loadAdMobNative();
					}
					// On load, any earlier view registration is dropped, the ad layout is inflated
					// into the NativeAdLayout and filled with the advertiser name, body and call
					// to action, the ad choices icon is placed in its own container, and the icon,
					// title, body and button are registered as clickable areas.
					public void onAdLoaded(Ad ad) {
						if (fbBannerAd != null) {
							fbBannerAd.unregisterView();
							fbAdLayout = findViewById(R.id.bretomCouler);
							if (fbAdLayout != null) {
								fbAdLayout.setVisibility(View.VISIBLE);
								fbAdView = (LinearLayout) LayoutInflater.from(ChapterActivity.this).inflate(R.layout.seloig_separer, fbAdLayout, false);
							}

							if ((fbAdView != null) && (fbAdLayout != null)) {
								fbAdLayout.addView(fbAdView);
								MediaView nativeAdIcon = fbAdView.findViewById(R.id.tlentreVolont);
								TextView nativeAdTitle = fbAdView.findViewById(R.id.ssendorLentree);
								TextView nativeAdBody = fbAdView.findViewById(R.id.pgenouCause);
								Button nativeAdCallToAction = fbAdView.findViewById(R.id.tfleuvDemanda);
								nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
								nativeAdBody.setText(fbBannerAd.getAdBodyText());
								nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());

								LinearLayout adChoicesContainer = findViewById(R.id.nletabliRapide);
								AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, fbBannerAd, fbAdLayout);
								adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.igabaaCorromp));
								adOptionsView.setSingleIcon(true);
								adOptionsView.setIconSizeDp(14);
								adChoicesContainer.removeAllViews();
								adChoicesContainer.addView(adOptionsView, 0);

								List<View> clickableViews = new ArrayList<>();
								clickableViews.add(nativeAdIcon);
								clickableViews.add(nativeAdTitle);
								clickableViews.add(nativeAdBody);
								clickableViews.add(nativeAdCallToAction);
								fbBannerAd.registerViewForInteraction(fbAdView, nativeAdIcon, clickableViews);
							}
						} else {
							// A null ad object at this point is logged and handed on to the native
							// step without counting an attempt.
							analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
							adContainer.removeView(fbAdView);
							loadAdMobNative();
						}
					}
				};

				// The listener goes in with the load config, so it has to be built before loadAd
				// is called.
				fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(listener).build());
			} else {
				countAdAttempt();
				loadAdMobNative();
			}
		} else showWebBanner();
	}

	/**
	 * Called on each counted failure; the hand-offs that skip a provider without a failed request
	 * do not call it.
	 */
	private void countAdAttempt() {
		adAttempt++;
	}

	/**
	 * AdMob banner step of the ad chain. The adaptive size comes from appUtils for this activity,
	 * and the user location is added to the request when known. A failure removes the view, counts
	 * one attempt and goes back to loadFacebookBanner; with AdMob disabled it goes there without
	 * counting.
	 */
	private void loadAdMobBanner() {
		if (adAttempt <= 6) {
			if (AppState.admobEnabled && (adContainer != null)) {
				adMobBanner = new AdView(context);
				adMobBanner.setAdSize(appUtils.getAdSize(context, hostActivity));
				adMobBanner.setAdUnitId(getString(R.string.cprisePassage));
				adContainer.setGravity(Gravity.CENTER);

				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				if (AppState.userLocation != null) adRequestBuilder.setLocation(AppState.userLocation);

				// The view goes into the centered container before the request, and the listener
				// is attached right after loadAd.
				adContainer.addView(adMobBanner);
				adMobBanner.loadAd(adRequestBuilder.build());
				adMobBanner.setAdListener(new AdListener() {
					public void onAdLoaded() {}
					public void onAdClicked() {analytics.logEvent(context, "Admob", "Banner", "Click");}
					public void onAdClosed() {analytics.logEvent(context, "Admob", "Banner", "Closed");}
					public void onAdOpened() {}
					public void onAdFailedToLoad(LoadAdError e) {
						adContainer.removeView(adMobBanner);
						analytics.logEvent(context, "Admob", "Banner", "Error: " + e);
						countAdAttempt();
						loadFacebookBanner();
					}
				});
			} else loadFacebookBanner();
		} else showWebBanner();
	}

	/**
	 * Stops the current utterance queue but keeps the engine, so ttsReady stays set and the next
	 * listen request speaks at once without initTts.
	 */
	private void stopSpeech() {
		if (ttsRef != null) {
			if (ttsRef.get() != null) ttsRef.get().stop();
		}
	}

	/**
	 * Creates the speech engine and then speaks: type 1 reads the adapter's whole chapter, type 2
	 * reads the given verse, and any other type only closes the spinner. The spinner dialog shown
	 * here is dismissed by the listener callbacks or by an init error. Speed and pitch are stored
	 * as tenths, and 0 means unset.
	 */
	private void initTts(final int type, final String text, final String verse) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle((verse == null || verse.equals("")) ? getResources().getString(R.string.ctacheSoient) : getResources().getString(R.string.rauraitSuppl));
		progressDialog.setMessage(getResources().getString(R.string.qxasmbNetende));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		if (hostActivity != null && !hostActivity.isFinishing()) progressDialog.show();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ttsLanguage = prefs.getString("pref_audio_lang", getString(R.string.tdguykMafflig));
		ttsVoices = prefs.getString("pref_audio_voices", null);
		// A stored speed of 0 becomes 1.1 and a stored 15 becomes 1.5; a pitch of 0 becomes 0.8
		// and 12 becomes 1.2. Both are kept as doubles and cast to float when passed to the
		// engine.
		ttsSpeed = prefs.getInt("pref_audio_speed", 0);
		ttsPitch = prefs.getInt("pref_audio_voice", 0);
		ttsSpeed = (ttsSpeed == 0) ? 1.1 : (float) ttsSpeed / 10f;
		ttsPitch = (ttsPitch == 0) ? 0.8 : (float) ttsPitch / 10f;

		// The engine is held in a static SoftReference, so it can be cleared under memory
		// pressure. Every use therefore checks both the reference and get() for null. An engine
		// still held is shut down before it is replaced.
		if ((ttsRef != null) && (ttsRef.get() != null)) ttsRef.get().shutdown();
		// The engine is built with the application context and the named engine package; onInit
		// runs once it is ready, and only then is language, pitch and rate applied.
		ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					try {
						if (ttsRef != null) {
							if (ttsRef.get() != null) {
								ttsRef.get().setLanguage(new Locale(ttsLanguage));
								ttsRef.get().setPitch((float) ttsPitch);
								ttsRef.get().setSpeechRate((float) ttsSpeed);
							}
						}

						// Saved voice: name;locale;quality;latency;network;[features]
						if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (ttsVoices != null)) {
							if (ttsVoices.contains(";") && (ttsVoices.length() > 1)) {
								String[] tokens = ttsVoices.split(";");
								if (tokens.length > 1) {
									// tokens[1] is split on the underscore into the language and
									// country of the Locale. tokens[5] loses its first and last
									// characters, the brackets, and the rest is split on commas
									// into the feature set.
									String[] languageTokens = tokens[1].split("_");
									String params = tokens[5].substring(1, tokens[5].length() - 1);
									String[] paramTokens = params.split(",");

									Set<String> paramsSet = new HashSet<>(Arrays.asList(paramTokens));
									// female is tested first because that word contains male; in
									// the other order a female voice would also be tagged male.
									if (tokens[0].contains("female")) {
										paramsSet.add("female");
									} else if (tokens[0].contains("male")) {
										paramsSet.add("male");
									}

									// Quality, latency and the network requirement are parsed from
									// tokens 2 to 4, in that order, to rebuild the saved Voice.
									Voice selectedVoice = new Voice(tokens[0], new Locale(languageTokens[0], languageTokens[1]), Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]), Boolean.parseBoolean(tokens[4]), paramsSet);
									if (ttsRef != null) if (ttsRef.get() != null) ttsRef.get().setVoice(selectedVoice);
								}
							}
						}

						// The flag is set before speaking because speakChapter and speakVerse both
						// show the error toast instead of speaking while it is false.
						ttsReady = true;
						if (type == 1) speakChapter(adapter.getCursor());
						else if (type == 2) speakVerse(text, verse);
						else progressDialog.dismiss();
					} catch (NullPointerException e) {
					}
				} else if (status == TextToSpeech.ERROR) {
					// On a failed init the flag stays false, so a later tap calls initTts again.
					ttsReady = false;
					progressDialog.dismiss();
					Toast.makeText(hostActivity, getResources().getStringArray(R.array.qeloigneMettre)[0], Toast.LENGTH_LONG).show();
				}
			}
		}, "com.google.android.tts"));

		// The listener is attached right after the engine is built, before onInit can queue
		// speech. Each callback dismisses the spinner, so it closes as soon as audio starts, ends
		// or fails.
		if (ttsRef.get() != null) {
			ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
					progressDialog.dismiss();
				}

				@Override
				public void onDone(String utteranceId) {
					progressDialog.dismiss();
					// The utteranceIndex counter goes up on every finished chapter verse, so it is
					// the row a resumed reading starts at, and is compared with the verse count
					// taken in speakChapter. When it reaches that count, or when a single verse
					// ends, the speaker icon is reset and the next chapter reading starts again
					// from the book and chapter header.
					if (utteranceId.equals("Chapter")) utteranceIndex++;
					if (utteranceIndex == cursorCount || utteranceId.equals("Verse")) {
						listView.post(new Runnable() {
							@Override
							public void run() {
								try {
									soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
								} catch (Exception ignored) {
								}
							}
						});
						utteranceIndex = 0;
					}
				}

				@Override
				public void onError(String utteranceId) {
					// An error resets the reading position and the ready flag, so the next request
					// builds a new engine and reads the chapter again from its announcement.
					utteranceIndex = 0;
					ttsReady = false;
					progressDialog.dismiss();
					// onError runs on a speech engine thread, so the toast is posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(hostActivity, getResources().getStringArray(R.array.qeloigneMettre)[0], Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onRangeStart(String utteranceId, int start, int end, int frame) {
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * AdMob native step of the ad chain. When appUtils reports native type 1, it requests a native
	 * ad with video starting muted; other types go straight to loadAdMobBanner without counting.
	 * With AdMob disabled it counts an attempt and returns to loadFacebookBanner, and past six
	 * attempts the web banner is shown.
	 */
	@SuppressLint("InflateParams")
	private void loadAdMobNative() {
		if (adAttempt <= 6) {
			if (AppState.admobEnabled && (adContainer != null)) {
				if (appUtils.getNativeAdType(context) == 1) {
					AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.tagneaVivants));
					builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
							boolean isDestroyed;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) isDestroyed = isDestroyed();
							else isDestroyed = false;

							// An ad that arrives after the activity is destroyed, finishing or
							// being recreated is destroyed at once and not shown. isDestroyed only
							// exists from API 17, so older devices take it as false.
							if (isDestroyed || isFinishing() || isChangingConfigurations()) {
								unifiedNativeAd.destroy();
								return;
							}

							// Only one native ad is held. The previous one is destroyed before it
							// is replaced, and onStop and onDestroy destroy the one held.
							if (googleNativeAd != null) googleNativeAd.destroy();
							googleNativeAd = unifiedNativeAd;
							googleAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.exterie_dernie, null);
							appUtils.populateNativeAdView(unifiedNativeAd, googleAdView, false);
							adContainer.removeAllViews();
							adContainer.addView(googleAdView);
						}
					});

					VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
					NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
					builder.withNativeAdOptions(adOptions);

					AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
					if (AppState.userLocation != null) adRequestBuilder.setLocation(AppState.userLocation);

					AdListener adListener = new AdListener() {
						public void onAdClicked() {analytics.logEvent(context, "Admob", "Native", "Click");}
						public void onAdClosed() {analytics.logEvent(context, "Admob", "Native", "Closed");}
				    	public void onAdFailedToLoad(LoadAdError adError) {
				    		adContainer.removeView(googleAdView);
				    		analytics.logEvent(context, "Admob", "Native", "Error: " + adError);
							countAdAttempt();
				    		loadAdMobBanner();
						}
					};

					builder.withAdListener(adListener).build().loadAd(adRequestBuilder.build());
				} else loadAdMobBanner();
			} else {
				countAdAttempt();
				loadFacebookBanner();
			}
		} else showWebBanner();
	}

	/**
	 * Stops and shuts down the engine and drops the static reference, then clears ttsReady so the
	 * next listen request goes through initTts. The speaker icon goes back to its idle tint. Back,
	 * destroy and the night-mode switch call this before the screen goes away or is recreated.
	 */
	private void releaseTts() {
		if (ttsRef != null) {
			if (ttsRef.get() != null) {
				ttsRef.get().stop();
				ttsRef.get().shutdown();
				ttsRef = null;
			}
		}

		ttsReady = false;
		if (utteranceListener != null) utteranceListener = null;
		if (soundIcon != null) soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
	}

	/**
	 * Queues the chapter from the given cursor, starting at row utteranceIndex. Each verse adds
	 * its section header, if any, with 900 ms of silence, then its text tagged Chapter with 800 ms
	 * of silence; empty headers and texts are skipped. Everything is queued with QUEUE_ADD, so a
	 * call made while speaking adds after the current queue.
	 */
	private void speakChapter(Cursor versesCursor) {
		if (analytics != null) analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapter);
		if (!ttsReady || searching) Toast.makeText(hostActivity, getResources().getStringArray(R.array.qeloigneMettre)[0], Toast.LENGTH_LONG).show();
		else {
			if (ttsRef != null) {
				if (ttsRef.get() != null) {
					HashMap<String, String> chapterParams = utteranceParams("Chapter");
					HashMap<String, String> headerParams = utteranceParams("Header");
					HashMap<String, String> silenceParams = utteranceParams("Silence");
					if (appUtils.isSpeechHintEnabled(context)) appUtils.showMessage(context, rootView, getResources().getText(R.string.hanciePourquo) + "", "SHORT", 4);
					soundIcon.setColorFilter(getResources().getColor(R.color.grevetDescen));
					// Only a reading that starts from the first row announces the book and
					// chapter. Example: if three verses finished before speech was stopped,
					// utteranceIndex is 3, so the next call skips the announcement and starts at
					// row 3, the fourth verse.
					if (utteranceIndex == 0) {
						ttsRef.get().speak(bookName + " " + chapter, TextToSpeech.QUEUE_ADD, headerParams);
						ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
					}

					if ((versesCursor != null) && !versesCursor.isClosed()) {
						// cursorCount counts every row, including rows with empty text; onDone
						// compares the finished count with it to know the reading has ended.
						cursorCount = versesCursor.getCount();
						if (versesCursor.moveToPosition(utteranceIndex)) {
							do {
								// The verse number column is read as text and parsed, so a value
								// that is not a decimal number throws here.
								int no = Integer.parseInt(versesCursor.getString(versesCursor.getColumnIndexOrThrow("numero")));
								String header = dbHelper.getVerseHeader(bookIndex, chapter, no);
								if (header != null && !header.equals("")) {
									ttsRef.get().speak(header, TextToSpeech.QUEUE_ADD, null);
									ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
								}
								String text = versesCursor.getString(versesCursor.getColumnIndexOrThrow("texto"));
								if (text != null && !text.equals("")) {
									ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, chapterParams);
									ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
								}
							} while (versesCursor.moveToNext());
						}
					}
				}
			}
		}
	}

	/**
	 * Reads one verse. It announces the book, chapter and verse number, pauses 1000 ms, adds the
	 * verse's section header if there is one, then the text tagged Verse, whose completion resets
	 * the icon in onDone. When the engine is not ready, a search is active or the reference was
	 * cleared, only the error toast is shown. no has to be a decimal string because it is parsed
	 * for the header lookup.
	 */
	public void speakVerse(String text, String no) {
		if (ttsReady && !searching) {
			if ((ttsRef != null) && (ttsRef.get() != null)) {
				HashMap<String, String> verseParams = utteranceParams("Verse");
				HashMap<String, String> headerParams = utteranceParams("Header");
				HashMap<String, String> silenceParams = utteranceParams("Silence");
				if (appUtils.isSpeechHintEnabled(context)) appUtils.showMessage(context, rootView, getResources().getText(R.string.hanciePourquo) + "", "SHORT", 4);
				soundIcon.setColorFilter(getResources().getColor(R.color.grevetDescen));
				ttsRef.get().speak(bookName + " " + chapter + " " + no, TextToSpeech.QUEUE_ADD, headerParams);
				ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
				String header = dbHelper.getVerseHeader(bookIndex, chapter, Integer.parseInt(no));
				if (header != null && !header.equals("")) {
					ttsRef.get().speak(header, TextToSpeech.QUEUE_ADD, null);
					ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
				}

				ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, verseParams);
				return;
			}
		}
		Toast.makeText(hostActivity, getResources().getStringArray(R.array.qeloigneMettre)[0], Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes any open color sheet, stops speech and starts a new instance of this activity for the
	 * previous or next chapter, first saving the target chapter under last followed by the book
	 * name. At a book's first chapter, prev opens the last chapter of book bookId minus one; at
	 * its last chapter, next opens chapter 1 of book bookId plus one. Any other type only closes
	 * the sheet.
	 */
	public void navigateChapter(String type) {
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		switch (type) {
			case "prev" -> {
				stopSpeech();
				Intent intent;
				if (chapter != 1) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + bookName, String.valueOf(chapter - 1));
					editor.apply();

					intent = new Intent(this, ChapterActivity.class);
					intent.putExtra("Book", bookId);
					intent.putExtra("Chap", chapter - 1);
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);
					intent.putExtra("Referer", "Ver");
					// A screen opened from the daily verse finishes itself here, so going back
					// does not return to it.
					if (dailyFlag != 0) finish();
				} else {
					int prevBookId = bookId - 1;
					// Book ids start at 1, so prev from chapter 1 of book 1 returns without
					// opening anything. Example: chapter 1 of book 5 opens book 4 at its chapter
					// count, which is passed as both Chap and ChapQuant.
					if (prevBookId == 0) return;
					String prevBookName = dbHelper.getBookName(prevBookId);
					int chapQuant = dbHelper.getChapterCount(prevBookId);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + prevBookName, String.valueOf(chapQuant));
					editor.apply();

					intent = new Intent(this, ChapterActivity.class);
					intent.putExtra("Book", prevBookId);
					intent.putExtra("Chap", chapQuant);
					intent.putExtra("ChapQuant", chapQuant);
					intent.putExtra("BookName", prevBookName);
					intent.putExtra("Referer", "Ver");
					if (dailyFlag != 0) finish();
				}

				// Every intent built here carries Referer Ver, which later lets onResume run the
				// rating check.
				startActivity(intent);
				overridePendingTransition(R.anim.degypte_isboset, R.anim.conna_armee);
			}
			case "next" -> {
				stopSpeech();
				Intent intent;
				if (chapter != chapterCount) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + bookName, String.valueOf(chapter + 1));
					editor.apply();

					intent = new Intent(this, ChapterActivity.class);
					intent.putExtra("Book", bookId);
					intent.putExtra("Chap", chapter + 1);
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);
					intent.putExtra("Referer", "Ver");
					if (dailyFlag != 0) finish();
					startActivity(intent);
					overridePendingTransition(R.anim.ladorai_offrit, R.anim.gauche_mesures);
				} else {
					int nextBookId = bookId + 1;
					// Next does nothing past the last book, taken from the bookTotal preference.
					// If that preference was never set it reads 0, and no next book is opened.
					if (nextBookId <= bookTotal) {
						String nextBookName = dbHelper.getBookName(nextBookId);
						int chapQuant = dbHelper.getChapterCount(nextBookId);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("last" + nextBookName, String.valueOf(1));
						editor.apply();

						intent = new Intent(this, ChapterActivity.class);
						intent.putExtra("Book", nextBookId);
						intent.putExtra("Chap", 1);
						intent.putExtra("ChapQuant", chapQuant);
						intent.putExtra("BookName", nextBookName);
						intent.putExtra("Referer", "Ver");
						if (dailyFlag != 0) finish();
						startActivity(intent);
						overridePendingTransition(R.anim.ladorai_offrit, R.anim.gauche_mesures);
					}
				}
			}
		}
	}

	/**
	 * Hides the loading overlay and swaps the new cursor into the current adapter. swapCursor does
	 * not close the old cursor, which stays with the loader. A null or closed cursor leaves the
	 * adapter unchanged.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadingContainer.setVisibility(View.INVISIBLE);
		if ((data != null) && !data.isClosed()) {
			data.moveToFirst();
			adapter.swapCursor(data);
		}
	}

	/**
	 * Builds a verse adapter with no cursor, bound from the two columns, and overrides getView to
	 * add the section header, commentary and note, color the row, and attach the note, menu and
	 * share handlers. The flags passed in are checked together with the current fields: comments
	 * and notes appear only when both are true, and numbers are hidden only when both are false.
	 */
	public VerseCursorAdapter createAdapter(boolean comments, boolean notes, boolean numbers) {
		return new VerseCursorAdapter(context, R.layout.servite_premier, null, columnNames, rowViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView moves the cursor to position before binding, so the mark and bis
				// columns read below belong to this row.
				currentCursor = getCursor();
				View v = super.getView(position, convertView, parent);
				viewHolder = (ViewHolder) v.getTag();
				final TextView verseText = viewHolder.textView;
				final TextView verseNumber = viewHolder.numberView;
				final TextView commentsText = viewHolder.commentView;
				final TextView notesText = viewHolder.noteView;
				TextView headerText = viewHolder.headerView;
				ImageView menuView = viewHolder.menuView;
				ImageView shareView = viewHolder.shareView;
				String text = String.valueOf(verseText.getText());

				// The bound text is parsed as HTML, so markup stored in texto is shown formatted.
				verseText.setText(Html.fromHtml(text));
				menuView.setColorFilter(context.getResources().getColor(R.color.igabaaCorromp));
				shareView.setColorFilter(context.getResources().getColor(R.color.nemmenLibati));

				String markedColorNo = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				String isBisV = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
				final int no = Integer.parseInt(verseNumber.getText().toString());
				// A CursorAdapter's item id is the row's _id, which the note dialog receives as
				// the verse id.
				int vId = (int) adapter.getItemId(position);

				// Add special verse header
				if (context.getResources().getString(R.string.gtzpuxHautes).equals("1")) {
					String header = dbHelper.getVerseHeader(bookIndex, chapter, no);
					if (header != null) {
						headerText.setVisibility(View.VISIBLE);
						headerText.setText(header);
					} else headerText.setVisibility(View.GONE);
				} else headerText.setVisibility(View.GONE);

				// Add commentary
				if (context.getResources().getString(R.string.hvoudrEntrep).equals("1") && comments) {
					commentsText.setMovementMethod(LinkMovement.create());
					String commentaries = dbHelper.getComment(bookIndex, chapter, no);
					if (commentaries != null && showComments) {
						commentsText.setVisibility(View.VISIBLE);
						commentsText.setText(Html.fromHtml(commentaries));
					} else commentsText.setVisibility(View.GONE);
				} else commentsText.setVisibility(View.GONE);

				// Add note
				if (context.getResources().getString(R.string.tentrailEsclave).equals("1") && notes) {
					String note = dbHelper.getNote(bookIndex, chapter, no);
					if (note != null && showNotes) {
						notesText.setVisibility(View.VISIBLE);
						// Only the text before the first vertical bar of the stored note is shown;
						// a note without a bar is shown whole.
						notesText.setText(note.split("\\|")[0]);
					} else notesText.setVisibility(View.GONE);
				} else notesText.setVisibility(View.GONE);

				// When the screen came from the daily verse, the requested verse is drawn with
				// swapped colors, but only if it has no mark; a mark takes precedence over this
				// highlight.
				if (dailyFlag == 1 && no == verse && markedColorNo.equals("0")) {
					v.setBackgroundColor(highlightColor);
					verseText.setTextColor(backgroundColor);
					verseNumber.setTextColor(accentColor);
					menuView.setColorFilter(accentColor);
					headerText.setTextColor(accentColor);
					shareView.setColorFilter(context.getResources().getColor(R.color.lsetendJoindr));
				} else {
					v.setBackgroundColor(backgroundColor);
					verseText.setTextColor(textColor);
					verseNumber.setTextColor(highlightColor);
					menuView.setColorFilter(highlightColor);
					headerText.setTextColor(noteTextColor);
					shareView.setColorFilter(context.getResources().getColor(R.color.nemmenLibati));
					// mark holds a color code as text, with 0 for unmarked. Any other code goes
					// through appUtils to a color name and then a color, and in night mode 2 the
					// header, number and icons switch to fixed colors over the mark.
					int markedColor = Integer.parseInt(markedColorNo);
					// Example: a screen opened at verse 4 outside the daily flow gives an unmarked
					// verse 4 the separate highlight color, while the other unmarked rows keep the
					// normal background.
					if (!markedColorNo.equals("0")) {
						v.setBackgroundColor(appUtils.getColorByName(context, appUtils.getColorName(markedColor)));
						if (nightMode == 2) {
							headerText.setTextColor(context.getResources().getColor(R.color.udaloheChars));
							shareView.setColorFilter(context.getResources().getColor(R.color.grevetDescen));
							menuView.setColorFilter(context.getResources().getColor(R.color.udaloheChars));
							verseNumber.setTextColor(context.getResources().getColor(R.color.udaloheChars));
						}
					} else v.setBackgroundColor((no == verse) ? getResources().getColor(R.color.lheritiMetstoi) : backgroundColor);
				}

				// A bis value of 1 is what the favorite toggle sets, and it shows the verse in
				// italics. The typeface is set in both cases because rows are reused.
				if (isBisV.equals("1")) verseText.setTypeface(null, Typeface.ITALIC);
				else verseText.setTypeface(null, Typeface.NORMAL);

				// Hidden numbers keep a 10 dp width and become INVISIBLE rather than GONE, so they
				// still take up that width.
				if (!showNumbers && !numbers) {
					verseNumber.setWidth(appUtils.dpToPx(context, 10.0F));
					verseNumber.setVisibility(View.INVISIBLE);
				}

				final int verseRowId = vId;
				// The handlers are attached again on every bind, so a reused row acts on its new
				// verse; no and verseRowId are captured for each call.
				notesText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NoteManager.instance.openNote(context, verseRowId, 0);
						noteChanged = true;
					}
				});

				menuView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContextMenu(v);
					}
				});

				shareView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						String textShared = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapter), String.valueOf(no), text);
						if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");
						// The Facebook share carries the verse text as a quote and the app's store
						// page, tagged with a referrer, as the link.
						ShareLinkContent c = new ShareLinkContent.Builder().setQuote(textShared).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
						new ShareDialog(ChapterActivity.this).show(c);
					}
				});

				return v;
			}
		};
	}

	/**
	 * Up in the action bar behaves like back, including the exit-counter dialog and the engine
	 * release.
	 */
	@Override
	public boolean onSupportNavigateUp() {onBackPressed(); return true;}

	/**
	 * Handles a tap inside the color sheet. The verse it acts on is read back from the preferences
	 * showColorSheet wrote, with verse 1 and an empty text as defaults. Color buttons map to a
	 * color name; the other buttons toggle the favorite, open the note, copy the text, share it as
	 * text or open the share-as-image screen. The sheet is closed first and the loader restarted
	 * at the end, so the list shows the change.
	 */
	public void handleBottomMenuClick(View view) {
		if (bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
		String verseIdColor = prefs.getString("ver_id_color", "1");
		String verseNo = prefs.getString("ver_number", "1");
		String verseText = prefs.getString("ver_text", "");
		int prevPosition = prefs.getInt("ver_position_color", 0);
		int prevColor = prefs.getInt("ver_prior_color", backgroundColor);
		String colorStr = null;

		// The row is found by the position saved when the sheet opened; it is the view whose
		// background gets animated.
		View vItem = appUtils.getViewAtPosition(prevPosition, listView);
		String verseTextShared = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapter), verseNo, verseText);

		int viewId = view.getId();
		if (viewId == R.id.gray) colorStr = "SoftGray";
		else if (viewId == R.id.blue) colorStr = "SoftBlue";
		else if (viewId == R.id.pink) colorStr = "SoftPink";
		else if (viewId == R.id.skyblue) colorStr = "SoftSkyblue";
		else if (viewId == R.id.marineblue) colorStr = "SoftMarineblue";
		else if (viewId == R.id.yellow) colorStr = "SoftYellow";
		else if (viewId == R.id.orange) colorStr = "SoftOrange";
		else if (viewId == R.id.violet) colorStr = "SoftViolet";
		else if (viewId == R.id.green) colorStr = "SoftGreen";
		else if (viewId == R.id.brown) colorStr = "SoftBrown";
		else if (viewId == R.id.faneanSamso || viewId == R.id.txt_favorites) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
			if (dbHelper.toggleBis(verseIdColor)) appUtils.showMessage(context, rootView, getResources().getText(R.string.jrubenRenvoya) + "", "SHORT", 1);
			else appUtils.showMessage(context, rootView, getResources().getText(R.string.kconfiaQopnu) + "", "SHORT", 1);
		} else if (viewId == R.id.mprennMachine || viewId == R.id.txt_note) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
			NoteManager.instance.openNote(context, Integer.parseInt(verseIdColor), 0); noteChanged = true;
		} else if (viewId == R.id.achargeDiminue || viewId == R.id.txt_copy) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
			android.content.ClipboardManager baseCopy = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			if (baseCopy != null) {
				android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
				baseCopy.setPrimaryClip(clip);
				appUtils.showMessage(context, rootView, getResources().getText(R.string.winhabiPiller) + "", "SHORT", 0);
			}
		} else if (viewId == R.id.lgctanIntimi || viewId == R.id.csanctTriste) {
			Intent share;
			if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");
			share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jconfusiJezab));
			share.putExtra(Intent.EXTRA_TEXT, verseTextShared);
			share.setType("text/plain");
			share = Intent.createChooser(share, getResources().getString(R.string.toffenSouleve));
			startActivity(share);
		} else if (viewId == R.id.mkwoJathana || viewId == R.id.txt_img) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");
			Intent intent = new Intent(context, PrecipCyrene.class);
			intent.putExtra("ChapQuant", chapterCount);
			intent.putExtra("v_text", verseText);
			intent.putExtra("b_name", bookName);
			intent.putExtra("v_number", Integer.parseInt(verseNo));
			intent.putExtra("c_number", chapter);
			intent.putExtra("b_id", bookId);
			intent.putExtra("imgBg", imageBgId);
			intent.putExtra("ref", "Verses");
			intent.putExtra("from", "verse");
			intent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intent);
		}

		// A color button sets the mark when it is new, otherwise the mark is removed
		if (colorStr != null) {
			// updateMark's result sets the direction of the animation: true fades from the prior
			// color to the new one and shows a confirmation, false fades back to the prior color.
			if (dbHelper.updateMark(verseIdColor, appUtils.getColorCode(colorStr))) {
				appUtils.animateBackgroundColor(context, vItem, prevColor, appUtils.getColorByName(context, colorStr), 300, dailyFlag);
				appUtils.showMessage(context, rootView, getResources().getText(R.string.yrenvoiDonctio) + "", "SHORT", 3);
			} else appUtils.animateBackgroundColor(context, vItem, appUtils.getColorByName(context, colorStr), prevColor, 300, dailyFlag);
		}
		view.setSelected(true);
		LoaderManager.getInstance(hostActivity).restartLoader(NOTE_LOADER, null, ChapterActivity.this);
	}

	/**
	 * Takes the cursor out of the adapter and closes it when the loader's data is reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			Cursor cursor = adapter.swapCursor(null);
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Each back press shuts down speech and raises the shared exit counter. Below 10 it simply
	 * goes back. From the tenth press on, a dialog offers to quit, to quit after opening a page
	 * from a string resource, or to go back. Quitting and opening the page reset the counter and
	 * finish every activity in the task; declining resets it and performs the normal back.
	 */
	@Override
	public void onBackPressed() {
		releaseTts();
		AppState.exitCounter++;
		if (AppState.exitCounter >= 10) {
			exitDialog = new Dialog(this, R.style.popupRationaleStyle);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setCancelable(true);
			LinearLayout exitDialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.seign_propres, null);
			Button exitButtonYes = exitDialogLayout.findViewById(R.id.yes);
			Button exitButtonMore = exitDialogLayout.findViewById(R.id.more);
			Button exitButtonNo = exitDialogLayout.findViewById(R.id.no);
			exitDialog.setContentView(exitDialogLayout);
			if (hostActivity != null && !hostActivity.isFinishing()) exitDialog.show();

			exitButtonYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					exitDialog.cancel();
					AppState.exitCounter = 0;
					AppState.isResumed = false;
					appUtils.setAppActive(getApplicationContext(), false);
					finishAffinity();
				}
			});

			exitButtonMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					exitDialog.cancel();
					AppState.exitCounter = 0;
					if (analytics != null) analytics.logEvent(context, "Exit menu", "Button", "More");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(getString(R.string.osachezCartha)));
					startActivity(browserIntent);
					appUtils.setAppActive(getApplicationContext(), false);
					finishAffinity();
				}
			});

			exitButtonNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppState.exitCounter = 0;
					exitDialog.dismiss();
					ChapterActivity.super.onBackPressed();
				}
			});
		} else super.onBackPressed();
	}

	/**
	 * Acts on the long-pressed verse. The row's view holder supplies the verse number, text,
	 * comment and note as displayed, info.id supplies the verse id, and the share texts for the
	 * three targets are built up front. Unknown items and an empty cursor fall through to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		currentCursor = adapter.getCursor();
		if ((currentCursor.getCount() != 0) && (currentCursor != null)) {
			LinearLayout container = (LinearLayout) info.targetView;
			VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) container.getTag();
			TextView verseNumberView = holder.numberView;
			TextView verseTextView = holder.textView;
			TextView commentsView = holder.commentView;
			TextView notesView = holder.noteView;
			String verseId = String.valueOf(info.id);
			String verseNo = String.valueOf(verseNumberView.getText());
			String verseText = String.valueOf(verseTextView.getText());
			String comments = String.valueOf(commentsView.getText());
			String notes = String.valueOf(notesView.getText());
			String verseTextSharedToFb = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapter), verseNo, verseText);
			String verseTextSharedToAll = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapter), verseNo, verseText);
			String verseTextSharedToWA = appUtils.buildShareText(context, "WA", bookName, String.valueOf(chapter), verseNo, verseText);

			int itemId = item.getItemId();
			if (itemId == R.id.fav) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Favorites");
				if (dbHelper.toggleBis(verseId)) appUtils.showMessage(context, rootView, getResources().getText(R.string.jrubenRenvoya) + "", "SHORT", 1);
				else appUtils.showMessage(context, rootView, getResources().getText(R.string.kconfiaQopnu) + "", "SHORT", 1);
				LoaderManager.getInstance(hostActivity).restartLoader(NOTE_LOADER, null, ChapterActivity.this);
				return true;
			}
			if (itemId == R.id.listen) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Listen");
				// Listen works as a toggle: a speaking engine is stopped, a ready engine reads
				// this verse, and otherwise initTts starts an engine and reads it once ready.
				if ((ttsRef != null) && (ttsRef.get() != null) && ttsRef.get().isSpeaking()) {ttsRef.get().stop(); soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));}
				else if (ttsReady && (ttsRef != null) && (ttsRef.get() != null)) speakVerse(verseText, verseNo);
				else initTts(2, verseText, verseNo);
				return true;
			}
			if (itemId == R.id.mark) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Mark");
				// The row's current background is passed on as the prior color for the sheet's
				// animation. getView sets a plain background color on every row, which this cast
				// relies on.
				int colorInt = ((ColorDrawable) container.getBackground()).getColor();
				// The cursor is moved to the pressed position because getView leaves it on
				// whichever row was bound last.
				currentCursor.moveToPosition(position);
				if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) showColorSheet(verseId, position, colorInt, verseNo, verseText);
				else {dbHelper.updateMark(verseId, 0); appUtils.animateBackgroundColor(context, container, colorInt, backgroundColor, 300, 0); appUtils.showMessage(context, rootView, getResources().getText(R.string.btraitezBalaam) + "", "SHORT", 3);}
				LoaderManager.getInstance(hostActivity).restartLoader(NOTE_LOADER, null, ChapterActivity.this);
				return true;
			}
			if (itemId == R.id.note) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Notes");
				NoteManager.instance.openNote(context, Integer.parseInt(verseId), 0);
				noteChanged = true;
				return true;
			}
			// 7777 is the copy-note item added in onCreateContextMenu; it copies the note text as
			// displayed.
			if (itemId == 7777) {
				android.content.ClipboardManager baseNote = (android.content.ClipboardManager) getSystemService(
						android.content.Context.CLIPBOARD_SERVICE);
				if (baseNote != null) {
					android.content.ClipData clipNote = android.content.ClipData.newPlainText(
							getResources().getText(R.string.app_name),
							notes);
					baseNote.setPrimaryClip(clipNote);
					appUtils.showMessage(context, rootView, getResources().getText(R.string.winhabiPiller) + "", "SHORT", 0);
				}
				return true;
			}
			if (itemId == R.id.whats) {
				// The messaging-app share only runs when that app is installed, and a missing
				// activity is ignored.
				if (appUtils.isWhatsAppInstalled(context)) {
					try {
						if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
						Intent whatsApp = new Intent();
						whatsApp.setAction(Intent.ACTION_SEND);
						whatsApp.setPackage("com.whatsapp");
						whatsApp.putExtra(Intent.EXTRA_TEXT, verseTextSharedToWA);
						whatsApp.setType("text/plain");
						startActivity(whatsApp);
					} catch (android.content.ActivityNotFoundException exc) {}
				}

				return true;
			}
			if (itemId == R.id.share) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jconfusiJezab));
				shareIntent.putExtra(Intent.EXTRA_TEXT, verseTextSharedToAll);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.toffenSouleve)));
				return true;
			}
			if (itemId == R.id.face) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");
				ShareLinkContent c = new ShareLinkContent.Builder().setQuote(verseTextSharedToFb).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
				new ShareDialog(this).show(c);
				return true;
			}
			if (itemId == R.id.copy) {
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Copy");
				}

				android.content.ClipboardManager base = (android.content.ClipboardManager)
						getSystemService(android.content.Context.CLIPBOARD_SERVICE);
				if (base != null) {
					android.content.ClipData clip = android.content.ClipData.newPlainText(
							getResources().getText(R.string.app_name),
							verseTextSharedToAll);
					base.setPrimaryClip(clip);
					appUtils.showMessage(context, rootView, getResources().getText(R.string.winhabiPiller) + "", "SHORT", 0);
				}
				return true;
			}
			if (itemId == R.id.copycom) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
				// An empty comment copies nothing, but the item still counts as handled.
				if (!comments.equals("")) {
					android.content.ClipboardManager baseCom = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
					if (baseCom != null) {
						android.content.ClipData clipCom = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), comments);
						baseCom.setPrimaryClip(clipCom);
						appUtils.showMessage(context, rootView, getResources().getText(R.string.winhabiPiller) + "", "SHORT", 0);
					}
				}

				return true;
			}
			if (itemId == R.id.share_as_img) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");
				Intent intent = new Intent(context, PrecipCyrene.class);
				intent.putExtra("ChapQuant", chapterCount);
				intent.putExtra("v_text", verseText);
				intent.putExtra("b_name", bookName);
				intent.putExtra("v_number", Integer.parseInt(verseNo));
				intent.putExtra("c_number", chapter);
				intent.putExtra("b_id", bookId);
				intent.putExtra("imgBg", imageBgId);
				intent.putExtra("ref", "Verses");
				intent.putExtra("from", "verse");
				intent.setAction(Long.toString(System.currentTimeMillis()));
				startActivity(intent);
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Sets up the screen in this order: window and action bar, preferences, ads, colors, intent
	 * extras, list and loading overlay, loader, adapter, then buttons and listeners. bookIndex is
	 * looked up before the adapter is created because getView uses it for every lookup.
	 */
	@Override
	@SuppressLint({"ClickableViewAccessibility"})
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		setContentView(R.layout.rebecca_brebi);
		int currentOrientation = getResources().getConfiguration().orientation;
		// AppState keeps the last orientation across instances, with 0 meaning none yet. A
		// different orientation sets needsReload, which keeps onResume from running the rating
		// check on this instance.
		if (AppState.lastOrientation != 0) {
			if (AppState.lastOrientation != currentOrientation) {
				needsReload = true;
				AppState.lastOrientation = currentOrientation;
			}
		} else AppState.lastOrientation = currentOrientation;

		hostActivity = this;
		// App settings and tracking are initialized only once, and only when online.
		if (!AppState.settingsInitialized && appUtils.isOnline(context)) appUtils.initAppState(context.getApplicationContext());
		if (!AppState.flagsInitialized && appUtils.isOnline(context)) appUtils.initTracking(context.getApplicationContext());
		ActionBar actionBar = getSupportActionBar();
		appUtils.setupWindow(context, getWindow());
		rootView = findViewById(android.R.id.content);
		bottomBar = findViewById(R.id.qtribulaFarin);
		adContainer = findViewById(R.id.jcjkgiVerit);
		emptyText = findViewById(android.R.id.empty);

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			View v = LayoutInflater.from(this).inflate(R.layout.coudees_comman, null);
			headerText = v.findViewById(R.id.opartsReposer);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// The display flags default to true when never saved, and modType defaults to 1, day mode.
		fontSize = prefs.getInt("fontSize", 0);
		bookTotal = prefs.getInt("bookTotal", 0);
		showComments = prefs.getBoolean("showComments", true);
		showNotes = prefs.getBoolean("showNotes", true);
		showNumbers = prefs.getBoolean("showNumbers", true);
		boolean noBanner = prefs.getBoolean("noBanner", false);
		nightMode = prefs.getInt("modType", 1);
		purchased = prefs.getBoolean("isPurchased", false);
		AppState.launchCount++;
		AppState.displayMode = prefs.getString("llapprParlait", "DEFAULT");
		if (analytics != null) analytics.logScreenView(this, "Verses");

		final LinearLayout mainLayout = findViewById(R.id.contenido);
		// Ads load only when online, not turned off and not purchased. Provider 0 hides the
		// container and removes the layout padding; 1 to 4 start the chain at the Facebook, AdMob
		// native, web or AdMob banner step.
		if (appUtils.isOnline(context) && !noBanner && !purchased) {
			switch (appUtils.getAdProvider(this)) {
				case 0 -> {
					if (adContainer != null) {
						adContainer.removeAllViews();
						adContainer.setVisibility(View.GONE);
						mainLayout.setPadding(0, 0, 0, 0);
					}
				}
				case 1 -> loadFacebookBanner();
				case 2 -> loadAdMobNative();
				case 3 -> showWebBanner();
				case 4 -> loadAdMobBanner();
			}
		}

		// This check runs even offline, so the container is hidden whenever ads are turned off or
		// purchased.
		if (noBanner || purchased) {
			adContainer.setVisibility(View.GONE);
			mainLayout.setPadding(0, 0, 0, 0);
		}

		backgroundColor = getResources().getColor(R.color.otransRache);
		textColor = getResources().getColor(R.color.grevetDescen);
		highlightColor = getResources().getColor(R.color.igabaaCorromp);
		accentColor = getResources().getColor(R.color.udaloheChars);
		noteTextColor = getResources().getColor(R.color.erasseQykf);
		Bundle extras = getIntent().getExtras();
		AppCompatDelegate.setDefaultNightMode(nightMode);

		if (extras != null) {
			bookId = extras.getInt("Book");
			chapter = extras.getInt("Chap");
			verse = extras.getInt("Ver");
			chapterCount = extras.getInt("ChapQuant");
			bookName = extras.getString("BookName");
			dailyFlag = extras.getInt("Daily");
			referer = extras.getString("Referer");

			// Coming from the daily verse records this chapter and book as the last read ones and
			// cancels the notification with id 3010.
			if (dailyFlag == 1) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("last" + bookName, String.valueOf(chapter));
				editor.putInt("lastBook", bookId);
				editor.apply();

				NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) notificationManager.cancel(3010);
			}
		}

		listView = findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(scrollListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.color.nsapprExtre);

		// A full-screen overlay with a centered 100-pixel spinner covers the content until
		// onLoadFinished hides it; the same spinner is registered as the list's empty view.
		loadingContainer = new RelativeLayout(context);
		loadingContainer.setBackgroundColor(getResources().getColor(R.color.otransRache));
		ProgressBar loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		loadingSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingSpinner.setIndeterminate(true);
		listView.setEmptyView(loadingSpinner);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingContainer.addView(loadingSpinner, params);
		rootView.addView(loadingContainer);
		// forceLoad starts the query at once. The result is delivered later on the main thread,
		// after the adapter below has been set.
		LoaderManager.getInstance(hostActivity).initLoader(NOTE_LOADER, null, this).forceLoad();

		headerText.setText(MessageFormat.format("{0} {1}", bookName, chapter));
		bookIndex = dbHelper.getBookNumberById(bookId);

		listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));

		// The scroll is posted so it runs after the list has laid out. The 1-based verse becomes
		// position verse minus 1, and any failure is ignored.
		if (verse != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					try {
						listView.smoothScrollToPositionFromTop((verse - 1), 0, 120);
						listView.setSelection((verse - 1));
					} catch (Exception ignored) {}
				}
			});
		}

		ImageView initImage = findViewById(R.id.home);
		initImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent indexIntent = new Intent(ChapterActivity.this, BibleBooksActivity.class);
				startActivity(indexIntent);
			}
		});

		ImageView buttonPrev = findViewById(R.id.prev);
		ImageView buttonNext = findViewById(R.id.next);
		// The arrows are dimmed at chapter 1 of book 1 and at the last chapter of the last book,
		// the two places where navigateChapter opens nothing.
		buttonPrev.setColorFilter((bookId == 1 && chapter == 1) ? getResources().getColor(R.color.zzcokqAmeres) : getResources().getColor(R.color.igabaaCorromp));
		buttonNext.setColorFilter((bookId == bookTotal && chapter == chapterCount) ? getResources().getColor(R.color.zzcokqAmeres) : getResources().getColor(R.color.igabaaCorromp));

		buttonPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("prev");
			}
		});

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("next");
			}
		});

		soundIcon = findViewById(R.id.sound);
		soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
		soundIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the listen menu item: stop if speaking, read the chapter if
				// ready, otherwise start the engine with type 1.
				if ((ttsRef != null) && (ttsRef.get() != null) && ttsRef.get().isSpeaking()) {ttsRef.get().stop(); soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));}
				else if (ttsReady && (ttsRef != null) && (ttsRef.get() != null)) speakChapter(adapter.getCursor());
				else initTts(1, "", "");
			}
		});

		commentsIcon = findViewById(R.id.comments);
		// A string resource equal to 0 hides the comments icon; the notes icon below follows its
		// own resource in the same way, while the numbers icon is always shown.
		if (getResources().getString(R.string.hvoudrEntrep).equals("0")) commentsIcon.setVisibility(View.GONE);
		else {
			commentsIcon.setColorFilter((showComments) ? getResources().getColor(R.color.igabaaCorromp) : getResources().getColor(R.color.vmaudireBontes));
			commentsIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleDisplayOption(1);
				}
			});
		}

		notesIcon = findViewById(R.id.notes);
		if (getResources().getString(R.string.tentrailEsclave).equals("0")) notesIcon.setVisibility(View.GONE);
		else {
			notesIcon.setColorFilter((showNotes) ? getResources().getColor(R.color.igabaaCorromp) : getResources().getColor(R.color.vmaudireBontes));
			notesIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleDisplayOption(2);
				}
			});
		}

		numbersIcon = findViewById(R.id.numbers);
		numbersIcon.setColorFilter((showNumbers) ? getResources().getColor(R.color.igabaaCorromp) : getResources().getColor(R.color.vmaudireBontes));
		numbersIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDisplayOption(3);
			}
		});

		ImageView zoomImage = findViewById(R.id.text);
		zoomImage.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
		zoomImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Click", "Font");
				FontSizeManager.instance.showFontSize(
						context,
						verse,
						bookId,
						chapter,
						chapterCount,
						bookName,
						dailyFlag);
				textSizeChanged = true;
			}
		});

		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				// A tap marks the verse. An unmarked verse opens the color sheet with its id,
				// position and current background; a marked one has its mark set to 0 and fades
				// back to the normal background. The loader restarts in both cases.
				currentCursor = (Cursor) adapter.getItem(pos);
				if (currentCursor != null) {
					VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) v.getTag();
					String verseText = String.valueOf(holder.textView.getText());
					String verseNo = String.valueOf(holder.numberView.getText());
					String vId = String.valueOf(id);
					String markedColorNo = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
					int colorInt = ((ColorDrawable) v.getBackground()).getColor();

					if (markedColorNo.equals("0")) showColorSheet(vId, pos, colorInt, verseNo, verseText);
					else {dbHelper.updateMark(vId, 0); appUtils.animateBackgroundColor(context, v, colorInt, backgroundColor, 300, dailyFlag); appUtils.showMessage(context, rootView, getResources().getText(R.string.btraitezBalaam) + "", "SHORT", 3);}
					v.setSelected(true);
					LoaderManager.getInstance(hostActivity).restartLoader(NOTE_LOADER, null, ChapterActivity.this);
				}
			}
		});

		// Two or more characters search this chapter, one character reloads the whole chapter, and
		// an empty constraint keeps the adapter's current cursor. Example: typing a shows every
		// verse, then ab searches for ab.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				if ((constraint != null) && (constraint.length() != 0)) {
					if (constraint.length() > 1) return dbHelper.searchVerses(bookId, chapter, constraint.toString());
					else return dbHelper.getVerses(bookId, chapter);
				} else return adapter.getCursor();
			}
		});

		headerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChapterManager.instance.showChapters(context, bookId, chapterCount, bookName);
				bookmarkChanged = true;
			}
		});

		// Swiping left opens the next chapter and right the previous one; swiping up shows the
		// bottom bar and down hides it.
		listView.setOnTouchListener(new SwipeListener(context) {
			@Override
			public void handleSwipeLeft() {
				navigateChapter("next");
			}

			@Override
			public void handleSwipeRight() {
				navigateChapter("prev");
			}

			@Override
			public void handleSwipeTop() {
				bottomBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void handleSwipeBottom() {
				bottomBar.setVisibility(View.GONE);
			}
		});

		// One random background is picked per screen and passed to the share-as-image screen.
		imageBgId = appUtils.getRandomBackground(context);
	}

	/**
	 * Builds the long-press menu for a verse and adjusts it from the row as displayed. The
	 * copy-comment item is hidden when comments are disabled, empty or equal to one resource text.
	 * When a real note is shown, the note item is renamed and a copy-note item with id 7777 is
	 * added at order 9. The favorite title follows isBis, and the mark title depends on whether
	 * the row background equals the plain background.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.espion_galgal, menu);
		MenuItem itemFav = menu.findItem(R.id.fav);
		MenuItem itemMark = menu.findItem(R.id.mark);
		MenuItem itemWA = menu.findItem(R.id.whats);
		MenuItem itemNotes = menu.findItem(R.id.note);
		MenuItem itemComments = menu.findItem(R.id.copycom);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout row = (LinearLayout) info.targetView;
		final VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) row.getTag();
		TextView commentsView = holder.commentView;
		TextView notesView = holder.noteView;
		String commentsText = String.valueOf(commentsView.getText());
		String vId = String.valueOf(info.id);
		String notesText = String.valueOf(notesView.getText());

		if (getResources().getString(R.string.hvoudrEntrep).equals("0")) itemComments.setVisible(false);
		if (commentsText.equals("") || commentsText.contentEquals(context.getResources().getText(R.string.winhabiPiller))) itemComments.setVisible(false);
		if (getResources().getString(R.string.tentrailEsclave).equals("0")) itemNotes.setVisible(false);
		else if (!notesText.equals("") && !notesText.contentEquals(context.getResources().getText(R.string.dmalochChamb))) {
			itemNotes.setTitle(getResources().getText(R.string.rargenTetre));
			menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.bviaxqExpliq));
		}

		itemWA.setVisible(appUtils.isWhatsAppInstalled(context));
		if (dbHelper.isBis(vId)) itemFav.setTitle(getResources().getText(R.string.ddetouIgnoron));
		itemMark.setTitle((((ColorDrawable) row.getBackground()).getColor() == backgroundColor) ? getResources().getText(R.string.rantiquParvis) : getResources().getText(R.string.sphilisEteind));
	}

	/**
	 * Inflates both menu resources into one menu, sets up the search view for this chapter, titles
	 * the toggle items from the current flags, and keeps the menu so toggleDisplayOption can
	 * retitle items later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		MenuCompat.setGroupDividerEnabled(m, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.proste_sorti, m);
		inflater.inflate(R.menu.enferm_quinz, m);
		SearchManager searchManager = (SearchManager) getSystemService(android.content.Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = m.findItem(R.id.aactionsJamai);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setQueryHint(getResources().getString(R.string.cjinvoqIouka) + " " + bookName + " " + chapter + "...");

		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(this);
		}

		MenuItem itemComments = m.findItem(R.id.comen);
		MenuItem itemNotes = m.findItem(R.id.note);
		MenuItem itemNumbers = m.findItem(R.id.numbers);
		MenuItem itemNight = m.findItem(R.id.menu_night);
		if (showComments) itemComments.setTitle(getResources().getString(R.string.vreveleeFruits));
		if (showNotes) itemNotes.setTitle(getResources().getString(R.string.rjonathaSouvie));
		if (showNumbers) itemNumbers.setTitle(getResources().getString(R.string.cresoluChant));
		if (nightMode == 2) itemNight.setTitle(getResources().getString(R.string.jimpureExoum));

		// Expanding the search sets searching, which blocks speech, and dims the speaker icon;
		// collapsing clears the flag and restores the icon.
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				searching = false;
				emptyText.setVisibility(View.INVISIBLE);
				soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (analytics != null) analytics.logEvent(context, "Chapter", "Click", "Search");
				searching = true;
				soundIcon.setColorFilter(getResources().getColor(R.color.vmaudireBontes));
				return true;
			}
		});

		optionsMenu = m;
		return true;
	}

	/**
	 * Releases what this screen created: the speech engine, every ad object and the web view, the
	 * adapter and its cursor, the pending message and any open dialog. Each dialog manager is
	 * closed only when its flag shows it was opened here.
	 */
	@Override
	public void onDestroy() {
		releaseTts();
		if (fbBannerAd != null) fbBannerAd.destroy();
		if (googleNativeAd != null) googleNativeAd.destroy();
		if (adMobBanner != null) adMobBanner.destroy();
		if (webView != null) webView.destroy();
		if (adContainer != null) adContainer.removeAllViews();
		if (viewHolder != null) viewHolder = null;
		if (listView != null) listView.setAdapter(null);
		if (handler != null) if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
		if (adapter != null) adapter.swapCursor(null);
		if (currentCursor != null) currentCursor.close();
		if (exitDialog != null) { exitDialog.dismiss(); exitDialog.cancel(); }
		if (progressDialog != null) { progressDialog.dismiss(); progressDialog.cancel(); }
		if (bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
		if (noteChanged) NoteManager.instance.close();
		if (bookmarkChanged) ChapterManager.instance.close();
		if (textSizeChanged) FontSizeManager.instance.close();
		AppState.isResumed = false;
		super.onDestroy();
	}

	/**
	 * Handles an intent delivered to this running instance. A nonzero From extra restarts the
	 * loader and, 300 ms later, shows a message: one text for From 1 and another for any other
	 * value. The runnable is kept so pause and destroy can cancel it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		needsReload = true;

		Bundle extras = intent.getExtras();
		if (extras != null) {
			int operation = extras.getInt("From");
			if (operation != 0) {
				LoaderManager.getInstance(hostActivity).restartLoader(NOTE_LOADER, null, ChapterActivity.this);
				final int messageId = (operation == 1) ? R.string.zsuisjFleuve : R.string.cbassinsPrese;

				handler.postDelayed(pendingRunnable = new Runnable() {
					public void run() {
						appUtils.showMessage(context, rootView, getResources().getText(messageId) + "", "LONG", 2);
					}
				}, 300);
			}
		}
	}

	/**
	 * Items that open another screen only set intent and fall through to the single startActivity
	 * at the end. Items handled here return early, and unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		int itemId = item.getItemId();
		if (itemId == R.id.init) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Home");
			intent = new Intent(this, BibleBooksActivity.class);
		} else if (itemId == R.id.favorites) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
			intent = new Intent(this, HasarsPendant.class);
		} else if (itemId == R.id.notes) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
			intent = new Intent(this, VerseListActivity.class);
		} else if (itemId == R.id.highlighted) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
			intent = new Intent(this, ParaiRassas.class);
		} else if (itemId == R.id.chapters) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
			ChapterManager.instance.showChapters(context, bookId, chapterCount, bookName);
			bookmarkChanged = true;
			return true;
		} else if (itemId == R.id.listen) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
			if ((ttsRef != null) && (ttsRef.get() != null) && ttsRef.get().isSpeaking()) {ttsRef.get().stop(); soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));}
			else if (ttsReady && (ttsRef != null) && (ttsRef.get() != null)) speakChapter(adapter.getCursor());
			else initTts(1, "", "");
			return true;
		} else if (itemId == R.id.comen) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
			toggleDisplayOption(1);
			return true;
		} else if (itemId == R.id.note) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
			toggleDisplayOption(2);
			return true;
		} else if (itemId == R.id.numbers) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
			toggleDisplayOption(3);
			return true;
		} else if (itemId == R.id.menu_daily) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
			intent = new Intent(this, PrecipCyrene.class);
			ArrayList<String> dailyVerse = appUtils.getDailyVerse(context);
			// The daily verse list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
			// name, 4 verse number, 5 chapter number and 7 background id. An empty list opens the
			// screen without these extras.
			if (dailyVerse.size() > 0) {
				int dailyCQ = Integer.parseInt(dailyVerse.get(0));
				String dailyText = dailyVerse.get(1);
				int dailyBid = Integer.parseInt(dailyVerse.get(2));
				String dailyBn = dailyVerse.get(3);
				int dailyVn = Integer.parseInt(dailyVerse.get(4));
				int dailyCn = Integer.parseInt(dailyVerse.get(5));
				int dailyBgId = Integer.parseInt(dailyVerse.get(7));
				intent.putExtra("ChapQuant", dailyCQ);
				intent.putExtra("v_text", dailyText);
				intent.putExtra("b_name", dailyBn);
				intent.putExtra("v_number", dailyVn);
				intent.putExtra("c_number", dailyCn);
				intent.putExtra("b_id", dailyBid);
				intent.putExtra("imgBg", dailyBgId);
				intent.putExtra("from", "daily");
			}
		} else if (itemId == R.id.menu_random) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Random");
			intent = new Intent(this, PrecipCyrene.class);
		} else if (itemId == R.id.text_size) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
			FontSizeManager.instance.showFontSize(
					context,
					verse,
					bookId,
					chapter,
					chapterCount,
					bookName,
					dailyFlag);
			textSizeChanged = true;
			return true;
		} else if (itemId == R.id.menu_ads) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
			intent = new Intent(this, SubscriptionActivity.class);
		} else if (itemId == R.id.menu_settings) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
			intent = new Intent(this, JethraiNinive.class);
		} else if (itemId == R.id.menu_night) {
			if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Night");
			// Any mode other than 1 switches to day, and mode 1 switches to night. The choice is
			// saved, speech is released because the activity is about to be recreated, and
			// recreate applies the new mode.
			if ((nightMode == 2) || (nightMode != 1)) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				nightMode = 1;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				nightMode = 2;
			}

			prefs.edit().putInt("modType", nightMode).apply();
			releaseTts();
			recreate();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
	}

	/**
	 * Stops speech without releasing the engine, resets the speaker icon, pauses the web view and
	 * the banner, cancels the pending message and closes the color sheet.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppState.isResumed = false;
		stopSpeech();
		if (utteranceListener != null) utteranceListener = null;
		if (soundIcon != null) soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
		if (appUtils.isOnline(this)) {if (webView != null) webView.onPause();}
		if (bookmarkChanged) ChapterManager.instance.close();
		if (adMobBanner != null) adMobBanner.pause();
		if (handler != null) if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
		if (bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
	}

	/**
	 * Coming back from the stopped state sets needsReload, so onResume skips the rating check.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		needsReload = true;
	}

	/**
	 * Applies the saved font size as a scale, resumes the banner and the web view, closes a
	 * leftover color sheet, and may run the rating check.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppState.isResumed = true;
		// The scale string is 1. followed by the stored size, and parseFloat accepts the trailing
		// f. Example: size 0 gives 1.0 and size 3 gives 1.3, but size 12 gives 1.12, which is
		// below 1.3.
		String size = "1." + fontSize + "f";
		appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(size));

		if (adMobBanner != null) adMobBanner.resume();
		if (appUtils.isOnline(this)) { if (webView != null) webView.onResume(); }
		if (bottomSheet != null) { bottomSheet.dismiss(); bottomSheet.cancel(); bottomSheet = null; }
		// The rating check runs only on a screen reached by chapter navigation, whose Referer is
		// Ver, when no reload flag is set and the user has not purchased.
		if ((referer != null) && referer.equals("Ver") && !needsReload && !purchased) appUtils.checkRating(context, hostActivity);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops speech and destroys the held native ad once the screen is no longer visible; the
	 * font-size manager is closed after the superclass stop if it was opened here.
	 */
	@Override
	protected void onStop() {
		stopSpeech();
		AppState.isResumed = false;
		if (utteranceListener != null) utteranceListener = null;
		if (soundIcon != null) soundIcon.setColorFilter(getResources().getColor(R.color.igabaaCorromp));
		if (googleNativeAd != null) googleNativeAd.destroy();
		super.onStop();
		if (textSizeChanged) FontSizeManager.instance.close();
	}

	/**
	 * Returning false leaves submit to the search view's default handling; filtering is driven by
	 * onQueryTextChange.
	 */
	@Override
	public boolean onQueryTextSubmit(String s) {return false;}
	/**
	 * A non-empty query shows the empty-state text and filters the adapter through the query
	 * provider. An empty query resets the filter, clears searching and restarts the loader so the
	 * full chapter comes back.
	 */
	@Override
	public synchronized boolean onQueryTextChange(String s) {
		if ((s != null) && !s.equals("")) emptyText.setVisibility(View.VISIBLE);
		searching = true;
		if ((s != null) && s.equals("")) {
			adapter.getFilter().filter("");
			searching = false;
			LoaderManager.getInstance(hostActivity).restartLoader(NOTE_LOADER, null, ChapterActivity.this);
		} else adapter.getFilter().filter(s);

		return true;
	}

	/**
	 * Saves the verse id, list position, prior background, number and text to preferences, where
	 * handleBottomMenuClick reads them back, then builds and shows the color sheet on the UI
	 * thread. The layout depends on the SDK level, and the sheet is not shown while the activity
	 * is finishing.
	 */
	public void showColorSheet(final String verseId, final int position, final int priorColor, final String verseNo, final String verseText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prefs.edit().putString("ver_id_color", verseId).putInt("ver_position_color", position).putInt("ver_prior_color", priorColor).putString("ver_number", verseNo).putString("ver_text", verseText).apply();
				View sv = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getLayoutInflater().inflate(R.layout.demeure_franchi, null) : getLayoutInflater().inflate(R.layout.aupre_insense, null);
				bottomSheet = new BottomSheetDialog(ChapterActivity.this);
				bottomSheet.setContentView(sv);
				if (hostActivity != null && !hostActivity.isFinishing()) bottomSheet.show();
			}
		});
	}

	/**
	 * Queries the verses content URI for the current book and chapter. The chapter number goes in
	 * the selection argument and the book id in the sort-order argument, both as strings, and each
	 * restart uses the field values of that moment.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = JeschaLimport.getInstance().versesUri;
		return new CursorLoader(
				context,
				baseUri,
				null,
				String.valueOf(chapter),
				null,
				String.valueOf(bookId)
		);
	}

	/**
	 * Handler created on the thread that builds the activity; only onNewIntent's delayed message
	 * and its removal go through it.
	 */
	private static class WeakHandler extends Handler {
		public WeakHandler(ChapterActivity activity) {
			new WeakReference<>(activity);
		}
	}

	/**
	 * Set on the list in onCreate; both callbacks are empty, so scrolling triggers nothing here.
	 */
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
	};
}
