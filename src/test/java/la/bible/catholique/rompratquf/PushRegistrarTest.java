/*
 * Robolectric test that runs the Python push server script on port 8765 as a child process. It
 * calls PushRegistrar.INSTANCE.register with a token, then checks the callback's JSON answer and
 * the JSON store file the server writes. The process is kept in a field so stopServer can destroy
 * it after the test, pass or fail.
 */
package la.bible.catholique.rompratquf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {
    private Process server;

    @After
    public void stopServer() {
        if (server != null) server.destroy();
    }

    @Test
    public void registeringATokenStoresItOnTheServer() throws Exception {
        // The app posts to R.string.cjugemRespec (http://localhost:8765/): start the stand-in there
        File store = File.createTempFile("tokens", ".json");
        // Only the unique temp path is wanted, so the file is deleted before its path is passed as
        // the store.
        store.delete();
        server = new ProcessBuilder("python3", "stubs/push-server/server.py", "--port", "8765",
                "--store", store.getPath()).inheritIO().start();
        // The port is probed up to 100 times, 50 ms apart. If the server never listens, the loop
        // just ends and the assertions below fail.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", 8765)) {
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }

        final String[] answer = new String[1];
        PushRegistrar.INSTANCE.register("token-42", result -> answer[0] = result);
        // The post runs on a background thread; its answer comes back on the main thread
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A null answer fails through the short-circuit before JSONObject parses it.
        assertTrue(answer[0], answer[0] != null && new JSONObject(answer[0]).getInt("success") == 1);
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
        assertTrue(stored.toString(), stored.has("token-42"));
        assertTrue(stored.getJSONObject("token-42").getString("package").equals("la.bible.catholique"));
    }
}
