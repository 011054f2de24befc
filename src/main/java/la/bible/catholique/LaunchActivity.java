/*
 * First screen started. It records whether in-app billing can be offered, then sends returning
 * users straight to the home screen. On a first run it gathers the current permission and device
 * facts and starts the intro with them.
 */
package la.bible.catholique;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import billing.BillingManager;
import la.bible.catholique.activities.IntroActivity;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher: the intro on the first run, the home screen after it.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "canbuy" is rewritten on every launch as 1 or 0, from whether the billing service
        // resolves on this device.
        prefs.edit().putInt("canbuy", BillingManager.isServiceAvailable(context) ? 1 : 0).apply();

        // A stored "numRun" above 0 means the intro has been seen before. openScreen opens the
        // home screen with Ref "Splash" and finishes this activity.
        if (prefs.getInt("numRun", 0) > 0) {
            helper.openScreen(context, "Splash");
            return;
        }

        // True when any maker's autostart settings screen resolves on this device.
        boolean isChinese = false;
        for (Intent intent : helper.autostartIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                break;
            }
        }
        Intent intro = new Intent(context, IntroActivity.class);
        // Each extra passes the current state of one permission or device check to the intro.
        intro.putExtra("Perm_Location", EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        intro.putExtra("Perm_State", EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE));
        intro.putExtra("Perm_Overlay", Settings.canDrawOverlays(context));
        intro.putExtra("Perm_Chinese", prefs.getInt("chinesePermission", 0) == 1);
        intro.putExtra("Perm_Xiaomi", prefs.getInt("xiaomiPermission", 0) == 1);
        intro.putExtra("Is_Chinese", isChinese);
        intro.putExtra("Is_Xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
        startActivity(intro);
        // Finishing the launcher keeps back from returning to it.
        finish();
    }
}
