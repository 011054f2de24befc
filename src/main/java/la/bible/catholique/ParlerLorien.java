/*
 * Application subclass that stores itself in a static field during onCreate, so getInstance and
 * getAppContext work from code that has no Context, and starts the default Firebase app there. Its
 * public static fields are process-global flags, counters and locations that other classes set and
 * read directly. currentPermission is the only per-instance state, reached through getInstance().
 */
package la.bible.catholique;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.google.firebase.FirebaseApp;

/**
 * The application: holds the process-wide state that the screens, ads and receivers share.
 */
public class ParlerLorien extends Application {

    /**
     * Set in onCreate; before that, getInstance returns null.
     */
    private static ParlerLorien instance;

    public static Location location;
    public static Location userLocation;
    public static int admobRetryCount = 0;
    public static boolean admobAdLoaded = false;
    public static int facebookRetryCount = 0;
    public static String verseFormat = "DEFAULT";
    public static String textFormat = "DEFAULT";
    public static int counter = 0;
    public static int screenState = 0;
    public static boolean ADMOB = false;
    public static boolean FACEBOOK = false;
    public static boolean isInitialized = false;
    public static boolean isConfigured = false;
    public static boolean fromDaily = false;
    public static int launchState = 0;
    public static int backPressCount = 0;
    public static boolean inForeground = false;
    public static int lastOrientation = 0;
    public static int verseScreenCount = 0;

    // Title id of the permission page whose request is pending, 0 when none
    private int currentPermission = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Push messages need the default Firebase app
        FirebaseApp.initializeApp(this);
    }

    public static ParlerLorien getInstance() {
        return instance;
    }

    /**
     * Must only be called after onCreate; while instance is still null this throws
     * NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public int getCurrentPermission() {
        return currentPermission;
    }

    public void setCurrentPermission(int currentPermission) {
        this.currentPermission = currentPermission;
    }
}
