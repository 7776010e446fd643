package com.obrenix.app.controller.sdkApi;

import com.icatch.wificam.customer.ICatchWificamInfo;

/**
 * The SunPlus camera's fixed information: product name and firmware version ("" without a session).
 */
public class CameraFixedInfo {

    public String getCameraName() {
        ICatchWificamInfo info = SDKSession.getInfoClient();
        return info == null ? "" : info.getCameraProductName();
    }

    public String getCameraVersion() {
        ICatchWificamInfo info = SDKSession.getInfoClient();
        return info == null ? "" : info.getCameraFWVersion();
    }
}
