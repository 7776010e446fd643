package com.obrenix.app.global.value;

public class SlowMotion {
    // Slow motion ON, OFF
    public static int SLOW_MOTION_ON  = 0x0001;
    public static int SLOW_MOTION_OFF = 0x0000;
}
