package com.obrenix.app.data;

/**
 * How a camera setting value is shown in the settings list.
 */
public class UIInfo {

    public String uiStringInSetting;

    public UIInfo(String uiStringInSetting) {
        this.uiStringInSetting = uiStringInSetting;
    }
}
