package co.kr.veldazo.sled;

import java.io.File;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();

    protected final SerialHandler handler3 = new SerialHandler(this);

	int lastStatus = 0;
    private boolean active;
    private Thread readThread;
    protected static final Object lock = new Object();

    int address, flags, errorCode, protocolVersion = 2, count = 0;
    String commandData;

    private int setFrequencyHoppingTable(int modulationType, boolean forceHopping) {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");
        int regionCode = deviceLink.getRegion();
        if (regionCode == -1) {
            deviceLink.setRegion(1);
            regionCode = deviceLink.getRegion();
        }
        switch (regionCode) {
            case 0:
                deviceLink.setChannelCount(6);
                deviceLink.setFirstFrequency(9173);
                deviceLink.setChannelSpacing(6);
                deviceLink.setFrequencyDivider(60);
                break;
            case 1:
            case 31:
                deviceLink.setChannelCount(4);
                deviceLink.setFirstFrequency(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setFrequencyDivider(60);
                break;
            case 2:
            case 33:
            case 35:
                deviceLink.setChannelCount(50);
                deviceLink.setFirstFrequency(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 3:
                deviceLink.setChannelCount(12);
                deviceLink.setFirstFrequency(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 4:
                deviceLink.setChannelCount(4);
                deviceLink.setFirstFrequency(3701);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 5:
                deviceLink.setChannelCount(35);
                deviceLink.setFirstFrequency(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 6:
                deviceLink.setChannelCount(4);
                deviceLink.setFirstFrequency(3693);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 7:
                deviceLink.setChannelCount(16);
                deviceLink.setFirstFrequency(7365);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                deviceLink.setChannelCount(10);
                deviceLink.setFirstFrequency(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 9:
                deviceLink.setChannelCount(4);
                deviceLink.setFirstFrequency(8651);
                deviceLink.setChannelSpacing(6);
                deviceLink.setFrequencyDivider(60);
                break;
            case 10:
                deviceLink.setChannelCount(6);
                deviceLink.setFirstFrequency(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 11:
            case 15:
                deviceLink.setChannelCount(4);
                deviceLink.setFirstFrequency(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setFrequencyDivider(60);
                break;
            case 12:
                deviceLink.setChannelCount(1);
                deviceLink.setFirstFrequency(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 13:
                deviceLink.setChannelCount(6);
                deviceLink.setFirstFrequency(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(60);
                break;
            case 14:
                deviceLink.setChannelCount(19);
                deviceLink.setFirstFrequency(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(60);
                break;
            case 16:
                deviceLink.setChannelCount(8);
                deviceLink.setFirstFrequency(3677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 17:
                deviceLink.setChannelCount(2);
                deviceLink.setFirstFrequency(8677);
                deviceLink.setChannelSpacing( 2 );
                deviceLink.setFrequencyDivider(60);
                break;
            case 18:
                deviceLink.setChannelCount(11);
                deviceLink.setFirstFrequency(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 20:
                deviceLink.setChannelCount(25);
                deviceLink.setFirstFrequency(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 21:
                deviceLink.setChannelCount(4);
                deviceLink.setFirstFrequency(3673);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 23:
                deviceLink.setChannelCount(17);
                deviceLink.setFirstFrequency(9156);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(60);
                break;
            case 24:
            case 27:
                deviceLink.setChannelCount(12);
                deviceLink.setFirstFrequency(3689);
                deviceLink.setChannelSpacing( 2 );
                deviceLink.setFrequencyDivider(24);
                break;
            case 26:
                deviceLink.setChannelCount(22);
                deviceLink.setFirstFrequency(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider( 24 );
                break;
            case 28:
                deviceLink.setChannelCount(10);
                deviceLink.setFirstFrequency(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 29:
            case 36:
                deviceLink.setChannelCount(3);
                deviceLink.setFirstFrequency(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setFrequencyDivider(60);
                break;
            case 30:
                deviceLink.setChannelCount(12);
                deviceLink.setFirstFrequency(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 32:
                deviceLink.setChannelCount(17);
                deviceLink.setFirstFrequency(3653);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            case 34:
                deviceLink.setChannelCount(10);
                deviceLink.setFirstFrequency(3681);
                deviceLink.setChannelSpacing( 2 );
                deviceLink.setFrequencyDivider( 24 );
                break;
            case 37:
                deviceLink.setChannelCount(4);
                deviceLink.setFirstFrequency(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setFrequencyDivider(60);
                break;
            case 38:
                deviceLink.setChannelCount(3);
                deviceLink.setFirstFrequency(9163);
                deviceLink.setChannelSpacing(12);
                deviceLink.setFrequencyDivider(60);
                break;
            case 39:
                deviceLink.setChannelCount(18);
                deviceLink.setFirstFrequency(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setFrequencyDivider(24);
                break;
            default:
                return -1;
        }
        deviceLink.clearChannelTable();
        // fill the channel table with a random permutation of the channel indices
        for (int i = 0; i < deviceLink.getChannelCount(); i++) {
            int selected = (int) uniformRandom((double) deviceLink.getChannelCount());
            boolean
                    exists =
                    false;
            for (int j = 0; j < i; j++) {
                if (deviceLink.getChannel(j) == selected) {
                    exists = true;
                    break;
                }
            }
            if (!exists)
                deviceLink.setChannel(i, selected);
            else
                i--;
        }
        if (modulationType == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }
        int
                channelCount =
                modulationType == 2 ? 50 : deviceLink.getChannelCount();
        int writeStatus = 0;
        boolean enableChannel = false;
        int channelValue;
        if (getRegisterValue(regionCode) == 1)
            channelValue = 0x14070300;
        else
            channelValue = 0x14070100;
        if (deviceLink.isRandomHopping()) {
            for (int i = 0; i < channelCount; i++) {
                writeRegister(0xC01, i);
                if (regionCode == 5) {
                    if (deviceLink.getChannel(i) < 10)
                        writeRegister(0xC03,
                                deviceLink.getChannelSpacing() * deviceLink.getChannel(i) + deviceLink.getFirstFrequency()
                                        | deviceLink.getFrequencyDivider() << 0x10);
                    else
                        writeRegister(0xC03,
                                deviceLink.getChannelSpacing() * (deviceLink.getChannel(i) - 10) + 3661
                                        | deviceLink.getFrequencyDivider() << 0x10);
                } else if (regionCode == 32) {
                    if (deviceLink.getChannel(i) < 12)
                        writeRegister(0xC03,
                                deviceLink.getChannelSpacing() * deviceLink.getChannel(i) + deviceLink.getFirstFrequency()
                                        | deviceLink.getFrequencyDivider() << 0x10);
                    else
                        writeRegister(0xC03,
                                deviceLink.getChannelSpacing() * (deviceLink.getChannel(i) - 12) + 3701
                                        | deviceLink.getFrequencyDivider() << 0x10);
                } else if (regionCode == 13 || regionCode == 14) {
                    if (deviceLink.getChannel(i) < 3) {
                        if (deviceLink.getChannel(i) == 0)
                            writeRegister(0xC03, deviceLink.getFirstFrequency()
                                    | deviceLink.getFrequencyDivider() << 0x10);
                        else if (deviceLink.getChannel(i) == 1)
                            writeRegister(0xC03, 0x23DC
                                    | deviceLink.getFrequencyDivider() << 0x10);
                        else if (deviceLink.getChannel(i) == 2)
                            writeRegister(0xC03, 0x23E8
                                    | deviceLink.getFrequencyDivider() << 0x10);
                    } else
                        writeRegister(0xC03,
                                0x23F4 + deviceLink.getChannelSpacing() * (deviceLink.getChannel(i) - 3)
                                        | deviceLink.getFrequencyDivider() << 0x10);
                } else
                    writeRegister(0xC03,
                            deviceLink.getChannelSpacing() * deviceLink.getChannel(i) + deviceLink.getFirstFrequency()
                                    | deviceLink.getFrequencyDivider() << 0x10);
                writeRegister(0xC04, channelValue);

                if (forceHopping)
                    enableChannel = i < deviceLink.getChannelCount();
                else
                    enableChannel = false;

                writeStatus = writeRegister(0xC02, ( enableChannel ? 1 : 0 ));
            }
        } else {
            for (int i = 0; i < channelCount; i++) {
                writeRegister(0xC01, i);
                if (regionCode == 5) {
                    if (i < 10)
                        writeRegister(0xC03, deviceLink.getChannelSpacing() * i + deviceLink.getFirstFrequency()
                                | deviceLink.getFrequencyDivider() << 0x10);
                    else
                        writeRegister(0xC03,
                                deviceLink.getChannelSpacing() * (i - 10) + 3661
                                        | deviceLink.getFrequencyDivider() << 0x10);
                }
                else if (regionCode == 32) {
                    if (i < 12)
                        writeRegister(0xC03, deviceLink.getChannelSpacing() * i + deviceLink.getFirstFrequency()
                                | deviceLink.getFrequencyDivider() << 0x10);
                    else
                        writeRegister(0xC03,
                                deviceLink.getChannelSpacing() * (i - 12) + 3701
                                        | deviceLink.getFrequencyDivider() << 0x10);
                } else if (regionCode == 13 || regionCode == 14) {
                    if (i < 3) {
                        if (i == 0)
                            writeRegister(0xC03, deviceLink.getFirstFrequency()
                                    | deviceLink.getFrequencyDivider() << 0x10);
                        else if (i == 1)
                            writeRegister(0xC03, 0x23DC
                                    | deviceLink.getFrequencyDivider() << 0x10);
                        else if (i == 2)
                            writeRegister(0xC03, 0x23E8
                                    | deviceLink.getFrequencyDivider() << 0x10);
                    } else
                        writeRegister(0xC03,
                                0x23F4 + deviceLink.getChannelSpacing() * (i - 3)
                                        | deviceLink.getFrequencyDivider() << 0x10);
                } else
                    writeRegister(0xC03, deviceLink.getChannelSpacing() * i + deviceLink.getFirstFrequency()
                            | deviceLink.getFrequencyDivider() << 0x10);

                writeRegister(0xC04, channelValue);

                enableChannel = ( i == deviceLink.getFixedChannel() );

                writeStatus = writeRegister(0xC02, ( enableChannel ? 1 : 0 ));
            }
        }
        if (writeStatus > 0)
            return 0;
        else {
            Logger.log(0, true, TAG, "Region data write error = " + writeStatus);
            return -1;
        }
    }

    private int setLinkProfile() {
        Logger.log(3, false, TAG, "indy_set_link_profile");
        setIntRegister((short) 0x9f, 0x1111110);
        return setIntRegister((short) 0x8c,
                deviceLink.getLinkProfile() << 0x08 | 0x01);
    }

    private int setPowerLimitation() {
        Logger.log(3, false, TAG, "indy_set_power_limitation");
        return setIntRegister((short) 0xa6, deviceLink.getPowerLimit());
    }

    private int setBaudRate() {
        Logger.log(3, false, TAG, "indy_set_baud_rate");
        return setIntRegister((short) 0xa4, deviceLink.getBaudRate());
    }

    protected int indyPress() {
        Logger.log(3, false, TAG, "indyPress");
        if (!isSledAvailable()) {
            return -1;
        }
        sendCommand(1, 41,
                0, null);
        return 0;
    }

    protected int indyRelease() {
        Logger.log(3, false, TAG, "indyRelease");
        if (!isSledAvailable()) {
            return -1;
        }
        sendCommand(1,
                42, 0, null);
        return 0;
    }

    protected int newTriggerPress() {
        Logger.log(3, false, TAG, "newTriggerPress");
        if (!isSledAvailable()) {
            return -1;
        }
        sendCommand(4, 86, 0, null);
        return 0;
    }

    protected int newTriggerRelease() {
        Logger.log(3, false, TAG, "newTriggerRelease");
        if (!isSledAvailable()) {
            return -1;
        }
        sendCommand(4, 87, 0, null);
        return 0;
    }

    protected void batteryChanged(int batteryStatus) {
        Logger.log(3, false, TAG, "batteryChanged value = " + batteryStatus);
        sendCommand(1,
                43,
                batteryStatus, null);
    }

    protected void modeChanged(int mode) {
        Logger.log(3, false, TAG, "modeChanged value = " + mode);
        if (mode == 0 || mode == 1) {
            sendCommand(1,
                    45,
                    mode, null);

        }
    }

    protected void hotswapChanged(int state) {
        Logger.log(3, false, TAG, "hotswapChanged value = " + state);
        if (state == 0 || state == 1) {
            active = state == 0;
            sendCommand(1,
                    69,
                    state, null);
        }
    }

    protected void sledInventoryStateChanged(int state) {
        int iReturnValue = getLastError();
        if (iReturnValue == 2 || iReturnValue == 0) {
            setRegister(0, getLastError());
            if (state == 20) {
                state = -37;
            }
            Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + state);
            sendCommand(1, 46, state,
                    null);
        }
    }

    protected int startInventoryRssiFiltered(boolean inventoryMask, boolean singleTarget, int rssi) {
        Logger.log(3, false, TAG, "indyInventory 3");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        parseResponse(new byte[]{});

        ((SerialReadThread) readThread).setInventoryMode();


        setRegister(2, 0);
        memValues.clear();
        memValues.setCommand(18);
        isConnected = inventoryMask;
        isReading = singleTarget;
        isWriting = false;
        isScanning = false;
        isStopped = false;
        isPaused = false;
        if (inventoryMask) {
            writeRegister(0x700, 0xFFFF);
        } else {
            writeRegister(0x700, 0x0001);
        }
        String rssiTheshold = SledUtil.bytesToHex(SledUtil.intToBytes2(~(rssi * -1 * 10) + 1));
        int threshold = SledUtil.strToIntRadix(rssiTheshold, 16);
        Logger.log(3, true, TAG, "threshold = " + threshold);
        int iLastStatus = writeRegister(0x907, 18);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_FILTERING = " + iLastStatus);
        iLastStatus = writeRegister(0x908, threshold);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_THRESHOLD = " + iLastStatus);
        operations.resetDefaults();
        writeRegister(0xF000, 0x000F);
        return 0;
    }

    protected int startInventoryWithOptions(boolean inventoryMask, boolean singleTarget, boolean writeTag, boolean scanBuffer, boolean toggleTarget, boolean dualTarget) {
        Logger.log(3, false, TAG, "indyInventory 2");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        parseResponse(new byte[]{});

        ((SerialReadThread) readThread).setInventoryMode();


        setRegister(2, 0);
        memValues.clear();
        memValues.setCommand(18);
        isConnected = inventoryMask;
        isReading = singleTarget;
        isWriting = writeTag;
        isScanning = scanBuffer;
        isStopped = toggleTarget;
        isPaused = dualTarget;
        if (inventoryMask) {
            writeRegister(0x700, 0xFFFF);
        } else {
            writeRegister(0x700, 0x0001);
        }
        if (dualTarget) {
            writeRegister(0x201, 0x0212);
        } else {
            writeRegister(0x201, 0x0210);
        }
        operations.resetDefaults();
        writeRegister(0xF000, 0x000F);
        return 0;
    }

    protected int indyInventory() {
        Logger.log(3, false, TAG, "indyInventory");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        parseResponse(new byte[]{});

        ((SerialReadThread) readThread).setInventoryMode();


        setRegister(2, 0);
        memValues.clear();
        memValues.setCommand(18);
        operations.resetDefaults();
        writeRegister(0xF000, 0x000F);
        return 0;
    }

    protected int indyStop() {
        Logger.log(3, false, TAG, "indyStop::GetState() = " + getLastError());
        if (!isSledAvailable()) {
            return -1;
        }
        int iLastStatus = 0;
        iLastStatus = writeRegister(0x907, 0x0000);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + iLastStatus);
        iLastStatus = writeRegister(0x908, 0x0000);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + iLastStatus);
        if (getLastError() == 2 || getLastError() == 0) {
            memValues.clear();
            memValues.setCommand(1);
            if (isConnected) {
                int iReturnValue = 0;
                iReturnValue = abortOperation();
                if (iReturnValue == 0) {
                    parseResponse(new byte[]{});
                } else {
                    return -17;
                }
            } else {
                setRegister(0, getLastError());
                parseResponse(new byte[]{});
                SledUtil.sleep(300L);
            }
            return 0;
        } else if (getLastError() == 1) {
            memValues.clear();
            memValues.setCommand(1);
            setRegister(0, 13172735);
            SledUtil.sleep(300L);
            ((SerialReadThread) readThread).setCustomReadMode();
            return 0;
        } else {
            return -11;
        }
    }

    protected int indyInventoryCustomRead(int blockSelect, int blockOffset, int blockCount, String targetValue) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        if (!isSledAvailable()) {
            return -1;
        }
        address = blockSelect;
        flags = blockOffset;
        errorCode = blockCount;
        commandData = targetValue;
        isWriting = false;
        isScanning = false;
        isStopped = false;
        isPaused = false;
        setRegister(0, 13172735);
        setRegister(1, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(47);
        ((SerialReadThread) readThread).setCustomReadMode();
        operations.resetDefaults();
        int accessPassword = SledUtil.makeAccessPwd(targetValue);
        writeRegister(0xA02, blockSelect);
        writeRegister(0xA03, blockOffset);
        writeRegister(0xA04, blockCount);
        writeRegister(0xA06, accessPassword);
        writeRegister(0xF000, 0x0001);
        return 0;
    }

    protected int indyCustomRead(int blockSelect, int blockOffset, int blockCount, String targetValue) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(47);
        operations.resetDefaults();
        int accessPassword = SledUtil.makeAccessPwd(targetValue);
        writeRegister(0xA02, blockSelect);
        writeRegister(0xA03, blockOffset);
        writeRegister(0xA04, blockCount);
        writeRegister(0xA06, accessPassword);
        writeRegister(0xF000, 0x0001);
        return 0;
    }

    protected int indyRead(int selectType, int maskPosition, int maskLength, String Password) {
        Logger.log(3, false, TAG, "indyRead");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(4, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(13);
        int accessPassword = SledUtil.makeAccessPwd(Password);
        writeRegister(0xA02, selectType);
        writeRegister(0xA03, maskPosition);
        writeRegister(0xA04, maskLength);
        writeRegister(0xA06, accessPassword);
        writeRegister(0xF000, 0x0010);
        return 0;
    }

    protected int indyWrite(int selectType, int maskPosition, String Data, String Password, int DataCnt) {
        Logger.log(3, false, TAG, "indyWrite");
        if (!isSledAvailable()) {
            return -1;
        }
        int iECount = 0;
        int iUserNo = 0;
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(DataCnt);
        int iDataLength = Data.length();
        if (iDataLength % 4 == 0) {
            int iRecSize = iDataLength / 4;
            char cUserData[] = new char[100];
            char cSource[] = Data.toCharArray();
            int iUserData[] = new int[100];
            SledUtil.packChars(iUserData, cSource);
            int accessPassword = SledUtil.makeAccessPwd(Password);
            setRegister(0, getLastError());
            setRegister(8, 0);
            writeRegister(0xA02, selectType);
            writeRegister(0xA03, maskPosition);
            writeRegister(0xA06, accessPassword);
            writeRegister(0xA04, iRecSize);
            iUserNo = 0;
            if (iRecSize >= 17)
                iUserNo = iRecSize - 16;

            writeRegister(0xA08, 0x0000);
            for (int i = 0; i < 16; i++) {
                writeRegister((short) ((int) 0x0a09 + i), iUserData[i] | i << 16);
            }

            if (iUserNo > 0) {
                writeRegister(0xA08, 0x0001);
                for (int i = 0; i < iUserNo; i++) {
                    int iWriteData = iUserData[i + 16] | (i + 16) << 16;
                    Logger.log(3, true, TAG, "regValue = " + iWriteData);
                    writeRegister((short) ((int) 0x0a09 + i), iWriteData);
                }
            }
            writeRegister(0xF000, 0x0011);
            return 0;
        } else {
            return -1;
        }
    }

    protected int indyLock(String AccessLock, String KillLock, String Password) {
        Logger.log(3, false, TAG, "indyLock");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(16, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(12);
        char[] aKillPwd = new char[3];
        char[] aAccessPwd = new char[3];
        aKillPwd = KillLock.toCharArray();
        aAccessPwd = AccessLock.toCharArray();
        int[] iKill = new int[16];
        SledUtil.packChars(iKill, aKillPwd);
        int[] iAccess = new int[16];
        SledUtil.packChars(iAccess, aAccessPwd);
        int accessPassword = SledUtil.makeAccessPwd(Password);
        int lockPayload = iKill[0] | iAccess[0] << 10;
        writeRegister(0xA06, accessPassword);
        writeRegister(0xA05, lockPayload);
        writeRegister(0xF000, 0x0012);
        return 0;
    }

    protected int indyKill(String KillPassword, String AccessPassword) {
        Logger.log(3, false, TAG, "indyKill");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(32, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(10);
        int iKill = SledUtil.makeKillPwd(KillPassword);
        int iAccess = SledUtil.makeAccessPwd(AccessPassword);
        writeRegister(0xA07, iKill);
        writeRegister(0xA06, iAccess);
        writeRegister(0xF000, 0x0013);
        return 0;
    }

    protected int indyBlockWrite(int selectType, int maskPosition, String Data, String Password) {
        Logger.log(3, false, TAG, "indyBlockWrite");
        if (!isSledAvailable()) {
            return -1;
        }
        int iECount = 0;
        int iUserNo = 0;
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(2);
        int iDataLength = Data.length();
        if (iDataLength % 4 == 0) {
            int iRecSize = iDataLength / 4;
            char cUserData[] = new char[100];
            char cSource[] = Data.toCharArray();
            int iUserData[] = new int[100];
            SledUtil.packChars(iUserData, cSource);

            int accessPassword = SledUtil.makeAccessPwd(Password);
            setRegister(0, getLastError());
            setRegister(64, 0);
            writeRegister(0xA02, selectType);
            writeRegister(0xA03, maskPosition);
            writeRegister(0xA06, accessPassword);
            writeRegister(0xA04, iRecSize);
            for (int i = 0; i < iRecSize; i++) {
                writeRegister((short) ((int) 0x0a09 + i), (iUserData[i * 2] << 16) | iUserData[i * 2 + 1]);
            }
            writeRegister(0xF000, 0x001F);
            return 0;
        } else {
            return -1;
        }
    }

    protected int indyBlockErase(int selectType, int maskPosition, int maskLength, String Password) {
        Logger.log(3, false, TAG, "indyBlockErase");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(128, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(9);
        int accessPassword = SledUtil.makeAccessPwd(Password);
        writeRegister(0xA02, selectType);
        writeRegister(0xA03, maskPosition);
        writeRegister(0xA04, maskLength);
        writeRegister(0xA06, accessPassword);
        writeRegister(0xF000, 0x001E);
        return 0;
    }

    protected int indyBlockPermaLock(int selectType, int maskPosition, int maskLength, int epc, String Password) {
        Logger.log(3, false, TAG, "indyBlockPermaLock");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(256, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(7);
        String AccessLock = "0000", KillLock = "0000";
        char[] aKillPwd = new char[3];
        char[] aAccessPwd = new char[3];
        aKillPwd = KillLock.toCharArray();
        aAccessPwd = AccessLock.toCharArray();
        int[] iKill = new int[16];
        SledUtil.packChars(iKill, aKillPwd);
        int[] iAccess = new int[16];
        SledUtil.packChars(iAccess, aAccessPwd);
        int accessPassword = SledUtil.makeAccessPwd(Password);
        int lockPayload = iKill[0] | iAccess[0] << 10;
        writeRegister(0xA1A, 0x31);
        writeRegister(0xA02, selectType);
        writeRegister(0xA03, maskPosition);
        writeRegister(0xA04, maskLength);
        writeRegister(0xA09, epc);
        writeRegister(0xA06, accessPassword);
        writeRegister(0xF000, 0x002E);
        return 0;
    }

    protected boolean updateDynProfileInternal() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        RfDynMacUpdater dynUpdater = new RfDynMacUpdater(this);
        flag1 = dynUpdater.begin();
        if (flag1) {
            sendCommand(0, 53,
                    0, null);
            flag2 = dynUpdater.writeInternalProfile();
        } else {
            sendCommand(0, 53, -1, null);
        }
        flag = dynUpdater.end();
        if (flag1 && flag2 && flag) {
            sendCommand(0, 55,
                    0, null);
        } else {
            sendCommand(0, 55, -1, null);
        }
        return true;
    }

    protected int updateDynProfile(final String filePath) {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");
        if (!isSledAvailable()) {
            return -1;
        }
        File flashFile = new File(filePath);
        if (!flashFile.exists()) {
            return -13;
        }
        Thread readThread = new Thread() {
            @Override
            public void run() {
                boolean bRFDynMacStart = false;
                boolean bRegWrite = false;
                boolean bRFDynMacEnd = false;
                RfDynMacUpdater dynUpdater = new RfDynMacUpdater(SerProtocol.this);
                bRFDynMacStart = dynUpdater.begin();
                setReady(true);
                if (bRFDynMacStart) {
                    sendCommand(0, 53,
                            0, null);
                    bRegWrite = dynUpdater.writeProfile(filePath);
                } else {
                    sendCommand(0, 53, -1, null);
                }
                bRFDynMacEnd = dynUpdater.end();
                setReady(false);
                if (bRFDynMacStart && bRegWrite && bRFDynMacEnd) {
                    sendMessageDelayed(0, 55,
                            0, null, 1000L);
                } else {
                    sendMessageDelayed(0, 55, -1, null, 1000L);
                }
            }
        };
        readThread.setName("indyUpdateDYNProfile");
        readThread.start();
        return 0;
    }


    @Override
    protected void readRegister(short register, long value) {
        setLongRegister(register, value);
    }

    protected int writeOemRegistry() {
        Logger.log(3, false, TAG, "");
        if (!isSledAvailable()) {
            return -1;
        }
        Thread readThread = new Thread() {
            @Override
            public void run() {
                boolean bRegWrite = false;
                boolean bRegWriteStatus = false;
                boolean bRegWriteEnd = false;
                int iRpValue = 0;
                RFOemRegUtils rfOemRegUtils = new RFOemRegUtils(SerProtocol.this);
                bRegWrite = rfOemRegUtils.writeOemRegBegin();
                setReady(true);
                if (bRegWrite) {
                    sendCommand(0, 57,
                            0, null);
                    bRegWriteStatus = rfOemRegUtils.writeLBTAndRFMode4OemReg();
                } else {
                    sendCommand(0, 57, -1, null);
                }
                bRegWriteEnd = rfOemRegUtils.writeOemRegEnd();
                iRpValue = getRegSetting2(0x24);
                setReady(false);
                if (bRegWrite && bRegWriteStatus && bRegWriteEnd) {
                    sendMessageDelayed(0, 59,
                            0, null, 1000L);
                } else {
                    sendMessageDelayed(0, 59, -1, null, 1000L);
                }
            }
        };
        readThread.setName("");
        readThread.start();
        return 0;
    }
}
