/*
 * Robolectric tests of the receiver the manifest registers for push broadcasts. Intents built like
 * the push SDK's are sent through the application. Only the notification-opened action starts an
 * activity: TestActivity, with exactly new-task and clear-top, whose last content view shows the
 * title and alert text. Registration, message, notification-received (with non-JSON extras) and
 * connection-change broadcasts start nothing.
 */
package com.obrenix.hd.app.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Push broadcasts reach the manifest's receiver; an opened notification shows TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * Sends the broadcasts and also records the activities the receiver starts, so both checks
     * read the same shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openedNotificationShowsItsTitleAndContent() {
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Firmware 2.0")
                .putExtra(JPushInterface.EXTRA_ALERT, "New modes for your camera")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag added on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());

        TestActivity shown = Robolectric.buildActivity(TestActivity.class, opened).setup().get();
        // Two spaces separate the title part from the content part.
        assertEquals("Title : Firmware 2.0  Content : New modes for your camera", textOf(shown));
    }

    @Test
    public void otherBroadcastsOpenNothing() {
        send(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
        send(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hello")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"a\":\"1\",\"b\":2}"));
        // Extras that are not JSON must not stop the receiver or make it open anything.
        send(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3)
                .putExtra(JPushInterface.EXTRA_EXTRA, "not json"));
        send(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        // One check covers all four sends, since an activity started by any of them would still be
        // waiting in the queue.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Broadcasts the push SDK's intent to the app, as the SDK does. */
    private void send(Intent intent) {
        // The category and the package are both the app's package name, and setPackage limits
        // delivery to this app's receivers.
        app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        // Idling lets the receiver run before the caller reads the started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textOf(TestActivity shown) {
        android.view.ViewGroup content = (android.view.ViewGroup) shown.findViewById(android.R.id.content);
        // The text is read from the last child of android.R.id.content.
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }
}
