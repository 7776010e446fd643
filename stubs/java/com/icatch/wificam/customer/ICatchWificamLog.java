package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchLogLevel;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) log settings. It keeps the settings;
 * this stand-in has no native protocol traffic to log.
 */
public class ICatchWificamLog {

    private static ICatchWificamLog instance;

    private String fileLogPath;
    private boolean systemLogOutput;
    private boolean fileLogOutput;
    private boolean rtpLog;
    private boolean ptpLog;
    private ICatchLogLevel rtpLogLevel = ICatchLogLevel.ICH_LOG_LEVEL_INFO;
    private ICatchLogLevel ptpLogLevel = ICatchLogLevel.ICH_LOG_LEVEL_INFO;

    private ICatchWificamLog() {
    }

    public static synchronized ICatchWificamLog getInstance() {
        if (instance == null) {
            instance = new ICatchWificamLog();
        }
        return instance;
    }

    public synchronized void setFileLogPath(String path) {
        fileLogPath = path;
    }

    public synchronized void setSystemLogOutput(boolean on) {
        systemLogOutput = on;
    }

    public synchronized void setFileLogOutput(boolean on) {
        fileLogOutput = on;
    }

    public synchronized void setRtpLog(boolean on) {
        rtpLog = on;
    }

    public synchronized void setPtpLog(boolean on) {
        ptpLog = on;
    }

    public synchronized void setRtpLogLevel(ICatchLogLevel level) {
        rtpLogLevel = level;
    }

    public synchronized void setPtpLogLevel(ICatchLogLevel level) {
        ptpLogLevel = level;
    }
}
