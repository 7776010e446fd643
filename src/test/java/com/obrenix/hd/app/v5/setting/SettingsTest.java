/*
 * Checks SettingActivity against the AmbaRig camera. setUp connects, opens the screen and waits
 * until the settings list is filled, and tests then find rows by name with rowOf and tap them.
 * Option pickers run in DialogActivity. pickInDialog opens it with the Intent the settings screen
 * started, then either confirms a colour choice or passes the dialog's result back through
 * receiveResult. Effects are checked on the rig's camera values and received commands, on
 * Main.setInfo, on shared preferences and on toasts. tearDown restores GlobalApp's static colours
 * because the colour test changes them for the whole process.
 */
package com.obrenix.hd.app.v5.setting;

import static com.obrenix.hd.app.v5.AmbaRig.started;
import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.DialogActivity;
import com.obrenix.hd.app.v5.entity.SettingEntity;
import com.obrenix.hd.app.v5.util.AppConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The camera's settings, its Wi-Fi, its SD card and the app colour. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;
    private SettingActivity settings;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        // The card starts empty; tests that need files add them with cardFile.
        rig = new AmbaRig(folder.newFolder("card"));
        rig.connect();
        settings = rig.open(SettingActivity.class);
        rows = (ListView) settings.findViewById(R.id.setting_list);
        waitFor("the settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring both settled and a non-empty adapter means rows exist before any
                // lookup by name.
                return AmbaRig.settled(settings) && rows.getAdapter().getCount() > 0;
            }
        });
    }

    @After
    public void tearDown() {
        rig.stop();
        // The colours are static fields, so without this reset a colour picked in one test would
        // carry into later tests.
        GlobalApp.BgColor = R.color.black;
        GlobalApp.BgColorLight = R.color.black_light;
    }

    private SettingEntity row(int i) {
        return (SettingEntity) rows.getAdapter().getItem(i);
    }

    /**
     * Does a linear search over the SettingEntity names. Group headers are rows too, so tab titles
     * can be found the same way. A missing name fails the test with that name.
     */
    private int rowOf(String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (row(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void tapRow(String name) {
        int i = rowOf(name);
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
    }

    /**
     * Clicks the positive button, then idles the main looper so the work the click posts has run
     * before the caller asserts.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * item is the option's position in set_list. A colour picker (OPTION_COLOR_KEY true) is
     * confirmed through its dialog. For any other picker, the result DialogActivity set is handed
     * to the settings screen with receiveResult.
     */
    private void pickInDialog(Intent intent, int item) {
        DialogActivity dialog = rig.open(DialogActivity.class, intent);
        ListView options = (ListView) dialog.findViewById(R.id.set_list);
        options.performItemClick(options.getAdapter().getView(item, null, options), item, item);
        if (intent.getBooleanExtra(AppConstant.OPTION_COLOR_KEY, false)) {
            yes();
        } else {
            shadowOf(settings).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        }
    }

    @Test
    public void settingsAreListedInGroupsAndAnOptionPickedIsSet() throws Exception {
        // Row 0 is the video tab's header, not a setting.
        assertEquals(settings.getString(R.string.setting_tab_video), row(0).getName());
        assertEquals("1920x1080 30P 16:9", row(rowOf("video_resolution")).getResult());
        assertEquals("V1.0.3", row(rowOf("sw_version")).getResult());
        assertTrue(rowOf("photo_size") > rowOf(settings.getString(R.string.setting_tab_photo)));
        // camera_clock must come directly after led_mode.
        assertEquals(rowOf("led_mode") + 1, rowOf("camera_clock"));

        tapRow("photo_size");
        Intent pick = started(settings, DialogActivity.class);
        List<?> offered = (List<?>) pick.getSerializableExtra(AppConstant.SET_OPTION_KEY);
        // photo_size offers three values, and the current one is 12M. Picking index 1 sets it to
        // 8M.
        assertEquals(3, offered.size());
        assertEquals("12M (4000x3000 4:3)", pick.getStringExtra(AppConstant.OPTION_CURRENT_KEY));
        pickInDialog(pick, 1);

        // The new value reaches the camera asynchronously, and the row shows it only after the
        // screen settles.
        waitFor("the new size listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AmbaRig.settled(settings) && "8M (3264x2448 4:3)".equals(row(rowOf("photo_size")).getResult());
            }
        });
        assertEquals("8M (3264x2448 4:3)", rig.camera.get("photo_size"));
        assertEquals("8M (3264x2448 4:3)", Main.setInfo.getPhoto_size());
        assertEquals(settings.getString(R.string.setting_ok), ShadowToast.getTextOfLatestToast());

        // Confirming the clock row sends a second command of type 2. waitForCommand(2, 2) waits
        // for both, and the second one names camera_clock.
        tapRow("camera_clock"); // the clock row sends the phone's time
        yes();
        rig.waitForCommand(2, 2);
        assertEquals("camera_clock", rig.camera.received(2).get(1).optString("type"));
    }

    @Test
    public void wifiNameAndPasswordAreSetAndTheCameraWifiRestarts() throws Exception {
        tapRow("wifi_ssid");
        WifiSettingActivity wifi = rig.open(WifiSettingActivity.class, started(settings, WifiSettingActivity.class));
        ((EditText) wifi.findViewById(R.id.wifi_name)).setText("");
        // An empty name is refused with the wifi_name_msg toast once the save is confirmed.
        wifi.findViewById(R.id.title_save).performClick();
        yes();
        assertEquals(wifi.getString(R.string.wifi_name_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.wifi_name)).setText("MYCAM");
        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("");
        // A name without a password is refused with the wifi_pwd_msg toast.
        wifi.findViewById(R.id.title_save).performClick();
        yes();
        assertEquals(wifi.getString(R.string.wifi_pwd_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) wifi.findViewById(R.id.wifi_pwd)).setText("87654321");
        // With both fields filled, the save sends command 0x601. The camera then holds the new
        // name and password, and the password is also stored under "pwd" in CAMERAINFO.
        wifi.findViewById(R.id.title_save).performClick();
        yes();
        rig.waitForCommand(0x601, 1);
        assertEquals("MYCAM", rig.camera.get("wifi_ssid"));
        assertEquals("87654321", rig.camera.get("wifi_password"));
        assertEquals("87654321", wifi.getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE).getString("pwd", ""));
    }

    @Test
    public void sdCardShowsItsSpaceAndFormattingEmptiesIt() throws Exception {
        // The file is 2 MB on a card reported as 16.0G. That is too small to change the
        // one-decimal gigabyte figure or the whole percent, so the screen shows full free space
        // and 0%.
        AmbaRig.cardFile(new java.io.File(folder.getRoot(), "card"), "A.JPG", new byte[2 * 1024 * 1024], 0);
        tapRow("sdcard_need_format");
        SdCardSettingActivity card = rig.open(SdCardSettingActivity.class, started(settings, SdCardSettingActivity.class));
        final TextView space = (TextView) card.findViewById(R.id.space);
        waitFor("the space", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return space.getText().toString().equals("Free 16.0G of 16.0G");
            }
        });
        assertEquals("0%", ((TextView) card.findViewById(R.id.percent)).getText().toString());

        card.findViewById(R.id.sendformat).performClick();
        yes();
        // Formatting sends command 4 with param "D:", after which the card holds no files.
        rig.waitForCommand(4, 1);
        waitFor("the format", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.getString(R.string.format_sdcard).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, rig.camera.files().size());
        assertEquals("D:", rig.camera.received(4).get(0).optString("param"));
    }

    @Test
    public void sdCardUsedShareIsTheOnlyOneShownWhenTheStatusReplyComesDuringTheSpaceQuery() throws Exception {
        // With cardKb at 4096, the 2 MB file (2048 KB) fills half the card, so the expected share
        // is 50%.
        rig.camera.cardKb = 4096;
        AmbaRig.cardFile(new java.io.File(folder.getRoot(), "card"), "A.JPG", new byte[2 * 1024 * 1024], 0);
        tapRow("sdcard_need_format");
        SdCardSettingActivity card = rig.open(SdCardSettingActivity.class, started(settings, SdCardSettingActivity.class));
        final TextView percent = (TextView) card.findViewById(R.id.percent);
        final List<String> shown = new ArrayList<String>();
        // Records every text the percent view takes, so any other value shown before 50% would be
        // caught.
        percent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        waitFor("the space", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return percent.getText().toString().equals("50%");
            }
        });
        // Every recorded value must be 50%. The failure message prints the whole list.
        for (String p : shown) {
            assertEquals(shown.toString(), "50%", p);
        }
    }

    @Test
    public void appColourRowChangesTheColourAndClosesTheCameraScreens() throws Exception {
        tapRow(settings.getString(R.string.base_color));
        Intent colours = started(settings, DialogActivity.class);
        assertTrue(colours.getBooleanExtra(AppConstant.OPTION_COLOR_KEY, false));
        // Picking entry 2 makes BgColor equal to ListBg entry 2 and stores that value in
        // APPBGCOLOR. The settings screen then finishes.
        pickInDialog(colours, 2);

        assertEquals((int) GlobalApp.ListBg.get(2), GlobalApp.BgColor);
        assertEquals((int) GlobalApp.ListBg.get(2), settings.getSharedPreferences(AppConstant.APPBGCOLOR, Context.MODE_PRIVATE)
                .getInt(AppConstant.APPBGKEY, 0));
        assertTrue(settings.isFinishing());
    }
}
