/*
 * Exercises VideoProcessActivity on TestMedia videos: the filter choice, trimming with the range
 * bar, playback between the trim points, save and share, and the two ways the editor gives up on a
 * bad file. The helpers open the activity with the "path" extra and idle the main looper, and they
 * reach the MediaPlayer behind the VideoFilterView. Others turn seconds into touch positions on
 * the RangeSeekBar and wait, with a limit of 30000, for a dialog with a given message. A save is
 * awaited by polling for its dialog or for finish(), not by a single idle.
 */
package com.zenvitor.videopreview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrenix.app.R;
import com.zenvitor.TestMedia;
import com.zenvitor.transcode.filters.helper.MagicFilterFactory;
import com.zenvitor.transcode.filters.helper.MagicFilterType;
import com.zenvitor.videocut.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessActivityTest {

    private static VideoProcessActivity open(File video) {
        Intent intent = new Intent().putExtra("path", video.getPath());
        VideoProcessActivity edit = Robolectric.buildActivity(VideoProcessActivity.class, intent).setup().get();
        // Idling runs the work posted during startup, so tests see the player already started.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    private static MediaPlayer player(VideoProcessActivity edit) {
        return ((VideoFilterView) edit.findViewById(R.id.video_filter_view)).getMovieRender().getMediaPlayer();
    }

    /** Drags a thumb of the range bar from one time to another (seconds of a video of total seconds). */
    private static void drag(RangeSeekBar<?> bar, double from, double to, double total) {
        // The track is taken to begin 10 dp in from each side, turned into pixels with the screen
        // density.
        float pad = 10 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 2 * pad;
        float y = bar.getHeight() / 2f;
        // Maps seconds linearly onto the track: for example, 2 s of 8 s on a 300-px track gives x
        // = pad + 75.
        float x0 = (float) (pad + from / total * width), x1 = (float) (pad + to / total * width);
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and go straight to dispatchTouchEvent, so each
        // drag is a single jump from x0 to x1.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static AlertDialog waitForDialog(final String message) throws Exception {
        // String.valueOf turns a null message into "null" instead of throwing, so the poll keeps
        // going until the right dialog is the newest one.
        TestMedia.waitFor(30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A filter pick and a trim, then save: the cut, re-encoded video lands in the album folder the Snackbar names. */
    @Test
    public void trimFilterAndSave() throws Exception {
        File dir = TestMedia.album();
        VideoProcessActivity edit = open(TestMedia.video(dir, "v.mp4", 8));
        // Playback has already begun when the editor opens.
        assertTrue(player(edit).isPlaying());
        RecyclerView filters = (RecyclerView) edit.findViewById(R.id.rv_filter);
        // The third filter entry selects SUNRISE, read back through MagicFilterFactory's static
        // getter.
        filters.getChildAt(2).performClick();
        assertEquals(MagicFilterType.SUNRISE, MagicFilterFactory.getCurrentFilterType());
        RangeSeekBar<?> bar = (RangeSeekBar<?>) edit.findViewById(R.id.range_seekbar);
        drag(bar, 0, 2, 8);
        // The in thumb moves from 0 to 2 s and the out thumb from 8 to 6 s, leaving 6 - 2 = 4 s,
        // which the saved file's length must match within 0.2 s.
        drag(bar, 8, 6, 8);

        edit.findViewById(R.id.tv_save).performClick();
        AlertDialog share = waitForDialog(edit.getString(R.string.share_whether));
        // Exactly one file ending in _complie.MP4 must exist, and none ending in _cut.MP4 may
        // remain in the folder.
        File[] out = dir.listFiles((d, name) -> name.endsWith("_complie.MP4"));
        assertEquals(1, out.length);
        assertEquals(4.0, TestMedia.seconds(out[0]), 0.2);
        assertEquals(0, dir.listFiles((d, name) -> name.endsWith("_cut.MP4")).length);

        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the share starts an activity for result, and its EXTRA_INTENT carries the
        // stream Uri.
        Intent send = shadowOf(edit).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // the receiving app reads the video through the app
        assertEquals(out[0].length(), edit.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
        // Reopens the same dialog so that its negative button can be checked too; declining ends
        // in a Snackbar whose text ends with the album path and a slash.
        share.show(); // asked again: now declined
        share.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        TextView snack = (TextView) edit.findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(snack.getText().toString().endsWith(dir.getPath() + "/"));
    }

    /** The in point seeks; the out point stays 3 s after it; a tap plays from there and playback pauses at the out point. */
    @Test
    public void rangeBarSeeksAndPlaybackStopsAtTheOutPoint() throws Exception {
        VideoProcessActivity edit = open(TestMedia.video(TestMedia.album(), "v.mp4", 8));
        MediaPlayer player = player(edit);
        View play = edit.findViewById(R.id.iv_play);
        // A tap on the video area pauses the running video and shows the play icon.
        edit.findViewById(R.id.rl_video).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        RangeSeekBar<?> bar = (RangeSeekBar<?>) edit.findViewById(R.id.range_seekbar);
        // Moving the in thumb to 2 s sets m_trimIn to 2 and seeks the player to about 2000 ms.
        drag(bar, 0, 2, 8);
        ShadowLooper.idleMainLooper();
        assertEquals(2.0, edit.m_trimIn, 0.1);
        assertEquals(2000, player.getCurrentPosition(), 100);
        // The out thumb is dragged to 3 s, only 1 s past the in point, yet m_trimOut reads 5: the
        // in point 2 plus 3.
        drag(bar, 8, 3, 8);
        assertEquals(5.0, edit.m_trimOut, 0.1);

        edit.findViewById(R.id.rl_video).performClick();
        // A second tap resumes playback and hides the icon.
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // Advancing the main looper's clock by 4 s passes the 3 s up to the out point, so the
        // player must then be paused near 5000 ms (within 600) with the icon showing again.
        shadowOf(edit.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(player.isPlaying());
        assertEquals(5000, player.getCurrentPosition(), 600);
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    /** A file the phone cannot read as a video: a toast, and the editor leaves. */
    @Test
    public void unreadableVideoLeaves() throws Exception {
        File notVideo = new File(TestMedia.album(), "x.mp4");
        // An empty file with an .mp4 name.
        notVideo.createNewFile();
        ActivityController<VideoProcessActivity> edit = Robolectric.buildActivity(VideoProcessActivity.class,
                new Intent().putExtra("path", notVideo.getPath())).setup();
        // This toast is a fixed English text, not a resource string.
        assertEquals("Video Parsing Error", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.get().isFinishing());
        // The controller then takes the finished activity through pause, stop and destroy.
        edit.pause().stop().destroy();
    }

    /** A video the cut cannot parse: the save is refused with a toast and the editor leaves. */
    @Test
    public void failedCutLeaves() throws Exception {
        File broken = new File(TestMedia.album(), "b.mp4");
        java.nio.file.Files.write(broken.toPath(), new byte[4096]);
        // Unlike the empty file above, this one is passed to TestMedia.know with 8000 before
        // opening, and its failure is expected only at save.
        TestMedia.know(broken.getPath(), 8000);
        VideoProcessActivity edit = open(broken);
        edit.findViewById(R.id.tv_save).performClick();
        TestMedia.waitFor(10000, edit::isFinishing);
        assertEquals(edit.getString(R.string.not_support_version), ShadowToast.getTextOfLatestToast());
        // Folders are left out by the isFile filter, so the single file counted is the broken
        // video.
        assertEquals(1, TestMedia.album().listFiles(File::isFile).length); // no cut left beside the video
    }
}
