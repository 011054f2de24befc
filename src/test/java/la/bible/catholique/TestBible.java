package la.bible.catholique;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.bible.storage.BibleDatabaseHelper;
import la.bible.catholique.viennenflagel.AppUtils;
import la.bible.catholique.viennenflagel.JeschaLimport;

/** Test aid: this test's provider over a fresh copy of the sample bible, and waiting on background work. */
public final class TestBible {
    private TestBible() {}

    /**
     * Drops the database helper a previous test left behind (it points at that test's files), starts the
     * provider as the system does and waits until the sample is copied.
     */
    public static void ready() {
        ReflectionHelpers.setStaticField(BibleDatabaseHelper.class, "instance", null);
        Robolectric.setupContentProvider(JeschaLimport.class, "la.bible.catholique");
        Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> AppUtils.INSTANCE.getPreferences(app).getBoolean("rrendreSancti", false));
    }

    /** Runs the main looper until the condition holds (background loaders post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
