package co.kr.veldazo.sled;

import android.os.Message;

/**
 * Writes the LBT and RF-mode-4 values the protocol's ReaderSettings hold into the RF module's OEM
 * registers (0x3C3 LBT mode, 0x15C LBT on-possibility, 0x600 RF mode 4). Each step returns true
 * on success. The callers run begin, the write and end, in that order, on a worker thread, and
 * report the start (57) and the result (59) to the app; the write step reports the progress (58).
 *
 * A register is written through the protocol's writeRegister(short, long), which writes one OEM
 * register and waits for the reply; the reply lands in getDeviceName(), where a negative number
 * (-1 no write, -32 timeout) fails the step.
 */
class RFOemRegUtils {
    private static final String TAG = RFOemRegUtils.class.getSimpleName();

    protected static final int OEM_LBT_MODE = 0x3C3;
    protected static final int OEM_LBT_ON_POSSIBILITY = 0x15C;
    protected static final int OEM_RF_MODE4 = 0x600;

    private final ReaderBase protocol;
    private boolean begun;

    public RFOemRegUtils(ReaderBase protocol) {
        Logger.log(3, false, TAG, "RFOemRegUtils");
        if (protocol == null) {
            Logger.log(0, true, TAG, "protocol is null");
        }
        this.protocol = protocol;
        this.begun = false;
    }

    /**
     * Opens the write: true when the protocol and its settings are there.
     */
    protected boolean writeOemRegBegin() {
        Logger.log(3, false, TAG, "writeOemRegBegin");
        begun = protocol != null && protocol.deviceLink != null;
        if (!begun) {
            Logger.log(0, true, TAG, "writeOemRegBegin failed");
        }
        return begun;
    }

    /**
     * Writes the LBT mode, the LBT on-possibility and RF mode 4 from the settings.
     */
    protected boolean writeLBTAndRFMode4OemReg() {
        Logger.log(3, false, TAG, "writeLBTAndRFMode4OemReg");
        if (!begun) {
            return false;
        }
        ReaderSettings settings = protocol.deviceLink;
        boolean ok = writeOemRegister(OEM_LBT_MODE, settings.getLBTMode());
        sendProgress(1, 3);
        ok &= writeOemRegister(OEM_LBT_ON_POSSIBILITY, settings.getLBTOnPossiblity());
        sendProgress(2, 3);
        ok &= writeOemRegister(OEM_RF_MODE4, settings.getRFMode4());
        sendProgress(3, 3);
        return ok;
    }

    /**
     * Closes the write. True when it had been opened.
     */
    protected boolean writeOemRegEnd() {
        Logger.log(3, false, TAG, "writeOemRegEnd");
        boolean ret = begun;
        begun = false;
        return ret;
    }

    /**
     * Reports the share written so far, in percent, to the app as RFMsg 58 (the protocols'
     * handler maps message 36 to it).
     */
    private void sendProgress(int done, int total) {
        Message message = new Message();
        message.what = 36;
        message.arg1 = (int) ((done / (double) total) * 100.0);
        protocol.handleMessage2(message);
    }

    private boolean writeOemRegister(int address, long value) {
        Logger.log(3, false, TAG, "writeOemRegister 0x" + Integer.toHexString(address) + " = " + value);
        protocol.writeRegister((short) address, value);
        int ret = SledUtil.strToInt2(protocol.getDeviceName());
        if (ret < 0) {
            Logger.log(0, true, TAG, "writeOemRegister failed 0x" + Integer.toHexString(address) + " ret = " + ret);
            return false;
        }
        return true;
    }
}
