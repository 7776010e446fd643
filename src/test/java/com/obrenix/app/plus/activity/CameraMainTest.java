/*
 * Exercises the UN camera screen against an UnSession camera whose card is a local folder: the
 * state shown after connect, photo and video capture, the mode pickers and the values they leave
 * in GlobalApp.configs, the recording clock across pause and resume, the back-button exit, and a
 * file list read in several pages. setUp connects a new session for each test and keeps the
 * CameraMain controller and activity; tearDown runs the screen down before closing the session.
 * The helpers poll with waitFor until a text or a drawable id matches, since the camera's answers
 * arrive asynchronously.
 */
package com.obrenix.app.plus.activity;

import static com.obrenix.app.plus.activity.UnSession.icon;
import static com.obrenix.app.plus.activity.UnSession.pick;
import static com.obrenix.app.plus.activity.UnSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The UN camera screen (live view, state, mode pickers, capture). */
@RunWith(RobolectricTestRunner.class)
public class CameraMainTest {
    private UnSession un;
    private ActivityController<CameraMain> c;
    private CameraMain a;

    @Before
    public void setUp() throws Exception {
        un = new UnSession();
        c = un.connect();
        a = c.get();
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
        un.close();
    }

    private TextView text(int id) {
        return (TextView) a.findViewById(id);
    }

    private void waitIcon(int id, int res) throws Exception {
        waitFor(() -> icon(a.findViewById(id)) == res);
    }

    private void waitText(int id, String value) throws Exception {
        waitFor(() -> value.equals(text(id).getText().toString()));
    }

    @Test
    public void showsCameraStateAndTakesAPhoto() throws Exception {
        // Free space and resolution arrive from the camera after the connect, so they are waited
        // for rather than asserted at once.
        waitText(R.id.tvRemainInfo, "30.0G");
        waitText(R.id.tvResolution, "1080P 60FPS");
        assertEquals(R.drawable.video_normal_mode_select, icon(a.findViewById(R.id.video_nomal_mode)));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.parentview)).getChildCount());

        // Switching to normal photo mode changes the resolution label to the photo size 12M.
        pick(a, R.id.photo_capture_btn, R.id.normal_photo_mode);
        waitText(R.id.tvResolution, "12M");
        a.findViewById(R.id.doCapture).performClick();
        View pb = a.findViewById(R.id.pb);
        // Capture counts as done only when the list holds the new photo and the pb preview has
        // left the empty_photo placeholder.
        waitFor(() -> GlobalApp.filesList.size() == 1 && icon(pb) != R.drawable.empty_photo);
        String name = GlobalApp.filesList.get(0).getName();
        assertTrue(new File(un.card, "DCIM/PHOTO/" + name).length() > 0);
        // named after the camera's clock, which the screen set to the phone's
        assertTrue(name.startsWith(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())));
        // The file URL is built from the session host, port 80 and the card path.
        assertEquals("http://" + un.host + ":80/DCIM/PHOTO/" + name, GlobalApp.filesList.get(0).getUrl());
        // The record must hold operType 101 together with the 12M picture size, and its full text
        // is the failure message so a mismatch shows what was sent.
        assertTrue(Main.upMsgC.toString(), Main.upMsgC.toString().contains("\"operType\":101,\"picSize\":\"12M\""));
    }

    private void pickVideo(int choice, int mode, int icon) throws Exception {
        pick(a, R.id.video_capture_btn, choice);
        waitIcon(modeView(mode), icon);
    }

    /**
     * Maps a video mode number to the view showing its icon; index 0 is a 0 filler so modes 1 to 6
     * index directly, e.g. modeView(4) is video_slow_mode.
     */
    private static int modeView(int videoMode) {
        int[] ids = {0, R.id.video_nomal_mode, R.id.video_time_mode, R.id.video_loop_mode, R.id.video_slow_mode,
                R.id.video_10s_mode, R.id.video_free_mode};
        return ids[videoMode];
    }

    @Test
    public void videoModePickerSendsLoopAndTimeLapse() throws Exception {
        waitText(R.id.tvResolution, "1080P 60FPS");
        // Loop sets record_duration to 1 and time-lapse sets video_timelapse to 1; the later picks
        // of 10-second and normal mode bring each back to 0.
        pickVideo(R.id.loop_video_mode, 3, R.drawable.video_loop_select);
        assertEquals(1, GlobalApp.configs.record_duration);
        pickVideo(R.id.time_video_mode, 2, R.drawable.video_time_mode_select);
        assertEquals(1, GlobalApp.configs.video_timelapse);
        pickVideo(R.id.video_slow_action_mode, 4, R.drawable.video_slow_select);
        // Slow mode also changes the shown resolution to 720P 120FPS.
        waitText(R.id.tvResolution, "720P 120FPS");
        pickVideo(R.id.video_10_mode, 5, R.drawable.video_10s_select);
        assertEquals(0, GlobalApp.configs.video_timelapse);
        pickVideo(R.id.video_free_mode, 6, R.drawable.video_free_mode_select);
        pickVideo(R.id.normal_video_mode, 1, R.drawable.video_normal_mode_select);
        assertEquals(0, GlobalApp.configs.record_duration);
    }

    @Test
    public void photoModePickerSetsOnlyWhatIsOff() throws Exception {
        // Self, timed and burst modes each set their own config flag, and normal mode clears all
        // three, so their sum checked below is 0.
        pick(a, R.id.photo_capture_btn, R.id.self_photo_mode);
        waitIcon(R.id.photo_self_mode, R.drawable.photo_mode_self_active);
        assertEquals(1, GlobalApp.configs.photo_self);
        pick(a, R.id.photo_capture_btn, R.id.time_photo_mode);
        waitIcon(R.id.photo_time_mode, R.drawable.photo_mode_time_active);
        // burst is sent, but the timed photo set before still wins
        pick(a, R.id.photo_capture_btn, R.id.burst_photo_mode);
        // The wait needs both at once: photo_shot set to 1 by the burst pick and curPhotoMode
        // still at 2.
        waitFor(() -> GlobalApp.configs.photo_shot == 1 && GlobalApp.curPhotoMode == 2);
        pick(a, R.id.photo_capture_btn, R.id.normal_photo_mode);
        waitIcon(R.id.photo_normal_mode, R.drawable.photo_mode_normal_active);
        assertEquals(0, GlobalApp.configs.photo_self + GlobalApp.configs.photo_auto + GlobalApp.configs.photo_shot);
        pick(a, R.id.photo_capture_btn, R.id.burst_photo_mode);
        // The expected burst icon is whatever drawable burstStatus[0] holds, not a fixed resource.
        waitIcon(R.id.photo_burst_mode, GlobalApp.burstStatus[0]);
    }

    /**
     * Records a one-second clip; only mode 1 gets the normal icon, so any other mode number waits
     * for the slow-mode icon.
     */
    private void record(int mode, int choice) throws Exception {
        pick(a, R.id.video_capture_btn, choice);
        waitIcon(modeView(mode), mode == 1 ? R.drawable.video_normal_mode_select : R.drawable.video_slow_select);
        UnSession.settle();
        // The size is taken before recording, so the wait below works even when earlier clips are
        // already listed.
        int before = GlobalApp.filesList.size();
        a.findViewById(R.id.doCapture).performClick();
        waitFor(() -> text(R.id.recording_time).getText().toString().compareTo("00:00:01") >= 0);
        a.findViewById(R.id.doCapture).performClick();
        // The clip counts as listed once the list grew by one and the newest entry has a thumbnail
        // URL.
        waitFor(() -> GlobalApp.filesList.size() == before + 1 && GlobalApp.filesList.get(0).getFileThumbUrl() != null);
        String name = GlobalApp.filesList.get(0).getName();
        assertTrue(name.endsWith(".mp4") && new File(un.card, "DCIM/VIDEO/" + name).length() > 0);
        // The thumbnail sits under THUMB/VIDEO with .bmp in place of .mp4, e.g. X.mp4 becomes
        // THUMB/VIDEO/X.bmp.
        assertEquals("http://" + un.host + ":80/THUMB/VIDEO/" + name.replace(".mp4", ".bmp"),
                GlobalApp.filesList.get(0).getFileThumbUrl());
        // After the stop, curStatus reads 1 and the clock is hidden.
        assertEquals(1, GlobalApp.curStatus);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recording_time).getVisibility());
    }

    @Test
    public void shutterRecordsInNormalAndSlowMode() throws Exception {
        // Slow mode runs first and normal second, so the second clip also checks the switch back
        // from slow to normal.
        record(4, R.id.video_slow_action_mode);
        record(1, R.id.normal_video_mode);
        View pb = a.findViewById(R.id.pb);
        waitFor(() -> icon(pb) != R.drawable.empty_photo);
    }

    @Test
    public void theRecordingClockTicksOnceASecondAfterTheScreenResumes() throws Exception {
        waitText(R.id.tvResolution, "1080P 60FPS");
        UnSession.settle();
        // The start time is taken before the shutter press, so the elapsed-time check below
        // measures from the start of recording.
        long start = System.nanoTime();
        a.findViewById(R.id.doCapture).performClick();
        waitFor(() -> text(R.id.recording_time).getText().toString().compareTo("00:00:01") >= 0);
        // Between the two resumes the screen is paused for CameraSetting, whose 14-row list is
        // waited for, so the clock must survive a redraw and another screen.
        c.pause().resume(); // the screen redraws itself from the camera's config
        UnSession.settle();
        c.pause();
        ActivityController<CameraSetting> settings = Robolectric.buildActivity(CameraSetting.class).setup();
        waitFor(() -> ((ListView) settings.get().findViewById(R.id.listView)).getAdapter().getCount() == 14);
        settings.pause().stop().destroy();
        c.resume();
        // one clock: 5 s shown only once 5 s have passed
        waitFor(() -> text(R.id.recording_time).getText().toString().compareTo("00:00:05") >= 0);
        // 5000000000 ns is 5 s.
        assertTrue(System.nanoTime() - start >= 5000000000L);
        a.findViewById(R.id.doCapture).performClick();
        waitFor(() -> GlobalApp.filesList.size() == 1 && GlobalApp.filesList.get(0).getFileThumbUrl() != null);
    }

    @Test
    public void backConfirmEndsTheSessionAndUploads() throws Exception {
        waitText(R.id.tvRemainInfo, "30.0G");
        // Back asks for confirmation; its positive button starts UploadActivity and finishes the
        // camera screen.
        a.findViewById(R.id.backBtn).performClick();
        UnSession.tapDialog(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(com.dawnwin.UploadActivity.class.getName(), UnSession.started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // the camera no longer answers on the session
        GlobalApp.isRefresh = false;
        com.rp.rptool.util.RPToolUtil.getInstance().sendIOCtrlMsg(new com.rp.rptool.model.IOCtrlMessage(
                Main.unDevice.getSid(), 41012, null, 0));
        Thread.sleep(300);
        UnSession.idle();
        assertEquals(false, GlobalApp.isRefresh);
    }

    @Test
    public void aFileListOfSeveralPagesIsJoinedNewestFirst() throws Exception {
        // Forty extra photos for i = 10 to 49, each with i in its time and index, e.g.
        // 20230101_120049_0049.jpg for i = 49.
        for (int i = 10; i < 50; i++) {
            File f = new File(un.card, "DCIM/PHOTO/20230101_1200" + i + "_00" + i + ".jpg");
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        pick(a, R.id.photo_capture_btn, R.id.normal_photo_mode);
        waitText(R.id.tvResolution, "12M");
        a.findViewById(R.id.doCapture).performClick();
        View pb = a.findViewById(R.id.pb);
        // With the new capture the list must hold 41 files: the forty made here plus one.
        waitFor(() -> GlobalApp.filesList.size() == 41 && icon(pb) != R.drawable.empty_photo);
        assertTrue(new File(un.card, "DCIM/PHOTO/" + GlobalApp.filesList.get(0).getName()).length() > 0);
        // Index 0 is the new capture, followed by the made files from i = 49 at index 1 down to i
        // = 10 at index 40.
        assertEquals("20230101_120049_0049.jpg", GlobalApp.filesList.get(1).getName());
        assertEquals("20230101_120010_0010.jpg", GlobalApp.filesList.get(40).getName());
    }
}
