/*
 * Watches the barcode state on its own thread, spinning until the protocol's barcode state is no
 * longer 3, until cancel is called, or until the timeout passes. On timeout it writes "-32" as the
 * device name through setDeviceName and sets the barcode state back to 3 before it exits. After a
 * state change or a cancel it changes nothing on the protocol.
 */
package co.kr.veldazo.sled;

import android.os.SystemClock;

public class BarcodeResponseThread extends Thread {
    private static final String logTag = BarcodeResponseThread.class.getSimpleName();

    private ReaderBase protocol;

    private volatile boolean running;
    private volatile boolean cancelled;

    private long timeout;


    public BarcodeResponseThread(ReaderBase protocol, long timeout) {
        Logger.log(3, false, logTag, "BarcodeResponseThread");
        if (protocol == null) {
            Logger.log(0, true, logTag, "protocol is null");
        }
        this.protocol = protocol;
        this.cancelled = false;

        setTimeout(timeout);
    }

    public void setTimeout(long timeoutMillis) {
        Logger.log(3, false, logTag, "setTimeout");
        // A timeout of 0 selects the 500 ms default from setTimeoutDefault; any other value,
        // negative ones included, is used as given.
        if (timeoutMillis == 0) {
            setTimeoutDefault();
        }
        else {
            timeout = timeoutMillis;
        }
    }

    public void setTimeoutDefault() {
        Logger.log(3, false, logTag, "setTimeoutDefault");
        timeout = 500;
    }

    public void cancel() {
        // Both flags are volatile, so the run loop sees them on its next pass and exits without
        // the timeout actions.
        cancelled = true;
        running = false;
    }

    @Override
    public void run() {
        Logger.log(3, true, logTag, "BarcodeResponseThread::run...");
        if (protocol == null) {
            Logger.log(0, true, logTag, "mProtocol is null");
            return;
        }

        Logger.log(3, false, logTag, "Enter BarcodeResponseThread loop");

        int getBSState = -1;
        running = true;

        final long startTime = SystemClock.elapsedRealtime();

        // The loop has no sleep, and the state check comes before the timeout check, so a state
        // change seen on a pass wins over a timeout that elapsed on the same pass.
        while (running && !cancelled) {
            if (protocol.getBarcodeState() != 3) {
                Logger.log(3, true, logTag, "GetBCState => " + protocol.getBarcodeState());
                running = false;
                break;
            }

            if (SystemClock.elapsedRealtime() - startTime > timeout) {
                protocol.setDeviceName(Integer.toString(-32));
                running = false;
                protocol.setBarcodeState(3);
                Logger.log(0, true, logTag, "BarcodeResponseThread timeout::" + timeout);
                break;
            }
        }

        Logger.log(3, true, logTag, "Escape BarcodeResponseThread loop");
    }

}
