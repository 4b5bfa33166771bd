package co.kr.veldazo.sled;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Maps numeric setting indexes onto register, OEM and MAC reads and writes. Most calls set a
 * process code, send, start a response thread and take the result from getDeviceName().
 */
class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();

    /**
     * Both handlers receive this during field initialization, before the constructor body runs.
     * Fields declared below, such as mode2, are not yet assigned when those constructors execute.
     */
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);

    protected final BTHandler handler = new BTHandler(this);

    int bcState = 0;

    int flags;
    int channelCount;

    String firmwareVersion;

    int mode2 = 2;

    private TimerTask scanTask;
    private Timer scanTimer;

    /**
     * Static, so one lock is shared by every instance of the class.
     */
    protected static final Object connectionLock = new Object();

    protected int counter = 0;

    private final Object barcodeLock = new Object();

    private BarcodeResponseThread barcodeResponseThread;


    /********************************************************************************************/
    // private methods
    /********************************************************************************************/

    private int writeChannelTable(int type, boolean sleep) {

        // Writes one slot per hop through registers 0xC01 to 0xC04 and enables the slots whose
        // computed channel is in the channel list. It stores the matching slot numbers in settings
        // for saveHoppingTableAsync. Returns 0 on success, and -1 when the region config fails,
        // type is 0, or the last enable write did not succeed.
        int command = 0;
        int product = settings.getGlobalBand();

        int nResult = applyRegionConfig(product);

        if (nResult == -1) {
            return nResult;
        }

        if (type == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }

        // 2 hops over all 50 channels, anything else uses the configured channel count
        int hopCount = type == 2 ? 50 : settings.getChannelCount();

        if (getRegisterValue(settings.getGlobalBand()) == 1) {
            // The command word depends only on the band's register value. saveHoppingTableAsync
            // chooses between the same two words for its table.
            command = 0x14070300;
        } else {
            command = 0x14070100;
        }

        int regValue = 0;

        int i, status;

        String string = "";

        status = 0;

        String[] channelList = settings.getChannelList();

        Logger.log(0, true, TAG, "channelList size = " + channelList.length);

        int[] channelIndex = new int[channelList.length];

        for (i = 0; i < hopCount; i++) {
            int index = i;
            writeRegisterInt(0xC01, index);

            // The PLL value holds the divider in the upper 16 bits and the multiplier in the lower
            // 16. saveHoppingTableAsync repeats this band table. Both copies must stay identical,
            // or the slot numbers found here will point at different entries there.
            if (product == 5) {

                if (i < 10) {
                    regValue = (settings.getPllDivider() << 16 | (settings.getPllMultBase() + settings.getPllMultStep() * i));

                } else {
                    // For band 5 the multiplier restarts at 3661 from the eleventh slot, so i = 12
                    // gives 3661 + 2 * step.
                    regValue = (settings.getPllDivider() << 16 | (3661 + settings.getPllMultStep() * (i - 10)));
                }

                writeRegisterInt(0xC03, regValue);

            } else if (product == 32) {

                if (i < 12) {
                    regValue = (settings.getPllDivider() << 16 | (settings.getPllMultBase() + settings.getPllMultStep() * i));
                } else {
                    // For band 32 the restart at 3701 happens from the thirteenth slot, so i = 14
                    // gives 3701 + 2 * step.
                    regValue = (settings.getPllDivider() << 16 | (3701 + settings.getPllMultStep() * (i - 12)));
                }

                writeRegisterInt(0xC03, regValue);

            } else {
                if (product == 13 || product == 14) {
                    // Bands 13 and 14 use fixed multipliers for the first three slots, then step
                    // up from 9204. i = 5 gives 9204 + 2 * step.
                    if (i < 3) {
                        if (i == 0) {
                            regValue = (settings.getPllDivider() << 16 | settings.getPllMultBase());
                            writeRegisterInt(0xC03, regValue);
                        } else if (i == 1) {
                            regValue = (settings.getPllDivider() << 16 | 9180);
                            writeRegisterInt(0xC03, regValue);
                        } else if (i == 2) {
                            regValue = (settings.getPllDivider() << 16 | 9192);
                            writeRegisterInt(0xC03, regValue);
                        }

                    } else {
                        regValue = (settings.getPllDivider() << 16 | (9204 + settings.getPllMultStep() * (i - 3)));
                        writeRegisterInt(0xC03, regValue);
                    }
                } else {
                    regValue = (settings.getPllDivider() << 16 | (settings.getPllMultBase() + settings.getPllMultStep() * i));
                    Logger.log(0, true, TAG, "plldivmult = " + regValue);
                    writeRegisterInt(0xC03, regValue);
                }
            }

            writeRegisterInt(0xC04, command);
            // Every slot is written with 0 first, and the loop below switches it to 1 only when
            // its computed channel matches an entry of channelList.
            status = writeRegisterInt(0xC02, 0x00);
            // The channel key is 6.0 * multiplier / divider with the dot removed, so entries in
            // channelList must be written the same way. Divider 30 and multiplier 4530 give 906.0,
            // which becomes "9060".
            string = Double.toString(6.0 * (regValue & 0xFFFF) / (regValue >> 16));

            // Remove the dot
            string = string.replaceAll("\\.", "");

            for (int k = 0; k < channelList.length; k++) {
                Logger.log(0, false, TAG,
                        "channelList[" + k + "] = " + channelList[k] + " ,channel = " + string
                                + " ,ch = " + (6.0 * (regValue & 0xFFFF) / (regValue >> 16)));
                if (channelList[k].equals(string)) {
                    // channelIndex records, for each channelList position, the slot number that
                    // matched. Positions with no match keep the array default of 0.
                    channelIndex[k] = i;
                    Logger.log(0, true, TAG,
                            "set idx = " + i + ", channel = " + string + " ,channel arr idx = " + k);
                    status = writeRegisterInt(0xC02, 0x01);
                    k++;
                }

            }
        }
        settings.setChannelIndexes(channelIndex);


        Logger.log(0, true, TAG, "status = " + status);

        // Only the status of the last register write reaches this check. With a hop count of 0 the
        // loop never runs, status stays 0 and the table is reported as failed.
        if (status <= 0) {
            Logger.log(0, true, TAG, "enable channel data write error = " + status);
            return -1;
        }

        return 0;
    }


    /**
     * Returns 0 as soon as the worker thread starts. The outcome arrives only through
     * sendCommand(0, 22, ...): -1 when writeChannelTable fails, 0 once the table is written.
     * sendCommand(0, 21, ...) marks the start.
     */
    private int saveHoppingTableAsync() {
        Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");

        // Start the save hopping table in a separate thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                setInitialized(true);
                sendCommand(0, 21, 0, null);

                // Type 2 walks all 50 slots, matching tableSize below.
                int nResult = writeChannelTable(2, true);

                if (nResult != 0) {
                    /* error */
                    Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
                    setInitialized(false);
                    sendCommand(0, 22, -1, null);
                    return;
                }

                int tableSize = 50;
                int val = 0;
                int plldiv2 = 0;

                final int product = settings.getGlobalBand();

                if (getRegisterValue(product) == 1) {
                    val = 0x14070300;
                } else {
                    val = 0x14070100;
                }

                // Register 172 is held at 250 while the 50 entries are written and is set back to
                // the global band afterwards. getOemSetting(11) then reads 172 back.
                writeRegister((short) 172, 250);

                // set channel table
                int idx;
                for (idx = 0; idx < tableSize; idx++) {

                    // Entries below the channel count start disabled and are enabled only if their
                    // index appears in the indexes saved by writeChannelTable. Entries at or above
                    // the count stay disabled.
                    if (idx < settings.getChannelCount()) {
                        // Each entry takes three consecutive registers from 188: flag, PLL value
                        // and command word. Entry 2 uses 194, 195 and 196.
                        writeRegister(
                                (short) (188 + (3 * idx))
                                , 0x01 /* channel disabled */);

                        int[] channelIndex = settings.getChannelIndexes();
                        for (int i = 0; i < channelIndex.length; i++) {
                            if (idx == channelIndex[i]) {
                                // Use this channel
                                writeRegister((short) (188 + (3 * idx))
                                        , 0x03 /* use this channel */);
                                if (product == 5) {
                                    if (idx < 10) {
                                        plldiv2 = (settings.getPllDivider() << 16 | (settings.getPllMultBase() + settings.getPllMultStep() * idx));

                                    } else {
                                        plldiv2 = (settings.getPllDivider() << 16 | (3661 + settings.getPllMultStep() * (idx - 10)));
                                    }

                                } else if (product == 32) {


                                    if (idx < 12) {
                                        plldiv2 = (settings.getPllDivider() << 16 | (settings.getPllMultBase() + settings.getPllMultStep() * idx));
                                    } else {
                                        plldiv2 = (settings.getPllDivider() << 16 | (3701 + settings.getPllMultStep() * (idx - 12)));
                                    }

                                } else {
                                    if (product == 13 || product == 14) {
                                        if (idx < 3) {
                                            if (idx == 0) {
                                                plldiv2 = (settings.getPllDivider() << 16 | settings.getPllMultBase());

                                            } else if (idx == 1) {
                                                plldiv2 = (settings.getPllDivider() << 16 | 9180);

                                            } else if (idx == 2) {
                                                plldiv2 = (settings.getPllDivider() << 16 | 9192);

                                            }

                                        } else {
                                            plldiv2 = (settings.getPllDivider() << 16 | (9204 + settings.getPllMultStep() * (idx - 3)));
                                        }
                                    } else {
                                        plldiv2 = (settings.getPllDivider() << 16 | (settings.getPllMultBase() + settings.getPllMultStep() * idx));
                                    }
                                }
                                writeRegister((short) (188 + 1 + (3 * idx))
                                        , plldiv2);

                                writeRegister((short) (188 + 2 + (3 * idx))
                                        , val);
                                break;
                            }
                        }
                    } else {
                        // Don't use this channel
                        writeRegister((short) (188 + (3 * idx))
                                , 0x01 /* channel disabled */);
                    }
                }

                writeRegister((short) 172, settings.getGlobalBand());

                getOemSetting(11);

                setInitialized(false);
                sendCommand(0, 22, 0, null);
            }
        };

        thread.setName("enable_channel_table save_hopping");
        thread.start();

        return 0;
    }


    /********************************************************************************************/
    // external set methods
    /********************************************************************************************/

    protected int setRegionChannels(int hopping, int region, String[] channelTable) {
        // Only hopping mode 65 does any work. Any other value leaves nResult at 0 and returns -1.
        // A region outside 0..39 or an empty or null table returns -3. A return of 0 means the
        // asynchronous save has started, not that it finished.
        Logger.log(3, false, TAG, "indySetRegSetting 1");

        if (!isAvailable()) return -1;
        if (channelTable == null || channelTable.length == 0) {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }
        if (region > 39 || region < 0) {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        setProcess(0, getProcess());

        memValues.setDefaults();
        memValues.setRfCommand(hopping);

        int nResult = 0;

        setProcess(1024, 0);

        switch (hopping) {
            case 65:
                // set the region first
                settings.setGlobalBand(region);
                settings.setChannelList(channelTable);

                nResult = saveHoppingTableAsync();
                if (nResult == 0) {
                    // saveHoppingTableAsync returns 0 on start. It is raised to 1 so the shared
                    // nResult > 0 check below reports success.
                    nResult += 1;
                }
                break;

            default:
                break;
        }

        setProcess(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;
    }


    /********************************************************************************************/
    // external get methods
    /********************************************************************************************/

    protected String getSettingValue(int idx) {
        // Returns null only when the device is unavailable; an unknown index returns an empty
        // string. Indexes 61 and 62 can be read here, but they are set through setRegSetting.
        Logger.log(3, false, TAG, "indyGetSetting");

        if (!isAvailable()) return null;

        String data = "";

        switch (idx) {
            case 5:
                data = String.format("%d", settings.getTriggerMode());
                break;

            case 17:
                data = String.format("%d", settings.getOperationMode());
                break;

            case 21:
                data = String.format("5.80.27.15");
                break;

            case 25:
                data = String.format("%d", settings.getAntennaPort());
                break;

            case 38:
                data = String.format("%d", settings.getMatchAntennas());
                break;

            case 39:
                data = String.format("%d", settings.getMatchMask());
                break;

            case 45:
                byte[] tmp = new byte[4];
                for (int i = 0; i < 4; i++) {
                    // Splits the match address big-endian: 0x12345678 gives the bytes 0x12, 0x34,
                    // 0x56, 0x78 in that order. Addresses of 0 or below are returned as "0".
                    tmp[i] = (byte) ((settings.getMatchAddress() >> (24 - (i * 8))) & (0xFF));
                }
                data = String.format("%s", (settings.getMatchAddress() > 0 ? SledUtil.bytesToHex(tmp) : "0"));
                break;

            case 50:
                data = String.format("%d", settings.getEpcOnlyActivate());
                break;

            case 51:
                data = String.format("%d", settings.getEpcOnlyCounter());
                break;

            case 52:
                data = String.format("%d", settings.getResponseMode());
                break;

            case 61:
                data = String.format("%d", settings.isContinuousMode() ? 1 : 0);
                break;

            case 62:
                data = String.format("%d", settings.getContinuousTimeout());
                break;

            case 63:
                data = String.format("%d", settings.getSimpleInventoryMode());
                break;

            default:
                break;
        }

        return data;
    }


    /**
     * Maps an OEM module to its OEM address and returns the device reply parsed as an int. Unknown
     * modules, failed reads and a missing reply all give -1.
     */
    protected int getOemSetting(int oem_module) {
        Logger.log(3, false, TAG, "indyGetOemSetting");

        if (!isAvailable()) return -1;

        setProcess(0, getProcess());

        setProcess(2048, 0);

        memValues.setDefaults();
        memValues.setRfCommand(oem_module);

        int nResult;

        switch (oem_module) {
            case 11:
                nResult = readOemData((short) 172);
                break;

            case 24:
                nResult = readOemData((short) 140);
                break;

            case 35:
                nResult = readOemData((short) 164);
                break;

            case 44:
                nResult = readOemData((short) 166);
                break;

            case 68:
                nResult = readOemData((short) 963);
                break;

            case 77:
                nResult = readOemData((short) 55);
                break;

            case 78:
                nResult = readOemData((short) 348);
                break;

            case 79:
                nResult = readOemData((short) 1536);
                break;

            default:
                // Failure exits call setProcess(0, getProcess()) before returning; new failure
                // paths should do the same.
                setProcess(0, getProcess());
                return -1;
        }

        if (nResult <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        Logger.log(3, false, TAG, "end indyGetOemSetting");


        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt(getDeviceName());
    }


    /**
     * Only index 30 reads the selection criteria; other indexes return null.
     */
    protected SelectionCriterias getRegSelSetting(int idx) {
        Logger.log(3, false, TAG, "indyGetRegSelSetting");

        if (!isAvailable()) return null;

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        SelectionCriterias criteria = null;
        switch (idx) {
            case 30:
                criteria = readSelectionCriterias();
                break;

            default:
                break;
        }

        Logger.log(3, false, TAG, "end indyGetRegSelSetting");

        return criteria;
    }


    /**
     * Unknown indexes leave nResult at 0 and return -1. Several reads match the writes
     * setRegSetting makes for the same index. 31 reads 1798 (0x706), 69 to 72 read 3097 to 3100
     * (0xC19 to 0xC1C), and 76 reads 2312.
     */
    protected int getRegSetting(int idx) {
        Logger.log(3, false, TAG, "indyGetRegSetting");

        if (!isAvailable()) return -1;

        setProcess(0, getProcess());

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        setProcess(512, 0);

        int nResult = 0;

        switch (idx) {
            case 19:
                nResult = readRegister(1797);
                break;

            case 22:
                nResult = readRegister(0);
                break;

            case 26:
                // Register 2306 is written with 1 before reading 2307. Cases 28, 33 and 40 do the
                // same, with 40 reading 2309.
                writeRegisterInt(2306, 1);
                nResult = readRegister(2307);
                break;

            case 28:
                writeRegisterInt(2306, 1);
                nResult = readRegister(2307);
                break;

            case 31:
                nResult = readRegister(1798);
                break;

            case 33:
                writeRegisterInt(2306, 1);
                nResult = readRegister(2307);
                break;

            case 36:
                nResult = rebootRadio();
                break;

            case 40:
                writeRegisterInt(2306, 1);
                nResult = readRegister(2309);
                break;

            case 64:
                nResult = readRegister(513);
                break;

            case 69:
                nResult = readRegister(3097);
                break;

            case 70:
                nResult = readRegister(3098);
                break;

            case 71:
                nResult = readRegister(3099);
                break;

            case 72:
                nResult = readRegister(3100);
                break;

            case 76:
                nResult = readRegister(2312);
                break;

            default:
                break;
        }

        if (nResult <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        Logger.log(3, false, TAG, "end indyGetRegSetting");

        if (getDeviceName() == null)
            return -1;

        int result = SledUtil.strToInt(getDeviceName());

        // Only a reboot answering 0 resets the connection, after a short pause.
        if (idx == 36) {
            if (result == 0) {
                SledUtil.sleep(500L);
                resetConnection();
            }
        }

        return result;
    }


    /**
     * Apart from case 63, which also calls setSimpleInventory, this only calls settings setters.
     * The return value is always 0.
     */
    protected int setSettingValue(int idx, String data) {
        Logger.log(3, false, TAG, "indySetSetting");

        if (!isAvailable()) return -1;

        int nResult = 0;
        final int value = SledUtil.strToIntWithDefault(data, 0);

        switch (idx) {
            case 5:
                settings.setTriggerMode(value);
                break;

            case 17:
                settings.setOperationMode(value);
                break;

            case 25:
                settings.setAntennaPort(value);
                break;

            case 38:
                settings.setMatchAntennas(value);
                break;

            case 39:
                settings.setMatchMask(value);
                break;

            case 45:
                // The address is cleared first, so any input that is not exactly 8 characters
                // leaves it at 0. The four bytes are joined big-endian, the inverse of case 45 in
                // getSettingValue.
                settings.setMatchAddress(0);
                if (data.length() == 8) {
                    byte[] bytes = SledUtil.hexToBytes(data);
                    settings.setMatchAddress(((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16)
                            + ((bytes[2] & 0xff) << 8) + ((bytes[3] & 0xff) << 0));
                }
                break;

            case 50:
                settings.setEpcOnlyActivate(value);
                break;

            case 51:
                settings.setEpcOnlyCounter(value);
                break;

            case 52:
                settings.setResponseMode(value);
                break;

            case 63:
                settings.setSimpleInventoryMode(value);
                setSimpleInventory(value);
                break;

            default:
                break;
        }

        return nResult;
    }


    /**
     * Returns the raw reply string instead of an int. Unknown indexes, failed reads and a missing
     * reply give null.
     */
    protected String getRegSettingInternal(int idx) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternal");

        if (!isAvailable()) return null;

        setProcess(512, 0);

        int nResult = 0;

        switch (idx) {
            case 4:
                nResult = readRegister(2050);
                break;

            case 23:
                nResult = readRegister(2052);
                break;

            case 32:
                nResult = readRegister(2051);
                break;

            case 34:
                nResult = readRegister(2049);
                break;

            case 53:
                nResult = readRegister(2053);
                break;

            case 54:
                nResult = readRegister(2054);
                break;

            case 55:
                nResult = readRegister(2055);
                break;

            case 56:
                nResult = readRegister(2056);
                break;

            case 57:
                nResult = readRegister(2057);
                break;

            case 58:
                nResult = readRegister(2058);
                break;

            case 59:
                nResult = readRegister(2059);
                break;

            case 60:
                nResult = readRegister(2060);
                break;

            default:
                break;
        }

        if (nResult <= 0) {
            setProcess(0, getProcess());
            return null;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        Logger.log(3, false, TAG, "end indyGetRegSetting");

        if (getDeviceName() == null)
            return null;
        return getDeviceName();
    }


    /********************************************************************************************/
    // Send commands
    /********************************************************************************************/

    @Override
    protected int sendRfCommand(byte[] data) {
        // Connection modes other than 1 and 2 send nothing and return -1. On success the reply is
        // taken through the response thread with a delay of 2500 and parsed as an int.
        setProcess(0, getProcess());

        setProcess(8192, 0);

        int result = 0;

        switch (getConnectionMode()) {
            case 1:
                result = sendCommandType1(data);
                break;

            case 2:
                result = sendCommandType2(data);
                break;

            default:
                break;
        }

        if (result <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        int delay = 0;
        delay = 2500;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt(getDeviceName());
    }

    @Override
    protected int sendMacCommand(byte[] data) {
        // Pause before every MAC command. The rest of the flow matches sendRfCommand under process
        // code 16384.
        SledUtil.sleep(3L);

        setProcess(0, getProcess());

        setProcess(16384, 0);

        int result = 0;

        switch (getConnectionMode()) {
            case 1:
                result = sendCommandType1(data);
                break;

            case 2:
                result = sendCommandType2(data);
                break;

            default:
                break;
        }

        if (result <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        int delay = 0;
        delay = 2500;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt(getDeviceName());
    }


    @Override
    protected int sendSdCommand(byte[] data) {
        setProcess(0, getProcess());

        setProcess(32768, 0);

        int result = 0;


        switch (getConnectionMode()) {
            case 1:
                result = sendCommandType1(data);
                break;

            case 2:
                result = sendCommandType2(data);
                break;

            default:
                break;
        }


        if (result <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        // SD commands pass 6000 to the response thread, rather than the 2500 used for RF and MAC
        // commands.
        int delay = 6000;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt(getDeviceName());
    }


    /********************************************************************************************/
    // Write data
    /********************************************************************************************/

    private int writeRegisterLong(short address, long value) {

        // Same flow as writeRegister, for 64-bit values.
        setProcess(0, getProcess());

        setProcess(4096, 0);


        int nResult = writeOemDataLong(address, value);


        if (nResult <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt(getDeviceName());
    }

    /**
     * Writes one OEM register and returns the reply parsed as an int. Returns -1 when the write
     * fails or no reply string is available. saveHoppingTableAsync does not check this value.
     */
    private int writeRegister(short address, int value) {

        setProcess(0, getProcess());

        setProcess(4096, 0);


        int nResult = writeOemData(address, value);


        if (nResult <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        int delay = 0;
        startIndySettingResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt(getDeviceName());
    }


    /********************************************************************************************/
    // external set methods
    /********************************************************************************************/

    protected int setOemSetting(int oem_module, String data) {
        Logger.log(3, false, TAG, "indySetOemSetting");

        if (!isAvailable()) return -1;

        memValues.setDefaults();
        memValues.setRfCommand(oem_module);

        int nResult = 0;
        // Unknown modules change nothing and return 0. The other cases return the raw result of
        // their apply call, not the 0/-1 mapping used by the other setters. Module 43 can be set
        // here, but getOemSetting has no case for it.
        final int value = SledUtil.strToIntWithDefault(data, 0);

        switch (oem_module) {
            case 11:
                settings.setGlobalBand(value);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + value);
                nResult = saveFrequencyHoppingTable();
                break;

            case 24:
                settings.setLinkProfile(value);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + value);
                nResult = applyLinkProfile();
                break;

            case 35:
                settings.setBaudRate(value);
                Logger.log(3, false, TAG, "mSettings.setBaudRate = " + value);
                nResult = applyBaudRate();
                break;

            case 43:
                settings.setPowerLimitation(value);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + value);
                nResult = applyPowerLimitation();
                break;

            case 68:
                settings.setLbt(value);
                Logger.log(3, false, TAG, "SET LBT = " + value);
                // 0x3C3 is address 963, which getOemSetting(68) reads back.
                nResult = writeRegister((short) 0x3C3, value);
                break;

            default:
                break;
        }

        // link profile and power limitation take effect after a radio reset
        if ((oem_module == 24 ||
                oem_module == 43) && nResult == 0) {
            getRegSetting(36);
        }
        return nResult;
    }


    /**
     * Only index 37 writes. The criteria are stored before being written, and other indexes return
     * -1.
     */
    protected int setRegSelSetting(int idx, SelectionCriterias data) {
        Logger.log(3, false, TAG, "indySetRegSelSetting 1");

        if (!isAvailable()) return -1;

        setProcess(0, getProcess());

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        int nResult = 0;

        setProcess(1024, 0);

        switch (idx) {
            case 37:
                storeSelectionCriterias(data);
                nResult = writeSelectionCriterias();
                break;
            default:
                break;
        }

        setProcess(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;
    }


    /**
     * Returns 0 when the index's write gives a result above 0, and -1 otherwise, including for
     * unknown indexes. data1 is parsed once into value; the other strings are used only by the
     * cases that need them.
     */
    protected int setRegSetting(int idx, String data1, String data2, String data3, String data4) {
        Logger.log(3, false, TAG, "indySetRegSetting");

        if (!isAvailable()) return -1;
        int selectorSetting = 2;
        boolean autoSupport = true;

        setProcess(0, getProcess());

        memValues.setDefaults();
        memValues.setRfCommand(idx);

        int nResult = 0;

        final int value = SledUtil.strToIntWithDefault(data1, 0);

        setProcess(1024, 0);

        switch (idx) {

            case 19:
                settings.setInventoryMode(value);
                nResult = writeInventoryMode();
                break;

            case 27:
                makeSelectCondition(value, data2,
                        SledUtil.strToInt(data3),
                        SledUtil.strToInt(data4));
                nResult = applySelectCondition();
                break;

            case 31:
                settings.setLowPowerThreshold(value);
                nResult = writeRegisterInt(0x706, value);
                break;

            case 33:
                settings.setStartQ(value);

                settings.setMinQ(SledUtil.strToIntWithDefault(data2, 0));
                settings.setMaxQ(SledUtil.strToIntWithDefault(data3, 0));
                // The start, min and max Q are kept in settings so setSimpleInventory can restore
                // them later. The device receives the raw strings.
                nResult = setQValue(data1, data2, data3);
                break;

            case 40:
                settings.setSelectMode(value);
                nResult = buildSelectionConfigValue();
                break;

            case 61:


                if (data1.equals("1")) {
                    settings.setContinuousMode(true);
                    nResult = applyContinuousMode(selectorSetting, true);

                } else if (data1.equals("0")) {
                    settings.setContinuousMode(false);
                    nResult = applyContinuousMode(selectorSetting, false);
                }
                // applyContinuousMode returning 0 counts as success, because only results above 0
                // map to a return of 0 below.
                if (nResult == 0) {
                    nResult += 1;
                }
                break;

            case 62:
                settings.setContinuousTimeout(value);
                nResult = applyContinuousMode(selectorSetting, autoSupport);
                if (nResult == 0) {
                    nResult += 1;
                }
                break;

            case 64:
                settings.setMacFunction(value);
                nResult = writeMacFunction(value);
                break;

            case 69:
                settings.setDynRfMode(value);

                // settings receive strToIntWithDefault(data1, 0), while the register receives
                // strToIntRadix(data1, 16), so the stored and written values can differ for the
                // same string. Cases 70 to 72 behave the same way.
                int value3 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYNRFMODE = " + value3);

                nResult = writeRegisterInt(0xC19, value3);
                break;

            case 70:
                settings.setDynStartQ(value);

                int value4 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYN_START_Q val = " + value4);

                nResult = writeRegisterInt(0xC1A, value4);
                break;

            case 71:
                settings.setDynModeSequence(value);

                int value5 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + value5);

                nResult = writeRegisterInt(0xC1B, value5);
                break;

            case 72:
                settings.setDynMinMaxQ(value);

                int value6 = SledUtil.strToIntRadix(data1, 16);
                Logger.log(3, false, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + value6);

                nResult = writeRegisterInt(0xC1C, value6);

                break;

            case 73:

                // both values are given with a two character prefix
                int mac = Integer.parseInt(data1.substring(2, data1.length()), 16);
                // A string shorter than two characters throws StringIndexOutOfBoundsException, and
                // non-hex digits throw NumberFormatException. Neither is caught here.
                long write = Long.parseLong(data2.substring(2, data2.length()), 16);

                Logger.log(3, false, TAG, "mac = " + mac + " ,write = " + write);

                nResult = writeMacRegister(mac, write);
                break;

            case 76:

                // negated threshold in tenths
                int rssi = ~(Integer.parseInt(data1) * 10) + 1;

                Logger.log(3, true, TAG, "rssi = " + rssi);

                // rssi is the two's-complement negation of data1 times ten: "65" gives ~650 + 1 =
                // -650. Text that Integer.parseInt rejects throws NumberFormatException, and
                // nothing here catches it.
                byte[] bb = SledUtil.intToBytes4(rssi);

                SledUtil.skipBytes(bb, bb.length);

                int finalRssi = SledUtil.strToIntRadix((SledUtil.bytesToHex(bb)), 16);

                Logger.log(3, true, TAG, "threshold = " + finalRssi);

                // Register 2311 is written with 18 before the threshold goes to 2312. Its result
                // is only logged; the threshold write alone decides nResult.
                int num3 = writeRegisterInt(2311, 18);

                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + num3);

                nResult = writeRegisterInt(2312, finalRssi);

                Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + nResult);

                break;

            case 80:

                nResult = softResetRadio();

                break;

            default:
                break;
        }

        setProcess(0, 1024);

        if (nResult > 0)
            return 0;
        else
            return -1;
    }

    /**
     * Mode 1 writes Q values 0/0/0, select mode 1 and the simple selection config. Any other value
     * restores the stored start, min and max Q and the normal selection config. Always returns 0,
     * because the results of the individual writes are not checked.
     */
    protected int setSimpleInventory(int data) {
        Logger.log(3, false, TAG, "indySetSimpleInventory");

        if (!isAvailable()) return -1;

        if (data == 1) {
            setProcess(0, getProcess());
            setProcess(1024, 0);
            // setQValue is called directly rather than through setRegSetting(33), so the stored Q
            // values survive for the restore branch.
            setQValue("0", "0", "0");
            setProcess(0, 1024);

            // setRegSetting sets and clears its own process state, so it is called outside the
            // 1024 pair.
            setRegSetting(40, Integer.toString(1), null, null, "0");

            setProcess(0, getProcess());
            setProcess(1024, 0);
            buildSimpleSelectionConfigValue();
            setProcess(0, 1024);
        } else {
            setProcess(0, getProcess());
            setProcess(1024, 0);
            setQValue(Integer.toString(settings.getStartQ()),
                    Integer.toString(settings.getMinQ()),
                    Integer.toString(settings.getMaxQ()));
            setProcess(0, 1024);

            setProcess(0, getProcess());
            setProcess(1024, 0);
            buildSelectionConfigValue();
            setProcess(0, 1024);
        }

        return 0;
    }


    /********************************************************************************************/
    // process data
    /********************************************************************************************/

    @Override
    protected int processInventory(byte[] data) {
        // Parses an inventory response according to the connection mode; modes other than 1 and 2
        // return -1. Unlike the command senders, the reply goes through startSDResponseThread.
        setProcess(0, getProcess());

        setProcess(66112, 0);

        int result = 0;

        switch (getConnectionMode()) {
            case 1:
                result = parseResponse(data);
                break;
            case 2:
                result = parseResponseType2(data);
                break;

            default:
                break;
        }

        if (result <= 0) {
            setProcess(0, getProcess());
            return -1;
        }

        int delay = 0;
        delay = 2500;
        startSDResponseThread(delay);

        if (getDeviceName() == null)
            return -1;
        return SledUtil.strToInt(getDeviceName());
    }
}
