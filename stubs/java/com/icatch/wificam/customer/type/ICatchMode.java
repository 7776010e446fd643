package com.icatch.wificam.customer.type;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) camera modes.
 */
public enum ICatchMode {
    ICH_MODE_TIMELAPSE
}
