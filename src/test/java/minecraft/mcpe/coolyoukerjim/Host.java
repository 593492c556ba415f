/*
 * Helpers that the Robolectric tests share. They build an activity from an intent, run the main
 * looper against real time until a condition holds, and take the next activity that a screen
 * started. They also check views and serve a folder over HTTP on the port found in the job2
 * string. All state lives in Robolectric's application and in the server that the caller gets
 * back, so tests that fetch must call serveMaps before they start a screen and must stop the
 * server themselves.
 */
package minecraft.mcpe.coolyoukerjim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vewyfly.minecraft.mcpe.fortnitemap.R;

/** Does Android's part for the screens: starts them, and runs the main thread while they work. */
final class Host {
    /**
     * This path is relative, so it resolves against the working directory of the test run; tests
     * read a map's files from its mapFolder subfolder.
     */
    static final File SAMPLE_MAPS = new File("stubs/mapserver/maps");

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The game's worlds folder on external storage, where the map is downloaded and unpacked. */
    static File worlds() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    /** Starts the screen that the manifest names the launcher. */
    static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component, because the class is loaded by that
            // name; an implicit intent has no component to read.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so the
            // screen's layout and any work it starts in those steps already exist on return.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, which fails the test without a checked
            // exception in every caller's signature.
            throw new AssertionError(e);
        }
    }

    /** Whether the image view shows a picture. */
    static boolean shown(Activity screen, int id) {
        // The cast assumes that the id names an ImageView.
        Drawable drawable = ((ImageView) screen.findViewById(id)).getDrawable();
        // Only a BitmapDrawable that holds a bitmap counts, so a missing drawable, a placeholder
        // of another kind or an empty bitmap all give false.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /** Runs the main thread until the condition holds, for at most the given seconds. */
    static boolean runUntil(BooleanSupplier condition, int seconds) {
        // With 0 seconds the loop still makes at least one pass, so runUntil(() -> true, 0) just
        // runs everything posted to the main looper once.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idling runs the tasks posted to the main looper; background threads get real time
            // from the sleep below.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so a condition that turns true on the
            // last pass still returns true.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Leaves a loading screen, then checks that its text is no longer changed. */
    static void assertStillAfterLeaving(ActivityController<? extends Activity> screen) {
        // The view is taken before destroy so that its text can still be read afterwards.
        TextView text = screen.get().findViewById(R.id.TextView1);
        screen.pause().stop().destroy();
        // One pass lets anything that was posted while the screen was torn down run before the
        // text is sampled.
        runUntil(() -> true, 0);
        String left = text.getText().toString();
        // About two seconds of looper and real time, in which any timer or thread still updating
        // the text would change it.
        runUntil(() -> false, 2);
        assertEquals(left, text.getText().toString());
    }

    /** Waits for a screen to open another, and gives the intent it used. */
    static Intent next(int seconds) {
        // A one-element array, because a lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // and never the same one twice.
        runUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, seconds);
        assertNotNull("no screen was opened", started[0]);
        return started[0];
    }

    static Intent next(Class<? extends Activity> type, int seconds) {
        Intent intent = next(seconds);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The map server, on this machine at the address in the job2 string, serving a folder. */
    static HttpServer serveMaps(File root) throws IOException {
        int port = URI.create("http://" + app().getString(R.string.job2)).getPort();
        // The server binds to loopback only; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to root, so /folder/1024.png maps to
            // root/folder/1024.png.
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                // The exact length is sent because the whole body is known before it is written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        // Handlers run on the server's own thread, so it answers while the test thread loops in
        // runUntil.
        server.start();
        return server;
    }
}
