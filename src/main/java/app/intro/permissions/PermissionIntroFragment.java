/*
 * Shows one slide of an intro pager, choosing its background, title, description and image by the
 * slider position argument, and turns taps on the image or the secondary text view into a
 * permission request or a settings screen for that slide. The slide's title id also serves as the
 * key of its action: performSlideAction handles taps, and runSettingAction replays the id the
 * application object held when this fragment was created, each time the slide gets menu
 * visibility. setMenuVisibility then writes this slide's own title id back to the application, and
 * onDestroy resets it to 0, so the value passes between slide fragments through that shared
 * object. Results come back through EasyPermissions callbacks and onActivityResult, which log
 * analytics events or show a toast.
 */
package app.intro.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.AnalyticsTracker;
import la.bible.catholique.viennenflagel.AppUtils;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Intro slide that explains a permission and opens the matching request or settings screen.
 */
public class PermissionIntroFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Shared singleton instances, so every slide fragment logs through and reads preferences from
     * the same objects.
     */
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils permissionHelper = AppUtils.INSTANCE;

    /**
     * Captured once in onCreate and used by every later callback, including dialog and click
     * listeners that run after creation.
     */
    private Context context;
    /**
     * Stays null when onCreate had no context, which is why each preference write below checks it
     * first.
     */
    private SharedPreferences prefs;
    /**
     * Holds the permission title id stored on the application, which setMenuVisibility passes to
     * runSettingAction; 0 means none pending.
     */
    private int pendingPermission = 0;
    /**
     * Stays 0 when the fragment has no arguments, so such a fragment behaves as the first slide.
     */
    private int sliderPosition;
    private int fontSize;

    private Runnable pendingRunnable;
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Factory method to initiate fragment
     *
     * @param position  position of fragment in view pager
     * @param quantity  quantity of slides in view pager
     */
    public static PermissionIntroFragment newInstance(int position, int quantity) {
        PermissionIntroFragment slider = new PermissionIntroFragment();

        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        // Slide arguments are read back in onCreate; sliderPosition indexes the four resource arrays, so
        // it must stay below their length of seven.
        slider.setArguments(args);

        return slider;
    }

    /**
     * Indexed by sliderPosition. The action methods and setMenuVisibility compare these ids rather
     * than positions, so an entry keeps its behavior if it moves within the array.
     */
    private static final int[] titleIds = {
            R.string.kdesauMorts,
            R.string.llaccuCesse,
            R.string.gaussitSirach,
            R.string.afugitifIndif,
            R.string.tattrisTelmon,
            R.string.bimploreProvinc,
            R.string.tmaresDelle
    };

    /**
     * Indices 4 and 5 share one description string.
     */
    private static final int[] descriptionIds = {
            R.string.qpretresMelch,
            R.string.vmswicLautr,
            R.string.elaurontZamma,
            R.string.lreclaNueji,
            R.string.zmolochPitie,
            R.string.zmolochPitie,
            R.string.tredemaEtern
    };

    private static final int[] imageIds = {
            R.drawable.famill_longues,
            R.drawable.pouvo_quantit,
            R.drawable.oeuvr_bethel,
            R.drawable.pierre_personn,
            R.drawable.chard_lautre,
            R.drawable.servant_souvene,
            R.drawable.jours_mourrai
    };

    /**
     * Every slide uses the same background, but the lookup stays per position like the other
     * arrays.
     */
    private static final int[] backgroundIds = {
            R.drawable.disrae_fosse,
            R.drawable.disrae_fosse,
            R.drawable.disrae_fosse,
            R.drawable.disrae_fosse,
            R.drawable.disrae_fosse,
            R.drawable.disrae_fosse,
            R.drawable.disrae_fosse,
    };

    // Reads the preferences, the pending permission and the slide arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        if (context != null) {
            prefs = permissionHelper.getPreferences(context);
            // The stored font size becomes the decimal digits after "1." in onResume.
            fontSize = prefs.getInt("fontSize", 0);
        }
        // This is the only read of the shared value, so setMenuVisibility later replays what was
        // stored at creation time, not any value written afterwards by other slides.
        pendingPermission = ((ParlerLorien) requireActivity().getApplication()).getCurrentPermission();
        if (getArguments() != null) {
            // The quantity argument is read but not kept.
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the title, description and image views, because onViewCreated
        // uses them without null checks.
        return inflater.inflate(R.layout.entendr_chantez, container, false);
    }

    // Stops pending work and clears the pending permission
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Writing 0 to the application keeps a destroyed slide's permission from being replayed by
        // a slide created later.
        pendingPermission = 0;
        ((ParlerLorien) requireActivity().getApplication()).setCurrentPermission(0);
    }

    // On becoming visible, runs the pending action and stores the permission of this slide
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Position 0 never replays or stores anything. For example, showing slide 2 first runs the
        // action for the id read in onCreate, then stores gaussitSirach for the next slide
        // created.
        if (menuVisible && sliderPosition > 0) {
            runSettingAction(pendingPermission);
            // Positions 1 to 4 match this branch and position 5 the next one, and both store the
            // slide's own title id; position 6 stores nothing. llaccuCesse is stored but has no
            // branch in runSettingAction, so replaying it does nothing.
            if (titleIds[sliderPosition] == R.string.llaccuCesse
                    || titleIds[sliderPosition] == R.string.gaussitSirach
                    || titleIds[sliderPosition] == R.string.afugitifIndif
                    || titleIds[sliderPosition] == R.string.tattrisTelmon) {
                ((ParlerLorien) requireActivity().getApplication()).setCurrentPermission(titleIds[sliderPosition]);
            } else if (titleIds[sliderPosition] == R.string.bimploreProvinc) {
                ((ParlerLorien) requireActivity().getApplication()).setCurrentPermission(R.string.bimploreProvinc);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued callback so it cannot run while the fragment is not in the foreground.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    // Applies the stored font size
    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // Builds the scale from the digits: a fontSize of 5 gives "1.5f", which parses to 1.5;
            // 0 gives 1.0; 15 gives 1.15, not 2.5. Float.parseFloat accepts the trailing f suffix.
            String fontConfig = "1." + fontSize + "f";
            permissionHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontConfig));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context comes from onCreate and may be null here if the fragment had no context at creation.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[sliderPosition]));

        TextView title = view.findViewById(R.id.scabulAbomin);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.uprouveVilla);

        // All four lookups use the same index, so the arrays must stay the same length.
        title.setText(titleIds[sliderPosition]);
        description.setText(descriptionIds[sliderPosition]);
        image.setImageResource(imageIds[sliderPosition]);

        final TextView neverView = view.findViewById(R.id.djoyeusJordonn);
        if (neverView != null) {
            // The first slide hides the secondary text. The last slide replaces it with the
            // odispuPassan text, which makes its tap open the confirmation dialog below.
            if (titleIds[sliderPosition] == R.string.kdesauMorts) {
                neverView.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.tmaresDelle) {
                neverView.setText(getString(R.string.odispuPassan));
            }
        }
        if (neverView != null) {
            neverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch depends on the text shown, not on the position, so any slide
                    // whose layout text equals odispuPassan also gets the dialog.
                    if (neverView.getText().toString().equals(context.getText(R.string.odispuPassan).toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);
                        // The dialog cannot be dismissed by back or an outside touch. Only the
                        // positive button stores neverPermissions and logs the event; the negative
                        // button just closes it.
                        builder.setTitle(context.getString(R.string.hpropitFendue))
                                .setMessage(context.getString(R.string.ksapprocFrayeur))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.capresKrsmw), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        analytics.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.xmaitresUsages), null)
                                .show();
                    } else {
                        // On slides whose secondary text differs, a tap on it does the same thing
                        // as a tap on the image.
                        performSlideAction(sliderPosition);
                    }
                }
            });
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSlideAction(sliderPosition);
            }
        });
    }

    // Permissions were denied
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 35 is the one requestPhoneState uses. Whatever the code, the toast below is
        // shown.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
        }
        Toast.makeText(context, getResources().getText(R.string.tdhabitChasses)+"", Toast.LENGTH_LONG).show();
    }

    public void performSlideAction(int position) {
        // Cancels any queued callback before starting a new action, so two actions do not overlap.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (titleIds[position] == R.string.gaussitSirach) {
            requestPhoneState();
        } else if (titleIds[position] == R.string.afugitifIndif) {
            // The analytics event is logged only when the helper returns true.
            if (permissionHelper.requestOverlayPermission(context, this)) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == R.string.tattrisTelmon) {
            // Launches only the first intent the package manager can resolve, then stops the loop.
            // If none resolves, nothing opens and neither marker preference is written.
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    // The marker goes to two stores: the helper's preferences and the default
                    // shared preferences.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == R.string.bimploreProvinc) {
            // Targets a vendor permission-editor activity by explicit class name and passes this
            // app's package name as an extra, so the screen opens on this app's entry.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    private void runSettingAction(int titleId) {
        // Mirrors performSlideAction for the id replayed from setMenuVisibility, but logs nothing
        // and does not cancel queued callbacks. An id of 0, or any other unmatched id, does
        // nothing.
        if (titleId == R.string.gaussitSirach) {
            requestPhoneState();
        } else if (titleId == R.string.afugitifIndif) {
            permissionHelper.requestOverlayPermission(context, this);
        } else if (titleId == R.string.tattrisTelmon) {
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleId == R.string.bimploreProvinc) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    // Permissions were granted
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsDenied or onPermissionsGranted on this fragment as its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void requestPhoneState() {
        // Asks only when the permission is missing, so tapping again after a grant triggers no
        // callback.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code. On API 23 and above, a toast appears whenever the overlay
        // permission is still not granted; below 23, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, getResources().getText(R.string.tdhabitChasses)+"", Toast.LENGTH_LONG).show();
            }
        }
    }

    private static class WeakHandler extends Handler {
        public WeakHandler(PermissionIntroFragment fragment) {
            new WeakReference<>(fragment);
        }
    }
}
