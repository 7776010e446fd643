/*
 * Holds the int flags that turn the upside setting on (1) or off (0).
 */
package com.obrenix.app.global.value;

public class Upside {
    // Upside ON, OFF
    public static int UPSIDE_ON  = 0x0001;
    public static int UPSIDE_OFF = 0x0000;
}
