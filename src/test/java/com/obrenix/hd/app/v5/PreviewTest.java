/*
 * Robolectric tests that drive PreviewActivity against the camera held by an AmbaRig, created
 * fresh on a temporary card folder for each test. A test first sets camera state through
 * rig.camera (settings, battery, cardKb), then opens the screen with openPreview, taps views, and
 * polls with waitFor until the camera or the screen reaches the expected state. The mode screen's
 * result goes back to the preview by hand through shadowOf(...).receiveResult. Files a test writes
 * outside the temporary folder are added to phoneFiles so that tearDown deletes them.
 */
package com.obrenix.hd.app.v5;

import static com.obrenix.hd.app.v5.AmbaRig.assertImage;
import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dawnwin.UploadActivity;
import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.edit.activity.MediaPreviewActivity;
import com.obrenix.hd.app.edit.activity.VideoNewCutActivity;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.LoadingFragment;
import com.obrenix.hd.app.v5.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.AmbaCamera;

/** The live preview, its capture modes, short clips and leaving the camera. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Gives each test a fresh directory for the camera card, so files from one test never reach
     * the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced in aLateSpaceReplyStillLetsTheShutterWork after the first rig is stopped, so
     * tearDown stops whichever rig is current.
     */
    private AmbaRig rig;
    /**
     * Set only by openPreview; every helper that reads it must run after that call.
     */
    private PreviewActivity preview;
    /**
     * Phone-side copies such as downloaded and converted clips, which live outside the temporary
     * folder and so need deleting by hand.
     */
    private final List<File> phoneFiles = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        rig = new AmbaRig(folder.newFolder("card"));
    }

    @After
    public void tearDown() {
        rig.stop();
        // Deletes each file a test registered, including files registered before a failing
        // assertion.
        for (File f : phoneFiles) {
            f.delete();
        }
    }

    private void openPreview() throws Exception {
        // Tests set camera state before this call, so the screen sees that state when it opens.
        preview = rig.open(PreviewActivity.class, rig.connect());
    }

    private void tapStart() {
        // The same button starts and stops recording and acts as the shutter, depending on the
        // current mode.
        preview.findViewById(R.id.start).performClick();
    }

    /**
     * Builds a waitFor condition that compares a view's text exactly, e.g. text(R.id.sd_text,
     * "16.0G") passes only on that string.
     */
    private Callable<Boolean> text(final int view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) preview.findViewById(view)).getText().toString());
            }
        };
    }

    /** The screen shows a recording of at least this many seconds. */
    private void waitForRecordingShown(final int seconds) throws Exception {
        waitFor("a recording of " + seconds + " s shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Splits the h:m:s timer text; for example "00:01:05" counts as 5 + 60 * 1 = 65
                // seconds, and the hours part is ignored.
                String[] hms = ((TextView) preview.findViewById(R.id.record_time)).getText().toString().split(":");
                // Visibility, the stop icon and the three-part length are checked before parseInt
                // runs, so text that is not a timer returns false and does not throw.
                return preview.findViewById(R.id.record_time).getVisibility() == View.VISIBLE
                        && AmbaRig.imageOf(preview.findViewById(R.id.start)) == R.drawable.iv_video_stop
                        && hms.length == 3 && Integer.parseInt(hms[2]) + 60 * Integer.parseInt(hms[1]) >= seconds;
            }
        });
    }

    private Callable<Boolean> recording(final boolean on) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the camera's own state rather than the screen, so a pass shows that the
                // command really arrived.
                return rig.camera.isRecording() == on;
            }
        };
    }

    /**
     * Counts only names ending in upper-case ".JPG", so clips named like AMBA0001.MP4 are never
     * counted.
     */
    private int photos() {
        int n = 0;
        for (File f : rig.camera.files()) {
            n += f.getName().endsWith(".JPG") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void previewShowsTheCameraStateAndRecordsAClip() throws Exception {
        // A 60 percent battery is expected to show as battery_2 further down.
        rig.camera.battery = 60;
        openPreview();

        // "16.0G" is the free space the screen shows when cardKb is left unset; tests wait for it
        // as a sign that the early replies have been handled.
        waitFor("space", text(R.id.sd_text, "16.0G"));
        waitFor("live view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player is a static field of the activity, read by reflection; it must be
                // playing the live URL, not just exist.
                MediaPlayer player = ReflectionHelpers.getStaticField(PreviewActivity.class, "mediaPlayer");
                return player.isPlaying() && AppConstant.playUrl().equals(player.getMedia().getUri().toString());
            }
        });
        assertEquals("rtsp://" + AmbaRig.HOST + "/live", AppConstant.playUrl());
        assertEquals(View.GONE, preview.findViewById(R.id.video_loading).getVisibility());
        assertEquals("1920x1080 30P 16:9", ((TextView) preview.findViewById(R.id.video_resolution_text)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_mode_status).getVisibility());
        assertImage(R.drawable.video_normal_mode_select, preview.findViewById(R.id.video_nomal_mode));
        waitFor("the battery reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AmbaRig.imageOf(preview.findViewById(R.id.power)) == R.drawable.battery_2;
            }
        });

        // The first tap starts recording; after elapse(5) the on-screen timer must read at least 5
        // s.
        tapStart();
        waitFor("recording", recording(true));
        rig.camera.elapse(5);
        waitForRecordingShown(5);

        tapStart();
        waitFor("the end of the recording", recording(false));
        // The first clip on an empty card is named AMBA0001.MP4.
        assertEquals("AMBA0001.MP4", rig.camera.files().get(0).getName());
        waitFor("the start icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AmbaRig.imageOf(preview.findViewById(R.id.start)) == R.drawable.iv_video_start;
            }
        });
    }

    @Test
    public void shutterTakesAPhotoAndBringsTheLiveViewBack() throws Exception {
        // Setting system_mode to capture before opening makes the screen come up in photo mode
        // with the photo icons and size.
        rig.camera.set("system_mode", "capture");
        openPreview();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.photo_mode_status).getVisibility());
        assertImage(R.drawable.photo_mode_normal_active, preview.findViewById(R.id.photo_normal_mode));
        assertEquals("12M 4000x3000 ", ((TextView) preview.findViewById(R.id.video_resolution_text)).getText().toString());

        tapStart();
        // The shutter command (769) must reach the camera, followed by the live view reset (259)
        // that the screen sends afterwards.
        rig.waitForCommand(769, 1);
        rig.waitForCommand(259, 3);
        waitFor("the preview uncovered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.findViewById(R.id.video_loading).getVisibility() == View.GONE;
            }
        });
        assertEquals(1, photos());
        // A single photo should queue exactly one upload operation, of type 101.
        assertEquals(1, Main.upMsgC.getUpOperationC().size());
        assertEquals(101, (int) ReflectionHelpers.getField(Main.upMsgC.getUpOperationC().get(0), "operType"));
    }

    @Test
    public void secondTapEndsATimedCaptureAndTheLiveViewRestarts() throws Exception {
        rig.camera.set("system_mode", "capture");
        // A timelapse_photo value of "2" brings the screen up in timed photo mode.
        rig.camera.set("timelapse_photo", "2");
        openPreview();
        assertImage(R.drawable.photo_mode_time_active, preview.findViewById(R.id.photo_time_mode));

        tapStart();
        rig.waitForCommand(769, 1);
        // After four seconds of capture the second tap must end it, and the card then holds three
        // photos.
        rig.camera.elapse(4);
        tapStart();
        waitFor("a live view reset after the capture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans a snapshot of the list, because the camera keeps appending commands while
                // the check runs.
                List<JSONObject> commands = new ArrayList<JSONObject>(rig.camera.commands);
                int end = -1;
                for (int i = 0; i < commands.size(); i++) {
                    int id = commands.get(i).optInt("msg_id");
                    // Remembers the latest 770 and passes on any 259 after one; for example 769,
                    // 259, 770, 259 passes at the last entry, and a 259 before any 770 is ignored.
                    end = id == 770 ? i : end;
                    if (id == 259 && end >= 0) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals(3, photos());
    }

    @Test
    public void selfTimerCountsDownOnTheCamerasNotification() throws Exception {
        rig.camera.set("system_mode", "capture");
        // A self-timer of 3 makes the screen count down from "3" in video_loading_text.
        rig.camera.set("photo_selftimer", "3");
        openPreview();
        assertImage(R.drawable.photo_mode_self_active, preview.findViewById(R.id.photo_self_mode));

        tapStart();
        final List<String> shown = new ArrayList<String>();
        waitFor("the countdown to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String now = ((TextView) preview.findViewById(R.id.video_loading_text)).getText().toString();
                // Logs a text only when it differs from the last one logged, so many polls of the
                // same digit leave a single entry.
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) {
                    shown.add(now);
                }
                return now.equals("0") && photos() == 1;
            }
        });
        // Starts at the first "3" so earlier loading texts are skipped; if "3" was never shown,
        // indexOf gives -1 and subList throws, failing the test.
        List<String> countdown = shown.subList(shown.indexOf("3"), shown.size());
        for (int i = 1; i < countdown.size(); i++) {
            // Each value must be below the one before it, so 3, 2, 1, 0 passes while 3, 2, 3
            // fails.
            assertTrue(Integer.parseInt(countdown.get(i)) < Integer.parseInt(countdown.get(i - 1)));
        }
    }

    @Test
    public void modePickedOnTheModeScreenIsSetOnTheCamera() throws Exception {
        openPreview();
        preview.findViewById(R.id.iv_modle_video).performClick();
        // started returns the intent the preview launched for SelectModeActivity, and the same
        // intent is reused to deliver the result.
        Intent pick = started(preview, SelectModeActivity.class);
        SelectModeActivity select = rig.open(SelectModeActivity.class, pick);
        assertImage(R.drawable.normal_video_active, select.findViewById(R.id.normal_video_mode));

        select.findViewById(R.id.loop_video_mode).performClick();
        // Tapping a mode must close the mode screen at once, with SELECT_MODE_CODE as the result
        // code.
        assertTrue(select.isFinishing());
        assertEquals(AppConstant.SELECT_MODE_CODE, shadowOf(select).getResultCode());
        // Robolectric does not carry the result back on its own, so it is handed to the preview
        // here.
        shadowOf(preview).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        waitFor("the loop mode shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loop mode must show on screen and reach the camera as loop_back "2", with
                // rec_mode set to record_loop_back.
                return AmbaRig.imageOf(preview.findViewById(R.id.video_loop_mode)) == R.drawable.video_loop_select
                        && "2".equals(rig.camera.get("loop_back"));
            }
        });
        assertEquals("record_loop_back", rig.camera.get("rec_mode"));
    }

    /** Picks a video mode on the mode screen and starts recording in it. */
    private void recordIn(int modeButton) throws Exception {
        openPreview();
        preview.findViewById(R.id.iv_modle_video).performClick();
        Intent pick = started(preview, SelectModeActivity.class);
        SelectModeActivity select = rig.open(SelectModeActivity.class, pick);
        select.findViewById(modeButton).performClick();
        shadowOf(preview).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        tapStart();
        waitFor("recording", recording(true));
    }

    /** Says yes to editing the clip and waits for the editor to be opened on the converted file. */
    private void editClip() throws Exception {
        waitFor("the edit question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // Registered before the dialog is confirmed, so the download is deleted even if a later
        // assertion fails.
        phoneFiles.add(new File(AppConstant.NetworkConstant.savePath + "AMBA0001.MP4"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void quickClipStopsAtNineSecondsDownloadsAndOpensTheEditor() throws Exception {
        // In this mode the test never taps stop; reaching 9 s must end the recording by itself.
        recordIn(R.id.video_10_mode);
        rig.camera.elapse(9);
        waitFor("the camera to stop", recording(false));
        editClip();

        Intent editor = started(preview, MediaPreviewActivity.class);
        File clip = rig.camera.files().get(0);
        assertEquals("AMBA0001.MP4", editor.getStringExtra("file_name"));
        // The phone copy must match the clip on the card byte for byte.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(phoneFiles.get(0).toPath()));
        // The editor's "path" extra names the converted file, which is registered for deletion and
        // must not be empty.
        File converted = new File(editor.getStringExtra("path"));
        phoneFiles.add(converted);
        assertTrue(converted.length() > 0);
    }

    @Test
    public void freeClipRefusesAStopBeforeThirtySecondsAndOpensTheCutter() throws Exception {
        recordIn(R.id.video_free_mode);
        rig.camera.elapse(10);
        waitForRecordingShown(10);
        // A stop at 10 s is refused with the video_free_recording toast, and the camera keeps
        // recording.
        tapStart();
        assertEquals(preview.getString(R.string.video_free_recording), ShadowToast.getTextOfLatestToast());
        assertTrue(rig.camera.isRecording());

        // 10 + 25 = 35 s is past the 30 s minimum, so the next tap stops the recording.
        rig.camera.elapse(25);
        waitForRecordingShown(35);
        tapStart();
        waitFor("the camera to stop", recording(false));
        editClip();

        Intent cutter = started(preview, VideoNewCutActivity.class);
        // The duration extra is in milliseconds, so 35000 means the full 35 s clip.
        assertTrue(cutter.getLongExtra("file_duration", 0) >= 35000L);
        File converted = new File(cutter.getStringExtra("path"));
        phoneFiles.add(converted);
        assertTrue(converted.length() > 0);
    }

    @Test
    public void backAsksThenEndsTheSessionAndShowsTheUsageRecordScreen() throws Exception {
        openPreview();
        preview.findViewById(R.id.title_back).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.stop_camera_connect), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After confirming, the camera must receive 258; the upload screen then opens and the
        // preview finishes.
        rig.waitForCommand(258, 1);
        started(preview, UploadActivity.class);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewAreaTakesThePhotoRatioAndTheVideoSizeThePlayerReports() throws Exception {
        rig.camera.set("system_mode", "capture");
        rig.camera.set("photo_size", "12M (4:3)");
        openPreview();
        waitFor("space", text(R.id.sd_text, "16.0G")); // the settings replies before it are handled
        // A 4:3 photo size sets the preview height to three quarters of the width; for example, a
        // width of 1080 gives a height of 810.
        assertEquals(ScreenUtils.getScreenWidth(preview) * 3 / 4, preview.findViewById(R.id.video_root).getLayoutParams().height);

        // Reports a 1280x720 video from the player, then runs the main looper so that any layout
        // change posted to it is applied.
        preview.setSurfaceSize(1280, 720, 1280, 720, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        int screenWidth = preview.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams surface = preview.findViewById(R.id.main_surface).getLayoutParams();
        assertEquals(screenWidth, surface.width);
        // The surface takes the full width and keeps 16:9; for example, a width of 1080 gives
        // (int)(1080 / 1.777...) = 607.
        assertEquals((int) (screenWidth / (1280 / 720.0)), surface.height);
    }

    @Test
    public void aLateSpaceReplyStillLetsTheShutterWork() throws Exception {
        rig.stop();
        // Stops the default rig and builds one whose camera delays a single request before
        // answering.
        rig = new AmbaRig(new AmbaCamera(AmbaRig.HOST, folder.newFolder("slow")) {
            @Override
            protected JSONObject answer(int id, JSONObject cmd) throws JSONException {
                if (id == 5) {
                    try {
                        Thread.sleep(2000); // a camera slow to answer the free-space request
                    } catch (InterruptedException e) {
                        // answer declares only JSONException, so the interruption is rethrown
                        // unchecked.
                        throw new IllegalStateException(e);
                    }
                }
                // The delayed request and all other ids get the normal answer.
                return super.answer(id, cmd);
            }
        });
        openPreview();
        // Waiting for the late reply first means the shutter is tapped only after it has been
        // handled.
        waitFor("space", text(R.id.sd_text, "16.0G"));

        tapStart();
        waitFor("recording", recording(true));
    }

    /** Picks a photo mode on the mode screen; the preview pauses meanwhile and gets the result before it resumes. */
    private void pickPhotoMode(int modeButton) throws Exception {
        preview.findViewById(R.id.iv_modle).performClick();
        Intent pick = started(preview, SelectModeActivity.class);
        SelectModeActivity select = rig.open(SelectModeActivity.class, pick);
        // The result is delivered between pause and resume, which is the order Android uses when
        // returning from a started activity.
        rig.controller(preview).pause();
        select.findViewById(modeButton).performClick();
        shadowOf(preview).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        rig.controller(preview).resume();
    }

    @Test
    public void timedPhotoModeStaysWhenThePreviewResumesUntilNormalPhotosArePicked() throws Exception {
        rig.camera.set("system_mode", "capture");
        rig.camera.set("timelapse_photo", "2");
        openPreview();
        // modeType is 4 when the screen opens on a camera in timed photo mode.
        assertEquals(4, PreviewActivity.modeType);

        rig.controller(preview).pause().resume(); // e.g. back from the file list
        assertEquals(4, PreviewActivity.modeType);

        pickPhotoMode(R.id.normal_photo_mode);
        // Picking normal photos switches modeType to 3, and the camera must then receive
        // timelapse_photo "off".
        assertEquals(3, PreviewActivity.modeType);
        waitFor("normal photos on the camera", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "off".equals(rig.camera.get("timelapse_photo"));
            }
        });
    }

    @Test
    public void pausingAndResumingThePreviewLeavesNoTimerBehind() throws Exception {
        // Takes a snapshot of existing timer threads, so only threads started by the preview are
        // counted.
        final Set<Thread> before = AmbaRig.timerThreads();
        openPreview();
        Set<Thread> opened = AmbaRig.timerThreads();
        opened.removeAll(before);
        // The number of timers one open leaves running, used as the ceiling after the resumes.
        final int timers = opened.size();

        // Three pause/resume cycles; once the earlier ones wind down, the count must not exceed
        // the baseline, so no cycle adds timers for good.
        for (int i = 0; i < 3; i++) {
            rig.controller(preview).pause().resume();
        }
        waitFor("the timers of earlier resumes to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Set<Thread> now = AmbaRig.timerThreads();
                now.removeAll(before);
                return now.size() <= timers;
            }
        });
    }

    @Test
    public void loadingFragmentShowsAgainAfterHidingAndSurvivesRecreation() {
        // Hosts the fragment in a plain FragmentActivity, created, started and resumed by setup.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        LoadingFragment loading = new LoadingFragment(host.get().getLayoutInflater());
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, loading, "loading").commitNow();
        loading.hideLoading();
        // Hiding fades the view out, so a second of main-looper time lets the fade finish before
        // the GONE check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fade
        assertEquals(View.GONE, loading.getLoadingView().getVisibility());
        // Showing again must make the view visible straight away, with no looper idling.
        loading.setIsShow(true);
        assertEquals(View.VISIBLE, loading.getLoadingView().getVisibility());

        // After recreation the fragment found by its tag must have a view again.
        host.recreate(); // e.g. a rotation
        assertNotNull(host.get().getSupportFragmentManager().findFragmentByTag("loading").getView());
        host.pause().stop().destroy();
    }

    @Test
    public void fullCardWarnsAndTheShutterSendsNothing() throws Exception {
        // 400 * 1024 KB = 409600 KB, which the screen shows as "0.4G" and treats as a full card.
        rig.camera.cardKb = 400 * 1024;
        openPreview();
        waitFor("space", text(R.id.sd_text, "0.4G"));
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.no_storage)));

        tapStart();
        // The tap only shows the no_sdcard toast; after 300 ms the camera must still have received
        // no 513 command.
        assertEquals(preview.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(0, rig.camera.received(513).size());
    }
}
