/*
 * Drives Main's connect button for SunPlus cameras: a direct connect when the phone is already on
 * the camera's network, the session poll that gives up and falls back, and the scan path that
 * finds a camera network, joins it with a typed or saved password and saves that password. setUp
 * resets WificamCamera and Main.upMsgC, grants storage and location, and leaves Wi-Fi on with an
 * empty connection and no active network, so a click scans unless a test first calls phoneJoins.
 * Direct-connect tests wait by running the main looper between real sleeps, while scan tests
 * advance the looper's fake clock. tearDown pauses Main, then stops the socket connection
 * singleton.
 */
package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamCamera;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.connect.lib.AntsSportsCameraSocketConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SunPlus camera: Main's connect button, the session polling and the scan-and-join path. */
@RunWith(RobolectricTestRunner.class)
public class MainSunPlusConnectTest {

    static {
        // A failed SunPlus connect falls back to the Amba camera: nobody answers there.
        System.setProperty("obrenix.amba", "127.0.0.61");
    }

    private Application app;
    private WifiManager wifi;
    private ActivityController<Main> controller;

    @Before
    public void setUp() {
        WificamCamera.reset();
        Main.upMsgC = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION");
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // A blank connection and a null active network: the phone is on no network at all.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        setActiveNetwork(null);
        controller = Robolectric.buildActivity(Main.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause(); // stops the connect timer
        AntsSportsCameraSocketConnection.getInstance().stop();
    }

    @Test
    public void connectOnSunPlusNetworkOpensCameraMain() {
        // The phone already sits on the camera's network, so the click connects without scanning.
        phoneJoins("WIFICAM", "02:1a:1e:00:00:01");
        clickConnect();

        Intent started = waitForStartedActivity(10000);
        assertEquals(CameraMain.class.getName(), started.getComponent().getClassName());
        assertTrue(GlobalApp.isNotV5);
        assertEquals(controller.get(), GlobalApp.getInstance().getCurrentApp());
        String record = Main.upMsgC.toString();
        assertTrue(record, record.contains("\"model\":\"SunPlus\""));
        assertTrue(record, record.contains("\"firewareVersion\":\"V1.0.0\""));
        // The BSSID handed to phoneJoins in lower case is expected in upper case in the record.
        assertTrue(record, record.contains("\"cameraMAC\":\"02:1A:1E:00:00:01\""));
    }

    @Test
    public void sessionPollingGivesUpAfterTheThirdTick() {
        // No camera answers, so the session poll has nothing to find.
        WificamCamera.switchOff();
        phoneJoins("WIFICAM", "02:1a:3c:00:00:01");
        long start = System.currentTimeMillis();
        clickConnect();
        // The type Main sets for this BSSID right after the click, before the poll starts.
        assertEquals(60, Main.cameraType);

        // Real time is used because the poll runs on its own thread; 12 s is the limit before the
        // test fails.
        while (Main.cameraType != 5) { // the next camera family is tried
            assertTrue("no fallback", System.currentTimeMillis() - start < 12000);
            idle();
        }
        // The lower bound is set 500 ms below the third tick.
        assertTrue(System.currentTimeMillis() - start >= 5500); // ticks at 0, 3 and 6 s
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void scanPromptsForThePasswordJoinsAndSavesIt() {
        // Two networks in the scan; the password prompt and the saved configuration are expected
        // for CAM60 only.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance("CAM60", "02:1a:3c:00:00:02", "[WPA2-PSK]", -50, 2437)));
        clickConnect();
        // One second of fake time lets the scan run and the prompt appear.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.input_wifi_password), shadowOf(prompt).getTitle().toString());
        ((EditText) prompt.findViewById(R.id.password)).setText("secret123");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Exactly one configured network, with SSID and key wrapped in quotes as WifiConfiguration
        // holds text values.
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"CAM60\"", networks.get(0).SSID);
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
        // The test itself puts the phone on CAM60, standing for the join having worked.
        phoneJoins("CAM60", "02:1a:3c:00:00:02");

        Intent started = waitForStartedActivity(10000);
        assertEquals(CameraMain.class.getName(), started.getComponent().getClassName());
        SharedPreferences saved = app.getSharedPreferences("camerainfo", Context.MODE_PRIVATE);
        // The saved SSID and password are kept without quotes under "camerainfo".
        assertEquals("CAM60", saved.getString("ssid", ""));
        assertEquals("secret123", saved.getString("pwd", ""));
    }

    @Test
    public void savedPasswordJoinsWithoutAPrompt() {
        // Saved credentials whose SSID matches the scanned camera network.
        app.getSharedPreferences("camerainfo", Context.MODE_PRIVATE).edit()
                .putString("ssid", "CAM30").putString("pwd", "saved1234").commit();
        // This scan result gives the BSSID in upper case.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("CAM30", "02:1A:1E:00:00:03", "[WPA2-PSK]", -50, 2437)));
        clickConnect();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // No prompt, and the saved password goes into the configured network.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("\"saved1234\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
    }

    @Test
    public void searchFailsAfterFiveEmptyScans() {
        // Only a non-camera network, so each scan comes back without a camera.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412)));
        clickConnect();
        // At 4.5 s no dialog yet; by 5 s the timeout dialog must be showing.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertEquals(app.getString(R.string.dialog_timeout), shadowOf(failed).getMessage().toString());
        assertEquals(app.getString(R.string.searching_camera_failed),
                ((TextView) controller.get().findViewById(R.id.tvConnecting)).getText().toString());
    }

    private void setActiveNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The phone's side: it is on this Wi-Fi network. */
    private void phoneJoins(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void clickConnect() {
        controller.get().findViewById(R.id.connectCamera).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for Main to start a screen; the connect timer runs on its own thread. */
    private Intent waitForStartedActivity(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        Intent started;
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) == null) {
            assertTrue("no screen started", System.currentTimeMillis() < end);
            idle();
        }
        return started;
    }

    /**
     * Runs due main-looper work, then sleeps 20 ms of real time so other threads can move; an
     * interruption becomes an AssertionError because this method declares no checked exceptions.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
