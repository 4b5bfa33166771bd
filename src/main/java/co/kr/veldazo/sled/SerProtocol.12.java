/*
 * Translates numbered setting commands into register reads and writes on the sled's reader module,
 * then waits for the reply through startIndySettingResponseThread and reads it back with
 * getDeviceName(). Most entry points follow the same shape: return early when isSledAvailable() is
 * false, call setRegister with a group value, issue the access, and on a positive write result
 * start the response thread and return or parse the reply, otherwise record getLastError().
 * Frequency-region setup is a chain: configureRegionParams loads channel count, start multiplier,
 * step and divider into settings; writeChannelTable programs 50 table slots from those values and
 * matches them against the requested channel list; saveFrequencyEnableChannelTable runs both on a
 * background thread and then writes per-slot OEM registers. setRegSetting2 starts that chain and
 * returns before it ends, so the real outcome arrives later through sendCommand with code 22.
 */
package co.kr.veldazo.sled;

class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();
    private String deviceName;
    private SelectionStore bridgeHandler;
    protected final SerialHandler handler3= new SerialHandler(this);
    int lastStatus=0;
    int address;
    int flags;
    int protocolVersion=2;
    int nack_flag =0;
    protected static final Object lock = new Object();
    private BarcodeResponseThread barcodeResponseThread;


    /**
     * Only command 66 does anything: it selects table slot `channel` through 3073 and reads 3075,
     * the register writeChannelTable fills with that slot's PLL word. Any other command leaves
     * result at 0 and takes the failure branch. The reply string is returned unparsed, or null
     * when the sled is unavailable, the read fails, or no reply arrives.
     */
    protected String getRegSettingChannel(int command, int channel) {
        Logger.log(3, false, TAG, "indyGetRegSettingChannel");
        if (false == isSledAvailable()) {
            return null;
        }

        int result = 0;
        setRegister(512, 0);

        switch (command) {
            case 66:
                writeRegister(3073, channel);
                result = readRegister(3075);
                break;
            default:
                break;
        }

        // A positive result only means the request went out; the reply is collected by the
        // response thread, here started with a 0 timeout, unlike the 2500 and 4500 used by the
        // send*Command methods.
        if (result > 0) {
            startIndySettingResponseThread(0L);
            Logger.log(3, false, TAG, "end indyGetRegSettingChannel");
            if (getDeviceName() != null) {
                return getDeviceName();
            }
        } else {
            setRegister(0, getLastError());
        }
        return null;
    }

    /**
     * Same flow as getRegSettingChannel, but only command 67 is handled and it reads 3074, the
     * register writeChannelTable sets to 1 for slots matched in the channel list and to 0
     * otherwise.
     */
    protected String getRegSettingOnChannel(int command, int channel) {
        Logger.log(3, false, TAG, "indyGetRegSettingOnChannel");
        if (false == isSledAvailable()) {
            return null;
        }

        int result = 0;
        setRegister(512, 0);

        switch (command) {
            case 67:
                writeRegister(3073, channel);
                result = readRegister(3074);
                break;
            default:
                break;
        }
        if (result > 0) {
            startIndySettingResponseThread(0L);
            Logger.log(3, false, TAG, "end indyGetRegSettingOnChannel");
            if (getDeviceName() != null) {
                return getDeviceName();
            }
        } else {
            setRegister(0, getLastError());
        }
        return null;
    }

    // Sets channel count, start frequency, frequency step and PLL divider for the given RF region.
    private int configureRegionParams(int region) {

        // A region of -1 is written back to settings as region 1 before the switch, so later
        // getRfRegion calls see 1. Callers must run this before reading channel count, start
        // frequency, step or divider, because those values come only from here.
        if(region == -1) {
            settings.setRfRegion(1);
            region = settings.getRfRegion();
        }
        // Several regions share one parameter set, e.g. 2, 33 and 35 all give 50 slots starting at
        // multiplier 3611, step 2, divider 24. A slot's frequency is 6 * multiplier / divider, so
        // slot 0 here is 6 * 3611 / 24 = 902.75.
        switch (region) {
            case 0:
                settings.setChannelCount(6);
                settings.setStartFrequency(9173);
                settings.setFrequencyStep(6);
                settings.setPllDivider(60);
                break;
            case 1:
            case 31:
                settings.setChannelCount(4);
                settings.setStartFrequency(8657);
                settings.setFrequencyStep(6);
                settings.setPllDivider(60);
                break;
            case 2:
            case 33:
            case 35:
                settings.setChannelCount(50);
                settings.setStartFrequency(3611);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 3:
                settings.setChannelCount(12);
                settings.setStartFrequency(3681);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 4:
                settings.setChannelCount(4);
                settings.setStartFrequency(3701);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 5:
                settings.setChannelCount(35);
                settings.setStartFrequency(3611);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 6:
                settings.setChannelCount(4);
                settings.setStartFrequency(3693);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 7:
                settings.setChannelCount(16);
                settings.setStartFrequency(7365);
                settings.setFrequencyStep(2);
                settings.setPllDivider(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                settings.setChannelCount(10);
                settings.setStartFrequency(3681);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 9:
                settings.setChannelCount(4);
                settings.setStartFrequency(8651);
                settings.setFrequencyStep(6);
                settings.setPllDivider(60);
                break;
            case 10:
                settings.setChannelCount(6);
                settings.setStartFrequency(3681);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 11:
            case 15:
                settings.setChannelCount(4);
                settings.setStartFrequency(8657);
                settings.setFrequencyStep(6);
                settings.setPllDivider(60);
                break;
            case 12:
                settings.setChannelCount(1);
                settings.setStartFrequency(3665);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 13:
                settings.setChannelCount(6);
                settings.setStartFrequency(9168);
                settings.setFrequencyStep(2);
                settings.setPllDivider(60);
                break;
            case 14:
                settings.setChannelCount(19);
                settings.setStartFrequency(9168);
                settings.setFrequencyStep(2);
                settings.setPllDivider(60);
                break;
            case 16:
                settings.setChannelCount(8);
                settings.setStartFrequency(3677);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 17:
                settings.setChannelCount(2);
                settings.setStartFrequency(8677);
                settings.setFrequencyStep(2);
                settings.setPllDivider(60);
                break;
            case 18:
                settings.setChannelCount(11);
                settings.setStartFrequency(3689);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 20:
                settings.setChannelCount(25);
                settings.setStartFrequency(3661);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 21:
                settings.setChannelCount(4);
                settings.setStartFrequency(3673);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 23:
                settings.setChannelCount(17);
                settings.setStartFrequency(9156);
                settings.setFrequencyStep(2);
                settings.setPllDivider(60);
                break;
            case 24:
            case 27:
                settings.setChannelCount(12);
                settings.setStartFrequency(3689);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 26:
                settings.setChannelCount(22);
                settings.setStartFrequency(3665);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 28:
                settings.setChannelCount(10);
                settings.setStartFrequency(3675);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 29:
            case 36:
                settings.setChannelCount(3);
                settings.setStartFrequency(8663);
                settings.setFrequencyStep(6);
                settings.setPllDivider(60);
                break;
            case 30:
                settings.setChannelCount(12);
                settings.setStartFrequency(3661);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 32:
                settings.setChannelCount(17);
                settings.setStartFrequency(3653);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 34:
                settings.setChannelCount(10);
                settings.setStartFrequency(3681);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;
            case 37:
                settings.setChannelCount(4);
                settings.setStartFrequency(8663);
                settings.setFrequencyStep(6);
                settings.setPllDivider(60);
                break;
            case 39:
                settings.setChannelCount(18);
                settings.setStartFrequency(3675);
                settings.setFrequencyStep(2);
                settings.setPllDivider(24);
                break;

            // Any value not listed, including 38 and anything above 39 or below -1, returns -1 and
            // leaves settings unchanged. setRegSetting2 accepts 0 to 39, so region 38 reaches this
            // branch, and writeChannelTable fails with -1.
            default:
                return -1;
        }
        return 0;
    }

    /**
     * Programs every table slot with a PLL word and a fixed word, and records which slots match
     * the names in settings.getChannelList(). An option of 0 is rejected, 2 covers 50 slots
     * whatever the region's channel count, and any other value covers getChannelCount() slots.
     * Returns 0 only when the last enable write returned a positive value.
     */
    private int writeChannelTable(int option, boolean blSave) {
        int nRfRegion2 = settings.getRfRegion();
        // nRfRegion2 keeps the value read before this call, so for a stored region of -1 the
        // branches below see -1 while settings now holds 1.
        if(configureRegionParams(nRfRegion2) == -1){
            return -1;
        }
        int binresetidx;
        if(option == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        } else if(option == 2) {
            binresetidx = 50;
        } else {
            binresetidx= settings.getChannelCount();
        }
        final int REGISTER1 = 3073;
        final int REGISTER2 = 3075;
        final int REGISTER3 = 3076;
        final int REGISTER4 = 3074;
        int data1 = 0;
        int data2 = 0;
        int data3=0;
        int data4 = 0;
        // The fixed word depends on getRegisterValue for the region;
        // saveFrequencyEnableChannelTable picks its chargepump value by the same rule, so both
        // must change together.
        int os = getRegisterValue(settings.getRfRegion());
        if(os==1) {
            data2 = 0x14070300;
        } else {
            data2 = 0x14070100;
        }

        // Entries of channelIdx whose names never match any slot stay at 0.
        String[] channel=settings.getChannelList();
        Logger.log(0, true, TAG, "channelList size = " + channel.length);
        int[] channelIdx=new int[channel.length];
        // For each slot: select it (3073), write the PLL word (3075), write the fixed word (3076),
        // then write 0 to the enable register (3074).
        for(int idx = 0; idx <binresetidx; idx++) {
            writeRegister(REGISTER1, idx);
            // Region 5 uses the start multiplier for slots 0 to 9, then restarts at 3661, so slot
            // 10 gets 3661 and slot 11 gets 3663. Since + and * bind tighter than |, each word is
            // (multiplier) | (divider << 16), which stays correct only while the multiplier fits
            // in 16 bits.
            if(nRfRegion2==5){
                if(idx < 10)
                    data1 = settings.getStartFrequency() + settings.getFrequencyStep() * idx | (settings.getPllDivider() << 16);
                else
                    data1 = 3661 + settings.getFrequencyStep() * (idx - 10) | (settings.getPllDivider() << 16);
                writeRegister(REGISTER2, data1);
            }
            else if(nRfRegion2==32){
                if(idx < 12)
                    data1 = settings.getStartFrequency() + settings.getFrequencyStep() * idx | (settings.getPllDivider() << 16);
                else
                    data1 = 3701 + settings.getFrequencyStep() * (idx - 12) | (settings.getPllDivider() << 16);
                writeRegister(REGISTER2, data1);
            }
            else if(nRfRegion2==13||nRfRegion2==14) {
                if(idx < 3) {
                    if(idx == 0)
                        data1 =  settings.getStartFrequency() | (settings.getPllDivider() << 16);
                    else if(idx == 1)
                        data1 =  0x23dc | (settings.getPllDivider() << 16);
                    else if(idx == 2)
                        data1 =  0x23e8 | (settings.getPllDivider() << 16);
                }
                else
                    data1 = 9204 + settings.getFrequencyStep() * (idx - 3) | (settings.getPllDivider() << 16);
                writeRegister(REGISTER2, data1);
            }
            else {
                // Example for region 1 (start 8657, step 6, divider 60): slot 2 gets multiplier
                // 8657 + 6 * 2 = 8669 in the low 16 bits and 60 in the bits above.
                data1 = settings.getStartFrequency() + settings.getFrequencyStep() * idx | (settings.getPllDivider() << 16);
                Logger.log(0, true, TAG, "plldivmult = " + data1);
                writeRegister(REGISTER2, data1);
            }
            writeRegister(REGISTER3, data2);
            // data4 is overwritten by every enable write, so the check after the loop sees only
            // the last one.
            data4 = writeRegister(REGISTER4, 0);
            // channel frequency from the PLL multiplier (low 16 bits) and divider (high bits)
            double aaa;
            // Example: region 1, slot 0 gives 6 * 8657 / 60 = 865.7; Double.toString yields
            // "865.7" and the dot is removed, giving "8657". Entries in the channel list must
            // therefore be these digits without the dot. A whole result such as 6 * 3600 / 24 =
            // 900.0 becomes "9000".
            aaa= (double)6* (double)(data1&0xFFFF)/(double)(data1>>16);
            for(int i=0;i<channel.length;i++){

                String aa=Double.toString(aaa).replaceAll("\\.","");
                Logger.log(0,false,TAG,"channelList["+i+"] = "+channel[i]+" ,channel = "+aa+" ,ch = " + aaa);

                // A match records the slot number at the list position and sets that slot's enable
                // register to 1.
                if(channel[i].equals(aa)){
                    channelIdx[i]=(idx);
                    Logger.log(0, true, TAG, "set idx = " + idx + ", channel = " + aa+" ,channel arr idx = "+i);
                    data4=writeRegister(REGISTER4,1);
                    i++;
                }
            }

        }
        // The stored indexes are what saveFrequencyEnableChannelTable reads to decide which slots
        // get full OEM entries.
        settings.setChannelIndexes(channelIdx);
        Logger.log(0, true, TAG, "status = " + data4);
        if(data4<=0) {
            Logger.log(0, true, TAG, "enable channel data write error = " + data4);
            return -1;

        }
        return 0;
    }

    /**
     * Returns 0 at once; the work runs on a named thread. That thread sets ready to true and sends
     * command 21 at the start. At the end it sets ready to false and sends command 22 with -1 if
     * the table write failed, or 0 after all OEM registers are written.
     */
    private int saveFrequencyEnableChannelTable() {
        Logger.log(3, false, TAG, "indy_save_frequency_enable_channel_table");
        Thread thread = new Thread() {
            @Override
            public void run() {
                setReady(true);
                sendCommand(0, 21, 0, (Object) null);
                // Option 2 writes all 50 slots and refreshes the channel indexes the loop below
                // depends on.
                int nResult = writeChannelTable(2,true);
                if(nResult!=0){
                    Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
                    setReady(false);
                    sendCommand(0, 22, -1, (Object) null);
                    return;
                }
                int nRfRegion3 = settings.getRfRegion();

                int plldiv3 = 0;
                int chargepump = 0;

                int os = getRegisterValue(nRfRegion3);
                if(os==1) {
                    chargepump = 0x14070300;
                } else {
                    chargepump = 0x14070100;
                }

                // Register 172 gets 250 before the slot registers and the region after them. Each
                // slot i owns three registers from 188 + 3 * i: flag, PLL word, chargepump; for
                // slot 2 these are 194, 195 and 196.
                setIntRegister((short) 172, 250);
                for(int i = 0; i < 50; i++) {
                    if(i < settings.getChannelCount())	{
                        // Slots below the channel count start with flag 1, raised to 3 when their
                        // index appears in the stored channel indexes; slots at or beyond the
                        // count get flag 1 and no PLL or chargepump write.
                        setIntRegister((short)(188 + 3 * i), 1);
                        int idxperband[]=settings.getChannelIndexes();
                        for(int idx=0;idx<idxperband.length;idx++)	{
                            if(i == idxperband[idx]) {
                                setIntRegister((short)(188 + 3 * i), 3);
                                // These PLL word rules repeat the ones in writeChannelTable slot
                                // for slot; a change to either must be mirrored so the OEM
                                // registers match the table.
                                if(nRfRegion3==5){
                                    if(i < 10)
                                        plldiv3 = settings.getStartFrequency() + settings.getFrequencyStep() * i | (settings.getPllDivider() << 16);
                                    else
                                        plldiv3 = 3661 + settings.getFrequencyStep() * (i - 10) | (settings.getPllDivider() << 16);
                                }
                                else if(nRfRegion3==32){
                                    if(i < 12)
                                        plldiv3 = settings.getStartFrequency() + settings.getFrequencyStep() * i | (settings.getPllDivider() << 16);
                                    else
                                        plldiv3 = 3701 + settings.getFrequencyStep() * (i - 12) | (settings.getPllDivider() << 16);
                                }
                                else if(nRfRegion3==13||nRfRegion3==14) {
                                    if(i < 3) {
                                        if(i == 0)
                                            plldiv3 =  settings.getStartFrequency() | (settings.getPllDivider() << 16);
                                        else if(i == 1)
                                            plldiv3 =  0x23dc | (settings.getPllDivider() << 16);
                                        else if(i == 2)
                                            plldiv3 =  0x23e8 | (settings.getPllDivider() << 16);
                                    }
                                    else
                                        plldiv3 = 9204 + settings.getFrequencyStep() * (i - 3) | (settings.getPllDivider() << 16);
                                }
                                else {
                                    plldiv3 = settings.getStartFrequency() + settings.getFrequencyStep() * i | (settings.getPllDivider() << 16);

                                }
                                setIntRegister((short)(189 + 3 * i), plldiv3);
                                setIntRegister((short)(190 + 3 * i), chargepump);
                                // The break stops the search at the first matching index, so a
                                // slot listed twice is written once.
                                break;
                            }
                        }
                    } else {
                        setIntRegister((short)(188 + 3 * i), 1);
                    }
                }
                setIntRegister((short) 172, settings.getRfRegion());
                getOemSetting2(11);

                setReady(false);
                sendCommand(0, 22, 0, (Object) null);
            }
        };
        thread.setName("enable_channel_table save_hopping");
        thread.start();

        return 0;
    }

    /**
     * Returns the reply parsed as an int, or -1 when the sled is unavailable, the command is
     * unknown, the access fails, or no reply arrives. Commands 26, 28 and 33 all write 1 to 2306
     * and read 2307; command 40 writes the same value and reads 2309. Command 36 goes to
     * radioReboot instead of a register.
     */
    protected int getRegSetting2(int command) {
        Logger.log(3, false, TAG, "indyGetRegSetting");
        if (false == isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        // memValues is reset and given the command before any register access, as in
        // setOemSetting2 and setRegSetting2.
        memValues.reset();
        memValues.setCommand(command);

        int result = 0;
        setRegister(512, 0);
        switch (command) {
            case 19:
                result = readRegister(1797);
                break;
            case 22:
                result = readRegister(0);
                break;
            case 26:
                writeRegister(2306, 1);
                result = readRegister(2307);
                break;
            case 28:
                writeRegister(2306, 1);
                result = readRegister(2307);
                break;
            case 31:
                result = readRegister(1798);
                break;
            case 33:
                writeRegister(2306, 1);
                result = readRegister(2307);
                break;
            case 36:
                result = radioReboot();
                break;
            case 40:
                writeRegister(2306, 1);
                result = readRegister(2309);
                break;
            case 64:
                result = readRegister(513);
                break;
            case 69:
                result = readRegister(3097);
                break;
            case 70:
                result = readRegister(3098);
                break;
            case 71:
                result = readRegister(3099);
                break;
            case 72:
                result = readRegister(3100);
                break;
            case 76:
                result = readRegister(2312);
                break;

            default:
                break;
        }
        if (result > 0) {
            startIndySettingResponseThread(0L);
            Logger.log(3, false, TAG, "end indyGetRegSetting");
            if (getDeviceName() != null) {
                int nResult = SledUtil.strToInt2(getDeviceName());

                // a successful reboot is followed by reloading the settings
                if (command == 36 && nResult == 0) {
                    SledUtil.sleep(500L);
                    loadSettings();
                }
                return nResult;
            }
        } else {
            setRegister(0, getLastError());
        }
        return -1;
    }

    /**
     * Only stores values into settings, plus a call to indySetSimpleInventory for command 63; no
     * register is touched here. result is never changed, so any available sled gets 0, including
     * for unknown commands.
     */
    protected int setSetting2(int command, String value) {
        Logger.log(3, false, TAG, "indySetSetting");
        if (false == isSledAvailable()) {
            return -1;
        }

        int result = 0;
        // A value that cannot be parsed becomes 0 through strToIntWithDefault.
        int intValue = SledUtil.strToIntWithDefault(value, 0);
        switch (command) {
            case 5:
                settings.setAudioPitch(intValue);
                break;
            case 17:
                settings.setScan2Keystroke(intValue);
                break;
            case 25:
                settings.setHidCapitalLock(intValue);
                break;
            case 38:
                settings.setScanInterval(intValue);
                break;
            case 39:
                settings.setGlobalDuration(intValue);
                break;
            case 45:
                // Mode is reset to 0 first, so any value that is not exactly 8 characters leaves
                // 0. Eight hex digits are assembled big-endian, e.g. "000001F4" gives 500; the &
                // 0xff masks keep bytes at 0x80 or above from sign-extending into the higher
                // bytes.
                settings.setModuleMode(0);
                if (value.length() == 8) {
                    byte btBytes[] = SledUtil.hexToBytes(value);
                    int nModuleMode2 = ((btBytes[0] & 0xff) << 24) + ((btBytes[1] & 0xff) << 16) + ((btBytes[2] & 0xff) << 8) + (btBytes[3] & 0xff);
                    settings.setModuleMode(nModuleMode2);
                }
                break;
            case 50:
                settings.setBarcodeStreamMode(intValue);
                break;
            case 51:
                settings.setHidInterCharDelay(intValue);
                break;
            case 52:
                settings.setHidInterKeyDelay(intValue);
                break;
            case 63:
                settings.setSimpleInventory(intValue);
                indySetSimpleInventory(intValue);
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Maps commands to registers 2049 through 2060 and returns the raw reply string, or null on an
     * unavailable sled, unknown command, failed read or missing reply.
     */
    protected String getRegSettingInternal(int command) {
        Logger.log(3, false, TAG, "indyGetRegSettingInternal");
        if (false == isSledAvailable()) {
            return null;
        }

        int result = 0;
        setRegister(512, 0);

        switch (command) {
            case 4:
                result = readRegister(2050);
                break;
            case 23:
                result = readRegister(2052);
                break;
            case 32:
                result = readRegister(2051);
                break;
            case 34:
                result = readRegister(2049);
                break;
            case 53:
                result = readRegister(2053);
                break;
            case 54:
                result = readRegister(2054);
                break;
            case 55:
                result = readRegister(2055);
                break;
            case 56:
                result = readRegister(2056);
                break;
            case 57:
                result = readRegister(2057);
                break;
            case 58:
                result = readRegister(2058);
                break;
            case 59:
                result = readRegister(2059);
                break;
            case 60:
                result = readRegister(2060);
                break;
            default:
                break;
        }
        if (result > 0) {
            startIndySettingResponseThread(0L);
            Logger.log(3, false, TAG, "end indyGetRegSettingE710");
            if (getDeviceName() != null) {
                return getDeviceName();
            }
        } else {
            setRegister(0, getLastError());
        }
        return null;
    }

    /**
     * Sends a raw RF command and waits up to 2500 for the reply, returning it parsed as an int or
     * -1.
     */
    @Override
    protected int sendRfCommand(byte[] command) {
        int result = 0;

        setRegister(0, getLastError());
        setRegister(8192, 0);

        // Protocol version 1 sends through writeData2 and 2 through readData; any other version
        // leaves result at 0, so the method returns -1 without sending.
        switch (getProtocolVersion()) {
            case 1:
                result = writeData2(command);
                break;
            case 2:
                result = readData(command);
                break;
            default:
                break;
        }

        if (result > 0) {
            startIndySettingResponseThread(2500L);
            if (getDeviceName() != null) {
                return SledUtil.strToInt2(getDeviceName());
            }
        } else {
            setRegister(0, getLastError());
        }
        return -1;
    }

    /**
     * Same flow as sendRfCommand but with group value 16384 and a 3 ms pause before the first
     * register call.
     */
    @Override
    protected int sendMacCommand(byte[] command) {
        int result = 0;
        SledUtil.sleep(3L);
        setRegister(0, getLastError());
        setRegister(16384, 0);

        switch (getProtocolVersion()) {
            case 1:
                result = writeData2(command);
                break;
            case 2:
                result = readData(command);
                break;
            default:
                break;
        }

        if (result > 0) {
            startIndySettingResponseThread(2500L);
            if (getDeviceName() != null) {
                return SledUtil.strToInt2(getDeviceName());
            }
        } else {
            setRegister(0, getLastError());
        }
        return -1;
    }

    /**
     * Same flow as sendRfCommand but with group value 32768 and a longer 4500 wait for the reply.
     */
    @Override
    protected int sendSdCommand(byte[] command) {
        int result = 0;
        setRegister(0, getLastError());
        setRegister(32768, 0);

        switch (getProtocolVersion()) {
            case 1:
                result = writeData2(command);
                break;
            case 2:
                result = readData(command);
                break;
            default:
                break;
        }

        if (result > 0) {
            startIndySettingResponseThread(4500L);
            if (getDeviceName() != null) {
                return SledUtil.strToInt2(getDeviceName());
            }
        } else {
            setRegister(0, getLastError());
        }
        return -1;
    }

    /**
     * Writes a 64-bit value to an OEM register and returns the reply parsed as an int, or -1 when
     * the write fails or no reply arrives.
     */
    private int setLongRegister(short register, long value) {
        setRegister(0, getLastError());
        setRegister(4096, 0);

        int result = writeOemDataLong(register, value);
        if (result > 0) {
            startIndySettingResponseThread(0L);
            if (getDeviceName() != null) {
                return SledUtil.strToInt2(getDeviceName());
            }
        } else {
            setRegister(0, getLastError());
        }
        return -1;
    }

    /**
     * Writes a 32-bit value to an OEM register, waits for the reply and returns it parsed, or -1.
     * saveFrequencyEnableChannelTable ignores these return values, so a failed slot write does not
     * change its final status.
     */
    private int setIntRegister(short register, int value) {
        setRegister(0, getLastError());
        setRegister(4096, 0);

        int result = writeOemData(register, value);
        if (result > 0) {
            startIndySettingResponseThread(0L);
            if (getDeviceName() != null) {
                return SledUtil.strToInt2(getDeviceName());
            }
        } else {
            setRegister(0, getLastError());
        }
        return -1;
    }

    /**
     * Each command first stores the value in settings and then runs the matching apply step; an
     * unknown command returns 0 and changes nothing. Returns the apply step's result, not the
     * reboot's.
     */
    protected int setOemSetting2(int command, String value) {
        Logger.log(3, false, TAG, "indySetOemSetting");
        if (false == isSledAvailable()) {
            return -1;
        }
        memValues.reset();
        memValues.setCommand(command);

        int result = 0;
        int intvalue = SledUtil.strToIntWithDefault(value, 0);

        switch (command) {
            case 11:
                settings.setRfRegion(intvalue);
                Logger.log(3,false,TAG, "mSettings.nGlobalBand = " + intvalue);
                result = saveFrequencyHoppingTable();
                break;
            case 24:
                settings.setLinkProfile(intvalue);
                Logger.log(3,false,TAG, "mSettings.setLinkProfile = " + intvalue);
                result = setLinkProfile();
                break;
            case 35:
                settings.setBaudRate(intvalue);
                Logger.log(3,false,TAG, "mSettings.setBaudRate = " + intvalue);
                result = setBaudRate();
                break;
            case 68:
                settings.setLbt(intvalue);
                Logger.log(3,false,TAG, "SET LBT = " + intvalue);
                // LBT has no separate apply method; the value goes straight to OEM register 963.
                result = setIntRegister((short) 963,intvalue);
                break;
            case 43:
                settings.setPowerLimitation(intvalue);
                Logger.log(3,false,TAG, "mSettings.setPowerLimitation = " + intvalue);
                result = setPowerLimitation();
                break;
            default:
                break;
        }

        // these settings take effect after a reboot
        if ((command == 24 || command == 43 || command == 68) && result == 0) {
            // The reboot goes through getRegSetting2(36), which on a 0 reply also waits 500 ms and
            // calls loadSettings.
            getRegSetting2(36);
        }
        return result;
    }


    /**
     * Only command 37 writes anything: the criteria are copied, then written, and a positive write
     * result becomes 0. Any other command returns -1. The setRegister calls with 1024 bracket the
     * access whatever the outcome.
     */
    protected int setRegSelSetting2(int command, SelectionCriterias data) {
        Logger.log(3, false, TAG, "indySetRegSelSetting");
        if (false == isSledAvailable()) {
            return -1;
        }

        setRegister(0, getLastError());
        memValues.reset();
        memValues.setCommand(command);

        int result = 0;
        int nResult = 0;
        setRegister(1024, 0);
        switch (command) {
            case 37:

                copySelections(data);
                result = writeSelections();
                break;
            default:
                break;
        }
        setRegister(0, 1024);
        if (result > 0) {
            return 0;
        }

        return -1;
    }

    /**
     * Checks run in order: unavailable sled gives -1, then an empty channel list or a region
     * outside 0 to 39 gives -3. An unknown command gives -1, and a started region save gives 0.
     */
    protected int setRegSetting2(int command, int value, String[] bufValue) {
        Logger.log(3, false, TAG, "indySetRegSetting 1");
        if (false == isSledAvailable()) {
            return -1;
        }
        if (bufValue == null || bufValue.length == 0) {
            Logger.log(3, true, TAG, "no channel table");
            return -3;
        }

        // 38 passes this range check even though configureRegionParams rejects it, so that failure
        // shows only later as command 22 with -1.
        if (value < 0 || value > 39) {
            Logger.log(0, true, TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }

        setRegister(0, getLastError());
        memValues.reset();
        memValues.setCommand(command);

        int result = 0;
        setRegister(1024, 0);
        switch (command) {
            case 65:
                settings.setRfRegion(value);
                settings.setChannelList(bufValue);
                // The 0 returned here only means the background thread started; it is bumped to 1
                // so the result > 0 check below returns 0.
                result = saveFrequencyEnableChannelTable();
                if (result == 0)
                    ++result;
                break;
            default:
                break;
        }
        setRegister(0, 1024);

        if (result > 0) {
            return 0;
        }
        return -1;

    }
};
