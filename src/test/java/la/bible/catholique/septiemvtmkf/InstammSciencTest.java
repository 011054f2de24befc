/*
 * Robolectric test that sends InstammScienc its broadcast with action "1". It checks that the
 * verse notification under id 3010 quotes a verse exactly as the sample Bible from
 * TestBible.ready() holds it.
 */
package la.bible.catholique.septiemvtmkf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import la.bible.catholique.TestBible;
import la.bible.catholique.viennenflagel.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class InstammSciencTest {

    @Test
    public void dailyBroadcastPostsAVerseFromTheSample() {
        Application app = RuntimeEnvironment.getApplication();
        TestBible.ready();
        // The verse is posted only once the bless list is in place (the copy of the sample sets this)
        assertTrue(AppUtils.INSTANCE.getPreferences(app).getBoolean("isUpgraded", false));

        // The explicit broadcast is only delivered once the main looper is idled on the next line.
        app.sendBroadcast(new Intent(app, InstammScienc.class).setAction("1"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3010);
        assertNotNull(notification);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text must be a reference followed by a quoted verse, such as Book 3:16 "text". Group
        // 1 takes everything up to the last chapter:verse before the quote, and group 2 takes the
        // verse text.
        Matcher m = Pattern.compile("(.+ \\d+:\\d+) \"(.*)\"").matcher(text);
        assertTrue(text, m.matches());
        // The quoted text must equal the sample's verse for that reference, so the verse is the
        // right one and not just well-formed.
        assertEquals(TestBible.verse(m.group(1)), m.group(2));
    }
}
