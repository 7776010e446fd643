package com.obrenix.app.data;

import com.obrenix.app.global.value.TimeLapseMode;

import java.util.HashMap;
import java.util.Map;

/**
 * The reverse of AppReflectToUI: from a shown text back to the app's own setting value (the
 * time-lapse mode).
 */
public class UIReflectToApp {

    private static UIReflectToApp instance;

    private final Map<String, Integer> timeLapseModes = new HashMap<String, Integer>();

    public static synchronized UIReflectToApp getInstance() {
        if (instance == null) {
            instance = new UIReflectToApp();
        }
        return instance;
    }

    public synchronized void initUIReflectToApp() {
        String[] names = BaseResource.getInstance().getTimeLapseMode();
        timeLapseModes.clear();
        timeLapseModes.put(names[0], TimeLapseMode.TIME_LAPSE_MODE_VIDEO);
        timeLapseModes.put(names[1], TimeLapseMode.TIME_LAPSE_MODE_STILL);
    }
}
