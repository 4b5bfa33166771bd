package co.kr.veldazo.sled;

/**
 * Waits for the RF module's answer to an inventory stop the way SdResponseThread waits for a sled
 * answer: until the protocol's last error becomes 0 or the timeout passes, which it reports the
 * same way.
 */
class InventoryStopResponseThread extends SdResponseThread {

    public InventoryStopResponseThread(ReaderBase protocol, long timeout) {
        super(protocol, timeout);
    }

    public void cancel() {
        requestStop();
    }
}
