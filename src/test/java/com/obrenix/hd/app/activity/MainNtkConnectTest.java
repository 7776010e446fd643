package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.icatch.wificam.customer.WificamCamera;
import com.obrenix.app.R;
import com.tortetec.example.NtkSession;
import com.tortetec.example.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The NTK camera: Main's connect button on the camera's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class MainNtkConnectTest {

    static {
        // the fallback after a failed NTK connect goes on to the SunPlus and Amba cameras
        System.setProperty("obrenix.amba", "127.0.0.61");
    }

    private static final String MODE_1 = "/?custom=1&cmd=3001&par=1";
    private static final String FIRMWARE = "/?custom=1&cmd=3012";

    private NtkSession ntk;
    private ActivityController<Main> main;

    @Before
    public void setUp() throws Exception {
        ntk = new NtkSession();
        ntk.camera.setFirmware("NT-FW-2.31");
        // Both are static and keep values from earlier tests; the reset lets waitForFallback's
        // check of 8 stand for this click.
        Main.cameraType = 0;
        Main.upMsgC = null;
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(NtkSession.NTK_BSSID);
        // Android reports SSIDs in quotes; the record is expected to hold NTKCAM without them.
        shadowOf(info).setSSID("\"NTKCAM\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main = Robolectric.buildActivity(Main.class).setup();
    }

    @After
    public void tearDown() {
        main.pause(); // stops a fallback's connect timer
        ntk.close();
        WificamCamera.reset();
    }

    @Test
    public void connectOpensTheNtkScreenAndRecordsTheCamera() throws Exception {
        main.get().findViewById(R.id.connectCamera).performClick();

        Intent started = NtkSession.started(main.get());
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(MODE_1, FIRMWARE), ntk.camera.requests);
        assertEquals("1", ntk.camera.getMode());
        String record = Main.upMsgC.toString();
        assertTrue(record, record.contains("\"model\":\"NTK\""));
        assertTrue(record, record.contains("\"firewareVersion\":\"NT-FW-2.31\""));
        assertTrue(record, record.contains("\"wifiName\":\"NTKCAM\""));
        // Setting up the video screen from Main's intent checks that the intent is enough to open
        // it.
        Robolectric.buildActivity(VideoActivity.class, started).setup();
    }

    @Test
    public void unansweredModeChangeIsRetriedOnce() throws Exception {
        // The first request goes unanswered, so MODE_1 is expected twice before the firmware
        // query.
        ntk.camera.startingFor(1);
        main.get().findViewById(R.id.connectCamera).performClick();

        assertEquals(VideoActivity.class.getName(), NtkSession.started(main.get()).getComponent().getClassName());
        assertEquals(Arrays.asList(MODE_1, MODE_1, FIRMWARE), ntk.camera.requests);
    }

    @Test
    public void refusedOrUnansweredConnectFallsBackToTheNextCamera() throws Exception {
        // With WificamCamera off, the steps after NTK do not connect either, so no screen is
        // started.
        WificamCamera.switchOff();
        ntk.camera.setRecording(true); // answers "fail"
        main.get().findViewById(R.id.connectCamera).performClick();
        waitForFallback();
        // A refusal is not retried: MODE_1 appears once, unlike the unanswered case above.
        assertEquals(Arrays.asList(MODE_1), ntk.camera.requests);

        // Pause and resume between the two clicks, so the second attempt starts without the first
        // one's timer.
        main.pause().resume();
        ntk.camera.stop(); // answers nothing
        main.get().findViewById(R.id.connectCamera).performClick();
        waitForFallback();
    }

    /**
     * cameraType must already be 8 when the click returns, then reach 30 later on another thread,
     * and no screen may have been started by then.
     */
    private void waitForFallback() throws Exception {
        assertEquals(8, Main.cameraType);
        NtkSession.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Main.cameraType == 30; // the SunPlus camera is tried next
            }
        });
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
