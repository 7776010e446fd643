/*
 * Robolectric tests of the command link that screens use, run against an AmbaRig camera.
 * AmbaCommandHelper sends commands on behalf of a Heard callback, which logs every reply, refusal
 * and notification as a short string that the tests poll with waitFor. setUp starts a session and
 * waits for "ok 257", so each test begins on a live session. Some tests reach into the
 * AntsSportsCameraSocketConnection singleton and into private fields or methods by reflection, and
 * GlobalApp and AppConstant hold status that the tests reset before checking.
 */
package com.obrenix.hd.app.v5.connect.lib;

import static com.obrenix.hd.app.v5.AmbaRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrenix.hd.app.common.GlobalApp;
import com.obrenix.hd.app.v5.AmbaRig;
import com.obrenix.hd.app.v5.util.AppConstant;
import com.obrenix.hd.app.v5.util.CommWife;
import com.obrenix.hd.app.v5.util.TcpWifi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
    /**
     * Passed to the helper, so every reply to the helper's commands lands in screen.events.
     */
    private final Heard screen = new Heard();
    private final AmbaCommandHelper helper = new AmbaCommandHelper(screen);

    /** What a screen is told: "ok 257", "error 9", "note PHOTO_pressed". */
    static class Heard implements CameraMessageCallback {
        /**
         * Synchronized because the link's thread adds events while the test thread reads them.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onReceiveMessage(CameraMessage message, JSONObject reply) {
            // Logs the command number, e.g. "ok 13" for the battery reply.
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

        /**
         * A waitFor condition that passes once the exact event string has been logged.
         */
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
        // Every test waits for the session start reply (257) before sending anything else.
        helper.startSession();
        waitFor("the session", screen.has("ok 257"));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void repliesCarryTheSessionTokenAndARefusalDoesNotStallTheQueue() throws Exception {
        // The unknown setting is refused as "error 9", and the battery request queued behind it
        // must still get its reply.
        helper.sendGetSingleSettingOptions("no_such_setting");
        helper.sendGetBatteryLevel();
        waitFor("the battery reply", screen.has("ok 13"));

        assertTrue(screen.events.indexOf("error 9") < screen.events.indexOf("ok 13"));
        // The token the battery command carried must be positive and equal to the one on the 259
        // command sent with "none_force".
        int token = rig.camera.received(13).get(0).getInt("token");
        assertTrue(token > 0);
        assertEquals(token, rig.camera.received(259).get(0).getInt("token"));
        assertEquals("none_force", rig.camera.received(259).get(0).getString("param"));
        assertTrue(rig.camera.dataLinkCount() >= 2);
    }

    @Test
    public void notificationsReachTheSenderAndTheRegisteredHandlers() throws Exception {
        Heard other = new Heard();
        // A second handler on the shared connection must get the same notification as the sender.
        AntsSportsCameraSocketConnection.getInstance().registerNotificationHandler(other);
        // With a self-timer set, taking a photo is expected to produce a PHOTO_pressed
        // notification as well as the 769 reply.
        rig.camera.set("photo_selftimer", "3");
        helper.sendTakePhoto();

        waitFor("the notification", other.has("note PHOTO_pressed"));
        waitFor("the sender told", screen.has("note PHOTO_pressed"));
        assertTrue(screen.events.contains("ok 769"));
    }

    @Test
    public void aNotificationBeforeAnyCommandLeavesTheLinkWorking() throws Exception {
        final AntsSportsCameraSocketConnection link = AntsSportsCameraSocketConnection.getInstance();
        // Starts a new link on which nothing has been sent yet.
        link.start(); // a new link, on which nothing is sent yet
        // Cleared so that only this notification can set the flag.
        AppConstant.PHOTOTAKEN = false;
        final JSONObject note = new JSONObject().put("msg_id", 7).put("type", "photo_taken");
        waitFor("the notification read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!AppConstant.PHOTOTAKEN) { // sent again until the camera has taken the new link
                    try {
                        // Sends the note (msg_id 7, type photo_taken) over the camera's command
                        // links through its private method.
                        ReflectionHelpers.callInstanceMethod(rig.camera, "sendOnCommandLinks",
                                ReflectionHelpers.ClassParameter.from(JSONObject.class, note));
                    } catch (RuntimeException e) {
                        // the old link, closed by the app
                    }
                }
                return AppConstant.PHOTOTAKEN;
            }
        });

        // Cleared so that "ok 257" must come from this new session start on the same link.
        screen.events.clear();
        link.sendMessage(new CameraMessage(AmbaCommand.AMBA_START_SESSION, screen));
        waitFor("the session", screen.has("ok 257"));
    }

    @Test
    public void stoppingALinkThatNeverReachedTheCameraEndsItsThread() throws Exception {
        // With the camera stopped, the link can never connect.
        rig.camera.stop();
        AntsSportsCameraSocketConnection link = AntsSportsCameraSocketConnection.getInstance();
        link.start();
        // The link's worker thread, read by reflection; its "tcp" field is the data link it is
        // trying to open.
        final Thread worker = ReflectionHelpers.getField(link, "mMessageHandlerThread");
        waitFor("the data link tried", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TcpWifi data = ReflectionHelpers.getField(worker, "tcp");
                // Waits until the data link is CONNECTING, so that stop arrives in the middle of
                // the attempt.
                return data != null && data.getConnectStatus() == CommWife.ConnectStatus.CONNECTING;
            }
        });

        link.stop();
        // Allows up to 30 s for the worker to end after stop.
        worker.join(30000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void appStatusRepliesAreKeptForTheScreens() throws Exception {
        // Reset so that "vf" can only come from this reply.
        GlobalApp.app_status = "";
        helper.sendGetSetting("app_status");
        waitFor("the status", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "vf".equals(GlobalApp.app_status);
            }
        });
        // After recording starts, a new app_status reply must update the value to "record".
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
