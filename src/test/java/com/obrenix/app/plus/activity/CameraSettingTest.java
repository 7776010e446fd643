/*
 * Drives CameraSetting against an UnSession camera. setUp connects, taps the camera screen's
 * setting button, takes the intent that click started, stops the camera screen and builds
 * CameraSetting from that intent, then waits for its 14 rows. The helpers read a row's
 * optionValue, tap a row to get the dialog it opens, and choose an option and wait until the
 * rebuilt list shows it. The tests cover the values shown, that each row's pick reaches its own
 * field of GlobalApp.configs, card format, and the Wi-Fi name and password dialog.
 */
package com.obrenix.app.plus.activity;

import static com.obrenix.app.plus.activity.UnSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obrenix.app.R;
import com.obrenix.hd.app.activity.Main;
import com.obrenix.hd.app.common.GlobalApp;
import com.rp.rptool.model.RPDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

/** The UN camera's settings. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingTest {
    private UnSession un;
    private ActivityController<CameraMain> camera;
    private CameraSetting s;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        un = new UnSession();
        camera = un.connect();
        camera.get().findViewById(R.id.setting).performClick();
        Intent intent = UnSession.started(camera.get());
        // The camera screen is paused and stopped but not destroyed while settings are open;
        // tearDown destroys it.
        camera.pause().stop();
        s = Robolectric.buildActivity(CameraSetting.class, intent).setup().get();
        list = (ListView) s.findViewById(R.id.listView);
        // The rows are filled from the camera, so every test starts only once all 14 are present.
        waitFor(() -> list.getAdapter().getCount() == 14);
    }

    @After
    public void tearDown() {
        camera.destroy();
        un.close();
    }

    private String value(int row) {
        return ((CameraSetting.SettingItem) list.getAdapter().getItem(row)).optionValue;
    }

    private AlertDialog tapRow(int row) {
        // A fresh row view is passed to the click, and the latest dialog is read after
        // UnSession.idle() has run.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        UnSession.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks option `which` of a row and waits for the list rebuilt with it. */
    private void choose(int row, int which) throws Exception {
        AlertDialog d = tapRow(row);
        // The option text is read before the click, so the wait compares the row with what was
        // picked rather than with a fixed string.
        String picked = d.getListView().getAdapter().getItem(which).toString();
        shadowOf(d).clickOnItem(which);
        waitFor(() -> picked.equals(value(row)));
    }

    @Test
    public void rowsShowTheConfigAndAPickIsSent() throws Exception {
        assertEquals("1080P 60FPS", value(1));
        assertEquals("12M", value(6));
        // Option 3 of row 1 shows 720P 30FPS and stores record_quality 3, the same number as the
        // option index.
        choose(1, 3);
        assertEquals("720P 30FPS", value(1));
        assertEquals(3, GlobalApp.configs.record_quality);
    }

    @Test
    public void eachRowSendsItsOwnSetter() throws Exception {
        // Option 1 is picked on eight rows, and the nine fields are joined into one string so a
        // single assertion shows which one differs; record_quality stays 0 because its row, 1, is
        // not in this set.
        for (int row : new int[] {2, 3, 4, 6, 7, 8, 9, 11}) {
            choose(row, 1);
        }
        com.rp.rptool.util.RPIOCtrlDefs.AW_cdr_net_config c = GlobalApp.configs;
        assertEquals("0 1 1 1 1 1 1 1 1", c.record_quality + " " + c.video_timelapse + " " + c.record_duration + " "
                + c.video_slow + " " + c.photo_quality + " " + c.photo_self + " " + c.photo_auto + " " + c.photo_shot
                + " " + c.white_balance);
    }

    @Test
    public void formatEmptiesTheCard() throws Exception {
        // A photo is put on the card first so the format can be seen to remove it.
        un.put("/DCIM/PHOTO/20240101_120000_0001.jpg");
        tapRow(12);
        UnSession.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The current row object is kept, and a different object at row 1 shows that the list was
        // rebuilt.
        Object row = list.getAdapter().getItem(1);
        // the list is read again 5 s after the card reports the format done
        waitFor(() -> GlobalApp.isFormatSd && list.getAdapter().getItem(1) != row);
        assertFalse(new File(un.card, "DCIM/PHOTO/20240101_120000_0001.jpg").exists());
    }

    @Test
    public void wifiChangeIsSentThenExitIsOffered() throws Exception {
        // Row 13 opens a dialog with camera-name and Wi-Fi password fields, and the name starts as
        // UNCAM.
        AlertDialog d = tapRow(13);
        EditText name = (EditText) d.findViewById(R.id.camera_name);
        EditText pwd = (EditText) d.findViewById(R.id.wifi_password);
        assertEquals("UNCAM", name.getText().toString());
        // A three-letter password is refused with the password_limit toast.
        pwd.setText("abc");
        UnSession.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(s.getString(R.string.password_limit), ShadowToast.getTextOfLatestToast());

        d = tapRow(13);
        ((EditText) d.findViewById(R.id.camera_name)).setText("");
        UnSession.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(s.getString(R.string.camera_name_limit), ShadowToast.getTextOfLatestToast());

        RPDevice device = Main.unDevice;
        Main.unDevice = null; // no camera: nothing is sent
        d = tapRow(13);
        ((EditText) d.findViewById(R.id.wifi_password)).setText("abcdefgh");
        UnSession.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The device is put back so the last try reaches the camera.
        Main.unDevice = device;

        d = tapRow(13);
        ((EditText) d.findViewById(R.id.wifi_password)).setText("abcdefgh");
        UnSession.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Only a showing dialog whose message is wifi_change_ok_msg ends the wait, so any other
        // dialog shown meanwhile is passed over.
        AlertDialog offer = waitFor(() -> {
            AlertDialog o = ShadowAlertDialog.getLatestAlertDialog();
            return o != null && o.isShowing() && shadowOf(o).getMessage().equals(s.getString(R.string.wifi_change_ok_msg)) ? o : null;
        });
        ShadowWindowManagerImpl windows = Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE));
        // Once the offer shows, no window may still contain the img_loading_update view.
        assertTrue(windows.getViews().stream().noneMatch(v -> v.findViewById(R.id.img_loading_update) != null));
        // Accepting the offer finishes the settings screen.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UnSession.idle();
        assertTrue(s.isFinishing());
    }
}
