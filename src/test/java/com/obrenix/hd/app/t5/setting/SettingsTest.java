/*
 * Runs the t5 settings screens against a camera and card folder made by A12 and linked by
 * A12.connect before each test, with every opened screen and the camera ended by rig.stop
 * afterwards. Helpers find rows in the settings list by name, tap them, confirm the latest alert
 * dialog and count the set commands (msg_id 2) the camera received for a key. Replies arrive on
 * other threads, so tests step the main looper with waitFor until the wait view is hidden or a
 * value or toast appears. They then compare what the list shows with what the camera,
 * Main.setInfo, toasts and preferences hold.
 */
package com.obrenix.hd.app.t5.setting;

import static com.obrenix.hd.app.v5.AmbaRig.imageOf;
import static com.obrenix.hd.app.v5.AmbaRig.settled;
import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.t5.A12;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.DialogActivity;
import com.obrenix.hd.app.v5.connect.lib.CameraMessage;
import com.obrenix.hd.app.v5.entity.SettingEntity;
import com.obrenix.hd.app.v5.util.AppConstant;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AmbaCameraA12;

/** The t5 settings on an A12 camera: the settings list, its Wi-Fi dialog, clock, SD card, Wi-Fi screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;
    private AmbaCameraA12 camera;
    /**
     * settings and rows belong to the last screen opened by openSettings. The row helpers read
     * rows, so openSettings must run before them.
     */
    private SettingActivity settings;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        // The card folder sits under the rule's temporary root, so a test can place files on the
        // card by path, as the SD card test does.
        rig = A12.rig(folder.newFolder("card"));
        camera = A12.camera(rig);
        A12.connect(rig);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private void openSettings() throws Exception {
        settings = rig.open(SettingActivity.class);
        rows = (ListView) settings.findViewById(R.id.setting_list);
        // Both a hidden wait view and at least one row are required. This keeps the wait from
        // ending while the wait view is hidden but the list is still empty.
        waitFor("the settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settled(settings) && rows.getAdapter().getCount() > 0;
            }
        });
    }

    /**
     * Casts the adapter item, so every row must be a SettingEntity, group headers included; the
     * first test reads the headers' names as well.
     */
    private SettingEntity row(int i) {
        return (SettingEntity) rows.getAdapter().getItem(i);
    }

    /**
     * Searches the rows in order and returns the result of the first row with this name. A missing
     * name fails the test instead of returning null.
     */
    private String value(String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (row(i).getName().equals(name)) {
                return row(i).getResult();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void tapRow(String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (row(i).getName().equals(name)) {
                // Builds the row's view and passes its position as both position and id, the
                // values the list's item click listener receives.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Clicks the positive button of the most recent alert dialog. It then runs the main looper
     * until idle, so whatever the click posted has run before the test goes on.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types into the Wi-Fi dialog's field and confirms. */
    private static void enter(int field, String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(field)).setText(text);
        yes();
    }

    /** The settings of this key the camera was sent. */
    private int sets(String type) {
        int n = 0;
        // Each received msg_id 2 command whose type equals the key adds one, so 0 means no set
        // command for that key was sent.
        for (JSONObject c : rig.camera.received(2)) {
            n += type.equals(c.optString("type")) ? 1 : 0;
        }
        return n;
    }

    private static void waitForFinish(final Activity screen) throws Exception {
        // isFinishing turns true as soon as the screen calls finish, before it is destroyed.
        waitFor("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void settingsAreListedInGroupsAndAnOptionPickedIsSet() throws Exception {
        // Battery level 4 must show as the battery_2 image, checked once the battery reply has
        // arrived.
        camera.battery = 4;
        openSettings();
        List<String> names = new ArrayList<String>();
        // The first twelve rows are the video group header, five video keys, the photo group
        // header and five photo keys. Their order is checked as one string.
        for (int i = 0; i < 12; i++) {
            names.add(row(i).getName());
        }
        assertEquals("[" + settings.getString(R.string.setting_tab_video) + ", video_quality, video_stamp, video_resolution, "
                + "video_timelapse, Loop_Record, " + settings.getString(R.string.setting_tab_photo) + ", photo_size, photo_stamp, "
                + "photo_autoShoot, photo_selfTimer, photo_burstRate]", names.toString());
        assertEquals("V2.0.1", value("sw_version"));
        // The battery image comes from a separate reply after the list, so it is polled rather
        // than asserted at once.
        waitFor("the battery reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageOf(settings.findViewById(R.id.power)) == R.drawable.battery_2;
            }
        });

        // Tapping an option row must open DialogActivity with 7 choices for video_timelapse and
        // send exactly one command with msg_id 260.
        tapRow("video_timelapse");
        Intent pick = started(settings, DialogActivity.class);
        assertEquals(7, ((List<?>) pick.getSerializableExtra(AppConstant.SET_OPTION_KEY)).size());
        assertEquals(1, rig.camera.received(260).size());
        // The dialog is opened by hand from the captured intent. Its result code and intent are
        // then delivered back to the settings screen with receiveResult, because Robolectric does
        // not pass results between screens on its own.
        DialogActivity dialog = rig.open(DialogActivity.class, pick);
        ListView options = (ListView) dialog.findViewById(R.id.set_list);
        // Option index 1 is the value 1s, as the checks below show.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(settings).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        // The list is refilled on another thread after the change, so settled is required as well,
        // to avoid reading a list that is being rebuilt.
        waitFor("the new value listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settled(settings) && "1s".equals(value("video_timelapse"));
            }
        });
        // The pick must reach the camera, the shared Main.setInfo copy and the user, as the
        // setting_ok toast.
        assertEquals("1s", camera.get("video_timelapse"));
        assertEquals("1s", Main.setInfo.getTimelapse_video());
        assertEquals(settings.getString(R.string.setting_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiNameAndPasswordKeepTheirLengthsAndAChangeClosesTheCameraScreens() throws Exception {
        openSettings();
        tapRow("wifi_password");
        // Seven characters are too short, so the password_limit toast must appear.
        enter(R.id.wifi_password, "1234567");
        assertEquals(settings.getString(R.string.password_limit), ShadowToast.getTextOfLatestToast());
        tapRow("wifi_ssid");
        assertEquals("AMBA_CAMERA", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.camera_name)).getText().toString());
        // Thirteen characters are too long for the name, which starts as AMBA_CAMERA.
        enter(R.id.camera_name, "CAMERA_NAME13");
        assertEquals(settings.getString(R.string.camera_name_limit), ShadowToast.getTextOfLatestToast());
        // Neither refused entry may send a set command for the name or the password.
        assertEquals(0, sets("wifi_ssid") + sets("wifi_password"));

        tapRow("wifi_ssid");
        // Twelve characters are accepted. The change must close the settings screen, set only the
        // name on the camera and show wifi_change_ok_msg.
        enter(R.id.camera_name, "CAMERA_NAME1");
        waitForFinish(settings);
        assertEquals("CAMERA_NAME1", camera.get("wifi_ssid"));
        assertEquals(0, sets("wifi_password"));
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.wifi_change_ok_msg)));
    }

    @Test
    public void clockRowSetsThePhonesTimeAndFirmwareRowOnlyTells() throws Exception {
        // Seeds an old clock so the updated value can be told apart by differing from it.
        camera.set("camera_clock", "2000-01-01 00:00:00");
        openSettings();
        tapRow("sw_version");
        assertEquals(settings.getString(R.string.setting_vision_hint), ShadowToast.getTextOfLatestToast());

        tapRow("camera_clock");
        // Confirming the clock row's dialog sends a new time. The wait ends once the row shows
        // something other than the seeded value.
        yes();
        waitFor("the new clock listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settled(settings) && !"2000-01-01 00:00:00".equals(value("camera_clock"));
            }
        });
        // The last set command must be camera_clock, and its param is exactly the string the row
        // now shows.
        List<JSONObject> sets = rig.camera.received(2);
        assertEquals("camera_clock", sets.get(sets.size() - 1).optString("type"));
        assertEquals(sets.get(sets.size() - 1).optString("param"), value("camera_clock"));
    }

    @Test
    public void sdCardShowsItsSpaceAndFormatsDriveC() throws Exception {
        // Writes 2 * 1024 * 1024 = 2,097,152 zero bytes to the card, so the format has a file to
        // erase. camera.files() must be empty afterwards.
        File big = new File(folder.getRoot(), "card/AMBA/100MEDIA/A.JPG");
        java.nio.file.Files.write(big.toPath(), new byte[2 * 1024 * 1024]);
        openSettings();
        tapRow("sdcard_need_format");
        // Tapping the row must start SdCardSettingActivity; the captured intent is then opened by
        // hand.
        final SdCardSettingActivity card = rig.open(SdCardSettingActivity.class, started(settings, SdCardSettingActivity.class));
        final TextView space = (TextView) card.findViewById(R.id.space);
        waitFor("the space", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The space line is compared as one exact string; the used share must read 0%.
                return space.getText().toString().equals("Free 16.0G of 16.0G");
            }
        });
        assertEquals("0%", ((TextView) card.findViewById(R.id.percent)).getText().toString());

        card.findViewById(R.id.sendformat).performClick();
        yes();
        waitFor("the format", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.getString(R.string.format_sdcard).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The first msg_id 4 command must carry param C.
        assertEquals("C", rig.camera.received(4).get(0).optString("param"));
        assertEquals(0, camera.files().size());
    }

    @Test
    public void missingCardIsToldAndNotFormatted() throws Exception {
        // With no card the screen must show the no_sdcard toast as soon as it opens.
        camera.cardInserted = false;
        final SdCardSettingActivity card = rig.open(SdCardSettingActivity.class);
        waitFor("the no-card toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.getString(R.string.no_sdcard).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Clearing the toasts makes sure that the toast checked after the click is a new one.
        ShadowToast.reset();
        card.findViewById(R.id.sendformat).performClick();
        assertEquals(card.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        // The click with no card must send no msg_id 4 command.
        assertEquals(0, rig.camera.received(4).size());
    }

    @Test
    public void wifiScreenSetsNameThenPasswordRestartsTheWifiAndKeepsThem() throws Exception {
        // The name and password arrive as extras and are shown in the fields.
        WifiSettingActivity wifi = rig.open(WifiSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), WifiSettingActivity.class)
                .putExtra(AppConstant.WIFI_NAME_KEY, "AMBA_CAMERA").putExtra(AppConstant.WIFI_PWD_KEY, "1234567890"));
        assertEquals("1234567890", ((EditText) wifi.findViewById(R.id.wifi_pwd)).getText().toString());
        ((EditText) wifi.findViewById(R.id.wifi_name)).setText("");
        wifi.findViewById(R.id.title_save).performClick();
        yes();
        assertEquals(wifi.getString(R.string.wifi_name_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.wifi_name)).setText("NEWCAM");
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("");
        wifi.findViewById(R.id.title_save).performClick();
        yes();
        assertEquals(wifi.getString(R.string.wifi_pwd_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("87654321");
        // An eight-character password is accepted, and the save must then close the screen.
        wifi.findViewById(R.id.title_save).performClick();
        yes();

        waitForFinish(wifi);
        // Exactly one command with msg_id 0x601 must reach the camera after the save.
        rig.waitForCommand(0x601, 1);
        assertEquals(1, rig.camera.received(0x601).size());
        assertEquals("NEWCAM", camera.get("wifi_ssid"));
        assertEquals("87654321", camera.get("wifi_password"));
        // Only one wifi_ssid set arrives, so the refused tries sent nothing.
        assertEquals(1, sets("wifi_ssid"));
        // Both values are also kept in the CAMERAINFO preferences under ssid and pwd.
        assertEquals("NEWCAM", wifi.getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("ssid", ""));
        assertEquals("87654321", wifi.getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("pwd", ""));
    }

    @Test
    public void optionsRefusedByTheCameraLeaveTheListTappable() throws Exception {
        // The rig from setUp is stopped and replaced. In the new one, the camera answers
        // INVALID_VALUE to a msg_id 9 request whose param is led_mode and answers every other
        // command as usual.
        rig.stop();
        rig = new AmbaRig(new AmbaCameraA12(AmbaRig.HOST, folder.newFolder("card2")) {
            @Override
            protected synchronized JSONObject answer(int id, JSONObject cmd) throws JSONException {
                return id == 9 && "led_mode".equals(cmd.optString("param")) ? reply(id, INVALID_VALUE) : super.answer(id, cmd);
            }
        });
        A12.connect(rig);
        openSettings();
        tapRow("led_mode");
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isPopShow is read by reflection, and the wait ends once the screen has cleared
                // it after the refusal.
                return !(Boolean) ReflectionHelpers.getField(settings, "isPopShow");
            }
        });
        // A later option row must still open its dialog with 7 choices, so the refusal has not
        // left the list stuck.
        tapRow("video_timelapse");
        assertEquals(7, ((List<?>) started(settings, DialogActivity.class).getSerializableExtra(AppConstant.SET_OPTION_KEY)).size());
    }

    @Test
    public void wifiScreenWaitsForTheSessionEndWithoutHoldingTheScreen() throws Exception {
        WifiSettingActivity wifi = rig.open(WifiSettingActivity.class);
        // A reply with rval 0 to msg_id 258 is handed straight to the screen.
        wifi.onReceiveMessage(new CameraMessage(258, wifi), new JSONObject().put("rval", 0).put("msg_id", 258));
        // Running only the work posted so far must not close the screen. The close must come from
        // work delayed on the main looper, which running it for 5 seconds reaches.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifi.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(wifi.isFinishing());
    }
}
