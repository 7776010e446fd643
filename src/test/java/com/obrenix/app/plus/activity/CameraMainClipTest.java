/*
 * Records clips on the UN camera screen in 10-second and free mode and follows each one into the
 * editor. Each test gets a new UnSession and a connected CameraMain in setUp, and tearDown runs
 * the screen through its lifecycle before closing the session. record picks a mode, waits for its
 * icon and starts recording until the clock passes one second; acceptEdit waits for the edit
 * dialog, accepts it, compares the downloaded clip with the card's copy byte for byte and checks
 * the compressed file named in the editor intent.
 */
package com.obrenix.app.plus.activity;

import static com.obrenix.app.plus.activity.UnSession.pick;
import static com.obrenix.app.plus.activity.UnSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.edit.activity.MediaPreviewActivity;
import com.obrenix.hd.app.edit.activity.VideoNewCutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A 10-second clip and a free clip go through download and FFmpeg into the editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraMainClipTest {
    private UnSession un;
    private ActivityController<CameraMain> c;

    @Before
    public void setUp() throws Exception {
        un = new UnSession();
        c = un.connect();
    }

    @After
    public void tearDown() {
        // The screen goes through pause, stop and destroy in lifecycle order before the session is
        // closed.
        c.pause().stop().destroy();
        un.close();
    }

    /** Picks a video mode (its icon shows it) and starts recording. */
    private void record(int choice, int view, int icon) throws Exception {
        pick(c.get(), R.id.video_capture_btn, choice);
        // The mode counts as set only once the mode view shows the expected drawable.
        waitFor(() -> UnSession.icon(c.get().findViewById(view)) == icon);
        UnSession.settle();
        c.get().findViewById(R.id.doCapture).performClick();
        clockShows("00:00:01");
    }

    private void clockShows(String atLeast) throws Exception {
        TextView clock = (TextView) c.get().findViewById(R.id.recording_time);
        // The clock is compared as text; fixed-width HH:MM:SS strings sort in time order, e.g.
        // "00:00:31" >= "00:00:01" holds and "00:00:09" >= "00:00:31" does not.
        waitFor(() -> clock.getText().toString().compareTo(atLeast) >= 0);
    }

    /** Waits for the edit offer, accepts it, and returns the editor's intent. */
    private Intent acceptEdit() throws Exception {
        // The lambda returns null until the latest dialog is showing, and that dialog is what
        // waitFor hands back.
        AlertDialog offer = waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent editor = UnSession.started(c.get());
        // The name of the file at index 0 locates both the card copy under DCIM/VIDEO and the
        // downloaded copy under DCIM/ObreNix.
        String name = GlobalApp.filesList.get(0).getName();
        File downloaded = new File(Environment.getExternalStorageDirectory(), "DCIM/ObreNix/" + name);
        assertArrayEquals(Files.readAllBytes(new File(un.card, "DCIM/VIDEO/" + name).toPath()),
                Files.readAllBytes(downloaded.toPath()));
        // The editor intent's path extra names the compressed file, which must be non-empty.
        File compressed = new File(editor.getStringExtra("path"));
        assertTrue(compressed.length() > 0);
        assertTrue(compressed.lastModified() >= downloaded.lastModified()); // made from this clip
        return editor;
    }

    @Test
    public void quickClipStopsItselfAndOpensTheEditor() throws Exception {
        record(R.id.video_10_mode, R.id.video_10s_mode, R.drawable.video_10s_select);
        // In 10-second mode a second shutter press does not stop the clip: it only shows the
        // video_short_recording toast, and curStatus reads 3.
        c.get().findViewById(R.id.doCapture).performClick();
        assertEquals(c.get().getString(R.string.video_short_recording), ShadowToast.getTextOfLatestToast());
        assertEquals(3, GlobalApp.curStatus);
        Intent editor = acceptEdit();
        assertEquals(MediaPreviewActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the clip's name in file_name and opens as MediaPreviewActivity.
        assertEquals(GlobalApp.filesList.get(0).getName(), editor.getStringExtra("file_name"));

        // A second clip on the same screen must again pass every download and compression check in
        // acceptEdit.
        record(R.id.video_10_mode, R.id.video_10s_mode, R.drawable.video_10s_select);
        acceptEdit(); // a second clip on the same screen: its own compressed video
    }

    @Test
    public void freeClipStopsByHandAfter30sAndOpensTheCutter() throws Exception {
        // In free mode the menu choice and the view showing its icon share one id.
        record(R.id.video_free_mode, R.id.video_free_mode, R.drawable.video_free_mode_select);
        c.get().findViewById(R.id.doCapture).performClick();
        assertEquals(c.get().getString(R.string.video_free_recording), ShadowToast.getTextOfLatestToast());
        // Stopping by hand waits until the clock shows 31 s, so the cutter's file_duration extra
        // must be at least 31000 ms.
        clockShows("00:00:31");
        c.get().findViewById(R.id.doCapture).performClick();
        Intent editor = acceptEdit();
        assertEquals(VideoNewCutActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(GlobalApp.filesList.get(0).getName(), editor.getStringExtra("file_path"));
        assertTrue(editor.getLongExtra("file_duration", 0) >= 31000);
    }
}
