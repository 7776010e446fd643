/*
 * Builds a singleton table that maps the two time-lapse mode constants to the names shown in the
 * settings, taking the names from BaseResource. initAppReflectToUI must run after
 * BaseResource.initBaseResource; otherwise it stores the nulls of BaseResource's initial empty
 * arrays.
 */
package com.obrenix.app.data;

import com.obrenix.app.global.value.TimeLapseMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Table from the app's own setting values (the time-lapse mode) to the texts the settings show.
 */
public class AppReflectToUI {

    private static AppReflectToUI instance;

    private final Map<Integer, String> timeLapseModes = new HashMap<Integer, String>();

    public static synchronized AppReflectToUI getInstance() {
        if (instance == null) {
            instance = new AppReflectToUI();
        }
        return instance;
    }

    public synchronized void initAppReflectToUI() {
        String[] names = BaseResource.getInstance().getTimeLapseMode();
        // Clearing first means that running init again replaces the names instead of leaving stale
        // entries.
        timeLapseModes.clear();
        timeLapseModes.put(TimeLapseMode.TIME_LAPSE_MODE_VIDEO, names[0]);
        timeLapseModes.put(TimeLapseMode.TIME_LAPSE_MODE_STILL, names[1]);
    }
}
