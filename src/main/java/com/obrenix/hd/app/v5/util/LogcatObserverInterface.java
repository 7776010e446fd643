/*
 * Callback that receives each log string passed to handleLog.
 */
package com.obrenix.hd.app.v5.util;

public interface LogcatObserverInterface {
    void handleLog(String log);
}
