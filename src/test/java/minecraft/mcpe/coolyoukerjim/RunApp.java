/*
 * Runs the whole app flow headless and prints what a user would see. After launch it waits for the
 * previews or a toast and taps Start. It then loops on the intents that each screen starts: a
 * permission request is granted and delivered to the current screen; an explicit intent starts
 * that screen; an implicit one ends the loop. The consent screen gets the non-personalised choice,
 * and the last screen gets its store button tapped, whose link ends the flow. Finally it lists the
 * unpacked world folder.
 */
package minecraft.mcpe.coolyoukerjim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vewyfly.minecraft.mcpe.fortnitemap.R;

/**
 * The app's start on this machine, where Robolectric is its host: starts the launcher screen,
 * follows each screen that another opens, and taps as a user would. Not part of the test suite:
 * run it by name, with the map server up (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * The number of toasts already printed, shared by run and next so that each new toast is
     * printed once.
     */
    private int toasts;

    @Test
    public void run() {
        Activity launcher = Host.launch();
        // Any toast also ends the wait, since a preview that fails to load is reported by a toast.
        Host.runUntil(() -> previews(launcher) == 3 || ShadowToast.shownToastCount() > 0, 10);
        printToasts();
        System.out.println(launcher.getClass().getSimpleName() + ": " + previews(launcher) + " of 3 previews shown");
        launcher.findViewById(R.id.start).performClick();
        Activity screen = launcher;
        while (true) {
            // Null means the screen opened nothing within its wait, so the run ends without
            // listing the world.
            Intent intent = next(screen);
            if (intent == null) {
                return;
            }
            // A permission request is answered on the same screen and is not started, so screen
            // stays as it is.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("Storage access asked for: granted");
                String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                shadowOf(Host.app()).grantPermissions(storage);
                screen.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
                // continue leaves the current screen in place, so the next intent is again awaited
                // from it.
                continue;
            }
            // Only an implicit intent has no component; here it is the store link, after which the
            // world is listed.
            if (intent.getComponent() == null) {
                System.out.println("Store link opened: " + intent.getDataString());
                break;
            }
            // The previous screen is left running; only the newest screen is driven.
            screen = Host.start(intent);
            if (screen instanceof MainActivity) {
                // The consent screen shows its dialog during setup, so the latest dialog is its
                // form.
                AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("Consent form: " + shadowOf(form).getMessage() + " -> "
                        + form.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
                form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                // One looper pass lets the click's callbacks finish before the shared request is
                // read.
                Host.runUntil(() -> true, 0);
                System.out.println("Shared ad request, npa: "
                        + MainActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
            } else if (screen instanceof Main5Activity) {
                screen.findViewById(R.id.button27).performClick();
            }
        }
        File world = new File(Host.worlds(), Host.app().getString(R.string.app_name));
        System.out.println("Unpacked world " + world.getName() + ":");
        list(world, "  ");
    }

    private static int previews(Activity screen) {
        int shown = 0;
        for (int id : new int[] {R.id.imageView2, R.id.imageView4, R.id.imageView5}) {
            shown += Host.shown(screen, id) ? 1 : 0;
        }
        return shown;
    }

    /** Runs the screen until it opens another, and prints what it showed; null if it opens none. */
    private Intent next(Activity screen) {
        Intent[] started = new Intent[1];
        boolean opened = Host.runUntil(() -> {
            printToasts();
            return (started[0] = shadowOf(Host.app()).getNextStartedActivity()) != null;
        }, screen instanceof ErrorActivity ? 2 : 30);
        // The screen's texts are printed when it opens another screen or times out, but not after
        // a permission request, since that screen keeps going.
        if (!opened || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction())) {
            print(screen);
        }
        return started[0];
    }

    private void printToasts() {
        if (toasts < ShadowToast.shownToastCount()) {
            // Only the latest text is printed, so if two toasts appear between checks, the earlier
            // one is never shown.
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder(screen.getClass().getSimpleName() + ":");
        texts(screen.getWindow().getDecorView(), texts);
        System.out.println(texts);
    }

    private static void texts(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text, buttons included, is printed and not descended into; the tree is
        // walked depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void list(File file, String indent) {
        for (File child : file.listFiles()) {
            // Folders get a trailing "/" and their contents are indented two more spaces.
            System.out.println(indent + child.getName() + (child.isDirectory() ? "/" : ""));
            if (child.isDirectory()) {
                list(child, indent + "  ");
            }
        }
    }
}
