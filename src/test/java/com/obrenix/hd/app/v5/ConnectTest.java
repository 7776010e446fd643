/*
 * Tests connecting to the camera from Main and through the splash and connect screens, with a
 * fresh AmbaRig and camera made before each test and stopped after it. Main's tests tap connect
 * and check that the preview opens, which commands the camera received and the values left in Main
 * and GlobalApp. With the camera stopped, they check that Main moves on to another camera type
 * instead. The connect screen tests put the phone on no Wi-Fi with the camera's network in the
 * scan and answer the password prompt. They then check what is joined, saved, shown or still
 * running.
 */
package com.obrenix.hd.app.v5;

import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.util.AppConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;

/** Connecting to the camera from Main and from the v5 splash / connect screens. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new AmbaRig(folder.newFolder("card"));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void mainConnectsToAnAmbaCameraAndOpensThePreview() throws Exception {
        Main main = rig.open(Main.class);
        main.findViewById(R.id.connectCamera).performClick();

        started(main, PreviewActivity.class);
        assertEquals(5, Main.cameraType);
        // The camera must receive one command each with msg_id 257 and 3, and the first msg_id 2
        // command must set camera_clock.
        assertEquals(1, rig.camera.received(257).size());
        assertEquals(1, rig.camera.received(3).size());
        JSONObject clock = rig.camera.received(2).get(0);
        assertEquals("camera_clock", clock.getString("type"));
        assertFalse(GlobalApp.isNotV5);
        // The system mode and video resolution come from the camera's replies, stored in
        // Main.setInfo.
        assertEquals("record", Main.setInfo.getSystem_mode());
        assertEquals("1920x1080 30P 16:9", Main.setInfo.getVideo_resolution());
        assertTrue(Main.isFirst);
    }

    @Test
    public void mainMovesToTheNextCameraKindWhenTheAmbaCameraIsSilent() throws Exception {
        // Stopping the camera before the tap leaves the Amba attempt without an answer.
        rig.camera.stop();
        Main main = rig.open(Main.class);
        main.findViewById(R.id.connectCamera).performClick();

        // The type leaves 5 once the Amba attempt gives up. It must end at 1, with no settings
        // stored.
        waitFor("the fallback after the Amba attempt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Main.cameraType != 5;
            }
        });
        assertEquals(1, Main.cameraType);
        assertNull(Main.setInfo);
    }

    /** The phone is on no Wi-Fi network and its scan finds the camera's beside another one. */
    private static WifiManager cameraInTheScan() {
        // A null BSSID marks the phone as disconnected, so the connect screen has to find the
        // camera in the scan results.
        AmbaRig.onCameraWifi(null);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult camera = new ScanResult();
        camera.SSID = AmbaRig.SSID;
        // The camera's entry carries the rig's BSSID in lower case and comes after another network
        // in the list.
        camera.BSSID = AmbaRig.BSSID.toLowerCase();
        ScanResult other = new ScanResult();
        other.SSID = "HomeNet";
        other.BSSID = "00:11:22:33:44:55";
        shadowOf(wifi).setScanResults(Arrays.asList(other, camera));
        return wifi;
    }

    /** Taps connect, waits for the password prompt and answers it with this password. */
    private static void connectWithPassword(ConnectAutoActivity connect, String password) throws Exception {
        connect.findViewById(R.id.wifi_connect).performClick();
        // The prompt appears only after the search has run on the main looper, so it is polled.
        waitFor("the password prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns a check that the status line shows this string resource, used with waitFor or called
     * once directly.
     */
    private static Callable<Boolean> shows(final ConnectAutoActivity connect, final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getText(text).equals(((TextView) connect.findViewById(R.id.tvConnecting)).getText().toString());
            }
        };
    }

    @Test
    public void splashLeadsToTheConnectScreenWhichJoinsTheCameraWifiAndOpensThePreview() throws Exception {
        WifiManager wifi = cameraInTheScan();

        LogoSplashActivity splash = rig.open(LogoSplashActivity.class);
        // 3100 ms of looper time must be enough for the splash to finish and start the connect
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(splash.isFinishing());
        // The intent the splash started is opened by hand as the connect screen.
        ConnectAutoActivity connect = rig.open(ConnectAutoActivity.class, started(splash, ConnectAutoActivity.class));

        connectWithPassword(connect, "1234567890");

        started(connect, PreviewActivity.class);
        // The joined network is the first configured one, and its SSID is stored in quotes.
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + AmbaRig.SSID + "\"", joined.SSID);
        // The password is kept only after the camera is reached; the next test checks the failing
        // case.
        assertEquals("1234567890", connect.getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("pwd", ""));
        assertEquals("vf", GlobalApp.app_status);
        assertEquals("record", Main.setInfo.getSystem_mode());
        assertEquals("off", Main.setInfo.getBurst_capture_number());
        // After success the status line reads connect_camera again.
        assertEquals(getText(R.string.connect_camera), ((TextView) connect.findViewById(R.id.tvConnecting)).getText().toString());
    }

    @Test
    public void aSecondQuickTapStartsNoSecondSearch() throws Exception {
        cameraInTheScan();
        ConnectAutoActivity connect = rig.open(ConnectAutoActivity.class);
        // Two taps in a row must lead to only one dialog within 3 seconds of looper time.
        connect.findViewById(R.id.wifi_connect).performClick();
        connect.findViewById(R.id.wifi_connect).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPasswordWithWhichTheCameraIsNotReachedIsNotKept() throws Exception {
        // With the camera stopped the connection fails, so the pwd preference must stay at its
        // empty default.
        rig.camera.stop();
        cameraInTheScan();
        ConnectAutoActivity connect = rig.open(ConnectAutoActivity.class);
        connectWithPassword(connect, "wrong");

        waitFor("the failure", shows(connect, R.string.connect_camera_failed));
        assertEquals("", connect.getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("pwd", ""));
    }

    @Test
    public void connectingAgainAfterComingBackLeavesNoEarlierTimerRunning() throws Exception {
        rig.camera.stop();
        // Timer threads alive before the screen opens are recorded, so only the ones started
        // during this test are counted at the end.
        final Set<Thread> before = AmbaRig.timerThreads();
        ConnectAutoActivity connect = rig.open(ConnectAutoActivity.class);
        // Two rounds of tapping, running 1.5 s, checking that the status still reads
        // connect_camera, then pausing and resuming the screen.
        for (int i = 0; i < 2; i++) {
            connect.findViewById(R.id.wifi_connect).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(shows(connect, R.string.connect_camera).call());
            rig.controller(connect).pause().resume(); // e.g. to the downloads and back
        }

        waitFor("the failure", shows(connect, R.string.connect_camera_failed));
        // After the failure, every Timer thread started since the first snapshot must have ended.
        waitFor("the connect timers to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Set<Thread> timers = AmbaRig.timerThreads();
                timers.removeAll(before);
                return timers.isEmpty();
            }
        });
    }

    private static String getText(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
