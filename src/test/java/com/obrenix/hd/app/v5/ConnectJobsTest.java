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

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Jobs 1 and 8: connecting to the camera from Main and from the v5 splash / connect screens. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {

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
        assertEquals(1, rig.camera.received(257).size());
        assertEquals(1, rig.camera.received(3).size());
        JSONObject clock = rig.camera.received(2).get(0);
        assertEquals("camera_clock", clock.getString("type"));
        assertFalse(GlobalApp.isNotV5);
        assertEquals("record", Main.setInfo.getSystem_mode());
        assertEquals("1920x1080 30P 16:9", Main.setInfo.getVideo_resolution());
        assertTrue(Main.isFirst);
    }

    @Test
    public void mainMovesToTheNextCameraKindWhenTheAmbaCameraIsSilent() throws Exception {
        rig.camera.stop();
        Main main = rig.open(Main.class);
        main.findViewById(R.id.connectCamera).performClick();

        waitFor("the fallback after the Amba attempt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Main.cameraType != 5;
            }
        });
        assertEquals(1, Main.cameraType);
        assertNull(Main.setInfo);
    }

    @Test
    public void splashLeadsToTheConnectScreenWhichJoinsTheCameraWifiAndOpensThePreview() throws Exception {
        AmbaRig.onCameraWifi(null);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult camera = new ScanResult();
        camera.SSID = AmbaRig.SSID;
        camera.BSSID = AmbaRig.BSSID.toLowerCase();
        ScanResult other = new ScanResult();
        other.SSID = "HomeNet";
        other.BSSID = "00:11:22:33:44:55";
        shadowOf(wifi).setScanResults(Arrays.asList(other, camera));

        LogoSplashActivity splash = rig.open(LogoSplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(splash.isFinishing());
        ConnectAutoActivity connect = rig.open(ConnectAutoActivity.class, started(splash, ConnectAutoActivity.class));

        connect.findViewById(R.id.wifi_connect).performClick();
        waitFor("the password prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("1234567890");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        started(connect, PreviewActivity.class);
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + AmbaRig.SSID + "\"", joined.SSID);
        assertEquals("1234567890", connect.getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("pwd", ""));
        assertEquals("vf", GlobalApp.app_status);
        assertEquals("record", Main.setInfo.getSystem_mode());
        assertEquals("off", Main.setInfo.getBurst_capture_number());
        assertEquals(getText(R.string.connect_camera), ((TextView) connect.findViewById(R.id.tvConnecting)).getText().toString());
    }

    private static String getText(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
