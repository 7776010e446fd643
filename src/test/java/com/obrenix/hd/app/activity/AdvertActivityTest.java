/*
 * Tests AdvertActivity's countdown in real time: the time view counts down, and at 0 the advert
 * finishes and starts Main. Pressing back and tearing the activity down stops the count and starts
 * nothing. The close button finishes at once and starts Main, whose intent is then used to build
 * Main.
 */
package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrenix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The advert counts down 6 s, then (or on close) opens Main. */
@RunWith(RobolectricTestRunner.class)
public class AdvertActivityTest {

    @Test
    public void countdownEndsInMain() throws Exception {
        final AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        final TextView time = (TextView) advert.findViewById(R.id.time);
        // Waits for a value partway down, which proves the count runs and that the advert is not
        // finishing before it ends.
        CoreRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "4".equals(time.getText().toString());
            }
        });
        assertFalse(advert.isFinishing());
        CoreRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return advert.isFinishing();
            }
        });
        // The count ends on 0 just as the advert finishes, and Main is the next screen.
        assertEquals("0", time.getText().toString());
        assertEquals(Main.class.getName(), shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back leaves the advert: its countdown stops and Main is not opened. */
    @Test
    public void backStopsTheCountdown() throws Exception {
        ActivityController<AdvertActivity> controller = Robolectric.buildActivity(AdvertActivity.class).setup();
        AdvertActivity advert = controller.get();
        advert.onBackPressed();
        // Full teardown after back, so a timer still running would be working on a destroyed
        // screen.
        controller.pause().stop().destroy();
        String left = ((TextView) advert.findViewById(R.id.time)).getText().toString();
        // For 2.5 s of real time the looper is idled every 10 ms, giving a live timer every chance
        // to change the text or start Main.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The text is unchanged and nothing was started, so the countdown stopped.
        assertEquals(left, ((TextView) advert.findViewById(R.id.time)).getText().toString());
        assertNull(shadowOf(advert).getNextStartedActivity());
    }

    @Test
    public void closeOpensMainAtOnce() {
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        advert.findViewById(R.id.close).performClick();
        assertTrue(advert.isFinishing());
        Intent main = shadowOf(advert).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // Building Main from this intent checks that it can start it; the pause ends its run.
        Robolectric.buildActivity(Main.class, main).setup().pause();
    }
}
