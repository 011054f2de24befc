/*
 * Holds process-global values as public static fields that any screen reads and writes directly.
 * Each new process starts every field from its initializer. The private constructor blocks
 * instances, and getInstance forwards to the application object.
 */
package la.bible.catholique;

import android.location.Location;

/**
 * Process-wide flags and counters of the home screen, the reader and the database helper.
 */
public final class AppState {

    public static boolean servicesReady = false;
    public static boolean extraServicesReady = false;
    public static boolean settingsInitialized = false;
    public static boolean flagsInitialized = false;
    public static boolean databaseReady = false;
    public static boolean admobEnabled = false;
    public static boolean facebookAdsEnabled = false;
    public static boolean isResumed = false;
    public static int blessRetries = 0;
    public static int counter = 0;
    public static int exitCounter = 0;
    public static int lastOrientation = 0;
    public static int launchCount = 0;
    public static String translation = "DEFAULT";
    public static String textMode = "DEFAULT";
    public static String displayMode = "DEFAULT";
    public static String selectedOption = "DEFAULT";
    public static Location userLocation;

    private AppState() {
    }

    /**
     * Returns null until ParlerLorien.onCreate has stored the application instance.
     */
    public static ParlerLorien getInstance() {
        return ParlerLorien.getInstance();
    }
}
