package co.kr.veldazo.sled;

import java.util.concurrent.CopyOnWriteArrayList;

class BTProtocol extends BaseProtocol {

    private final static String TAG = BTProtocol.class.getSimpleName();
    private String pendingData;
    private BluetoothInterface bluetoothInterface;
    private SdResponseThread sdResponseThread;
    private AccessCmdResponseThread accessCmdResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;
    private AccessCmdTimeoutThread accessCmdTimeoutResponseThread;
    protected final BTInterfaceHandler interfaceHandler = new BTInterfaceHandler(this);
    protected final BTHandler btHandler = new BTHandler(this);

    int counter = 0;
    int channelCount;
    int lastError;
    int flags;
    String firmwareVersion;
    private CopyOnWriteArrayList<byte[]> pendingPackets;
    int mode = 1;

    int mode2 = 2;

    /**
     * Static, so one lock is shared by every BTProtocol instance.
     */
    protected static final Object lock = new Object();
    protected int runningCmd = 0;

    /**
     * Connection type 1 sends through parseResponse and type 2 through sendCmdPayload. Any other
     * type leaves result at 0 and returns -1. On success it waits with a 2500 ms delay and returns
     * the reply parsed as an int.
     */
    @Override
    protected int verifyChecksum(byte[] params) {
        SledUtil.sleep(3L);
        setRegister(0, getLastError());
        setRegister(66128, 0);
        int result = 0;

        switch (getConnectionType()) {
            case 1:
                result = parseResponse(params);
                break;
            case 2:
                result = sendCmdPayload(params);
                break;
            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }

        startSDResponseThread(2500L);

        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    @Override
    protected int sledFWUpdateEndCmdProcess(byte[] params) {
        Logger.log(3, false, TAG, "sledFWUpdateEndCmdProcess");
        setRegister(0, getLastError());
        setRegister(66144, 0);
        int result = 0;
        switch (getConnectionType()){
            case 1:
                result = parseResponse(params);
                break;
            case 2:
                result = sendCmdPayload(params);
                break;
            default:
                break;
        }

        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        // Same flow as verifyChecksum, but with a 4000 ms delay before the reply is read.
        startSDResponseThread(4000L);
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Maps the same command codes to the same values as toSdCmdCodeAlt. Any code not listed gives
     * 0.
     */
    @Override
    protected int getRegisterValue(int regIndex) {
        switch (regIndex) {
            case 0x01:
            case 0x09:
            case 0x0B:
            case 0x0F:
            case 0x1D:
            case 0x24:
            case 0x25:
                return 1;
            case 0x07:
                return 4;
            case 0x0C:
                return 9;
            case 0x0D:
                return 2;
            case 0x0E:
                return 3;
            case 0x11:
                return 7;
            case 0x1E:
                return 6;
            case 0x1F:
                return 5;
            case 0x20:
                return 8;
        }
        return 0;
    }

    /**
     * Same mapping as getRegisterValue; unlisted codes give 0.
     */
    protected int toSdCmdCodeAlt(int command){
        switch (command) {
            case 0x01:
            case 0x09:
            case 0x0B:
            case 0x0F:
            case 0x1D:
            case 0x24:
            case 0x25:
                return 1;
            case 0x07:
                return 4;
            case 0x0C:
                return 9;
            case 0x0D:
                return 2;
            case 0x0E:
                return 3;
            case 0x11:
                return 7;
            case 0x1E:
                return 6;
            case 0x1F:
                return 5;
            case 0x20:
                return 8;
        }
        return 0;
    }

    protected String processSBCmdString(byte command) {
        Logger.log(3, false, TAG, "processSBCmdString");
        // Only command 0xA3 is handled. Any other command, or a failed send, yields the text "-1".
        String deviceString = "";
        if (!isAvailable()) {
            return Integer.toString(-1);
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            // Byte values from 0x80 up are negative in Java, so these labels need the (byte) cast
            // to match the signed command value.
            case (byte) 0xA3:
                setRegister(66608, 0);
                result = sendSbCmd(command);
                if (result <= 0) {
                    setRegister(0, getLastError());
                    return Integer.toString(-1);
                }
                startSDResponseThread(0L);
                Logger.log(3, false, TAG, "end processSBCmdString");
                if (getDeviceName() == null) {
                    return Integer.toString(-1);
                }
                deviceString = getDeviceName();
                return deviceString;
            default:
                break;
        }
        return Integer.toString(-1);
    }

    /**
     * Sends a single-byte SB command and waits for its reply. Each accepted command first zeroes
     * its own register. An unknown command records the last error in register 0 and returns -1
     * without sending.
     */
    protected int processSBCmd(byte command) {
        Logger.log(3, false, TAG, "processSBCmd");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            case (byte) 0xC4:
            case (byte) 0xC5:
            case (byte) 0xC8:
            case (byte) 0xD0:
            case (byte) 0xD1:
            case (byte) 0xD2:
            case (byte) 0xD8:
            case (byte) 0xE4:
            case (byte) 0xE5:
            case (byte) 0xE9:
            case (byte) 0xEA:
            case 0x10:
            case 0x11:
                setRegister(66624, 0);
                break;
            case (byte) 0xD3:
            case (byte) 0xD5:
                setRegister(66608, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = sendSbCmd(command);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Same flow as processSBCmd, but params travel with the command through sendSbCmdWithData.
     */
    protected int processSBCmdWithData(byte command, byte[] params) {
        Logger.log(3, false, TAG, "processSBCmd b");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            case (byte) 0x80:
            case (byte) 0xC0:
            case (byte) 0xC1:
            case (byte) 0xC6:
            case (byte) 0xC9:
            case (byte) 0xF7:
                setRegister(66624, 0);
                break;
            case (byte) 0xC7:
                setRegister(66608, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = sendSbCmdWithData(command, params);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSBCmd b");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    protected String processSDCmdString2(byte command){
        Logger.log(3, false, TAG, "processSDCmdString 1");
        if (!isAvailable()) {
            return Integer.toString(-1);
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);

        int result = 0;
        switch (command) {
            case (byte) 0xB9:
                setRegister(66832, 0);
                break;
            case (byte) 0xBB:
                setRegister(66864, 0);
                break;
            case (byte) 0xBD:
                setRegister(66896, 0);
                break;
            case (byte) 0xBF:
                setRegister(66928, 0);
                break;
            case 0x00:
                setRegister(65616, 0);
                break;
            case 0x06:
                setRegister(66416, 0);
                break;
            case 0x09:
                setRegister(66080, 0);
                break;
            case 0x10:
                setRegister(65856, 0);
                break;
            case 0x17:
                setRegister(66400, 0);
                break;
            case 0x18:
                setRegister(66560, 0);
                break;
            default:
                setRegister(0, getLastError());
                return Integer.toString(-1);
        }
        result = sendByteCommand(command);
        if (result <= 0) {
            setRegister(0, getLastError());
            return Integer.toString(-1);
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmdString 1");

        // Unlike the int variants, this returns getDeviceName() unchecked, so the caller may
        // receive null as well as "-1".
        return getDeviceName();
    }

    /**
     * Sends a one-byte SD command and returns the reply parsed as an int. It returns -1 when the
     * reader is unavailable, the command is unknown, the send fails or no device name is present.
     */
    protected int processSDCmd1(byte command) {
        Logger.log(3, false, TAG, "processSDCmd 1");
        if (!isAvailable()) {
            return -1;
        }
        long delay = 0L;
        memValues.setDefaults();
        memValues.setSdCommand(command);
        int result;

        switch (command) {
            case (byte) 0x80:
                {
                    setRegister(65792, 0);
                    // The command is sent together with the first four bytes from getCurrentTimeBytes()
                    byte[] timeBytes = getCurrentTimeBytes();
                    if (parseResponse(new byte[]{command, timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3]}) <= 0) {
                        return -1;
                    }
                    // Delay is still 0 here, because only 0x84 changes it.
                    startSDResponseThread(delay);
                    if (getDeviceName() == null) {
                        return -1;
                    }
                    return SledUtil.strToInt2(getDeviceName());
                }
            case (byte) 0x84:
                setRegister(65808, 0);
                // Only 0x84 waits with a 10000 ms delay; every other command reaching the common
                // send uses 0.
                delay = 10000L;
                break;
            case (byte) 0x91:
                setRegister(66048, 0);
                break;
            case (byte) 0xA0:
                setRegister(66448, 0);
                break;
            case (byte) 0xB3:
                {
                    // For 0xB3, message 4 is posted with arg1 89 before the send. It then returns
                    // 0 without checking the send result or waiting for a response.
                    sendCommand(4, 89, 0, (Object) null);
                    setRegister(66640, 0);
                    sendByteCommand((byte) 0xB3);
                    return 0;
                }
            case (byte) 0xB5:
                setRegister(66672, 0);
                break;
            case (byte) 0xB7:
                setRegister(66704, 0);
                break;
            case (byte) 0xE1:
                setRegister(66160, 0);
                break;
            case (byte) 0xE2:
                setRegister(66176, 0);
                break;
            case (byte) 0xE3:
                setRegister(66192, 0);
                break;
            case (byte) 0xE4:
                setRegister(66304, 0);
                break;
            case (byte) 0xE5:
                setRegister(66320, 0);
                break;
            case 0x01:
                setRegister(65632, 0);
                break;
            case 0x02:
                setRegister(65648, 0);
                break;
            case 0x07:
                setRegister(65680, 0);
                break;
            case 0x08:
                setRegister(65584, 0);
                break;
            case 0x11:
                setRegister(65920, 0);
                break;
            case 0x12:
                setRegister(65936, 0);
                break;
            case 0x13:
                setRegister(65904, 0);
                break;
            case 0x14:
                setRegister(66064, 0);
                break;
            case 0x15:
                setRegister(66368, 0);
                break;
            case 0x16:
                setRegister(66384, 0);
                break;
            case 0x19:
                setRegister(66944, 0);
                break;
            case 0x1C:
                setRegister(66592, 0);
                break;
            case 0x1D:
                // Sent without waiting for a response
                setRegister(0, getLastError());
                if (sendByteCommand(command) <= 0) {
                    return -1;
                }
                return 0;
            case 0x1F:
                setRegister(67360, 0);
                break;
            case 0x70:
                setRegister(65552, 0);
                break;
            case 0x71:
                setRegister(65568, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = sendByteCommand(command);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(delay);
        Logger.log(3, false, TAG, "end processSDCmd 1");
        if (getDeviceName() == null) {
            return -1;
        }
        // A null name has already returned -1 above, so parsing here always gets a string.
        int error = SledUtil.strToInt2(getDeviceName());

        // A successful 0x70 command is followed by reinitialization
        if (command == 0x70 && error == 0) {
            // The 200 ms pause sits between the successful reply and reinitialize(). Only command
            // 0x70 with a result of 0 reaches it.
            SledUtil.sleep(200L);
            reinitialize();
        }

        return error;
    }

    /**
     * Sends the command followed by one register byte. For example, command 0x85 with reg 3 goes
     * out as {0x85, 0x03}.
     */
    protected int processSDCmd2(byte command, byte reg) {
        Logger.log(3, false, TAG, "processSDCmd 2");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);
        int result;

        switch (command) {
            case (byte) 0x85:
                setRegister(65824, 0);
                break;
            case (byte) 0x86:
                setRegister(65840, 0);
                break;
            case (byte) 0x89:
                setRegister(65888, 0);
                break;
            case (byte) 0x8B:
                setRegister(67344, 0);
                break;
            case (byte) 0x90:
                setRegister(65872, 0);
                break;
            case (byte) 0x93:
                setRegister(66336, 0);
                break;
            case (byte) 0x94:
                setRegister(66352, 0);
                break;
            case (byte) 0x96:
                setRegister(66576, 0);
                break;
            case (byte) 0xB4:
                setRegister(66656, 0);
                break;
            case (byte) 0xB6:
                setRegister(66688, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        result = parseResponse(new byte[]{command, reg});
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 2");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    protected int processSDCmd3(byte command, byte[] params) {
        Logger.log(3, false, TAG, "processSDCmd 3");
        if (!isAvailable()) {
            return -1;
        }

        memValues.setDefaults();
        memValues.setSdCommand(command);
        int result;

        switch (command) {
            case (byte) 0x83:
                setRegister(66432, 0);
                break;
            case (byte) 0xB8:
                setRegister(66816, 0);
                break;
            case (byte) 0xBA:
                setRegister(66848, 0);
                break;
            case (byte) 0xBC:
                setRegister(66880, 0);
                break;
            case (byte) 0xBE:
                setRegister(66912, 0);
                break;
            default:
                setRegister(0, getLastError());
                return -1;
        }
        // The frame is the command byte followed by params. For command 0x83 with params {1, 2} it
        // is {0x83, 1, 2}; a null params sends just {0x83}.
        byte[] buffer;
        if (params != null) {
            buffer = new byte[params.length + 1];
            buffer[0] = command;
            for (int i = 0; i < params.length; ++i) {
                buffer[i + 1] = params[i];
            }
        } else {
            buffer = new byte[1];
            buffer[0] = command;
        }

        result = parseResponse(buffer);
        if (result <= 0) {
            setRegister(0, getLastError());
            return -1;
        }
        startSDResponseThread(0L);
        Logger.log(3, false, TAG, "end processSDCmd 3");
        if (getDeviceName() == null) {
            return -1;
        }
        return SledUtil.strToInt2(getDeviceName());
    }

    /**
     * Same blocking start as startSDResponseThread, for the Indy setting response thread.
     */
    private synchronized void startIndySettingResponseThread(long delay) {
        Logger.log(3, false, TAG, "startIndySettingResponseThread");

        stopIndySettingResponseThread();

        if (getLastError() != 0) {
            indySettingResponseThread = new IndySettingResponseThread(this, delay);
            indySettingResponseThread.setName("IndySettingResponseThread");
            indySettingResponseThread.start();

            try {
                if (indySettingResponseThread.isAlive()) {
                    indySettingResponseThread.join(indySettingResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels and drops the reference without waiting for the thread to end.
     */
    private synchronized void stopIndySettingResponseThread() {
        Logger.log(3, false, TAG, "stopIndySettingResponseThread");

        if (indySettingResponseThread != null) {
            indySettingResponseThread.cancel();
            indySettingResponseThread = null;
        }
    }

    /**
     * Blocks the caller until the response thread ends or until its timeout plus 100 ms passes.
     * The process methods read getDeviceName() only after this returns. When getLastError() is 0,
     * no thread is started and nothing waits. Because the method is synchronized, other
     * synchronized methods of this object wait through the whole join.
     */
    private synchronized void startSDResponseThread(long delay) {
        Logger.log(3, false, TAG, "startSDResponseThread");
        // Any earlier SD response thread is cancelled first, so only one exists at a time.
        stopSDResponseThread();

        if (getLastError() != 0) {
            sdResponseThread = new SdResponseThread(this, delay);
            sdResponseThread.setName("SDResponseThread");
            sdResponseThread.start();

            try {
                if (sdResponseThread.isAlive()) {
                    sdResponseThread.join(sdResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels and drops the reference without joining, unlike the access command stop methods.
     */
    private synchronized void stopSDResponseThread() {
        Logger.log(3, false, TAG, "stopSDResponseThread");

        if (sdResponseThread != null) {
            sdResponseThread.cancel();
            sdResponseThread = null;
        }
    }

    /**
     * Same blocking start as startSDResponseThread, for the inventory stop response thread.
     */
    private synchronized void startINVResponseThread(long delay) {
        Logger.log(3, false, TAG, "startINVResponseThread");
        stopINVResponseThread();

        if (getLastError() != 0) {
            inventoryStopResponseThread = new InventoryStopResponseThread(this, delay);
            inventoryStopResponseThread.setName("InventoryStopResponseThread");
            inventoryStopResponseThread.start();

            try {
                if (inventoryStopResponseThread.isAlive()) {
                    inventoryStopResponseThread.join(inventoryStopResponseThread.getTimeout() + 100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void stopINVResponseThread() {
        Logger.log(3, false, TAG, "stopINVResponseThread");

        if (inventoryStopResponseThread != null) {
            inventoryStopResponseThread.cancel();
            inventoryStopResponseThread = null;
        }
    }

    /**
     * Selection is enabled before the old thread is cancelled, and it stays enabled even when no
     * new thread starts. The previous thread is cancelled and joined, but the new one is not
     * joined, so the caller returns while it runs.
     */
    private synchronized void startAccessCmdResponseThreadE710(long delay) {
        setSelectionEnabled(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
        if (accessCmdResponseThreadE710 != null) {
            accessCmdResponseThreadE710.cancel();
            if (accessCmdResponseThreadE710.isAlive()) {
                try {
                    accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThreadE710 = null;
        }

        if (getLastError() != 0) {
            // A new thread starts only when getLastError() is nonzero and a command is still
            // pending.
            if (!hasPendingCommand()) {
                return;
            }

            accessCmdResponseThreadE710 = new AccessCmdResponseThreadE710(this, delay);
            accessCmdResponseThreadE710.setName("AccessCmdResponseThreadE710");
            accessCmdResponseThreadE710.start();
        }
    }

    /**
     * Selection is disabled before cancelling. The method then waits up to the thread's timeout
     * plus 100 ms for it to end.
     */
    private synchronized void stopAccessCmdResponseThreadE710() {
        setSelectionEnabled(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");

        if (accessCmdResponseThreadE710 != null) {
            accessCmdResponseThreadE710.cancel();
            if (accessCmdResponseThreadE710.isAlive()) {
                try {
                    accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThreadE710 = null;
        }
    }

    /**
     * Same sequence as startAccessCmdResponseThreadE710, for the other access response thread.
     */
    private synchronized void startAccessCmdResponseThread(long delay) {
        setSelectionEnabled(true);
        Logger.log(3, false, TAG, "startAccessCmdResponseThread");

        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }

        if (getLastError() != 0) {
            if (!hasPendingCommand()) {
                return;
            }

            accessCmdResponseThread = new AccessCmdResponseThread(this, delay);
            accessCmdResponseThread.setName("AccessCmdResponseThread");
            accessCmdResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdResponseThread() {
        setSelectionEnabled(false);
        Logger.log(3, false, TAG, "stopAccessCmdResponseThread");

        if (accessCmdResponseThread != null) {
            accessCmdResponseThread.cancel();
            if (accessCmdResponseThread.isAlive()) {
                try {
                    accessCmdResponseThread.join(accessCmdResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdResponseThread = null;
        }
    }

    /**
     * Unlike the access response starters, this does not touch selection. It stops any earlier
     * timeout thread, waiting for it, and starts a new one only when getLastError() is nonzero and
     * a command is pending.
     */
    private synchronized void startAccessCmdTimeoutResponseThread(long delay) {
        Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
        stopAccessCmdTimeoutResponseThread();

        if (getLastError() != 0) {
            if (!hasPendingCommand()) {
                return;
            }

            accessCmdTimeoutResponseThread = new AccessCmdTimeoutThread(this, delay);
            accessCmdTimeoutResponseThread.setName("AccessCmdTimeoutResponseThread");
            accessCmdTimeoutResponseThread.start();
        }
    }

    private synchronized void stopAccessCmdTimeoutResponseThread() {
        Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");

        if (accessCmdTimeoutResponseThread != null) {
            accessCmdTimeoutResponseThread.cancel();
            if (accessCmdTimeoutResponseThread.isAlive()) {
                try {
                    accessCmdTimeoutResponseThread.join(accessCmdTimeoutResponseThread.getTimeout() + 100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            accessCmdTimeoutResponseThread = null;
        }
    }

    /**
     * The message is dropped without notice when object is null or there is no handler.
     */
    protected void postMessage(int msgId, int arg1, int arg2, Object object) {
        try {
            if (mHandler != null && object != null) {
                mHandler.obtainMessage(msgId, arg1, arg2, object).sendToTarget();
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    /**
     * Unlike postMessage, a null object is still sent.
     */
    @Override
    protected void sendCommand(int msgId, int arg1, int arg2, Object object) {
        try {
            // An empty string is sent as null
            if ((object != null) && "".equals(object)) {
                object = null;
            }

            if (mHandler != null) {
                mHandler.obtainMessage(msgId, arg1, arg2, object).sendToTarget();
            }

        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    @Override
    protected void sendCommandAsync(int msgId, int arg1, int arg2, Object object) {
        try {
            if (mHandler != null) {
                mHandler.obtainMessage(msgId, arg1, arg2, object).sendToTarget();
            }
        }catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    /**
     * Same empty-string rule as sendCommand; the message is delivered after delay milliseconds.
     */
    protected void postMessageDelayed(int msgId, int arg1, int arg2, Object object, long delay) {
        Logger.log(3, false, TAG, "sendMessage");
        try {
            // An empty string is sent as null
            if ((object != null) && "".equals(object)) {
                object = null;
            }

            if (mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(msgId, arg1, arg2, object), delay);
            }
        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "mHandler is null");
        }
    }

    private final Object barcodeLock = new Object();
    private BarcodeResponseThread barcodeResponseThread;

    /**
     * The barcode response thread starts only when the reader state is 3. It is not joined, so the
     * caller continues at once.
     */
    private synchronized void startBCResponseThread(long delay) {
        Logger.log(3, true, TAG, "startBCResponseThread");
        stopBCResponseThread();

        if (getReaderState() == 3) {
            barcodeResponseThread = new BarcodeResponseThread(this, delay);
            barcodeResponseThread.setName("BarcodeResponseThread");
            barcodeResponseThread.start();
        }
    }

    private synchronized void stopBCResponseThread() {
        Logger.log(3, true, TAG, "stopBCResponseThread");

        if (barcodeResponseThread != null) {
            barcodeResponseThread.cancel();
        }
        // The reference is cleared even when it was already null.
        barcodeResponseThread = null;
    }

    /**
     * The first call only creates and starts the scanner and returns true. Later calls set state 3
     * and pause the scanner before calling startBCResponseThread, then return false. Without state
     * 3, startBCResponseThread would start nothing.
     */
    protected boolean checkBCBarcodeStatus() {
        if (callbackWrapper == null) {
            Logger.log(3, true, TAG, "checkBCBarcodeStatus");
            callbackWrapper = new BarcodeScanner(context, this);
            callbackWrapper.start();
            callbackWrapper.setResumeListener((BCResumeListener) null);
            isRunning = false;
            return true;
        } else {
            Logger.log(3, true, TAG, "checkBCBarcodeStatus #1 = " + getReaderState());
            synchronized (barcodeLock) {
                setReaderState(3);
                callbackWrapper.pause();
                startBCResponseThread(200L);
            }
        }
        return false;
    }

    protected boolean checkBCBarcodeAlive() {
        if (callbackWrapper == null) {
            Logger.log(3, true, TAG, "checkBCBarcodeAlive");
            callbackWrapper = new BarcodeScanner(context, this);
            callbackWrapper.start();
            callbackWrapper.setResumeListener((BCResumeListener) null);
            isRunning = false;
            return true;
        } else {
            Logger.log(3, true, TAG, "checkBCBarcodeAlive #1");
            // The empty block acquires and releases barcodeLock, so it waits for any
            // checkBCBarcodeStatus call still holding it.
            synchronized (barcodeLock) {
            }
        }
        return false;
    }

    /**
     * checkBCBarcodeStatus assigns callbackWrapper when it is null, so the trigger branch is
     * normally taken.
     */
    protected boolean barcodePressed() {
        Logger.log(3, false, TAG, "barcodePressed");
        checkBCBarcodeStatus();

        if (callbackWrapper != null) {
            callbackWrapper.trigger();
            return true;
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return false;
        }
    }

    protected boolean barcodeReleased(boolean released) {
        Logger.log(3, false, TAG, "barcodeReleased");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            callbackWrapper.setReleased(released);
            return true;
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return false;
        }
    }

    /**
     * Returns -35 when there is no scanner; the String variants return it as the text "-35".
     */
    protected int barcodeGetParamInt(int param1, String param2) {
        Logger.log(3, false, TAG, "barcodeGetParamInt");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.getParamInt(param1, param2);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected int barcodeSetParamStr(int param1, String param2, String param3) {
        Logger.log(3, false, TAG, "barcodeSetParamStr");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.setParamStr(param1, param2, param3);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String barcodeGetParamStr(int param1, String param2) {
        Logger.log(3, false, TAG, "barcodeGetParamStr");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.getParamStr(param1, param2);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return Integer.toString(-35);
        }
    }

    protected int barcodeSetParameter(int param1, String param2) {
        Logger.log(3, false, TAG, "barcodeSetParameter");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.setParameter(param1, param2);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return -35;
        }
    }

    protected String barcodeGetParameter(int param1) {
        Logger.log(3, false, TAG, "barcodeGetParameter");
        checkBCBarcodeAlive();

        if (callbackWrapper != null) {
            return callbackWrapper.getParameter(param1);
        } else {
            Logger.log(2, true, TAG, "Barcode is not active state");
            return Integer.toString(-35);
        }
    }
}
