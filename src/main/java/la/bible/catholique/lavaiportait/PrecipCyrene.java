/*
 * Shows one Bible verse over a background image, fills an ad area from several ad networks, and
 * shares the verse as text or as a captured image. onCreate takes the verse from a random database
 * draw, from intent extras or from saved state. It then posts a runnable that measures the ad
 * container and uses its height to pick the verse text size and the native ad layouts. The three
 * ad loaders call each other on failure and share the adStage counter, so once it passes 6 every
 * loader ends in the web banner. Share buttons go through qserenitSoudai to shareVerse, and the
 * permission callbacks reuse that path with image sharing turned off.
 */
package la.bible.catholique.lavaiportait;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.TrenteVetemen;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Ecran de partage du verset de la Bible
 *
 */
public class PrecipCyrene extends BaseActivity implements EasyPermissions.PermissionCallbacks {


    /**
     * Value of the "from" extra. Only the value "call" matters: it selects random-verse mode in
     * onCreate and makes back navigation clear call mode and close the whole task.
     */
    private String fromSource;
    /**
     * Layout inflated as the AdMob NativeAdView. It starts as ohbjy_peupl in onCreate and is
     * replaced by the measuring runnable according to the ad container height.
     */
    private int mainLayoutId;
    /**
     * Layout inflated for the Facebook native ad. It is chosen in the same height buckets as
     * mainLayoutId.
     */
    private int nativeAdLayoutId;
    /**
     * Row from getRandomVerse, read by index: 0 verse number, 1 book id, 2 chapter number, 3 book
     * name, 4 verse text. The numeric entries are parsed with Integer.parseInt.
     */
    private ArrayList<String> savedVerses;
    private int bookId;
    /**
     * The verse fields below are written by onCreate and by the background button, saved in
     * onSaveInstanceState, and read by the chapter click listeners and by sharing.
     */
    private String verseText;
    private int verseNumber;
    /**
     * Same object as this; the anonymous click listeners pass it to appUtils.openChapter.
     */
    private AppCompatActivity activity;
    private String bookName;
    private int chapterNumber;
    private int chapterCount;
    /**
     * Passed to appUtils.getBackgroundDrawable in onCreate. The background button draws its own
     * random drawable without writing this field, so saved state keeps the value chosen at
     * creation.
     */
    private int backgroundId;
    private String refSource;
    /**
     * True in random-verse mode: from=call, or no extras and no saved state. The background button
     * draws a new verse only when this is true.
     */
    private boolean isFromCall;
    /**
     * Set only below API 21. It selects the low-resolution icon for the background button.
     */
    private boolean useLegacyLayout;
    /**
     * Built as book name, space, chapter, colon, verse. For example "Luc", 2, 7 gives "Luc 2:7".
     * It is shown in referenceTextView and passed to saveShareImage.
     */
    private String reference;
    private TrenteVetemen verseTextView;
    private TextView referenceTextView;
    private RelativeLayout rootLayout;
    private LinearLayout adContainer;
    private AdView bannerAd;
    /**
     * Base size in sp picked from the container height. appUtils.fitTextSize adjusts it for the
     * verse before it is applied.
     */
    private int textSize;
    /**
     * Last runnable posted on adContainer. It first holds the verse-sizing runnable;
     * loadAdmobBanner replaces it with its own runnable. onPause and onDestroy remove whichever
     * one it holds.
     */
    private Runnable refreshRunnable;
    /**
     * Key passed to saveShareImage. It is rebuilt whenever the background button draws a new
     * verse.
     */
    private String imageKey;
    /**
     * Stored "fontSize" preference, turned into a font scale in onResume.
     */
    private int fontSize;

    // Native ad views and guard flags
    private NativeAdView nativeAdView;
    /**
     * Facebook native ad objects. They are set by loadFacebookNativeAd and released in onDestroy.
     */
    private NativeAd facebookNativeAd;
    private NativeAdLayout nativeAdLayout;
    private NativeAdListener nativeAdListener;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private MediaView nativeAdIconView;
    private MediaView nativeAdMedia;
    private LinearLayout nativeAdContainer;
    /**
     * Assigned only when loadWebBanner runs. Otherwise it stays null, and onResume, onPause and
     * onDestroy skip it.
     */
    private WebView webView;
    /**
     * Error flag for the current web banner page. It is reset when a page starts, set on a load
     * error and checked when the page finishes.
     */
    private boolean webError;

    // Tahap fallback iklan; lebih dari 6 beralih ke banner web
    private int adStage = 1;

    /**
     * Called before handing over to the next loader after a failure or a skipped network. Start
     * from AdMob native with every network enabled and every request failing: native runs at stage
     * 1, banner at 2, Facebook at 3, native at 4, banner at 5, Facebook at 6. The next call then
     * sees 7 and loads the web banner.
     */
    private void advanceAdStage() {
        adStage++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why the layout is set only
        // after it.
        super.onCreate(savedInstanceState);
        // Hilangkan judul aplikasi
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;

        // Runs appUtils setup only while the ParlerLorien flags are false, so recreating the
        // screen skips work already done.
        if(!ParlerLorien.isInitialized){
            appUtils.initialize(baseContext.getApplicationContext());
        }
        if(!ParlerLorien.isConfigured){
            appUtils.configure(baseContext.getApplicationContext());
        }

        //Layout untuk API minimal 21
        int layoutId;
        // Below API 21 the minis_sukwa layout is used, and the flag set here later selects the
        // low-resolution icon.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            layoutId = R.layout.minis_sukwa;
            useLegacyLayout = true;
        } else {
            layoutId = R.layout.dehors_guerie;
        }
        setContentView(layoutId);


        ActionBar actionBar = getSupportActionBar();

        appUtils.setupWindow(baseContext, getWindow());

        // Inisialisasi objek TextView dan RelativeLayout
         rootLayout = findViewById(R.id.jafflicDamasi);
         verseTextView = findViewById(R.id.mismaelRegna);
         referenceTextView= findViewById(R.id.zdesseiMepri);
        // The third text view is cleared and then filled with the application package name.
        TextView appUrlTextView = findViewById(R.id.kdetonnPrince);
        adContainer = findViewById(R.id.htassurePourpr);

        // Inisialiasi
        verseTextView.setText("");
        referenceTextView.setText("");
        appUrlTextView.setText("");

        // Set text
        appUrlTextView.setText(baseContext.getPackageName());

        // Defaults used until the measuring runnable has run and chosen layouts from the real
        // container height.
        mainLayoutId=R.layout.ohbjy_peupl;
        nativeAdLayoutId=R.layout.labando_repou;

        if (actionBar != null) {
            actionBar.hide();
        }

        // Log event
        if (analyticsTracker != null) {
            analyticsTracker.logScreenView(this, "After");
        }

        //set sharedPreferences setting
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);

        //Ambil nilai ukuran font
        fontSize = prefs.getInt("fontSize",0);
        // The shared ParlerLorien.counter is reset to zero on every creation of this screen.
        ParlerLorien.counter=0;

        // Tampilkan iklan sesuai mode iklan
        if (appUtils.canShowAds(baseContext) && !noBanner && !isPurchased) {

            // Providers 0 and 1 both start with the Facebook native ad; 0 clears the container
            // first. Values 2 to 4 pick AdMob native, the web banner and the AdMob banner. Any
            // other value loads no ad.
            switch (appUtils.getAdProvider(baseContext)){
                case 0: // Fb native (kontainer dikosongkan dulu)
                    if(adContainer!=null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;
                case 1: // Fb native
                    loadFacebookNativeAd();
                    break;
                case 2: // Admob native
                    loadAdmobNativeAd();
                    break;
                case 3: // Banner web
                    loadWebBanner();
                    break;
                case 4: // Admob banner
                    loadAdmobBanner();
                    break;
            }
        }

        // Konteks panggilan dari aplikasi
        savedVerses = bibleDataHelper.getRandomVerse();
        // Extras take priority over saved state. An activity started with extras reads them again
        // after recreation, so savedInstanceState is read only when the intent carried none.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            fromSource = extras.getString("from");
            refSource = extras.getString("ref");

            // Jika dibuka dengan from = "call"
            if (fromSource != null && fromSource.equals("call")) {
                // from=call means random-verse mode. The verse comes from the database draw and
                // the background is random.
                isFromCall = true;
                // If no random verse is returned, the verse fields keep their defaults (null text,
                // zero numbers).
                if(savedVerses.size()>0) {
                    // A non-numeric entry at index 0, 1 or 2 makes Integer.parseInt throw here.
                    verseText = savedVerses.get(4);
                    bookName = savedVerses.get(3);
                    verseNumber = Integer.parseInt(savedVerses.get(0));
                    chapterNumber = Integer.parseInt(savedVerses.get(2));
                    bookId = Integer.parseInt(savedVerses.get(1));
                    chapterCount = bibleDataHelper.getChapterCount(bookId);
                    backgroundId = appUtils.getRandomBackground(baseContext);
                }
            } else {
                // Ubah ikon dan teks tombol share image
                ImageView shareImageBtn = findViewById(R.id.pcinquaNecou);
                TextView shareImageTv = findViewById(R.id.lentraiBeauco);
                if(useLegacyLayout) {
                    shareImageBtn.setImageResource(R.drawable.ic_low_image);
                } else {
                    shareImageBtn.setImageResource(R.drawable.touff_euxmeme);
                }
                shareImageTv.setText(R.string.zbellemLevant);

                // Nilai dari intent
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");


            }
        } else if (savedInstanceState != null) {
            // Ini didapat dari savedInstanceState jika dihentikan di latar belakang
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            refSource = savedInstanceState.getString("ref");
            isFromCall = savedInstanceState.getBoolean("isFromCall");

        } else {

            // Set isFromCall every time the default
            isFromCall = true;
            // Retries once if the first query came back empty. If it is still empty, the verse
            // fields keep their defaults.
            if(savedVerses.size()==0) {
                savedVerses = bibleDataHelper.getRandomVerse();
            }
            if(savedVerses.size()>0) {
                verseText = savedVerses.get(4);
                bookName = savedVerses.get(3);
                verseNumber = Integer.parseInt(savedVerses.get(0));
                chapterNumber = Integer.parseInt(savedVerses.get(2));
                bookId = Integer.parseInt(savedVerses.get(1));
                backgroundId = appUtils.getRandomBackground(baseContext);
                chapterCount = bibleDataHelper.getChapterCount(bookId);
            }

        }

        // Key untuk menyimpan gambar
        imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        // Atur background
        rootLayout.setBackground(appUtils.getBackgroundDrawable(baseContext, backgroundId));
        //Set animasi
        Animation anim = AnimationUtils.loadAnimation(baseContext, R.anim.chose_accorde);
        rootLayout.startAnimation(anim);
        // Format ayat
        final String quotedVerse = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        // Listen ukuran layout
        textSize = 15;
        // Height buckets in dp: up to 150 gives size 10, 151–190 gives 14, 191–250 gives 16,
        // 251–350 gives 18, 351–450 gives 22, 451–550 gives 24, and above 550 gives 26. The top
        // three buckets share the tribus_pijfd and parol_qpwjc layouts.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Container height is converted to dp so the buckets do not depend on screen
                // density.
                int adHeight = appUtils.pxToDp(baseContext,adContainer.getHeight()); //dp

             // Example: a container 200 dp tall falls in the third bucket. It selects jerus_kfsgi,
             // defaill_lorsqui and base size 16.
             if(adHeight<=150){
                    mainLayoutId=R.layout.taiment_vierge;
                    nativeAdLayoutId=R.layout.genera_letern;
                    textSize=10;
                }else if(adHeight  > 150 && adHeight <=190){
                    mainLayoutId=R.layout.ohbjy_peupl;
                    nativeAdLayoutId=R.layout.labando_repou;
                    textSize=14;
                }else if(adHeight  > 190 && adHeight <=250){
                    mainLayoutId=R.layout.jerus_kfsgi;
                    nativeAdLayoutId=R.layout.defaill_lorsqui;
                    textSize=16;
                }else if(adHeight  > 250 && adHeight <=350){
                    mainLayoutId=R.layout.epees_liban;
                    nativeAdLayoutId=R.layout.arrive_propiti;
                    textSize=18;
                }else if(adHeight  > 350 && adHeight <=450){
                    mainLayoutId=R.layout.tribus_pijfd;
                    nativeAdLayoutId=R.layout.parol_qpwjc;
                    textSize=22;
                }else if(adHeight>450 && adHeight<=550) {
                    mainLayoutId=R.layout.tribus_pijfd;
                    nativeAdLayoutId=R.layout.parol_qpwjc;
                    textSize=24;
                }else{
                    // Set layout default
                    textSize=26;
                    mainLayoutId=R.layout.tribus_pijfd;
                    nativeAdLayoutId=R.layout.parol_qpwjc;

                }

                //seting font size
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appUtils.fitTextSize(textSize,quotedVerse));
                Animation anim1 = AnimationUtils.loadAnimation(baseContext, R.anim.chose_accorde);
                verseTextView.startAnimation(anim1);
                verseTextView.setText(quotedVerse);
                referenceTextView.setText(reference);

            }
        };
        //Jalankan ukuran
        adContainer.post(refreshRunnable);


        // Open the selected chapter
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read when the click happens, so after the background button draws a
                // new verse the newly shown chapter opens.
                appUtils.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        // Open the selected chapter
        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

    }

    /**
     * AdMob native step of the fallback chain. A loaded ad is shown in adContainer. A load failure
     * advances the stage and tries the AdMob banner. When ADMOB is off or no container exists, the
     * stage advances and the Facebook native step runs.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd(){

        if (adStage <= 6) {

            if (ParlerLorien.ADMOB && adContainer!=null) {


                // Only native type 1 requests a native ad; any other type goes straight to the
                // AdMob banner.
                if(appUtils.getNativeAdType(baseContext)==1) {

                    // Inflate layout native teratas ke dalam layout konten utama
                    AdLoader.Builder builder = new AdLoader.Builder(baseContext, getString(R.string.wenlevanGzsmv));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                            //memuat iklan; objek ini adalah instance unifiedNativeAd.
                            boolean isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                    ? isDestroyed() : false;
                            // The ad can arrive after the activity is closing or being recreated.
                            // It is destroyed then so it is not attached to a dead window.
                            // isDestroyed only exists from API 17.
                            if (isDestroyed || PrecipCyrene.this.isFinishing() || PrecipCyrene.this.isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }

                            // Hapus iklan native sebelumnya
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }

                            //Tampilkan ad native
                            admobNativeAd =  nativeAd;
                            // The root of the layout in mainLayoutId must be a NativeAdView, or
                            // this cast throws.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(mainLayoutId, null);
                            appUtils.populateNativeAdView(nativeAd, nativeAdView,true);
                            // Everything in the container is cleared before the new ad view is
                            // added, so the ad replaces whatever was shown.
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);

                        }
                    });

                    // Video creatives start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    builder.withNativeAdOptions(adOptions);

                    AdRequest.Builder adRequest = new AdRequest.Builder();

                    //get Location jika tidak null
                    if(ParlerLorien.location!=null){
                        adRequest.setLocation(ParlerLorien.location);
                    }

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analyticsTracker.logEvent(baseContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analyticsTracker.logEvent(baseContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure the native view is removed and the chain moves on to the
                            // AdMob banner.
                            adContainer.removeView(nativeAdView);
                            analyticsTracker.logEvent(baseContext, "Admob", "Native", "Error: " + adError);
                            // Lanjut ke banner Admob
                            advanceAdStage();
                            loadAdmobBanner();


                        }
                    }).build().loadAd(adRequest.build());


                }else{
                    // Lanjut ke banner Admob
                    loadAdmobBanner();

                }

            }else{
                // Lanjutkan ke FB Native
                advanceAdStage();
                // A disabled or missing AdMob native step still counts as a stage before the
                // Facebook loader runs.
                loadFacebookNativeAd();
            }

        }else{
            // Batas tercapai, tampilkan banner web
            loadWebBanner();
        }

    }


    /**
     * AdMob banner step of the fallback chain. The banner is sized to the container and added. On
     * failure it is removed and destroyed, the stage advances and the Facebook native step runs.
     */
    private void loadAdmobBanner() {

        if (adStage <= 6) {

            if(ParlerLorien.ADMOB && adContainer!=null) {

                // Sizing is posted on the container so width and height are read after layout.
                Runnable runner = new Runnable() {
                    @Override
                    public void run() {

                        int orientation = getResources().getConfiguration().orientation;
                        // Tinggi konten dan lebar layar
                        int adHeight = appUtils.pxToDp(baseContext,adContainer.getHeight()); //dp
                        int adWidth = appUtils.pxToDp(baseContext,adContainer.getWidth()); //dp
                        int padding = appUtils.pxToDp(baseContext,appUtils.getPaddingPx(baseContext));
                        // Portrait example: a container 360 dp wide and 200 dp tall with 16 dp
                        // padding gives height 200−16−10 = 174 and width 360−70 = 290. Landscape
                        // instead uses width minus padding minus 30 and height minus 70.
                        int bannerHeight = adHeight - padding;

                        // Atur ukuran banner sesuai orientasi
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adWidth = adWidth - padding - 30;
                            bannerHeight = adHeight - 70;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            bannerHeight = bannerHeight - 10;
                            adWidth = adWidth - 70;
                        }


                        // Ukuran ad
                        AdSize adSize = adWidth > 0 && bannerHeight > 0 ?
                                new AdSize(adWidth,bannerHeight)
                                : new AdSize(-1, -2);

                        // Create Banner
                        bannerAd = new AdView(baseContext);

                        // Atur ukuran iklan
                        bannerAd.setAdSize(adSize);
                        // atur id iklan
                        bannerAd.setAdUnitId(baseContext.getString(R.string.cprisePassage));

                        // Ratakan ke tengah
                        adContainer.setGravity(Gravity.CENTER);

                        // Buat permintaan iklan baru.
                        AdRequest.Builder adRequest = new AdRequest.Builder();

                        //get Location jika tidak null
                        if(ParlerLorien.location!=null){
                            adRequest.setLocation(ParlerLorien.location);
                        }

                        //Tambahkan iklan banner
                        adContainer.addView(bannerAd);
                        // Memulai permintaan iklan.
                        bannerAd.loadAd(adRequest.build());

                        // On failure the banner leaves the container and is destroyed before the
                        // chain moves on to the Facebook native step.
                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                adContainer.removeView(bannerAd);
                                bannerAd.destroy();
                                analyticsTracker.logEvent(baseContext, "Admob", "Banner", "Error: " + loadAdError);
                                advanceAdStage();
                                loadFacebookNativeAd();
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClosed() {
                                analyticsTracker.logEvent(baseContext, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdClicked() {
                                analyticsTracker.logEvent(baseContext, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdLoaded() {
                            }
                        });

                        }
                };

                // The banner runnable replaces the stored one, so onPause and onDestroy cancel
                // this runnable from then on.
                refreshRunnable = runner;
                adContainer.post(runner);

            }else{

                // FB Native
                loadFacebookNativeAd();
            }

        }else{
            // Batas tercapai, tampilkan banner web
            loadWebBanner();

        }

    }

    /**
     * Facebook native step of the fallback chain. The ad is built into the nativeAdLayout view of
     * the activity, not into adContainer. An error advances the stage and tries AdMob native, as
     * does a disabled Facebook step.
     */
    private void loadFacebookNativeAd(){

        if (adStage <= 6) {

            // Both appUtils.isFacebookEnabled and the ParlerLorien.FACEBOOK flag must be true, and
            // a container must exist, before a request is made.
            if(appUtils.isFacebookEnabled(baseContext)) {
                if (ParlerLorien.FACEBOOK && adContainer!=null) {

                    // Buat permintaan iklan asli Facebook . Iklan asli tidak memerlukan tampilan.
                    facebookNativeAd = new NativeAd(baseContext, getString(R.string.hattenduMonta));
                    nativeAdListener = new NativeAdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            analyticsTracker.logEvent(baseContext, "Facebook", "Native", "Click");

                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // On an error the stage advances and the chain moves on to the AdMob
                            // native step.
                            analyticsTracker.logEvent(baseContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                            adContainer.removeView(nativeAdContainer);
                            advanceAdStage();
                            loadAdmobNativeAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {


                            // Views from an earlier registration are released before this ad
                            // registers its own.
                            if (facebookNativeAd != null) {
                                // Lepaskan tampilan yang terdaftar sebelumnya
                                facebookNativeAd.unregisterView();

                                // Tambahkan tata letak asli ke dalam tata letak iklan asli
                                nativeAdLayout = findViewById(R.id.bretomCouler);
                                if (nativeAdLayout != null) {
                                    nativeAdLayout.setVisibility(View.VISIBLE);
                                    LayoutInflater inflater = LayoutInflater.from(PrecipCyrene.this);
                                    // The layout is inflated against nativeAdLayout for its layout
                                    // parameters, without attaching, then added explicitly below.
                                    nativeAdContainer = (LinearLayout) inflater.inflate(nativeAdLayoutId,
                                            nativeAdLayout, false);
                                }

                                // Tambahkan tata letak asli ke dalam tata letak konteks Instance
                                if (nativeAdContainer !=null && nativeAdLayout!=null) {
                                    nativeAdLayout.addView(nativeAdContainer);

                                    // Buat media asli.
                                    nativeAdIconView = nativeAdContainer.findViewById(R.id.tlentreVolont);

                                    // Buat objek tampilan native.
                                    TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.ssendorLentree);

                                    TextView nativeAdBody =  nativeAdContainer.findViewById(R.id.pgenouCause);
                                    nativeAdMedia =  nativeAdContainer.findViewById(R.id.native_ad_media);
                                    Button nativeAdCallToAction =  nativeAdContainer.findViewById(R.id.tfleuvDemanda);

                                    // Atur teks dan tombol tindakan dari iklan
                                    nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                    nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                    nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());


                                    // The ad choices icon is placed first in its own container,
                                    // which is cleared first so repeated loads do not stack icons.
                                    LinearLayout adChoicesContainer = findViewById(R.id.nletabliRapide);
                                    AdOptionsView adOptionsView = new AdOptionsView(PrecipCyrene.this, facebookNativeAd, nativeAdLayout);
                                    adOptionsView.setIconColor(ContextCompat.getColor(baseContext, R.color.igabaaCorromp));
                                    adOptionsView.setSingleIcon(true);
                                    adOptionsView.setIconSizeDp(15); // Sesuaikan ukurannya sesuai kebutuhan Anda
                                    adChoicesContainer.removeAllViews();
                                    adChoicesContainer.addView(adOptionsView, 0);


                                    // Daftarkan tampilan yang dapat diklik untuk interaksi iklan dengan objek iklan dan objek tampilan asli.
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(nativeAdIconView);
                                    clickableViews.add(nativeAdTitle);
                                    clickableViews.add(nativeAdBody);
                                    clickableViews.add(nativeAdCallToAction);
                                    facebookNativeAd.registerViewForInteraction(nativeAdContainer, nativeAdMedia, nativeAdIconView, clickableViews);

                                }
                            } else {
                                // With no ad object the chain moves on to AdMob native without
                                // advancing the stage.
                                analyticsTracker.logEvent(baseContext, "Facebook", "Native", "Error: " + "null onAdLoaded");
                                adContainer.removeView(nativeAdContainer);
                                loadAdmobNativeAd();

                            }

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {
                        }

                    };

                    // Muat iklan asli
                    NativeAdBase.NativeLoadAdConfig loadAdConfig = facebookNativeAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build();
                    facebookNativeAd.loadAd(loadAdConfig);

                } else {
                    // Lanjutkan ke iklan berikutnya (Admob Native)
                    advanceAdStage();
                    // A missing flag or container counts as a stage before handing over to AdMob
                    // native.
                    loadAdmobNativeAd();
                }

            }else{

                // Lanjutkan ke iklan berikutnya (Admob Native)
                advanceAdStage();
                loadAdmobNativeAd();

            }

        }else{
            // Batas tercapai, tampilkan banner web
            loadWebBanner();

        }

    }

    /**
     * Last step of the chain. It needs only appUtils.canShowAds, not the stage, and does nothing
     * when the layout has no vloffranPluto view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        if (appUtils.canShowAds(baseContext)) {

            webView = findViewById(R.id.vloffranPluto);
            if (webView != null) {

                // Jadikan webView terlihat
                webView.setVisibility(View.VISIBLE);

                // Hardware layers are used from API 19, software layers below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // Hidupkan cache dan aktifkan opsi JS
                WebSettings webSettings = webView.getSettings();
                // Third-party cookies can be allowed per WebView only from API 21.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                // Aktifin javascript
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);

                // Pastikan aktifkan plugin untuk tag objek
                webSettings.setPluginState(WebSettings.PluginState.ON);

                // Atur WebView untuk mengaktifkan HTML5
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {

                    /**
                     * Ketika konten dari halaman web telah dimuat
                     *
                     * @param view    The WebView yang mengandung konten
                     * @param url     Url dari halaman web yang dimuat
                     */
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A page that reported an error is hidden once it finishes instead of
                        // showing the error page.
                        if(webError){
                            // Kalau error, gak usah ditampilkan
                            webView.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Each new page starts clean, so an error on an earlier page does not hide
                        // this one.
                        webError = false;
                    }

                    /** 
                     * Jika mengalami kesalahan dalam memuat halaman
                     *
                     * @param view The WebView yang mengandung halaman
                     * @param errorCode The error code yang sesuai
                     * @param description Description dari error
                     * @param failingUrl The url yang gagal dimuat
                     */
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Link web dan market dibuka di luar WebView, kecuali halaman banner
                        if (url!=null && (url.startsWith("http://")
                                || url.startsWith("https://") 
                                || url.startsWith("market://")) 
                                && !url.endsWith(".banner.html")) {

                            appUtils.openUrl(baseContext,url);
                            return true;
                        } else {
                            return false;
                        }
                    }

                });

                // Muat ad
                webView.loadUrl(getResources().getString(R.string.cjugemRespec) + "a/" + this.getPackageName() + ".banner.html");

            }
        }
    }

    /**
     * Share method
     * @param v button clicked
     * @param isShareImage if we want to share image
     * @param tag Tag for image and text
     */
    private void shareVerse(View v, boolean isShareImage, String tag) {



        // Share text is built from the current verse fields, so it always matches what is on
        // screen after a new verse is drawn.
        String verseContent = appUtils.buildShareText(baseContext,"Other",bookName,String.valueOf(chapterNumber),String.valueOf(verseNumber),verseText);

        // Default
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, baseContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, verseContent);
        shareIntent.setType("image/jpeg");

        // Only the tags "fb", "ig" and "wp" pin a target package; "all" and any other tag leave
        // the chooser open to every app.
        switch (tag) {
            case "fb":
                if (appUtils.isFacebookEnabled(baseContext)) {
                    if (analyticsTracker != null) {
                        analyticsTracker.logEvent(baseContext, "After", "Share image", "Facebook");
                    }
                    // The first installed package in this list of four becomes the target. If none
                    // is installed, no package is set and every app may answer.
                    if(appUtils.isAppInstalled(baseContext,"com.facebook.katana")){
                        shareIntent.setPackage("com.facebook.katana");
                    }else if(appUtils.isAppInstalled(baseContext,"com.facebook.orca")){
                        shareIntent.setPackage("com.facebook.orca");
                    }else if(appUtils.isAppInstalled(baseContext,"com.facebook.android")){
                        shareIntent.setPackage("com.facebook.android");
                    }else if(appUtils.isAppInstalled(baseContext,"com.facebook.lite")){
                        shareIntent.setPackage("com.facebook.lite");
                    }
                }
                break;
            case "ig":
                if (appUtils.isInstagramEnabled(baseContext)) {
                    try {

                        if (analyticsTracker != null) {
                            analyticsTracker.logEvent(baseContext, "After", "Share image", "Instagram");
                        }
                        // The ig and wp cases pin a package only when their appUtils check returns
                        // true; otherwise no package is set and the chooser is open to every app.
                        shareIntent.setPackage("com.instagram.android");

                    } catch (android.content.ActivityNotFoundException ex) {
                        // Intent berjalan ketika aplikasi tidak diinstal
                    }
                }
                break;
            case "wp":
                if (appUtils.isWhatsAppInstalled(baseContext)) {
                    try {

                        if (analyticsTracker != null) {
                            analyticsTracker.logEvent(baseContext, "After", "Share image", "Whatsapp");
                        }
                        shareIntent.setPackage("com.whatsapp");

                    } catch (android.content.ActivityNotFoundException ex) {
                        // Intent berjalan ketika aplikasi tidak diinstal
                    }
                }
                break;
        }

        // Dapatkan Judul Acara
        final String shareTitle = baseContext.getResources().getString(R.string.toffenSouleve);
        // Only default-category activities are counted when checking whether an app can take the
        // intent.
        List<ResolveInfo> infoActivities = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (infoActivities.size()>0){ //ada aplikasi buat handle verse

            // With at least one matching app, rootLayout is captured and attached as the stream.
            // If the capture returns null, only the text is sent, still typed as an image.
            Uri uriPath = captureShareUri(v,isShareImage);
            if(uriPath!=null){

                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriPath);
            }

        }else{ // hanya teks

            // With no app accepting images, the intent is sent as plain text.
            shareIntent.setType("text/plain");

        }

        // A missing share target is caught and ignored, so the screen simply stays open.
        try {
            // Meluncurkan Pratinjau Ni Sharing
            startActivity(Intent.createChooser(shareIntent, shareTitle));
        } catch (android.content.ActivityNotFoundException ex) {
            // disini nggak ada app pengirim
        }

    }

    /**
     * Shared intent URI (gambar dan teks)
     * @param v view yang ditangkap
     * @param isShareImage if we want to share image
     * @return URI of captured view.
     */
    private Uri captureShareUri(View v, boolean isShareImage) {

        // Dapatkan tampilan pohon
        Bitmap bm = appUtils.getBitmapFromView(v);

        // Capture, save and return uri
        return appUtils.saveShareImage(baseContext,bm,isShareImage,reference,verseText,imageKey,"",true);

    }

    /**
     * Request codes 12 to 15 map to the tags "all", "fb", "wp" and "ig". A denial still shares,
     * with image sharing off.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        analyticsTracker.logEvent(baseContext,"Permission","Write external","Denied");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false,"all");
                break;
            case 13:
                shareVerse(rootLayout, false,"fb");
                break;
            case 14:
                shareVerse(rootLayout, false,"wp");
                break;
            case 15:
                shareVerse(rootLayout, false,"ig");
                break;
        }

    }

    /**
     * Same code-to-tag mapping as the denial path, also with isShareImage false.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        analyticsTracker.logEvent(baseContext,"Permission","Write external","Granted");
        // Memproses hasil otorisasi
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false,"all");
                break;
            case 13:
                shareVerse(rootLayout, false,"fb");
                break;
            case 14:
                shareVerse(rootLayout, false,"wp");
                break;
            case 15:
                shareVerse(rootLayout, false,"ig");
                break;

        }

    }

    /**
     * Results are forwarded to EasyPermissions, which calls one of the two methods above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The stored preference becomes the fraction part of the scale. fontSize 0 gives "1.0f", which
     * parses to 1.0, and 2 gives 1.2. Float.parseFloat accepts the trailing f.
     */
    @Override
    public void onResume() {
        // Atur skala font sesuai pengaturan
        String param="1."+fontSize+"f";
        appUtils.applyFontScale(this,getResources().getConfiguration(),Float.parseFloat(param));
        // Resume banner
        if(bannerAd!=null) {
            bannerAd.resume();
        }
        if(appUtils.canShowAds(baseContext)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        super.onResume();

    }

    /**
     * Ads and WebView are paused, and any pending sizing or banner runnable is removed so it
     * cannot run while the screen is hidden.
     */
    @Override
    public void onPause() {
        if(appUtils.canShowAds(baseContext)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if(bannerAd!=null) {
            bannerAd.pause();
        }
        if (adContainer != null && refreshRunnable != null) {
            adContainer.removeCallbacks(refreshRunnable);
        }
        super.onPause();
    }

    /**
     * Every ad, view and runnable that may have been created is released. Fields that can be null
     * are checked first, since only some loaders ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if(bannerAd != null)
            bannerAd.destroy();
        if(webView != null) {
            webView.destroy();
        }
        if (adContainer != null && refreshRunnable != null) {
            adContainer.removeCallbacks(refreshRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if(facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }
        if (nativeAdListener != null) {
            nativeAdListener = null;
        }
        if (nativeAdIconView != null) {
            nativeAdIconView.destroy();
        }
        if (nativeAdMedia != null) {
            nativeAdMedia.destroy();
        }
    }

    /**
     * Writes the verse fields, source and mode under the same keys onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Simpan status ketika aktivitas dihilangkan
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("ref", refSource);
        savedInstanceState.putBoolean("isFromCall", isFromCall);


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * When opened with from=call, call mode is cleared and every activity in the task is finished.
     * Otherwise only this screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Jika dibuka dengan from = "call"
        if(fromSource!=null && fromSource.equals("call")) {
            appUtils.setCallMode(getApplicationContext(),false);
            finishAffinity();
        }else{
            finish();
        }

    }

    // Digunakan untuk meluncurkan layanan pembagian
    public void qserenitSoudai(View v) {
        // Public with a single View parameter, the signature android:onClick in a layout requires.
        // Each pair of ids triggers the same action.
        switch (v.getId()){
            case R.id.plexplOffices:
            case R.id.idoucesSenfui:
                shareVerse(rootLayout, true,"ig");
                break;
            case R.id.bsachanDiminu:
            case R.id.rabelsTreso:
                shareVerse(rootLayout, true,"wp");
                break;
            case R.id.pgufjaRegarde:
            case R.id.bretenQuatorz:
                shareVerse(rootLayout, true,"fb");
                break;
            case R.id.lgctanIntimi:
            case R.id.csanctTriste:
                shareVerse(rootLayout, true,"all");
                break;
            case R.id.lentraiBeauco:
            case R.id.pcinquaNecou:
                // Atur background random
                rootLayout.setBackground(appUtils.getBackgroundDrawable(baseContext,appUtils.getRandomBackground(baseContext)));
                // Set animasi
                Animation anim = AnimationUtils.loadAnimation(baseContext, R.anim.chose_accorde);
                // The background always changes. A new verse is drawn only in random-verse mode.
                rootLayout.startAnimation(anim);

                // A new verse is drawn only in random-verse mode. The new text is set without
                // quotes and without refitting the text size.
                if(isFromCall ) {
                    // Ambil ayat acak
                    savedVerses = bibleDataHelper.getRandomVerse();
                    if (savedVerses.size() > 0) {
                        verseText = savedVerses.get(4);
                        bookName = savedVerses.get(3);
                        verseNumber = Integer.parseInt(savedVerses.get(0));
                        chapterNumber = Integer.parseInt(savedVerses.get(2));
                        bookId = Integer.parseInt(savedVerses.get(1));
                        chapterCount = bibleDataHelper.getChapterCount(bookId);
                        // Key and reference are rebuilt so a later share saves and labels the
                        // newly drawn verse.
                        imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                        reference = bookName + " " + chapterNumber + ":" + verseNumber;
                        referenceTextView.setText(reference);
                        verseTextView.setText(verseText);
                    }
                }
                break;
            case R.id.fconfirmBacchid:
            case R.id.otentesPrude:
                // Two ids open the book list screen.
                startActivity(new Intent(this, BibleBooksActivity.class));
                break;
        }

    }

}
