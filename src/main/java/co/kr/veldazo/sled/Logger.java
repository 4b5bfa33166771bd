package co.kr.veldazo.sled;

import android.util.Log;

/**
 * The library's log. Levels 2 to 4 are Android's priorities (VERBOSE, DEBUG, INFO); 0 is an
 * error and 1 a warning. A message flagged true always goes out; the others only where the tag
 * is loggable at that priority.
 */
final class Logger {

    private Logger() {
    }

    static void log(int level, boolean always, String tag, String msg) {
        int priority;
        switch (level) {
            case 0:
                priority = Log.ERROR;
                break;
            case 1:
                priority = Log.WARN;
                break;
            default:
                priority = level;
                break;
        }
        if (always || Log.isLoggable(tag, priority)) {
            Log.println(priority, tag, msg == null ? "null" : msg);
        }
    }
}
