/*
 * Holds the state shared by one reader and declares the operations a concrete subclass must
 * supply. The constructor sets flags and counters to starting values. Helper objects such as the
 * MAC packet builder, stats and register values stay unset until a subclass assigns them. Many
 * abstract senders take a byte array and return an int. sendCommand and sendCommandAsync share one
 * signature, so the caller picks the variant by name only.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

//Base class of Reader class (Holds all variables/methods)
abstract class ReaderBase {

    /**
     * These locks are static, so all readers share one object each. Holding one in any reader
     * blocks code synchronized on it in every other reader.
     */
    protected static final Object operationLock = new Object();
    protected static final Object dataLock = new Object();
    protected static final Object listenerLock = new Object();
    protected Handler handler;
    protected java.io.OutputStream btOut;
    protected boolean initialized;
    protected boolean isConnected;
    protected boolean isReading;
    protected boolean isWriting;
    protected boolean isScanning;
    protected boolean isStopped;
    protected boolean isPaused;
    protected boolean isInventory;
    protected boolean blocked;
    protected int retryCount;
    protected int rssiThreshold;
    protected SelectParam selectParam;
    protected SelectionCriterias selectionCriteria;
    /**
     * Every packet this builder returns is 8 bytes long.
     */
    protected MacCommandBuilder macCommands;
    protected BarcodeScanner callbackWrapper;
    protected boolean epcDecodeEnabled;
    protected byte[] latestAck;
    protected boolean isRunning;
    protected boolean pendingCommand;
    /**
     * Calling resetDefaults on it also restarts its elapsed-time watch.
     */
    protected OperationStats operations;
    /**
     * After setDefaults its address, value and status are -1, so -1 marks an unset register.
     */
    protected MemoryValues memValues;
    protected int errorCount;
    protected SbParser dataReader;
    protected BTCommand packetBuilder;
    protected String lastMessage;
    protected SBBarcodePacketBuilder sbPacketBuilder;
    protected IndySettingResponseThread indySettingThread;
    protected ReaderSettings deviceLink;
    protected Context context;

    /**
     * initialized and blocked keep Java's default of false. All object fields, such as handler,
     * btOut and macCommands, stay null until a subclass assigns them.
     */
    protected ReaderBase() {
        // These assignments repeat Java's defaults. Only rssiThreshold and latestAck get values
        // that differ from them.
        this.isConnected = false;
        this.isReading = false;
        this.isWriting = false;
        this.isScanning = false;
        this.isStopped = false;
        this.isPaused = false;
        this.isInventory = false;
        this.retryCount = 0;
        this.rssiThreshold = -81;
        this.epcDecodeEnabled = false;
        // latestAck holds a 3-byte array from construction on, rather than null.
        this.latestAck = new byte[]{(byte) 0x00, (byte) 0x20, (byte) 0x00};
        this.isRunning = false;
        this.pendingCommand = false;
        this.errorCount = 0;
    }

    protected abstract int getBarcodeState();

    protected abstract void setBarcodeState(int value);

    protected abstract int getLastError();

    protected abstract void setRegister(int reg, int mode);

    protected abstract void setDeviceName(String name);

    protected abstract void writeRegister(short reg, long value);

    protected abstract void readRegister(short reg, long value);

    protected abstract String getDeviceName();

    protected abstract void sendCommand(int command, int value, int mode, Object data);

    protected abstract void sendCommandAsync(int command, int value, int mode, Object data);

    /**
     * Each of these byte-array senders returns an int. What the value means is left to the
     * implementation.
     */
    protected abstract int writeResponseFrame(byte[] response);

    protected abstract int writeData(byte[] data);

    protected abstract int writeRequestFrame(byte[] data);

    protected abstract int sendRfCommand(byte[] command);

    protected abstract int sendSdCommand(byte[] command);

    protected abstract int sendMacCommand(byte[] command);

    protected abstract int mapRegionIndex(int region);

    protected abstract int sendFwBeginCommand(byte[] response);

    protected abstract int sendFwEndCommand(byte[] response);

    protected abstract int sendFwDataCommand(byte[] response);

    /**
     * Takes an android Message, the type the handler field delivers.
     */
    protected abstract void handleMessage2(Message message);

    protected abstract void onAccessCmdFailed();

    protected abstract void onAccessCmdTimeout();

    protected abstract void clearBarcodeResumeListener();

    protected abstract boolean resumeBarcode(BCResumeListener listener);

    protected abstract boolean pauseBarcode();

    /**
     * These pair with the pendingCommand field, which the constructor sets false.
     */
    protected abstract boolean hasPendingCommand();

    protected abstract void setPendingCommand(boolean state);

    protected abstract void setCredentials(String newName, String newPw);
}
