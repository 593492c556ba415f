/*
 * Tests the unpacking screen, which reads worlds/map.zip, writes the world into a folder named
 * after app_name and then opens the last screen. setUp makes the worlds folder and resolves the
 * world folder, and each test places its zip before it builds the screen. It also covers a missing
 * zip, leaving the screen early, and the last screen's store button.
 */
package minecraft.mcpe.coolyoukerjim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vewyfly.minecraft.mcpe.fortnitemap.R;

/** Unpacking the map into the game's worlds folder, and the last screen. */
@RunWith(RobolectricTestRunner.class)
public class UnpackTest {
    private File worlds;
    private File world;

    @Before
    public void setUp() {
        worlds = Host.worlds();
        worlds.mkdirs();
        world = new File(worlds, Host.app().getString(R.string.app_name));
    }

    private static void unpack() {
        Robolectric.buildActivity(Main4Activity.class).setup();
        // The last screen is started as well, so that its own setup is run.
        Host.start(Host.next(Main5Activity.class, 10));
    }

    @Test
    public void unpackingWritesTheWorldThenOpensTheLastScreen() throws Exception {
        File sample = new File(Host.SAMPLE_MAPS, Host.app().getString(R.string.job1) + "/map.zip");
        Files.copy(sample.toPath(), new File(worlds, "map.zip").toPath());
        unpack();
        // This is the sample map's levelname.txt, unpacked under the world folder.
        assertEquals("Sample Map\n", new String(Files.readAllBytes(new File(world, "levelname.txt").toPath())));
        assertTrue(new File(world, "db/CURRENT").isFile());
    }

    @Test
    public void unpackingDropsTheFirstSegmentAndSkipsWhatWouldLandOutside() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(worlds, "map.zip")))) {
            // "World/db/CURRENT" loses "World/"; "top.txt" has only one segment and still lands in
            // the world folder; "World/../outside.txt" would resolve to worlds/outside.txt, beside
            // the world, and must be skipped.
            for (String name : new String[] {"World/db/CURRENT", "top.txt", "World/../outside.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as content, so any file written is non-empty.
                zip.write(name.getBytes());
            }
        }
        unpack();
        assertTrue(new File(world, "db/CURRENT").isFile());
        assertTrue(new File(world, "top.txt").isFile());
        assertFalse(new File(worlds, "outside.txt").exists());
    }

    @Test
    public void noMapOpensTheErrorScreen() {
        Robolectric.buildActivity(Main4Activity.class).setup();
        Host.next(ErrorActivity.class, 10);
        // Without a zip, no world folder may be left behind.
        assertFalse(world.exists());
    }

    @Test
    public void leavingTheUnpackingScreenStopsIt() {
        Host.assertStillAfterLeaving(Robolectric.buildActivity(Main4Activity.class).setup());
    }

    @Test
    public void storeButtonOpensTheStoreListing() {
        Main5Activity screen = Robolectric.buildActivity(Main5Activity.class).setup().get();
        screen.findViewById(R.id.button27).performClick();
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is a market URI for this app's own package.
        assertEquals("market://details?id=" + Host.app().getPackageName(), intent.getDataString());
    }
}
