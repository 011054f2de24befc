/*
 * Sends category, action and label events to Firebase and to Facebook. Each service is used only
 * after its init method has created its logger, and only while analytics is enabled in the app
 * preferences. logScreenView reports screen views to Firebase alone and does not check that
 * preference.
 */
package la.bible.catholique.viennenflagel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A wrapper for Google and Facebook analytics
 */

public enum AnalyticsTracker {

    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * This field is static, unlike the Firebase one, but it is still assigned only by
     * initFacebook.
     */
    private static AppEventsLogger facebookLogger;

    AnalyticsTracker() {
    }

    public void logEvent(Context context, String category, String action, String label) {

        if (AppUtils.INSTANCE.isAnalyticsEnabled(context)) {

            // Log with the Firebase SDK
            if (null != firebaseAnalytics) {

                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // Firebase event names allow only letters, digits and underscores, so spaces are
                // replaced; "Facebook Ads" is logged as "Facebook_Ads".
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
            }

            // Log with the Facebook SDK
            if (facebookLogger != null) {

                Bundle bundle = new Bundle();
                // Here the action becomes the parameter key and the label its value, whereas
                // Firebase stores both under the fixed keys "Action" and "Label".
                bundle.putString(action, label);

                facebookLogger.logEvent(category, bundle);
            }
        }
    }

    // Firebase analytics
    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logScreenView(Activity activity, String name) {

        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    // Facebook analytics
    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }
}
