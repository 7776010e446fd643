/*
 * Robolectric test of CameraMain's warning: WificamCamera is reset, a session is prepared, and one
 * CameraMain is taken all the way to destroy before a second opens. Switching the camera off must
 * then show exactly one alert, with the warning title and the abnormal-stream message.
 */
package com.obrenix.hd.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.icatch.wificam.customer.WificamCamera;
import com.obrenix.app.R;
import com.obrenix.app.controller.sdkApi.SDKSession;
import com.obrenix.hd.app.activity.CameraMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** SunPlus camera: a stream that breaks off during the preview is reported. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionCheckTest {

    @Test
    public void streamBreakingOffDuringThePreviewShowsTheWarning() {
        WificamCamera.reset();
        SDKSession.prepareSession();
        // The first instance is destroyed before the second opens; if it left anything still
        // listening, it would show up as an extra dialog in the count below.
        Robolectric.buildActivity(CameraMain.class).setup().pause().stop().destroy(); // a visit left
        CameraMain main = Robolectric.buildActivity(CameraMain.class).setup().get();

        WificamCamera.switchOff();
        // Runs the main-looper work that switching off set in motion before the dialogs are
        // counted.
        ShadowLooper.idleMainLooper();

        assertEquals(1, ShadowDialog.getShownDialogs().size()); // one warning for the session
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.warning_title), shadowOf(warning).getTitle().toString());
        assertEquals(main.getString(R.string.event_stream_abnormal), shadowOf(warning).getMessage().toString());
    }
}
