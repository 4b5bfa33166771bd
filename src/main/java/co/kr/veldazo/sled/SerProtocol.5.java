/*
 * Sends settings and commands to a sled reader over a serial link and turns the replies into int
 * or string results. Every entry method first checks isSledAvailable, then clears memValues and
 * records the register or command id. It then builds a byte frame and sends it through readData,
 * writeCommand, writeDirectCommand, writeData or one of the writeRequest methods. After a
 * successful send, most paths start a response thread and take their result from getDeviceName:
 * null maps to -1, and any other text is parsed. Settings are stored in the shared settings object
 * before the frame goes out, so settings holds the requested value even if the send then fails.
 * Incoming data is read by one SerialReadThread2 that reports through handler3.
 */
package co.kr.veldazo.sled;

import com.bluebird.sled.SledManager;

/**
 * settings, extraSettings, memValues, selectionCriteria, setRegister and the read and write
 * helpers are not declared in this class, so they come from BaseProtocol or its supertypes.
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();

    private String deviceName;
    private SelectionStore bridgeHandler;
    private Thread readThread;
    private SledManager sledManager;
    /**
     * Bound to this instance and handed to every read thread that startReadThread creates.
     */
    protected final SerialHandler handler3 = new SerialHandler(this);
    int lastStatus = 0;
    int address;
    int flags;
    int errorCode;
    String commandData;

    int protocolVersion = 2;
    int count = 0;

    /**
     * Static, so one monitor is shared by every instance of this class.
     */
    protected static final Object lock = new Object();
    private BarcodeResponseThread barcodeResponseThread;

    /**
     * Stores a setting locally from its string form. Only id 63 also talks to the reader, through
     * indySetSimpleInventory. Returns -1 when the sled is unavailable and 0 on every other path,
     * including unknown ids, which change nothing.
     */
    protected int setSetting(int settingId, String value) {

        int intValue, temp;

        Logger.log(3, false, TAG, "indySetSettingE710");

        if (!isSledAvailable()) {
            return -1;
        }

        int nResult = 0;

        byte[] byteBuffer;
        // Text that cannot be parsed becomes 0 here, so a bad value is stored as 0 and not
        // rejected.
        intValue = SledUtil.strToIntWithDefault(value, 0);
        switch (settingId) {
            case 5:
                settings.setEncryptState(intValue);
                break;
            case 17:
                settings.setInventorySimple(intValue);
                break;
            case 45:
                // Cleared first, so a value that is not exactly eight characters leaves the
                // password at 0 rather than at its previous value.
                settings.setNewPassword(0);

                // the new password is 4 bytes given as 8 hex digits
                if (value.length() == 8) {
                    byteBuffer = SledUtil.hexToBytes(value);

                    // Packs the four bytes big-endian. The 0xFF mask stops sign extension:
                    // "00800000" gives byte[1] = -128, which adds 0x00800000 (8388608). Without
                    // the mask it would add 0xFF800000.
                    temp = ((byteBuffer[0] & 0x000000FF) << 24) + ((byteBuffer[1]
                            & 0x000000FF) << 16) + ((byteBuffer[2] & 0x000000FF) << 8) + (byteBuffer[3]
                            & 0x000000FF);
                    settings.setNewPassword(temp);
                }
                break;
            case 50:
                settings.setLpSetting(intValue);
                break;
            case 63:
                settings.setTagInfoToRead(intValue);
                // The value is stored first and then pushed to the reader; the return value of
                // indySetSimpleInventory is not checked.
                indySetSimpleInventory(intValue);

                break;

            default:
                break;

        }

        return nResult;
    }

    /**
     * Applies an OEM setting. Each known id stores the value in settings, builds a frame of byte 0
     * = 0, a selector in byte 1, then the parameter bytes, and sends it with readData. Callers
     * only ever see 0 or -1. An unknown id sends nothing and leaves nResult at 0, so it still
     * starts the response thread and can return 0.
     */
    protected int setOemSetting(int oemSettingId, String value) {

        int intValue, nResult = 0;

        Logger.log(3, false, TAG, "indySetOemSettingE710");

        if (!isSledAvailable()) {
            return -1;
        }

        // Cleared before registerId is set, so nothing from a previous call is carried over.
        memValues.clear();

        Object reader = null;
        byte[] byteBuffer;

        memValues.setRegisterId(oemSettingId);

        intValue = SledUtil.strToIntWithDefault(value, 0);

        // Both calls come before the switch, so they apply whichever case runs.
        setRegister(0, getLastError());
        setRegister(4096, 0);

        switch (oemSettingId) {
            case 11:
            {
                byte[] cmdBuffer;

                // This separate command goes out before the band frame, and its result is not
                // checked.
                sendCommand(0, 21, 0, (Object) null);

                settings.setGlobalBand(intValue);

                byteBuffer = SledUtil.intToBytes4(intValue);

                // The frame is two header bytes plus however many bytes intToBytes4 yields; with
                // four value bytes it is six bytes long.
                cmdBuffer = new byte[2 + byteBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 36;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = readData(cmdBuffer);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + intValue);

            }
            break;

            case 24:
            {

                settings.setLinkProfile(intValue);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + intValue);

                byteBuffer = SledUtil.intToBytes4(intValue);

                int cmdBufferLength = 2 + byteBuffer.length;
                byte[] cmdBuffer = new byte[cmdBufferLength];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 7;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;
            case 43:
            {
                settings.setPowerLimitation(intValue);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + intValue);

                byteBuffer = SledUtil.intToBytes4(intValue);

                // The length is fixed at 6, so the copy at offset 2 fits only if intToBytes4
                // yields at most four bytes; more would throw ArrayIndexOutOfBoundsException.
                int cmdBufferLength = 6;
                byte[] cmdBuffer = new byte[cmdBufferLength];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 61;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;
            case 68:
            {
                settings.setHopTableId(intValue);
                byte[] cmdBuffer = new byte[3];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 69;
                // This id carries a single parameter byte, so the frame is three bytes long.
                cmdBuffer[2] = SledUtil.intToHexByte(intValue);

                nResult = readData(cmdBuffer);
            }
            break;
            case 74:
            {
                // This id sends the parameter without storing it in settings.
                byteBuffer = SledUtil.intToBytes4(intValue);

                int cmdBufferLength = 2 + byteBuffer.length;
                byte[] cmdBuffer = new byte[cmdBufferLength];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 26;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;
            case 75:
            {
                // Header only: this id ignores value and sends no parameter.
                byte[] cmdBuffer = new byte[2];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 27;
                nResult = readData(cmdBuffer);
            }
            break;

            default:
                break;

        }

        Logger.log(3, false, TAG, "indySetSettingE710::nResult = " + nResult);
        // Only a negative readData result is a failure here, so 0 counts as success, unlike in
        // setRegSetting.
        if (nResult < 0) { // error occurred

            setRegister(0, getLastError());
            return -1;
        } else {
            // Started only after a send that did not fail.
            startIndySettingResponseThread(0L);
        }

        if (getDeviceName() == null) {
            return -1;
        }

        // For these three ids, a result of exactly 0 triggers a read-back through
        // getRegSetting(36); a positive result skips it.
        if ((oemSettingId == 24) || (oemSettingId == 43) || (oemSettingId == 68)) {
            if (nResult == 0) {
                getRegSetting(36);
            }
        }

        // Collapses any positive byte count to 0, so success is always reported as 0.
        if (nResult >= 0) {
            nResult = 0;
        }

        return nResult;
    }

    /**
     * Writes selection criteria. Only regId 37 is handled: it copies params and calls
     * setSelection. Any other id leaves nResult at 0 and returns -1, as does a setSelection result
     * of 0 or less. Success returns 0.
     */
    protected int setRegSelSetting(int regId, SelectionCriterias params) {

        int nResult, mValue;

        Logger.log(3, false, TAG, "indySetRegSelSettingE710");

        if (!isSledAvailable()) {
            return -1;
        }

        setRegister(0, getLastError());
        memValues.clear();
        memValues.setRegisterId(regId);

        nResult = 0;
        mValue = 0;

        // Set before the switch and changed again after it, so both calls run on every path,
        // including the no-op default.
        setRegister(1024, 0);
        switch (regId) {
            case 37:
                copySelections(params);
                nResult = setSelection();
                break;
            default:
                break;

        }
        setRegister(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;
    }

    /**
     * Sets one register-backed setting. Argument a is the main value, parsed with default 0; b, c
     * and d are used only by ids 27 and 33. Each known id updates settings and sends a two-byte
     * header plus parameter. A result of 0 or less, or an unknown id (nResult stays 0), records
     * getLastError and returns -1. Success starts the response thread and returns 0.
     */
    protected int setRegSetting(int regId, String a, String b, String c, String d) {

        Logger.log(3, false, TAG, "indySetRegSettingE710");

        int nResult, mValue;

        if (!isSledAvailable()) {
            return -1;
        }

        setRegister(0, getLastError());
        memValues.clear();
        memValues.setRegisterId(regId);

        nResult = 0;
        mValue = SledUtil.strToIntWithDefault(a, 0);

        Object rsc = null;

        // Set before the switch, so it applies even to an unknown id that sends nothing.
        setRegister(1024, 0);
        switch (regId) {
            case 19:
            {
                settings.setMemBank(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 17;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;
            case 25:
            {
                settings.setReportMode(mValue);

                byte[] cmdBuffer;
                // Encodes the value read back from settings after the store, not mValue directly.
                byte[] valueBuffer = SledUtil.intToBytes4(settings.getReportMode());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 9;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);


                nResult = readData(cmdBuffer);
            }
            break;
            case 27:
            {
                // c and d are parsed with strToInt2, not the defaulting parser. The result of
                // sendSelectCondition decides success in the same way as readData does for the
                // other ids.
                buildSelectCondition(mValue, b, SledUtil.strToInt2(c), SledUtil.strToInt2(d));
                nResult = sendSelectCondition();
            }
            break;
            case 31:
            {
                settings.setMemSelect(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 5;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;
            case 33:
            {
                // b and c are parsed twice: once for settings and once for the frame below; both
                // parses default to 0.
                settings.setModeSecondary(SledUtil.strToIntWithDefault(b, 0));
                settings.setModePrimary(mValue);
                settings.setModeTertiary(SledUtil.strToIntWithDefault(c, 0));

                int secondValue = SledUtil.strToIntWithDefault(b, 0);
                int thirdValue = SledUtil.strToIntWithDefault(c, 0);

                // Three one-byte values in the order secondary, primary, tertiary, then a trailing
                // 0. Each keeps only its low 8 bits, so 300 would be sent as 44.
                byte[] cmdBuffer = new byte[6];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 11;
                cmdBuffer[2] = (byte) (secondValue & 0xff);
                cmdBuffer[3] = (byte) (mValue & 0xff);
                cmdBuffer[4] = (byte) (thirdValue & 0xff);
                cmdBuffer[5] = 0;

                nResult = readData(cmdBuffer);
            }
            break;
            case 38:
            {
                settings.setMemStart(mValue);

                byte[] cmdBuffer;
                // Encodes the stored value back from settings rather than mValue, as ids 25, 39
                // and 51 do.
                byte[] valueBuffer = SledUtil.intToBytes4(settings.getMemStart());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 21;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;
            case 39:
            {
                settings.setWordLength(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(settings.getWordLength());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 23;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = readData(cmdBuffer);

            }
            break;
            case 40:
            {
                settings.setPower(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 13;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = readData(cmdBuffer);

            }
            break;
            case 51:
            {
                settings.setRepeatCount(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(settings.getRepeatCount());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 19;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;

            case 52:
            {
                settings.setRepeatPeriod(mValue);

                byte[] cmdBuffer;
                byte[] byteBuffer = SledUtil.intToBytes4(settings.getRepeatPeriod());

                cmdBuffer = new byte[2 + byteBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 15;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;

            case 61:
            {
                String sValue = a;

                // a itself is compared here, so a null a throws NullPointerException. Any text
                // other than "1" or "0" leaves the GPIO flag unchanged but still sends mValue.
                if (sValue.equals("1")) {
                    settings.setGpioEnabled(true);
                } else if (sValue.equals("0")) {
                    settings.setGpioEnabled(false);
                }

                byte[] byteBuffer = new byte[3];
                byteBuffer[0] = 0;
                byteBuffer[1] = 67;
                // The cast keeps the low 8 bits of mValue; a value that cannot be parsed is sent
                // as 0.
                byteBuffer[2] = (byte) mValue;

                nResult = readData(byteBuffer);

            }
            break;

            case 62:
            {
                settings.setPowerRamping(mValue);

                byte[] cmdBuffer;
                byte[] byteBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + byteBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 65;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = readData(cmdBuffer);
            }
            break;
            default:
                break;
        }

        // A result of 0 or less is a failure here, so a send that reports 0 bytes is rejected.
        if (nResult > 0) {
        } else {
            Logger.log(3, false, TAG, "nResult Error");
            setRegister(0, getLastError());
            return -1;
        }

        startIndySettingResponseThread(0L);

        Logger.log(3, false, TAG, "end indySetRegSettingE710");

        if (nResult > 0)
            return 0;
        else
            return -1;
    }

    /**
     * Sends a request command whose reply is text. Only -93 is accepted; any other byte returns
     * "-1" without writing. On success it returns the getDeviceName text read after the response
     * thread is started, or "-1" when that is null.
     */
    protected String processSBCmdString(byte cmd) {

        Logger.log(3, false, TAG, "processSBCmdStringE710");

        if (!isSledAvailable()) {
            return Integer.toString(-1);
        }

        long msec = 0;

        memValues.clear();
        memValues.setCommand(cmd);

        int result = 0;

        switch (cmd) {
            // Case labels are signed Java bytes, so command values of 0x80 and above appear as
            // negative numbers.
            case -93:
                setRegister(66608, 0);

                result = writeRequest(cmd);
                if (result <= 0) {
                    setRegister(0, getLastError());
                    return Integer.toString(-1);
                }
                break;

            default:
                return Integer.toString(-1);
        }

        // msec stays 0 on every path of this method.
        startSdResponseThread(msec);

        Logger.log(3, false, TAG, "end processSBCmdString");

        if (getDeviceName() == null) {
            return Integer.toString(-1);
        } else {
            return getDeviceName();
        }
    }

    /**
     * Sends a request command that carries no data. Allowed bytes fall into two groups that differ
     * only in the value given to setRegister before writing. Any other byte records getLastError
     * and returns -1. The result is the getDeviceName text parsed with strToInt2, or -1 when it is
     * null.
     */
    protected int processSBCmd(byte cmd) {

        Logger.log(3, false, TAG, "processSBCmdE710 1");

        if (!isSledAvailable()) {
            return -1;
        }

        long msec = 0;

        memValues.clear();
        memValues.setCommand(cmd);

        int result = 0;

        switch (cmd) {
            case -60:
            case -59:
            case -56:
            case -48:
            case -47:
            case -46:
            case -40:
            case -28:
            case -27:
            case -23:
            case -22:
            case 16:
            case 17:
                setRegister(66624, 0);
                break;
            case -45:
            case -43:
                setRegister(66608, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }

        // Shared by both groups; a result of 0 or less records getLastError and fails.
        result = writeRequest(cmd);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        startSdResponseThread(msec);

        Logger.log(3, false, TAG, "end processSBCmdE710");

        if (getDeviceName() == null) {
            return -1;
        } else {
            return SledUtil.strToInt2(getDeviceName());
        }
    }

    /**
     * Like processSBCmd, but sends data with the command through writeRequestWithData, and accepts
     * a different set of command bytes.
     */
    protected int processSBCmdWithData(byte cmd, byte[] data) {

        Logger.log(3, false, TAG, "processSBCmdE710 b");

        if (!isSledAvailable()) {
            return -1;
        }

        long msec = 0;

        memValues.clear();
        memValues.setCommand(cmd);

        int result = 0;

        switch (cmd) {
            case -128:
            case -64:
            case -63:
            case -58:
            case -55:
            case -9:
                setRegister(66624, 0);
                break;

            case -57:
                setRegister(66608, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }

        result = writeRequestWithData(cmd, data);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        startSdResponseThread(msec);

        Logger.log(3, false, TAG, "end processSBCmdE710 b");

        if (getDeviceName() == null) {
            return -1;
        } else {
            return SledUtil.strToInt2(getDeviceName());
        }
    }

    /**
     * Sends a command and returns the reply as text. Unlike processSBCmdString, it returns
     * getDeviceName even when that is null, so callers can receive null as well as "-1".
     */
    protected String processSDCmdString(byte cmd) {

        Logger.log(3, false, TAG, "processSDCmdStringE710 1");

        if (!isSledAvailable()) {
            return Integer.toString(-1);
        }

        long msec = 0;
        int result = 0;
        byte[] data = null;

        memValues.clear();
        memValues.setCommand(cmd);

        switch (cmd) {
            case -71:
                setRegister(66832, 0);
                break;
            case -69:
                setRegister(66864, 0);
                break;
            case -67:
                setRegister(66896, 0);
                break;
            case -65:
                setRegister(66928, 0);
                break;
            case 0:
                setRegister(65616, 0);
                break;
            case 9:
                setRegister(66080, 0);
                break;
            case 16:
                setRegister(65856, 0);
                break;
            case 23:
                setRegister(66400, 0);
                break;
            case 24:
                setRegister(66560, 0);
                break;
            case 75:
                setRegister(67328, 0);
                break;

            default:
                setRegister(0, getLastError());
                return Integer.toString(-1);
        }


        // Uses writeCommand for every accepted byte; a result of 0 or less records getLastError
        // and returns "-1".
        result = writeCommand(cmd);
        if (result <= 0) {
            setRegister(0, getLastError());
            return Integer.toString(-1);
        }

        startSdResponseThread(msec);

        Logger.log(3, false, TAG, "end processSDCmdStringE710 1");

        return getDeviceName();
    }

    /**
     * Dispatches a single-byte command. Most cases only set a register value, and some also set a
     * non-zero msec; they then fall through to a shared path that writes, starts the response
     * thread and parses getDeviceName. Four cases finish inside the switch with their own write
     * and return rules: -128, -77, -44 and 29.
     */
    protected int processSDCmd(byte cmd) {

        Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + cmd);

        if (!isSledAvailable()) {
            return -1;
        }

        long msec = 0;

        memValues.clear();
        memValues.setCommand(cmd);

        int result = 0;

        switch (cmd) {
            case -128:
            {
                setRegister(65792, 0);

                // the command byte is followed by four parameter bytes
                byte[] paramBytes = getParameterBytes();
                result = writeData(new byte[]{cmd, paramBytes[0], paramBytes[1], paramBytes[2], paramBytes[3]});
                if (result <= 0) {
                    setRegister(0, getLastError());
                    return -1;
                }

                startSdResponseThread(msec);

                if (getDeviceName() == null) {
                    return -1;
                } else {
                    return SledUtil.strToInt2(getDeviceName());
                }
            }
            case -124:
                setRegister(65808, 0);
                // Non-zero msec values are passed on to startSdResponseThread after the write;
                // most commands use 0.
                msec = 10000;
                break;
            case -111:
                setRegister(66048, 0);
                break;
            case -96:
                msec = 1000;
                setRegister(66448, 0);
                break;

            case -77:
            {
                long timeout = 10000;
                // Returns 0 as soon as the command is written. The write result is ignored, no
                // response thread is started and getDeviceName is not read. The local timeout is
                // never passed on.
                sendCommand(4, 89, 0, (Object) null);
                setRegister(66640, 0);
                writeCommand((byte) -77);
                return 0;
            }
            case -75:
                setRegister(66672, 0);
                break;
            case -73:
                setRegister(66704, 0);
                break;

            case -44:
                setRegister(67424, 0);

                result = writeCommand(cmd);

                if (result <= 0) {
                    setRegister(0, getLastError());
                    return -1;
                } else {
                    startSdResponseThread(msec);

                    Logger.log(3, false, TAG, "end processSDCmd 1");

                    if (getDeviceName() == null) {
                        return -1;
                    } else {
                        // The reply is parsed as decimal with strToIntRadix, not with strToInt2 as
                        // in the other cases.
                        return SledUtil.strToIntRadix(getDeviceName(), 10);
                    }
                }

            case -31:
                msec = 2500;
                setRegister(66160, 0);
                break;
            case -30:
                msec = 2500;
                setRegister(66176, 0);
                break;
            case -29:
                msec = 2500;
                setRegister(66192, 0);
                break;
            case -28:
                msec = 2500;
                setRegister(66304, 0);
                break;
            case -27:
                msec = 2500;
                setRegister(66320, 0);
                break;
            case 1:
                setRegister(65632, 0);
                break;
            case 2:
                setRegister(65648, 0);
                break;
            case 7:
                setRegister(65680, 0);
                break;
            case 8:
                setRegister(65584, 0);
                break;
            case 17:
                setRegister(65920, 0);
                break;
            case 18:
                setRegister(65936, 0);
                break;
            case 19:
                setRegister(65904, 0);
                break;
            case 20:
                setRegister(66064, 0);
                break;
            case 21:
                setRegister(66368, 0);
                break;
            case 22:
                setRegister(66384, 0);
                break;
            case 25:
                setRegister(66944, 0);
                break;
            case 28:
                setRegister(66592, 0);
                break;

            case 29:
                // Writes directly and returns 0 or -1 from the write alone, with no register value
                // and no response thread; a failed write does not record getLastError.
                setRegister(0, getLastError());

                result = writeDirectCommand(cmd);
                if (result <= 0) {
                    return -1;
                } else {
                    return 0;
                }

            case 31:
                setRegister(67360, 0);
                break;
            case 64:
                setRegister(67088, 0);
                break;
            case 65:
                setRegister(67104, 0);
                break;
            case 66:
                setRegister(67120, 0);
                break;
            case 67:
                setRegister(67136, 0);
                break;
            case 68:
                setRegister(67152, 0);
                break;
            case 69:
                setRegister(67168, 0);
                break;
            case 70:
                setRegister(67184, 0);
                break;
            case 71:
                setRegister(67200, 0);
                break;
            case 72:
                setRegister(67216, 0);
                break;
            case 112:
                setRegister(65552, 0);
                break;
            case 113:
                setRegister(65568, 0);
                break;

            default:
                setRegister(0, getLastError());
                return -1;
        }

        // Commands 8, 112 and 113 go through writeDirectCommand; every other command goes through
        // writeCommand.
        if ((cmd != 8) && (cmd != 112) && (cmd != 113)) {
            result = writeCommand(cmd);
        } else
            result = writeDirectCommand(cmd);

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        startSdResponseThread(msec);

        Logger.log(3, false, TAG, "end processSDCmd 1");

        int nSDKResultValue = 0;

        // A null reply maps to -1; any other text is parsed with strToInt2.
        if (getDeviceName() == null) {
            return -1;
        } else {
            nSDKResultValue = SledUtil.strToInt2(getDeviceName());
            return nSDKResultValue;
        }
    }

    /**
     * Sends a command byte followed by one data byte. Case -47 returns 0 on any non-null reply
     * instead of the parsed value, and logs when the reply is null. Any byte not listed records
     * getLastError and returns -1 without writing.
     */
    protected int processSDCmd2(byte cmd, byte bData) {

        Logger.log(3, false, TAG, "processSDCmd 2");

        if (!isSledAvailable()) {
            return -1;
        }

        int result = 0;
        long msec = 0;

        memValues.clear();
        memValues.setCommand(cmd);

        switch (cmd) {
            case -123:
                setRegister(65824, 0);
                break;
            case -122:
                setRegister(65840, 0);
                break;
            case -119:
                setRegister(65888, 0);
                break;
            case -117:
                setRegister(67344, 0);
                break;
            case -112:
                setRegister(65872, 0);
                break;
            case -109:
                setRegister(66336, 0);
                break;
            case -108:
                setRegister(66352, 0);
                break;
            case -106:
                setRegister(66576, 0);
                break;
            case -76:
                setRegister(66656, 0);
                break;
            case -74:
                setRegister(66688, 0);
                break;
            case -47:
                setRegister(67392, 0);

                result = writeData(new byte[]{cmd, bData});
                if (result <= 0) {
                    setRegister(0, getLastError());
                    return -1;
                }

                startSdResponseThread(msec);

                Logger.log(3, false, TAG, "end processSDCmd 2");

                if (getDeviceName() == null) {
                    Logger.log(3, false, TAG, "Region Info is NULL!!!");
                    return -1;
                } else {
                    return 0;
                }
            default:
                setRegister(0, getLastError());
                return -1;
        }

        // The frame is always exactly two bytes: cmd, then bData.
        result = writeData(new byte[]{cmd, bData});
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        startSdResponseThread(msec);

        Logger.log(3, false, TAG, "end processSDCmd 2");

        if (getDeviceName() == null) {
            return -1;
        } else {
            return SledUtil.strToInt2(getDeviceName());
        }
    }

    /**
     * Sends a command byte followed by an optional payload. Only six command bytes are accepted;
     * the reply is parsed with strToInt2, and null maps to -1.
     */
    protected int processSDCmdWithData(byte cmd, byte[] data) {

        Logger.log(3, false, TAG, "processSDCmd 3");

        if (!isSledAvailable()) {
            return -1;
        }

        int result = 0;
        long msec = 0;

        memValues.clear();
        memValues.setCommand(cmd);

        switch (cmd) {
            case -72:
                setRegister(66816, 0);
                break;
            case -70:
                setRegister(66848, 0);
                break;
            case -68:
                setRegister(66880, 0);
                break;
            case -66:
                setRegister(66912, 0);
                break;
            case -46:
                setRegister(67376, 0);
                break;
            case -45:
                setRegister(67408, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }

        byte[] buff = null;

        // command byte followed by the optional payload
        if (data != null) {
            // For example, data of length 3 gives a four-byte buffer holding cmd followed by
            // data[0], data[1] and data[2]. Null data sends the command byte alone.
            buff = new byte[data.length + 1];
            buff[0] = cmd;
            for (int i = 0; i < data.length; i++) {
                buff[i + 1] = data[i];
            }
        } else {
            buff = new byte[1];
            buff[0] = cmd;
        }

        // A write result of 0 or less records getLastError and returns -1 before any response
        // thread starts.
        result = writeData(buff);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        startSdResponseThread(msec);

        Logger.log(3, false, TAG, "end processSDCmd 3");

        if (getDeviceName() == null) {
            return -1;
        } else {
            return SledUtil.strToInt2(getDeviceName());
        }

    }

    /**
     * Reads selection criteria. Only regId 30 reads anything; any other id, or an unavailable
     * sled, returns null.
     */
    protected SelectionCriterias getRegSelSetting(int regId) {
        Logger.log(3, false, TAG, "indyGetRegSelSetting");

        SelectionCriterias result = null;

        if (!isSledAvailable()) {
            return result;
        }

        setRegister(0, getLastError());
        memValues.clear();
        memValues.setRegisterId(regId);

        switch (regId) {

            case 30:
                result = readSelectionCriteria();
                break;
            default:
                break;
        }

        Logger.log(3, false, TAG, "end indyGetRegSelSetting");
        return result;
    }

    /**
     * Synchronized on this instance together with stopReadThread, so the old thread is cancelled
     * and joined before its replacement is created. At most one read thread is held in readThread
     * at a time.
     */
    private synchronized void startReadThread() {

        Logger.log(3, false, TAG, "startReadThreadE710");

        stopReadThread();

        readThread = new SerialReadThread2(this, handler3);

        readThread.setName("SerialReadThreadE710");
        // Runs at the highest thread priority.
        readThread.setPriority(Thread.MAX_PRIORITY);
        readThread.start();
    }

    /**
     * Does nothing when no thread is held. Otherwise it calls cancel, then join, which waits with
     * no timeout for the thread to end. If join is interrupted, the exception is printed and
     * cleanup still goes on: clearCollections runs and the field is cleared either way.
     */
    private synchronized void stopReadThread() {
        Logger.log(3, false, TAG, "stopReadThreadE710");

        if (readThread != null) {
            try {

                ((SerialReadThread2) readThread).cancel();

                if (readThread.isAlive()) {
                    readThread.join();
                }

            } catch (InterruptedException e) {

                e.printStackTrace();
            }

            ((SerialReadThread2) readThread).clearCollections();

            readThread = null;
        }
    }

    /**
     * Resets settings and extraSettings, then pushes mode, getMemBank, getMemSelect, power and
     * setting 25 to the reader in that order, pausing with SledUtil.sleep(20L) between sends. It
     * finally sends select condition 27. The results of these sends are ignored. Returns false
     * only when the sled is unavailable or settings is null.
     */
    protected boolean setSettingsDefault() {
        Logger.log(3, false, TAG, "setSettingsDefault");
        if (!isSledAvailable()) {
            return false;
        }
        // Checked before reset, so a missing settings object returns false without any send.
        if (settings == null) return false;
        settings.reset();
        extraSettings.reset();

        indySetRegSetting(33, Integer.toString(settings.getModePrimary()), Integer.toString(settings.getModeSecondary()), Integer.toString(settings.getModeTertiary()), "0");
        SledUtil.sleep(20L);
        indySetRegSetting(19, Integer.toString(settings.getMemBank()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(31, Integer.toString(settings.getMemSelect()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(40, Integer.toString(settings.getPower()), null, null, "0");
        SledUtil.sleep(20L);
        // Writes back the current value of setting 25 as read by getSetting2.
        setSetting2(25, getSetting2(25));
        SledUtil.sleep(20L);
        indySetRegSetting(27, "1", null, "0", "0");

        return true;
    }

    /**
     * Replays the current settings to the reader in the same order as setSettingsDefault, but
     * without resetting them first.
     */
    private void loadSettings() {
        Logger.log(3, false, TAG, "loadSettings");

        indySetRegSetting(33, Integer.toString(settings.getModePrimary()), Integer.toString(settings.getModeSecondary()), Integer.toString(settings.getModeTertiary()), "0");
        SledUtil.sleep(20L);
        indySetRegSetting(19, Integer.toString(settings.getMemBank()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(31, Integer.toString(settings.getMemSelect()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(40, Integer.toString(settings.getPower()), null, null, "0");
        SledUtil.sleep(20L);
        setSetting2(25, getSetting2(25));
        SledUtil.sleep(20L);

        // The null checks are ordered so that getCriteria is never called on a null
        // selectionCriteria; an empty criteria list skips applySelection.
        if (selectionCriteria == null || selectionCriteria.getCriteria() == null || selectionCriteria.getCriteria().size() <= 0) return;

        applySelection();
    }

}
