package theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Night mode switch: 1 is day (MODE_NIGHT_NO) and 2 is night (MODE_NIGHT_YES), as stored in modType.
 */
public final class NightModeManager {

    private NightModeManager() {
    }

    public static void setNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
