/*
 * A worker thread that waits until a ReaderBase reports a zero last error, giving up after a
 * timeout in milliseconds. run polls getLastError in a loop with no pause. On timeout it sets the
 * device name to the text of -32 and writes the current last error into register 0. A zero error
 * or requestStop ends the loop, and the volatile flags let another thread's requestStop be seen.
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

class SdResponseThread extends Thread {
    private static final String logTag = SdResponseThread.class.getSimpleName();
    private ReaderBase protocol;
    private volatile boolean running;
    private volatile boolean stopRequested;
    private long timeout = 0;

    /**
     * A null protocol is only logged here, and run later returns at once. A timeout of 0 selects
     * the default.
     */
    public SdResponseThread(ReaderBase protocol, long timeout) {
        Logger.log(3, false, logTag, "SDResponseThread");
        if (protocol == null) {
            Logger.log(0, true, logTag, "protocol is null");
        }
        this.protocol = protocol;
        this.stopRequested = false;
        setTimeout(timeout);
    }

    public void setTimeout(long timeout) {
        Logger.log(3, false, logTag, "setTimeout");
        if (timeout == 0) {
            setTimeoutDefault();
        } else {
            this.timeout = timeout;
        }
    }

    public void setTimeoutDefault() {
        Logger.log(3, false, logTag, "setTimeoutDefault");
        // The default is 250 ms when the protocol is a SerProtocol and 5000 ms otherwise,
        // including when it is null.
        if (this.protocol == null || !(this.protocol instanceof SerProtocol)) {
            this.timeout = 5000;
        } else {
            this.timeout = 250;
        }
    }

    public long getTimeout() {
        Logger.log(3, false, logTag, "getTimeout");
        return this.timeout;
    }

    public void requestStop() {
        this.stopRequested = true;
        this.running = false;
    }

    @Override
    public void run() {
        boolean isTimeout = false;
        Logger.log(3, false, logTag, "SDResponseThread::run...");
        if (this.protocol == null) {
            Logger.log(0, true, logTag, "mProtocol is null");
            return;
        }
        Logger.log(3, false, logTag, "Enter SDResponseThread loop");
        // running is set true here, so a requestStop made before start still ends the loop because
        // stopRequested stays set.
        this.running = true;
        long currentTime = SystemClock.elapsedRealtime();
        // Poll until the protocol reports no error or the timeout elapses
        while (this.running && !this.stopRequested) {
            if (this.protocol.getLastError() == 0) {
                this.running = false;
            } else {
                // elapsedRealtime counts milliseconds, including time in deep sleep, so it matches
                // the millisecond timeout.
                if (SystemClock.elapsedRealtime() - currentTime > this.timeout) {
                    this.protocol.setDeviceName(Integer.toString(-32));
                    isTimeout = true;
                    this.running = false;
                }
            }
        }
        if (isTimeout) {
            Logger.log(0, true, logTag, "SDResponseThread timeout::" + this.timeout);
            this.protocol.setRegister(0, this.protocol.getLastError());
        }
        Logger.log(3, false, logTag, "Escape SDResponseThread loop");
    }
}
