package co.kr.veldazo.sled;

import android.os.SystemClock;

/**
 * Package-private watcher for a pending access command. If the command is still pending once this
 * thread's own timeout has passed, it calls onAccessCmdFailed on the protocol.
 */
class AccessCmdResponseThread extends Thread {
    private static final String logTag = AccessCmdResponseThread.class.getSimpleName();

    private ReaderBase protocol;

    private volatile boolean running;
    private volatile boolean cancelled;

    private long timeout;


    public AccessCmdResponseThread(ReaderBase protocol, long timeout) {
        Logger.log(3, false, logTag, "AccessCmdResponseThread");
        if (protocol == null) {
            Logger.log(0, true, logTag, "protocol is null");
        }

        this.protocol = protocol;
        this.cancelled = false;

        setTimeout(timeout);
    }

    public void setTimeout(long timeoutMillis) {
        Logger.log(3, false, logTag, "setTimeout");
        // A value of 0 selects the default: 300 ms for SerProtocol and 5000 ms otherwise.
        if (timeoutMillis == 0) {
            setTimeoutDefault();
        }
        else {
            this.timeout = timeoutMillis;
        }
    }

    public void setTimeoutDefault() {
        Logger.log(3, false, logTag, "setTimeoutDefault");
        // The constructor calls this after assigning protocol, so the type test sees the given
        // protocol. A null protocol gets 5000 ms.
        if (protocol != null && protocol instanceof SerProtocol) {
            timeout = 300;
        }
        else {
            timeout = 5000;
        }
    }

    public long getTimeout() {
        Logger.log(3, false, logTag, "getTimeout");
        return timeout;
    }

    /**
     * Clearing running ends the loop in run on its next check. Since timedOut stays 0, no
     * onAccessCmdFailed follows a cancel.
     */
    public void cancel() {
        Logger.log(3, false, logTag, "cancel");
        cancelled = true;
        running = false;
    }

    @Override
    public void run() {
        Logger.log(3, false, logTag, "AccessCmdResponseThread::run...");
        if(protocol == null) {
            Logger.log(0, true, logTag, "mProtocol is null");
            return;
        }

        Logger.log(3, false, logTag, "Enter AccessCmdResponseThread loop");

        running = true;
        int timedOut = 0;
        final long startTime = SystemClock.elapsedRealtime();

        // Busy-wait until the command completes or the timeout elapses
        while (running && !cancelled && protocol.hasPendingCommand()) {
            // For example, with the 300 ms serial default, a command still pending 301 ms after
            // start ends the loop as timed out.
            if(SystemClock.elapsedRealtime() - startTime > timeout) {
                timedOut = 1;
                break;
            }
        }

        try {
            // Checks again because the command may have finished after the loop's last test.
            if(timedOut != 0 && protocol.hasPendingCommand()) {
                protocol.onAccessCmdFailed();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, logTag, "exception mProtocol is null");
        }

        Logger.log(3, false, logTag, "Escape AccessCmdResponseThread loop");
    }
}
