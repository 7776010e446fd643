package com.tortetec.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.zenvitor.TestMedia;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.NtkCamera;

/**
 * An NTK camera for a test: the stand-in on a loopback address with a fresh card folder, and the
 * app's address setting (obrenix.ntk) pointing at it.
 */
public class NtkSession {

    public static final String HOST = "127.0.0.8";
    /** A BSSID the camera table (res/raw/camera_bssid.txt) gives type 8, NTK. */
    public static final String NTK_BSSID = "02:1a:08:00:00:01";
    /** 2016/01/01 12:00:00 local time, the first file's time. */
    private static final long T0 = new java.util.GregorianCalendar(2016, 0, 1, 12, 0, 0).getTimeInMillis();

    public final File card;
    public final NtkCamera camera;

    public NtkSession() throws Exception {
        System.setProperty("obrenix.ntk", HOST);
        card = Files.createTempDirectory("ntk-card").toFile();
        camera = new NtkCamera(HOST, card).start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        FileListActivity.pbMode = FileListActivity.MODE_PLAYBACK;
    }

    /** A photo on the card, taken `minute` minutes after T0. */
    public File photo(String name, int minute) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, Color.RED.getRGB());
        File f = onCard("CARDV/PHOTO/" + name);
        ImageIO.write(img, "jpg", f);
        f.setLastModified(T0 + minute * 60000L);
        return f;
    }

    /** A video file on the card (bytes only), recorded `minute` minutes after T0. */
    public File video(String name, int minute) throws Exception {
        File f = onCard("CARDV/MOVIE/" + name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[20000]);
        out.close();
        f.setLastModified(T0 + minute * 60000L);
        return f;
    }

    private File onCard(String path) {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        return f;
    }

    /** Where the app keeps downloaded files (ext/DCIM/ObreNix/name). */
    public static File local(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/ObreNix/" + name);
    }

    public static String url(String cardPath) {
        return "http://" + HOST + "/" + cardPath;
    }

    /** Runs the main looper until the value is non-null and not false, 20 s at most. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The next activity this one started, waited for. */
    public static Intent started(final Activity a) throws Exception {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(a).getNextStartedActivity();
            }
        });
    }

    public void close() {
        camera.stop();
        TestMedia.delete(card);
    }
}
