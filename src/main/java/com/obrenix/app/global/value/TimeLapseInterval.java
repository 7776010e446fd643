package com.obrenix.app.global.value;

import com.icatch.wificam.customer.type.ICatchMode;
import com.obrenix.app.controller.sdkApi.CameraProperties;
import com.obrenix.app.data.SDKReflectToUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The SunPlus camera's time-lapse intervals: the shown texts and, index for index, the camera's
 * values (seconds). Empty when the camera has no time-lapse mode.
 */
public class TimeLapseInterval {

    private static TimeLapseInterval instance;

    private String[] valueStringList = new String[0];
    private int[] valueStringInt = new int[0];

    public static synchronized void createTimeLapseInterval() {
        instance = new TimeLapseInterval();
    }

    public static synchronized TimeLapseInterval getInstance() {
        if (instance == null) {
            instance = new TimeLapseInterval();
        }
        return instance;
    }

    /** Reads the supported intervals from the camera; those without a text are left out. */
    public void initTimeLapseInterval() {
        List<String> texts = new ArrayList<String>();
        List<Integer> values = new ArrayList<Integer>();
        CameraProperties properties = CameraProperties.getInstance();
        if (properties.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)) {
            for (int value : properties.getSupportedTimeLapseIntervals()) {
                String text = SDKReflectToUI.getInstance().getReflectUIInfo(8, value).uiStringInSetting;
                if (!SDKReflectToUI.UNDEFINED.equals(text)) {
                    texts.add(text);
                    values.add(value);
                }
            }
        }
        String[] strings = texts.toArray(new String[texts.size()]);
        int[] ints = new int[values.size()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = values.get(i);
        }
        synchronized (this) {
            valueStringList = strings;
            valueStringInt = ints;
        }
    }

    public synchronized String[] getValueStringList() {
        return valueStringList;
    }

    public synchronized int[] getValueStringInt() {
        return valueStringInt;
    }

    /** The text of the camera's current interval. */
    public String getCurrentValue() {
        return SDKReflectToUI.getInstance().getReflectUIInfo(8,
                CameraProperties.getInstance().getCurrentTimeLapseInterval()).uiStringInSetting;
    }
}
