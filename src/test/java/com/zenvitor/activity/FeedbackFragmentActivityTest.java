/*
 * Tests the feedback screen reached from Main's side menu, with FeedbackAPI's static state shared
 * across tests and cleared after each one. openFrom taps the menu row and creates the screen. It
 * checks that a wait dialog shows before start and resume, then idles the looper and checks the
 * dialog is gone. One test follows the unread-reply badge on Main before and after visiting the
 * screen. The other removes the active network and expects ErrorFragment in the content container.
 */
package com.zenvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentActivityTest {

    @After
    public void leaveFeedback() {
        // what the screen's onDestroy does: the stand-in's fragment is not reused by a later test
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
    }

    private static FeedbackFragmentActivity openFrom(Main main) {
        main.findViewById(R.id.rl_fankui).performClick();
        ActivityController<FeedbackFragmentActivity> feedback = Robolectric.buildActivity(FeedbackFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).create();
        // The wait dialog is already showing after create alone, before the screen starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        feedback.start().resume().visible();
        // Idling runs the posted work that ends the wait and dismisses the dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return feedback.get();
    }

    private static Fragment shown(FeedbackFragmentActivity feedback) {
        // Whichever fragment sits in the content container is what the screen shows.
        return feedback.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Main's menu shows the service's unread answers; the feedback screen shows them (after its wait) and the count clears. */
    @Test
    public void feedbackScreenAndUnreadCount() {
        // The reply is queued before Main is built, so its first count reads 1.
        FeedbackAPI.receiveReply("Fixed in the next firmware");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        TextView count = (TextView) main.findViewById(R.id.tv_fankui_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());

        FeedbackFragmentActivity feedback = openFrom(main);
        assertEquals(FeedbackAPI.getFeedbackFragment(), shown(feedback));
        // Pausing and resuming Main, as when returning to it, makes it re-read the count, which is
        // zero once the screen has been seen.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_menu_red).getVisibility());
    }

    /** Without a network the service cannot be reached: ErrorFragment instead. */
    @Test
    public void offlineShowsTheErrorPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedbackFragmentActivity feedback = openFrom(Robolectric.buildActivity(Main.class).setup().get());
        assertTrue(shown(feedback) instanceof ErrorFragment);
    }
}
