package com.obrenix.app.plus.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.zenvitor.TestMedia;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.UnFileServer;

/**
 * A UN camera for a test: the SDK stand-in's camera with a fresh card folder, its file server on
 * a loopback address, the phone on the camera's Wi-Fi (a BSSID the camera table gives type 1),
 * fresh static state, and Main (the SDK's callback hub).
 */
public class UnSession {

    /** The camera's loopback address (setting obrenix.un): the first free one from 127.0.1.100. */
    public final String host;
    public final File card;
    private final UnFileServer server;
    public ActivityController<Main> main;

    public UnSession() throws Exception {
        card = Files.createTempDirectory("un-card").toFile();
        UnFileServer s = null;
        int i = 100;
        while (s == null) {
            try {
                s = new UnFileServer("127.0.1." + i, card).start();
            } catch (BindException e) {
                i++; // another test run uses it
            }
        }
        server = s;
        host = "127.0.1." + i;
        System.setProperty("obrenix.un", host);
        System.setProperty("obrenix.un.card", card.getPath());
        System.clearProperty("obrenix.un.password");
        Main.unDevice = null;
        Main.cameraType = 0;
        GlobalApp.curStatus = 1;
        GlobalApp.curVideoMode = 0;
        GlobalApp.curPhotoMode = 0;
        GlobalApp.isFormatSd = false;
        GlobalApp.isOpenMsgUpload = true;
        GlobalApp.filesList.clear();
        ImagePagerTextFragment.isDelete = false;
        MovieListActivity.listAll.clear();
        MovieListActivity.thumbIndex = 0;
        MovieListActivity.pbMode = MovieListActivity.MODE_PLAYBACK;
        Application app = (Application) GlobalApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:1a:01:00:00:01");
        shadowOf(info).setSSID("\"UNCAM\"");
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(net);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
    }

    /** Main on screen, its connect button tapped. */
    public Main tapConnect() {
        main = Robolectric.buildActivity(Main.class).setup();
        main.get().findViewById(R.id.connectCamera).performClick();
        return main.get();
    }

    /** Connects: the camera screen Main starts, with Main gone to the back. */
    public ActivityController<CameraMain> connect() throws Exception {
        Intent intent = started(tapConnect());
        main.pause().stop();
        ActivityController<CameraMain> camera = Robolectric.buildActivity(CameraMain.class, intent).setup();
        idle();
        return camera;
    }

    /** Runs the main looper (its clock along with real time) until the value is non-null and not false, 60 s at most. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity this one started, waited for, as the started screen gets it (parcelled). */
    public static Intent started(Activity a) throws Exception {
        Intent intent = waitFor(() -> shadowOf(a).getNextStartedActivity());
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Puts a real photo (.jpg) or 2 s video (.mp4) on the card at this card path, as the camera would. */
    public void put(String path) throws Exception {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        String src = path.endsWith(".jpg") ? "testsrc=size=640x360 -frames:v 1" : "testsrc=size=320x180:rate=10 -t 2 -c:v mpeg4";
        new ProcessBuilder(("ffmpeg -v error -y -f lavfi -i " + src + " " + f).split(" ")).inheritIO().start().waitFor();
    }

    /** The resource id an image view's drawable was made from. */
    public static int icon(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Taps a button of the latest dialog (AlertDialog.BUTTON_POSITIVE, ...). */
    public static void tapDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Lets the screen's waiting threads, which poll the reply flags every 100 ms, see the last reply
     * (as a user's pause would) before the next tap.
     */
    public static void settle() throws Exception {
        Thread.sleep(300);
        idle();
    }

    /** Opens a mode dialog with one button of the screen and taps one of its choices. */
    public static void pick(Activity a, int opener, int choice) {
        a.findViewById(opener).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }

    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
        TestMedia.delete(card);
    }
}
