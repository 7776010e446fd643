package com.obrenix.hd.app.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.connect.lib.AntsSportsCameraSocketConnection;
import com.obrenix.hd.app.v5.movielist.ImagePagerTextFragment;
import com.obrenix.hd.app.v5.movielist.MovieListActivity;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.LoadingUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.AmbaCamera;

/**
 * Test rig for the Amba camera screens: the stand-in camera on its loopback address, the phone on
 * the camera's Wi-Fi, fresh static state, and waiting on the app's threads while the paused main
 * looper runs.
 */
public class AmbaRig {

    /** The camera's loopback address (the setting obrenix.amba, if given, else 127.0.0.5). */
    public static final String HOST = System.getProperty("obrenix.amba", "127.0.0.5");
    public static final String BSSID = "02:1A:05:00:00:01";
    public static final String SSID = "AMBA_CAMERA";

    static {
        System.setProperty("obrenix.amba", HOST);
    }

    public final AmbaCamera camera;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Resets the app's camera state and starts a camera with this card folder. */
    public AmbaRig(File card) throws Exception {
        this(new AmbaCamera(HOST, card));
    }

    /** Resets the app's camera state and starts this camera (e.g. another firmware's). */
    public AmbaRig(AmbaCamera camera) throws Exception {
        reset();
        this.camera = camera.start();
    }

    public static void reset() {
        System.setProperty("obrenix.amba", HOST); // again: another test class may have moved it
        AntsSportsCameraSocketConnection.getInstance().stop();
        Main.setInfo = null;
        Main.isFirst = false;
        Main.upMsgC = null;
        GlobalApp.app_status = "";
        GlobalApp.isNotV5 = false;
        GlobalApp.isOpenMsgUpload = true;
        for (String flag : new String[] {"isRecording", "isPhoto", "isRecord", "isRec", "isBurstPhoto"}) {
            ReflectionHelpers.setStaticField(PreviewActivity.class, flag, false);
        }
        PreviewActivity.modeType = 0;
        AppConstant.PHOTOBURSTCOMPLETE = false;
        MovieListActivity.pbMode = MovieListActivity.MODE_PLAYBACK;
        ImagePagerTextFragment.isDelete = false;
        onCameraWifi(BSSID);
    }

    /** The phone is on a Wi-Fi network with this BSSID (null: on none) and may use it. */
    public static void onCameraWifi(String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID(bssid == null ? "<unknown ssid>" : "\"" + SSID + "\"");
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = ShadowNetworkInfo.newInstance(bssid == null ? NetworkInfo.DetailedState.DISCONNECTED
                : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, bssid != null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
    }

    /** Creates, starts and resumes a screen; stop() ends it. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The controller of a screen opened here, to take it through pause and resume. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                return (ActivityController<T>) c;
            }
        }
        throw new IllegalArgumentException(screen + " was not opened here");
    }

    /** The java.util.Timer threads that are alive now. */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }

    /** Ends the screens opened here, the camera link and the camera. */
    public void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> c = screens.get(i);
            try {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // a screen that already ended
            }
        }
        AntsSportsCameraSocketConnection.getInstance().stop();
        ReflectionHelpers.setStaticField(PreviewActivity.class, "isRecording", false);
        camera.stop();
    }

    /**
     * The v5 connect screen's flow on the camera's Wi-Fi: tap connect, the session starts, and the
     * intent of the preview screen it opens.
     */
    public Intent connect() throws Exception {
        ConnectAutoActivity connect = open(ConnectAutoActivity.class);
        connect.findViewById(com.obrenix.app.R.id.wifi_connect).performClick();
        return started(connect, PreviewActivity.class);
    }

    /** Runs the main looper (its clock keeping pace) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen starts an activity of this class (others started before are passed). */
    public static Intent started(final Activity from, final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the camera has received, and done, this many commands with this msg_id. */
    public void waitForCommand(final int msgId, final int count) throws Exception {
        waitFor(count + " x command " + msgId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.received(msgId).size() >= count;
            }
        });
    }

    /**
     * Whether the screen's wait view is hidden. The settings screens show it before they ask for
     * the settings and hide it once their reader thread has refilled the list, so the list is
     * whole (and not being refilled) only while it is hidden.
     */
    public static boolean settled(Activity screen) {
        LoadingUtil loading = ReflectionHelpers.getField(screen, "loadingUtil");
        return loading == null || !loading.isShowWaiting();
    }

    public static int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    public static void assertImage(int drawable, View view) {
        assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(drawable),
                RuntimeEnvironment.getApplication().getResources().getResourceEntryName(imageOf(view)));
    }

    /** A file in the card's media folder with this content and modification time. */
    public static File cardFile(File card, String name, byte[] content, long modified) throws Exception {
        File f = new File(card, "DCIM/100MEDIA/" + name);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), content);
        f.setLastModified(modified);
        return f;
    }
}
