package co.kr.veldazo.sled;

/**
 * Waits for a setting answer from the RF module the way SdResponseThread waits for a sled answer: until the protocol's last error
 * becomes 0 or the timeout passes, which it reports the same way.
 */
class IndySettingResponseThread extends SdResponseThread {

    public IndySettingResponseThread(ReaderBase protocol, long timeout) {
        super(protocol, timeout);
    }

    public void cancel() {
        requestStop();
    }
}
