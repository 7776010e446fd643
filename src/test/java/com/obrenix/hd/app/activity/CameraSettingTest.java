/*
 * Tests the SunPlus camera's settings screen against the WificamCamera SDK state, reset before
 * each test. openSettings reaches CameraSetting through CameraMain's settings button. Helpers find
 * a row by its display name, read its value view, tap it, and pick a choice from the AlertDialog
 * list that opens. The tests check that a pick writes through CameraProperties and updates the
 * row, and that conflicting modes clear each other. They also cover the switch, formatting on a
 * live and a lost camera, and the Wi-Fi name and password checks. The static isFormat flag and
 * GlobalApp.filesList are reset in setUp because the format tests read them.
 */
package com.obrenix.hd.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamCamera;
import com.obrenix.app.R;
import com.obrenix.app.controller.UIDisplayResource;
import com.obrenix.app.controller.sdkApi.CameraProperties;
import com.obrenix.app.controller.sdkApi.SDKSession;
import com.obrenix.hd.app.common.GlobalApp;
import com.tortetec.util.FileEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SunPlus camera's settings screen reads and writes the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingTest {

    /**
     * The shared properties object; tests read it after each action to see what reached the
     * camera.
     */
    private final CameraProperties camera = CameraProperties.getInstance();
    private CameraSetting setting;
    private ListView list;

    @Before
    public void setUp() {
        // The camera is reset before the session is prepared, so every test sees the same default
        // values.
        WificamCamera.reset();
        SDKSession.prepareSession();
        UIDisplayResource.getInstance().initUIDisplayResource();
        CameraSetting.isFormat = false;
        GlobalApp.filesList.clear();
        // One entry is listed so a format's emptying is visible, and the failure test can count it
        // still there.
        GlobalApp.filesList.add(new FileEntity());
    }

    /** From the SunPlus main screen's settings button, with the preview left behind. */
    private void openSettings() {
        ActivityController<CameraMain> main = Robolectric.buildActivity(CameraMain.class).setup();
        // The settings screen is reached the way a user would reach it, from the main screen's
        // button.
        main.get().findViewById(R.id.setting).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped, as it would be behind the settings screen.
        main.pause().stop();
        setting = Robolectric.buildActivity(CameraSetting.class, intent).setup().get();
        list = (ListView) setting.findViewById(R.id.listView);
    }

    @Test
    public void rowsShowTheCameraValuesAndAPickWritesIt() {
        openSettings();
        // These values come from the reset camera, before anything is written.
        assertEquals("1080P 60fps", shown(R.string.setting_video_resolution));
        assertEquals("12M(4000x3000)", shown(R.string.setting_photo_resolution));
        assertEquals("Off", shown(R.string.setting_self_timer));
        assertEquals("Auto", shown(R.string.setting_white_balance));

        tap(R.string.setting_white_balance);
        pick("Cloudy");
        // Cloudy is written as white balance value 3, and the row shows the new name.
        assertEquals(3, camera.getCurrentWhiteBalance());
        assertEquals("Cloudy", shown(R.string.setting_white_balance));
        assertEquals(setting.getString(R.string.stream_set_complete), ShadowToast.getTextOfLatestToast());

        assertEquals("50Hz", shown(R.string.setting_power_supply));
        tap(R.string.setting_power_supply);
        pick("60Hz");
        // 60Hz is written as light frequency value 2.
        assertEquals(2, camera.getCurrentLightFrequency());
        assertEquals("60Hz", shown(R.string.setting_power_supply));
    }

    @Test
    public void timeLapseAndSlowMotionGiveWayToA30fpsVideoSize() {
        openSettings();
        tap(R.string.setting_time_lapse);
        pick("5 Sec");
        assertEquals(5, camera.getCurrentTimeLapseInterval());
        assertEquals("5 Sec", shown(R.string.setting_time_lapse));
        // Both the video and the photo time-lapse rows show the interval just written.
        assertEquals("5 Sec", shown(R.string.setting_photo_timelapse));
        tap(R.string.slowmotion);
        pick("On");
        assertEquals(1, camera.getCurrentSlowMotion());

        tap(R.string.setting_video_resolution);
        pick("2.7K 30fps");
        // A 30fps size writes 2704x1524 30, zeroes the time-lapse interval and slow motion, and
        // disables all three rows.
        assertEquals("2704x1524 30", camera.getCurrentVideoSize());
        assertEquals(0, camera.getCurrentTimeLapseInterval());
        assertEquals(0, camera.getCurrentSlowMotion());
        assertFalse(list.getAdapter().isEnabled(row(R.string.setting_time_lapse)));
        assertFalse(list.getAdapter().isEnabled(row(R.string.setting_photo_timelapse)));
        assertFalse(list.getAdapter().isEnabled(row(R.string.slowmotion)));
    }

    @Test
    public void selfTimerAndBurstExcludeEachOther() {
        // Burst is set before the screen opens, so the self-timer pick below has to turn it off.
        camera.setCurrentBurst(5);
        openSettings();
        tap(R.string.setting_self_timer);
        pick("5s");
        // 5s is stored as a 5000 ms capture delay and forces the burst count to 1.
        assertEquals(5000, camera.getCurrentCaptureDelay());
        assertEquals(1, camera.getCurrentBurstNum());

        tap(R.string.setting_photo_burst);
        assertEquals(Arrays.asList("Off", "3", "5"), items()); // the last of more than two is left out
        pick("3");
        assertEquals(3, camera.getCurrentBurstNum());
        // Picking a burst of 3 in turn sets the capture delay to 0.
        assertEquals(0, camera.getCurrentCaptureDelay());
        assertEquals("3", shown(R.string.setting_photo_burst));
    }

    @Test
    public void upsideDownSwitchAndDateStampWriteTheCamera() {
        openSettings();
        int pos = row(R.string.setting_upside_down);
        // getView builds a fresh row, and clicking its switch runs the listener the adapter
        // attached.
        Switch switcher = (Switch) list.getAdapter().getView(pos, null, list).findViewById(R.id.switcher);
        assertFalse(switcher.isChecked());
        switcher.performClick();
        assertEquals(1, camera.getCurrentUpsideDown());
        assertEquals(setting.getString(R.string.stream_set_complete), ShadowToast.getTextOfLatestToast());

        tap(R.string.setting_date_stamp);
        pick("Date & time");
        // Date & time is written as date stamp value 3.
        assertEquals(3, camera.getCurrentDateStamp());
        assertEquals("Date & time", shown(R.string.setting_date_stamp));
    }

    @Test
    public void formatEmptiesTheCardAndTheFileList() {
        openSettings();
        tap(R.string.setting_format);
        confirm();
        assertTrue(CameraSetting.isFormat);
        assertTrue(GlobalApp.filesList.isEmpty());
        assertEquals(setting.getString(R.string.setting_formatted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatFailsWhenTheCameraIsGone() {
        openSettings();
        // With the camera switched off, the format fails: isFormat stays false and the list keeps
        // its one entry.
        WificamCamera.switchOff();
        tap(R.string.setting_format);
        confirm();
        assertFalse(CameraSetting.isFormat);
        assertEquals(1, GlobalApp.filesList.size());
        assertEquals(setting.getString(R.string.dialog_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiNameAndPasswordAreCheckedWrittenSavedAndTheAppExits() {
        openSettings();
        // A 13-character name is refused with the name limit toast.
        wifiDialog("ABCDEFGHIJKLM", "12345678");
        assertEquals(setting.getString(R.string.camera_name_limit), ShadowToast.getTextOfLatestToast());
        // A 7-character password is refused with the password limit toast.
        wifiDialog("MYCAM", "1234567");
        assertEquals(setting.getString(R.string.password_limit), ShadowToast.getTextOfLatestToast());
        // Neither refusal changed the camera's SSID.
        assertEquals("WIFICAM", camera.getCameraSsid());

        // A 5-character name with a 10-character password passes, is written to the camera and is
        // saved to the camerainfo preferences.
        wifiDialog("MYCAM", "abcdefghij");
        assertEquals("MYCAM", camera.getCameraSsid());
        assertEquals("abcdefghij", camera.getCameraPassword());
        SharedPreferences saved = setting.getSharedPreferences("camerainfo", Context.MODE_PRIVATE);
        assertEquals("MYCAM", saved.getString("ssid", ""));
        assertEquals("abcdefghij", saved.getString("pwd", ""));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(setting.getString(R.string.wifi_change_ok_msg1), shadowOf(done).getMessage().toString());
        // Confirming the closing dialog finishes the settings screen once the looper runs.
        confirm();
        ShadowLooper.idleMainLooper();
        assertTrue(setting.isFinishing());
    }

    private void wifiDialog(String name, String password) {
        tap(R.string.setting_wifi_config);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.camera_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.wifi_password)).setText(password);
        confirm();
    }

    /**
     * Scans the adapter for the row whose displayName matches the string; a missing row fails the
     * test with its name.
     */
    private int row(int nameId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (setting.getString(nameId).equals(((CameraSetting.SettingItem) adapter.getItem(i)).displayName)) {
                return i;
            }
        }
        throw new AssertionError("no row " + setting.getString(nameId));
    }

    /** The value the row shows. */
    private String shown(int nameId) {
        // Builds a fresh view from the adapter's current data, so it reflects the latest write,
        // not a stale on-screen view.
        View view = list.getAdapter().getView(row(nameId), null, list);
        return ((TextView) view.findViewById(R.id.tvValue)).getText().toString();
    }

    private void tap(int nameId) {
        int pos = row(nameId);
        // Clicks with a newly built view, passing the position as the id too, then idles so the
        // handler's dialog appears.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private List<String> items() {
        List<String> items = new ArrayList<String>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    private void pick(String option) {
        // Fails with the list of choices when the option is missing; otherwise clicks it and idles
        // so the write and refresh run.
        int index = items().indexOf(option);
        assertTrue(option + " not in " + items(), index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
