/*
 * Holds the two int codes that select a still or a video time-lapse mode.
 */
package com.obrenix.app.global.value;

public class TimeLapseMode {
    // Time-lapse mode
    public static final int TIME_LAPSE_MODE_STILL = 0x00000001;
    public static final int TIME_LAPSE_MODE_VIDEO = 0x00000002;
}
