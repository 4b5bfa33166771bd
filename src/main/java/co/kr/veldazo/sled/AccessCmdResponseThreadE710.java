package co.kr.veldazo.sled;

import android.os.SystemClock;

/**
 * Watches a pending access command on its own thread. If the command is still pending once the
 * device link's timeout has passed, it calls onAccessCmdFailed on the protocol.
 */
public class AccessCmdResponseThreadE710 extends Thread {
    private static final String logTag = AccessCmdResponseThreadE710.class.getSimpleName();

    private volatile boolean cancelled;
    private volatile boolean running;

    private long timeout;
    private ReaderBase protocol;


    public AccessCmdResponseThreadE710(ReaderBase protocol, long timeout) {
        Logger.log(3, false, logTag, "AccessCmdResponseThread");
        if (protocol == null) {
            Logger.log(0, true, logTag, "protocol is null");
        }

        this.protocol = protocol;
        this.cancelled = false;

        // This must follow the protocol assignment, because the default timeout depends on the
        // protocol type.
        setTimeout(timeout);
    }

    public void setTimeout(long timeoutMillis) {
        Logger.log(3, false, logTag, "setTimeout");
        // A value of zero selects the default, so a 0 ms timeout can never be set directly.
        if (timeoutMillis == 0) {
            setTimeoutDefault();
        }
        else {
            timeout = timeoutMillis;
        }
    }

    public void setTimeoutDefault() {
        Logger.log(3, false, logTag, "setTimeoutDefault");
        // SerProtocol gets 300 ms. Every other protocol, including a null one, gets 5000 ms.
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
     * Clearing running ends the loop in run on its next check. timedOut stays 0, so no onAccessCmdFailed
     * follows a cancel.
     */
    public void cancel() {
        Logger.log(3, false, logTag, "cancel");
        cancelled = true;
        running = false;
    }

    @Override
    public void run() {
        Logger.log(3, false, logTag, "AccessCmdResponseThreadE710::run...");
        if (protocol == null) {
            Logger.log(0, true, logTag, "mProtocol is null");
            return;
        }

        Logger.log(3, false, logTag, "Enter AccessCmdResponseThreadE710 loop");

        running = true;
        int timedOut = 0;
        final long startTime = SystemClock.elapsedRealtime();

        // Busy-wait until the command completes or the link timeout elapses
        while (running && !cancelled && protocol.hasPendingCommand()) {
            // The limit here comes from protocol.deviceLink, not from this thread's own timeout
            // field.
            if (SystemClock.elapsedRealtime() - startTime > protocol.deviceLink.getAccessTimeout()) {
                timedOut = 1;
                break;
            }
        }

        try {
            // Checks again because the command may have finished between the last loop test and
            // here.
            if (timedOut != 0 && protocol.hasPendingCommand()) {
                protocol.onAccessCmdFailed();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, logTag, "exception mProtocol is null");
        }

        Logger.log(3, false, logTag, "Escape AccessCmdResponseThreadE710 loop");
    }
}
