package com.tortetec.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Helpers of the NTK screens: the camera's address, whole-word matching of file names, strings.
 */
public class Util {

    /** The NTK camera's address on its own Wi-Fi network. */
    public static final String DEFAULT_DEVICE_IP = "192.168.1.254";

    /**
     * The NTK camera's address as host[:port], without scheme or slash. It is read from the system
     * property "obrenix.ntk" and defaults to 192.168.1.254.
     */
    public static String getDeviceIP() {
        return System.getProperty("obrenix.ntk", DEFAULT_DEVICE_IP);
    }

    /**
     * True when word stands in text as a whole word: "2016_0101_001.JPG" contains "JPG", but
     * "x.JPGX" does not.
     */
    public static boolean isContainExactWord(String text, String word) {
        if (text == null || word == null) {
            return false;
        }
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
