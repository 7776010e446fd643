package com.obrenix.app.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The reverse of SDKReflectToUI: from a text the settings list shows back to the SunPlus camera's
 * value (an Integer, or the camera's text for image and video sizes, types 4 and 5).
 */
public class UIReflectToSDK {

    private static UIReflectToSDK instance;

    private final Map<Integer, Map<String, Object>> tables = new HashMap<Integer, Map<String, Object>>();

    public static synchronized void createUIReflectToSDK() {
        instance = new UIReflectToSDK();
    }

    public static synchronized UIReflectToSDK getInstance() {
        if (instance == null) {
            instance = new UIReflectToSDK();
        }
        return instance;
    }

    /** Builds the reverse tables from SDKReflectToUI's current tables. */
    public synchronized void initUIReflectToSDK() {
        SDKReflectToUI toUI = SDKReflectToUI.getInstance();
        tables.clear();
        for (int type : toUI.getValueTypes()) {
            Map<String, Object> reverse = new HashMap<String, Object>();
            for (Map.Entry<Integer, String> e : toUI.getValueTable(type).entrySet()) {
                reverse.put(e.getValue(), e.getKey());
            }
            tables.put(type, reverse);
        }
        for (int type : toUI.getTextTypes()) {
            Map<String, Object> reverse = new HashMap<String, Object>();
            for (Map.Entry<String, String> e : toUI.getTextTable(type).entrySet()) {
                reverse.put(e.getValue(), e.getKey());
            }
            tables.put(type, reverse);
        }
    }

    /** The camera's value for a shown text; null when the text is in no table. */
    public synchronized Object getReflectSDKValue(int type, String uiString) {
        Map<String, Object> table = tables.get(type);
        return table == null ? null : table.get(uiString);
    }
}
