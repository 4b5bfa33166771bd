package co.kr.veldazo.sled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Message;

class BTProtocol extends BaseProtocol {
    private static final String TAG = BTProtocol.class.getSimpleName();
    private BluetoothInterface bt;
    private SdResponseThread sdThread;
    private BluetoothAdapter btAdapter;
    private BluetoothLeScanner leScanner;
    private BleController bleController;
    private String lastSettingValue;
    private String lastResult;
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler handler2 = new BTHandler(this);

    int counter = 0;
    int channelCount;
    int lastError;
    String firmwareVersion;
    int mode = 1;

    /**
     * lastSettingValue holds the connected device name and lastResult its address. Every
     * disconnect path clears both.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.log(3, false, TAG, "MESSAGE_STATE_CHANGE");
                this.sendCommand(3, 58, msg.arg1, (Object)null);
                Logger.log(2, true, TAG, "CONNECTION STATE CHANGED : " + msg.arg2 + " -> " + msg.arg1);
                // Only state 0 clears the cached name and address; other states leave them as they
                // are.
                switch (msg.arg1) {
                    case 0:
                        this.lastSettingValue = null;
                        this.lastResult = null;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                Logger.log(2, true, TAG, "CONNECTION_ESTABLISHED");
                // Either value is null if the bundle lacks the key.
                this.lastSettingValue = msg.getData().getString("device_name");
                this.lastResult = msg.getData().getString("device_addr");
                this.sendCommand(3, 60, msg.arg1, (Object)null);
                Logger.log(3, false, TAG, "Name = " + this.lastSettingValue + " ,Addr = " + this.lastResult);
                break;
            case 5:
                // The register is updated before listeners hear of the lost link.
                this.setRegister(0, this.getLastError());
                Logger.log(2, true, TAG, "LOST_CONNECTION");
                this.sendCommand(3, 62, msg.arg1, (Object)null);
                this.lastSettingValue = null;
                this.lastResult = null;
                break;
            case 7:
                this.setRegister(0, this.getLastError());
                Logger.log(2, true, TAG, "MESSAGE_DISCONNECTED");
                this.sendCommand(3, 61, msg.arg1, (Object)null);
                this.lastSettingValue = null;
                this.lastResult = null;
                break;
            default:
                break;
        }
    }


    @Override
    protected void writeRegister(short reg, long value) {
        this.writeRegisterLong(reg, value);
    }

    @Override
    protected void setCredentials(String identity, String secret) {
        // The last two arguments are always null for this command.
        this.sendCommand(73, identity, secret, null, null);
    }

    @Override
    protected void handleMessage2(Message msg) {
        handler2.dispatchMessage(msg);
    }

    @Override
    protected void stopInventory() {
        if (this.callbackWrapper != null) {
            this.callbackWrapper.setResumeListener((BCResumeListener) null);
        }
    }

    @Override
    protected void startRead() {
        // Selection is cleared on every call. Error 0 reports nothing, and error 1 is only logged.
        Logger.log(0, true, TAG, "indyAccessCmdFailed " + this.getLastError());
        this.setSelectionEnabled(false);
        if (this.getLastError() != 0) {
            if (this.getLastError() == 1) {
                Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
            } else {
                this.setRegister(0, this.getLastError());
                int rc = this.toRFCmdMsg(this.memValues.getCommand());
                // A code of 5 raised while writing is reported as 17, so listeners can tell a
                // failed write from a failed read.
                if (rc == 5 && this.isWriting) {
                    rc = 17;
                }

                this.sendCommand(0, rc, -32, (Object)null);
            }

        }
    }

    @Override
    protected void stopRead() {
        Logger.log(0, true, TAG, "indyAccessCmdTimeout " + this.getLastError());
        this.setRegister(0, this.getLastError());
        int rc = this.toRFCmdMsg(this.memValues.getCommand());
        if (rc == 5 && this.isWriting) {
            rc = 17;
        }

        // Same mapping as startRead, but the status sent is 10 instead of -32.
        this.sendCommand(0, rc, 10, (Object)null);
    }

    @Override
    protected void setSelectionEnabled(boolean enabled) {
        Logger.log(3, false, TAG, "setAccessCndRunningState " + enabled);
        // The flag is written and read under dataLock so that the other thread sees the update.
        synchronized(this.dataLock) {
            this.isReady = enabled;
        }
    }

    @Override
    protected boolean hasPendingCommand() {
        boolean running;
        synchronized(this.dataLock) {
            running = this.isReady;
        }

        return running;
    }

    // Maps an ISO country code to the reader's region index; 250 when the country is not known.
    protected int countryToRegion(String country) {
        int nResult;
        // A null country throws NullPointerException. Matching is case-sensitive, so "us" gives
        // 250.
        switch(country) {
            case "AE":
            case "AM":
            case "AT":
            case "AZ":
            case "BE":
            case "BG":
            case "BA":
            case "BY":
            case "CH":
            case "CY":
            case "CZ":
            case "DE":
            case "DK":
            case "ES":
            case "EE":
            case "FI":
            case "FR":
            case "GB":
            case "GR":
            case "HR":
            case "HU":
            case "IE":
            case "IS":
            case "IT":
            case "LT":
            case "LU":
            case "LV":
            case "MK":
            case "MT":
            case "MD":
            case "NL":
            case "NO":
            case "NG":
            case "OM":
            case "PL":
            case "PT":
            case "RO":
            case "RS":
            case "SA":
            case "SK":
            case "SI":
            case "SE":
            case "TN":
            case "TR":
            case "UA":
            case "AD":
            case "AL":
            case "BH":
            case "GE":
            case "KW":
            case "KZ":
            case "LB":
            case "MC":
            case "ME":
            case "QA":
            case "XK":
                nResult = 1;
                break;
            case "PY":
                nResult = 39;
                break;
            case "IN":
                nResult = 9;
                break;
            case "IR":
                nResult = 11;
                break;
            case "JO":
                nResult = 15;
                break;
            case "PK":
                nResult = 19;
                break;
            case "RU":
                nResult = 29;
                break;
            case "KH":
                nResult = 36;
                break;
            case "MM":
                nResult = 37;
                break;
            case "AR":
            case "CA":
            case "CO":
            case "CR":
            case "DO":
            case "MX":
            case "PA":
            case "US":
            case "HN":
            case "SV":
                nResult = 2;
                break;
            case "AU":
                nResult = 3;
                break;
            case "BD":
                nResult = 4;
                break;
            case "BR":
                nResult = 5;
                break;
            case "BN":
                nResult = 6;
                break;
            case "ID":
                nResult = 10;
                break;
            case "HK":
                nResult = 8;
                break;
            case "SG":
                nResult = 22;
                break;
            case "TH":
                nResult = 25;
                break;
            case "VN":
                nResult = 28;
                break;
            case "IL":
                nResult = 12;
                break;
            case "KR":
                nResult = 0;
                break;
            case "MY":
                nResult = 16;
                break;
            case "NZ":
                nResult = 18;
                break;
            case "PE":
                nResult = 20;
                break;
            case "PH":
                nResult = 21;
                break;
            case "ZA":
                nResult = 23;
                break;
            case "UY":
                nResult = 26;
                break;
            case "TW":
                nResult = 24;
                break;
            case "VE":
                nResult = 27;
                break;
            case "CN":
                nResult = 7;
                break;
            case "JP":
                nResult = 13;
                break;
            case "DZ":
                nResult = 30;
                break;
            case "MA":
                nResult = 17;
                break;
            case "EG":
                nResult = 31;
                break;
            case "CL":
                nResult = 32;
                break;
            case "GT":
                nResult = 33;
                break;
            case "NI":
                nResult = 35;
                break;
            case "MO":
                nResult = 34;
                break;
            default:
                nResult = 250;
                break;
        }

        return nResult;
    }

    /**
     * Returns -1 when the reader is not available or the key length is not a multiple of 4, and 0
     * once the registers are written.
     */
    public int keyInsertion(int keyGroup, String key) {
        Logger.log(3, false, TAG, "indy_ND_KeyInsertion");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.operations.resetDefaults();
            this.memValues.reset();
            this.memValues.setCommand(14);
            byte bank = 0;
            int ptr = 0;
            int keyLen = bank;
            int len = key.length();
            // Four key characters make one word, so len becomes a word count. An 80-character key
            // gives 20 words.
            if (len % 4 != 0) {
                return -1;
            } else {
                len /= 4;
                char[] wrData = new char[100];
                char[] iKeyBuffer = key.toCharArray();
                int[] iEpcBuffer = new int[100];
                ScanConfig.packChars(iEpcBuffer, iKeyBuffer);
                this.setRegister(0, this.getLastError());
                this.setRegister(8, 0);
                this.writeRegisterInt(2562, 3);
                // Only keyGroup 1 selects 192; every other value, including 0 or negative ones,
                // falls through to 208.
                if (keyGroup == 1) {
                    this.writeRegisterInt(2563, 192);
                } else {
                    this.writeRegisterInt(2563, 208);
                }

                this.writeRegisterInt(2564, len);
                keyLen = bank;
                // Words past the sixteenth go in a second pass. For 20 words keyLen is 4; for 16
                // or fewer it stays 0.
                if (len >= 17) {
                    keyLen = len - 16;
                }

                Logger.log(3, true, TAG, "nWcount = " + len + " ,nWcount17Over = " + keyLen);
                // Register 2568 is 0 for the first block and 1 for the overflow block. The
                // overflow block reuses the same 2569-based registers.
                this.writeRegisterInt(2568, bank);

                // Each register holds the word index in the high half and the key word in the low half.
                for(int i = 0; i < 16; ++i) {
                    int val = bank;
                    val |= i << 16;
                    // The word must fit in the low 16 bits, or it spills into the index bits.
                    // Index 2 with word 0x1234 gives 0x21234.
                    val |= iEpcBuffer[i];
                    this.writeRegisterInt((short)(2569 + i), val);
                }

                if (keyLen > 0) {
                    this.writeRegisterInt(2568, 1);
                    int word = 0;

                    for(int i = 0; i < keyLen; ++i) {
                        ptr = 0;
                        // Addition binds tighter than the shift, so this is (i + 16) << 16. The
                        // overflow words keep their real index: the first one is 16.
                        ptr |= i + 16 << 16;
                        word = 0 | iEpcBuffer[i + 16];
                        Logger.log(3, true, TAG, "regValue = " + (ptr | word));
                        this.writeRegisterInt((short)(2569 + i), ptr | word);
                        ptr = 0;
                    }
                }

                // Written last, after every parameter register, as every command method in this
                // class does.
                this.writeRegisterInt(61440, 17);
                return 0;
            }
        }
    }

    public int keyVerification(int keyGroup) {
        Logger.log(3, false, TAG, "indy_ND_KeyVerification");
        if (!this.isAvailable()) {
            return -1;
        } else {
            // Each authentication command sets register 0 first, then its own flag register,
            // before resetting the operation state.
            this.setRegister(0, 13172735);
            this.setRegister(4, 0);
            this.operations.resetDefaults();
            this.memValues.reset();
            this.memValues.setCommand(13);
            this.writeRegisterInt(2562, 3);
            if (keyGroup == 1) {
                this.writeRegisterInt(2563, 192);
            } else {
                this.writeRegisterInt(2563, 208);
            }

            // The verification length is fixed at 8 here, whatever key was inserted.
            this.writeRegisterInt(2564, 8);
            this.writeRegisterInt(61440, 16);
            return 0;
        }
    }

    public int keyActivation(int keyGroup) {
        Logger.log(3, false, TAG, "indy_ND_KeyActivation");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(8, 0);
            this.operations.resetDefaults();
            this.memValues.reset();
            this.memValues.setCommand(14);
            byte bank = 0;
            int ptr = 0;
            // This is a fixed 4-character value, so len is always 1 and only register 2569 is
            // written, with index 0.
            String epcStr = "E200";
            int len = epcStr.length();
            if (len % 4 != 0) {
                return -1;
            } else {
                len /= 4;
                char[] wrData = new char[100];
                char[] iEpcBuffer = epcStr.toCharArray();
                int[] iLongEpc = new int[100];
                ScanConfig.packChars(iLongEpc, iEpcBuffer);
                this.writeRegisterInt(2562, 3);
                if (keyGroup == 1) {
                    // These values are 200/216, not the 192/208 used by insertion and
                    // verification.
                    this.writeRegisterInt(2563, 200);
                } else {
                    this.writeRegisterInt(2563, 216);
                }

                this.writeRegisterInt(2564, len);

                for(int i = 0; i < len; ++i) {
                    int val = bank;
                    val |= i << 16;
                    val |= iLongEpc[i];
                    this.writeRegisterInt((short)(2569 + i), val);
                }

                this.writeRegisterInt(61440, 17);
                return 0;
            }
        }
    }

    public int authenticateTam1() {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(4194304, 0);
            this.operations.resetDefaults();
            this.memValues.reset();
            this.memValues.setCommand(48);
            this.writeRegisterInt(61440, 48);
            return 0;
        }
    }

    public int authenticateTam2(int bank, int pointer, int length) {
        Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(8388608, 0);
            this.operations.resetDefaults();
            this.memValues.reset();
            this.memValues.setCommand(49);
            // The bank, pointer and length go to the reader unchecked.
            this.writeRegisterInt(2562, bank);
            this.writeRegisterInt(2563, pointer);
            this.writeRegisterInt(2564, length);
            this.writeRegisterInt(61440, 49);
            return 0;
        }
    }

    public int authenticateImj(String password) {
        Logger.log(3, false, TAG, "indy_IMJ_Authenticate");
        if (!this.isAvailable()) {
            return -1;
        } else {
            this.setRegister(0, 13172735);
            this.setRegister(4194304, 0);
            this.operations.resetDefaults();
            this.memValues.reset();
            this.memValues.setCommand(50);
            // Two header bytes come first, then the encoded password. If the encoded form is
            // longer than 4 bytes, arraycopy throws IndexOutOfBoundsException.
            byte[] writeBuf = new byte[6];
            byte[] tmpBuf = ScanConfig.encodeBytes(ScanConfig.makeAccessPwd(password));
            writeBuf[0] = 0;
            writeBuf[1] = 62;
            System.arraycopy(tmpBuf, 0, writeBuf, 2, tmpBuf.length);
            // Returns 0 once the buffer is handed to readData, whatever the reader later answers.
            this.readData(writeBuf);
            return 0;
        }
    }



}
