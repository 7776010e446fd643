package com.obrenix.hd.app.activity;

import static com.obrenix.hd.app.activity.CoreRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dawnwin.ReadFile;
import com.dawnwin.UploadActivity;
import com.dawnwin.UploadMsgCollect;
import com.dawnwin.UploadPhoneCollect;
import com.github.dfqin.grantor.PermissionActivity;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.UpdateServer;

/** The splash: launch, update check and sending the kept usage records. */
@RunWith(RobolectricTestRunner.class)
public class LogoSplashTest {

    private UpdateServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Starting the server also points the obrenix.update and obrenix.ip properties at it, so a
        // test that moves obrenix.update elsewhere must do so after this line.
        server = CoreRig.updateServer();
        GlobalApp.isOpenMsgUpload = true;
        // The file the splash writes its update findings into; tests seed it before launch and
        // read it afterwards.
        prefs = CoreRig.app().getSharedPreferences("thieyeupdateinfo", 0);
    }

    @After
    public void tearDown() {
        server.stop();
        GlobalApp.isOpenMsgUpload = true;
    }

    @Test
    public void launchStoresTheNewerVersionAndOpensMainAfterTheFade() throws Exception {
        // The assertions below expect "V1.2.3" to be stored as the number 123.
        server.setLatest("V1.2.3", "http://example.invalid/app.apk");
        // With the permissions already held, the splash goes on to Main itself instead of starting
        // grantor's screen.
        CoreRig.grantStorageAndLocation();
        // setup() runs the fade to its end on the main looper, so uptime moves by at least 3000 ms
        // between here and the check.
        long start = SystemClock.uptimeMillis();
        final LogoSplash splash = Robolectric.buildActivity(LogoSplash.class).setup().get(); // the fade runs to its end
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);

        // The running version as shown; the intent to Main carries it as 100, the digits without
        // dots.
        assertEquals("Version 1.0.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        // The version is stored from a background thread, so it is polled rather than read right
        // after setup.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getInt("sLatestVersion", 0) == 123;
            }
        });
        assertEquals("V1.2.3", prefs.getString("sLatestVersionStr", ""));
        assertEquals("New version V1.2.3", prefs.getString("languageEN", ""));
        assertEquals("http://example.invalid/app.apk", prefs.getString("downloadPath", ""));
        assertTrue(prefs.getBoolean("sLatestFirst", false));

        // Main must be started, and given the running version as a number.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(100, main.getIntExtra("curVersion", 0));
        waitFor(finished(splash));
    }

    @Test
    public void deniedPermissionsEndTheApp() throws Exception {
        // No permissions are granted here, so the first thing the splash starts is grantor's
        // PermissionActivity.
        LogoSplash splash = Robolectric.buildActivity(LogoSplash.class).setup().get();
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        // Building grantor's screen from the splash's intent makes it ask; the answers below deny
        // everything, then the negative button of the dialog that follows is pressed.
        PermissionActivity grantor = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(grantor).getLastRequestedPermission().requestedPermissions;
        grantor.onRequestPermissionsResult(64, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the button so the toast and finish happen before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("用户拒绝权限", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Drains every started intent until null; any intent with a component, such as one for
        // Main, fails the test.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // grantor's request to the system; no Main
        }
    }

    @Test
    public void recordKeptByAFailedUploadIsSentOnTheNextLaunch() throws Exception {
        // A camera session ends while the server is out of reach: UploadActivity keeps the record.
        System.setProperty("obrenix.update", CoreRig.NO_SERVER);
        // The record UploadActivity is expected to keep when its upload fails.
        Main.upMsgC = record("Pixel 7");
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        waitFor(finished(upload));
        File kept = ReadFile.recordFile(UploadActivity.RECORD_FILE);
        assertTrue(kept.isFile());

        System.setProperty("obrenix.update", server.baseUrl());
        // Append mode keeps the first record; the file holds one JSON record per line.
        FileOutputStream out = new FileOutputStream(kept, true);
        out.write((record("Moto G").toString() + "\n").getBytes("UTF-8"));
        out.close();
        launchAfterTheCheck();

        assertEquals(2, server.records.size());
        JSONObject first = new JSONObject(server.records.get(0)).getJSONObject("upPhotoC");
        assertEquals("Pixel 7", first.getString("model"));
        assertTrue(server.records.toString(), first.getString("phoneMAC").startsWith("127.")); // the public IP, as the IP service saw it
        assertEquals("Moto G", new JSONObject(server.records.get(1)).getJSONObject("upPhotoC").getString("model"));
        // The file is gone once both records were accepted.
        assertFalse(kept.exists());
    }

    @Test
    public void unreachableServerStoresNothingAndKeepsTheRecords() throws Exception {
        // Only obrenix.update moves, so ipStr still fills and launchAfterTheCheck's wait can end.
        System.setProperty("obrenix.update", CoreRig.NO_SERVER); // the IP service still answers
        // A seeded 110 that must survive, while the absence of sLatestVersionStr shows nothing was
        // written.
        prefs.edit().putInt("sLatestVersion", 110).commit();
        File kept = ReadFile.recordFile(UploadActivity.RECORD_FILE);
        FileOutputStream out = new FileOutputStream(kept);
        out.write((record("Pixel 7").toString() + "\n").getBytes("UTF-8"));
        out.close();
        LogoSplash splash = launchAfterTheCheck();

        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(110, prefs.getInt("sLatestVersion", 0));
        assertFalse(prefs.contains("sLatestVersionStr"));
        // The unsent record stays for a later launch.
        assertTrue(kept.isFile());
    }

    @Test
    public void olderVersionOnTheServerLeavesTheStoredOne() throws Exception {
        // The server's V1.1.0 comes to 110, below the stored 120, so neither the number nor the
        // string changes.
        server.setLatest("V1.1.0", "http://example.invalid/old.apk");
        prefs.edit().putInt("sLatestVersion", 120).putString("sLatestVersionStr", "V1.2.0").commit();
        GlobalApp.isOpenMsgUpload = false;
        launchAfterTheCheck();

        assertEquals(120, prefs.getInt("sLatestVersion", 0));
        assertEquals("V1.2.0", prefs.getString("sLatestVersionStr", ""));
    }

    /** A version without its V is read as well. */
    @Test
    public void versionWithoutItsVIsStored() throws Exception {
        // "1.3.0" is expected as 130, the same number "V1.3.0" would give.
        server.setLatest("1.3.0", "http://example.invalid/new.apk");
        GlobalApp.isOpenMsgUpload = false;
        launchAfterTheCheck();
        assertEquals(130, prefs.getInt("sLatestVersion", 0));
    }

    /**
     * Launches the splash without the permissions, lets its background check (version, then public
     * IP) end, then grants them: grantor's screen hands the grant to the splash.
     */
    private static LogoSplash launchAfterTheCheck() throws Exception {
        // No permissions yet: the splash starts grantor's screen and waits, while its background
        // check goes on.
        final LogoSplash splash = Robolectric.buildActivity(LogoSplash.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // ipStr is private, so it is read by reflection; the check counts as ended once it
                // is no longer empty.
                Field ip = LogoSplash.class.getDeclaredField("ipStr");
                ip.setAccessible(true);
                return !"".equals(ip.get(splash));
            }
        });
        CoreRig.grantStorageAndLocation();
        // With the permissions now held, grantor's screen built from the splash's pending intent
        // reports the grant back, and the splash starts Main and finishes.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        waitFor(finished(splash));
        return splash;
    }

    /**
     * A minimal record holding only a phone model; the tests tell records apart by upPhotoC.model
     * in the JSON the server received.
     */
    static UploadMsgCollect record(String phoneModel) {
        UploadPhoneCollect phone = new UploadPhoneCollect();
        phone.setModel(phoneModel);
        UploadMsgCollect record = new UploadMsgCollect();
        record.setUpPhotoC(phone);
        return record;
    }

    /**
     * A waitFor condition that holds once finish() has been called on the activity.
     */
    static Callable<Boolean> finished(final android.app.Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
