/*
 * Shows one chapter of a book as a list of verses fed by a cursor loader, and lets the reader
 * color-mark verses, open notes, toggle favorites, copy, share, search, listen through
 * text-to-speech and move between chapters. onCreate reads the book, chapter and verse from the
 * intent extras, builds the adapter with createVerseAdapter, sets up loader id 112 and wires every
 * button, swipe and list click. Most actions end by calling restartLoader on the loader manager with that same
 * id. Color marking is split in two: showColorSheet saves the chosen row to shared preferences and
 * opens a bottom sheet, and klaviezRendire reads those values back when a sheet button is clicked.
 * Speech goes through the static ttsRef: initSpeech creates the engine and then calls speakChapter
 * or speakVerse, whose utterance ids drive speakPosition in the progress listener. Banner ads
 * enter a chain of native, standard and Facebook loaders that count failures in adFailures until a
 * web banner is loaded instead.
 */
package la.bible.catholique.gutedbienvei;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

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

import dialogs.ChapterManager;
import dialogs.FontSizeManager;
import dialogs.NoteManager;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.R;
import la.bible.catholique.activities.SubscriptionActivity;
import la.bible.catholique.lavaiportait.HasarsPendant;
import la.bible.catholique.lavaiportait.ParaiRassas;
import la.bible.catholique.lavaiportait.VerseListActivity;
import la.bible.catholique.JethraiNinive;
import la.bible.catholique.viennenflagel.JeschaLimport;

import helpers.LinkMovement;
import gestures.SwipeListener;
import adapters.VerseCursorAdapter;

/**
 * Acts as the query listener for the search view and as the callback target for loader id 112.
 * Screen state lives in fields shared between the adapter's getView, the menus and the lifecycle
 * methods.
 */
@SuppressWarnings("FieldCanBeLocal")
public class LarmesBouche extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so one engine is shared by every instance of this activity. A SoftReference can be
     * cleared by the collector, which is why each use checks both ttsRef and ttsRef.get() for
     * null. releaseSpeech sets it back to null after shutdown.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    private VerseCursorAdapter adapter;
    /**
     * Parallel arrays: cursor column "numero" feeds the view with the first id and "texto" the
     * view with the second, and both are handed to VerseCursorAdapter in createVerseAdapter.
     */
    private final int[] columnViewIds;
    private final String[] columnNames;
    private ListView verseList;
    private Menu optionsMenu;
    private TextView titleView;
    private TextView emptyView;
    private ImageView soundIcon;
    private ImageView commentsIcon;
    private ImageView notesIcon;
    private ImageView numbersIcon;
    /**
     * Verse to scroll to and highlight, from the "Ver" extra. A value of 0 means none, and
     * onCreate then skips the scroll.
     */
    private int verseNumber;
    private int chapterNumber;
    private int bookNumber;
    /**
     * Number of chapters in the current book, from the "ChapQuant" extra. navigateChapter compares
     * chapterNumber with it to decide whether "next" stays in this book or crosses into the next
     * one.
     */
    private int chapterCount;
    private String bookName;
    /**
     * Value of the "dpaysciPesait" extra. onResume shows no interstitial for "After", "Daily" or
     * "Remember", and onBackPressed starts another screen for "Remember".
     */
    private String origin;
    private String audioLang;
    private String audioVoices;
    /**
     * Value of the "Daily" extra. A value of 1 turns on the accent highlight of verseNumber in
     * getView and saves the reading position in onCreate. Any non-zero value makes navigateChapter
     * finish this screen before opening the next one.
     */
    private int dailyFlag;
    private int backgroundColor;
    private int accentColor;
    private int textColor;
    private int highlightTextColor;
    private int noteColor;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * Night mode value passed to AppCompatDelegate.setDefaultNightMode, read from "modType" with
     * default 1. The night menu item toggles it between 1 and 2, and at 2 marked rows also switch
     * their number, heading and icon colors in getView.
     */
    private int modType;
    /**
     * Cursor position where speakChapter starts reading. Position 0 also makes it announce the
     * book and chapter first. The utterance listener advances this value for each finished verse
     * and resets it to 0.
     */
    private int speakPosition;
    /**
     * Row count of the cursor last read by speakChapter. onDone compares speakPosition with it to
     * decide when chapter reading has ended.
     */
    private int cursorCount;
    /**
     * Rate and pitch are derived in initSpeech from integer preferences divided by ten, with fixed
     * values when the stored number is 0.
     */
    private double speechRate;
    private double speechPitch;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished hides the web banner
     * only when the current load failed.
     */
    private boolean webFailed;
    private NativeBannerAd bannerAd;
    private NativeAdLayout nativeAdLayout;
    private NativeAdView nativeAdView;
    private AdView admobBanner;
    private NativeAd admobNativeAd;
    private LinearLayout adContainer;
    private LinearLayout bottomLayout;
    private LinearLayout nativeAdContent;
    private WebView webView;
    /**
     * Becomes true once the screen was reoriented, had its configuration changed, was restarted or
     * received a new intent. onResume then shows no interstitial.
     */
    private boolean configChanged;
    private int fontSize;
    private int bookTotal;
    private int bookId;
    /**
     * fontSizeChanged, chaptersChanged and notesChanged record which shared store this screen
     * opened. onPause, onStop and onDestroy call dismiss only on those stores.
     */
    private boolean fontSizeChanged;
    private boolean chaptersChanged;
    private boolean notesChanged;
    /**
     * Loaded from the "isPurchased" preference. When it is true, onCreate requests no banner and
     * onResume shows no interstitial.
     */
    private boolean adPending;
    private Dialog exitDialog;
    private BottomSheetDialog bottomSheet;
    private ProgressDialog progressDialog;
    private UtteranceProgressListener utteranceListener;
    private Cursor currentCursor;
    private VerseCursorAdapter.ViewHolder viewHolder;
    /**
     * Set only after the engine reports success in onInit. It is cleared on an init or utterance
     * error and on release, so the next listen request runs initSpeech again instead of speaking.
     */
    private boolean ttsReady;
    private AppCompatActivity activity;
    /**
     * True while the search view is expanded or a non-empty query is applied. speakChapter and
     * speakVerse refuse to speak while it is set.
     */
    private boolean searchActive;
    private ViewGroup contentRoot;
    /**
     * Full-screen overlay with a spinner. onCreate adds it to the content root, and onLoadFinished
     * hides it.
     */
    private RelativeLayout loadingLayout;
    /**
     * Failure counter shared by the three ad loaders. It starts at 1, so six increments bring it
     * to 7, which is above maxAdFailures, and the next loader call falls through to loadWebBanner.
     */
    private int adFailures = 1;
    private final int maxAdFailures = 6;
    /**
     * Used only to post and cancel handlerTask, the delayed message scheduled by onNewIntent.
     */
    private final VerseHandler handler;
    private Runnable handlerTask;
    public AbsListView.OnScrollListener scrollListener;

    /**
     * Holds the activity only through a WeakReference, so a message still queued on this handler
     * does not keep a finished activity reachable through this field.
     */
    private static class VerseHandler extends Handler {

        private final WeakReference<LarmesBouche> activityRef;

        public VerseHandler(final LarmesBouche activity) {
            activityRef = new WeakReference<>(activity);
        }

    }

    /**
     * Builds the column-to-view mapping, the handler and the scroll listener before onCreate runs,
     * so all of them exist when the adapter is first created.
     */
    public LarmesBouche() {

        columnNames = new String[]{"numero", "texto"};
        columnViewIds = new int[]{R.id.yallaitEsther, R.id.njudasItwdz};
        handler = new VerseHandler(this);
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

        };

    }

    /**
     * Set/reset editable sections
     *
     * @param section Section: 1. Comments, 2. Notes 3. Numbers
     */
    private void toggleSection(int section) {

        // Hides the empty-results view, which onQueryTextChange shows for a non-empty query, before the adapter is
        // replaced below.
        emptyView.setVisibility(View.GONE);
        MenuItem com = null;
        MenuItem not = null;
        MenuItem nums = null;

        // Menu items exist only after onCreateOptionsMenu has stored optionsMenu. Until then the
        // icons still change color and only the menu titles are skipped.
        if (optionsMenu != null) {
            com = optionsMenu.findItem(R.id.comen);
            not = optionsMenu.findItem(R.id.note);
            nums = optionsMenu.findItem(R.id.numbers);
        }

        switch (section) {

            case 1 -> {
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.fxqkoyJinterc));
                    if (com != null)
                        com.setTitle(getResources().getString(R.string.tbmckeDivulg));
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
                    if (com != null)
                        com.setTitle(getResources().getString(R.string.wparleuDetruir));
                }
                // Saved immediately so that onCreate restores the same state the next time any
                // chapter opens.
                preferences.edit().putBoolean("showComments", showComments).apply();
            }

            case 2 -> {
                // Notes cannot be toggled while the database holds no notes at all. The message is
                // shown, showNotes and its preference keep their values, and the adapter is still
                // rebuilt below.
                Cursor allNotes = database.getAllNotes();
                int notesCount = allNotes.getCount();
                allNotes.close();
                if (notesCount == 0) {
                    helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.uproverBalaa)),
                            "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.fxqkoyJinterc));
                        if (not != null)
                            not.setTitle(getResources().getString(R.string.rfondaiAntioch));
                    } else {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
                        if (not != null)
                            not.setTitle(getResources().getString(R.string.udroiteInfecte));
                    }
                    preferences.edit().putBoolean("showNotes", showNotes).apply();
                }
            }

            case 3 -> {
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.fxqkoyJinterc));
                    if (nums != null)
                        nums.setTitle(getResources().getString(R.string.hsavezRebecca));
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
                    if (nums != null)
                        nums.setTitle(getResources().getString(R.string.dsacerLidumee));
                }
                preferences.edit().putBoolean("showNumbers", showNumbers).apply();
            }
        }

        // A new adapter is built because createVerseAdapter captures the three flags as
        // parameters. For example, hiding numbers passes withNumbers = false, and getView hides a number
        // only when both showNumbers and withNumbers are false.
        adapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseList.setAdapter(adapter);
        // Calls restartLoader with loader id 112, the same id onCreate sets up and every other row-changing
        // action in this screen uses.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        helper.animateList(verseList, 650);
        adapter.notifyDataSetChanged();

    }

    /**
     * First link of the banner chain. While adFailures is at most 6, it requests a native ad for
     * native type 1, hands over to loadAdmobBanner for other types, or, when that network is
     * disabled or there is no container, counts a failure and tries loadFacebookBanner. Past the
     * limit it loads the web banner.
     */
    @SuppressLint("InflateParams")
    private void loadNativeAdmob() {

        if (adFailures <= maxAdFailures) {

            if (ParlerLorien.ADMOB && adContainer != null) {

                // Native type 1 requests a native ad. Any other type goes straight to the standard
                // banner without counting a failure.
                if (helper.getNativeAdType(context) == 1) {

                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ecavalSegare));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                            // The load can finish after the activity is destroyed, finishing or
                            // being recreated. In that case the new ad gets its destroy call and is
                            // never attached to the screen.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // The previous native ad gets the same destroy call before the field is
                            // replaced, so only the latest ad is held. onStop and onDestroy also
                            // make that call on the field.
                            if (admobNativeAd != null) admobNativeAd.destroy();
                            admobNativeAd = unifiedNativeAd;
                            // Inflated without a parent because it is added to adContainer by hand
                            // after clearing it, so repeated loads do not stack views.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.bethor_respe, null);
                            helper.populateNativeAdView(unifiedNativeAd, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);

                        }

                    });

                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);
                    //noinspection deprecation
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdLoader adLoader = builder.withAdListener(new AdListener() {

                        @Override
                        public void onAdClicked() { //On clicked

                            analytics.logEvent(context, "Admob", "Native", "Click");

                        }

                        @Override
                        public void onAdClosed() { //On close

                            analytics.logEvent(context, "Admob", "Native", "Closed");

                        }

                        // On failure the view is removed, the failure is counted, and the chain
                        // moves on to the standard banner. If adFailures has already passed 6,
                        // that call goes straight to loadWebBanner.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) { //Error

                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError);
                            incrementAdFailures();
                            loadAdmobBanner();

                        }

                    }).build();
                    adLoader.loadAd(adRequestBuilder.build());

                } else
                    loadAdmobBanner();

            } else {

                incrementAdFailures();
                loadFacebookBanner();

            }

        } else loadWebBanner();

    }

    /**
     * Second link of the chain. It tries a native banner from the Facebook ads library when helper
     * allows it, the network is enabled and a container exists; otherwise it counts a failure and
     * goes back to loadNativeAdmob. With both networks disabled the two methods alternate, raising
     * the counter from 1 to 7, and the call that sees 7 loads the web banner.
     */
    private void loadFacebookBanner() {

        if (adFailures <= maxAdFailures) {

            if (helper.canShowAds(this) && ParlerLorien.FACEBOOK && adContainer != null) {

                // Instantiate a NativeBannerAd object.
                bannerAd = new NativeBannerAd(context, getString(R.string.vallezvoScorpi));
                NativeAdListener nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContent);
                        incrementAdFailures();
                        loadNativeAdmob();

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // Reads the bannerAd field. If the field is null when this callback runs,
                        // the other branch logs an error and returns to the native path without
                        // counting a failure.
                        if (bannerAd != null) {

                            // Unregister last ad
                            bannerAd.unregisterView();
                            // The layout is looked up in the activity view on every load. The
                            // content view is inflated only when the layout is found and is
                            // attached by hand afterwards.
                            nativeAdLayout = findViewById(R.id.oexpiatPhenici);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(LarmesBouche.this);
                                nativeAdContent = (LinearLayout) inflater.inflate(R.layout.condui_sichem, nativeAdLayout, false);
                            }

                            // Both views must exist. If the layout is missing nothing is shown and
                            // no fallback is started.
                            if (nativeAdContent != null && nativeAdLayout != null) {

                                // Added here because it was inflated with attachToRoot set to
                                // false.
                                nativeAdLayout.addView(nativeAdContent);
                                MediaView nativeAdIcon = nativeAdContent.findViewById(R.id.wmilieQuand);
                                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.kdqapjDeserts);
                                TextView nativeAdBody = nativeAdContent.findViewById(R.id.ochercheMaudi);
                                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.jministInespe);
                                nativeAdTitle.setText(bannerAd.getAdvertiserName());
                                nativeAdBody.setText(bannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(bannerAd.getAdCallToAction());

                                // Add the AdOptionsView
                                LinearLayout adChoicesContainer = findViewById(R.id.tevangelBersabe);
                                AdOptionsView adOptionsView = new AdOptionsView(LarmesBouche.this, bannerAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.cpredictJudee));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                // The choices container is cleared first, so a repeated load shows
                                // one options icon rather than several.
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the ad views to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // The media icon, title, body and button become the clickable
                                // parts of the ad, and nativeAdContent is the registered ad view.
                                bannerAd.registerViewForInteraction(nativeAdContent, nativeAdIcon, clickableViews);

                            }

                        } else {

                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContent);
                            loadNativeAdmob();

                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                        analytics.logEvent(context, "Facebook", "Native", "Click");

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                };

                // load the ad
                bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

            } else {

                incrementAdFailures();
                loadNativeAdmob();

            }

        } else loadWebBanner();

    }

    /**
     * Queues the whole chapter on the engine, starting at row speakPosition of the given cursor.
     * It needs ttsReady and no active search; otherwise the first string of the error array is
     * shown as a toast.
     */
    private void speakChapter(Cursor c) {

        // Logged even when speech is refused below.
        if (analytics != null) analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);

        if (ttsReady && !searchActive) {

            try {
                if (ttsRef != null && ttsRef.get() != null) {

                    // Every queued item carries an utterance id so the progress listener can tell
                    // chapter text, headers and pauses apart. Only "Verse", used by speakVerse,
                    // ends reading immediately in onDone.
                    HashMap<String, String> chapterParams = utteranceParams("Chapter");
                    HashMap<String, String> headerParams = utteranceParams("Header");
                    HashMap<String, String> silenceParams = utteranceParams("Silence");

                    if (helper.isSpeechHintEnabled(context))
                        helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.getablAllions)),
                                "SHORT", 4);

                    // The sound icon takes the speaking color until onDone or a stop restores it.
                    soundIcon.setColorFilter(getResources().getColor(R.color.vkvcmwTgmdc));

                    // Announced only when starting at position 0, as the book name followed by the
                    // chapter number, then a one-second pause.
                    if (speakPosition == 0) {

                        ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);

                    }

                    if (c != null && !c.isClosed()) {

                        // Stored for the listener, which treats speakPosition reaching this count
                        // as the end of the chapter.
                        cursorCount = c.getCount();

                        // moveToPosition fails when speakPosition is beyond the last row, and then
                        // no verse is queued.
                        if (c.moveToPosition(speakPosition)) {

                            do {

                                // The "numero" column must hold a decimal integer, because it is
                                // parsed to key the heading lookup.
                                int verseNumber = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("numero")));
                                // A non-empty heading is spoken before its verse with a 900 ms
                                // pause. It is queued with null params, so it carries no utterance
                                // id, unlike the verse text that follows with an 800 ms pause.
                                String heading = database.getHeading(bookId, chapterNumber, verseNumber);
                                if (heading != null && !heading.equals("")) {
                                    ttsRef.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
                                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
                                }

                                String verseText = c.getString(c.getColumnIndexOrThrow("texto"));
                                if (verseText != null && !verseText.equals("")) {
                                    ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, chapterParams);
                                    ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);
                                }

                            } while (c.moveToNext());

                        }

                    }

                }
            } catch (Resources.NotFoundException ignored) {
            }

        } else
            Toast.makeText(activity, getResources().getStringArray(R.array.wemployeEcoutez)[0], Toast.LENGTH_LONG).show();

    }

    /**
     * Creates the engine and defers work until it is ready. Mode 1 reads the chapter, mode 2 reads
     * verseText numbered verseNumber, and any other mode only closes the spinner. The engine reports readiness
     * later in onInit, so the spinner stays until then or until the listener's first callback.
     */
    private void initSpeech(int mode, String verseText, String verseNumber) {

        // Start progress bar
        progressDialog = new ProgressDialog(context);
        // The title depends on whether verseNumber was passed: mode 2 passes one, and mode 1
        // passes an empty string.
        progressDialog.setTitle(verseNumber != null && !verseNumber.equals("") ? getResources().getString(R.string.vgemisHaissai) :
                                    getResources().getString(R.string.uelamiteIgqsk));
        progressDialog.setMessage(getResources().getString(R.string.klaissanQuest));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // The dialog is not shown for a finishing activity.
        if (activity != null && !activity.isFinishing()) progressDialog.show();

        // Settings for language/voice/speed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The language code comes from preferences, with a resource default, and onInit turns it
        // into the engine locale.
        audioLang = prefs.getString("pref_audio_lang", getString(R.string.lmangeroPartie));
        // A null voice preference skips custom voice selection in onInit.
        audioVoices = prefs.getString("pref_audio_voices", null);
        int speed = prefs.getInt("pref_audio_speed", 0);
        int pitch = prefs.getInt("pref_audio_voice", 0);
        speechRate = speed;
        speechPitch = pitch;
        // A stored 0 means unset and maps to rate 1.1. Any other value is divided by ten, so 15
        // gives 1.5 and 8 gives 0.8.
        if ((int) speechRate == 0) speechRate = 1.1;
        else speechRate = (float) speechRate / 10.0F;
        // Pitch follows the same rule, except that 0 maps to 0.8; a stored 12 gives 1.2.
        if ((int) speechPitch == 0) speechPitch = 0.8;
        else speechPitch = (float) speechPitch / 10.0F;

        // Text to speech init; an engine still held is shut down before it is replaced
        if (ttsRef != null && ttsRef.get() != null) ttsRef.get().shutdown();
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {

                    try {

                        if (ttsRef != null && ttsRef.get() != null) {
                            ttsRef.get().setLanguage(new Locale(audioLang));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }

                        // User setting for custom audio voice (API > 20 only)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                    audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {

                            // Fields are read by position: 0 name, 1 locale as language_country, 2
                            // quality, 3 latency, 4 network flag, 5 a bracketed, comma-separated
                            // list of features. For example, a sixth field "[a,b]" loses its first
                            // and last characters to become "a,b" and then the set {a, b}.
                            String[] voiceFields = audioVoices.split(";");

                            // The code below reads six fields and two locale parts, so the stored
                            // string must have that shape.
                            if (voiceFields.length > 1) {
                                String[] locale = voiceFields[1].split("_");
                                String featureList = voiceFields[5];
                                featureList = featureList.substring(1, featureList.length() - 1);

                                String[] itemArray = featureList.split(",");
                                Set<String> features = new HashSet<>(Arrays.asList(itemArray));
                                if (voiceFields[0].contains("male"))
                                    features.add("male");
                                else if (voiceFields[0].contains("female"))
                                    features.add("female");

                                Voice voice = new Voice(voiceFields[0], new Locale(locale[0], locale[1]),
                                        Integer.parseInt(voiceFields[2]), Integer.parseInt(voiceFields[3]),
                                        Boolean.parseBoolean(voiceFields[4]), features);
                                if (ttsRef != null && ttsRef.get() != null) ttsRef.get().setVoice(voice);
                            }
                        }

                        // Marked ready before dispatch, so speakChapter and speakVerse pass their
                        // readiness check.
                        ttsReady = true;

                        // adapter.getCursor() is read at this moment, after the engine is ready,
                        // so it holds whatever the loader has delivered by then.
                        if (mode == 1) speakChapter(adapter.getCursor());
                        else if (mode == 2) speakVerse(verseText, verseNumber);
                        else progressDialog.dismiss();

                    } catch (NullPointerException ignored) {
                    }

                } else if (status == TextToSpeech.ERROR) {

                    // With ttsReady false, the next listen request runs initSpeech again instead
                    // of speaking.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.wemployeEcoutez)[0], Toast.LENGTH_LONG).show();

                }

            }

        }, "com.google.android.tts"));

        // The progress listener is attached only while the soft reference still holds the engine.
        if (ttsRef.get() != null) {

            final String Verse = "Verse";

            // Shared by chapter and single-verse reading, which it tells apart by the utterance id
            // passed to each callback.
            utteranceListener = new UtteranceProgressListener() {

                @Override
                public void onStart(final String utteranceId) {

                    // The spinner from initSpeech closes as soon as any utterance starts.
                    progressDialog.dismiss();

                }

                @Override
                public void onDone(final String utteranceId) {

                    progressDialog.dismiss();

                    // Chapter: only a finished verse moves the position on, so it stays the row a
                    // resumed reading starts at
                    if (utteranceId.equals("Chapter")) speakPosition++;
                    if (speakPosition == cursorCount || utteranceId.equals(Verse)) {
                        // Restore speech position
                        speakPosition = 0;
                        // Put back original sound icon
                        verseList.post( new Runnable() {

                            @Override
                            public void run() {

                                // Runs through verseList.post because utterance callbacks arrive
                                // on the engine's own thread, not the UI thread. Any exception
                                // from the icon update is ignored.
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
                                } catch (Exception ignored) {
                                }

                            }

                        });

                    }

                }

                @Override
                public void onError(final String utteranceId) {

                    // Restore speech position
                    speakPosition = 0;
                    // Clearing ttsReady makes the next listen request call initSpeech.
                    ttsReady = false;
                    // End progress dialog
                    progressDialog.dismiss();
                    // Notify the user on the UI thread, as this callback runs on the engine's thread
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Toast.makeText(activity, getResources().getStringArray(R.array.wemployeEcoutez)[0], Toast.LENGTH_LONG).show();

                        }

                    });

                }

                @Override
                public void onRangeStart(final String utteranceId, final int start, final int end, final int frame) {

                    progressDialog.dismiss();

                }

            };

            ttsRef.get().setOnUtteranceProgressListener(utteranceListener);

        }

    }

    /**
     * Third link of the chain. It shows a standard banner sized by helper; on a load failure it
     * removes the banner, counts the failure and moves to loadFacebookBanner. When that network is
     * disabled or there is no container, it calls loadFacebookBanner without counting.
     */
    private void loadAdmobBanner() {

        if (adFailures <= maxAdFailures) {

            if (ParlerLorien.ADMOB && adContainer != null) {

                admobBanner = new AdView(context);
                admobBanner.setAdSize(helper.getAdSize(context, activity));
                admobBanner.setAdUnitId(getString(R.string.mfonctioAperc));
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                //noinspection deprecation
                AdRequest.Builder adRequestAdmob = new AdRequest.Builder();
                adContainer.addView(admobBanner);
                admobBanner.loadAd(adRequestAdmob.build());
                admobBanner.setAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {

                        analytics.logEvent(context, "Admob", "Banner", "Click");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // The failed view is removed first so it does not stay beside whatever the
                        // next loader adds.
                        adContainer.removeView(admobBanner);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError);
                        incrementAdFailures();
                        loadFacebookBanner();

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {

                        analytics.logEvent(context, "Admob", "Banner", "Closed");

                    }

                    @Override
                    public void onAdOpened() {

                    }

                });

            } else
                loadFacebookBanner();

        } else
            loadWebBanner();

    }

    /**
     * Builds the params map for the older speak and playSilence overloads. Its only entry is the
     * utterance id that the progress listener receives.
     */
    private HashMap<String, String> utteranceParams(String id) {

        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        return map;

    }

    /**
     * Last link, reached once adFailures passes 6, or chosen directly by banner type 3. It shows a
     * web view loading a page named after the package.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        // Nothing is shown while offline.
        if (helper.isOnline(context)) {

            webView = findViewById(R.id.soiruyNouveau);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webView.getSettings();

                // Third-party cookies are allowed for this view on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                // With new windows allowed, each window the page opens gets a throwaway web view
                // whose navigations go to helper.openUrl, so those links open outside the banner.
                if (helper.allowNewWindows(context))
                    // Target="_blank" support
                    webView.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                            // The transport hands the new view back through resultMsg, and
                            // returning true below tells the web view that a window was created.
                            WebView tempWebView = new WebView(view.getContext());
                            ((WebView.WebViewTransport) resultMsg.obj).setWebView(tempWebView);
                            resultMsg.sendToTarget();
                            tempWebView.setWebViewClient(new WebViewClient() {

                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());

                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                    // Open url externally
                                    if (url != null && !url.isEmpty())
                                        helper.openUrl(context, url);
                                    // Returns false after handing the URL out, so the throwaway
                                    // view also continues loading it.
                                    return false;

                                }

                            });

                            return true;

                        }

                    });

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

                        super.doUpdateVisitedHistory(view, url, isReload);

                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        if (webFailed) {
                            // Hide web view when loading failed
                            webView.setVisibility(WebView.INVISIBLE);
                        }

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        webFailed = false;

                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        webFailed = true;

                    }

                    // Only http, https and market links that are not the banner page itself leave
                    // the app. A URL ending in ".banner.html" stays inside, and any other scheme
                    // also returns false and loads in place.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Open links externally (with the exception of banner URL)
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {

                            helper.openUrl(context, url);
                            return true;

                        }

                        return false;

                    }

                });

                // The URL is a base from a string resource plus "a/", the package name and
                // ".banner.html", so each package has its own banner page under that base.
                webView.loadUrl(getResources().getString(R.string.isouveneLallia) +
                                    "a/" + getPackageName() + ".banner.html");

            }

        }

    }

    /**
     * Stops current and queued speech but keeps the engine, so ttsReady is unchanged and a later
     * listen request speaks at once. releaseSpeech is the full teardown.
     */
    private void stopSpeech() {

        if (ttsRef != null && ttsRef.get() != null) ttsRef.get().stop();

    }

    private void incrementAdFailures() {

        adFailures++;

    }

    /**
     * Full teardown used on back, on destroy and on a night-mode switch. It stops and shuts down
     * the shared engine, clears ttsRef and ttsReady and resets the sound icon color.
     */
    private void releaseSpeech() {

        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }

        ttsReady = false;
        if (utteranceListener != null) utteranceListener = null;
        if (soundIcon != null)
            soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));

    }

    /**
     * Receives the cursor for loader 112, hides the loading overlay and swaps the cursor into the
     * adapter. A null or closed cursor leaves the previous data in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {

            data.moveToFirst();
            adapter.swapCursor(data);

        }

    }

    // ----- START METHOD: createVerseAdapter

    public VerseCursorAdapter createVerseAdapter(boolean withComments, boolean withNotes, boolean withNumbers) {

        // Builds the row adapter over the two mapped columns with no cursor yet; the loader
        // supplies one later through swapCursor. The three flags are fixed for this adapter's life,
        // so toggleSection builds a new adapter whenever a flag changes.
        return new VerseCursorAdapter(context, R.layout.maiso_ajoutan, null, columnNames, columnViewIds, 2) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Kept in the field so onDestroy can close it. The per-row mark and bis values
                // below are read from this cursor.
                currentCursor = getCursor();

                View v = super.getView(position, convertView, parent);

                // The holder stored as the row's tag gives direct access to each child view. It is
                // also kept in the viewHolder field, which onDestroy clears.
                viewHolder = (VerseCursorAdapter.ViewHolder) v.getTag();
                TextView verse = viewHolder.textView;
                TextView number = viewHolder.numberView;
                TextView comments = viewHolder.commentView;
                TextView notes = viewHolder.noteView;
                TextView headingView = viewHolder.headerView;
                ImageView colorImg = viewHolder.menuView;
                ImageView shareImg = viewHolder.shareView;
                final String verseText = String.valueOf(verse.getText());
                // The bound text is read back and parsed as HTML, so markup stored in "texto" is
                // rendered. verseText keeps the raw string for the share button.
                verse.setText(Html.fromHtml(verseText));
                colorImg.setColorFilter(context.getResources().getColor(R.color.cpredictJudee));
                shareImg.setColorFilter(context.getResources().getColor(R.color.hromainsOtegc));
                // mark is a numeric color code stored as text, with "0" meaning unmarked. bis "1"
                // renders the verse in italics.
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String isBis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The verse number comes from the text bound from "numero", so that text must be a
                // plain integer.
                final int verseNumber = Integer.parseInt(number.getText().toString());
                final int rowId = (int) adapter.getItemId(position);
                // Resource strings act as switches: "1" turns on headings here, and the comment
                // and note sections below have their own switches.
                boolean shortDb = context.getResources().getString(R.string.yhorreMontran).equals("1");

                // Headings
                if (shortDb) {
                    // A null heading hides the heading view. Every row sets visibility explicitly
                    // because list rows are reused for other positions.
                    String result = database.getHeading(bookId, chapterNumber, verseNumber);
                    if (result != null) {
                        headingView.setVisibility(View.VISIBLE);
                        headingView.setText(result);
                    } else {
                        headingView.setVisibility(View.GONE);
                    }
                }
                else
                    headingView.setVisibility(View.GONE);

                // Comments
                if (context.getResources().getString(R.string.ndureteContra).equals("1") && withComments) {
                    // Comments appear only when the resource switch is on, the withComments argument is
                    // true, showComments is set and the database returns a non-null text, which is
                    // rendered as HTML.
                    comments.setMovementMethod(LinkMovement.create());
                    String result = database.getComment(bookId, chapterNumber, verseNumber);
                    if (result != null && showComments) {
                        comments.setVisibility(View.VISIBLE);
                        comments.setText(Html.fromHtml(result));
                    } else
                        comments.setVisibility(View.GONE);
                }
                else
                    comments.setVisibility(View.GONE);

                // Notes
                if (context.getResources().getString(R.string.kaccomplDesig).equals("1") && withNotes) {
                    String result = database.getNote(bookId, chapterNumber, verseNumber);
                    if (result != null && showNotes) {
                        notes.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown; a stored note "Read
                        // again|x" displays "Read again".
                        String[] lines = result.split("\\|");
                        notes.setText(lines[0]);
                    } else
                        notes.setVisibility(View.GONE);
                }
                else
                    notes.setVisibility(View.GONE);

                // The daily highlight applies only to the requested verse, and only while it is
                // unmarked. The row then uses the accent color as background and the normal
                // background color for the verse text.
                if (dailyFlag == 1 && verseNumber == LarmesBouche.this.verseNumber && mark.equals("0")) {
                    // case daily verse highlight color
                    v.setBackgroundColor(accentColor);
                    verse.setTextColor(backgroundColor);
                    number.setTextColor(highlightTextColor);
                    colorImg.setColorFilter(highlightTextColor);
                    headingView.setTextColor(highlightTextColor);
                    shareImg.setColorFilter(context.getResources().getColor(R.color.doriginCreanc));
                } else {
                    // Default verse colors
                    v.setBackgroundColor(backgroundColor);
                    verse.setTextColor(textColor);
                    number.setTextColor(accentColor);
                    colorImg.setColorFilter(accentColor);
                    headingView.setTextColor(noteColor);
                    shareImg.setColorFilter(context.getResources().getColor(R.color.hromainsOtegc));
                    // mark is parsed on every non-daily row before the "0" check, so it must
                    // always be numeric. A non-zero code picks the background through
                    // helper.getColorName and helper.getColorByName.
                    final int markCode = Integer.parseInt(mark);
                    if (!mark.equals("0")) {
                        v.setBackgroundColor(helper.getColorByName(context, helper.getColorName(markCode)));
                        // In night mode 2, marked rows also switch their heading, number and icon
                        // colors to fixed resource colors.
                        if (modType == 2) {
                            headingView.setTextColor(context.getResources().getColor(R.color.tsageOblati));
                            shareImg.setColorFilter(context.getResources().getColor(R.color.vkvcmwTgmdc));
                            colorImg.setColorFilter(context.getResources().getColor(R.color.tsageOblati));
                            number.setTextColor(context.getResources().getColor(R.color.tsageOblati));
                        }
                    } else
                        // Highlight the requested verse
                        v.setBackgroundColor(verseNumber == LarmesBouche.this.verseNumber ? getResources().getColor(R.color.czkownMiracle) : backgroundColor);
                }

                if (isBis.equals("1"))
                    verse.setTypeface(null, Typeface.ITALIC);
                else
                    verse.setTypeface(null, Typeface.NORMAL);

                // The number is hidden only when both the current showNumbers field and this
                // adapter's withNumbers are false. It becomes 10 dp wide and INVISIBLE rather than GONE, so
                // the verse text keeps a small indent.
                if (!showNumbers && !withNumbers) {

                    number.setWidth(helper.dpToPx(context, 10));
                    number.setVisibility(View.INVISIBLE); // Keep empty space when hidden

                }

                // Open note
                notes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Setting notesChanged makes onDestroy call dismiss on the note store.
                        NoteManager.instance.openNote(context, rowId, 0);
                        notesChanged = true;

                    }

                });

                // Open context menu
                colorImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        openContextMenu(v);

                    }

                });

                // Share
                shareImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Builds the "FB" variant of the share text and attaches a store link
                        // built from the package name, with referrer parameters marking the app as
                        // the source.
                        String message = helper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(message)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                                     + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(LarmesBouche.this);
                        shareDialog.show(content);


                    }

                });

                return v;

            }

        }; // ----- END METHOD createVerseAdapter

    }

    /**
     * Reads one verse. It announces the book, chapter and verseNumber, pauses for one second,
     * speaks the heading if one exists, then speaks verseText under the id "Verse", whose completion
     * makes onDone end reading. verseNumber must be a decimal number because it is parsed for the heading
     * lookup.
     */
    public void speakVerse(String verseText, String verseNumber) {

        // Refuses with the same toast as speakChapter when the engine is gone, not ready or a
        // search is active. Callers run initSpeech instead when ttsReady is false or the engine
        // is gone.
        if (ttsRef == null || ttsRef.get() == null || ttsReady != true || searchActive == true) {
            Toast.makeText(activity, getResources().getStringArray(R.array.wemployeEcoutez)[0], Toast.LENGTH_LONG).show();
            return;
        }

        try {

            HashMap<String, String> verseParams = utteranceParams("Verse");
            HashMap<String, String> headerParams = utteranceParams("Header");
            HashMap<String, String> silenceParams = utteranceParams("Silence");

            if (helper.isSpeechHintEnabled(context)) helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.getablAllions)),
                                     "SHORT", 4);

            // The icon takes the speaking color until onDone or a stop restores it.
            soundIcon.setColorFilter(getResources().getColor(R.color.vkvcmwTgmdc));

            // The header includes the verse number: book name "X", chapter 3 and verseNumber "7" are spoken
            // as "X 3 7".
            ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, headerParams);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);

            String heading = database.getHeading(bookId, chapterNumber, Integer.parseInt(verseNumber));
            if (heading != null && !heading.equals("")) {
                ttsRef.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
            }

            ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseParams);

        } catch (Resources.NotFoundException ignored) {
        }

    }

    // ----- START METHOD: onSupportNavigateUp

    @Override
    public boolean onSupportNavigateUp() {

        // The up arrow reuses onBackPressed, so it also releases speech and counts toward the exit
        // dialog.
        onBackPressed();
        return true;

    }

    /**
     * Applies a query to the adapter filter. A non-empty query shows the empty view and filters
     * through the FilterQueryProvider set in onCreate. An empty query clears the filter, ends
     * search mode and calls restartLoader with id 112 again. It always returns true.
     */
    @Override
    public synchronized boolean onQueryTextChange(String query) {

        if (query != null && !query.equals(""))
            emptyView.setVisibility(View.VISIBLE);

        searchActive = true;

        if (query != null && query.equals("")) {

            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);

        } else
            adapter.getFilter().filter(query);

        return true;

    }

    /**
     * Click handler for the buttons of the bottom sheet opened by showColorSheet. It closes the
     * sheet first, reads back the row id, list position, prior color, verse number and text that
     * showColorSheet saved, runs the chosen action and finally calls restartLoader with id 112 for every
     * button.
     */
    public void klaviezRendire(View v) {

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Defaults apply if the sheet is used before any selection was saved: row id "1", verse
        // "1", empty text, position 0 and the screen background as the prior color.
        final String rowId = preferences.getString("ver_id_color", "1");
        final String verseNumber = preferences.getString("jfirmamObeisseber", "1");
        final String verseText = preferences.getString("ver_text", "");
        final int position = preferences.getInt("ver_position_color", 0);
        final int priorColor = preferences.getInt("ver_prior_color", backgroundColor);
        // The row view is found by its saved list position, so its background can be animated in
        // place.
        final View verseView = helper.getViewAtPosition(position, verseList);
        String message = helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

        if (v.getId() == R.id.gray) {

            // When setMark returns true, the row fades from its prior color to the chosen one over
            // 300 ms and a message is shown. On false it fades from the chosen color back to the
            // prior one. Each color button below repeats this pattern with its own color name.
            if (database.setMark(rowId, helper.getColorCode("cmolochGrandeu"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "cmolochGrandeu"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "cmolochGrandeu"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.blue) {

            if (database.setMark(rowId, helper.getColorCode("popproSenfuir"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "popproSenfuir"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "popproSenfuir"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.pink) {

            if (database.setMark(rowId, helper.getColorCode("opeuplesMontagn"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "opeuplesMontagn"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "opeuplesMontagn"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.skyblue) {

            if (database.setMark(rowId, helper.getColorCode("rmoyenSubsi"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "rmoyenSubsi"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "rmoyenSubsi"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.marineblue) {

            if (database.setMark(rowId, helper.getColorCode("wsitueeLeffroi"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "wsitueeLeffroi"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "wsitueeLeffroi"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.yellow) {

            if (database.setMark(rowId, helper.getColorCode("wpasteuOffrand"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "wpasteuOffrand"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "wpasteuOffrand"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.orange) {

            if (database.setMark(rowId, helper.getColorCode("ajesusSolide"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "ajesusSolide"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "ajesusSolide"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.violet) {

            if (database.setMark(rowId, helper.getColorCode("dtellesOeuvre"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "dtellesOeuvre"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "dtellesOeuvre"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.green) {

            if (database.setMark(rowId, helper.getColorCode("mlorienDiscipl"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "mlorienDiscipl"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "mlorienDiscipl"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.brown) {

            if (database.setMark(rowId, helper.getColorCode("nsuivraiMzofe"))) {
                helper.animateBackgroundColor(context, verseView, priorColor, helper.getColorByName(context, "nsuivraiMzofe"), 300, dailyFlag);
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.glabasOublie)),
                        "SHORT", 3);
            } else
                helper.animateBackgroundColor(context, verseView, helper.getColorByName(context, "nsuivraiMzofe"), priorColor, 300, dailyFlag);

        } else if (v.getId() == R.id.pkjxovMonume || v.getId() == R.id.txt_favorites) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // The boolean returned by toggleFavorite picks which of the two messages appears.
            if (database.toggleFavorite(rowId))
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.sbaptiseJetant)),
                        "SHORT", 1);
            else
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.ahatezvoCampe)),
                        "SHORT", 1);

        } else if (v.getId() == R.id.cagneyDiverse || v.getId() == R.id.txt_note) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // The saved row id is parsed as an int for the note store, and notesChanged lets
            // onDestroy dismiss it.
            NoteManager.instance.openNote(context, Integer.parseInt(rowId), 0);
            notesChanged = true;

        } else if (v.getId() == R.id.sassistParla || v.getId() == R.id.txt_copy) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies only the verse text, whereas the context-menu copy uses the "Other" share
                // text.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.anfcpqObeiron)),
                        "SHORT", 0);
            }

        } else if (v.getId() == R.id.ysidrachGswzv || v.getId() == R.id.vmeureVotre) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");

            // Plain-text share through the system chooser, using the "Other" share text.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cpluparFugiti));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.esilenceDoigt)));

        } else if (v.getId() == R.id.vxyfmnMette || v.getId() == R.id.txt_img) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            helper.shareVerseAsImage(context, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber,
                    bookNumber, helper.getRandomBackground(context));

        } else if (v.getId() == R.id.ninjusLauror) {

            if (bottomSheet != null) {
                bottomSheet.dismiss();
                bottomSheet.cancel();
                bottomSheet = null;
            }

        }

        v.setSelected(true);

        LoaderManager.getInstance(activity).restartLoader(112, null, this);

    }

    // ----- START METHOD: onCreateLoader

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Builds the loader for id 112 on the verses URI. The chapter number travels in the
        // selection argument and the book number in the sort-order argument, with no projection or
        // selection args.
        Uri VERSE_CONTENT_URI = JeschaLimport.getInstance().versesUri;

        return new CursorLoader(context, VERSE_CONTENT_URI, null,
                String.valueOf(chapterNumber), null, String.valueOf(bookNumber));

    }

    // ----- START METHOD: onLoaderReset

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Detaches the cursor from the adapter and closes the cursor that the swap returns.
        if (adapter != null) {
            final Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;

    }

    /**
     * Opens the color and action bottom sheet for one verse. The row id, list position, prior
     * background color, verse number and text are saved to shared preferences so that
     * klaviezRendire can read them when a sheet button is clicked. runOnUiThread lets callers
     * reach it from any thread.
     */
    public void showColorSheet(final String rowId, final int position, final int priorColor, final String verseNumber, final String verseText) {

        runOnUiThread( new Runnable() {

            @Override
            public void run() {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", rowId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putString("jfirmamObeisseber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.apply();

                // A different layout is used below API 21.
                int menuLayout = R.layout.personn_egorg;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    menuLayout = R.layout.mechan_forte;

                View view = getLayoutInflater().inflate(menuLayout, null);
                bottomSheet = new BottomSheetDialog(LarmesBouche.this);
                bottomSheet.setContentView(view);
                // Shown only while the activity is alive. onPause and onResume dismiss any sheet
                // that is still open.
                if (activity != null && !activity.isFinishing()) bottomSheet.show();

            }

        });

    }

    /**
     * Moves to the next or previous chapter by starting a new instance of this activity with the
     * Book, Chap, ChapQuant and BookName extras, crossing into the neighbouring book at either
     * end. Speech is stopped first, and the target chapter is saved under "last" plus the book
     * name.
     */
    public void navigateChapter(String order) {

        // Closes bottom menu if open
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (order) {

            case "next" -> {

                stopSpeech();
                String nextBookName;
                int nextChapterCount;
                // Within a book the chapter is simply incremented: chapter 4 of 10 opens chapter 5
                // of the same book.
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(LarmesBouche.this, LarmesBouche.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("dpaysciPesait", "Verse");
                    // With a daily flag, the current screen is finished so it does not stay behind
                    // the new one; otherwise it remains on the back stack.
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.ensembl_royaum, R.anim.secours_louee);
                } else if (bookNumber + 1 <= bookTotal) {
                    // At the last chapter, the next book opens at chapter 1 with its own chapter
                    // count. Book 2 of 10 at chapter 10 of 10 opens book 3 chapter 1, and on the
                    // last book nothing happens.
                    nextBookName = database.getBookName(bookNumber + 1);
                    nextChapterCount = database.getChapterCount(bookNumber + 1);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + nextBookName, String.valueOf(1));
                    editor.apply();
                    Intent intent = new Intent(LarmesBouche.this, LarmesBouche.class);
                    intent.putExtra("Book", bookNumber + 1);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", nextChapterCount);
                    intent.putExtra("BookName", nextBookName);
                    intent.putExtra("dpaysciPesait", "Verse");
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.ensembl_royaum, R.anim.secours_louee);
                }

            }

            case "prev" -> {

                stopSpeech();
                String prevBookName;
                int prevChapterCount;
                // Going back from chapter 1 of book 1 returns early, so no transition is applied.
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(LarmesBouche.this, LarmesBouche.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("dpaysciPesait", "Verse");
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                } else if (bookNumber - 1 == 0) {
                    return;
                } else {
                    // From chapter 1 of a later book, the previous book opens at its last chapter.
                    // Book 3 chapter 1 opens book 2 at chapter prevChapterCount, which is also passed
                    // as that book's chapter count.
                    prevBookName = database.getBookName(bookNumber - 1);
                    prevChapterCount = database.getChapterCount(bookNumber - 1);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
                    editor.apply();
                    Intent intent = new Intent(LarmesBouche.this, LarmesBouche.class);
                    intent.putExtra("Book", bookNumber - 1);
                    intent.putExtra("Chap", prevChapterCount);
                    intent.putExtra("ChapQuant", prevChapterCount);
                    intent.putExtra("BookName", prevBookName);
                    intent.putExtra("dpaysciPesait", "Verse");
                    if (dailyFlag != 0) finish();
                    startActivity(intent);
                }
                // Applied after either branch that started an activity; the early return for the
                // first book skips it.
                overridePendingTransition(R.anim.prendre_madian, R.anim.avance_gardezv);

            }

        }

    }

    /**
     * Releases speech, then counts back presses in the static ParlerLorien.backPressCount. From
     * the tenth press on, it shows an exit dialog with close, more and continue buttons instead of
     * going back; before that it goes back normally.
     */
    @Override
    public void onBackPressed() {

        releaseSpeech();
        ParlerLorien.backPressCount++;

        // When the screen was opened from "Remember", another screen is started for this book, and
        // the normal back handling below still runs.
        if (origin != null && origin.equals("Remember")) {

            Intent intent = new Intent(LarmesBouche.this, SacrifiRejouit.class);
            intent.putExtra("Book", bookNumber);
            intent.putExtra("BookName", bookName);
            intent.putExtra("dpaysciPesait", "Remember");
            startActivity(intent);

        }
        if (ParlerLorien.backPressCount >= 10) {

            exitDialog = new Dialog(this, R.style.zfaisaiCommire);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout view = (LinearLayout) LayoutInflater.from(LarmesBouche.this).inflate(R.layout.seign_purifi, null);
            Button closeBtn = view.findViewById(R.id.yes);
            Button moreBtn = view.findViewById(R.id.more);
            Button continueBtn = view.findViewById(R.id.no);
            exitDialog.setContentView(view);

            // Buttons are wired after show. Every path resets the counter, so the dialog appears
            // again only after ten more presses.
            if (activity != null && !activity.isFinishing()) exitDialog.show();

            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ParlerLorien.backPressCount = 0;
                    ParlerLorien.inForeground = false;
                    helper.setAppActive(getApplicationContext(), false);
                    // finishAffinity closes every activity of this task, not just this one.
                    finishAffinity();

                }

            });

            moreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ParlerLorien.backPressCount = 0;
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.ksincerProch)));
                    startActivity(i);
                    helper.setAppActive(getApplicationContext(), false);
                    finishAffinity();

                }

            });

            continueBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ParlerLorien.backPressCount = 0;
                    exitDialog.dismiss();
                    // LarmesBouche.super is needed inside the anonymous listener to reach the base
                    // onBackPressed rather than this override, which would count the press again.
                    LarmesBouche.super.onBackPressed();

                }

            });

        } else
            super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Flags the change so the next onResume shows no interstitial.
        configChanged = true;

    }

    // ----- START METHOD: onContextItemSelected

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info belongs to the long-pressed list row and supplies its position, row id and
        // view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        currentCursor = adapter.getCursor();

        if (currentCursor.getCount() == 0 || currentCursor == null)
            return super.onContextItemSelected(item);

        // The target view is the row whose tag is the VerseCursorAdapter holder.
        View v = info.targetView;
        VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) v.getTag();
        TextView verse = viewHolder.textView;
        TextView number = viewHolder.numberView;
        TextView comment = viewHolder.commentView;
        TextView notes = viewHolder.noteView;
        String rowId = String.valueOf(info.id);
        String verseNumber = String.valueOf(number.getText());
        String verseText = String.valueOf(verse.getText());
        String comments = String.valueOf(comment.getText());
        String notesValue = String.valueOf(notes.getText());
        // All three share-text variants are built up front, and each branch below uses the one for
        // its target.
        String messageFB = helper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        String messageOther = helper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        String messageWA = helper.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        String result;

        int itemId = item.getItemId();

        if (itemId == R.id.fav) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Favorites");
            if (database.toggleFavorite(rowId)) result =
                    String.valueOf(getResources().getText(R.string.sbaptiseJetant));
            else result = String.valueOf(getResources().getText(R.string.ahatezvoCampe));

            helper.showMessage(context, contentRoot, result, "SHORT", 1);
            LoaderManager.getInstance(activity).restartLoader(112, null, this);

            return true;

        } else if (itemId == R.id.mark) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Mark");
            // The row background must be a ColorDrawable, which getView's setBackgroundColor
            // provides. Its color becomes the prior color for the picker or the starting color of
            // the fade when unmarking.
            int rowColor = ((ColorDrawable) v.getBackground()).getColor();
            currentCursor.moveToPosition(position);
            if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0"))
                // Show color picker
                showColorSheet(rowId, position, rowColor, verseNumber, verseText);
            else {
                // Unmarks entry
                database.setMark(rowId, 0);
                // Remove previous color from verse background
                helper.animateBackgroundColor(context, v, rowColor, backgroundColor, 300, 0);
                // Confirmation msg
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.sensevelMezaa)),
                        "SHORT", 3);
            }
            // Refresh adapter data
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;

        } else if (itemId == R.id.listen) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Listen");
            // The same item stops speech in progress or starts it: a ready engine speaks the verse
            // at once, otherwise initSpeech runs in mode 2 and speaks it after init.
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
            } else if (ttsReady && ttsRef != null && ttsRef.get() != null)
                speakVerse(verseText, verseNumber);
            else
                initSpeech(2, verseText, verseNumber);

            return true;

        } else if (itemId == R.id.note) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Notes");
            NoteManager.instance.openNote(context, Integer.parseInt(rowId), 0);
            notesChanged = true;

            return true;

        } else if (itemId == 7777) {

            // Item 7777 is added in onCreateContextMenu only when the row shows a note, and it
            // copies that note's text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notesValue));
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.anfcpqObeiron)),
                        "SHORT", 0);
            }
            return true;

        } else if (itemId == R.id.whats) {

            // If that messaging app is missing nothing is sent. ActivityNotFoundException is also
            // ignored if the start still fails.
            if (helper.isWhatsAppInstalled(context)) {

                try {

                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");

                    Intent whatsapp = new Intent();
                    whatsapp.setAction(Intent.ACTION_SEND);
                    whatsapp.setPackage("com.whatsapp");
                    whatsapp.putExtra(Intent.EXTRA_TEXT, messageWA);
                    whatsapp.setType("text/plain");
                    startActivity(whatsapp);

                } catch (ActivityNotFoundException ignored) {
                }

            }

            return true;

        } else if (itemId == R.id.share) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cpluparFugiti));
            intent.putExtra(Intent.EXTRA_TEXT, messageOther);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.esilenceDoigt)));

            return true;

        } else if (itemId == R.id.face) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(messageFB)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                         + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);

            return true;

        } else if (itemId == R.id.copy) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), messageOther));
                helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.anfcpqObeiron)),
                        "SHORT", 0);
            }
            return true;

        } else if (itemId == R.id.copycom) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
            // Does nothing when the row shows no commentary.
            if (!comments.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comments));
                    helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.anfcpqObeiron)),
                            "SHORT", 0);
                }
            }
            return true;

        } else if (itemId == R.id.share_as_img) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            helper.shareVerseAsImage(context, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber,
                 bookNumber, helper.getRandomBackground(context));

            return true;

        } else
            return super.onContextItemSelected(item);

    }

    /**
     * Sets up the screen in this order: orientation tracking, action bar, preferences, banner,
     * colors, intent extras, list and loading overlay, loader id 112 and adapter, then every
     * button, list and swipe listener. onCreateLoader reads bookNumber and chapterNumber, which
     * are set from the extras above that point.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.asalelp_valle);

        int newOrientation = getResources().getConfiguration().orientation;
        // ParlerLorien.lastOrientation is static, so it outlives recreation. A differing
        // orientation means this instance follows a rotation, and configChanged then suppresses
        // the interstitial. The first instance only records the orientation.
        if (ParlerLorien.lastOrientation != 0) {
            if (ParlerLorien.lastOrientation != newOrientation) {
                configChanged = true;
                ParlerLorien.lastOrientation = newOrientation;
            }
        } else
            ParlerLorien.lastOrientation = newOrientation;

        activity = this;
        ActionBar actionBar = getSupportActionBar();
        helper.setupWindow(context, getWindow());
        // Ad SDK setup and consent run only when that network is enabled and the device is online.
        if (ParlerLorien.ADMOB) {
            if (helper.isOnline(context)) {
                helper.initialize(context.getApplicationContext());
                helper.initAdsConsent(context.getApplicationContext());
            }
        }
        // contentRoot is passed to helper.showMessage throughout and also hosts the loading
        // overlay.
        contentRoot = findViewById(android.R.id.content);
        bottomLayout = findViewById(R.id.srefugePlein);
        adContainer = findViewById(R.id.vferezvPluie);
        emptyView = findViewById(android.R.id.empty);

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final View centerView = LayoutInflater.from(this).inflate(R.layout.aussi_delus, null);
            titleView = centerView.findViewById(R.id.hiniquiUcdqj);
            actionBar.setCustomView(centerView);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        // The default font size is a string resource parsed as an int, and onResume turns the
        // value into a scale factor.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.irompraiParois)));
        bookTotal = preferences.getInt("bookTotal", 0);
        showComments = preferences.getBoolean("showComments", true);
        showNotes = preferences.getBoolean("showNotes", true);
        showNumbers = preferences.getBoolean("showNumbers", true);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        modType = preferences.getInt("modType", 1);
        adPending = preferences.getBoolean("isPurchased", false);

        ParlerLorien.verseScreenCount++;
        ParlerLorien.textFormat = preferences.getString("jquoiquConcubi", "DEFAULT");
        if (analytics != null) analytics.logScreenView(this, "Verses");

        final View content = findViewById(R.id.contenido);

        // A banner is requested only online, with no "noBanner" preference and "isPurchased"
        // false. Type 0 hides the container and removes the content padding, and types 1 to 4
        // enter the ad chain at different loaders.
        if (helper.isOnline(context) && !noBanner && !adPending) {

            int ad = helper.getAdProvider(this);

            switch (ad) {

                case 0 -> {

                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        content.setPadding(0, 0, 0, 0);
                    }

                }

                case 1 -> loadFacebookBanner();

                case 2 -> loadNativeAdmob();

                case 3 -> loadWebBanner();

                case 4 -> loadAdmobBanner();

            }

        }

        // Either opt-out hides the container, even when offline.
        if (noBanner || adPending) {

            if (adContainer != null) {

                adContainer.setVisibility(View.GONE);
                content.setPadding(0, 0, 0, 0);

            }

        }

        // Colors are loaded once here and reused by getView for every row.
        backgroundColor = getResources().getColor(R.color.fdirentColombe);
        textColor = getResources().getColor(R.color.vkvcmwTgmdc);
        accentColor = getResources().getColor(R.color.cpredictJudee);
        highlightTextColor = getResources().getColor(R.color.tsageOblati);
        noteColor = getResources().getColor(R.color.dtryphoXfbpe);
        // Applies the stored night mode value.
        AppCompatDelegate.setDefaultNightMode(modType);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            origin = extras.getString("dpaysciPesait");
            // Opening from "Daily" or "Remember" sets a static flag in ParlerLorien.
            if (origin != null && (origin.equals("Daily") || origin.equals("Remember")))
                ParlerLorien.fromDaily = true;

            // A daily verse also becomes the saved reading position for its book.
            if (dailyFlag == 1) {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) notificationManager.cancel(3010);

            }

        }

        verseList = findViewById(android.R.id.list);
        // Text filtering on the list is served by the adapter's FilterQueryProvider, which is set
        // further down.
        verseList.setTextFilterEnabled(true);
        verseList.setOnScrollListener(scrollListener);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.vlexposaAmorrh);

        //Chapter loading feedback
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.fdirentColombe));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same spinner is the list's empty view and sits centered at 100 by 100 pixels inside
        // the overlay added to the content root.
        verseList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams progBarParams =
                new RelativeLayout.LayoutParams(100, 100);
        progBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, progBarParams);
        contentRoot.addView(loadingLayout);

        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // bookId is the database id for bookNumber. getView and the speech methods use it for
        // heading, comment and note lookups, while the loader uses bookNumber.
        bookId = database.getBookId(bookNumber);
        adapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseList.setAdapter(adapter);

        // Scrolling is posted so it runs after the list has laid out. Verses start at 1 and list
        // positions at 0, so verse 5 goes to position 4. Any failure is ignored.
        if (verseNumber != 0)
            verseList.post(new Runnable() {

                @Override
                public void run() {

                    try {
                        verseList.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        verseList.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {
                    }

                }

            });

        // Home button
        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LarmesBouche.this, BibleBooksActivity.class);
                startActivity(intent);

            }

        });

        ImageView prevBtn = findViewById(R.id.prev);
        ImageView nextBtn = findViewById(R.id.next);
        // The previous button is greyed at book 1 chapter 1 and the next button at the last
        // chapter of the last book, the same points where navigateChapter does nothing.
        if (bookNumber == 1 && chapterNumber == 1)
            prevBtn.setColorFilter(getResources().getColor(R.color.bverteDonnero));
        else
            prevBtn.setColorFilter(getResources().getColor(R.color.cpredictJudee));

        if (bookNumber == bookTotal && chapterNumber == chapterCount)
            nextBtn.setColorFilter(getResources().getColor(R.color.bverteDonnero));
        else
            nextBtn.setColorFilter(getResources().getColor(R.color.cpredictJudee));

        // Previous chapter
        prevBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                navigateChapter("prev");

            }
        });

        // Next chapter
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                navigateChapter("next");

            }

        });

        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));

        soundIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The same toggle as the listen menu item: stop if speaking, read the chapter if
                // ready, otherwise initialise in mode 1, which reads once the engine is ready.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
                } else {

                    if (ttsReady && ttsRef != null && ttsRef.get() != null)
                        speakChapter(adapter.getCursor());
                    else initSpeech(1, "", "");

                }

            }

        });

        commentsIcon = findViewById(R.id.comments);

        // A resource switch of "0" hides the comments button entirely. Otherwise its color
        // reflects showComments, and a click goes to toggleSection(1).
        if (getResources().getString(R.string.ndureteContra).equals("0"))
            commentsIcon.setVisibility(View.GONE);
        else {

            if (showComments)
                commentsIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
            else
                commentsIcon.setColorFilter(getResources().getColor(R.color.fxqkoyJinterc));

            commentsIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    toggleSection(1);

                }

            });

        }

        notesIcon = findViewById(R.id.notes);

        // Notes use their own resource switch and section 2 in the same way.
        if (getResources().getString(R.string.kaccomplDesig).equals("0"))
            notesIcon.setVisibility(View.GONE);
        else {

            if (showNotes)
                notesIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
            else
                notesIcon.setColorFilter(getResources().getColor(R.color.fxqkoyJinterc));

            notesIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    toggleSection(2);

                }

            });

        }

        numbersIcon = findViewById(R.id.numbers);

        // Numbers have no resource switch, so this button is always shown.
        if (showNumbers)
            numbersIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
        else
            numbersIcon.setColorFilter(getResources().getColor(R.color.fxqkoyJinterc));

        numbersIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toggleSection(3);

            }

        });

        ImageView textBtn = findViewById(R.id.text);
        textBtn.setColorFilter(getResources().getColor(R.color.cpredictJudee));

        textBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                analytics.logEvent(context, "Chapter", "Click", "Font");
                // Passes the current position to the font store and sets fontSizeChanged, so
                // onStop and onDestroy dismiss it.
                FontSizeManager.instance.showFontSize(context, verseNumber, bookNumber, chapterNumber, chapterCount, bookName, dailyFlag);
                fontSizeChanged = true;

            }

        });

        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The item returned for the clicked position is used as a cursor to read that
                // row's mark.
                currentCursor = (Cursor) adapter.getItem(position);

                if (currentCursor != null) {

                    VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
                    String verseNumber = String.valueOf(viewHolder.numberView.getText());
                    String verseText = String.valueOf(viewHolder.textView.getText());
                    String rowId = String.valueOf(id);

                    String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int rowColor = ((ColorDrawable) view.getBackground()).getColor(); // Saves current clicked verse color

                    // An unmarked verse opens the color sheet with its current background as the
                    // prior color. A marked verse is unmarked at once and fades from that color to
                    // the default background.
                    if (mark.equals("0"))
                        // Show color picker
                        showColorSheet(rowId, position, rowColor, verseNumber, verseText);
                    else {
                        // Unmark entry
                        database.setMark(rowId, 0);
                        // Verse color default - daily & std.verse funct.
                        helper.animateBackgroundColor(context, view, rowColor, backgroundColor, 300, dailyFlag);
                        // Confirmation msg
                        helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.sensevelMezaa)),
                                "SHORT", 3);
                    }

                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, LarmesBouche.this);

                }

            }

        });

        // Serves the filter calls made from onQueryTextChange. An empty constraint keeps the adapter's current
        // cursor, a single character returns the whole chapter, and two or more characters run a
        // search, so "a" lists every verse while "am" searches.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {

                if (constraint == null || constraint.length() == 0)
                    return adapter.getCursor();

                if (constraint.length() > 1)
                    return database.searchVerses(bookNumber, chapterNumber, constraint.toString());
                else
                    return database.getVerses(bookNumber, chapterNumber);

            }

        });

        // Chapter title
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ChapterManager.instance.showChapters(context, bookNumber, chapterCount, bookName);
                chaptersChanged = true;

            }

        });

        // Swipes on the list: up shows the bottom bar, down hides it, right goes to the next
        // chapter and left to the previous one.
        verseList.setOnTouchListener(new SwipeListener(context) {

            @Override
            public void handleSwipeTop() {

                bottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void handleSwipeRight() {

                navigateChapter("next");

            }

            @Override
            public void handleSwipeBottom() {

                bottomLayout.setVisibility(View.GONE);

            }

            @Override
            public void handleSwipeLeft() {

                navigateChapter("prev");

            }

        });

    }

    // ----- END METHOD: onCreate

    // ----- START METHOD: onCreateContextMenu

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Inflates the verse menu and adjusts it for the pressed row. Copy-commentary hides when
        // comments are switched off or the row shows none or only the copied message. A note title
        // and a copy-note item with id 7777 at order 9 appear when a note is shown. The favorite
        // title changes for favorites, and the mark title depends on the row background.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fleuves_suppl, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copyComment = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        View row = info.targetView;
        VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) row.getTag();
        TextView commentView = viewHolder.commentView;
        TextView noteView = viewHolder.noteView;
        String commentText = String.valueOf(commentView.getText());
        String id = String.valueOf(info.id);
        String noteText = String.valueOf(noteView.getText());

        if (getResources().getString(R.string.ndureteContra).equals("0")) copyComment.setVisible(false);

        if (commentText.equals("") || commentText.contentEquals(context.getResources().getText(R.string.anfcpqObeiron)))
            copyComment.setVisible(false);
        if (getResources().getString(R.string.kaccomplDesig).equals("0"))
            note.setVisible(false);
        else
        if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(R.string.npardonnSacerd))) {
            note.setTitle(getResources().getText(R.string.wagaceesDepute));
            menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.xcordeTassoc));
        }

        whats.setVisible(helper.isWhatsAppInstalled(context));
        if (database.isFavorite(id))
            fav.setTitle(getResources().getText(R.string.fvivantAbomi));
        // A background equal to backgroundColor selects the first mark title, and any other color
        // selects the second.
        int rowColor = ((ColorDrawable) row.getBackground()).getColor();
        String result;

        if (rowColor == backgroundColor) result = String.valueOf(getResources().getText(
                R.string.cchaldeTrava));
        else result = String.valueOf(getResources().getText(R.string.spurifieLhuile));

        mark.setTitle(result);

    }

    /**
     * Builds the top menu from two menu resources, configures the search view for this chapter and
     * sets the toggle titles from the current flags. The menu is kept in optionsMenu for
     * toggleSection.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SearchManager searchManager;

        // Show group dividers
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.annuel_assigne, menu);
        inflater.inflate(R.menu.nouve_tente, menu);
        searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.alouvrieLeccle);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.mrendusPropit) + " " + bookName + " " + chapterNumber + "...");
        // Without a SearchManager the query listener is never set, so typed queries never reach onQueryTextChange.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem comItem = menu.findItem(R.id.comen);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);
        MenuItem modItem = menu.findItem(R.id.menu_night);
        if (showComments) comItem.setTitle(getResources().getString(R.string.wparleuDetruir));
        if (showNotes) notesItem.setTitle(getResources().getString(R.string.udroiteInfecte));
        if (showNumbers) numbersItem.setTitle(getResources().getString(R.string.dsacerLidumee));
        if (modType == 2)
            modItem.setTitle(getResources().getString(R.string.rparlantTorrent));

        // Expanding the search view sets searchActive and greys the sound icon, since speech is
        // refused during a search. Collapsing undoes both and hides the empty view.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
                return true;

            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                analytics.logEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.fxqkoyJinterc));
                return true;

            }

        });

        optionsMenu = menu;
        return true;

    }

    /**
     * Tears down in order: speech, every ad object, the web view, the list adapter and cursors,
     * the pending handler task, open dialogs and any store this screen opened, then clears the
     * foreground flag before the base call.
     */
    @Override
    public void onDestroy() {

        releaseSpeech();

        if (bannerAd != null) bannerAd.destroy();
        if (admobNativeAd != null) admobNativeAd.destroy();
        if (admobBanner != null) admobBanner.destroy();
        if (webView != null) webView.destroy();
        if (adContainer != null) adContainer.removeAllViews();
        if (viewHolder != null) viewHolder = null;
        if (verseList != null) verseList.setAdapter(null);
        // Removes the delayed message from onNewIntent if it has not run yet.
        if (handler != null && handlerTask != null) handler.removeCallbacks(handlerTask);
        if (adapter != null) adapter.swapCursor(null);
        if (currentCursor != null) currentCursor.close();
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Each store is dismissed only if this screen opened it, as recorded in its flag.
        if (notesChanged)
            NoteManager.instance.close();
        if (chaptersChanged)
            ChapterManager.instance.close();
        if (fontSizeChanged)
            FontSizeManager.instance.close();
        ParlerLorien.inForeground = false;
        super.onDestroy();

    }

    /**
     * Handles a new intent delivered to this instance. It replaces getIntent, marks configChanged
     * and, for a non-zero int "dpaysciPesait" extra, calls restartLoader with id 112 and shows one of two
     * messages 300 ms later, with 1 choosing the first.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);
        configChanged = true;

        Bundle extras = intent.getExtras();

        if (extras != null) {

            // Read as an int, so a missing key gives 0 and nothing else happens.
            int flag = extras.getInt("dpaysciPesait");

            if (flag != 0) {

                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int res;

                if (flag == 1) res = R.string.idhosfAvanta;
                else res = R.string.vdobededAgace;

                // Kept in handlerTask so onPause and onDestroy can remove it if the screen goes
                // away within the delay.
                handlerTask = new Runnable() {

                    @Override
                    public void run() {

                        helper.showMessage(context, contentRoot, String.valueOf(getResources().getText(res)),
                                "LONG", 2);

                    }

                };

                handler.postDelayed(handlerTask, 300);

            }

        }

    }

    // ----- START METHOD: onOptionsItemSelected

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Branches that assign intent fall through to a single startActivity at the end; the
        // others act in place and return early.
        int itemId = item.getItemId();
        Intent intent;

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
            ChapterManager.instance.showChapters(context, bookNumber, chapterCount, bookName);
            chaptersChanged = true;
            return true;

        } else if (itemId == R.id.listen) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Listen");

            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));
                return true;
            } else if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                speakChapter(adapter.getCursor());
                return true;
            } else initSpeech(1, "", "");

            return true;

        } else if (itemId == R.id.comen) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
            toggleSection(1);

            return true;

        } else if (itemId == R.id.note) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
            toggleSection(2);

            return true;

        } else if (itemId == R.id.numbers) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            toggleSection(3);

            return true;

        } else if (itemId == R.id.menu_daily) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Daily");

            // The daily verse is stored as a list of strings. Indexes 0 to 5 and 7 are read, and
            // nothing is shared when the list is empty.
            ArrayList<String> result = helper.getStoredList(context, "dailyVerse");
            if (result.size() > 0) {

                int dailyChapterCount = Integer.parseInt(result.get(0));
                String dailyVerseText = result.get(1);
                int dailyBookId = Integer.parseInt(result.get(2));
                String dailyBookName = result.get(3);
                String dailyVerseNumber = result.get(4);
                int dailyChapterNumber = Integer.parseInt(result.get(5));
                int dailyBackground = Integer.parseInt(result.get(7));

                helper.shareVerseAsImage(context, "Verse", dailyChapterCount, dailyVerseText, dailyBookName, dailyVerseNumber, dailyChapterNumber, dailyBookId, dailyBackground);

            }

            return true;

        } else if (itemId == R.id.menu_random) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Random");
            intent = new Intent(this, NoffrirMoise.class);
            intent.putExtra("dpaysciPesait", "Random");

        } else if (itemId == R.id.text_size) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
            FontSizeManager.instance.showFontSize(context, verseNumber, bookNumber, chapterNumber,
                    chapterCount, bookName, dailyFlag);
            fontSizeChanged = true;
            return true;

        } else if (itemId == R.id.menu_ads) {

            if (analytics != null) analytics.logEvent(context, "Chapter","Top Menu", "Remove ads");
            intent = new Intent(this, SubscriptionActivity.class);

        } else if (itemId == R.id.menu_settings) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
            intent = new Intent(this, JethraiNinive.class);

        } else if (itemId == R.id.menu_night) {

            if (analytics != null) analytics.logEvent(context, "Chapter", "Top Menu", "Night");

            // Any value other than 1 switches to 1, and 1 switches to 2. The choice is saved and
            // speech is released before the activity is recreated with the new mode.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            preferences.edit().putInt("modType", modType).apply();
            if (activity != null && !activity.isFinishing()) {
                releaseSpeech();
                activity.recreate();
            }

            return true;

        } else
            return super.onOptionsItemSelected(item);

        startActivity(intent);
        return true;

    }

    // ----- START METHOD: onPause

    @Override
    public void onPause() {

        // Leaving the foreground pauses the web view, removes the pending message, dismisses the
        // chapter store if this screen opened it and closes any bottom sheet.
        super.onPause();
        ParlerLorien.inForeground = false;
        if (utteranceListener != null) utteranceListener = null;
        if (soundIcon != null)
            soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));

        if (helper.isOnline(this) && webView != null) webView.onPause();
        if (chaptersChanged)
            ChapterManager.instance.close();
        if (admobBanner != null) admobBanner.pause();
        if (handler != null && handlerTask != null) handler.removeCallbacks(handlerTask);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }

    // ----- START METHOD: onRestart

    @Override
    public void onRestart() {

        super.onRestart();
        // A restart counts like a configuration change, so coming back from another screen shows
        // no interstitial in onResume.
        configChanged = true;

    }

    // ----- START METHOD: onResume

    @Override
    public void onResume() {

        super.onResume();
        ParlerLorien.inForeground = true;
        // Turns fontSize into a scale by writing its digits after "1.": 0 gives 1.0, 2 gives
        // "1.2f" = 1.2 and 15 gives 1.15.
        String fontZoom = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontZoom));
        if (admobBanner != null) admobBanner.resume();
        if (helper.isOnline(this) && webView != null) webView.onResume();
        // Any bottom sheet still open is closed on return.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // An interstitial is offered only when an origin is set, the screen was not reoriented,
        // restarted or given a new intent, the origin is not "After", "Daily" or "Remember", and
        // "isPurchased" is false.
        if (origin != null &&
                    !configChanged &&
                    !origin.equals("After") &&
                    !origin.equals("Daily") &&
                    !origin.equals("Remember") &&
                    !adPending)
            helper.showInterstitial(context, activity);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // ----- START METHOD: onStop

    @Override
    protected void onStop() {

        // Stops speech without releasing the engine, so it can speak again after the user returns.
        // The native ad gets its destroy call, and the font store is dismissed if this screen opened it.
        stopSpeech();
        ParlerLorien.inForeground = false;
        if (utteranceListener != null) utteranceListener = null;
        if (soundIcon != null)
            soundIcon.setColorFilter(getResources().getColor(R.color.cpredictJudee));

        if (admobNativeAd != null) admobNativeAd.destroy();
        super.onStop();
        if (fontSizeChanged)
            FontSizeManager.instance.close();

    }

}
