/*
 * Caches the "isPurchased" preference in a single instance.
 */
package la.bible.catholique.premium;

import android.content.Context;

import la.bible.catholique.viennenflagel.AppUtils;

/**
 * Premium state, read from the stored isPurchased flag.
 */
public final class PremiumManager {

    private static final PremiumManager instance = new PremiumManager();
    private boolean premium;

    private PremiumManager() {
    }

    public static PremiumManager getInstance() {
        return instance;
    }

    /**
     * premium starts false and is only as recent as the last update call, so callers refresh it
     * before reading.
     */
    public void update(Context context) {
        premium = AppUtils.INSTANCE.getPreferences(context).getBoolean("isPurchased", false);
    }

    public boolean isPremium() {
        return premium;
    }
}
