package com.obrenix.hd.app.v5.connect.lib;

import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.AmbaRig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The command link's rules the screens rest on: replies, refusals, token, notifications, app status. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AmbaRig rig;
    private final Heard screen = new Heard();
    private final AmbaCommandHelper helper = new AmbaCommandHelper(screen);

    /** What a screen is told: "ok 257", "error 9", "note PHOTO_pressed". */
    static class Heard implements CameraMessageCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onReceiveMessage(CameraMessage message, JSONObject reply) {
            events.add("ok " + message.getCommand());
        }

        @Override
        public void onReceiveErrorMessage(CameraMessage message, JSONObject reply) {
            events.add("error " + message.getCommand());
        }

        @Override
        public void onReceiveNotification(JSONObject note) {
            events.add("note " + note.optString("type"));
        }

        Callable<Boolean> has(final String event) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.contains(event);
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = new AmbaRig(folder.newFolder("card"));
        helper.startSession();
        waitFor("the session", screen.has("ok 257"));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void repliesCarryTheSessionTokenAndARefusalDoesNotStallTheQueue() throws Exception {
        helper.sendGetSingleSettingOptions("no_such_setting");
        helper.sendGetBatteryLevel();
        waitFor("the battery reply", screen.has("ok 13"));

        assertTrue(screen.events.indexOf("error 9") < screen.events.indexOf("ok 13"));
        int token = rig.camera.received(13).get(0).getInt("token");
        assertTrue(token > 0);
        assertEquals(token, rig.camera.received(259).get(0).getInt("token"));
        assertEquals("none_force", rig.camera.received(259).get(0).getString("param"));
        assertTrue(rig.camera.dataLinkCount() >= 2);
    }

    @Test
    public void notificationsReachTheSenderAndTheRegisteredHandlers() throws Exception {
        Heard other = new Heard();
        AntsSportsCameraSocketConnection.getInstance().registerNotificationHandler(other);
        rig.camera.set("photo_selftimer", "3");
        helper.sendTakePhoto();

        waitFor("the notification", other.has("note PHOTO_pressed"));
        waitFor("the sender told", screen.has("note PHOTO_pressed"));
        assertTrue(screen.events.contains("ok 769"));
    }

    @Test
    public void appStatusRepliesAreKeptForTheScreens() throws Exception {
        GlobalApp.app_status = "";
        helper.sendGetSetting("app_status");
        waitFor("the status", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "vf".equals(GlobalApp.app_status);
            }
        });
        helper.sendStartRecord();
        helper.sendGetSetting("app_status");
        waitFor("the recording status", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "record".equals(GlobalApp.app_status);
            }
        });
    }
}
