/*
 * Tests the About screen's version rows and its update check, served by an UpdateServer from
 * CoreRig. setUp leaves the state the splash would: the ping target on loopback, a fresh
 * LogoSplash.entity, a stored latest version 110 shown as V1.1.0, and the phone set up through
 * CoreRig.phone. The update row checks Wi-Fi, then the ping, then the server; the tests cover a
 * newer version, the current one, Wi-Fi off, a failed ping and a missing server. Each failure path
 * shows up as a dialog or a toast, which the tests wait for.
 */
package com.obrenix.hd.app.activity;

import static com.obrenix.hd.app.activity.CoreRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.FirmwareEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.UpdateServer;

/** About shows the versions, and "update" checks the network and then the server. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Stopped in tearDown so each test starts its own server.
     */
    private UpdateServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = CoreRig.updateServer();
        // The ping goes to this address; loopback answers, so only the server decides the outcome.
        System.setProperty("obrenix.ping", "127.0.0.1");
        LogoSplash.entity = new FirmwareEntity(); // as the launch left it
        prefs = CoreRig.app().getSharedPreferences("thieyeupdateinfo", 0);
        // commit writes synchronously, so the stored values are in place before any activity reads
        // them.
        prefs.edit().putInt("sLatestVersion", 110).putString("sLatestVersionStr", "V1.1.0").commit();
        // Every test starts from this phone state; updateWithWifiOffAsksToOpenIt replaces it with
        // its own call.
        CoreRig.phone(true, null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The server's version may come without its V. */
    @Test
    public void updateFindsTheNewVersionAndOffersIt() throws Exception {
        // The version comes without its leading V; the asserts below show 1.2.3 stored as 123,
        // above the 110 from setUp, which is what makes it new.
        server.setLatest("1.2.3", "http://example.invalid/app.apk");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0.0", text(about, R.id.tv_cur_version));
        assertEquals("V1.1.0", text(about, R.id.tv_version_new)); // as the splash stored it
        // The new-version marker is visible here; in updateOnTheLatestVersionSaysSo it ends up
        // GONE.
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_new).getVisibility());

        about.findViewById(R.id.rl_update).performClick();
        // ProgressDialog is a subclass of AlertDialog, so the latest AlertDialog may be the
        // progress one while the check runs; the wait skips it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 1.2.3", shadowOf(dialog).getTitle().toString());
        assertEquals("New version 1.2.3", shadowOf(dialog).getMessage().toString());
        // The check overwrites the stored latest version, 110, with the server's 123, and the row
        // shows the new string.
        assertEquals(123, prefs.getInt("sLatestVersion", 0));
        assertEquals("1.2.3", text(about, R.id.tv_version_new));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://example.invalid/app.apk"), open.getData());
    }

    @Test
    public void updateOnTheLatestVersionSaysSo() throws Exception {
        // Same as the running V1.0.0, so the check only reports it as current, hides the marker
        // and leaves the stored 110 alone.
        server.setLatest("V1.0.0", "");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_update).performClick();
        waitForToast(about.getString(R.string.update_latest));
        assertEquals(View.GONE, about.findViewById(R.id.iv_new).getVisibility());
        assertEquals(110, prefs.getInt("sLatestVersion", 0));
    }

    @Test
    public void updateWithWifiOffAsksToOpenIt() {
        // With Wi-Fi off the check stops at once, so the dialog is asserted with no waiting.
        CoreRig.phone(false, null, false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_update).performClick();
        assertEquals(about.getString(R.string.open_wifi),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void updateWithoutALinkOrServerTellsTheUser() throws Exception {
        System.setProperty("obrenix.ping", "255.255.255.255"); // ping refuses it at once, sending nothing
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_update).performClick();
        waitForToast(about.getString(R.string.can_not_link));

        System.setProperty("obrenix.ping", "127.0.0.1");
        // The ping now succeeds, so this toast can only come from the server step.
        System.setProperty("obrenix.update", CoreRig.NO_SERVER);
        // Clears the earlier toast so the wait below matches only the new one.
        ShadowToast.reset();
        about.findViewById(R.id.rl_update).performClick();
        // This text is compared literally, not read from a string resource.
        waitForToast("服务器异常，请重试!建议重新打开App.");
        // No failure path starts a browser or any other activity.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    /**
     * Polls through CoreRig.waitFor until the latest toast carries exactly this text.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
