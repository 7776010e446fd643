package com.obrenix.hd.app.common;

import com.obrenix.app.global.value.TimeLapseMode;

/**
 * The app's own settings for the SunPlus camera: the time-lapse mode (TimeLapseMode STILL or
 * VIDEO, video unless changed).
 */
public class AppProperties {

    private static AppProperties instance;

    private int timeLapseMode = TimeLapseMode.TIME_LAPSE_MODE_VIDEO;

    public static synchronized AppProperties getInstance() {
        if (instance == null) {
            instance = new AppProperties();
        }
        return instance;
    }

    public synchronized int getTimeLapseMode() {
        return timeLapseMode;
    }
}
