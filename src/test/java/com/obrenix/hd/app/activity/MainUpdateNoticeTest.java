/*
 * Robolectric tests of Main's update notice, driven by the "thieyeupdateinfo" preferences and the
 * "curVersion" extra. setUp stores latest version 123, stamped now and marked as the first
 * showing, and each test opens Main through open(). When the latest version is newer, both red
 * dots show. The dialog shows on the first launch, again only when sLatestTime is 8 days old (not
 * 6), and not after "no" has set noShowUpdate. Without the extra, Main compares against the
 * installed version instead.
 */
package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.obrenix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update notice on Main (red dots, the dialog on the first time or after seven days). */
@RunWith(RobolectricTestRunner.class)
public class MainUpdateNoticeTest {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the 24L keeps the whole product, and multiples such as
     * 8 * DAY, in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SharedPreferences prefs;
    private ActivityController<Main> main;

    @Before
    public void setUp() {
        // commit() writes synchronously, so the values are stored before the activity that reads
        // them is built.
        prefs = CoreRig.app().getSharedPreferences("thieyeupdateinfo", 0);
        // 123 against the curVersion of 100 that most tests pass makes the notice apply, and
        // sLatestFirst true makes this launch the first showing.
        prefs.edit().putInt("sLatestVersion", 123).putString("sLatestVersionStr", "V1.2.3")
                .putString("languageEN", "New version V1.2.3").putString("downloadPath", "http://example.invalid/app.apk")
                .putLong("sLatestTime", System.currentTimeMillis()).putBoolean("sLatestFirst", true).commit();
    }

    @After
    public void tearDown() {
        // Pauses the last Main opened; main is still null only if a test failed before its first
        // open().
        if (main != null) {
            main.pause();
        }
    }

    @Test
    public void newerVersionShowsTheDotsAndUpdateNowOpensTheDownload() {
        Main screen = open(new Intent().putExtra("curVersion", 100));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.point).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_point).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version V1.2.3", shadowOf(dialog).getTitle().toString());
        assertEquals("New version V1.2.3", shadowOf(dialog).getMessage().toString());
        // The first showing clears sLatestFirst, so later launches fall under the seven-day rule.
        assertFalse(prefs.getBoolean("sLatestFirst", true));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://example.invalid/app.apk"), open.getData());
    }

    @Test
    public void noStopsTheDialogButNotTheDots() {
        open(new Intent().putExtra("curVersion", 100));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("noShowUpdate", false));

        // The first Main is paused before a second is built; setting sLatestFirst back to true
        // shows that noShowUpdate alone holds back the dialog, even on a first showing, while the
        // dot still appears.
        main.pause();
        prefs.edit().putBoolean("sLatestFirst", true).commit();
        Main screen = open(new Intent().putExtra("curVersion", 100));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.point).getVisibility());
    }

    @Test
    public void dialogShowsAgainOnlyAfterSevenDays() {
        // First showing already used and stamped 6 days ago: too recent, so no dialog; the second
        // launch uses a stamp 8 days old.
        prefs.edit().putBoolean("sLatestFirst", false).putLong("sLatestTime", System.currentTimeMillis() - 6 * DAY).commit();
        open(new Intent().putExtra("curVersion", 100));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.pause();
        prefs.edit().putLong("sLatestTime", System.currentTimeMillis() - 8 * DAY).commit();
        open(new Intent().putExtra("curVersion", 100));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void mainFromTheWizardComparesWithTheInstalledVersion() {
        // Latest version 100 here is not newer than the installed version, so neither the dot nor
        // the dialog appears.
        prefs.edit().putInt("sLatestVersion", 100).putString("sLatestVersionStr", "V1.0.0").commit();
        Main screen = open(new Intent()); // as CameraConnectStepThree and AdvertActivity start it
        assertEquals(View.GONE, screen.findViewById(R.id.point).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private Main open(Intent intent) {
        // Clears the dialogs recorded so far, so getLatestAlertDialog afterwards only sees what
        // this launch showed.
        ShadowAlertDialog.reset();
        // setClass points the test's own intent at Main, keeping its extras; setup() runs create
        // through resume.
        main = Robolectric.buildActivity(Main.class, intent.setClass(CoreRig.app(), Main.class)).setup();
        return main.get();
    }
}
