package la.bible.catholique;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;

/**
 * The app as a device starts it: INTERNET is granted at install and the manifest's Facebook init
 * provider runs before the application (Robolectric starts neither by itself).
 */
public class DeviceApp extends ParlerLorien {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "la.bible.catholique.FacebookInitProvider");
        super.onCreate();
    }
}
