package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamCamera;
import com.obrenix.app.R;
import com.obrenix.hd.app.common.ExitApp;
import com.zenvitor.activity.FeedbackFragmentActivity;
import com.zenvitor.activity.LocalAlbumActivity;
import com.zenvitor.view.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Main: connect basics, the side menu and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A BSSID the camera table gives type 8 (NTK). */
    private static final String NTK_BSSID = "02:1a:08:00:00:09";

    private ActivityController<Main> main;
    private Main screen;

    @Before
    public void setUp() {
        System.setProperty("obrenix.ntk", "127.0.0.42"); // no camera answers on these
        System.setProperty("obrenix.amba", "127.0.0.42");
        WificamCamera.switchOff();
        // Wi-Fi on, joined to the NTK BSSID and active, so a click takes the NTK path first.
        CoreRig.phone(true, NTK_BSSID, true);
        main = Robolectric.buildActivity(Main.class).setup();
        screen = main.get();
    }

    @After
    public void tearDown() {
        if (!screen.isFinishing()) {
            main.pause();
        }
        WificamCamera.reset();
    }

    @Test
    public void connectWithWifiOffAsksToOpenIt() {
        // Wi-Fi switched off after Main was built; the click must stop at a dialog asking to open
        // it.
        CoreRig.phone(false, null, false);
        screen.findViewById(R.id.connectCamera).performClick();
        assertEquals(screen.getString(R.string.open_wifi),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void connectOnMobileDataWarnsInstead() {
        // Wi-Fi on but mobile data active: a warning fragment is shown and tvConnecting stays
        // empty, so no attempt began.
        CoreRig.phone(true, NTK_BSSID, false);
        screen.findViewById(R.id.connectCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment warning = (DialogFragment) screen.getFragmentManager().findFragmentByTag("MyDialogFragment");
        assertTrue(warning.getDialog().isShowing());
        assertEquals("", ((TextView) screen.findViewById(R.id.tvConnecting)).getText().toString());
    }

    @Test
    public void failedConnectAndFallbacksLeadToTheWizard() throws Exception {
        screen.findViewById(R.id.connectCamera).performClick();
        // The dialog only shows after all three attempts fail; waitFor's 30 s bound covers the two
        // 6 s steps.
        CoreRig.waitFor(new Callable<Boolean>() { // NTK, then SunPlus (6 s), then Amba (6 s)
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing();
            }
        });
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.connect_camera_wifi_failed), shadowOf(hint).getMessage().toString());
        assertEquals(screen.getString(R.string.connect_camera_failed),
                ((TextView) screen.findViewById(R.id.tvConnecting)).getText().toString());
        // Accepting the hint opens the setup wizard's first step.
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraConnectStepOne.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void sideMenuTogglesAndOpensItsScreens() {
        SlidingMenu menu = (SlidingMenu) screen.findViewById(R.id.sliding_menu);
        // Closed, the menu is scrolled by a positive amount; open, it sits at 0.
        int closed = menu.getScrollX();
        assertTrue(closed > 0);
        screen.findViewById(R.id.backBtn).performClick();
        // 300 ms of looper time lets the scroll animation end before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, menu.getScrollX());
        screen.findViewById(R.id.backBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(closed, menu.getScrollX());

        assertOpens(R.id.rl_fankui, FeedbackFragmentActivity.class);
        assertOpens(R.id.rl_local_album, LocalAlbumActivity.class);
        // The returned intents also set up each opened screen, checking it can start from what
        // Main sent.
        Robolectric.buildActivity(CameraConnectStepOne.class, assertOpens(R.id.rl_teacher, CameraConnectStepOne.class)).setup();
        Robolectric.buildActivity(AboutActivity.class, assertOpens(R.id.rl_about, AboutActivity.class)).setup();
        Robolectric.buildActivity(MyDownloadActivity.class, assertOpens(R.id.tvDownload, MyDownloadActivity.class)).setup();
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        // A second screen registered with ExitApp, so the leaving press must finish it too.
        AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ExitApp.getInstance().addActivity(other);
        // The first press only warns with a toast; the second comes with no time passed, inside
        // the two seconds.
        back();
        assertEquals(screen.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        back();
        assertTrue(screen.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void goingToTheBackgroundEndsTheApp() {
        // The front task belongs to another package, so when Main pauses it is not in front and
        // ends itself.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        main.pause();
        assertTrue(screen.isFinishing());
    }

    private void back() {
        // Only the down event is sent, which is all these tests need for the back handling.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private Intent next() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Clicks the view, checks the next started screen by class name and returns its intent for
     * further setup.
     */
    private Intent assertOpens(int id, Class<?> screenClass) {
        screen.findViewById(id).performClick();
        Intent next = next();
        assertEquals(screenClass.getName(), next.getComponent().getClassName());
        return next;
    }
}
