package com.obrenix.app.controller;

import com.obrenix.app.data.SDKReflectToUI;
import com.obrenix.app.data.UIInfo;
import com.obrenix.app.data.UIReflectToSDK;

/**
 * Converts SunPlus camera setting values to the shown texts and back, through the reflect tables
 * (the type numbers are those of SDKReflectToUI).
 */
public class Reflection {

    public UIInfo reflectFromSDKToUI(int type, int value) {
        return SDKReflectToUI.getInstance().getReflectUIInfo(type, value);
    }

    public UIInfo reflectFromSDKToUI(int type, String value) {
        return SDKReflectToUI.getInstance().getReflectUIInfo(type, value);
    }

    /** An Integer, or a String for the image and video sizes (types 4 and 5); null if unknown. */
    public Object reflectFromUIToSDK(int type, String uiString) {
        return UIReflectToSDK.getInstance().getReflectSDKValue(type, uiString);
    }
}
