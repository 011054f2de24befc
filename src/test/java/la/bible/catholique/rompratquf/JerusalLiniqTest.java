/*
 * Robolectric tests that feed JerusalLiniq.onMessageReceived hand-built Firebase RemoteMessage
 * data maps and check what it posts or starts. Each test builds a fresh service and sends data
 * keys such as Title, Description, Extra, Link or BigImg. It then reads notification 762015 from
 * the shadow NotificationManager, or the activity the service started. The image test also serves
 * a PNG from a local HTTP server and polls until the notification appears.
 */
package la.bible.catholique.rompratquf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JerusalLiniqTest {

    @Test
    public void pushMessageWithTitleAndTextPostsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // No daily verse time set ("verTime" unset), so a plain message is shown
        JerusalLiniq service = Robolectric.buildService(JerusalLiniq.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("Title", "Evening prayer").addData("Description", "Psalm 4 tonight").build());
        // Run the work the service queued on the main looper before the notification is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every test here expects a push notification to appear under id 762015.
        Notification notification = shadowOf(manager).getNotification(762015);
        assertNotNull(notification);
        assertEquals("Evening prayer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Psalm 4 tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void onceDailyVersesAreTimedOnlyMessagesWithAnExtraAreShown() {
        Application app = RuntimeEnvironment.getApplication();
        // The commit is synchronous, so verTime is stored before the service handles the messages
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "8:00").commit();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JerusalLiniq service = Robolectric.buildService(JerusalLiniq.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("Title", "News").addData("Description", "Plain").build());
        // While verTime is set, a message without the Extra key must leave notification 762015
        // absent.
        assertNull(shadowOf(manager).getNotification(762015));

        // Adding the Extra key lets the message through, and the shown text must be this second
        // message's.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("Title", "News").addData("Description", "Marked").addData("Extra", "1").build());
        assertEquals("Marked", shadowOf(manager).getNotification(762015).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void webCommandOpensItsLink() {
        JerusalLiniq service = Robolectric.buildService(JerusalLiniq.class).create().get();
        // A Title of WEB makes the service start a view activity on the Link value instead of
        // showing a notification.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("Title", "WEB").addData("Link", "https://example.org/advent").build());
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/advent", opened.getDataString());
    }

    @Test
    public void bigImageOfAPushMessageIsFetchedIntoItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x20 RGB image encoded as PNG gives the server real bytes to decode into the
        // notification picture.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 takes any free port, and getAddress().getPort() reads it back to build the BigImg
        // URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/big.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            JerusalLiniq service = Robolectric.buildService(JerusalLiniq.class).create().get();
            service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("Title", "Feast").addData("Description", "Today").addData("BigImg",
                            "http://127.0.0.1:" + images.getAddress().getPort() + "/big.png").build());
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The picture is fetched on Volley's threads and delivered on the main thread
            for (int i = 0; i < 200 && shadowOf(manager).getNotification(762015) == null; i++) {
                // The loop runs at most 200 rounds of 25 ms, about five seconds. Each round sleeps
                // so the download can progress, then idles the main looper so the image can be
                // posted.
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Notification notification = shadowOf(manager).getNotification(762015);
            assertNotNull(notification);
            // A non-null EXTRA_PICTURE shows that the fetched bitmap reached the notification.
            assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        } finally {
            // The server is stopped with no delay even when an assertion fails, so its port and
            // threads are released.
            images.stop(0);
        }
    }
}
