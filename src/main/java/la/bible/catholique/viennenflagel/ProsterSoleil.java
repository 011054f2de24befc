/*
 * Applies the stored night-mode setting, logs that settings were opened from the notification, and
 * starts JethraiNinive with NO_HISTORY so that screen leaves no back-stack entry. This activity
 * itself stays open until back is pressed, which finishes it.
 */
package la.bible.catholique.viennenflagel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import la.bible.catholique.BaseActivity;
import la.bible.catholique.JethraiNinive;

/**
 * Activity opened from the notification toolbar that forwards to the settings screen
 */

public class ProsterSoleil extends BaseActivity {

    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences field comes from BaseActivity. The default 1 equals
        // AppCompatDelegate.MODE_NIGHT_NO, meaning light mode.
        modType = preferences.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent intent = new Intent(ProsterSoleil.this, JethraiNinive.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
