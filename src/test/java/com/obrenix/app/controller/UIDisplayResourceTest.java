/*
 * Builds UIDisplayResource's settings menus from a freshly reset camera session and checks that
 * each mode's name list and value list have equal length, then that the time-lapse value at the
 * timeLapse_mode name is the mode_video string.
 */
package com.obrenix.app.controller;

import static org.junit.Assert.assertEquals;

import com.icatch.wificam.customer.WificamCamera;
import com.obrenix.app.R;
import com.obrenix.app.controller.sdkApi.SDKSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SunPlus settings lists: each mode's names and values pair up index for index. */
@RunWith(RobolectricTestRunner.class)
public class UIDisplayResourceTest {

    @Test
    public void everySettingNameHasItsValue() {
        // Both calls run before the resource is made, so its lists come from a fresh session and
        // not from state left by another test.
        WificamCamera.reset();
        SDKSession.prepareSession();
        UIDisplayResource resource = new UIDisplayResource();
        resource.initSettingMenu(); // built again, as after the camera reconnects

        assertEquals(resource.getSettingNameCaptureMode().size(), resource.getSettingValueCaptureMode().size());
        assertEquals(resource.getSettingNameVideoMode().size(), resource.getSettingValueVideoMode().size());
        assertEquals(resource.getSettingNameTimeLapseMode().size(), resource.getSettingValueTimeLapseMode().size());
        // If the name is missing, indexOf gives -1 and get(-1) throws, so an absent entry also
        // fails the test.
        int mode = resource.getSettingNameTimeLapseMode().indexOf(R.string.timeLapse_mode);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mode_video),
                resource.getSettingValueTimeLapseMode().get(mode));
    }
}
