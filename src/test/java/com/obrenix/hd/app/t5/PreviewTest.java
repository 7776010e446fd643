/*
 * Robolectric tests that drive the t5 preview screen against a simulated A12 camera, which an
 * AmbaRig serves over a temporary card folder. Each test builds a fresh rig and camera in setUp
 * and usually opens the preview through openPreview. It then acts through view clicks or the
 * camera's own shutter and clock, and polls with waitFor until the screen or camera reaches the
 * state it checks, because camera replies arrive asynchronously. The callables built by recording,
 * recorded, shown and countdown express those conditions. Static state such as Main.setInfo,
 * Main.upMsgC and GlobalApp.isNotV5 is read directly after connecting.
 */
package com.obrenix.hd.app.t5;

import static com.obrenix.hd.app.v5.AmbaRig.assertImage;
import static com.obrenix.hd.app.v5.AmbaRig.imageOf;
import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.UploadActivity;
import com.obrenix.hd.app.edit.activity.MediaPreviewActivity;
import com.obrenix.hd.app.edit.activity.VideoNewCutActivity;
import com.obrenix.hd.app.v5.DialogActivity;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.util.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AmbaCameraA12;

/** The t5 live preview on an A12 camera: connect, the preview, modes, short clips, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * JUnit creates a new card folder for each test and removes it afterwards, so files the camera
     * writes never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;
    private AmbaCameraA12 camera;
    private PreviewActivity preview;
    /**
     * The app writes these files to fixed phone paths outside the temporary folder. Tests register
     * them here, before or after they are written, so that tearDown can delete them.
     */
    private final List<File> phoneFiles = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        // The rig serves the "card" folder as the camera's card, and the camera object bound to it
        // lets tests set settings, battery, card size and the clock.
        rig = A12.rig(folder.newFolder("card"));
        camera = A12.camera(rig);
    }

    @After
    public void tearDown() {
        // The rig is stopped before the phone files are deleted. File.delete only returns false
        // for a file that was never written, so registering a path whose file never appeared is
        // harmless.
        rig.stop();
        for (File f : phoneFiles) {
            f.delete();
        }
    }

    /**
     * Opens the preview Main's connect starts and waits until its loading cover is gone and the
     * card's space is shown (the shutter waits for it), if the camera has a card.
     */
    private void openPreview() throws Exception {
        // PreviewActivity is opened with the intent that A12.connect returns for the rig.
        preview = rig.open(PreviewActivity.class, A12.connect(rig));
        waitFor("the preview uncovered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The card text only fills in when a card is inserted, so with cardInserted false
                // the wait needs only the loading cover to be gone. Otherwise the shutter test
                // would click before the space is known.
                return preview.findViewById(R.id.video_loading).getVisibility() == View.GONE
                        && (!camera.cardInserted || !text(R.id.sd_text).isEmpty());
            }
        });
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private String text(int view) {
        return ((TextView) preview.findViewById(view)).getText().toString();
    }

    /**
     * Used in both directions: true waits for the camera to start recording, false waits for it to
     * stop.
     */
    private Callable<Boolean> recording(final boolean on) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.isRecording() == on;
            }
        };
    }

    @Test
    public void mainConnectsToAnA12CameraAndOpensTheT5Preview() throws Exception {
        // The loop setting is set before connecting so that the value read at connect time reaches
        // Main.setInfo as "60s".
        camera.set("Loop_Record", "60s");
        // No preview is opened here; the asserts only read the static state that connecting fills
        // in.
        A12.connect(rig);
        assertTrue(GlobalApp.isNotV5);
        assertEquals("record", Main.setInfo.getSystem_mode());
        assertEquals("60s", Main.setInfo.getLoop_video());
        assertEquals("off", Main.setInfo.getBurst_capture_number());
        assertEquals("A12_V2.0.1_20190301", Main.setInfo.getSw_version());
    }

    @Test
    public void previewShowsTheCameraStateAndRecordsAClip() throws Exception {
        // A battery level of 2 is expected to show the battery_0 icon and to raise the low_power
        // toast.
        camera.battery = 2;
        openPreview();
        waitFor("space", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "16.0G".equals(text(R.id.sd_text));
            }
        });
        // The player is a static field of PreviewActivity, so it is read reflectively rather than
        // through the instance.
        MediaPlayer player = ReflectionHelpers.getStaticField(PreviewActivity.class, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals("rtsp://" + AmbaRig.HOST + "/live", player.getMedia().getUri().toString());
        assertEquals("1920x1080 30P 16:9", text(R.id.video_resolution_text));
        assertImage(R.drawable.video_normal_mode_select, preview.findViewById(R.id.video_nomal_mode));
        waitFor("the battery reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageOf(preview.findViewById(R.id.power)) == R.drawable.battery_0;
            }
        });
        // showedToast looks at every toast shown so far, not just the latest, so later toasts do
        // not hide this one.
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.low_power)));

        preview.findViewById(R.id.start).performClick();
        waitFor("recording", recording(true));
        // Advancing the camera's clock by 5 s is enough for recorded(5), which accepts any shown
        // time of 5 s or more.
        camera.elapse(5);
        waitFor("5 s shown", recorded(5));
        preview.findViewById(R.id.start).performClick();
        waitFor("the end of the recording", recording(false));
        // The first clip recorded on a fresh card is named A12C0001.MP4.
        assertEquals("A12C0001.MP4", camera.files().get(0).getName());
        assertEquals(R.drawable.iv_video_start, imageOf(preview.findViewById(R.id.start)));
        // After stopping, the timer is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.record_time).getVisibility());
    }

    private Callable<Boolean> shown(final int view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(view));
            }
        };
    }

    /** The recording time shown is at least this many seconds. */
    private Callable<Boolean> recorded(final int seconds) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text must have three colon-separated parts, or the condition stays false.
                // Hours are ignored: "00:01:05" gives 1*60+5 = 65 seconds.
                String[] hms = text(R.id.record_time).split(":");
                return hms.length == 3 && Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]) >= seconds;
            }
        };
    }

    private int photos() {
        int n = 0;
        for (File f : camera.files()) {
            // Only names ending in upper-case ".JPG" are counted, which is how the camera names
            // its photos here.
            n += f.getName().endsWith(".JPG") ? 1 : 0;
        }
        return n;
    }

    /** The camera's commands with this msg_id and param. */
    private int received(int msgId, String param) {
        int n = 0;
        for (JSONObject c : camera.received(msgId)) {
            // optString gives "" for a command without a param, so such commands never match a
            // non-empty param.
            n += param.equals(c.optString("param")) ? 1 : 0;
        }
        return n;
    }

    /** The counts the loading text shows while the condition is awaited, each once. */
    private List<String> countdown(String what, final Callable<Boolean> until) throws Exception {
        // Each poll records the loading text if it is an integer (a leading minus is allowed) and
        // differs from the last value kept. Polls of 2, 2, 1, 0, 0 therefore give [2, 1, 0]. A
        // value shown only between two polls would be missed.
        final List<String> shown = new ArrayList<String>();
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String now = text(R.id.video_loading_text);
                if (now.matches("-?\\d+") && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                    shown.add(now);
                }
                return until.call();
            }
        });
        return shown;
    }

    @Test
    public void shutterTakesAPhotoAndKeepsTheFirstUsageRecord() throws Exception {
        // Photo mode is set before opening so the preview starts in its photo layout.
        camera.set("Switch_mode", "photo");
        openPreview();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.photo_mode_status).getVisibility());
        assertImage(R.drawable.photo_mode_normal_active, preview.findViewById(R.id.photo_normal_mode));
        assertEquals("12M (4000x3000 4:3)", text(R.id.video_resolution_text));

        preview.findViewById(R.id.start).performClick();
        // The loading cover is checked right after the click, before any camera reply is
        // processed.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_loading).getVisibility());
        waitFor("the photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos() == 1 && preview.findViewById(R.id.video_loading).getVisibility() == View.GONE;
            }
        });
        // The first photo adds exactly one entry to the static usage record, and the test expects
        // its operType to be 101.
        assertEquals(1, Main.upMsgC.getUpOperationC().size());
        assertEquals(101, (int) ReflectionHelpers.getField(Main.upMsgC.getUpOperationC().get(0), "operType"));
    }

    @Test
    public void selfTimerCountsDownToThePhoto() throws Exception {
        camera.set("Switch_mode", "photo");
        // A 2 s self timer is expected to count 2, 1, 0 on the loading text before the photo
        // appears.
        camera.set("photo_selfTimer", "2s");
        openPreview();
        assertImage(R.drawable.photo_mode_self_active, preview.findViewById(R.id.photo_self_mode));

        preview.findViewById(R.id.start).performClick();
        List<String> shown = countdown("the count to 0 and the photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when 0 is shown and the photo exists, so the countdown
                // captures the whole count.
                return "0".equals(text(R.id.video_loading_text)) && photos() == 1;
            }
        });
        assertEquals("[2, 1, 0]", shown.toString());
    }

    @Test
    public void autoShootCountsDownUntilTheCameraEndsIt() throws Exception {
        camera.set("Switch_mode", "photo");
        camera.set("photo_autoShoot", "3s");
        openPreview();
        assertImage(R.drawable.photo_mode_time_active, preview.findViewById(R.id.photo_time_mode));

        preview.findViewById(R.id.start).performClick();
        // Waiting only until "2" appears gives [3, 2] for the 3 s interval.
        List<String> shown = countdown("the count", shown(R.id.video_loading_text, "2"));
        assertEquals("[3, 2]", shown.toString());
        // Blocks until the camera has received one command 769.
        rig.waitForCommand(769, 1);
        // A second shutter press during the auto shoot only shows a please_wait toast; the next
        // assert checks that no second 769 command was sent.
        preview.findViewById(R.id.start).performClick();
        assertEquals(preview.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(1, camera.received(769).size());

        // Six more simulated seconds plus a press of the camera's own shutter end the auto shoot.
        // Three photos are expected by then, and the loading text must be back to its normal
        // wording.
        camera.elapse(6);
        camera.pressShutter();
        waitFor("the end of the count and the live view back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos() == 3 && preview.findViewById(R.id.video_loading).getVisibility() == View.GONE
                        && preview.getString(R.string.video_layout_loading).equals(text(R.id.video_loading_text));
            }
        });
        assertEquals(R.drawable.iv_video_start, imageOf(preview.findViewById(R.id.start)));
    }

    @Test
    public void recordingStartedAndEndedOnTheCameraIsFollowedAndTheLiveViewRestarts() throws Exception {
        openPreview();
        // The recording is started on the camera itself, not through the app, so the preview must
        // follow the camera's notification.
        camera.pressShutter();
        waitFor("the recording shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageOf(preview.findViewById(R.id.start)) == R.drawable.iv_video_stop;
            }
        });
        camera.elapse(3);
        waitFor("3 s shown", recorded(3));

        camera.pressShutter();
        waitFor("the live view restarted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The live view restart is detected as a second command 259 with param none_force,
                // together with the start button leaving its stop image.
                return received(259, "none_force") == 2 && imageOf(preview.findViewById(R.id.start)) != R.drawable.iv_video_stop;
            }
        });
        assertEquals(R.drawable.iv_video_start, imageOf(preview.findViewById(R.id.start)));
        // The camera-side recording leaves exactly one file on the card.
        assertEquals(1, camera.files().size());
    }

    @Test
    public void resolutionPickedInTheDialogIsSetOnTheCamera() throws Exception {
        openPreview();
        preview.findViewById(R.id.video_resolution_text).performClick();
        // started returns the intent the preview launched. The test opens that screen itself and
        // hands its result back with receiveResult, since the result is not delivered between the
        // two activities on its own.
        Intent pick = started(preview, DialogActivity.class);
        assertEquals("1920x1080 30P 16:9", pick.getStringExtra(AppConstant.OPTION_CURRENT_KEY));
        DialogActivity dialog = rig.open(DialogActivity.class, pick);
        ListView options = (ListView) dialog.findViewById(R.id.set_list);
        // Item 1 of the resolution list is expected to be "2560x1440 30P 16:9".
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(preview).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        waitFor("the new resolution", shown(R.id.video_resolution_text, "2560x1440 30P 16:9"));
        assertEquals("2560x1440 30P 16:9", camera.get("video_resolution"));
    }

    /** Opens the mode screen from this button and returns its intent and screen. */
    private SelectModeActivity pickMode(int button, Intent[] intent) throws Exception {
        preview.findViewById(button).performClick();
        intent[0] = started(preview, SelectModeActivity.class);
        return rig.open(SelectModeActivity.class, intent[0]);
    }

    private void choose(SelectModeActivity select, int mode, Intent intent) {
        select.findViewById(mode).performClick();
        // Picking a mode must finish the mode screen; only then is its result code and intent
        // passed to the preview.
        assertTrue(select.isFinishing());
        shadowOf(preview).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void modePickedOnTheModeScreenIsSetOnTheCameraAndShown() throws Exception {
        openPreview();
        Intent[] intent = new Intent[1];
        SelectModeActivity select = pickMode(R.id.iv_modle, intent);
        // The mode screen opened from iv_modle hides the video row, and burst is shown as disabled
        // until it is picked.
        assertEquals(View.GONE, select.findViewById(R.id.video_ll).getVisibility());
        assertImage(R.drawable.click_photo_burst3_disable, select.findViewById(R.id.photo_burst_iv));
        choose(select, R.id.photo_burst_iv, intent[0]);

        waitFor("the burst mode shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageOf(preview.findViewById(R.id.photo_burst_mode)) == R.drawable.photo_mode_burst_3_active;
            }
        });
        // Picking burst moves the camera to sys_mode capture with rec_mode burst, and the preview
        // shows the photo resolution.
        assertEquals("capture", camera.get("sys_mode"));
        assertEquals("burst", camera.get("rec_mode"));
        assertEquals("12M (4000x3000 4:3)", text(R.id.video_resolution_text));
        // Reopening the mode screen shows burst as the active choice.
        assertImage(R.drawable.burst_3_active, pickMode(R.id.iv_modle, intent).findViewById(R.id.photo_burst_iv));
    }

    @Test
    public void quickClipIsRefusedAboveThreeThousandPixelsWide() throws Exception {
        // A width of 3840 is above the 3000-pixel limit, so picking the 10 s clip must be refused
        // with a resolution_edit toast, leaving the 10 s icon unselected.
        camera.set("video_resolution", "3840x2160 30P 16:9");
        openPreview();
        Intent[] intent = new Intent[1];
        choose(pickMode(R.id.iv_modle_video, intent), R.id.video_10, intent[0]);
        assertEquals(preview.getString(R.string.resolution_edit), ShadowToast.getTextOfLatestToast());
        assertImage(R.drawable.video_10s, preview.findViewById(R.id.video_10s_mode));
    }

    /** Picks a video mode on the mode screen and starts recording in it. */
    private void recordIn(int mode) throws Exception {
        openPreview();
        Intent[] intent = new Intent[1];
        choose(pickMode(R.id.iv_modle_video, intent), mode, intent[0]);
        preview.findViewById(R.id.start).performClick();
        waitFor("recording", recording(true));
    }

    /** Says yes to editing the clip; the file it is downloaded to. */
    private File editClip() throws Exception {
        waitFor("the edit question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // The clip is downloaded to a fixed name under savePath. Its folder is created and the
        // file registered for cleanup before "yes" is clicked.
        File download = new File(AppConstant.NetworkConstant.savePath + "A12C0001.MP4");
        download.getParentFile().mkdirs();
        phoneFiles.add(download);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return download;
    }

    @Test
    public void quickClipStopsAfterNineSecondsDownloadsAndOpensTheEditor() throws Exception {
        recordIn(R.id.video_10);
        assertImage(R.drawable.video_10s_select, preview.findViewById(R.id.video_10s_mode));
        // No stop is clicked here; after 10 simulated seconds the camera is expected to stop by
        // itself.
        camera.elapse(10);
        waitFor("the camera to stop", recording(false));
        File download = editClip();

        Intent editor = started(preview, MediaPreviewActivity.class);
        assertEquals("A12C0001.MP4", editor.getStringExtra("file_name"));
        // The downloaded file must match the card's clip byte for byte.
        assertArrayEquals(Files.readAllBytes(camera.files().get(0).toPath()), Files.readAllBytes(download.toPath()));
        // The editor receives the path of a further, converted file, which is also registered for
        // cleanup.
        File converted = new File(editor.getStringExtra("path"));
        phoneFiles.add(converted);
        assertTrue(converted.length() > 0);
    }

    @Test
    public void freeCutRefusesAStopBeforeThirtySecondsAndOpensTheCutter() throws Exception {
        recordIn(R.id.video_free);
        // At 10 s a stop is refused with the video_free_recording toast and the camera keeps
        // recording; a further 25 s brings it to 35 s, past the limit.
        camera.elapse(10);
        waitFor("10 s shown", recorded(10));
        preview.findViewById(R.id.start).performClick();
        assertEquals(preview.getString(R.string.video_free_recording), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isRecording());

        camera.elapse(25);
        waitFor("35 s shown", recorded(35));
        preview.findViewById(R.id.start).performClick();
        waitFor("the camera to stop", recording(false));
        editClip();

        Intent cutter = started(preview, VideoNewCutActivity.class);
        // The cutter receives the clip duration in milliseconds, at least 35 s × 1000.
        assertTrue(cutter.getLongExtra("file_duration", 0) >= 35000L);
        File converted = new File(cutter.getStringExtra("path"));
        phoneFiles.add(converted);
        assertTrue(converted.length() > 0);
    }

    @Test
    public void backAsksThenEndsTheSessionAndShowsTheUsageRecordScreen() throws Exception {
        openPreview();
        // onKeyDown is called directly with a back key event, which shows the confirmation dialog.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.stop_camera_connect), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming sends one command 258 before the upload screen starts and the preview
        // finishes.
        rig.waitForCommand(258, 1);
        started(preview, UploadActivity.class);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void lowSpaceWarnsAndTheShutterSendsNothing() throws Exception {
        // 400 × 1024 KB is 409600 KB, which the preview shows as "0.4G", below the level that
        // raises the no_storage toast.
        camera.cardKb = 400 * 1024;
        openPreview();
        waitFor("space", shown(R.id.sd_text, "0.4G"));
        assertTrue(ShadowToast.showedToast(preview.getString(R.string.no_storage)));

        preview.findViewById(R.id.start).performClick();
        assertEquals(preview.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        // The 300 ms pause gives a wrongly sent command time to arrive before the count of command
        // 513 is checked.
        Thread.sleep(300);
        assertEquals(0, camera.received(513).size());
    }

    @Test
    public void missingCardStopsTheShutter() throws Exception {
        camera.cardInserted = false;
        openPreview();
        preview.findViewById(R.id.start).performClick();
        assertEquals(preview.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        // Without a card the space text stays empty, which is why openPreview does not wait for it
        // in that case.
        assertEquals("", text(R.id.sd_text));
        Thread.sleep(300);
        assertEquals(0, camera.received(513).size());
    }

    @Test
    public void settingsReplyWithoutItsListChangesNothing() throws Exception {
        openPreview();
        // A msg_id 3 reply with rval 0 but no list is fed straight into onReceiveMessage; the
        // connect-time state must stay as it was.
        preview.onReceiveMessage(new CameraMessage(3, preview), new JSONObject().put("rval", 0).put("msg_id", 3));
        assertTrue(GlobalApp.isNotV5);
        assertEquals("record", Main.setInfo.getSystem_mode());
    }

    @Test
    public void liveViewIsShownOnTheNewViewWhenTheScreenTurns() throws Exception {
        openPreview();
        // A copy of the current configuration, turned to landscape, is passed straight to
        // onConfigurationChanged.
        Configuration turned = new Configuration(preview.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        preview.onConfigurationChanged(turned);
        MediaPlayer player = ReflectionHelpers.getStaticField(PreviewActivity.class, "mediaPlayer");
        // The VLC output is read reflectively: it must point at the new main_surface view and be
        // attached again.
        assertSame(preview.findViewById(R.id.main_surface), ReflectionHelpers.getField(player.getVLCVout(), "videoView"));
        assertTrue((Boolean) ReflectionHelpers.getField(player.getVLCVout(), "attached"));
    }
}
