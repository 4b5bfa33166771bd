/*
 * Drives a serial sled reader through the system "sled" service: it opens the port in one of two
 * modes, frames outgoing commands, reads raw frames back and tracks reader state. The "RFR900"
 * mode uses the plain open call, protocol version 1 and startReadThread2, while "RFR901" opens at
 * 921600 baud with protocol version 2 and startReadThread. openSledIntegrated tries the first mode
 * and falls back to the second. Every write passes through a type-specific builder, then
 * buildFrame and sendFrame, and most writes are refused while initialized is false. Replies are
 * decoded by handleResponse through dataReader, which updates the name returned by getDeviceName
 * and clears the register flags kept under operationLock.
 */
package co.kr.veldazo.sled;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.bluebird.sled.SledManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fields used but not declared here, such as initialized, registerFlags and the helper objects,
 * come from BaseProtocol.
 */
class SerProtocol extends BaseProtocol {
    private static final String TAG = SerProtocol.class.getSimpleName();

    private String			deviceName;
    /**
     * Created once with handler3 and re-attached on every reInit, so the same instance outlives
     * closeSled, which only stops it.
     */
    private SelectionStore bridgeHandler;
    /**
     * Only read here, to choose the stop method that matches the running reader thread by its
     * name.
     */
    private Thread			readThread;				// read Thread
    /**
     * Looked up from the "sled" system service; closeSled drops it only when the close call
     * succeeds, so a failed close keeps the old reference.
     */
    private SledManager 	sledManager;			// Sled Manager
    /**
     * Hot-swap flag reported by isHotswapState; the code here only clears it, in clearHotswap,
     * which setRegister calls on every state change.
     */
    private boolean 		active;

    /**
     * Handler given to bridgeHandler; it is final, so re-attaching after reInit always passes the
     * same object.
     */
    protected final SerialHandler handler3 = new SerialHandler(this);

    int lastStatus = 0;
    int resultCode;
    String resultMessage;

    private CopyOnWriteArrayList<byte[]> pendingFrames;
    /**
     * closeSled clears this list and sets it to null, and reInit or the constructor creates a new
     * one before it is used again.
     */
    private ArrayList<String> 		channelNames;

    int protocolVersion = 2;
    int count = 0;

    private boolean channelTableSet = false;

    /**
     * Restores a used instance to its starting state without discarding helpers: state flags are
     * reset, and each helper is created only if it is null. bridgeHandler and callbackWrapper are
     * re-attached to the new context. Returns false, and marks the sled uninitialized, when either
     * argument is null.
     */
    protected boolean reInit(Context context, Handler handler) {
        Logger.log(3, false, TAG, "reInit");

        if (context == null || handler == null) {
            Logger.log(0, true, TAG, "SLED Open Error");
            initialized = false;
            return false;
        }

        // Runs before registerFlags is zeroed, because setDeviceName only stores a value while
        // some flag is set.
        setDeviceName("-1");
        registerFlags = 0;
        setReady(false);
        lastStatus = 0;
        channelTableSet = false;

        if (pendingFrames == null) {
            pendingFrames = new CopyOnWriteArrayList<>();
        }

        if (channelNames == null) {
            channelNames = new ArrayList<String>();
        }

        if (memValues == null) {
            this.memValues = new MemoryValues();
        }

        if (operations == null) {
            this.operations = new OperationStats();
        }

        if (macCommands == null) {
            this.macCommands = new MacCommandBuilder();
        }

        if (deviceLink == null) {
            this.deviceLink = new ReaderSettings();
        }

        if (sdCommands == null) {
            this.sdCommands = new SelectParam();
        }

        if (dataReader == null) {
            this.dataReader = new SbParser();
        }

        if (listener == null) {
            this.listener = new SBBarcodePacketBuilder();
        }

        this.context = context;
        this.handler = handler;

        // The bridge is reused across sessions; attach swaps in the new context and keeps
        // handler3.
        if (bridgeHandler == null) {
            bridgeHandler = new SelectionStore(this.context, handler3);
        } else {
            bridgeHandler.attach(this.context, handler3);
        }

        bridgeHandler.start();

        // callbackWrapper is only restarted while isRunning is false, that is, while isReady has
        // not released it.
        if (this.isRunning == false) {

            if (callbackWrapper == null) {
                callbackWrapper = new BarcodeScanner(this.context, this);
            } else {
                callbackWrapper.attach(this.context, this);
            }

            callbackWrapper.start();
            // Starts with no resume listener; setResumeListener installs one only when it has to
            // create a new wrapper.
            callbackWrapper.setResumeListener((BCResumeListener)null);
        }

        return true;
    }

    /**
     * Builds every helper fresh and starts bridgeHandler and callbackWrapper at once, so an open
     * call can follow directly; unlike reInit, it does not check context or handler for null.
     */
    public SerProtocol(Context context, Handler handler) {
        Logger.log(3, false, TAG, "SerProtocol");

        registerFlags = 0;
        setReady(false);
        lastStatus = 0;
        channelTableSet = false;

        pendingFrames = new CopyOnWriteArrayList<>();

        channelNames = new ArrayList<String>();

        memValues = new MemoryValues();
        operations = new OperationStats();
        macCommands = new MacCommandBuilder();
        deviceLink = new ReaderSettings();
        sdCommands = new SelectParam();
        dataReader = new SbParser();
        listener = new SBBarcodePacketBuilder();

        setDeviceName("-1");

        this.context 		= context;
        this.handler 		= handler;

        bridgeHandler = new SelectionStore(this.context, handler3);
        bridgeHandler.start();

        isRunning = false;
        callbackWrapper = new BarcodeScanner(this.context, this);
        callbackWrapper.start();
        callbackWrapper.setResumeListener((BCResumeListener)null);
    }

    /**
     * Closes any port left open and stops the matching reader thread, so the next open starts from
     * a closed port. Returns false when the sled service is absent or its class cannot be loaded;
     * openSledIntegrated only logs the result.
     */
    private boolean forceInitState() {
        Logger.log(2, true, TAG, "forceInitState");

        try {
            sledManager = (SledManager)context.getSystemService("sled");
            if (sledManager == null) {
                Logger.log(2, true, TAG, "SledManager is null");
                return false;
            }

            sledManager.BBSledClose();
            Logger.log(2, true, TAG, "> BBSledClose");

            if (readThread != null) {
                // Each thread name maps to the stop method of the open path that uses it:
                // startReadThread2 belongs to "RFR900" and startReadThread to "RFR901".
                if (readThread.getName().equals("SerialReadThread")) {
                    Logger.log(2, true, TAG, "> stopReadThread");
                    stopReadThread2();
                } else if (readThread.getName().equals("SerialReadThreadE710")) {
                    Logger.log(2, true, TAG, "> stopReadThreadE710");
                    stopReadThread();
                }
            }


        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find SLED class");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Opens in "RFR900" mode first and probes the link with processSdCmd1(8). A reply of 0 or 1
     * keeps that session, while -1 or -32, or a failed first open, leads to a reopen in "RFR901"
     * mode. If the device lacks the needed SLED method or class, it closes and falls back to
     * openSled("RFR900"). Any other exception returns false.
     */
    public boolean openSledIntegrated() {
        Logger.log(2, false, TAG, "openSledIntegrated");

        int nRet = -1;

        try {

            // Taken before any open, so it can only succeed when initialized is still true from an
            // earlier session; otherwise it is -1, and the retry below runs after openSledFlex has
            // set initialized.
            int wakeupResult = wakeupSerial();

            boolean isReady = forceInitState();
            Logger.log(2, true, TAG, "ready " + (isReady ? "OK" : "NO"));

            if (openSledFlex("RFR900")) {
                // Gives the newly opened port 250 ms before the first probe.
                SledUtil.sleep(250L);

                if (wakeupResult >= 0) {
                    nRet = this.processSdCmd1((byte) 8);
                    Logger.log(4, true, TAG, "> connecting state = " + nRet);
                } else {
                    Logger.log(2, true, TAG, "> wakeup failed, retry wakeup");
                    nRet = wakeupSerial();
                    if (nRet < 0) {
                        Logger.log(2, true, TAG, "> wakeup failed");
                        return false;
                    } else {
                        nRet = this.processSdCmd1((byte) 8);
                        Logger.log(4, true, TAG, ">> connecting state = " + nRet);
                    }
                }

                // Any other probe result leaves the "RFR900" session open as it is.
                if (nRet == 1 || nRet == 0) {
                    Logger.log(2, true, TAG, "> conneted");
                } else if (nRet == -32 || nRet == -1) {
                    // Closes the "RFR900" session and stops its reader thread before reopening in
                    // "RFR901" mode.
                    forceInitState();
                    openSledFlex("RFR901");
                }

            } else {
                Logger.log(2, true, TAG, "> switching");
                openSledFlex("RFR901");
            }

        } catch (NoSuchMethodError e) {            // API not supported by the device
            Logger.log(0, true, TAG, "NoSuchMethodError");
            Logger.log(0, true, TAG, "Open [E710] failed, Try Open [R2000]");

            // Fetched again because the error may have been thrown before any lookup stored a
            // reference.
            if (sledManager == null) {
                sledManager = (SledManager)context.getSystemService("sled");
            }

            if (sledManager != null) {
                sledManager.BBSledClose();

                stopReadThread();

                return openSled("RFR900");
            }

            return false;

        } catch (NoClassDefFoundError e) {        // SLED classes missing on the device
            Logger.log(0, true, TAG, "NoClassDefFoundError");
            Logger.log(0, true, TAG, "Open [E710] failed, Try Open [R2000]");

            if (sledManager == null) {
                sledManager = (SledManager)context.getSystemService("sled");
            }

            if (sledManager != null) {
                sledManager.BBSledClose();
                stopReadThread();

                return openSled("RFR900");
            }

            return false;

        } catch (NullPointerException e) {
            Logger.log(0, true, TAG, "NullPointerExceptions");
            e.printStackTrace();
            return false;

        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exceptions");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Always looks the sled service up again, then opens it in the mode named by model. Any model
     * other than "RFR900" or "RFR901" returns false without opening. A successful open sets
     * initialized, which the guarded write methods check.
     */
    public boolean openSled(String model) {
        // model must not be null; every value other than "RFR900" is logged under the second type
        // name.
        Logger.log(2, true, TAG, "openSled::type = " + (model.equals("RFR900") ? "R2000" : "Exxx"));

        int nRet = -1;

        try {
            sledManager = (SledManager) context.getSystemService("sled");

            if (sledManager == null) {
                Logger.log(2, true, TAG, ">> SledManager is null <<");
                return false;
            }

        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find SLED class");
            return false;
        }

        if (sledManager != null) {
            if (model.equals("RFR900")) {
                nRet = sledManager.BBSledOpen();
                // Only -1 counts as failure; any other return is taken as an open port.
                if (nRet == -1) {
                    Logger.log(0, true, TAG, "SLED Open Error");
                    initialized = false;

                    return false;
                } else {
                    initialized = true;
                    setProtocolVersion(1);
                    startReadThread2();
                    // Waits 100 ms after starting the reader thread before returning; openSledFlex
                    // skips this wait.
                    SledUtil.sleep(100L);
                    Logger.log(2, true, TAG, ">> Join with [R2000] <<");
                    return true;
                }
            } else if (model.equals("RFR901")) {
                // The baud-rate open has its own try block because a device without that method
                // throws NoSuchMethodError here.
                try {
                    nRet = sledManager.BBSledOpenWithBaud(921600);
                    if (nRet == -1) {
                        Logger.log(0, true, TAG, "SLED OpenWB Error");
                        initialized = false;

                        return false;
                    } else {
                        initialized = true;
                        setProtocolVersion(2);
                        startReadThread();
                        SledUtil.sleep(100L);
                        Logger.log(2, true, TAG, ">> Join with [Exxx] <<");
                        return true;
                    }

                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;

                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;

                } catch (NullPointerException e) {
                    Logger.log(2, true, TAG, "NullPointerException");
                    e.printStackTrace();
                    return false;

                } catch (Exception e) {
                    Logger.log(2, true, TAG, "Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same open logic as openSled, but reuses an existing sledManager instead of looking
     * it up again, and returns without the 100 ms wait; openSledIntegrated calls it and adds its
     * own delay.
     */
    public boolean openSledFlex(String model) {
        Logger.log(2, true, TAG, "openSledFlex::type = " + (model.equals("RFR900") ? "R2000" : "Exxx"));

        int nRet = -1;

        try {
            // Looks the service up only when no reference exists, so the one stored by
            // forceInitState is reused.
            if (sledManager == null) {
                sledManager = (SledManager) context.getSystemService("sled");
            }

        } catch (NoClassDefFoundError e) {
            Logger.log(0, true, TAG, "Can't find SLED class");
            return false;
        }

        if (sledManager != null) {
            if (model.equals("RFR900")) {
                nRet = sledManager.BBSledOpen();
                if (nRet == -1) {
                    Logger.log(0, true, TAG, "SLED Open Error");
                    initialized = false;

                    return false;
                } else {
                    initialized = true;
                    setProtocolVersion(1);
                    startReadThread2();
                    Logger.log(2, true, TAG, ">> Join with [R2000] <<");
                    return true;
                }
            } else if (model.equals("RFR901")) {
                try {
                    nRet = sledManager.BBSledOpenWithBaud(921600);
                    if (nRet == -1) {
                        Logger.log(0, true, TAG, "SLED OpenWB Error");
                        initialized = false;

                        return false;
                    } else {
                        initialized = true;
                        setProtocolVersion(2);
                        startReadThread();
                        Logger.log(2, true, TAG, ">> Join with [Exxx] <<");
                        return true;
                    }

                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "openSled::NoClassDefFoundError");
                    e.printStackTrace();
                    return false;

                } catch (NoSuchMethodError e) {
                    Logger.log(0, true, TAG, "openSled::NoSuchMethodError");
                    e.printStackTrace();
                    return false;

                } catch (NullPointerException e) {
                    Logger.log(2, true, TAG, "NullPointerException");
                    e.printStackTrace();
                    return false;

                } catch (Exception e) {
                    Logger.log(2, true, TAG, "Exception");
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Stops the response threads and the reader thread first, then closes the sled, releases
     * callbackWrapper and stops bridgeHandler. initialized, isRunning and handler are cleared on
     * every path. Returns false if the close returned -1 or there was no sledManager, and only a
     * successful close drops the sledManager reference.
     */
    public boolean closeSled() {
        Logger.log(3, false, TAG, "closeSled");

        int nRet = -1;

        stopIndySettingResponseThread();
        stopSdResponseThread();
        stopInvResponseThread();
        stopAccessCmdResponseThread();
        stopAccessCmdTimeoutResponseThread();

        if (readThread != null) {
            if (readThread.getName().equals("SerialReadThread")) {
                stopReadThread2();
            } else if (readThread.getName().equals("SerialReadThreadE710")) {
                stopReadThread();
            }
        }

        if (channelNames != null) {
            channelNames.clear();
            // Set to null rather than only cleared; reInit and the constructor recreate it before
            // any reuse.
            channelNames   = null;
        }

        if (sledManager != null) {
            nRet = sledManager.BBSledClose();
        }

        if (callbackWrapper != null) {
            callbackWrapper.stop();
            callbackWrapper.release();
            callbackWrapper = null;
        }

        // bridgeHandler is stopped but kept, so reInit can attach and start it again.
        if (bridgeHandler != null) {
            bridgeHandler.stop();
        }

        initialized = false;
        isRunning = false;
        handler = null;

        if (nRet == -1) {
            return false;
        } else {
            sledManager = null;
            return true;
        }
    }

    /**
     * Creates and starts a callbackWrapper with the given listener only when none exists, and
     * returns true. Otherwise it leaves the existing wrapper and its listener alone and returns
     * false. Either way isRunning becomes false, which lets reInit restart the wrapper.
     */
    @Override
    protected boolean setResumeListener(BCResumeListener listener) {
        if (callbackWrapper == null) {
            callbackWrapper = new BarcodeScanner(context, this);
            callbackWrapper.start();
            callbackWrapper.setResumeListener(listener);

            isRunning = false;

            return true;
        }

        isRunning = false;

        return false;
    }

    /**
     * Counterpart of setResumeListener: it stops and releases callbackWrapper and returns true if
     * one existed, false if not. Either way isRunning becomes true, so reInit will not restart the
     * wrapper.
     */
    @Override
    protected boolean isReady() {
        if (callbackWrapper != null) {
            callbackWrapper.stop();
            callbackWrapper.release();
            callbackWrapper = null;

            isRunning = true;

            return true;
        }

        isRunning = true;

        return false;
    }

    /**
     * initialized is set by a successful open and cleared by closeSled, a failed open or reInit
     * with a null argument.
     */
    protected boolean isSledAvailable() {
        if (!initialized) {
            Logger.log(3, false, TAG, "Sled is not available");
        }

        return initialized;
    }

    protected void clearHotswap() {
        active = false;
    }

    protected boolean isHotswapState() {
        if (active) {
            Logger.log(3, false, TAG, "Sled is Hotswap State");
        }

        return active;
    }

    /**
     * Stores value in lastMessage, which getDeviceName returns, and never in deviceName. The call
     * is ignored while no register flag is set, so callers must set the name before the flags are
     * cleared.
     */
    @Override
    protected void setDeviceName(String value) {
        if ((getLastError() != 0)) {
            lastMessage = value;
        }
    }

    @Override
    protected String getDeviceName() {
        return lastMessage;
    }


    /*
     * Checks a received frame for the connected state of the SLED reader.
     * @param[in] data - received frame
     * @return false if an R2000 frame reports the reader as not connected
     *         or the protocol version is unknown, true otherwise
     */
    private boolean isConnected(byte[] data) {
        Logger.log(3, false, TAG, "isConnected");

        boolean ret = false;

        switch (getProtocolVersion()) {
            case 1 :        // R2000
                Logger.log(3, false, TAG, "isConnected::RFR900");
                // Reads bytes 0, 1, 2 and 6, so a version 1 frame must be at least seven bytes
                // long.
                if (data[0] == 'S' && data[1] == 'P' && data[2] == 0x03 && data[6] == 0x05 )
                    ret = false;
                else ret = true;
                break;

            case 2 :        // E710
                Logger.log(3, false, TAG, "isConnected::RFR901");

                // Version 2 frames are not inspected.
                ret = true;
                break;
        }

        return ret;
    }

    /**
     * Decodes a time frame into a 14-character string of year, month, day, hour, minute and
     * second, each zero-padded, reversing the packing in getCurrentTime. The frame length is read
     * big-endian from bytes 3 and 4, where buildFrame writes it. The payload starts at byte 7 and
     * stops before the two checksum bytes, so it is len - 9 bytes long.
     */
    private String getRtcPayload(byte[] data) {
        Logger.log(3, false, TAG, "getRtcPayload");
        if (data == null || data.length == 0) return null;

        // Example: bytes 3 and 4 of 0x00 and 0x0D give len 13, which leaves a 4-byte payload.
        int len = (int)(data[4]) & 255;
        len += (((int)data[3] & 255) * 256);

        byte[] remainPart = new byte[len-9];
        System.arraycopy(data, 7, remainPart, 0, (len-2)-7);

        String datetime = null;
        if (remainPart.length > 1) {
            StringBuilder sb = new StringBuilder();

            // Walks the payload from its last byte to its first, so the last byte supplies the
            // most significant 8 bits of the bit string.
            for (int p=remainPart.length-1; p>=0; p--) {
                byte m = remainPart[p];

                // Each byte becomes exactly 8 binary digits; %8S pads with spaces, which the next
                // line turns into leading zeros.
                sb.append(String.format("%8S", Integer.toBinaryString(SledUtil.strToIntRadix(String.format("%02X", m), 16))));
            }
            String bitStr = sb.toString().replaceAll(" ", "0");
            int timeStart = 0;


            sb.delete(0, sb.length());            // buffer clear
            int target = 0;

            // year, 6 bits
            target = SledUtil.strToIntRadix(bitStr.substring(timeStart, timeStart+6), 2);
            // The 6-bit field is an offset added to 2000, so it can reach at most 63 beyond that
            // base.
            sb.append(String.format("%4S", Integer.toString(2000 + target)));
            timeStart += 6;

            // The remaining fields follow the 6-4-5-5-6-6 bit layout of getCurrentTime, 32 bits in
            // all: month, day, hour, minute, then second.
            target = SledUtil.strToIntRadix(bitStr.substring(timeStart, timeStart+4), 2);
            sb.append(String.format("%2S", Integer.toString(target)));
            timeStart += 4;

            target = SledUtil.strToIntRadix(bitStr.substring(timeStart, timeStart+5), 2);
            sb.append(String.format("%2S", Integer.toString(target)));
            timeStart += 5;

            target = SledUtil.strToIntRadix(bitStr.substring(timeStart, timeStart+5), 2);
            sb.append(String.format("%2S", Integer.toString(target)));
            timeStart += 5;

            target = SledUtil.strToIntRadix(bitStr.substring(timeStart, timeStart+6), 2);
            sb.append(String.format("%2S", Integer.toString(target)));
            timeStart += 6;

            target = SledUtil.strToIntRadix(bitStr.substring(timeStart, timeStart+6), 2);
            sb.append(String.format("%2S", Integer.toString(target)));

            // Spaces from the width padding become zeros, giving fixed two-digit fields after the
            // four-digit year; for example, a month field of 0011 is written as " 3" and ends as
            // "03".
            datetime = sb.toString().replaceAll(" ", "0");
        } else
            datetime = Long.toString(Long.parseLong(String.format("%02X", remainPart[0]), 16));

        return datetime;
    }


    /*
     * Converts data to a hex string.
     * @param[in] data - data to convert
     * @param[in] skipPc - skip the first two bytes (PC)
     * @return hex string, or null if data is null or empty
     */
    private String toHexString(byte[] data, boolean skipPc) {
        if (data == null || data.length == 0) return null;

        StringBuilder sb = new StringBuilder();

        try {
            byte target = data[0];
            target &= 0xff;
            // The length check uses the top five bits of the first byte: 0x30 shifts to 6, plus 1
            // makes 7, so a 14-byte array passes. Any other length is only logged, and conversion
            // continues.
            int temp = SledUtil.strToIntRadix(String.format("%02X", target), 16);

            temp = (temp >> 3) + 1;
            if ((temp * 2) != data.length) {
                Logger.log(1, false, TAG, "If this value is PC + EPC, PC length Error");
            }

            // convert each byte to two hex digits
            for (int p = (skipPc? 2 : 0); p < data.length; p++) {
                target = data[p];
                target &= 0xff;
                sb.append(String.format("%02X", target));
            }
        } catch (NegativeArraySizeException e) {
        } catch (NumberFormatException e) {
        }

        // If an exception is caught, the part of the string built so far is returned rather than
        // null.
        return sb.toString();
    }

    /**
     * Packs the device's local time into the 4-byte layout noted below: each field's binary digits
     * are left-padded to the field's width, joined into a 32-character bit string and cut into
     * four bytes, most significant first.
     */
    private final byte[] getCurrentTime() {
        Logger.log(3, false, TAG, "getCurrentTime");

        byte[] timeArr = new byte[4]; // 4byte UtcDateTime, 6bit(Year), 4bit(Month), 5bit(Day), 5bit(Hour), 6bit(Minute), 6bit(Second)

        GregorianCalendar g = new GregorianCalendar();

        int sec = g.get(Calendar.SECOND);
        int min = g.get(Calendar.MINUTE);
        int hour = g.get(Calendar.HOUR_OF_DAY);
        int day = g.get(Calendar.DAY_OF_MONTH);
        int mon = g.get(Calendar.MONTH)+1;
        int year = g.get(Calendar.YEAR);


        String sSec = Integer.toBinaryString(sec);
        String sMin = Integer.toBinaryString(min);
        String sHour = Integer.toBinaryString(hour);
        String sDay = Integer.toBinaryString(day);
        String sMon = Integer.toBinaryString(mon);
        // The year is sent as an offset from 2000 in 6 bits.
        String sYear = Integer.toBinaryString(year -2000);

        Logger.log(3, false, TAG, "sec = "+ sSec + " min = "+ sMin + " hour = "+ sHour + " day = "+ sDay + " mon = "+ sMon + " year = "+ sYear);

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%6S", sYear));
        sb.append(String.format("%4S", sMon));
        sb.append(String.format("%5S", sDay));
        sb.append(String.format("%5S", sHour));
        sb.append(String.format("%6S", sMin));
        sb.append(String.format("%6S", sSec));

        // Example: a month of 3 is "11", which %4S pads to "  11" and this line turns into "0011".
        String data = sb.toString().replaceAll(" ", "0");
        Logger.log(3, false, TAG, "time string = "+ data);

        int size = 8;
        long value = 0;
        String temp = "";
        // Bytes 0 to 3 take characters 0-7, 8-15, 16-23 and 24-31 of the bit string, so the year
        // lands in the top bits of byte 0.
        for (int p = 0; p< timeArr.length; p++) {
            value = Long.parseLong(data.substring(p * size, (p * size) + size), 2);

            timeArr[p] = SledUtil.intToHexByte((int)value);
            Logger.log(3, false, TAG, String.format("%02X", timeArr[p]));
        }

        return timeArr;
    }

    /**
     * Only byte 2 of latestAck changes, to 0x01 for ACK or 0x02 for NACK; writeLatestAck resends
     * that array.
     */
    private void setLatestAck(boolean ack) {

        if (ack)	latestAck[2] = 0x01;
        else		latestAck[2] = 0x02;
    }

    // Resends the latest ACK or NACK frame.
    protected int writeLatestAck() {
        Logger.log(3, true, TAG, "writeLatestAck");

        int ret = sendFrame(latestAck);

        return ret;
    }


    // Sends an ACK or NACK frame and keeps it as the latest one.
    protected int writeAck(boolean ack) {
        // Recorded before sending, so writeLatestAck can repeat this answer even if this send
        // fails.
        setLatestAck(ack);

        // Frame type 0x00, then payload 0x20 and the ACK byte; buildFrame turns these 3 bytes into
        // a 9-byte frame.
        byte[] temp = new byte[3];
        temp[0] = 0x00;
        temp[1] = 0x20;

        if (ack)	temp[2] = 0x01;
        else {
            temp[2] = 0x02;
            Logger.log(3, true, TAG, "NACK");
        }

        return sendFrame(temp);
    }

    // Sends a response frame of type 0x00.
    @Override
    protected int parseResponse(byte[] response) {
        // Returns -1 before the port is open; a null or empty response returns -2 without writing.
        if (isSledAvailable() == false)
               return -1;

        if (response != null && response.length > 0) {
            // The leading 0x00 becomes the frame type in buildFrame and does not appear in the
            // payload.
            byte[] temp = new byte[response.length+1];
            temp[0] = 0x00;
            System.arraycopy(response, 0, temp, 1, response.length);

            int ret = sendFrame(temp);

            return ret;
        }

        return -2;
    }

    // Sends a single command byte in a frame of type 0x00.
    protected int writeCommand(byte command) {
        if (isSledAvailable() == false)
            return -1;

        // Example: command 0x01 yields the frame 53 50 00 00 08 01 00 AC, where 0x00AC is the sum
        // 0x53 + 0x50 + 0x08 + 0x01.
        byte[] temp = new byte[2];
        temp[0] = 0x00;
        temp[1] = command;

        return sendFrame(temp);
    }

    /**
     * Works like parseResponse but with frame type 0x01; returns -1 when the sled is not open and
     * -2 for null or empty data.
     */
    protected int writeData2(byte[] request) {
        if (isSledAvailable() == false)
            return -1;


        if (request != null && request.length > 0) {
            byte[] temp = new byte[request.length+1];
            temp[0] = 0x01;
            System.arraycopy(request, 0, temp, 1, request.length);

            int ret = sendFrame(temp);

            return ret;
        }

        return -2;
    }

    /*
     * <p>Builds a scanner command packet and sends it
     * @param[in] command - scanner command
     */
    protected int writeRequest(byte command) {
        if (isSledAvailable() == false)
            return -1;

        // buildFrame takes the first byte of the built packet as the frame type and the remaining
        // bytes as payload.
        byte[] temp = listener.buildPacket(command);
        return sendFrame(temp);
    }

    protected int writeRequestWithData(byte command, byte[] payload) {
        if (isSledAvailable() == false)
            return -1;

        byte[] temp = listener.buildPacketWithPayload(command, payload);
        return sendFrame(temp);
    }

    // wraps data in a frame and writes it to the sled, up to ten tries
    private int sendFrame(byte[] data) {
        int result = -1;
        byte[] temp = buildFrame(data);

        if (temp != null && temp.length > 0) {
            // Up to ten writes are tried back to back with no delay; the first positive result
            // ends the loop, and otherwise the last result is returned.
            final int loopCount = 10;
            try {
                // Holding listenerLock for every attempt means writes through sendFrame never
                // overlap across threads.
                synchronized (listenerLock) {
                    int pos = 0;
                    for (; pos< loopCount; pos++) {
                        result = sledManager.BBSledWrite(temp);
                        if (result > 0) break;
                    }
                }
            } catch (NullPointerException e) {
                result = -1;
            }
        }

        return result;
    }

    /*
     * Builds an "SP" frame: header, type, total length, payload and
     * a 16-bit sum over all preceding bytes.
     * @param[in] data - frame type followed by the payload
     * @return frame bytes
     */
    private final byte[] buildFrame(byte[] data) {

        // Layout: 'S', 'P', the type from data[0], the 16-bit big-endian total length, data[1..]
        // as payload, then a 16-bit big-endian sum. Because the type byte moves into the header,
        // header, type, length and checksum add 7 bytes to data.length - 1 payload bytes, so the
        // total is data.length + 6.
        int size = 6+data.length;
        byte[] bData = new byte[size];

        String head = "SP";
        int pos = 0;

        bData[pos++] = (byte)head.charAt(0);        // 0x53
        bData[pos++] = (byte)head.charAt(1);        // 0x50

        bData[pos++] = data[0];

        int tmp = (size >> 8) & 0xFF;
        bData[pos++] = (byte)tmp;

        tmp = size & 0xFF;
        bData[pos++] = (byte)tmp;

        int len = data.length;

        System.arraycopy(data, 1, bData, pos, len-1);
        pos += len-1;

        int crc = 0;

        // Sums every earlier byte as an unsigned value, including the type and length; only the
        // low 16 bits are written.
        for (int p=0; p<pos; p++) {
            int d = bData[p] & 0xFF;
            crc += d;
        }

        tmp = (crc >> 8) & 0xFF;
        bData[pos++] = (byte)tmp;

        tmp = crc & 0xFF;
        bData[pos] = (byte)tmp;

        return bData;
    }

    // read frame data from the sled
    public int readFrame(byte[] resultData) {
        if (isSledAvailable() == false)
            return -1;

        byte[] buf = null;
        int bufSize = 0;

        try {
            // resultData must be large enough for the whole frame, because all of buf is copied
            // into it. A null or empty read returns 0.
            buf = sledManager.BBSledRead();
            if (buf != null && buf.length > 0) {
                System.arraycopy(buf, 0, resultData, 0, buf.length);
                bufSize = buf.length;
            }
        } catch (NullPointerException e) {
            return -1;
        }

        return bufSize;
    }


    /**
     * Returns -1 without touching the port until initialized is set. A negative wake-up result
     * makes it look the sled service up again for later calls, but the negative result is still
     * returned.
     */
    @SuppressLint("WrongConstant")
    public int wakeupSerial() {
        Logger.log(3, false, TAG, "wakeupSerial");
        int ret = -1;

        if (isSledAvailable() == false)
            return ret;

        try {
            ret = sledManager.BBSledWakeup();
            if (ret < 0) {
                try {
                    sledManager = (SledManager) context.getSystemService("sled");
                } catch (NoClassDefFoundError e) {
                    Logger.log(0, true, TAG, "Can't find SLED class");
                }
            }
        } catch (NullPointerException e) {
            return -1;
        }

        return ret;
    }

    /*
     * <p>Sets and clears bits of the reader state
     * @param[in] set - bits to set
     * @param[in] clr - bits to clear
     */
    @Override
    protected void setRegister(int set, int clr) {
        Logger.log(3, false, TAG, "SetState "+getRsName(clr)+" -> "+getRsName(set));

        synchronized (operationLock) {
            // The set mask is applied before the clear mask, so a bit in both masks ends up
            // cleared; a mask that is zero or has the sign bit set is ignored.
            if( set>0 ) registerFlags |= set;
            if( clr>0 ) registerFlags &= ~clr;
        }

        // Every state change also clears the hot-swap flag.
        clearHotswap();

        Logger.log(3, false, TAG, "SetState = "+registerFlags);
    }

    /*
     * <p>Returns the current reader state bits
     */
    @Override
    protected int getLastError() {
        int ret;
        synchronized (operationLock) {
            ret = registerFlags;
        }

        return ret;
    }



    /**
     * Static, so getReaderState and setReaderState on every instance share this one lock, while
     * registerFlags uses operationLock.
     */
    protected static final Object lock = new Object();
    protected int stateCode = 0;
    private TimerTask timerTask;
    private Timer timer;

    @Override
    protected int getReaderState() {
        synchronized (lock) {
            return stateCode;
        }
    }

    @Override
    protected void setReaderState(int code) {
        Logger.log(3, false, TAG, "SetBCState");

        synchronized (lock) {
            stateCode = code;
        }

        Logger.log(3, false, TAG, "SetState = "+stateCode);
    }

    /**
     * Reports the flag set by setReady, which the constructor and reInit set to false.
     */
    protected boolean isReady2() {
        return isSelected;
    }

    private void setReady(boolean ready) {
        isSelected = ready;
    }

    /**
     * Decodes one reply with dataReader and acts on its command: some commands forward data
     * through sendCommand, one applies settings, and most store a result string through
     * setDeviceName. Always returns 0; callers see the outcome through getDeviceName and the
     * register flags.
     */
    protected int handleResponse(byte[] response) {
        int ret = 0;
        // Reset to "-1" first; like every name set here, it only takes effect while a register
        // flag is still set, which is why the flags are cleared only after the switch.
        setDeviceName("-1");

        dataReader.parse(response);
        int messageType = dataReader.getResult();

        if (messageType == 0) {
            // With flag bit 0 set, the reply is dropped and the registers stay as they are.
            if ((dataReader.getFlags() & 1) == 1) {
                return ret;
            }

            int realtedCommand = dataReader.getCommand();

            switch (realtedCommand) {
                case 0x05:
                    // Forwards the payload and returns at once, leaving the register flags set.
                    sendCommand(0x04, 0x58, 0, (Object) dataReader.getPayload());
                    return ret;

                // Commands 0x07, 0x0B and 0x06 also return early, so the register flags stay set.
                case 0x07:
                    return ret;

                case 0x0B:
                    return ret;

                case 0x06:
                    return ret;

                case 0x03:
                    setDeviceName(Integer.toString(messageType));
                    break;

                case 0x04:
                    dataReader.applyConfig();
                    setDeviceName(Integer.toString(messageType));
                    break;

                case 0x0C:
                    sendCommand(0x04, 0x58, -32, (Object) null);
                    setDeviceName(Integer.toString(messageType));
                    break;

                case 0x09:
                    setDeviceName(dataReader.getText());
                    break;

                case 0x02:
                    setDeviceName(Integer.toString(messageType));

                    dataReader.parseFirstBlock();
                    dataReader.parseSecondBlock();

                    dataReader.parseThirdBlock();
                    dataReader.parseFourthBlock();
                    break;

                case 0x08:
                    // Mode 0 also resets memValues; the stored name is the parsed value, not the
                    // result code.
                    if (dataReader.getMode() == 0)
                        memValues.reset();
                    setDeviceName(Integer.toString(dataReader.getValue()));
                    break;

                case 0x0A:
                    setDeviceName(Integer.toString(messageType));
                    break;

                case 0x00:
                    setDeviceName(Integer.toString(messageType));
                    break;

                case 0x01:
                    setDeviceName(Integer.toString(messageType));
                    break;

                default:
                    setDeviceName(Integer.toString(messageType));
                    break;
            }

            // Bit 0 is known to be clear here, so this clears every register flag unless bit 1 is
            // set.
            if ((dataReader.getFlags() & 3) != 2) {
                setRegister(0, getLastError());
            }
        } else {
            // A non-zero result clears every set flag, and no name is stored beyond the "-1"
            // reset.
            setRegister(0, getLastError());
        }

        return ret;
    }

}
