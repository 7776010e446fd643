/*
 * Starts the app for a look at its first screens, not to check them: nothing is asserted, and the
 * only output is printed text and a PNG file. The network addresses the app reads from system
 * properties are pointed at a local HTTP server before any activity is built. Activities are built
 * one after another by following the intent the splash starts.
 */
package com.obrenix.hd.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.UpdateServer;

/**
 * The README's start command (not part of the test suite):
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the update server stand-in on loopback, points the address settings at it, launches the
 * manifest's launcher activity under Robolectric, lets the splash run, follows it to the next
 * screen, prints what that screen shows and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started first so that baseUrl() can be written into the properties the app
        // reads.
        UpdateServer server = new UpdateServer("127.0.0.1", 8088).start();
        System.setProperty("obrenix.update", server.baseUrl());
        System.setProperty("obrenix.ip", server.baseUrl() + UpdateServer.IP);
        // The ping target is loopback as well, so nothing leaves the machine.
        System.setProperty("obrenix.ping", "127.0.0.1");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Permissions are granted before the launcher is built, so checks made during its
            // creation already see them.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class name comes from the manifest's launcher entry, so whatever activity the
            // manifest declares is the one that runs.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Launcher " + launcher.getSimpleName() + " shows:");
            print(splash.getWindow().getDecorView(), "  ");
            Intent next = null;
            // At most 50 × 200 ms = 10 s of looper time; the loop stops as soon as the splash has
            // started an activity.
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                next = shadowOf(splash).getNextStartedActivity();
            }
            // If the splash starts nothing in that time, the splash itself is printed and drawn.
            Activity screen = splash;
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
                // One more second of looper time lets the next screen run its posted work before
                // it is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            System.out.println("Then " + screen.getClass().getSimpleName() + " shows:");
            View root = screen.getWindow().getDecorView();
            print(root, "  ");
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            // Math.max(…, 1) because Bitmap.createBitmap rejects a zero width or height, which a
            // view that has not been laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture of the screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that prints each visible TextView with non-empty text; a view that is not
     * VISIBLE ends the walk for its whole subtree, and every line keeps the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
