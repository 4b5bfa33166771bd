/*
 * Waits on its own thread until a timeout passes, then calls the protocol's onAccessCmdTimeout(),
 * unless cancel() is called first from another thread. The timeout comes from the constructor or
 * setTimeout(). Zero picks a default of 300 for a SerProtocol or 5000 otherwise, measured against
 * SystemClock.elapsedRealtime() milliseconds. The volatile running and cancelled flags are the
 * only state shared between the waiting thread and callers of cancel().
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

class AccessCmdTimeoutThread extends Thread {
    private static final String TAG = AccessCmdTimeoutThread.class.getSimpleName();
    private ReaderBase protocol;
    private long timeout;
    private volatile boolean running;
    private volatile boolean cancelled;

    public AccessCmdTimeoutThread(ReaderBase protocol, long timeout) {
        Logger.log(3, false, TAG, "AccessCmdTimeoutResponseThread");
        if (protocol == null) {
            Logger.log(0, true, TAG, "protocol is null");
        }
        this.protocol = protocol;
        cancelled = false;
        setTimeout(timeout);
    }

    public void setTimeout(long timeout) {
        Logger.log(3, false, TAG, "setTimeout");
        // Zero selects the default; a negative value is stored unchanged, so the wait ends on its
        // first check.
        if (timeout == 0) {
            setTimeoutDefault();
            return;
        }
        this.timeout = timeout;
    }

    public void setTimeoutDefault() {
        Logger.log(3, false, TAG, "setTimeoutDefault");
        if (protocol instanceof SerProtocol) {
            timeout = (60 * 5);
        } else {
            timeout = 5000L;
        }
    }


    /**
     * Setting cancelled ends the wait without calling onAccessCmdTimeout(), even if cancel() happens before
     * run() starts.
     */
    public void cancel() {
        Logger.log(3, false, TAG, "cancel");
        cancelled = true;
        running = false;
    }

    public long getTimeout() {
        Logger.log(3, false, TAG, "getTimeout");
        return timeout;
    }

    @Override
    public void run() {
        Logger.log(3, false, TAG, "AccessCmdTimeoutResponseThread::run...");

        if (protocol == null) {
            Logger.log(0, true, TAG, "mProtocol is null");
            return;
        }
        Logger.log(3, false, TAG, "Enter AccessCmdTimeoutResponseThread loop");
        boolean bTimeout = false;
        running = true;
        long timeMark = SystemClock.elapsedRealtime();
        // cancelled is tested alongside running because run() sets running to true on entry, which
        // alone would erase an earlier cancel().
        while (running && !cancelled) {
            // Spins without sleeping. With timeout 5000 and a mark of 10000, the loop ends once
            // the clock reads 15001, since equality still counts as waiting.
            if (SystemClock.elapsedRealtime() - timeMark <= timeout) {
                continue;
            }
            bTimeout = true;
            break;
        }

        try {
            // onAccessCmdTimeout() is called only when the time ran out, never after cancel().
            if (bTimeout) {
                protocol.onAccessCmdTimeout();
            }
        } catch (NullPointerException nullpointerexception) {
            Logger.log(0, true, TAG, "exception mProtocol is null");
        }
        Logger.log(3, false, TAG, "Escape AccessCmdTimeoutResponseThread loop");
    }
}
