/*
 * Robolectric tests of Main's connect flow against a UnSession. A good connect leaves
 * Main.cameraType at 1, a session id above zero, the UN firmware version in GlobalApp.configs and
 * a UN model entry in upMsgC, and starts CameraMain. A wrong password or a card path that does not
 * exist makes Main give up on that camera and end in the failure text. Each test gets a fresh
 * session and sets system properties before tapConnect. Teardown resets the static camera and the
 * socket singleton so no state passes to the next test.
 */
package com.obrenix.hd.app.activity;

import static com.obrenix.app.plus.activity.UnSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamCamera;
import com.obrenix.app.R;
import com.obrenix.app.plus.activity.CameraMain;
import com.obrenix.app.plus.activity.UnSession;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.connect.lib.AntsSportsCameraSocketConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main connects to the UN camera (type 1) and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainUnConnectTest {
    /**
     * One session per test; the no-camera test builds its bogus card path from this session's card
     * folder.
     */
    private UnSession un;

    @Before
    public void setUp() throws Exception {
        un = new UnSession();
        System.setProperty("obrenix.amba", "127.0.1.62"); // the fallback's Amba step finds no camera there
    }

    @After
    public void tearDown() {
        // The session is closed first, then the static WificamCamera and the socket singleton are
        // reset, because they outlive the Robolectric activity and would otherwise carry a
        // switched-off camera or a running socket into the next test.
        un.close();
        WificamCamera.reset();
        AntsSportsCameraSocketConnection.getInstance().stop();
    }

    @Test
    public void connectOpensCameraScreen() throws Exception {
        Main m = un.tapConnect();
        assertEquals(1, Main.cameraType);
        Intent intent = UnSession.started(m);
        assertEquals(CameraMain.class.getName(), intent.getComponent().getClassName());
        assertTrue(Main.unDevice.getSid() > 0);
        assertEquals("UN-V1.0.0", GlobalApp.configs.firmware_version);
        assertTrue(Main.upMsgC.toString().contains("\"model\":\"UN\""));
    }

    @Test
    public void wrongPasswordIsRefusedAndTheNextCameraIsTried() throws Exception {
        // With WificamCamera switched off it cannot answer, so the outcome depends on the UN login
        // refusing the wrong password.
        WificamCamera.switchOff();
        System.setProperty("obrenix.un.password", "54321");
        Main m = un.tapConnect();
        // Connect runs off the main thread, so both values are polled: unDevice is set first, and
        // cameraType reaches 30 only once the search has moved past the refused UN login, whose
        // sid stays -1.
        waitFor(() -> Main.unDevice != null);
        waitFor(() -> Main.cameraType == 30);
        assertEquals(-1, Main.unDevice.getSid());
        assertNull(shadowOf(m).getNextStartedActivity());

        // after the fallbacks, the right password and connect again on the same Main: a new search
        TextView info = (TextView) m.findViewById(R.id.tvConnecting);
        // The failure text marks the end of the whole search, so the second click starts a new
        // search instead of overlapping the first.
        waitFor(() -> m.getString(R.string.connect_camera_failed).equals(info.getText().toString()));
        // Clearing the property lets the UN session accept the login on the second try.
        System.clearProperty("obrenix.un.password");
        m.findViewById(R.id.connectCamera).performClick();
        assertEquals(CameraMain.class.getName(), UnSession.started(m).getComponent().getClassName());
    }

    @Test
    public void noCameraEndsInTheFailureTextAfterTheFallbacks() throws Exception {
        WificamCamera.switchOff();
        // Appending "-none" to the real card folder gives a path that does not exist, so the UN
        // step finds no camera and unDevice stays null.
        System.setProperty("obrenix.un.card", un.card.getPath() + "-none");
        Main m = un.tapConnect();
        TextView info = (TextView) m.findViewById(R.id.tvConnecting);
        // Main's statics are read only after the failure text appears, when the search has stopped
        // changing them.
        waitFor(() -> m.getString(R.string.connect_camera_failed).equals(info.getText().toString()));
        assertNull(Main.unDevice);
        assertEquals(5, Main.cameraType);
        assertEquals(m.getString(R.string.connect_camera_wifi_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
