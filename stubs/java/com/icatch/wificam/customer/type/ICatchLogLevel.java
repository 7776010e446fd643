package com.icatch.wificam.customer.type;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) log levels.
 */
public enum ICatchLogLevel {
    ICH_LOG_LEVEL_INFO
}
