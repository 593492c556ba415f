/*
 * Tests the launcher's previews, which are fetched from the map server, the offline case, Start
 * opening the consent screen, and the consent choice. The stub ConsentForm shows a dialog with a
 * positive and a negative button, and MainActivity.adRequest is the static request that the choice
 * sets. The loading screens are then followed to the storage screen. Each test that needs a server
 * starts one, and it is stopped afterwards.
 */
package minecraft.mcpe.coolyoukerjim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vewyfly.minecraft.mcpe.fortnitemap.R;

/** The previews, Start, the ad consent and the loading screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void previewsAreShownFromTheServer() throws Exception {
        // All three previews come from the sample map folder.
        server = Host.serveMaps(Host.SAMPLE_MAPS);
        Activity screen = Host.launch();
        assertTrue(Host.runUntil(() -> Host.shown(screen, R.id.imageView2) && Host.shown(screen, R.id.imageView4)
                && Host.shown(screen, R.id.imageView5), 10));
        // Once every preview has loaded, LinearLayout3 is gone and LinearLayout2 is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.LinearLayout3).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearLayout2).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aPreviewTheServerLacksShowsTheToast() throws Exception {
        // A temporary server folder with only two of the three previews, so the third request gets
        // 404.
        File map = new File(folder.getRoot(), Host.app().getString(R.string.job1));
        map.mkdirs();
        for (String preview : new String[] {"1024.png", "0.png"}) {
            Files.copy(new File(Host.SAMPLE_MAPS, map.getName() + "/" + preview).toPath(), new File(map, preview).toPath());
        }
        server = Host.serveMaps(folder.getRoot());
        Activity screen = Host.launch();
        assertTrue(Host.runUntil(() -> ShadowToast.getLatestToast() != null
                && Host.shown(screen, R.id.imageView2) && Host.shown(screen, R.id.imageView4), 10));
        // The missing preview gives the same toast as the offline case.
        assertEquals(Host.app().getString(R.string.start2_two), ShadowToast.getTextOfLatestToast());
        // The two previews that were served still show; only the missing one stays empty.
        assertFalse(Host.shown(screen, R.id.imageView5));
    }

    @Test
    public void startOpensTheConsentScreen() {
        // No server is started, since the click is tested without waiting for the previews.
        Activity screen = Host.launch();
        screen.findViewById(R.id.start).performClick();
        Host.next(MainActivity.class, 1);
    }

    @Test
    public void offlineShowsTheToastAndStartStays() {
        ConnectivityManager connectivity =
                (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity screen = Host.launch();
        // The toast is shown during launch itself, with no looper run needed.
        assertEquals(Host.app().getString(R.string.start2_two), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.start).performClick();
        // The click adds a second toast instead of opening a screen.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    private static ActivityController<MainActivity> consent(int choice) {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no consent form", form);
        // In the stub form, the positive button is the personalised choice and the negative the
        // non-personalised one.
        form.getButton(choice).performClick();
        // One looper pass lets the form's close callback run before the request is checked.
        Host.runUntil(() -> true, 0);
        return screen;
    }

    /** The loading screen ticks on real time: both choices run through it together. */
    @Test
    public void consentChoiceSetsTheSharedRequestThenLoadingOpensStorage() {
        consent(DialogInterface.BUTTON_POSITIVE);
        // A personalised choice adds no extras for AdMobAdapter.
        assertNull(MainActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        MainActivity screen = consent(DialogInterface.BUTTON_NEGATIVE).get();
        // The second choice overwrites the shared static request, and non-personalised sets npa to
        // "1".
        assertEquals("1", MainActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        TextView text = screen.findViewById(R.id.TextView1);
        String loading = Host.app().getString(R.string.app_load_two);
        assertTrue(Host.runUntil(() -> text.getText().toString().startsWith(loading + "."), 3));
        // Each of the two loading screens opens the storage screen once: the first start may take
        // up to 15 seconds, and the second follows within 1 second, since both started together.
        Host.next(Main2Activity.class, 15);
        Host.next(Main2Activity.class, 1);
    }

    @Test
    public void leavingTheLoadingScreenStopsIt() {
        Host.assertStillAfterLeaving(consent(DialogInterface.BUTTON_POSITIVE));
    }
}
