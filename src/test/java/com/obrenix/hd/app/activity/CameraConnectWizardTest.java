/*
 * Tests the three-step Wi-Fi wizard, where swipes move between steps. A left swipe advances and a
 * right swipe on step two just finishes it. A left swipe on step three, like Done, starts Main.
 * Each step is built from the intent the previous one started, and swipe sends a synthetic touch
 * sequence to the step's root layout. The first test also checks that GlobalApp records the
 * current screen and that pressing BACK on the new Main finishes every step.
 */
package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Wi-Fi wizard, step by step by swiping, and Done back to Main. */
@RunWith(RobolectricTestRunner.class)
public class CameraConnectWizardTest {

    @Test
    public void swipingLeftWalksTheStepsAndDoneOpensMain() {
        Activity one = Robolectric.buildActivity(CameraConnectStepOne.class).setup().get();
        // After setup GlobalApp reports step one as the current screen.
        assertEquals(one, GlobalApp.getInstance().getCurrentApp());
        swipe(one.findViewById(R.id.lineStepOne), -200);
        Intent toTwo = shadowOf(one).getNextStartedActivity();
        assertEquals(CameraConnectStepTwo.class.getName(), toTwo.getComponent().getClassName());

        Activity two = Robolectric.buildActivity(CameraConnectStepTwo.class, toTwo).setup().get();
        swipe(two.findViewById(R.id.lineStepTwo), -200);
        Intent toThree = shadowOf(two).getNextStartedActivity();
        assertEquals(CameraConnectStepThree.class.getName(), toThree.getComponent().getClassName());

        Activity three = Robolectric.buildActivity(CameraConnectStepThree.class, toThree).setup().get();
        three.findViewById(R.id.btnDone).performClick();
        Intent toMain = shadowOf(three).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        // The Main that Done opens gets no curVersion extra.
        assertFalse(toMain.hasExtra("curVersion"));
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, toMain).setup();
        for (int i = 0; i < 2; i++) { // BACK twice on the new Main ends the wizard's steps too
            main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // All three steps end up finishing once the new Main handles the two BACK presses.
        assertTrue(one.isFinishing() && two.isFinishing() && three.isFinishing());
        main.pause();
    }

    @Test
    public void swipingRightGoesBackAndLeftOnTheLastStepOpensMain() {
        Activity two = Robolectric.buildActivity(CameraConnectStepTwo.class).setup().get();
        // A positive dx is a swipe to the right, which goes back.
        swipe(two.findViewById(R.id.lineStepTwo), 200);
        assertTrue(two.isFinishing());
        // Going back finishes the step without starting an activity.
        assertNull(shadowOf(two).getNextStartedActivity());

        Activity three = Robolectric.buildActivity(CameraConnectStepThree.class).setup().get();
        swipe(three.findViewById(R.id.lineStepThree), -200);
        assertEquals(Main.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());
        assertTrue(three.isFinishing());
    }

    /** A quick horizontal swipe of dx pixels across the view (negative: to the left). */
    private static void swipe(View view, float dx) {
        // All events share one down time, and event times step 10 ms apart, so the whole gesture
        // lasts 50 ms.
        long t = SystemClock.uptimeMillis();
        float x = 300;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        // Four moves split dx evenly: for dx = -200 they land at x 250, 200, 150 and 100, and the
        // up event lands at 100.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 200, 0));
    }
}
