/*
 * Tests the mode picker as a round trip. pick taps a mode button on the camera screen and builds
 * SelectModeActivity from the for-result intent that was recorded. It then taps a tile and hands
 * the picker's result code and intent back to the camera screen, which updates its mode label. The
 * tests check which tile groups are visible, result code 100 with a mode_key extra, and that the
 * camera screen passes its current mode back when it opens the picker again.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrenix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The NTK camera's mode picker, from the camera screen and back. */
@RunWith(RobolectricTestRunner.class)
public class SelectModeActivityTest {

    private VideoActivity video;

    @Before
    public void setUp() {
        video = Robolectric.buildActivity(VideoActivity.class).setup().get();
    }

    /** Taps the button on the camera screen, then the tile in the picker; returns the picker. */
    private SelectModeActivity pick(int button, int tile) {
        video.findViewById(button).performClick();
        // The recorded intent is kept because receiveResult matches the result to the request by
        // that same intent.
        ShadowActivity.IntentForResult asked = shadowOf(video).getNextStartedActivityForResult();
        SelectModeActivity select = Robolectric.buildActivity(SelectModeActivity.class, asked.intent).setup().get();
        select.findViewById(tile).performClick();
        // Tapping a tile finishes the picker, so its result code and intent are set by this point.
        assertTrue(select.isFinishing());
        shadowOf(video).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return select;
    }

    private String mode() {
        return ((TextView) video.findViewById(R.id.tv_mode)).getText().toString();
    }

    @Test
    public void photoGroupReturnsThePickedMode() {
        SelectModeActivity select = pick(R.id.btn_photo_mode, R.id.photo_burst_iv);

        assertEquals(View.VISIBLE, select.findViewById(R.id.photo_ll).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.video_ll).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.burst_ll).getVisibility()); // no burst options
        assertEquals(100, shadowOf(select).getResultCode());
        // The burst tile answers mode 6, which the camera screen labels Continuous photo.
        assertEquals(6, shadowOf(select).getResultIntent().getIntExtra("mode_key", 0));
        assertEquals("Continuous photo", mode());
    }

    @Test
    public void loopComesBackAsLoopAndIsMarkedNextTime() {
        pick(R.id.btn_video_mode, R.id.loop_iv); // the picker answers 10
        assertEquals("Loop video", mode());

        video.findViewById(R.id.btn_video_mode).performClick();
        Intent asked = shadowOf(video).getNextStartedActivityForResult().intent;
        // The picker answered 10 for loop, yet the camera screen asks with selectmode 2, so the
        // two screens number the same mode differently.
        assertEquals(2, asked.getIntExtra("selectmode", 0));
        SelectModeActivity select = Robolectric.buildActivity(SelectModeActivity.class, asked).setup().get();
        ImageView loop = (ImageView) select.findViewById(R.id.loop_iv);
        // getCreatedFromResId shows which drawable was loaded; the active loop image marks the
        // current mode.
        assertEquals(R.drawable.loop_video_active, shadowOf(loop.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, select.findViewById(R.id.video_ll).getVisibility());
    }
}
