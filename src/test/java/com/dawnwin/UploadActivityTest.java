/*
 * Drives the phone-side connect flow against an NtkCamera on a loopback host and a local update
 * server, then checks that the usage record filled during the connect is what UploadActivity
 * sends. setUp starts the camera with a fresh temporary card folder and a fixed firmware string,
 * points the app at the same host through a system property, turns message upload on and clears
 * any record left in Main's static field. The test clicks connect, waits for the record, pauses
 * Main, checks the record's phone and camera parts, then opens UploadActivity and waits for it to
 * finish.
 */
package com.dawnwin;

import static com.obrenix.hd.app.activity.CoreRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.CoreRig;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.NtkCamera;
import standin.UpdateServer;

/** A connect fills the usage record, and UploadActivity sends it when the camera screen closes. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /**
     * The camera listens on this address, and setUp also passes it to the app through the
     * obrenix.ntk property, so both ends use one string.
     */
    private static final String CAMERA_HOST = "127.0.0.43";

    private UpdateServer server;
    private NtkCamera camera;

    @Before
    public void setUp() throws Exception {
        server = CoreRig.updateServer();
        camera = new NtkCamera(CAMERA_HOST, Files.createTempDirectory("card").toFile()).start();
        // The record's firewareVersion field is checked against this exact string below.
        camera.setFirmware("NT-2.31");
        System.setProperty("obrenix.ntk", CAMERA_HOST);
        GlobalApp.isOpenMsgUpload = true;
        // Main.upMsgC is static, so clearing it here means the wait below can only end on the
        // record from this test's connect.
        Main.upMsgC = null;
    }

    @After
    public void tearDown() {
        camera.stop();
        server.stop();
    }

    @Test
    public void connectRecordIsSentWhenTheCameraScreenCloses() throws Exception {
        // The MAC is given in lower case here, and the record is expected to hold it upper-cased.
        CoreRig.phone(true, "02:1a:08:00:00:07", true); // an NTK camera's Wi-Fi
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        main.get().findViewById(R.id.connectCamera).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Main.upMsgC != null;
            }
        });
        // The record is read right after Main pauses and kept whole, so it can be compared with
        // what the server receives.
        main.pause();
        JSONObject record = new JSONObject(Main.upMsgC.toString());
        JSONObject phone = record.getJSONObject("upPhotoC");
        assertEquals("com.obrenix.app", phone.getString("bundleID"));
        assertEquals("1.0.0", phone.getString("appVersion"));
        assertEquals(android.os.Build.VERSION.RELEASE, phone.getString("os"));
        JSONObject cam = record.getJSONObject("upCameraC");
        assertEquals("NTK", cam.getString("model"));
        assertEquals("NT-2.31", cam.getString("firewareVersion"));
        assertEquals("02:1A:08:00:00:07", cam.getString("cameraMAC"));

        // UploadActivity is built only once the record exists, and the wait ends when it starts
        // finishing, so the server check runs after its upload attempt.
        final Activity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.isFinishing();
            }
        });
        // Exactly one record must arrive, and both sides are parsed and printed through
        // JSONObject, so only content, not raw spacing, decides equality.
        assertEquals(1, server.records.size());
        assertEquals(record.toString(), new JSONObject(server.records.get(0)).toString());
        // Once the record has gone out, the file named by UploadActivity.RECORD_FILE must no
        // longer exist.
        assertFalse(ReadFile.recordFile(UploadActivity.RECORD_FILE).exists());
    }
}
