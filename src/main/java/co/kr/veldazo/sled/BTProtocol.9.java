package co.kr.veldazo.sled;

import java.io.File;

class BTProtocol extends BaseProtocol {
    int mode = 2;
    int counter = 0;
    private static final String TAG = BTProtocol.class.getSimpleName();
    private BluetoothInterface bluetoothInterface;

    private boolean hotswapState = false;

    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);

    int mode2 = 1;

    int channelCount, lastError, flags;
    String firmwareVersion;

    protected static final Object lock = new Object();

    private int setFrequencyHoppingTable (int fs_in,boolean force_update)
    {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");

        int trf7960_region = BTSettings.getGlobalBand();
        if(trf7960_region == -1)
        {
            BTSettings.setGlobalBand(1);
            trf7960_region = BTSettings.getGlobalBand();
        }

        // Channel count, start frequency, channel spacing and PLL divide ratio of the region
        switch (trf7960_region)
        {
            case 0:
                BTSettings.setMaxChannel(6);
                BTSettings.setStartFreq(9173);
                BTSettings.setChannelSpacing(6);
                BTSettings.setPllDivideRatio(60);
                break;
            case 1:
            case 31:
                BTSettings.setMaxChannel(4);
                BTSettings.setStartFreq(8657);
                BTSettings.setChannelSpacing(6);
                BTSettings.setPllDivideRatio(60);
                break;
            case 2:
            case 33:
            case 35:
                BTSettings.setMaxChannel(50);
                BTSettings.setStartFreq(3611);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 3:
                BTSettings.setMaxChannel(12);
                BTSettings.setStartFreq(3681);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 4:
                BTSettings.setMaxChannel(4);
                BTSettings.setStartFreq(3701);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 5:
                BTSettings.setMaxChannel(35);
                BTSettings.setStartFreq(3611);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 6:
                BTSettings.setMaxChannel(4);
                BTSettings.setStartFreq(3693);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 7:
                BTSettings.setMaxChannel(16);
                BTSettings.setStartFreq(7365);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                BTSettings.setMaxChannel(10);
                BTSettings.setStartFreq(3681);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 9:
                BTSettings.setMaxChannel(4);
                BTSettings.setStartFreq(8651);
                BTSettings.setChannelSpacing(6);
                BTSettings.setPllDivideRatio(60);
                break;
            case 10:
                BTSettings.setMaxChannel(6);
                BTSettings.setStartFreq(3681);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 11:
            case 15:
                BTSettings.setMaxChannel(4);
                BTSettings.setStartFreq(8657);
                BTSettings.setChannelSpacing(6);
                BTSettings.setPllDivideRatio(60);
                break;
            case 12:
                BTSettings.setMaxChannel(1);
                BTSettings.setStartFreq(3665);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 13:
                BTSettings.setMaxChannel(6);
                BTSettings.setStartFreq(9168);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(60);
                break;
            case 14:
                BTSettings.setMaxChannel(19);
                BTSettings.setStartFreq(9168);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(60);
                break;
            case 16:
                BTSettings.setMaxChannel(8);
                BTSettings.setStartFreq(3677);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 17:
                BTSettings.setMaxChannel(2);
                BTSettings.setStartFreq(8677);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(60);
                break;
            case 18:
                BTSettings.setMaxChannel(11);
                BTSettings.setStartFreq(3689);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 20:
                BTSettings.setMaxChannel(25);
                BTSettings.setStartFreq(3661);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 21:
                BTSettings.setMaxChannel(4);
                BTSettings.setStartFreq(3673);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 23:
                BTSettings.setMaxChannel(17);
                BTSettings.setStartFreq(9156);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(60);
                break;
            case 24:
            case 27:
                BTSettings.setMaxChannel(12);
                BTSettings.setStartFreq(3689);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 26:
                BTSettings.setMaxChannel(22);
                BTSettings.setStartFreq(3665);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 28:
                BTSettings.setMaxChannel(10);
                BTSettings.setStartFreq(3675);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 29:
            case 36:
                BTSettings.setMaxChannel(3);
                BTSettings.setStartFreq(8663);
                BTSettings.setChannelSpacing(6);
                BTSettings.setPllDivideRatio(60);
                break;
            case 30:
                BTSettings.setMaxChannel(12);
                BTSettings.setStartFreq(3661);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 32:
                BTSettings.setMaxChannel(17);
                BTSettings.setStartFreq(3653);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 34:
                BTSettings.setMaxChannel(10);
                BTSettings.setStartFreq(3681);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            case 37:
                BTSettings.setMaxChannel(4);
                BTSettings.setStartFreq(8663);
                BTSettings.setChannelSpacing(6);
                BTSettings.setPllDivideRatio(60);
                break;
            case 39:
                BTSettings.setMaxChannel(18);
                BTSettings.setStartFreq(3675);
                BTSettings.setChannelSpacing(2);
                BTSettings.setPllDivideRatio(24);
                break;
            default:
                return -1;
        }

        // Fill the channel array with a random order of all channels, without repeats
        BTSettings.clearChannelArray();
        int tmpVal;
        boolean valExists;
        for (int iIndex = 0; iIndex < BTSettings.getMaxChannel(); iIndex++)
        {
            tmpVal = (int)randomUniform(BTSettings.getMaxChannel());
            valExists = false;
            for (int jIndex = 0; jIndex < iIndex; jIndex++)
                if (BTSettings.getChannelArrayValue(jIndex) == tmpVal)
                    valExists = true;
            if (valExists)
            {
                iIndex--;
                continue;
            }
            BTSettings.setChannelArrayValue(iIndex,tmpVal);
        }
        if(fs_in == 0) {
            Logger.log(0,true,TAG,"FS_NONE error");
            return -1;
        }
        int iterate_channel = 0;
        if(fs_in == 2)
            iterate_channel = 50;
        else
            iterate_channel = BTSettings.getMaxChannel();

        int writeCount = 0;
        int regVal = (getRegionSettingType(trf7960_region) == 1) ? 0x14070300 : 0x14070100;

        if (BTSettings.getHopping())
        {
            for (int loop_index = 0; loop_index < iterate_channel; loop_index++)
            {
                writeRegisterInt(0xC01, loop_index);
                if (trf7960_region == 5)
                {
                    if (BTSettings.getChannelArrayValue(loop_index) < 10)
                        writeRegisterInt(0xC03, (BTSettings.getStartFreq() + BTSettings.getChannelSpacing() * BTSettings.getChannelArrayValue(loop_index)) | (BTSettings.getPllDivideRatio() << 16));
                    else
                        writeRegisterInt(0xC03, (3661 + BTSettings.getChannelSpacing() * (BTSettings.getChannelArrayValue(loop_index) - 10)) | (BTSettings.getPllDivideRatio() << 16));
                }
                else if (trf7960_region == 32)
                {
                    if (BTSettings.getChannelArrayValue(loop_index) < 12)
                        writeRegisterInt(0xC03, (BTSettings.getStartFreq() + BTSettings.getChannelSpacing() * BTSettings.getChannelArrayValue(loop_index)) | (BTSettings.getPllDivideRatio() << 16));
                    else
                        writeRegisterInt(0xC03, (3701 + BTSettings.getChannelSpacing() * (BTSettings.getChannelArrayValue(loop_index) - 12)) | (BTSettings.getPllDivideRatio() << 16));
                }
                else if ((trf7960_region != 13) && (trf7960_region != 14))
                {
                    writeRegisterInt(0xC03, (BTSettings.getStartFreq() + BTSettings.getChannelSpacing() * BTSettings.getChannelArrayValue(loop_index)) | (BTSettings.getPllDivideRatio() << 16));
                }
                else if(BTSettings.getChannelArrayValue(loop_index) < 3)
                {
                    if(BTSettings.getChannelArrayValue(loop_index) == 0)
                    {
                        writeRegisterInt(0xC03, BTSettings.getStartFreq() | (BTSettings.getPllDivideRatio()<<16));
                    }
                    else if(BTSettings.getChannelArrayValue(loop_index) == 1)
                    {
                        writeRegisterInt(0xC03, 0x23dc | (BTSettings.getPllDivideRatio()<<16));
                    }
                    else if(BTSettings.getChannelArrayValue(loop_index) == 2)
                    {
                        writeRegisterInt(0xC03, 0x23e8 | (BTSettings.getPllDivideRatio()<<16));
                    }
                }
                else
                {
                    writeRegisterInt(0xC03, (0x23F4 + BTSettings.getChannelSpacing() * (BTSettings.getChannelArrayValue(loop_index) - 3)) | (BTSettings.getPllDivideRatio() << 16));
                }

                writeRegisterInt(0xC04, regVal);

                if (force_update == true)
                    writeCount = writeRegisterInt(0xC02, loop_index < BTSettings.getMaxChannel() ? 0x1 : 0x0);
                else
                    writeCount = writeRegisterInt(0xC02, 0x0);
            }
        }
        else 	// No hopping
        {
            for (int loop_index = 0; loop_index < iterate_channel; loop_index++)
            {
                writeRegisterInt(0xC01, loop_index);
                if (trf7960_region == 5)
                {
                    if (loop_index < 10)
                        writeRegisterInt(0xC03, (BTSettings.getStartFreq() + BTSettings.getChannelSpacing() * loop_index) | (BTSettings.getPllDivideRatio() << 16));
                    else
                        writeRegisterInt(0xC03, (3661 + BTSettings.getChannelSpacing() * (loop_index - 10)) | (BTSettings.getPllDivideRatio() << 16));
                }
                else if (trf7960_region == 32)
                {
                    if(loop_index < 12)
                    {
                        writeRegisterInt(0xC03, (BTSettings.getStartFreq() + BTSettings.getChannelSpacing() * loop_index) | (BTSettings.getPllDivideRatio() << 16));
                    }
                    else
                    {
                        writeRegisterInt(0xC03, (3701 + BTSettings.getChannelSpacing() * (loop_index - 12)) | (BTSettings.getPllDivideRatio() << 16));
                    }
                }
                else if ((trf7960_region != 13) && (trf7960_region != 14))
                {
                    writeRegisterInt(0xC03, (BTSettings.getStartFreq() + BTSettings.getChannelSpacing() * loop_index) | (BTSettings.getPllDivideRatio() << 16));
                }
                else if(loop_index < 3)
                {
                    if(loop_index == 0)
                    {
                        writeRegisterInt(0xC03, BTSettings.getStartFreq() | (BTSettings.getPllDivideRatio()<<16));
                    }
                    else if(loop_index == 1)
                    {
                        writeRegisterInt(0xC03, 0x23dc | (BTSettings.getPllDivideRatio()<<16));
                    }
                    else if(loop_index == 2)
                    {
                        writeRegisterInt(0xC03, 0x23e8 | (BTSettings.getPllDivideRatio()<<16));
                    }
                }
                else
                {
                    writeRegisterInt(0xC03, (0x23F4 + BTSettings.getChannelSpacing() * (loop_index - 3)) | (BTSettings.getPllDivideRatio() << 16));
                }

                writeRegisterInt(0xC04, regVal);
                writeCount = writeRegisterInt(0xC02, ((loop_index == BTSettings.getChannelNumber()) ? 0x1 : 0x0));
            }
        }

        if(writeCount <= 0) {
            Logger.log(0,true,TAG,"Region data write error = " + writeCount);
            return -1;
        }
        else {
            return 0;
        }
    }

    private int indySetLinkProfile() {
        Logger.log(3, false, TAG, "indy_set_link_profile");
        writeRegister((short) 0x9F, 17895696);
        return writeRegister((short) 0x8C, 1 | (BTSettings.getLinkProfile() << 8));
    }

    private int indySetPowerLimitation() {
        Logger.log(3, false, TAG, "indy_set_power_limitation");
        return writeRegister((short) 0xA6, BTSettings.getPowerLimitation());
    }

    private int indySetBaudRate() {
        Logger.log(3, false, TAG, "indy_set_baud_rate");
        return writeRegister((short) 0xA4, BTSettings.getBaudRate());
    }

    protected int indyPress() {
        Logger.log(3, false, TAG, "indyPress");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(1, 0x29, 0, null);
        return 0;
    }

    protected int indyRelease() {
        Logger.log(3, false, TAG, "indyRelease");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(1, 0x2A, 0, null);
        return 0;
    }

    protected int newTriggerPress() {
        Logger.log(3, false, TAG, "newTriggerPress");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(4, 0x56, 0, null);
        return 0;
    }

    protected int newTriggerRelease() {
        Logger.log(3, false, TAG, "newTriggerRelease");

        if (!isAvailable()) {
            return -1;
        }

        sendCommand(4, 0x57, 0, null);
        return 0;
    }


    protected void onBatteryChanged(int value) {
        Logger.log(3, false, TAG, "batteryChanged value = " + value);
        sendCommand(1, 0x2B, value, null);
    }

    protected void onModeChanged(int value) {
        Logger.log(3, false, TAG, "modeChanged value = " + value);
        if ((value == 0) || (value == 1))
            sendCommand(1, 0x2D, value, null);
    }

    protected void onHotswapChanged(int value) {
        Logger.log(3, false, TAG, "hotswapChanged value = " + value);
        if ((value == 0) || (value == 1)) {
            hotswapState = (value == 0);
            sendCommand(1, 0x45, value, null);
        }
    }

    protected void onInventoryStateChanged(int value) {
        if ((getLastError() == 2) || (getLastError() == 0)) {
            setRegister(0, getLastError());
            if (value == 0x14)
                value = -37;
            Logger.log(0, true, TAG, "sledInventoryStateChanged reason = " + value);
            sendCommand(1, 0x2E, value, null);
        }
    }


    protected int indyInventoryRssi(boolean isFast, boolean scanOnly, int threshold) {
        Logger.log(3, false, TAG, "indyInventory 3");
        int thres = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        parseResponse(new byte[]{});
        bluetoothInterface.resetIgnoreAbort2();
        setRegister(2, 0);
        memValues.clear();
        memValues.setCommand(0x12);

        isConnected = isFast;
        isReading = scanOnly;
        isWriting = false;
        isScanning = false;

        isStopped = false;
        isPaused = false;

        if (isFast)
            writeRegisterInt(1792, 0xFFFF);
        else
            writeRegisterInt(1792, 0x0001);
        String thresholdStr = SledUtil.bytesToHex(SledUtil.intToBytes2(~(threshold * (-1) * 10) + 0x1));
        thres = SledUtil.strToIntRadix(thresholdStr, 16);
        Logger.log(3, true, TAG, "threshold = " + thres);
        int result = writeRegisterInt(2311, 0x12);

        Logger.log(3, true, TAG, "BT ENABLE INV WITH RSSI_FILTERING = " + result);
        result = writeRegisterInt(2312, thres);
        Logger.log(3, true, TAG, "BT ENABLE INV WITH RSSI_THRESHOLD = " + result);
        operations.resetDefaults();

        writeRegisterInt(0xF000, 0x0f);
        return 0;
    }

    protected int indyInventoryFlags(boolean isFast, boolean scanOnly, boolean isWrite, boolean isScan, boolean isContinuous, boolean isPause) {
        Logger.log(3, false, TAG, "indyInventory 2");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        parseResponse(new byte[]{});
        bluetoothInterface.resetIgnoreAbort2();
        setRegister(2, 0);
        memValues.clear();
        memValues.setCommand(0x12);

        isConnected = isFast;
        isReading = scanOnly;
        isWriting = isWrite;
        isScanning = isScan;

        isStopped = isContinuous;
        isPaused = isPause;

        if (isFast)
            writeRegisterInt(1792, 0xFFFF);
        else
            writeRegisterInt(1792, 0x0001);
        if (isPause) {
            temp = writeRegisterInt(513, 0x212);
        } else {
            temp = writeRegisterInt(513, 0x210);
        }
        operations.resetDefaults();

        temp = writeRegisterInt(0xF000, 0x0f);
        return 0;
    }

    protected int indyInventoryDefault() {
        Logger.log(3, false, TAG, "indyInventory");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        parseResponse(new byte[]{});
        bluetoothInterface.resetIgnoreAbort2();
        setRegister(2, 0);
        memValues.clear();
        memValues.setCommand(0x12);

        operations.resetDefaults();
        temp = writeRegisterInt(0xF000, 0x0f);
        return 0;
    }

    protected int indyStop() {
        Logger.log(3, false, TAG, "indyStop::state = " + getLastError());
        int index;
        int thres = 0;
        if (!isAvailable()) {
            return -1;
        }

        thres = writeRegisterInt(2311, 0x00);
        Logger.log(3, true, TAG, "BT STOP INV_RSSI_FILTERING = " + thres);
        thres = writeRegisterInt(2312, 0x00);
        Logger.log(3, true, TAG, "BT STOP INV_RSSI_FILTERING_THRESHOLD = " + thres);

        if (getLastError() == 2) {
            memValues.clear();
            memValues.setCommand(1);
            if (isConnected) {
                index = abortRadioOperation();
                if (index == 0) {
                    byte[] data = new byte[0];
                    parseResponse(data);
                } else {
                    return -17;
                }
            } else {
                setRegister(0, getLastError());
                byte[] data = new byte[0];
                parseResponse(data);
                SledUtil.sleep(300L);
            }
        } else {
            if (getLastError() == 1) {
                memValues.clear();
                memValues.setCommand(1);
                setRegister(0, 0xC8FFFF);
                SledUtil.sleep(300L);
                bluetoothInterface.communicationThread.cancel();
            } else
                return -11;
        }
        return 0;
    }

    protected int indyInventoryCustomRead(int timeout, int tagCount, int offset, String accessPwd) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        if (!isAvailable()) {
            return -1;
        }

        channelCount = timeout;
        lastError = tagCount;
        flags = offset;
        firmwareVersion = accessPwd;

        setRegister(0, 0xC8FFFF);
        setRegister(1, 0);

        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(0x2F);

        bluetoothInterface.communicationThread.cancel();
        operations.resetDefaults();
        int accessPwdInt = SledUtil.makeAccessPwd(accessPwd);
        writeRegisterInt(2562, timeout);
        writeRegisterInt(2563, tagCount);
        writeRegisterInt(2564, offset);
        writeRegisterInt(2566, accessPwdInt);
        writeRegisterInt(0xF000, 0x1);

        return 0;
    }

    protected int indyInventoryCustomReadNoStart(int timeout, int tagCount, int offset, String accessPwd) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(0x2F);
        operations.resetDefaults();
        int accessPwdInt = SledUtil.makeAccessPwd(accessPwd);
        writeRegisterInt(2562, timeout);
        writeRegisterInt(2563, tagCount);
        writeRegisterInt(2564, offset);
        writeRegisterInt(2566, accessPwdInt);
        writeRegisterInt(0xF000, 0x1);

        return 0;
    }

    protected int indyReadCmd(int mem, int word_address, int wordcount, String pwd) {
        Logger.log(3, false, TAG, "indyRead");
        int checkData = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(4, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(13);

        checkData = SledUtil.makeAccessPwd(pwd);
        int ret = writeRegisterInt(2562, mem);
        writeRegisterInt(2563, word_address);
        writeRegisterInt(2564, wordcount);
        writeRegisterInt(2566, checkData);
        writeRegisterInt(0xF000, 0x10);

        return 0;
    }

    protected int indyWriteCmd(int mem, int word_address, String toWrite, String pwd, int data) {
        Logger.log(3, false, TAG, "indyWrite");
        int ret = 0, checkData = 0;
        if (!isAvailable()) {
            return -1;
        }
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(data);
        int tagDataLen = toWrite.length();
        int wordCount = 0;
        if (((tagDataLen % 4) == 0)) {
            wordCount = tagDataLen / 4;

            char[] hexPureData = new char[100];
            char[] hexPureCharData = toWrite.toCharArray();

            int[] hexBytePureData = new int[100];
            SledUtil.packChars(hexBytePureData, hexPureCharData);

            checkData = SledUtil.makeAccessPwd(pwd);

            setRegister(0, getLastError());
            setRegister(8, 0);

            ret = writeRegisterInt(2562, mem);
            ret = writeRegisterInt(2563, word_address);

            ret = writeRegisterInt(2566, checkData);

            ret = writeRegisterInt(2564, wordCount);
            for (int i = 0; i < wordCount; i++) {
                ret = writeRegisterInt((int) (short) (2569 + i), hexBytePureData[i] | ((i) << 16));
            }

            ret = writeRegisterInt(0xF000, 0x11);
            return 0;
        } else {
            return -1;
        }
    }

    protected int indyLockCmd(String mask, String disMask, String pwd) {
        Logger.log(3, false, TAG, "indyLock");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(16, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(12);
        char[] hexPureData1 = new char[3];
        char[] hexPureCharData1 = disMask.toCharArray();
        char[] hexPureData = new char[3];
        char[] hexPureCharData = mask.toCharArray();
        int[] hexBytePureData = new int[16];
        SledUtil.packChars(hexBytePureData, hexPureCharData1);

        int[] hexBytePureData1 = new int[16];
        SledUtil.packChars(hexBytePureData1, hexPureCharData);

        int checkData = SledUtil.makeAccessPwd(pwd);

        temp = (hexBytePureData[0] | (hexBytePureData1[0] << 10));

        writeRegisterInt(2566, checkData);
        writeRegisterInt(2565, temp);
        writeRegisterInt(0xF000, 0x12);

        return 0;
    }

    protected int indyKill(String killPass, String pwd) {
        Logger.log(3, false, TAG, "indyKill");

        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(32, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(10);

        int ret = 0, checkData = 0;

        checkData = SledUtil.makeKillPwd(killPass);
        int dataa = SledUtil.makeAccessPwd(pwd);

        ret = writeRegisterInt(2567, checkData);
        ret = writeRegisterInt(2566, dataa);
        ret = writeRegisterInt(0xF000, 0x13);

        return 0;
    }

    protected int indyBlockWriteCmd(int mem, int wordAdd, String toWrite, String pwd) {
        Logger.log(3, false, TAG, "indyBlockWrite");
        int ret = 0, checkData = 0;
        if (!isAvailable()) {
            return -1;
        }
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(2);
        int tagDataLen = toWrite.length();
        int wordCount = 0;
        if (((tagDataLen % 4) == 0)) {
            wordCount = tagDataLen / 4;

            char[] hexPureData = new char[100];
            char[] hexPureCharData = toWrite.toCharArray();

            int[] hexBytePureData = new int[100];
            SledUtil.packChars(hexBytePureData, hexPureCharData);

            checkData = SledUtil.makeAccessPwd(pwd);
            setRegister(0, getLastError());
            setRegister(64, 0);

            ret = writeRegisterInt(2562, mem);
            ret = writeRegisterInt(2563, wordAdd);

            ret = writeRegisterInt(2566, checkData);

            ret = writeRegisterInt(2564, wordCount);
            for (int i = 0; i < wordCount; i++) {
                ret = writeRegisterInt((int) (short) (2569 + i), hexBytePureData[2 * i] << 16 | hexBytePureData[2 * i + 1]);
            }
            ret = writeRegisterInt(0xF000, 0x1F);

            return 0;

        } else {
            return -1;
        }
    }

    protected int indyBlockEraseCmd(int mem, int wordAdd, int wordCount, String pwd) {
        Logger.log(3, false, TAG, "indyBlockErase");
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(128, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(9);
        int ret = 0, checkData = 0;
        checkData = SledUtil.makeAccessPwd(pwd);
        ret = writeRegisterInt(2562, mem);
        ret = writeRegisterInt(2563, wordAdd);
        ret = writeRegisterInt(2564, wordCount);
        ret = writeRegisterInt(2566, checkData);
        ret = writeRegisterInt(0xF000, 0x1E);
        return 0;
    }

    protected int indyBlockPermaLockCmd(int mem, int mask, int wordtoLock, int lockRange, String pwd) {
        Logger.log(3, false, TAG, "indyBlockPermaLock");
        int temp = 0;
        if (!isAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        setRegister(256, 0);
        operations.resetDefaults();
        memValues.clear();
        memValues.setCommand(7);
        String paramAction = "0000";
        String paramMask = "0000";
        char[] hexPureData1 = new char[3];
        char[] hexPureCharData1 = paramAction.toCharArray();
        char[] hexPureData = new char[3];
        char[] hexPureCharData = paramMask.toCharArray();
        int[] hexBytePureData = new int[16];
        SledUtil.packChars(hexBytePureData, hexPureCharData);

        int[] hexBytePureData1 = new int[16];
        SledUtil.packChars(hexBytePureData1, hexPureCharData1);

        int checkData = SledUtil.makeAccessPwd(pwd);

        temp = (hexBytePureData[0] | (hexBytePureData1[0] << 10));

        writeRegisterInt(2586, 49);
        writeRegisterInt(2562, mem);
        writeRegisterInt(2563, mask);
        writeRegisterInt(2564, wordtoLock);
        writeRegisterInt(2569, lockRange);
        writeRegisterInt(2566, checkData);
        writeRegisterInt(0xF000, 0x2e);
        return 0;
    }

    protected boolean updateDynProfileInternal() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
        RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(this);

        boolean begin = rfDynMacUpdater.updateDynMacBegin();
        boolean success = false;
        if (begin) {
            sendCommand(0, 0x35, 0, null);
            success = rfDynMacUpdater.updateDynMacFromTables();
        } else {
            sendCommand(0, 0x35, -1, null);
        }

        boolean end = rfDynMacUpdater.updateDynMacEnd();
        if (begin && success && end) {
            sendCommand(0, 0x37, 0, null);
        } else {
            sendCommand(0, 0x37, -1, null);
        }
        return true;
    }

    @Override
    protected void readRegister(short msg, long data) {
        writeRegisterLong(msg, data);
    }

    protected int startRfOemRegUpdate() {
        Logger.log(3, false, TAG, "");
        if (!isAvailable()) {
            return -1;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                RFOemRegUtils rfOemRegUtils = new RFOemRegUtils(BTProtocol.this);
                boolean success = false;

                boolean begin = rfOemRegUtils.writeOemRegBegin();
                setInitialized(true);

                if (begin) {
                    sendCommand(0, 0x39, 0, null);

                    success = rfOemRegUtils.writeLBTAndRFMode4OemReg();
                } else {
                    sendCommand(0, 0x39, -1, null);
                }

                boolean end = rfOemRegUtils.writeOemRegEnd();
                getRegisterValue(0x0024);
                setInitialized(false);

                if (begin && success && end) {
                    sendCommandTimed(0, 0x3B, 0, null, 1000L);
                } else {
                    sendCommandTimed(0, 0x3B, -1, null, 1000L);
                }
            }
        };

        t.setName("");
        t.start();

        return 0;
    }

    protected int updateDynProfileFile(final String path) {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");
        if (!isAvailable()) {
            return -1;
        }

        if (!(new File(path)).exists()) {
            return -13;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(BTProtocol.this);
                boolean success = false;
                boolean begin = rfDynMacUpdater.updateDynMacBegin();
                setInitialized(true);

                if (begin) {
                    sendCommand(0, 0x35, 0, null);

                    success = rfDynMacUpdater.updateDynMacFromProfile(path);
                } else {
                    sendCommand(0, 0x35, -1, null);
                }

                boolean end = rfDynMacUpdater.updateDynMacEnd();
                setInitialized(false);

                if (begin && success && end) {
                    sendCommandTimed(0, 0x37, 0, null, 1000L);
                } else {
                    sendCommandTimed(0, 0x37, -1, null, 1000L);
                }
            }
        };

        t.setName("indyUpdateDYNProfile");
        t.start();

        return 0;
    }

    protected int updateDynProfileDefault() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile");

        if (!isAvailable()) {
            return -1;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(BTProtocol.this);
                boolean success = false;
                boolean begin = rfDynMacUpdater.updateDynMacBegin();
                setInitialized(true);

                if (begin) {
                    sendCommand(0, 0x35, 0, null);

                    success = rfDynMacUpdater.updateDynMacFromTables();
                } else {
                    sendCommand(0, 0x35, -1, null);
                }

                boolean end = rfDynMacUpdater.updateDynMacEnd();
                setInitialized(false);

                if (begin && success && end) {
                    sendCommandTimed(0, 0x37, 0, null, 1000L);
                } else {
                    sendCommandTimed(0, 0x37, -1, null, 1000L);
                }
            }
        };
        t.setName("indyUpdateDYNProfile");
        t.start();
        return 0;
    }

}
