/*
 * Tests the storage permission screen, the download screen and the error screen by building each
 * screen directly. setUp fills MainActivity's static mapFolder and serverAddress, because no
 * earlier screen runs to set them. A permission request is checked and consumed first; then the
 * grant is recorded and the result is delivered by hand. Download tests start a map server on a
 * folder, and it is stopped after each test.
 */
package minecraft.mcpe.coolyoukerjim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vewyfly.minecraft.mcpe.fortnitemap.R;

/** Storage access, the game folders, the download and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Its root stays empty, so a server on it answers 404 to every request.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private File worlds;

    @Before
    public void setUp() {
        // What the previews screen sets for the screens after it.
        MainActivity.mapFolder = Host.app().getString(R.string.job1);
        MainActivity.serverAddress = Host.app().getString(R.string.job2);
        // Nothing creates this folder here: the storage test expects the screen to make it, and
        // the download tests make it themselves.
        worlds = Host.worlds();
    }

    @After
    public void stopServer() {
        // Some tests start no server, and the failure test sets it to null once it has stopped it.
        if (server != null) {
            server.stop(0);
        }
    }

    private static Main2Activity askForStorage(int answer) {
        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The screen must have asked for exactly this one permission while it was set up.
        assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity, and taking it here
        // leaves the next start for the screen's own navigation.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.next(1).getAction());
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The grant is recorded before the callback, so any permission check the screen makes
            // afterwards agrees with the answer.
            shadowOf(Host.app()).grantPermissions(STORAGE);
        }
        screen.onRequestPermissionsResult(1, STORAGE, new int[] {answer});
        return screen;
    }

    @Test
    public void grantedStorageMakesTheGameFoldersThenOpensTheDownload() {
        Main2Activity screen = askForStorage(PackageManager.PERMISSION_GRANTED);
        // The folders are checked right after the callback, with no looper run in between.
        assertTrue(worlds.isDirectory());
        TextView text = screen.findViewById(R.id.TextView1);
        String preparing = Host.app().getString(R.string.app2_load_two);
        // The screen's loading text gains dots, so the label plus "." shows that it has started
        // ticking; up to 3 seconds are allowed.
        assertTrue(Host.runUntil(() -> text.getText().toString().startsWith(preparing + "."), 3));
        Host.next(Main3Activity.class, 15);
    }

    @Test
    public void leavingTheStorageScreenStopsIt() {
        shadowOf(Host.app()).grantPermissions(STORAGE);
        Host.assertStillAfterLeaving(Robolectric.buildActivity(Main2Activity.class).setup());
    }

    @Test
    public void refusedStorageGoesBackToTheConsentScreen() {
        askForStorage(PackageManager.PERMISSION_DENIED);
        Host.next(MainActivity.class, 1);
        // Refusal must leave nothing on storage.
        assertFalse(worlds.exists());
    }

    @Test
    public void downloadWritesTheMapThenOpensUnpacking() throws Exception {
        // The worlds folder is made by hand, because this test skips the storage screen that would
        // make it.
        worlds.mkdirs();
        server = Host.serveMaps(Host.SAMPLE_MAPS);
        Robolectric.buildActivity(Main3Activity.class).setup();
        Host.next(Main4Activity.class, 10);
        assertEquals(Host.app().getString(R.string.app2_load3_two), ShadowToast.getTextOfLatestToast());
        File sample = new File(Host.SAMPLE_MAPS, MainActivity.mapFolder + "/map.zip");
        // The downloaded file must match the served sample byte for byte.
        assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(new File(worlds, "map.zip").toPath()));
    }

    private static void assertDownloadFails(String error) {
        Robolectric.buildActivity(Main3Activity.class).setup();
        Activity screen = Host.start(Host.next(ErrorActivity.class, 10));
        // The actual toast is passed as the failure message so that a mismatch shows what was
        // said; the screen prefixes "Error: " to the exception text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: " + error));
        // The error screen's text is read as the first child of the content view.
        TextView line = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Host.app().getString(R.string.error), line.getText().toString());
    }

    @Test
    public void failedDownloadShowsTheErrorThenOpensTheErrorScreen() throws Exception {
        worlds.mkdirs();
        server = Host.serveMaps(folder.getRoot());
        // An empty root gives 404 first; after the server stops, the same request is refused and
        // the connection fails.
        assertDownloadFails("Server returned HTTP 404");
        server.stop(0);
        // Clearing the field keeps stopServer from stopping it a second time.
        server = null;
        assertDownloadFails("java.net.ConnectException");
    }
}
