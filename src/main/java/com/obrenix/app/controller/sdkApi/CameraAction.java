package com.obrenix.app.controller.sdkApi;

import com.icatch.wificam.customer.ICatchWificamControl;

/**
 * Actions on the SunPlus camera.
 */
public class CameraAction {

    private static CameraAction instance;

    public static synchronized CameraAction getInstance() {
        if (instance == null) {
            instance = new CameraAction();
        }
        return instance;
    }

    /** Formats the camera's card; false without a session or when the camera refuses. */
    public boolean formatStorage() {
        ICatchWificamControl control = SDKSession.getControlClient();
        return control != null && control.formatStorage();
    }
}
