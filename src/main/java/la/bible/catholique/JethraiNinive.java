/*
 * Settings screen that places SettingsFragment in the content area and shows an up arrow in the
 * action bar.
 */
package la.bible.catholique;

import android.os.Bundle;

import app.intro.permissions.SettingsFragment;

/**
 * Settings screen: hosts SettingsFragment.
 */
public class JethraiNinive extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the fragment itself, so it is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
