package co.kr.veldazo.sled;

import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stores the DYN (dynamic RF mode) profile in the RF module: the four DYN values the protocol's
 * ReaderSettings hold, under their register numbers 0xC19..0xC1C, or every register a profile
 * file lists. Each step returns true on
 * success. The callers run begin, one write step and end, in that order, on a worker thread, and
 * report the start (53) and the result (55) to the app; the write steps report the progress (54).
 *
 * A register is written through the protocol's readRegister(short, long), which in both
 * protocols stores one register of the RF module through the OEM write command and waits for the
 * module's reply (a plain MAC register write gets no reply). The reply lands in getDeviceName(),
 * where a negative number (-1 no write, -32 timeout) fails the step.
 *
 * Profile file: one register a line, "address value" (separated by blanks, ',' or '='), each
 * number decimal or 0x-hex. Empty lines and lines starting with '#' or "//" are skipped.
 */
class RfDynMacUpdater {
    private static final String TAG = RfDynMacUpdater.class.getSimpleName();

    protected static final int REG_DYN_RF_MODE = 0xC19;
    protected static final int REG_DYN_START_Q = 0xC1A;
    protected static final int REG_DYN_MODE_SEQUENCE = 0xC1B;
    protected static final int REG_DYN_MODE_Q_PER_MODE = 0xC1C;

    private final ReaderBase protocol;
    private boolean begun;

    public RfDynMacUpdater(ReaderBase protocol) {
        Logger.log(3, false, TAG, "RfDynMacUpdater");
        if (protocol == null) {
            Logger.log(0, true, TAG, "protocol is null");
        }
        this.protocol = protocol;
        this.begun = false;
    }

    /**
     * Opens the update: true when the protocol and its settings are there.
     */
    protected boolean updateDynMacBegin() {
        Logger.log(3, false, TAG, "updateDynMacBegin");
        begun = protocol != null && protocol.deviceLink != null;
        if (!begun) {
            Logger.log(0, true, TAG, "updateDynMacBegin failed");
        }
        return begun;
    }

    /**
     * Writes the four DYN registers from the values the settings hold.
     */
    protected boolean updateDynMacFromTables() {
        Logger.log(3, false, TAG, "updateDynMacFromTables");
        if (!begun) {
            return false;
        }
        ReaderSettings settings = protocol.deviceLink;
        boolean ok = writeDynRegister(REG_DYN_RF_MODE, settings.getDYNRFMode());
        sendProgress(1, 4);
        ok &= writeDynRegister(REG_DYN_START_Q, settings.getDYNStartQ());
        sendProgress(2, 4);
        ok &= writeDynRegister(REG_DYN_MODE_SEQUENCE, settings.getDYNModeSequence());
        sendProgress(3, 4);
        ok &= writeDynRegister(REG_DYN_MODE_Q_PER_MODE, settings.getDYNModeQPerMode());
        sendProgress(4, 4);
        return ok;
    }

    /**
     * Writes every register listed in the profile file at path. False when the file cannot be
     * read, holds a line that is not "address value", holds no register, or a write fails.
     */
    protected boolean updateDynMacFromProfile(String path) {
        Logger.log(3, false, TAG, "updateDynMacFromProfile " + path);
        if (!begun || path == null) {
            return false;
        }
        boolean ok = true;
        int count = 0;
        long done = 0;
        long size = new File(path).length();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                done += line.length() + 1;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith("//")) {
                    continue;
                }
                String[] fields = line.split("[\\s,=]+");
                if (fields.length < 2) {
                    Logger.log(0, true, TAG, "bad profile line: " + line);
                    return false;
                }
                int address;
                long value;
                try {
                    address = Long.decode(fields[0]).intValue();
                    value = Long.decode(fields[1]);
                } catch (NumberFormatException e) {
                    Logger.log(0, true, TAG, "bad profile line: " + line);
                    return false;
                }
                ok &= writeDynRegister(address, value);
                sendProgress(Math.min(done, size), size);
                count++;
            }
        } catch (IOException e) {
            Logger.log(0, true, TAG, "updateDynMacFromProfile::" + e.toString());
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.log(1, false, TAG, "close::" + e.toString());
                }
            }
        }
        return ok && count > 0;
    }

    /**
     * Closes the update. True when it had been opened.
     */
    protected boolean updateDynMacEnd() {
        Logger.log(3, false, TAG, "updateDynMacEnd");
        boolean ret = begun;
        begun = false;
        return ret;
    }

    /**
     * Reports the share written so far, in percent, to the app as RFMsg 54 (the protocols'
     * handler maps message 33 to it).
     */
    private void sendProgress(long done, long total) {
        Message message = new Message();
        message.what = 33;
        message.arg1 = (int) ((done / (double) total) * 100.0);
        protocol.handleMessage2(message);
    }

    private boolean writeDynRegister(int address, long value) {
        Logger.log(3, false, TAG, "writeDynRegister 0x" + Integer.toHexString(address) + " = " + value);
        protocol.readRegister((short) address, value);
        int ret = SledUtil.strToInt2(protocol.getDeviceName());
        if (ret < 0) {
            Logger.log(0, true, TAG, "writeDynRegister failed 0x" + Integer.toHexString(address) + " ret = " + ret);
            return false;
        }
        return true;
    }
}
