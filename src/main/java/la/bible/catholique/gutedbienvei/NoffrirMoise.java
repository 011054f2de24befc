/*
 * Shows one verse full screen over a background image. The verse comes from intent extras, saved
 * state or a random database row. The user can swap the background or draw a new random verse,
 * share the screen as an image or as text through a chooser, and open the verse's chapter. When
 * online and ads are not turned off, a provider setting starts a chain in which the Facebook
 * native, AdMob native and AdMob banner loaders hand over to one another, sharing the adAttempts
 * counter until it passes maxAdAttempts and the web banner takes over. A runnable posted to the
 * measured ad container picks the ad layouts and the verse text size, and the lifecycle methods
 * pause, resume and release the ad views and the WebView.
 */
package la.bible.catholique.gutedbienvei;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

import la.bible.catholique.BaseActivity;
import la.bible.catholique.BibleBooksActivity;
import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.raisonzfphr.GeneraSobocha;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the permission callbacks so that EasyPermissions, fed from
 * onRequestPermissionsResult, can report request codes 12 to 15 back here, and both outcomes go on
 * to share.
 */
public class NoffrirMoise extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Holds the activity itself so the click listeners built in onCreate can pass it to
     * helper.openChapter.
     */
    private AppCompatActivity activity;
    /**
     * True when verses come from the random query, and only then does the change button in
     * rdisenOuver draw a new verse. It is set for a Random source or when there are neither extras
     * nor saved state, and it is restored from saved state.
     */
    private boolean randomMode;
    private String verseText;
    private String bookName;
    /**
     * Written as name, space, chapter, colon, verse, so Genesis, chapter 1, verse 1 gives "Genesis
     * 1:1". It is shown under the verse and passed to the share image.
     */
    private String reference;
    /**
     * The ids come either from the random row as parsed strings or from int extras. textSize is
     * the band size picked from the ad container height before fitting, and fontSize is the saved
     * preference read in onCreate and turned into a font scale in onResume.
     */
    private int verseNumber, chapterNumber, bookId, chapterCount, fontSize, textSize, backgroundId;
    /**
     * source is the launch origin extra, where "Random" selects random mode and "Daily" changes
     * back navigation. shareFileName is the name given to the saved share image.
     */
    private String source, shareFileName;
    private GeneraSobocha verseView;
    private TextView referenceView;
    private RelativeLayout rootLayout;
    /**
     * Row from database.getRandomVerse, read by index as 0 verse number, 1 book id, 2 chapter
     * number, 3 book name and 4 verse text. An empty list means no verse was returned and the
     * fields are left as they were.
     */
    private ArrayList<String> verseList;
    private AdView admobBanner;
    /**
     * The AdMob native ad now on screen. A replaced ad is destroyed before the new one is stored,
     * and the last one is destroyed in onDestroy.
     */
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView admobNativeView;
    /**
     * adContainer hosts every AdMob view and is measured to size both the banner and the verse
     * text. nativeAdContent is the inflated Facebook ad content.
     */
    private LinearLayout adContainer, nativeAdContent;
    //webview
    private WebView webView;
    /**
     * webFailed records an error seen between onPageStarted and onPageFinished and decides whether
     * the web banner is hidden. legacyLayout marks the pre-Lollipop layout and picks the change
     * icon.
     */
    private boolean webFailed, legacyLayout;
    //facebook ad
    private NativeAd facebookAd;
    private NativeAdLayout facebookAdLayout;
    private MediaView mediaView, secondMediaView;
    private NativeAdListener facebookAdListener;
    /**
     * Shared by all three ad loaders and starting at 1, it grows by one for each counted skip or
     * failure. Once it exceeds maxAdAttempts, any loader switches to the web banner, so the value
     * 7, reached after six counted steps, ends the chain.
     */
    private int adAttempts = 1;
    private final int maxAdAttempts = 6;
    /**
     * The most recently posted measuring runnable, either the banner sizing one or the verse text
     * one. onPause and onDestroy remove only whichever this field holds.
     */
    private Runnable layoutRunnable;
    /**
     * Layout resources for the AdMob native view and for the Facebook content. onCreate sets
     * defaults and the height runnable replaces them.
     */
    private int nativeAdLayoutRes, nativeAdContentRes;

    /**
     * The only place the counter changes. Callers invoke it just before handing over to the next
     * provider.
     */
    private void countAdAttempt() {
        adAttempts++;
    }

    /**
     * Builds an ACTION_SEND intent with the share text, pinned to one app package for option fb,
     * wp or ig. "all", or any other value, matches no case and leaves the chooser open to every
     * app. If some activity answers the intent, a picture of viewShot is attached as a JPEG
     * stream, and otherwise the intent falls back to plain text.
     */
    private void shareVerse(View viewShot, boolean pictureShareOnly, String option) {
        String msg = helper.buildShareText(context, "Other", bookName,
                String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        sendIntent.setType("image/jpeg");
        try {
            switch (option) {
                // WhatsApp
                case "wp":
                    // If the app is not installed, no package is set, so the share widens to every
                    // app in the chooser.
                    if (helper.isWhatsAppInstalled(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        sendIntent.setPackage("com.whatsapp");
                    }
                    break;
                // Facebook
                case "fb":
                    if (helper.isFacebookEnabled(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Facebook");
                        }
                        // Tries the four packages in this order and pins the first installed one.
                        // When none is installed, or Facebook sharing is disabled, the intent
                        // stays unpinned.
                        if (helper.isAppInstalled(context, "com.facebook.katana")) {
                            sendIntent.setPackage("com.facebook.katana");
                        } else if (helper.isAppInstalled(context, "com.facebook.orca")) {
                            sendIntent.setPackage("com.facebook.orca");
                        } else if (helper.isAppInstalled(context, "com.facebook.android")) {
                            sendIntent.setPackage("com.facebook.android");
                        } else if (helper.isAppInstalled(context, "com.facebook.lite")) {
                            sendIntent.setPackage("com.facebook.lite");
                        }
                    }
                    break;
                // Instagram
                case "ig":
                    if (helper.isInstagramEnabled(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                        }
                        sendIntent.setPackage("com.instagram.android");
                    }
                    break;
            }
        } catch (ActivityNotFoundException ignored) {

        }
        // The resolve check below runs with the package already set. For ig the package is set
        // without an install check, so if that app is missing the query is empty and the share
        // goes out as text/plain.
        String chooser_title = context.getResources().getString(R.string.esilenceDoigt);
        Uri image_uri;

        // Verify that the intent will resolve to an activity
        if (getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            // create image to share
            image_uri = createShareImage(viewShot, pictureShareOnly);
            // When saving fails, the intent keeps the image/jpeg type but carries no stream, so
            // only EXTRA_TEXT is sent.
            if (image_uri != null) {
                sendIntent.setType("image/jpeg");
                sendIntent.putExtra(Intent.EXTRA_STREAM, image_uri);
            }
        } else {
            sendIntent.setType("text/plain");
        }

        try {
            // createChooser makes the system show a picker even when one package is pinned, titled
            // with the app's chooser string.
            startActivity(Intent.createChooser(sendIntent, chooser_title));
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Renders viewShot to a bitmap and hands it to helper.saveShareImage with the reference, verse
     * text and shareFileName. The Uri it returns, or null, decides whether an image is attached.
     */
    private Uri createShareImage(View viewShot, boolean pictureShareOnly) {
        Bitmap bitmap = helper.getBitmapFromView(viewShot);
        return (helper.saveShareImage(context, bitmap, pictureShareOnly, reference, verseText, shareFileName, "", true));
    }

    /**
     * Request codes 12 to 15 map to the all, fb, wp and ig options. This path passes
     * pictureShareOnly as false, unlike the buttons in rdisenOuver, which pass true, and any other
     * code does nothing.
     */
    @Override
    public void onPermissionsGranted(int permCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (permCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Runs the same share as the granted case, so a denied permission still opens the chooser. The
     * logged event is the only difference.
     */
    @Override
    public void onPermissionsDenied(int permCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        switch (permCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Adds a banner sized from the measured container. A load error removes it, counts an attempt
     * and moves on to Facebook.
     */
    private void loadBannerAd() {
        // When AdMob is disabled or the container is missing, this goes to Facebook without
        // counting an attempt. Only a banner load error (onAdFailedToLoad) increments the counter here.
        if (adAttempts <= maxAdAttempts) {
            // Load a banner ad.
            if (ParlerLorien.ADMOB && (adContainer != null)) {
                // Posting defers the measurement until the container has been laid out, since
                // before that getHeight and getWidth return 0. The runnable is also stored in
                // layoutRunnable so onPause can drop it if it has not yet run.
                adContainer.post(layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;
                        int height = helper.pxToDp(context, adContainer.getHeight());
                        int newWidth = helper.pxToDp(context, adContainer.getWidth());
                        int barHeight = helper.pxToDp(context, helper.getNavigationBarHeight(context));
                        // In portrait, a 360 by 250 dp container with a 48 dp bar gives a height
                        // of 250-48-10 = 192 and a width of 360-70 = 290, so the banner is
                        // AdSize(290, 192). In landscape the bar comes off the width instead, so
                        // 640 by 200 dp with the same bar gives 562 by 130.
                        int newHeight = height - barHeight;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            newHeight = height - 70;
                            newWidth -= (barHeight + 30);
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            newHeight -= 10;
                            newWidth -= 70;
                        }
                        AdSize adSize;
                        // A small or unmeasured container makes one side zero or negative, for
                        // example 50 dp high in portrait with a 48 dp bar, and takes the default
                        // size instead.
                        if (newWidth > 0 && newHeight > 0) {
                            // Pass the container width and height dynamically:
                            adSize = new AdSize(newWidth, newHeight);
                        } else {
                            // Set default size: full width, automatic height.
                            adSize = new AdSize(-1, -2);
                        }
                        admobBanner = new AdView(context);
                        admobBanner.setAdSize(adSize);
                        admobBanner.setAdUnitId(context.getString(R.string.mfonctioAperc));
                        adContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder requestBuilder = new AdRequest.Builder();

                        // Add view to activity

                        adContainer.addView(admobBanner);

                        admobBanner.loadAd(requestBuilder.build());

                        admobBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Removes only the banner view, so other children of the container
                                // stay. The counter is raised before the handover so that repeated
                                // errors end in the web banner.
                                adContainer.removeView(admobBanner);
                                analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError);
                                countAdAttempt();
                                loadFacebookAd();
                            }

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdOpened() {

                            }
                        });
                    }
                });
            } else {
                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Requests one AdMob native ad with video starting muted. A successful load replaces the
     * container contents, and a failure counts an attempt and falls back to the banner loader.
     */
    @SuppressLint("InflateParams")
    private void loadNativeAd() {
        // The AdMob native ad is requested only on native ad type 1. Any other type goes straight to
        // loadBannerAd without counting an attempt. When AdMob is disabled or there is no
        // container, it counts an attempt and goes to Facebook.
        if (adAttempts <= maxAdAttempts) {
            if (ParlerLorien.ADMOB && (adContainer != null)) {
                if (helper.getNativeAdType(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context,
                            getString(R.string.pchefsDeton));
                    builder
                            .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
                                    // if activity is destroyed, destroy ad and don't continue;
                                    if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                        // The ad is released at once, so no view is inflated into
                                        // a window that is being torn down.
                                        ad.destroy();
                                        return;
                                    }
                                    // The previous ad is destroyed before its reference is
                                    // overwritten, so only one native ad is kept alive at a time.
                                    if (admobNativeAd != null) {
                                        admobNativeAd.destroy();
                                    }
                                    admobNativeAd = ad;
                                    // Uses nativeAdLayoutRes as it stands when the ad arrives, so
                                    // the height-based layout applies only if the onCreate
                                    // runnable has already run.
                                    admobNativeView = (NativeAdView) getLayoutInflater()
                                            .inflate(nativeAdLayoutRes, null);
                                    helper.populateNativeAdView(ad, admobNativeView, true);
                                    // Clears the container first, so a native ad replaces any
                                    // banner or earlier native view instead of stacking below it.
                                    adContainer.removeAllViews();
                                    adContainer.addView(admobNativeView);
                                }
                            });

                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);


                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    analytics.logEvent(context, "Admob", "Native", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    analytics.logEvent(context, "Admob", "Native", "Closed");
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    adContainer.removeView(admobNativeView);
                                    analytics.logEvent(context, "Admob", "Native", "Error: " + adError);
                                    // With native ad type 1, a run of failures cycles native,
                                    // banner and Facebook, each step counted, until the counter
                                    // passes six.
                                    countAdAttempt();
                                    loadBannerAd();
                                }
                            }).build()
                            .loadAd(requestBuilder.build());
                } else {
                    loadBannerAd();
                }
            } else {
                countAdAttempt();
                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Loads a Facebook native ad. On success it inflates nativeAdContentRes into the layout found
     * by id, fills in the title, body and call-to-action text, adds the ad choices icon and
     * registers the clickable views. A load error counts an attempt and moves to the AdMob native
     * loader.
     */
    private void loadFacebookAd() {
        if (adAttempts <= maxAdAttempts) {
            // Needs the helper setting, the ParlerLorien flag and a container together. If any of
            // them is missing, Facebook is skipped with a counted attempt.
            if (helper.isFacebookEnabled(context) && ParlerLorien.FACEBOOK && (adContainer != null)) {
                facebookAd = new NativeAd(context, getString(R.string.vallezvoScorpi));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContent);
                        countAdAttempt();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Native ad is loaded and ready to be displayed
                        if (facebookAd == null) {
                            // facebookAd is set to null only in onDestroy. This branch restarts
                            // the AdMob native loader without counting an attempt.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContent);
                            loadNativeAd();
                        } else {
                            // Unregister last ad
                            facebookAd.unregisterView();

                            // The Facebook layout is looked up in the activity layout rather than
                            // in adContainer, and it is made visible only once an ad has loaded.
                            facebookAdLayout = findViewById(R.id.oexpiatPhenici);
                            if (facebookAdLayout != null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);

                                LayoutInflater inflater = LayoutInflater.from(NoffrirMoise.this);
                                // Inflated with attachToRoot false so it can be added explicitly
                                // below. If facebookAdLayout is missing, nativeAdContent keeps any
                                // earlier value.
                                nativeAdContent = (LinearLayout) inflater.inflate(nativeAdContentRes, facebookAdLayout, false);
                            }

                            // Both views are required. Without them the loaded ad is not shown and
                            // no fallback runs.
                            if (nativeAdContent != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(nativeAdContent);

                                // Create native UI using the ad metadata.
                                mediaView = nativeAdContent.findViewById(R.id.wmilieQuand);
                                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.kdqapjDeserts);
                                TextView nativeAdBody = nativeAdContent.findViewById(R.id.ochercheMaudi);
                                secondMediaView = nativeAdContent.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.jministInespe);

                                // Set the Text.
                                nativeAdTitle.setText(facebookAd.getAdvertiserName());
                                nativeAdBody.setText(facebookAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookAd.getAdCallToAction());

                                // ad choices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.tevangelBersabe);
                                // The icon goes into a separate container from the activity
                                // layout. That container is cleared first, so repeated loads keep
                                // a single icon at index 0.
                                AdOptionsView adOptionsView = new AdOptionsView(NoffrirMoise.this, facebookAd,
                                        facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.cpredictJudee));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the views that should be clickable.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(mediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // In the SDK's argument order, nativeAdContent is the ad view,
                                // secondMediaView the media view and mediaView the icon view, and
                                // the four listed views receive clicks.
                                facebookAd.registerViewForInteraction(
                                        nativeAdContent,
                                        secondMediaView,
                                        mediaView,
                                        clickableViews);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad was clicked
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                };

                // Request an ad
                facebookAd.loadAd(facebookAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
            } else {
                countAdAttempt();
                loadNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Shows an HTML banner in the layout's WebView. It does nothing when offline or when the
     * layout has no such view, in which case the chain ends with no ad.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (helper.isOnline(context)) {
            webView = findViewById(R.id.soiruyNouveau);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webViewSettings = webView.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are turned on only from Lollipop, the level this call
                    // needs.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webViewSettings.setJavaScriptEnabled(true);
                webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                //the actual size of the WebView is larger than the area on the screen
                webViewSettings.setLoadWithOverviewMode(true);
                // set the WebView to have plugins enabled
                webViewSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
                webViewSettings.setDomStorageEnabled(true);
                webViewSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);

                webViewSettings.setSupportMultipleWindows(true);

                // Popup windows are handled only when helper.allowNewWindows permits installing
                // this chrome client.
                if (helper.allowNewWindows(context)) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog,
                                                      boolean isUserGesture, Message resultMsg) {
                            // The new WebView is handed back through the transport message so the
                            // page's window request gets a target. It is never added to the
                            // layout, and each URL it tries to load is passed to helper.openUrl.
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();

                            newWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view,
                                                                        WebResourceRequest request) {
                                    // Forwards the request form to the String form, so both
                                    // callback versions follow one rule.
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // A null or empty URL is ignored. Either way, false lets the
                                    // hidden window carry on with the load.
                                    if (url != null && !url.isEmpty()) {
                                        helper.openUrl(context, url);
                                    }
                                    //else do nothing
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                }

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            if (!url.endsWith(".banner.html")) {
                                helper.openUrl(context, url);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webFailed = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // reset error check
                        webFailed = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // onPageStarted clears the flag and onReceivedError sets it, so an error
                        // during this load hides the banner. Nothing in this client makes it
                        // visible again.
                        if (webFailed) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // The URL is the string resource, then "a/", the package name and ".banner.html".
                // That suffix is what shouldOverrideUrlLoading recognises as the banner page.
                webView.loadUrl(getResources().getString(R.string.isouveneLallia) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * The toolbar up arrow behaves exactly like the back button, including the Daily redirect.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // openScreen runs after the default back handling has already been started.
        super.onBackPressed();
        if ((source != null) && (source.equals("Daily"))) {
            helper.openScreen(context, "After");
        }
    }

    /**
     * Sets up the layout and views and starts the ad chain. It then picks the verse from extras,
     * saved state or a random query, and posts a runnable that sizes and shows the text once the
     * ad container is measured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, which window features require.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;
        ActionBar actionBar;

        int contentViewLayoutRes;
        // Lollipop and later use the newer layout. Older versions use the legacy one and set
        // legacyLayout, which later picks the change icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentViewLayoutRes = R.layout.reverse_lafflic;
        } else {
            contentViewLayoutRes = R.layout.vieilla_premie;
            legacyLayout = true;
        }

        setContentView(contentViewLayoutRes);

        actionBar = getSupportActionBar();
        helper.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.ychfzmRetourn);

        adContainer = findViewById(R.id.nvasteExerc);

        verseView = findViewById(R.id.veptqjJugera);
        referenceView = findViewById(R.id.xpaitrApporta);
        TextView copyOrigin = findViewById(R.id.isortirPuissi);

        // The verse and reference are filled only by the posted runnable, so they stay blank until
        // the container has been laid out.
        verseView.setText("");
        referenceView.setText("");
        copyOrigin.setText("");

        copyOrigin.setText(context.getPackageName());

        // Defaults, so that an ad loading before the height runnable runs still has layouts to
        // inflate.
        nativeAdLayoutRes = R.layout.trouver_disper;
        nativeAdContentRes = R.layout.pensees_appliq;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.logScreenView(this, "After");
        }

        // Either a purchase or the noBanner preference turns off every ad on this screen.
        boolean isPurchased = preferences.getBoolean("isPurchased", false);
        boolean noBanner = preferences.getBoolean("noBanner", false);

        // The default comes from a string resource parsed as an int. onResume turns the value into
        // a font scale.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.irompraiParois)));

        ParlerLorien.counter = 0;
        if (helper.isOnline(context)) {
            if (!noBanner && !isPurchased) {
                // Values 0 and 1 both start with Facebook, 0 after clearing the container. 2
                // starts with AdMob native, 3 goes straight to the web banner and 4 to the AdMob
                // banner, and any other value loads no ad.
                switch (helper.getAdProvider(context)) {
                    case 0:
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        loadFacebookAd();
                        break;
                    case 1:
                        loadFacebookAd();
                        break;
                    case 2:
                        loadNativeAd();
                        break;
                    case 3:
                        loadWebBanner();
                        break;
                    case 4:
                        loadBannerAd();
                        break;
                }
            }
        }

        // Queried before the launch source is known, so a random row is fetched even when extras
        // supply the verse.
        verseList = database.getRandomVerse();

        Bundle extras = getIntent().getExtras();
        // Intent extras take precedence over saved state. Because an activity's intent keeps its
        // extras across recreation, saved state is read only when the activity was started without
        // extras.
        if (extras != null) {
            source = extras.getString("dpaysciPesait");
            if (source != null) {
                // Marks the launch as coming from the daily verse. onBackPressed uses the same
                // "Daily" source to run openScreen.
                if (source.equals("Daily")) {
                    ParlerLorien.fromDaily = true;
                }
            }
            // A Random launch draws a fresh verse on every creation, including after recreation,
            // because this branch comes before the saved state one.
            if (source != null && source.equals("Random")) {
                randomMode = true;
                // With an empty list, the verse fields keep their defaults of null text and name
                // and zero numbers.
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    chapterCount = database.getChapterCount(bookId);
                    backgroundId = helper.getRandomBackground(context);
                }
            } else {
                // For a passed-in verse the change button gets its own icon and label. randomMode
                // stays false, so the button then changes only the background.
                ImageView changeIcon = findViewById(R.id.wdechirLinse);
                TextView changeLabel = findViewById(R.id.jcombienInacce);
                changeIcon.setImageResource(legacyLayout ? R.drawable.ic_low_image
                        : R.drawable.servite_desav);
                changeLabel.setText(R.string.drenieraJustem);
                // A missing int extra reads as 0 and a missing string as null.
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            source = savedInstanceState.getString("dpaysciPesait");
            randomMode = savedInstanceState.getBoolean("randomMode");
        } else {
            // Without extras or saved state, the screen behaves as a random launch.
            randomMode = true;

            // Retries the random query once. If the list is still empty, the fields keep their
            // defaults.
            if (verseList.size() == 0) {
                verseList = database.getRandomVerse();
            }
            if (verseList.size() > 0) {
                verseText = verseList.get(4);
                bookName = verseList.get(3);
                verseNumber = Integer.parseInt(verseList.get(0));
                chapterNumber = Integer.parseInt(verseList.get(2));
                bookId = Integer.parseInt(verseList.get(1));
                backgroundId = helper.getRandomBackground(context);
                chapterCount = database.getChapterCount(bookId);
            }
        }

        // The ids are joined without separators, so book 1, chapter 12, verse 3 gives the package
        // name followed by _1123.
        shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        rootLayout.setBackground(helper.getBackgroundDrawable(context, backgroundId));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.limpr_levite);
        rootLayout.startAnimation(animation);

        final String quotedText = "\"" + verseText + "\"";
        // Built once the verse is chosen. With unset fields it reads "null 0:0".
        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        // Base size, used until the posted runnable replaces it.
        textSize = 15;

        // pick ad layouts and verse text size from the ad container height
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Bands of roughly 50 dp map to a layout pair and a text size. A 320 dp container
                // falls in the 350 band and gives size 13, and anything above 800 dp gives 70.
                int newHeight = helper.pxToDp(context, adContainer.getHeight());
                if (newHeight <= 100) {
                    nativeAdLayoutRes = R.layout.generat_lordre;
                    nativeAdContentRes = R.layout.maison_promes;
                    textSize = 7;
                } else if (newHeight <= 150) {
                    nativeAdLayoutRes = R.layout.trouver_disper;
                    nativeAdContentRes = R.layout.pensees_appliq;
                    textSize = 8;
                } else if (newHeight <= 200) {
                    nativeAdLayoutRes = R.layout.trouver_disper;
                    nativeAdContentRes = R.layout.pensees_appliq;
                    textSize = 9;
                } else if (newHeight <= 250) {
                    nativeAdLayoutRes = R.layout.pardon_esthaol;
                    nativeAdContentRes = R.layout.ebull_couleu;
                    textSize = 10;
                } else if (newHeight <= 300) {
                    nativeAdLayoutRes = R.layout.nombre_insen;
                    nativeAdContentRes = R.layout.parvis_grand;
                    textSize = 11;
                } else if (newHeight <= 350) {
                    nativeAdLayoutRes = R.layout.suivra_faites;
                    nativeAdContentRes = R.layout.hosanna_ayant;
                    textSize = 13;
                } else if (newHeight <= 400) {
                    nativeAdLayoutRes = R.layout.suivra_faites;
                    nativeAdContentRes = R.layout.hosanna_ayant;
                    textSize = 16;
                } else if (newHeight <= 450) {
                    nativeAdLayoutRes = R.layout.suivra_faites;
                    nativeAdContentRes = R.layout.hosanna_ayant;
                    textSize = 19;
                } else if (newHeight <= 500) {
                    nativeAdLayoutRes = R.layout.suivra_faites;
                    nativeAdContentRes = R.layout.hosanna_ayant;
                    textSize = 23;
                } else if (newHeight <= 550) {
                    nativeAdLayoutRes = R.layout.suivra_faites;
                    nativeAdContentRes = R.layout.hosanna_ayant;
                    textSize = 27;
                } else if (newHeight <= 600) {
                    nativeAdLayoutRes = R.layout.suivra_faites;
                    nativeAdContentRes = R.layout.hosanna_ayant;
                    textSize = 32;
                } else if (newHeight <= 650) {
                    nativeAdLayoutRes = R.layout.suivra_faites;
                    nativeAdContentRes = R.layout.hosanna_ayant;
                    textSize = 38;
                } else if (newHeight <= 700) {
                    nativeAdLayoutRes = R.layout.etait_musique;
                    nativeAdContentRes = R.layout.sagess_homme;
                    textSize = 42;
                } else if (newHeight <= 750) {
                    nativeAdLayoutRes = R.layout.etait_musique;
                    nativeAdContentRes = R.layout.sagess_homme;
                    textSize = 50;
                } else if (newHeight <= 800) {
                    nativeAdLayoutRes = R.layout.etait_musique;
                    nativeAdContentRes = R.layout.sagess_homme;
                    textSize = 62;
                } else {
                    nativeAdLayoutRes = R.layout.etait_musique;
                    nativeAdContentRes = R.layout.sagess_homme;
                    textSize = 70;
                }
                // helper.fitTextSize receives the band size and the quoted text and returns the sp
                // size that is applied.
                verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        helper.fitTextSize(textSize, quotedText));
                Animation textAnimation = AnimationUtils.loadAnimation(context, R.anim.limpr_levite);
                verseView.startAnimation(textAnimation);
                // The text is set after the animation starts, which is the first moment the verse
                // appears.
                verseView.setText(quotedText);
                referenceView.setText(reference);
            }
        });

        verseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current fields at click time, so after a random change in rdisenOuver
                // the new verse's chapter opens.
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });
        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });
    }

    /**
     * Keys match the intent extras read in onCreate, so either source restores the same fields.
     * randomMode, which has no extra, is kept as well.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("dpaysciPesait", source);
        savedInstanceState.putBoolean("randomMode", randomMode);
    }

    /**
     * Releases the ad objects, the WebView and any pending callback. Each release checks for null,
     * since the ad path taken may never have created that object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        // Drops a measurement that is still queued, so it cannot touch views after destruction.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // facebookAd is set to null, so a late onAdLoaded takes its null branch.
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd.unregisterView();
            facebookAd = null;
        }

        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if (facebookAdListener != null) {
            facebookAdListener = null;
        }

        if (mediaView != null) {
            mediaView.destroy();
        }

        if (secondMediaView != null) {
            secondMediaView.destroy();
        }
    }

    /**
     * The WebView is paused only when online, matching onResume, and the banner is paused as well.
     * A pending measurement is removed before super.onPause and is not posted again on resume.
     */
    @Override
    public void onPause() {
        if (helper.isOnline(context)) {
            if ((webView != null)) {
                webView.onPause();
            }
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }

        if ((adContainer != null) && (layoutRunnable != null)) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        super.onPause();
    }

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // apply the saved font size
        String level = "1." + fontSize + "f"; // e.g. 1.3
        // The concatenation builds a decimal, so fontSize 0 to 9 gives a scale of 1.0 to 1.9, and
        // Float.parseFloat accepts the trailing f. The scale is applied before super.onResume.
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(level));
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (helper.isOnline(context)) {
            if ((webView != null)) {
                webView.onResume();
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Click handler for the layout buttons. Each id pair is one action: change background or
     * verse, share to all, Facebook, WhatsApp or Instagram, or open the home screen.
     */
    public void rdisenOuver(View view) {
        int viewId = view.getId();
        if (viewId == R.id.jcombienInacce || viewId == R.id.wdechirLinse) {
            // A new random background is drawn, but backgroundId keeps its value from onCreate, so
            // saved state still holds the first background.
            rootLayout.setBackground(helper.getBackgroundDrawable(context, helper.getRandomBackground(context)));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.limpr_levite);
            rootLayout.startAnimation(animation);
            // In random mode a new verse replaces the shown one. Otherwise only the background
            // changes.
            if (randomMode) {
                // Reads the same indexes as onCreate. shareFileName and reference are rebuilt so a
                // later share names the new verse, and the text is set at the current size without
                // being refitted.
                verseList = database.getRandomVerse();
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    chapterCount = database.getChapterCount(bookId);
                    shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                    reference = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceView.setText(reference);
                    verseView.setText("\"" + verseText + "\"");
                }
            }
        } else if (viewId == R.id.vmeureVotre || viewId == R.id.ysidrachGswzv) {
            shareVerse(rootLayout, true, "all");
        } else if (viewId == R.id.rtermesRecon || viewId == R.id.bdeshonoMoiss) {
            shareVerse(rootLayout, true, "fb");
        } else if (viewId == R.id.kvieillPrepare || viewId == R.id.virascLibatio) {
            shareVerse(rootLayout, true, "wp");
        } else if (viewId == R.id.xsacriHtpwx || viewId == R.id.aqirnoFertil) {
            shareVerse(rootLayout, true, "ig");
        } else if (viewId == R.id.jdefaitsTrenteh || viewId == R.id.yignorezInterr) {
            // Opens the book list on top of this screen, which is left running.
            Intent homeIntent = new Intent(this, BibleBooksActivity.class);
            startActivity(homeIntent);
        }
    }
}
