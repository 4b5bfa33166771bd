/*
 * Stand-in for the handheld's log service com.bluebird.logger.LoggerManager, which the device hands
 * out as context.getSystemService("bblogger_service"). Only the members the library calls, plus the
 * recorded state: whether the logger is started and with which log types.
 */
package com.bluebird.logger;

public class LoggerManager {
    private boolean started;
    private int[] logTypes;

    public LoggerManager() {
    }

    public boolean isLoggerStarted() {
        return started;
    }

    public void startLogger(int[] types) {
        logTypes = types == null ? null : types.clone();
        started = true;
    }

    public void stopLogger() {
        started = false;
    }

    /** The log types of the last startLogger call (null if never started). */
    public int[] getLoggerTypes() {
        return logTypes == null ? null : logTypes.clone();
    }
}
