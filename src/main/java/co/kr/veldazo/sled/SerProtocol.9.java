/*
 * Turns reader settings into register traffic for the RF module. writeRegister, writeRegisterLong
 * and readRegister turn an address and value into bytes with macCommands and send them with
 * writeData2. Callers add up the returned counts, and a sum of zero or less means failure. Before
 * sending, some values written to register 61440 first start an access-command response thread.
 * Selection criteria held in selectionCriteria are read back from, written to, or cleared in eight
 * selection slots chosen through register 2048, and post-match filtering uses registers 2321
 * onward. Saving the frequency hopping table runs on its own thread and reports its outcome
 * through sendCommand 21 and 22.
 */
package co.kr.veldazo.sled;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * deviceLink, macCommands, sdCommands, memValues, selectionCriteria and isConnected are used here
 * but not declared here, so they come from BaseProtocol.
 */
class SerProtocol extends BaseProtocol {

    private static final String TAG = SerProtocol.class.getSimpleName();

    private String deviceName;

    /**
     * The handler is built during field initialisation with this instance, so it gets the object
     * before the constructor body runs.
     */
    protected final SerialHandler handler3 = new SerialHandler(this);
    int lastStatus = 0;

    int address;
    int flags;
    int errorCode;
    String commandData;

    private ArrayList<String> channelNames;
    int protocolVersion = 2;
    int count = 0;
    private boolean channelTableSet = false;


    /**
     * The lock is static, so every SerProtocol instance shares one monitor.
     */
    protected static final Object lock = new Object();
    private TimerTask timerTask;
    private Timer timer;

    private final Object barcodeLock = new Object();
    private BarcodeResponseThread barcodeResponseThread;

    // global bands for which the command is supported
    private boolean isCommandSupported() {
        // Any band not listed below, negative values included, falls through to false.
        switch (deviceLink.getGlobalBand()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 32:
            case 33:
            case 34:
            case 35:
            case 39:
                return true;
        }
        return false;
    }

    /**
     * state 1 writes 530 to register 513. Every other state, including 0 and 2, writes 528.
     */
    private int readRegisterByMode(int state) {
        int result;
        if (state == 1) {
            result = writeRegister(513, 530);
        } else {
            result = writeRegister(513, 528);
        }
        return result;
    }

    /**
     * The address goes to register 1280 before 3 is written to register 61440, so the address is
     * in place when the command value arrives. The result is the sum of both send results.
     */
    private int readOemData(short address) {
        Logger.log(
                3, false, TAG,
                "RF_MacReadOemData");
        int result = 0;
        result += writeRegister(1280, address);
        result += writeRegister(61440, 3);
        return result;
    }

    /**
     * Writes the address, then the data to register 1281, then 2 to register 61440, and then
     * pauses SledUtil.sleep(30) before returning the summed send results.
     */
    private int writeOemData(short address, int data) {
        Logger.log(
                3, false, TAG,
                "RF_MacWriteOemData");
        int result = 0;
        result += writeRegister(1280, address);
        result += writeRegister(1281, data);
        result += writeRegister(61440, 2);
        SledUtil.sleep(30);
        return result;
    }

    /**
     * Same order as writeOemData, but the data word goes through writeRegisterLong so a long value
     * reaches macCommands unchanged.
     */
    private int writeOemDataLong(short address, long data) {
        Logger.log(
                3, false, TAG,
                "RF_MacWriteOemData");
        int result = 0;
        result += writeRegister(1280, address);
        result += writeRegisterLong(1281, data);
        result += writeRegister(61440, 2);
        SledUtil.sleep(30);
        return result;
    }

    /**
     * Long-valued version of writeRegister. Unlike writeRegister, it never rewrites a value of 1
     * before sending.
     */
    private int writeRegisterLong(int address, long data) {
        Logger.log(
                3, false, TAG,
                "RF_MacWriteRegister");
        int result = 0;

        // On register 61440, value 15 starts the access response thread only while isConnected is
        // false. Values 16 to 19, 30, 31 and 46 always start it. Either way the thread starts
        // before the bytes are sent.
        if (address == 61440) {
            if (data == 15L) {
                if (!isConnected) {
                    startAccessCmdResponseThread(0);
                }
            } else if (data == 16L || data == 17L ||
                    data == 18L || data == 19L ||
                        data == 30L || data == 31L ||
                            data == 46L) {
                startAccessCmdResponseThread(0);
            }
        }

        // When macCommands gives null or an empty array, nothing is sent and 0 is returned, which
        // callers count as failure.
        byte[] temp = macCommands.getMacWriteRegisterData(address, data);
        if (temp != null && temp.length > 0) {
            result = writeData2(temp);
        }
        return result;
    }

    private int writeRegister(int address, int data) {
        Logger.log(
                3, false, TAG,
                "RF_MacWriteRegister");
        int result = 0;

        // The same thread rules as writeRegisterLong apply to register 61440.
        if (address == 61440) {
            if (data == 15) {
                if (!isConnected) {
                    startAccessCmdResponseThread(0);
                }
            } else if (data == 16 || data == 17 ||
                    data == 18 || data == 19 ||
                        data == 30 || data == 31 ||
                            data == 46) {
                startAccessCmdResponseThread(0);
            } else if (data == 1) {
                Logger.log(
                        3, false, TAG,
                        "RF_MacWriteRegister::do not start access timeout thread");
                data = 16;
            }
        }

        byte[] temp = macCommands.getMacWriteRegisterData(address, data);
        if (temp != null && temp.length > 0) {
            result = writeData2(temp);
        }
        return result;
    }

    /**
     * Returns only the send result, not the register contents. getRegSettingWrite starts a
     * response thread after calling this and then reads getDeviceName.
     */
    private int readRegister(int address) {
        Logger.log(
                3, false, TAG,
                "RF_MacReadRegister");
        int result = 0;

        byte[] temp = macCommands.getMacReadRegisterData(address);
        if (temp != null && temp.length > 0) {
            result = writeData2(temp);
        }
        return result;
    }

    // writes the mask into consecutive registers, up to four bytes per register
    private void writeMaskRegister(short address, int length, String data) {
        Logger.log(3, false, TAG, "RF_MacWriteMaskRegister");
        // maskData must hold at least (length + 7) / 8 bytes, or the packing loop indexes past its
        // end.
        byte[] maskData = SledUtil.hexToBytes(data);
        int dataCnt = 0;
        short addr = address;
        // Rounds the bit length up to whole bytes. Example: 20 bits gives 3 bytes and 40 bits
        // gives 5.
        int tmpLen = (length + 8 - 1) / 8;
        while (tmpLen > 0) {
            int tmpData = 0;
            // Each register takes at most four bytes. Example: 5 bytes fill one register with 4
            // and the next with 1.
            int tmpByte = tmpLen > 4 ? 4 : tmpLen;
            tmpLen -= tmpByte;
            int offset = 0;
            while (tmpByte > 0) {
                // Bytes are packed little-endian: the first mask byte lands in bits 0 to 7, the
                // next in bits 8 to 15, and so on.
                tmpData |= (maskData[dataCnt++] & 0xff) << offset;
                tmpByte--;
                offset += 8;
            }

            // Only the final register is masked, and only when the bit length is not a whole
            // number of bytes. Earlier registers are written exactly as packed.
            if (tmpLen <= 0) {
                if (length % 8 > 0) {
                    int tmpMask = -1 << (4 * 8 - (8 - length % 8));
                    tmpData &= ~(tmpMask >> (4 * 8 - (offset - length % 8)));
                }
            }

            // The address advances once per register, so a 40-bit mask starting at 2053 fills 2053
            // and 2054.
            writeRegister(addr++, tmpData);
        }
    }

    /**
     * Writes 1 to register 2306 and then the toggle word to 2309. The sum of both send results is
     * returned.
     */
    private int setupInventoryRegisters() {
        int result = 0;

        result += writeRegister(2306, 1);

        // set Toggle
        int toggleEn;
        // Any nonzero toggle from deviceLink enables the toggle bit. Only 0 leaves it clear.
        if (deviceLink.getToggle() == 0) {
            toggleEn = 0x00000000;
        } else {
            toggleEn = 0x00000001;
        }
        int buf = (toggleEn != 0 ? ParamEncoder.encodeInvAlgParm2Algo1ToggleEnabled() : 0)
                | ParamEncoder.encodeInvAlgParm2Algo1Rfu1(0);
        result += writeRegister(2309, buf);
        return result;
    }

    /**
     * Unlike setupInventoryRegisters, this always enables the toggle bit, whatever
     * deviceLink.getToggle returns.
     */
    private int setupSelectionRegisters() {
        int result = 0;

        result += writeRegister(2306, 1);

        int buf = ParamEncoder.encodeInvAlgParm2Algo1ToggleEnabled();
        buf |= ParamEncoder.encodeInvAlgParm2Algo1Rfu1(0);
        result += writeRegister(2309, buf);
        return result;
    }

    private int setDefaultRegister() {
        int result = 0;
        // Sends the dwell time from deviceLink to register 1797 as it is, with no range check
        // here.
        result += writeRegister(1797, deviceLink.getDwelltime());
        return result;
    }


    /**
     * Enables filtering only when there is exactly one criterion and its memory type is 1. In
     * every other case, and whenever enable is false, it falls through to writing 0 to register
     * 2321.
     */
    public int applyPostMatch(boolean enable) {
        Logger.log(
                4, false, TAG,
                "postMatch = " + enable);
        int retValue = -1;
        int idx = 0;

        if (null != selectionCriteria) {
            ArrayList<SelectionCriterias.Criteria> list = selectionCriteria.getCriteria();
            if (list != null && list.size() == 1) {
                if (list.get(idx).getSelectMemType() == 1) {
                    if (enable) {
                        int registerValue = 1;
                        registerValue |= ParamEncoder.encodeInvEpcMatchCfgMatch(0);
                        registerValue |= ParamEncoder.encodeInvEpcMatchCfgLen(list.get(idx).getMaskBitCount());
                        // The offset field gets the criterion's start position times 4. Example: a
                        // start position of 2 encodes an offset of 8.
                        registerValue |= ParamEncoder.encodeInvEpcMatchCfgOff(list.get(idx).getSelectStartPosByte() * 4);
                        registerValue |= ParamEncoder.encodeInvEpcMatchCfgRfu1(0);
                        int r1 = retValue + writeRegister(2321, registerValue);
                        // The mask goes into consecutive registers starting at 2322, after the
                        // configuration word in 2321. It uses getMaskBitCount, as the length field
                        // above does.
                        writeMaskRegister((short) 2322, list.get(idx).getMaskBitCount(), list.get(idx).getSelectMask());

                        Logger.log(3, true, TAG, "postmatch::filter enable, mask = " + list.get(idx).getSelectMask() + " ,start pos = " + list.get(idx).getSelectStartPosByte() * 4 + " ,bit cnt = " + list.get(idx).getMaskBitCount() + " ,SelEndbit = " + list.get(idx).getMaskLength() + " ,postmatch::HST_INV_EPC_MATCH_CFG_MATCH = " + ParamEncoder.encodeInvEpcMatchCfgMatch(0) + " ,postmatch::HST_INV_EPC_MATCH_CFG_LEN = " + ParamEncoder.encodeInvEpcMatchCfgLen(list.get(idx).getMaskLength()) + " ,postmatch::HST_INV_EPC_MATCH_CFG_OFF = " + ParamEncoder.encodeInvEpcMatchCfgOff(list.get(idx).getSelectStartPosByte() * 4) + " ,postmatch::HST_INV_EPC_MATCH_CFG_RFU1 = " + ParamEncoder.encodeInvEpcMatchCfgRfu1(0) + " ,postmatch::registerValue = " + registerValue + " ,postmatch::return = " + r1);

                        // The enable path returns 0 whatever the writes returned. Only the disable
                        // path below returns a send result.
                        return 0;
                    }
                } else {
                    Logger.log(3, true, TAG, "postmatch::support only EPC");
                }
            } else {
                Logger.log(3, true, TAG, "postmatch::no criteria item");
            }
        } else {
            Logger.log(3, true, TAG, "postmatch::Criterias instance is null");
        }

        // Reached when enable is false or any check above fails. The returned value is the result
        // of this single write.
        retValue = writeRegister(2321, 0);// disable
        Logger.log(3, true, TAG, "postmatch::filter disable, return = " + retValue);

        return retValue;
    }

    protected String getRegSettingWrite(int regIdx) {
        Logger.log(
                3, true, TAG,
                "indyGetRegSettingWrite");

        // Returns null at once when no sled is available, before any register is reset or any
        // request is sent.
        if (!isSledAvailable()) {
            return null;
        }
        // Before the read, local register 0 is seeded from getLastError and register 512 is
        // cleared, and memValues is reset and tagged with regIdx for the response handler.
        setRegister(0, getLastError());
        setRegister(512, 0);

        memValues.setDefaults();
        memValues.setRfCommand(regIdx);

        int result = 0;
        // Only indices 68 to 71 issue a read, from registers 2321 to 2324 in order. Any other
        // index leaves result at 0 and returns null.
        switch (regIdx) {
            case 68:
                result = readRegister(2321);
                Logger.log(
                        3, true, TAG,
                        "1.result = " + result);
                break;
            case 69:
                result = readRegister(2322);
                Logger.log(
                        3, true, TAG,
                        "2.result = " + result);
                break;
            case 70:
                result = readRegister(2323);
                Logger.log(
                        3, true, TAG,
                        "3.result = " + result);
                break;
            case 71:
                result = readRegister(2324);
                Logger.log(
                        3, true, TAG,
                        "4.result = " + result);
                break;
        }
        // The response thread starts only after a positive send result. The name returned
        // afterwards comes from getDeviceName, so the caller gets what the response path stored
        // there.
        if (result > 0) {
            startIndySettingResponseThread(0);
        } else {
            setRegister(0, getLastError());
            return null;
        }
        Logger.log(
                3, true, TAG,
                "end indyGetRegSettingWrite");
        if (null == getDeviceName()) {
            return null;
        }
        return getDeviceName();
    }

    protected boolean enableCustomSelection(boolean enable, int cmd) {
        Logger.log(
                3, false, TAG,
                "enableSelectionCustom");
        int r;
        int registerValue;

        // Clears the writing, scanning, stopped and paused flags before touching registers.
        // enableSelectionForInventory and enableSelection2 do not do this.
        super.isWriting = false;
        super.isScanning = false;
        super.isStopped = false;
        super.isPaused = false;

        if (enable) {
            // When enabled, the query word takes its selection field from deviceLink. When
            // disabled, that field is forced to 1. Target and session always come from deviceLink.
            r = writeRegister(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            // Register 2305 gets 16385 when enabled and 1 when disabled. These values are what
            // reach writeRegister.
            registerValue = 16385;
            ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);
        } else {
            r = writeRegister(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(1) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            registerValue = 1;
            ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);
        }
        Logger.log(
                3, false, TAG,
                "registerValue = " + registerValue);
        r += writeRegister(2305, registerValue);
        // Failure means the two send results summed to zero or less. A single successful write is
        // enough to return true.
        if (r <= 0) {
            return false;
        }
        return true;
    }

    protected boolean enableSelectionForInventory(boolean enable, int cmd) {
        Logger.log(
                3, false, TAG,
                "enableSelectionForINV");
        int r;
        int registerValue;

        if (enable) {
            r = writeRegister(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            registerValue = 16385;
            ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);
        } else {
            r = writeRegister(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(1) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            registerValue = 1;
            ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);
        }
        // Commands 18 and 47 clear bit 0x40 of the inventory word, and every other command sets
        // it. Example: enabled gives 16385; with cmd 18 it stays 16385, and with cmd 5 it becomes
        // 16449.
        if (cmd == 18 || cmd == 47) {
            System.out.println("selection inventory");
            registerValue &= 0xFFFFFFBF;
        } else {
            System.out.println("selection else cmd");
            registerValue |= 0x00000040;
        }
        Logger.log(
                3, false, TAG,
                "registerValue = " + registerValue);
        r += writeRegister(2305, registerValue);
        if (r <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Makes the same register writes as enableSelectionForInventory, then decides post-match from
     * the value of OEM setting 77 and a firmware version check.
     */
    protected boolean enableSelection2(boolean enable, int cmd) {
        Logger.log(
                3, false, TAG,
                "enableSelection");
        int r;
        int registerValue;

        if (enable) {
            r = writeRegister(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            registerValue = 16385;
            ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);
        } else {
            r = writeRegister(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(1) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            registerValue = 1;
            ParamEncoder.encodeInvCfgSetAutoselDisabled(registerValue);
        }
        if (cmd == 18 || cmd == 47) {
            System.out.println("selection inventory");
            registerValue &= 0xFFFFFFBF;
        } else {
            System.out.println("selection else cmd");
            registerValue |= 0x00000040;
        }
        Logger.log(
                3, false, TAG,
                "registerValue = " + registerValue);
        r += writeRegister(2305, registerValue);
        if (r <= 0) {
            return false;
        }

        // Only the two values tested below trigger a version check and an applyPostMatch call. Any
        // other value skips post-match and still returns true.
        int nResult = getOemSetting2(77);
        if (nResult == 4326160) {
            String strFWVer = null;
            int curMCUFWVer = 0;
            try {
                // The version is taken from the string at index 7 up to, but not including, its
                // last character. A null string, a short string or a non-numeric string makes this
                // return false, even though the selection registers are already written.
                strFWVer = processSdCmdString((byte) 0);
                String strTemp = strFWVer.substring(7, strFWVer.length() - 1);
                curMCUFWVer = Integer.parseInt(strTemp);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            Logger.log(
                    3, true, TAG,
                    "BURM900 curMCUFWVer = " + curMCUFWVer);

            // Below the threshold, post-match is switched off even when enable is true.
            if (curMCUFWVer >= 20211110) {
                Logger.log(
                        3, true, TAG,
                        "BURM900 postMatch " + (enable ? "enable" : "disable"));
                applyPostMatch(enable);
            } else {
                Logger.log(
                        3, true, TAG,
                        "BURM900 this MCU FW version is not support postMatch");
                applyPostMatch(false);
            }
        } else if (nResult == 5374732) {
            // Register setting 22 is turned into decimal digits, and only the first six are kept.
            // Example: 1800001 becomes "180000", which parses to 180000 and passes the check
            // below.
            String strFWVer = Integer.toString(getRegSetting2(22));
            String strTemp = strFWVer;
            if (strFWVer.length() >= 6) {
                strTemp = strFWVer.substring(0, 6);
            }
            int curModuleFWVer = Integer.parseInt(strTemp);
            Logger.log(
                    3, true, TAG,
                    "curModuleFWVer = " + curModuleFWVer);
            if (curModuleFWVer >= 171212) {
                Logger.log(
                        3, true, TAG,
                        "postMatch " + (enable ? "enable" : "disable"));
                applyPostMatch(enable);
            } else {
                Logger.log(
                        3, true, TAG,
                        "this fw version is not support postMatch");
                applyPostMatch(false);
            }
        }

        // The result of applyPostMatch is not checked; reaching this point always returns true.
        return true;
    }

    private void buildSelectCondition(int type, String value, int startPos, int length) {
        Logger.log(
                3, false, TAG,
                "makeSelectCondition");
        // sdCommands is reset first, so fields not set below keep their reset values.
        sdCommands.reset();

        if (value != null) {
            sdCommands.setMask(value);
            sdCommands.setMemType(type);
            // Each hex character counts as 4 bits. Example: "3000" gives a bit count of 16. The
            // null branch uses SelectParam.defaultMask the same way but leaves type, start and
            // length at their reset values.
            sdCommands.setMaskBitCount((short) (value.length() * 4));
            sdCommands.setStartPos((short) startPos);
            sdCommands.setMaskLength(length);
        } else {
            sdCommands.setMask(SelectParam.defaultMask);
            sdCommands.setMaskBitCount((short) (SelectParam.defaultMask.length() * 4));
        }
        Logger.log(
                3, false, TAG,
                "make mask = " + sdCommands.getMask());
    }

    private SelectionCriterias readSelections() {
        SelectionCriterias temp = new SelectionCriterias();
        // At most eight slots are read. Each pass selects slot i through register 2048 before
        // reading its fields.
        for (int i = 0; i < 8; i++) {
            writeRegister(2048, i);
            String selFlag = getRegSettingInternal(34);
            int selFlagInt = SledUtil.strToInt2(selFlag);
            Logger.log(
                    3, true, TAG,
                    "getSelection::cfg = " + selFlagInt);

            // The first slot whose configuration reads as 0 ends the scan, so later slots are not
            // read.
            if (selFlagInt == 0) {
                break;
            } else {
                // Keeps the bits above the lowest four, limited to three bits. Example:
                // configuration 53 is 110101 in binary, which leaves "11" and gives action 3. Any
                // value below 16 gives action 0.
                String action = Integer.toBinaryString(selFlagInt);
                if (action.length() <= 4) {
                    action = "0";
                } else {
                    action = action.substring(0, action.length() - 4);
                    if (action.length() > 3) {
                        action = action.substring(action.length() - 3, action.length());
                    }
                }
                int actionInt = SledUtil.strToIntRadix(action, 2);
                int memType = SledUtil.strToInt2(getRegSettingInternal(4));
                int maskLength = SledUtil.strToInt2(getRegSettingInternal(23));
                int offset = SledUtil.strToInt2(getRegSettingInternal(32));

                StringBuilder maskBuilder = new StringBuilder();
                // Mask words are 32 bits each, rounded up. Example: 40 bits needs 2 words, read
                // from setting indices 53 and 54.
                int maskSize = maskLength / 32;
                if (maskLength % 32 > 0) {
                    maskSize++;
                }
                int regIdx = 53;
                for (int j = 0; j < maskSize; j++) {
                    String strMask = getRegSettingInternal(regIdx);
                    maskBuilder.append(strMask);
                    regIdx++;
                }
                // For memory type 1 the stored offset is reduced by 16 before dividing by 4.
                // Example: offset 32 gives start position 4.
                if (memType == 0x01) {
                    offset -= 16;
                }
                int startPos = offset / 4;
                try {
                    // Keeps maskLength / 4 hex characters. If the words read back are shorter than
                    // that, the criterion is not added and the loop goes on.
                    temp.addCriteria(memType, maskBuilder.substring(0, maskLength / 4).toString(), startPos, maskLength, actionInt);
                } catch (StringIndexOutOfBoundsException e) {
                    // a mask shorter than its length is skipped
                }
            }
        }
        return temp;
    }

    private void copySelections(SelectionCriterias source) {
        Logger.log(
                3, true, TAG,
                "copySelection::Criteria size = " + source.getCriteria().size());
        // An empty or missing source leaves the current selectionCriteria as it is. Otherwise its
        // list is cleared or created, then refilled from the source.
        if (source != null && source.getCriteria() != null && source.getCriteria().size() > 0) {
            if (null != selectionCriteria) {
                if (selectionCriteria.getCriteria() != null && selectionCriteria.getCriteria().size() > 0) {
                    selectionCriteria.getCriteria().clear();
                }
            } else {
                selectionCriteria = new SelectionCriterias();
            }
            for (SelectionCriterias.Criteria cri : source.getCriteria()) {
                Logger.log(
                        3, true, TAG,
                        "copySelection::type = " + cri.getSelectMemType() + " ,mask = " + cri.getMask() + " ,startPos = " + cri.getSelectStartPosByte() + " ,length = " + cri.getSelectMaskLengthBit() + " ,action = " + cri.getSelectAction());
                selectionCriteria.makeCriteria(cri.getSelectMemType(), cri.getMask(), cri.getSelectStartPosByte(), cri.getSelectMaskLengthBit(), cri.getSelectAction());
            }
        }
    }

    /**
     * Each criterion takes the next slot from 0. For each one, the slot is selected, its
     * configuration, bank, start, length and mask are written, and the slot is selected again.
     * Slots with no criterion are then disabled.
     */
    private int writeSelections() {
        int result = 0;
        if (null != selectionCriteria) {
            if (selectionCriteria.getCriteria() != null && selectionCriteria.getCriteria().size() > 0) {
                int idx = 0;
                for (SelectionCriterias.Criteria c : selectionCriteria.getCriteria()) {
                    result += writeRegister(2048, idx);
                    int buf = ParamEncoder.encodeTagmskDescCfgEnabled();
                    buf |= ParamEncoder.encodeTagmskDescCfgTarget(4);
                    buf |= ParamEncoder.encodeTagmskDescCfgAction(c.getAction());
                    buf |= 0;
                    buf |= ParamEncoder.encodeTagmskDescCfgRfu1(0);
                    // Every written slot is enabled with target 4 and the criterion's own action.
                    result += writeRegister(2049, buf);
                    buf = ParamEncoder.encodeTagmskBankBank(c.getMemType());
                    buf |= ParamEncoder.encodeTagmskBankRfu1(0);
                    result += writeRegister(2050, buf);
                    result += writeRegister(2051, c.getStartPos());
                    // The length field uses getMaskLength, while the mask writer below uses
                    // getMaskBitCount. The two can differ.
                    int tempLength = c.getMaskLength();
                    buf = ParamEncoder.encodeTagmskLenLen(tempLength);
                    buf |= ParamEncoder.encodeTagmskLenRfu1(0);
                    result += writeRegister(2052, buf);
                    writeMaskRegister((short) 2053, c.getMaskBitCount(), c.getMask());
                    // The returned sum covers the descriptor writes but not the mask writes or the
                    // writes that disable leftover slots.
                    result += writeRegister(2048, idx);
                    Logger.log(
                            3, true, TAG,
                            "setSelection::idx = " + idx + " ,action = " + c.getAction() + " ,type = " + c.getMemType() + " ,startPos = " + c.getStartPos() + " ,length = " + c.getMaskLength() + " ,bit cnt = " + c.getMaskBitCount() + " ,mask = " + c.getMask());
                    idx++;
                }
                // disable the remaining selection slots
                for (int i = idx; i < 8; i++) {
                    writeRegister(2048, i);
                    writeRegister(2049, 0);
                }
            }
        }
        return result;
    }

    private int removeSelections() {
        Logger.log(
                3, false, TAG,
                "removeSelection");

        int result = 0;

        if (null != selectionCriteria) {
            // The in-memory list is emptied before the registers are rewritten, so
            // selectionCriteria ends up empty either way.
            selectionCriteria.getCriteria().clear();
        }

        // Goes from slot 7 down to 0. Each slot is first rewritten from the sdCommands fields and
        // then disabled by writing 0 to its configuration register 2049.
        for (int i = 7; i >= 0; i--) {

            writeRegister(2048, i);

            int buf = ParamEncoder.encodeTagmskDescCfgEnabled();
            buf |= ParamEncoder.encodeTagmskDescCfgTarget(4);
            buf |= ParamEncoder.encodeTagmskDescCfgAction(0);
            buf |= 0;
            buf |= ParamEncoder.encodeTagmskDescCfgRfu1(0);
            result += writeRegister(2049, buf);
            buf = ParamEncoder.encodeTagmskBankBank(sdCommands.getMemType());
            buf |= ParamEncoder.encodeTagmskBankRfu1(0);
            result += writeRegister(2050, buf);
            result += writeRegister(2051, sdCommands.getStartPos());
            buf = ParamEncoder.encodeTagmskLenLen(sdCommands.getMaskLength());
            buf |= ParamEncoder.encodeTagmskLenRfu1(0);
            result += writeRegister(2052, buf);

            writeMaskRegister((short) 2053, sdCommands.getMaskBitCount(), sdCommands.getMask());

            writeRegister(2048, i);
            writeRegister(2049, 0);
        }
        return result;
    }

    /**
     * The three Q strings are parsed with SledUtil.strToInt2 and packed into register 2307 with
     * tmult fixed at 4. Registers 2305, 2306, 2308, 2310 and 1799 get fixed values. The sum of all
     * send results is returned.
     */
    protected int setQValue(String startQ, String minQ, String maxQ) {
        Logger.log(
                3, false, TAG,
                "setQvalue");
        int result = 0;

        int buf = ParamEncoder.encodeInvCfgAlgo(0x01);
        buf |= ParamEncoder.encodeInvCfgRep(0);
        buf |= 0;
        buf |= ParamEncoder.encodeInvCfgRfu1(0);
        result = writeRegister(2305, buf);

        result += writeRegister(2306, 1);

        buf = ParamEncoder.encodeInvAlgParm0Algo1Startq(SledUtil.strToInt2(startQ));
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Maxq(SledUtil.strToInt2(maxQ));
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Minq(SledUtil.strToInt2(minQ));
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Tmult(4);
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Rfu1(0);

        result += writeRegister(2307, buf);


        buf = ParamEncoder.encodeInvAlgParm1Algo1Retry(0);
        buf |= ParamEncoder.encodeInvAlgParm1Algo1Rfu1(0);
        result += writeRegister(2308, buf);
        result += writeRegister(2310, 0);
        result += writeRegister(1799, 0);

        return result;
    }

    /**
     * Sends one reset command. It returns 0 without sending when macCommands gives no bytes.
     */
    private int softReset() {
        Logger.log(
                3, true, TAG,
                "RF_SoftReset");
        int result = 0;

        byte[] temp = macCommands.getSoftResetData();
        if (temp != null && temp.length > 0) {
            result = writeData2(temp);
        }
        return result;
    }

    /**
     * Same pattern as softReset, using the reboot bytes.
     */
    private int radioReboot() {
        Logger.log(
                3, false, TAG,
                "RF_RadioReboot");
        int result = 0;

        byte[] temp = macCommands.getRadioRebootData();
        if (temp != null && temp.length > 0) {
            result = writeData2(temp);
        }
        return result;
    }

    private int abortOperation() {
        Logger.log(
                3, false, TAG,
                "RF_RadioAbortOperation");
        int result = 0;
        // The abort bytes are sent three times in a row, and each send result replaces the one
        // before.
        byte[] temp = macCommands.getRadioAbortData();
        if (temp != null && temp.length > 0) {
            result = writeData2(temp);
            result = writeData2(temp);
            result = writeData2(temp);
        }

        // The inventory response thread starts even when no bytes were sent. The method's result
        // is whatever getDeviceName holds afterwards, parsed with SledUtil.strToInt2.
        startInvResponseThread(0x1194);
        result = SledUtil.strToInt2(getDeviceName());
        return result;
    }


    private double uniformRandom(double scale) {
        Logger.log(
                3, false, TAG,
                "uniform");
        Random r = new Random();
        // Masking with 0x7FFF gives 0 to 32767, and dividing by 32767 gives a fraction from 0 to
        // 1. That fraction scales the absolute value of scale.
        double temp = Math.abs(scale) * ((r.nextInt() & 0x7FFF) / ((double) 0x7FFF));
        // A positive scale gives a value from 0 to scale. A negative scale gives one from -|scale|
        // to |scale|. Example: scale -2 with fraction 0.25 gives temp 0.5 and a result of 1.
        return scale < 0 ? Math.abs(scale) - (temp * 2) : temp;
    }

    /**
     * Always returns 0 at once. The real outcome comes later through sendCommand 22, with 0 for
     * success or -1 when region setting fails.
     */
    private int saveFrequencyHoppingTable() {
        Logger.log(
                3, false, TAG,
                "indy_save_frequency_hopping_table");
        Thread thread = new Thread() {
            @Override
            public void run() {
                int nResult;
                int band, i;
                int pllvalue;
                // setReady(true) and command 21 open the operation. Both exits below close it with
                // setReady(false) and command 22.
                setReady(true);
                sendCommand(0, 21, 0, null);
                nResult = setFrequencyHoppingTable(2, true);
                if (nResult != 0) {
                    Logger.log(
                            0, true, TAG,
                            "Region setting error nResult = " + nResult);
                    setReady(false);
                    sendCommand(0, 22, -1, null);
                    return;
                }

                band = deviceLink.getGlobalBand();

                // Chooses one of two fixed PLL settings from getRegisterValue(band). The same
                // value goes to every active channel.
                if (getRegisterValue(band) == 1) {
                    pllvalue = 336003840;
                } else {
                    pllvalue = 336003328;
                }
                // Register 172 is set to 250 while the table is written, then set back to the
                // global band after the loop.
                setIntRegister((short) 172, 250);
                // three registers per channel: control word, frequency value, PLL setting
                for (i = 0; i < 50; i++) {
                    // The table always has 50 entries of three registers each, starting at 188.
                    // Entries at or past getMaxChannel get control value 1 and no frequency or PLL
                    // write.
                    if (i < deviceLink.getMaxChannel()) {
                        int value = 3;
                        setIntRegister((short) (188 + 3 * i), value);
                        // In each formula, + binds tighter than |, so start plus spacing times
                        // channel is computed first and the PLL divide ratio is placed in bits 16
                        // and up. For band 5, channels 10 and above restart from 3661. Example:
                        // channel 12 with spacing 2 gives 3665 in the low bits.
                        if (band == 5) {
                            if (deviceLink.getChannelArrayValue(i) < 10)
                                value = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(i) | deviceLink.getPllDivideRatio() << 16;
                            else
                                value = 3661 + deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(i) - 10) | deviceLink.getPllDivideRatio() << 16;
                        } else if (band == 32) {
                            // Band 32 works like band 5, but channels 12 and above restart from
                            // 3701.
                            if (deviceLink.getChannelArrayValue(i) < 12)
                                value = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(i) | deviceLink.getPllDivideRatio() << 16;
                            else
                                value = 3701 + deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(i) - 12) | deviceLink.getPllDivideRatio() << 16;
                        } else if (band != 13 && band != 14) {
                            value = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(i) | deviceLink.getPllDivideRatio() << 16;
                        } else if (deviceLink.getChannelArrayValue(i) < 3) {
                            if (deviceLink.getChannelArrayValue(i) == 0)
                                value = deviceLink.getStartFreq() | deviceLink.getPllDivideRatio() << 16;
                            else if (deviceLink.getChannelArrayValue(i) == 1)
                                value = 0x23dc | deviceLink.getPllDivideRatio() << 16;
                            else if (deviceLink.getChannelArrayValue(i) == 2)
                                value = 0x23e8 | deviceLink.getPllDivideRatio() << 16;
                        } else {
                            value = 9204 + deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(i) - 3) | deviceLink.getPllDivideRatio() << 16;
                        }
                        setIntRegister((short) (189 + 3 * i), value);// frequency table setting
                        setIntRegister((short) (190 + 3 * i), pllvalue);// frequency table PLL Settings
                    } else {
                        setIntRegister((short) (188 + 3 * i), 1);
                    }
                }
                setIntRegister((short) 172, deviceLink.getGlobalBand());
                // Reads OEM setting 11 after the table is written, before the operation is closed
                // with command 22.
                getOemSetting2(11);
                setReady(false);
                sendCommand(0, 22, 0, null);
            }
        };

        thread.setName("save_hopping");
        thread.start();
        return 0;
    }

}
