/*
 * Builds command frames for the sled, sends them through SledManager, and decodes the bytes of its
 * replies into result strings. Outgoing data flows from writeData, writeRequestFrame or sendCommandByte
 * into writeFrame and then buildFrame2, which adds a header, a rolling sequence byte kept in
 * frameSequence, the total length and a checksum. writeFrame then writes the frame with retries while
 * holding listenerLock. Replies take one of two paths: handleResponse2 lets FrameReader parse the
 * frame and reacts per command, while analyzeSdCommon picks a decoder from getLastError(). Both
 * first store "-1" through setDeviceName, and the payload helpers read the length field according
 * to protocolVersion, so that field must be set before replies arrive.
 */
package co.kr.veldazo.sled;

import android.os.Handler;
import android.os.Message;
import com.bluebird.sled.SledManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import android.text.TextUtils;
import co.kr.veldazo.sled.epc_convert.EPCConvert;
import co.kr.veldazo.sled.epc_convert.EPCData;
import android.annotation.SuppressLint;
import android.content.Context;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Random;
import java.io.File;
import android.net.Uri;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

class SerProtocol extends ReaderBase {

    private static final String TAG = SerProtocol.class.getSimpleName();

    /**
     * Created with the instance, so messages posted to it reach this protocol object through
     * dispatchSerialMessage.
     */
    protected final SerialHandler serialHandler = new SerialHandler(this);
    private String pendingCustomTag;
    private String frequency = null;
    /**
     * Selects the reply layout the decoders use. Version 1 keeps the big-endian length at bytes
     * 3–4 and the payload from byte 7. Version 2 keeps the length at bytes 4–5 and the payload
     * from byte 8. Any other value makes most decoders return null or an empty string.
     */
    int protocolVersion = 2;
    /**
     * The sled type code that detectSledType sets and getSledType returns.
     */
    int sledType = 0;
    /**
     * Sequence counter for outgoing frames, advanced by buildFrame2 on every frame it builds.
     */
    int frameSequence = 0;
    
    /**
     * Static, so one monitor is shared by every SerProtocol instance rather than one per object.
     */
    protected static final Object lock = new Object();
    private boolean active;
    private SledManager sledManager;
    int pendingGroup;
    int pendingCode;
    int pendingValue;
    String pendingData;
    private CopyOnWriteArrayList<byte[]> frameQueue;
    private ArrayList<String> resultList;
    private boolean busy = false;
    int customReadCount;
    int customReadBank;
    int resultCode;
    //E710 value
    private ArrayList<String> channelNames;
    private boolean channelTableSet = false;
    private Thread readThread;
    int customReadOffset;
    String customReadPassword;
    private SelectionStore bridgeHandler;
    private BarcodeResponseThread barcodeResponseThread;
    String resultMessage;
    private CopyOnWriteArrayList<byte[]> pendingFrames;
    protected int stateCode = 0;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Timer currently armed by scheduleTimeout; cancelTimeout sets it back to null, so a non-null
     * value means a timer thread may still fire onTimeout.
     */
    private Timer timeoutTimer;
    /**
     * Task last handed to timeoutTimer; a fresh one is built on every scheduleTimeout because a
     * TimerTask may be scheduled only once.
     */
    private TimerTask timeoutTask;
	/**
	 * Stopped when a new command-begin packet arrives, so a leftover response thread never
	 * outlives its command.
	 */
	private AccessCmdResponseThread accessCmdResponseThread;
	int lastCode;
	int lastParam;
    private final Object barcodeLock = new Object();
  private final Object syncLock = new Object();
    int nack_flag =0;
	/**
	 * Current response waiter; startSdResponseThread cancels it before creating a new one, so this
	 * field holds at most one thread at a time.
	 */
	private SdResponseThread sdResponseThread;
	private AccessCmdResponseThreadE710 accessCmdResponseThreadE710;
	private AccessCmdTimeoutThread accessCmdTimeoutThread;
	private InventoryStopResponseThread invStopResponseThread;


    /**
     * Holds the protocol only through a WeakReference, so a queued message does not keep it alive.
     * Messages that arrive after it has been collected are dropped silently.
     */
    protected static class SerialHandler extends Handler {
        
        private final WeakReference<SerProtocol> protocolRef;

        public SerialHandler(SerProtocol bridgeHandler) {
            this.protocolRef = new WeakReference<>(bridgeHandler);
        }

        @Override
        public void handleMessage(Message message) {
            SerProtocol protocol = protocolRef.get();

            if (protocol != null) {
                protocol.dispatchSerialMessage(message);
            }
        }
    }
    
    int getProtocolVersion() {
        return protocolVersion;
    }

    void setProtocolVersion(int version) {
        protocolVersion = version;
    }

    int getSledType() {
        return sledType;
    }

    /**
     * Maps the type byte from a reply to a sled type code. For example, 0x55 gives 1. 0x00 gives 2
     * under protocol 1 and 3 under any other version. Every other byte gives 0. The result is
     * compared as two-digit uppercase hex text.
     */
    void detectSledType(byte byte5) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02X", byte5 & 0xff));
        if (sb.toString().equals("55")) {
            sledType = 1;
        } else if (sb.toString().equals("00")) {
            if (getProtocolVersion() == 1) {
                sledType = 2;
            } else {
                sledType = 3;
            }
        } else {
            sledType = 0;
        }
        Logger.log(3, false, TAG, "setSledType :" + sledType);
    }

    /**
     * Resets settings and commandState, then sends eight configuration commands in a fixed order
     * with a 20 ms pause after each. It returns false before sending anything if the sled is
     * unavailable or settings is null. It does not check whether each command was accepted, so
     * true only means the sequence was issued.
     */
    protected boolean setSettingsDefaultE710() {
        Logger.log(3, false, TAG, "setSettingsDefaultE710");
        if (!isSledAvailable()) {
            return false;
        }
        if (deviceLink == null) {
            return false;
        }
        deviceLink.setDefault();
        selectParam.setDefault();
        // each command is followed by a short pause before the next one
        setRegSetting(25, Integer.toString(0), null, null, "0");
        SledUtil.sleep(20L);
        setRegSetting(33, Integer.toString(deviceLink.getStartQValue()), "0", "15", "0");
        SledUtil.sleep(20L);
        setRegSetting(52, Integer.toString(deviceLink.getIdleTime()), null, null, "0");
        SledUtil.sleep(20L);
        setRegSetting(19, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
        SledUtil.sleep(20L);
        setRegSetting(51, Integer.toString(deviceLink.getAccessTimeout()), null, null, "0");
        SledUtil.sleep(20L);
        setRegSetting(40, Integer.toString(deviceLink.getToggle()), null, null, "0");
        SledUtil.sleep(20L);
        setRegSetting(27, "1", null, "0", "0");
        SledUtil.sleep(20L);
        // The stored power is in tenths of a dBm and the E710 takes hundredths, so the default
        // 300 is sent as "3000".
        setRegSetting(31, Integer.toString(deviceLink.getPowerLevel() * 10), null, null, "0");
        SledUtil.sleep(20L);
        return true;
    }

    /**
     * The callback is replaced only while getLastError() is nonzero. When it is zero, the call
     * leaves the previous callback in place.
     */
    protected void setResponseCallback(BTCommand callback) {
        if (getLastError() != 0) {
            packetBuilder = callback;
        }
    }

    protected BTCommand getResponseCallback() {
        return packetBuilder;
    }

    /**
     * Decodes a one-byte result into decimal text, after checking that the frame's length field
     * equals the array length. Example under protocol 2: bytes 4–5 are 00 0A, the array holds 10
     * bytes and data[7] is 0x1F. The byte formats as "1F", which gives "31". A length mismatch
     * returns null.
     */
    private String getResult(byte[] data) {
        Logger.log(3, false, TAG, "getResult");
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String result = null;
        try {
            switch (this.getProtocolVersion()) {
                case 1:
                    if (((0xFF & data[3]) * 256) + (0xFF & data[4]) == data.length) {
                        sb.append(String.format("%02X", data[6]));
                        result = Long.toString(Long.parseLong(sb.toString(), 16));
                        break;
                    }
                    break;
                case 2:
                    if (((data[4] & 0xff) * 256) + (data[5] & 0xff) == data.length) {
                        sb.append(String.format("%02X", data[7]));
                        result = Long.toString(Long.parseLong(sb.toString(), 16));
                        break;
                    }
                    break;
                default:
                    return result;
            }
        }
        catch (NegativeArraySizeException | NumberFormatException e) {
            result = null;
        }
        return result;
    }
    

    /**
     * Always uses the protocol-1 layout, whatever protocolVersion is. The payload starts at byte 7
     * and is rtcLen − 9 bytes long (7 header bytes plus 2 checksum bytes). The payload bytes are
     * joined as hex and parsed as one number. For example, rtcLen 11 with payload 01 2C gives
     * "012C", which is 300. rtcLen 9 defers to getResult, rtcLen 8 gives "0", and anything shorter
     * gives null.
     */
    private String getSdCommonPayload(byte[] data) {
        Logger.log(3, false, TAG, "getPayloadSDCommon");
        if (data == null || data.length == 0) {
            return null;
        }
        String val = null;
        long payloadVal = -1;
        StringBuilder sb = new StringBuilder();
        try {
            int rtcLen = ((0xFF & data[3]) * 256) + (0xFF & data[4]);
            if (rtcLen > 9) {
                byte[] rtcData = new byte[(rtcLen - 9)];
                System.arraycopy(data, 7, rtcData, 0, (rtcLen - 9));
                if (rtcData.length > 1) {
                    for (int i = 0; i < rtcData.length; i++) {
                        sb.append(String.format("%02X", rtcData[i]));
                    }
                    Logger.log(3, false, TAG, "rtc data = " + sb.toString());
                    // More than eight payload bytes overflow a long. The resulting
                    // NumberFormatException is caught below and turns the result into null.
                    payloadVal = Long.parseLong(sb.toString(), 16);
                } else {
                    payloadVal = Long.parseLong(String.format("%02X", rtcData[0]), 16);
                }
                val = Long.toString(payloadVal);
            }
            else if (rtcLen == 9) {
                val = getResult(data);
            }
            else if (rtcLen == 8) {
                val = "0";
            }
        } catch (NegativeArraySizeException | NumberFormatException e) {
            val = null;
        }
        return val;
    }

    /**
     * Decodes only under protocol 2. The payload starts at byte 8 and is rtcLen − 10 bytes long,
     * and it is returned as raw uppercase hex text rather than as a number. Any other protocol
     * version leaves the result null.
     */
    private String getRegionInfoPayload(byte[] data) {
        Logger.log(3, false, TAG, "getPayloadRegionInfo");
        if (data == null || data.length == 0) {
            return null;
        }
        String regionInfo = null;
        long payloadVal = -1;
        StringBuilder sb = new StringBuilder();
        try {
            switch (this.getProtocolVersion()) {
                case 2:
                    int rtcLen = ((data[4] & 0xff) * 256) +(data[5] & 0xff);
                    if (rtcLen > 10) {
                        byte[] rtcData = new byte[(rtcLen - 10)];
                        System.arraycopy(data, 8, rtcData, 0, (rtcLen - 10));
                        for (int i = 0; i < rtcData.length; i++) {
                            sb.append(String.format("%02X", rtcData[i]));
                        }
                        Logger.log(3, false, TAG, "getPayloadRegionInfo::val = " + sb.toString());
                        regionInfo = sb.toString();
                    }
                    else if (rtcLen == 10) {
                        regionInfo = getResult(data);
                    }
                    else if (rtcLen == 9) {
                        regionInfo = "0";
                    }
                    break;
            }
        } catch (NegativeArraySizeException ex) {
            ex.getMessage();
            regionInfo = null;
        } catch (NumberFormatException ex) {
            ex.getMessage();
            regionInfo = null;
        }
        return regionInfo;
    }

    /**
     * Numeric payload decoder for both layouts. Protocol 1 mirrors getSdCommonPayload. Protocol 2
     * shifts the payload to byte 8 and subtracts 10. With exactly one payload byte, the value is
     * that byte from 0 to 255. Longer payloads are read as one big-endian hex number.
     */
    private String getPayload(byte[] data) {
        Logger.log(3, false, TAG, "getPayload");
        if (data == null || data.length == 0) {
            return null;
        }
        String val = null;
        long payloadVal = -1;
        StringBuilder sb = new StringBuilder();
        try {
            switch (this.getProtocolVersion()) {
                case 1:
                    int rtcLen = ((0xFF & data[3]) * 256) + (0xFF & data[4]);
                    if (rtcLen > 9) {
                        byte[] rtcData = new byte[(rtcLen - 9)];
                        System.arraycopy(data, 7, rtcData, 0, (rtcLen - 2 - 7));
                        if (rtcData.length > 1) {
                            for (int i = 0; i < rtcData.length; i++) {
                                sb.append(String.format("%02X", new Object[]{Byte.valueOf(rtcData[i])}));
                            }
                            Logger.log(3, false, TAG, "rtc data = " + sb.toString());
                            payloadVal = Long.parseLong(sb.toString(), 16);
                        } else {
                            payloadVal = Long.parseLong(String.format("%02X", new Object[]{Byte.valueOf(rtcData[0])}), 16);
                        }
                        val = Long.toString(payloadVal);
                    } else if (rtcLen == 9) {
                        val = getResult(data);
                    } else if (rtcLen == 8) {
                        val = "0";
                    }
                    break;
                case 2:
                    int dataLen = ((data[4] & 0xff) * 256) +(data[5] & 0xff);
                    if (dataLen > 10) {
                        byte[] dataData = new byte[(dataLen - 10)];
                        System.arraycopy(data, 8, dataData, 0, (dataLen - 10));
                        if (dataData.length > 1) {
                            for (int i = 0; i < dataData.length; i++) {
                                sb.append(String.format("%02X", new Object[]{Byte.valueOf(dataData[i])}));
                            }
                            Logger.log(3, false, TAG, "data = " + sb.toString());
                            payloadVal = Long.parseLong(sb.toString(), 16);
                        } else {
                            payloadVal = Long.parseLong(String.format("%02X", new Object[]{Byte.valueOf(dataData[0])}), 16);
                        }
                        val = Long.toString(payloadVal);
                    }
                    else if (dataLen == 10) {
                        val = getResult(data);
                    }
                    else if (dataLen == 9) {
                        val = "0";
                    }
                    break;
            }
        } catch (NegativeArraySizeException ex) {
            ex.getMessage();
            val = null;
        } catch (NumberFormatException ex) {
            ex.getMessage();
            val = null;
        }
        return val;
    }

    /**
     * Turns the payload into text one byte at a time. Each byte is formatted as two hex digits,
     * converted back with SledUtil.strToIntRadix in radix 16, and appended as a char. A short
     * frame, with a length of 7 or 8, instead yields the decimal value of data[6]. A caught
     * exception yields an empty string rather than null.
     */
    private String getVersionPayload(byte[] data) {
        Logger.log(3, false, TAG, "getVersionPayload");
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            switch(this.getProtocolVersion()){
                case 1:
                    int len = ((0xFF & data[3]) * 256) +
                            (0xFF & data[4]);
                    if (len > 9) {
                        byte[] newData = new byte[(len - 9)];
                        System.arraycopy(data, 7, newData, 0, (len - 2 - 7));
                        for (int i = 0; i < newData.length; i++) {
                            Object[] objArr = new Object[]{Byte.valueOf(newData[i])};
                            sb.append((char) SledUtil.strToIntRadix(String.format("%02X", objArr), 16));
                        }
                    }
                    else if (len > 6 && len < 9) {
                        sb.append(Integer.toString(data[6] & 0xff));
                    }
                    break;
                case 2:
                    int len2 = ((data[4] & 0xff) * 256) +
                            (data[5] & 0xff);
                    // Under protocol 2, this branch still copies len2 − 9 bytes starting at byte
                    // 7, unlike the offset 8 and length − 10 used by getPayload.
                    if (len2 > 9) {
                        byte[] versionData = new byte[(len2 - 9)];
                        System.arraycopy(data, 7, versionData, 0, (len2 -  9));
                        for (int i = 0; i < versionData.length; i++) {
                            Object[] objArr = new Object[]{Byte.valueOf(versionData[i])};
                            sb.append((char) SledUtil.strToIntRadix(String.format("%02X", objArr), 16));
                            Logger.log(3, false, TAG, "getVersionPayload = " + sb.toString());
                        }
                    }
                    else if (len2 > 6 && len2 < 9) {
                        sb.append(Integer.toString(data[6] & 0xff));
                    }
                    break;
            }
        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
            return "";
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    /**
     * Like getVersionPayload, it decodes the payload bytes as characters. A frame with no payload
     * whose result byte is 0xFF returns the text "NOT_SUPPORTED_API", so callers can tell an
     * unsupported request from an empty answer. That result byte is data[6] under protocol 1 and
     * data[7] under protocol 2.
     */
    private String getPresetPayload(byte[] data) {
        Logger.log(3, false, TAG, "getPresetPayload");
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            switch(this.getProtocolVersion()){
                case 1:
                    int len = ((0xFF & data[3]) * 256) +
                            (0xFF & data[4]);
                    if (len > 9) {
                        byte[] newData = new byte[(len - 9)];
                        System.arraycopy(data, 7, newData, 0, (len - 2 - 7));
                        for (int i = 0; i < newData.length; i++) {
                            Object[] objArr = new Object[]{Byte.valueOf(newData[i])};
                            sb.append((char) SledUtil.strToIntRadix(String.format("%02X", objArr), 16));
                        }
                    }
                    else if ((len == 9) && ((data[6] & 0xff) == 0xff)) {
                        sb.append("NOT_SUPPORTED_API");
                    }
                    break;
                case 2:
                    int len2 = ((data[4] & 0xff) * 256) +
                            (data[5] & 0xff);
                    if (len2 > 10) {
                        byte[] presetData = new byte[(len2 - 10)];
                        System.arraycopy(data, 8, presetData, 0, (len2 - 2 - 7 - 1));
                        for (byte b : presetData) {
                            Object[] objArr2 = new Object[]{Byte.valueOf(b)};
                            sb.append((char) SledUtil.strToIntRadix(String.format("%02X", objArr2), 16));
                        }
                    }
                    else if ((len2 == 10) && ((data[7] & 0xff) == 0xff)) {
                        sb.append("NOT_SUPPORTED_API");
                    }
                    break;
            }
        } catch (NegativeArraySizeException e) {
            return "";
        } catch (NumberFormatException e2) {
            return "";
        }
        return sb.toString();
    }

    /**
     * Returns the bytes from index st up to, but not including, en as uppercase hex with two
     * digits per byte. For example, st 2 and en 4 over bytes ..,..,0xE2,0x80 give "E280". If st is
     * not below en, the result is empty.
     */
    private String getTidPayload(byte[] data, int st, int en) {
        Logger.log(3, false, TAG, "getTIDPayload");
        if (data == null || data.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = st; i < en; i++) {
                sb.append(String.format("%02X", data[i] & 0xff));
            }
        } catch (NegativeArraySizeException | NumberFormatException e) {
            // the bytes formatted so far are returned
        }
        return sb.toString();
    }

    /**
     * Prefixes the buffer with type byte 0 before framing. writeRequestFrame uses 1 for the same position,
     * and buildFrame2 moves this prefix into the frame's type field. Returns -1 if the sled is
     * unavailable, -2 for a null or empty buffer, and otherwise the result of writeFrame.
     */
    @Override
    protected int writeData(byte[] buff) {
        if (!isSledAvailable()) {
            return -1;
        } else if (buff == null || buff.length <= 0) {
            return -2;
        } else {
            byte[] sendBuff = new byte[(buff.length + 1)];
            sendBuff[0] = 0;
            System.arraycopy(buff, 0, sendBuff, 1, buff.length);
            return writeFrame(sendBuff);
        }
    }

    /**
     * Sends a single command byte as a type-0 frame with a one-byte payload.
     */
    protected int sendCommandByte(byte cmd) {
        if (!isSledAvailable()) {
            return -1;
        }
        byte[] frame = new byte[2];
        frame[0] = 0;
        frame[1] = cmd;
        return writeFrame(frame);
    }

    /**
     * Writes a request frame. It marks the request with type byte 1 and returns the write result.
     */
    @Override
    protected int writeRequestFrame(byte[] buff) {
        if (!isSledAvailable()) {
            return -1;
        } else if (buff == null || buff.length <= 0) {
            return -2;
        } else {
            byte[] r_buff = new byte[(buff.length + 1)];
            r_buff[0] = 1;
            System.arraycopy(buff, 0, r_buff, 1, buff.length);
            return writeFrame(r_buff);
        }
    }
    
    // Frame: 0xA3 0xA0, sequence, type, total length (2 bytes), payload, checksum (2 bytes)
    private final byte[] buildFrame2(byte[] bData) {
        // Seven bytes are added to the input length because its first byte moves into the type
        // field. The frame adds two header bytes, the sequence byte and two length bytes before
        // the payload, and two checksum bytes after it.
        byte[] sendBuff = new byte[(bData.length + 7)];
        int totalLength = sendBuff.length;
        int pos = 0;
        int checkSum = 0;
        sendBuff[pos++] = (byte) 0xA3;
        sendBuff[pos++] = (byte) 0xA0;

        // The sequence byte counts 0 to 255 and then wraps. Trace: when frameSequence is 255, that
        // value is written and it becomes 256. The next frame resets it to 0 and writes 0 without
        // advancing, so that frame and the one after it both carry 0.
        if (frameSequence < 256) {
            sendBuff[pos++] = (byte) (frameSequence++ & 0xff);
        } else {
            frameSequence = 0;
            sendBuff[pos++] = (byte) (frameSequence & 0xff);
        }
        sendBuff[pos++] = bData[0];
        sendBuff[pos++] = (byte) ((totalLength >> 8) & 0xff);
        sendBuff[pos++] = (byte) (totalLength & 0xff);
        System.arraycopy(bData, 1, sendBuff, pos, bData.length - 1);
        pos += bData.length - 1;
        // The checksum is the plain sum of every byte before it, treated as unsigned, and is
        // stored big-endian in the last two bytes. Example: bData {0, 0x05} with sequence 0 gives
        // A3 A0 00 00 00 09 05, whose sum is 337, so the frame ends 01 51.
        for (int i = 0; i < pos; i++) {
            checkSum += sendBuff[i] & 0xff;
        }
        sendBuff[pos++] = (byte) ((checkSum >> 8) & 0xff);
        sendBuff[pos] = (byte) (checkSum & 0xff);
        return sendBuff;
    }

    /**
     * Frames the data and writes it through SledManager. It retries until BBSledWrite returns a
     * positive value or ten attempts are used up, and returns the last result. A
     * NullPointerException from the write path is reported as -1.
     */
    private int writeFrame(byte[] data) {
        int writeResult = -1;
        byte[] frame = buildFrame2(data);
        if (frame != null && frame.length > 0) {
            int i = 0;
            try {
                // Holding listenerLock across all the retries keeps another writer from
                // interleaving its frame with this one.
                synchronized (listenerLock) {
                    // up to 10 attempts until the write succeeds
                    while (i < 10) {
                        writeResult = this.sledManager.BBSledWrite(frame);
                        if (writeResult > 0) {
                            break;
                        }
                        i++;
                    }
                }
            } catch (NullPointerException e) {
                writeResult = -1;
            }
        }
        return writeResult;
    }
    
    /**
     * Lets FrameReader parse the frame, then reacts to its command and result code. The value
     * stored through setDeviceName is the outcome callers read. It starts at "-1" so that early
     * returns leave a failure marker. The method returns 0 in every case.
     */
    protected int handleResponse2(byte[] data) {
        int result = 0;
        int rrn;
        setDeviceName("-1");

        dataReader.parseBarcodeDataE710(data);

        rrn = dataReader.getResult();
        if (rrn == 0) {
            // A frame with status bit 0 set is left entirely alone: no result is stored and
            // setRegister is not called.
            boolean b_oem_flag = (dataReader.getStatus() & 1) == 1 ? true : false;
            if (b_oem_flag) {
                return result;
            }
            int command = dataReader.getType();
            if (command == 5) {
                // Command 5 forwards FrameReader's payload through sendCommand and returns before
                // setRegister. Commands 7, 11 and 6 also return at once, leaving the result at
                // "-1".
                sendCommand(4, 88, 0, (Object) dataReader.getBarcodeData());
                return result;
            } else if (command == 7) {
                return result;
            } else if (command == 11) {
                return result;
            } else if (command == 6) {
                return result;
            } else if (command == 3) {
                setDeviceName(Integer.toString(rrn));
            } else if (command == 4) {
                dataReader.getReasonOfNak();
                setDeviceName(Integer.toString(rrn));
            } else if (command == 12) {
                sendCommand(4, 88, -32, (Object) null);
                setDeviceName(Integer.toString(rrn));
            } else if (command == 9) {
                setDeviceName(dataReader.getRevision());
            } else if (command == 2) {
                setDeviceName(Integer.toString(rrn));
                dataReader.getSupportedBaudrate();
                dataReader.getSupportedParity();
                dataReader.getSupportedOption();
                dataReader.getSupportedCmds();
            } else if (command == 8) {
                // Command 8 clears CommandInfo only when the register state is 0. It reports the
                // register value instead of the result code.
                if (dataReader.getRequestParam() == 0) {
                    memValues.setDefaults();
                }
                setDeviceName(Integer.toString(dataReader.getRequestParamData()));
            } else if (command == 10) {
                setDeviceName(Integer.toString(rrn));
            } else if (command == 0) {
                setDeviceName(Integer.toString(rrn));
            } else if (command == 1) {
                setDeviceName(Integer.toString(rrn));
            } else {
                setDeviceName(Integer.toString(rrn));
            }
            // setRegister is called for every status value except those whose low two bits equal
            // 2.
            boolean isErrorType = (dataReader.getStatus() & 3) == 2 ? false : true;
            if (isErrorType) {
                setRegister(0, getLastError());
            }
        } else {
            // A nonzero result code from FrameReader skips all command handling but still calls
            // setRegister, so waiting callers are released with the result left at "-1".
            setRegister(0, getLastError());
        }
        return result;
    }

    /**
     * Picks a decoder from getLastError() rather than from the frame itself. Each of the three
     * known values first requires at least six bytes and a byte 5 that isValidCommand accepts, and
     * returns without setRegister otherwise. Any other value keeps "-1" and still calls
     * setRegister. The method always returns 0.
     */
    protected int analyzeSdCommon(byte[] data) {
        int result = 0;
        int context = getLastError();
        setDeviceName("-1");
        Logger.log(3, false, TAG, "analyzeSDCommon::state = " + context);
        if (context == 65552) {
            if (data.length < 6 || !isValidCommand(context, data[5])) {
                return result;
            }
            if (data != null) {
                // The sled type byte is read only when the frame is longer than seven bytes.
                // Shorter frames still report "0" and leave the previous type unchanged.
                if (data.length > 7) {
                    this.detectSledType(data[6]);
                }
            }
            setDeviceName("0");
        } else if (context == 65568) {
            if (data.length < 6 || !isValidCommand(context, data[5])) {
                return result;
            }
            setDeviceName("0");
        } else if (context == 65584) {
            if (data.length < 6 || !isValidCommand(context, data[5])) {
                return result;
            }
            // The stored result is null if getSdCommonPayload fails to decode the payload.
            setDeviceName(getSdCommonPayload(data));
        }
        setRegister(0, getLastError());
        return result;
    }
    

/*
 * Decodes one response frame from the sled for whichever request is pending and turns it into a
 * string outcome stored through setDeviceName. The pending value comes from getLastError and picks
 * a branch. Each branch checks the frame length and the byte at index 6, then extracts a result,
 * region, version, preset, charge or clock payload, or a plain "0" acknowledgement. "-1" is stored
 * first as the default, and "-5" is stored when isConnected rejects the frame. Only a branch that
 * finishes without an early return goes on to record the pending value in register slot 0.
 */

    // Parses a response packet according to the pending command state and publishes the result string.
    protected int analyzeSdE710(byte[] data) {
        // Nothing below ever assigns this, so every path returns 0. Callers must read the outcome
        // from the stored device name, not from the return value.
        int result = 0;
        // Read once, and every branch compares against this snapshot. The final setRegister call
        // reads getLastError again instead of reusing this local, so the register gets whatever
        // that getter returns after the branch has run.
        int lastError = this.getLastError();
        // Default outcome for every early return. A frame that is too short or fails
        // isValidCommand leaves "-1", which callers can tell apart from "-5" (not connected), "0"
        // (acknowledged) and a real payload.
        this.setDeviceName("-1");
        // Logs the pending value before any branch runs, so rejected frames still leave a trace of
        // which request they were matched against.
        Logger.log(3, false, TAG, "analyzeSDE710::state = " + lastError);

        // The three branches 0x10240, 0x10250 and 0x10260 pass the frame to getResult without
        // calling isConnected. A valid frame is never turned into "-5" here.
        if (lastError == 0x10240) {
            // The guard is needed because index 6 is read next. For example, a 6-byte frame
            // returns 0 at once with "-1" stored, and setRegister is not called.
            if (data.length < 7) {
                return result;
            }

            // isValidCommand pairs the pending value with byte 6 of the frame. A false result
            // drops the frame with the "-1" default still in place.
            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The outcome string is whatever getResult derives from the whole frame.
            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10250) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10260) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10450) {
            // The follow-up sendCommand(4, 90, 0, null) is issued before the length and command
            // checks. It therefore goes out even when this frame is too short or is rejected.
            this.sendCommand(4, 90, 0, (Object) null);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10740) {
            // skipBytes runs over the full length before the length guard, so it is called even
            // for frames shorter than 7 bytes.
            SledUtil.skipBytes(data, data.length);
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // This branch reads the region-specific payload through getRegionInfoPayload instead
            // of getResult.
            this.setDeviceName(this.getRegionInfoPayload(data));
        } else if (lastError == 0x10730) {
            SledUtil.skipBytes(data, data.length);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // This response only confirms the request. Its payload is never read, and the fixed
            // "0" marks success.
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO::result");
            this.setDeviceName("0");
        } else if (lastError == 0x10760) {
            Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION");
            // As in the other region branches, skipBytes is applied to the whole frame before
            // validation.
            SledUtil.skipBytes(data, data.length);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // getRegionInfoPayload may return null. In that case the outcome stays "-1", but the
            // method still reaches setRegister, unlike the early returns above.
            String tmp = getRegionInfoPayload(data);
            if (tmp != null) {
                // tmp is passed to SledUtil.strToIntRadix with radix 16, and Integer.toString
                // renders the returned int in base 10. If that call reads tmp as hexadecimal, a
                // payload of 1A becomes 26 and the stored outcome is "26".
                String val = Integer.toString(SledUtil.strToIntRadix(tmp, 16), 10);
                Logger.log(3, true, TAG, "RS_SD_GET_REGION_INFO_VERSION::result = " + tmp + " ,val = " + val);
                this.setDeviceName(val);
            }
        } else if (lastError == 0x10750) {
            SledUtil.skipBytes(data, data.length);

            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The payload is fetched only for the log line. The stored outcome is "0" whatever it
            // contains.
            String tmp = getRegionInfoPayload(data);
            Logger.log(3, true, TAG, "RS_SD_SET_REGION_INFO_VERSION::result = " + tmp);
            this.setDeviceName("0");
        } else if (lastError == 0x10010) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // detectSledType is called only when the frame has more than 7 bytes. A frame of
            // exactly 7 bytes passes both guards, skips detection and still reports "0".
            if (data != null && data.length > 7) {
                this.detectSledType(data[6]);
            }

            this.setDeviceName("0");
        } else if (lastError == 0x10020) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // This acknowledgement branch stores "0" without reading the payload or checking
            // isConnected.
            this.setDeviceName("0");
        } else if (lastError == 0x10030) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The raw payload is taken from getPayload, with no isConnected check in this branch.
            this.setDeviceName(this.getPayload(data));
        } else if (lastError == 0x10390) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // Same shape as the first getResult branches: no connection check, and the outcome
            // comes straight from getResult.
            this.setDeviceName(this.getResult(data));
        } else if (lastError == 0x10210) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // The choice depends on getSledType, not on this frame. When it returns 1, the outcome
            // comes from getSledChargeInfo and the frame is used only for validation.
            if (this.getSledType() == 1) {
                this.setDeviceName(this.getSledChargeInfo());
            } else {
                // For any other sled type value, the charge outcome is the frame payload from
                // getPayload.
                this.setDeviceName(this.getPayload(data));
            }
        } else if (lastError == 0x10580) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // No isConnected check here either, so a valid frame always yields the getPayload
            // string.
            this.setDeviceName(this.getPayload(data));
        } else if (lastError == 0x10220) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            // From this branch on, most branches gate extraction on isConnected(data). A false
            // result replaces the payload with "-5", even though the frame already passed
            // isValidCommand.
            if (this.isConnected(data)) {
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                // Integer.toString(-5) yields "-5", the outcome that marks a frame isConnected
                // rejected.
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10050) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // Version-type requests (0x10220, 0x10050, 0x10360, 0x10400, 0x10700) are decoded
                // by getVersionPayload rather than getPayload.
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10510) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // The odd-numbered preset requests 0x10510, 0x10530, 0x10550 and 0x10570 are
                // decoded by getPresetPayload. The even-numbered neighbours further down use
                // getPayload.
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10530) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10550) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10570) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPresetPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10360) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // Same version decoding as above, for 0x10360.
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10400) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10490) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10490 and 0x10470 use the generic getPayload after the connection check.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10470) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10610) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // The consecutive requests 0x10610 through 0x10690 share one pattern: validate,
                // check isConnected, then store getPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10620) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10630) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10640) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10650) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10660) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10670) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10680) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10690) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10700) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10700 breaks the run of getPayload branches and uses getVersionPayload.
                this.setDeviceName(this.getVersionPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10060) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10060 through 0x10090 follow the generic getPayload pattern.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10070) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10080) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10090) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10350) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10200) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10200 is decoded with the generic payload extractor.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10100) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // For 0x10100 the reply carries no data the caller needs. A connected frame is
                // reported only as "0".
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10110) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10110 is likewise acknowledgement-only.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10480) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10460) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10460 pairs with 0x10480 above. Both return the generic payload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10120) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10120, 0x10160 and 0x10410 are acknowledgement-only requests: "0" when
                // connected, "-5" otherwise.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10160) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10410) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10420) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10420 returns data, so getPayload is used instead of the fixed "0".
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10710) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10710 is acknowledgement-only.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10720) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10720 is decoded with getPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10730) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10500) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // The even-numbered requests 0x10500, 0x10520, 0x10540 and 0x10560 use getPayload,
                // unlike their odd-numbered neighbours that go through getPresetPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10520) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10540) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10560) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10320) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10320 is acknowledgement-only.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10170) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10170, 0x10180, 0x10340 and 0x10190 return their data through getPayload.
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10180) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10340) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10190) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10150) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10150, 0x10330 and 0x10130 are acknowledgement-only requests.
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10330) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10130) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName("0");
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10140) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10140 is the only request decoded with getRtcPayload. A disconnected frame
                // still yields "-5".
                this.setDeviceName(this.getRtcPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10270) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                // 0x10270 through 0x10310 use getResult like the first branches, but unlike those
                // they go through the isConnected check first.
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10280) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10290) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10300) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else if (lastError == 0x10310) {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }

            if (this.isConnected(data)) {
                this.setDeviceName(this.getResult(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        } else {
            if (data.length < 7) {
                return result;
            }

            if (!this.isValidCommand(lastError, data[6])) {
                return result;
            }
            if (this.isConnected(data)) {
                this.setDeviceName(this.getPayload(data));
            } else {
                this.setDeviceName(Integer.toString(-5));
            }
        }

        // Reached only when no early return fired, including the null-payload region-version case.
        // It records the value getLastError returns now into register slot 0.
        this.setRegister(0, this.getLastError());

        // Always 0. Success or failure is visible only through the stored outcome string and
        // whether the register was updated.
        return result;
    }

    protected int analyzeRfE710(final byte[] data) {
        Logger.log(3, false, TAG, "analyzeRFE710");
        byte[] payload = null;

        final int MIN_FRAME_SIZE = 3;
        final int payloadLength = data.length;
        int length;
        int pos;

        final int messageType = data[0] & 0xFF;
        final int messageCode = data[1] & 0xFF;

        int value = 0;

        Logger.log(3, false, TAG, " analyzeRFE710::msgType = " + messageType+" ,code = "+messageCode);
        switch (messageType) {
            case 1:
                switch (messageCode) {
                    case 0:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            StringBuilder builder = new StringBuilder(payload.length);
                            for (int i = 0; i < payload.length; i++) {
                                if ((char) (payload[i] & 0xFF) != '.' && (char) (payload[i] & 0xFF) != '\u0000' && (char) (payload[i] & 0xFF) != '\n') {
                                    builder.append(Character.toString((char) (payload[i] & 0xFF)));
                                }
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION SUCCESS::RFID fw version = " + builder.toString().replaceAll("[a-zA-Z-_.\\s]",""));
                            setDeviceName(builder.toString().replaceAll("[a-zA-Z-_.\\s]",""));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_VERSION FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 1:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_START_INVENTORY FAIL");
                        }
                        break;
                    case 2:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_STOP_INVENTORY FAIL");
                        }
                        break;
                    case 4:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        int result = (data[2] & 0xFF);
                        if (result == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setPowerLevel(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getPowerLevel() / 100));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER FAIL::resResult = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 5:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER FAIL::resResult = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 6:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setLinkProfile(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getLinkProfile()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_MODE FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 7:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_MODE FAIL::v = " + value);
                        }
                        setDeviceName(Integer.toString(result));
                        setRegister(0, getLastError());
                        break;
                    case 8:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setInventorySessionTarget(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getInventorySessionTarget()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TARGET FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 9:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TARGET FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 10:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        result = (data[2] & 0xFF);
                        int minQ = (data[3] & 0xFF);
                        int startQ = (data[4] & 0xFF);
                        int maxQ = (data[5] & 0xFF);
                        if (result == 0) {
                            deviceLink.setStartQValue(startQ);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION SUCCESS::minQ = " + minQ + " ,startQ = " + startQ + " ,maxQ = " + maxQ);
                            setDeviceName(Integer.toString(deviceLink.getStartQValue()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SINGULATION FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 11:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SINGULATION FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 12:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setToggle(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getToggle()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_TOGGLE FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 13:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_TOGGLE FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 14:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setIdleTime(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getIdleTime()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DUTY");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 15:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DUTY FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 16:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setDwelltime(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getDwelltime()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DWELL FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 17:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_DWELL FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 18:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setAccessTimeout(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getAccessTimeout()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ACCESSTIMEOUT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 19:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ACCESSTIMEOUT FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 20:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setSession(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getSession()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SESSION FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 21:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SESSION FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 22:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setSelectionFlag(value);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG SUCCESS::v = " + value);
                            setDeviceName(Integer.toString(deviceLink.getSelectionFlag()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SELECT_FLAG FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 23:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT_FLAG FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 25:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SELECT FAIL");
                        }
                        break;
                    case 26:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_START FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 27:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_CW_TEST_STOP FAIL::v = " + value);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 28:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            int i = 0;

                            int selIdx = payload[i];
                            i += 1;
                            byte tgt = payload[i];
                            i += 1;
                            int action = payload[i];
                            i += 1;
                            int memBank = payload[i];
                            i += 1;
                            int bitAddr = SledUtil.readIntBigEndian(payload, 7);
                            i += 4;
                            if (bitAddr > 0 && memBank == 0x01) {
                                bitAddr -= 16;
                            }
                            int wordAddr = bitAddr / 4;
                            byte dataLen = payload[i];
                            i += 1;
                            i += 1;
                            byte[] maskedBytes = new byte[payload.length - i];
                            System.arraycopy(payload, i, maskedBytes, 0, payload.length - i);
                            String maskedValue = SledUtil.bytesToHex(maskedBytes);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::index= " + selIdx + " ,target=" + tgt + " ,action=" + action + " ,bank=" + memBank + " ,startPos=" + wordAddr + " ,cnt=" + dataLen + " ,mask=" + (maskedValue != null ? maskedValue : "NO CRITERIA"));
                            if (dataLen != 0x00) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::ADD CRITERIA" + "::" + "INDEX =" + selIdx);
                                BTCommand btCommand = new BTCommand((byte) (memBank & 0xFF), maskedValue, wordAddr, dataLen, (byte) (action & 0xFF));
                                setResponseCallback(btCommand);
                                setDeviceName("1");
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM::NO CRITERIA" + "::" + "INDEX =" + selIdx);
                                setDeviceName("0");
                            }
                        } else {
                            setDeviceName(null);
                            Logger.log(3, false, "PCP", " CODE_E710_GET_SEL_PARM FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 29:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_SEL_PARM FAIL");
                        }
                        break;
                    case 30:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT SUCCESS");
                            setDeviceName(Integer.toString(0));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REBOOT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 32:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START SUCCESS");
                            setDeviceName(Integer.toString(result));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_START FAIL");
                            setDeviceName(null);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 33:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE SUCCESS");
                            setDeviceName(Integer.toString(result));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_RECEIVE_FILE FAIL");
                            setDeviceName(null);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 34:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END SUCCESS");
                            setDeviceName(Integer.toString(result));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_FW_UPDATE_END FAIL");
                            setDeviceName(null);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 35:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                        if (value != -1) {
                            deviceLink.setGlobalBand(value);
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_GET_REGION::v = " + value);
                        setDeviceName(Integer.toString(deviceLink.getGlobalBand()));
                        setRegister(0, getLastError());
                        break;
                    case 36:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            if (!channelTableSet) {
                                sendCommand(0, 22, 0, null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION SUCCESS");
                        } else {
                            if (!channelTableSet) {
                                sendCommand(0, 22, -1, null);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_SET_REGION FAIL::v = " + value);

                        }
                        setDeviceName(Integer.toString(result));
                        setRegister(0, getLastError());
                        channelTableSet = false;
                        break;
                    case 37:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ FAIL");
                        }
                        break;
                    case 38:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE FAIL");
                        }
                        break;
                    case 39:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK FAIL");
                        }
                        break;
                    case 40:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL FAIL");
                        }
                        break;
                    case 46:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " E710_GET_FAST_ID FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 47:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_FAST_ID FAIL");
                        }
                        break;
                    case 53: {
                        int state = getLastError();
                        if ((data[2] & 0xFF) == 0) {
                            if (state == 512) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS SUCCESS");
                                if (data.length < 4 || (data[3] & 0xFF) * 4 > data.length - 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::INVALID LENGTH");
                                    setRegister(0, getLastError());
                                    break;
                                }
                                int channelCount = (data[3] & 0xFF);
                                byte[] channelData = new byte[channelCount * 4];
                                System.arraycopy(data, 4, channelData, 0, channelData.length);
                                byte[] channelBytes = new byte[4];
                                int offset = 0;
                                // Each channel is a 4-byte value
                                for (int ch = 0; ch < channelCount; ch++) {
                                    for (int idx = 0; idx < 4; idx++) {
                                        channelBytes[idx] = channelData[offset];
                                        offset++;
                                    }
                                    String channel = Integer.toString(SledUtil.readIntBigEndian(channelBytes, 3));
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::channel = " + channel);
                                    channelNames.add(channel);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_DEFAULT_CHANNELS FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    }
                    case 54: {
                        int state = getLastError();
                        if ((data[2] & 0xFF) == 0) {
                            if (state == 512) {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS SUCCESS");
                                if (data.length < 4 || (data[3] & 0xFF) * 4 > data.length - 4) {
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::INVALID LENGTH");
                                    setRegister(0, getLastError());
                                    break;
                                }
                                int channelCount = (data[3] & 0xFF);
                                byte[] channelData = new byte[channelCount * 4];
                                System.arraycopy(data, 4, channelData, 0, channelData.length);
                                byte[] channelBytes = new byte[4];
                                int offset = 0;
                                for (int ch = 0; ch < channelCount; ch++) {
                                    for (int idx = 0; idx < 4; idx++) {
                                        channelBytes[idx] = channelData[offset];
                                        offset++;
                                    }
                                    int intCh = SledUtil.readIntBigEndian(channelBytes, 3);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::intCh = " + intCh);
                                    String channel = Integer.toString(intCh);
                                    Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::channel = " + channel);
                                    channelNames.add(channel);
                                }
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS::STATE CHANGED");
                            }
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_ENABLE_CHANNELS FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    }
                    case 55:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            sendCommand(0, 22, 0, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS SUCCESS");
                        } else {
                            sendCommand(0, 22, -1, null);
                            Logger.log(3, false, "PCP", " CODE_E710_SET_ENABLE_CHANNELS FAIL = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 56:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_WRITE FAIL");
                        }
                        break;
                    case 57:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_PERMAL_LOCK FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 58:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_BLOCK_ERASE FAIL");
                        }
                        break;
                    case 60:
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        if ((data[2] & 0xFF) == 0) {
                            value = SledUtil.readIntBigEndian(payload, payload.length - 1);
                            if (value != -1) {
                                deviceLink.setPowerLimitation(value / 100);
                            }
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT SUCCESS::v = " + deviceLink.getPowerLimitation());
                            setDeviceName(Integer.toString(deviceLink.getPowerLimitation()));
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_GET_RF_POWER_LIMIT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 61:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_SET_RF_POWER_LIMIT FAIL");
                        }
                        setDeviceName(Integer.toString(result));
                        setRegister(0, getLastError());
                        break;
                    case 62:
                        result = (data[2] & 0xFF);
                        if (result == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775 FAIL = " + result);
                        }
                        setRegister(0, getLastError());
                        break;
                    case 52:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_REMOVE_SELECT FAIL");
                        }
                        setRegister(0, getLastError());
                        break;
                    case 78:
                        if ((data[2] & 0xFF) == 0) {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM SUCCESS");
                        } else {
                            Logger.log(3, false, "PCP", " CODE_E710_INVENTORY_CUSTOM FAIL");
                        }
                        break;
                    case 68:
                        int alive_status = (data[2] & 0xFF), interval_time = 0;
                        if(alive_status == 0){
                            interval_time = (data[3] & 0xFF);
                            setDeviceName(Integer.toString(interval_time));
                        }else{
                            setDeviceName(Integer.toString(alive_status));
                        }
                        setRegister(0, getLastError());
                        break;
                    case 69:
                        int isAlive = (data[2] & 0xFF);
                        setDeviceName(Integer.toString(isAlive));
                        setRegister(0, getLastError());
                        break;
                    default:
                        Logger.log(3, false, "PCP", " CODE DEFAULT");
                        setRegister(0, getLastError());
                        break;
                }
                break;
            case 2:
                switch (messageCode) {
                    case 3: {
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        final int epcLength = (data[2] & 0xFF);
                        if (data.length < 15 + epcLength) {
                            Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID LENGTH");
                            break;
                        }

                        byte[] epc = new byte[MIN_FRAME_SIZE - 1 + epcLength];
                        System.arraycopy(data, MIN_FRAME_SIZE, epc, 0, epc.length);


                        StringBuilder sb = new StringBuilder(toHexString(epc, isReading));
                        pos = 5 + epcLength + 2;
                        int rssi = (short) ((((data[pos - 1] & 0xFF) << 8) | ((data[pos - 2] & 0xFF))));
                        final double dBm = rssi / 10.0;

                        if (isInventory && rssiThreshold > dBm) {
                            Logger.log(3, false, TAG, "RssiLimitation = " + rssiThreshold + " ,rssi = " + dBm);
                            break;
                        }
                        if (deviceLink.getRssiTracking() > 0) {
                            sb.append(";rssi:").append(dBm);
                        }
                        pos = 14 + epcLength;
                        final int tidLength = (data[pos++] & 0xFF);
                        if (tidLength != 0) {
                            if (tidLength > data.length - pos) {
                                Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::INVALID TID LENGTH");
                                break;
                            }
                            final byte[] tidData = new byte[tidLength];
                            System.arraycopy(data, pos, tidData, 0, tidData.length);
                            sb.append("^").append("custom").append("=");
                            sb.append(getTidPayload(tidData, 0, tidData.length));
                            Logger.log(3, false, "PCP", " TIDData::tidLength = " + tidLength + " ,tag = " + sb.toString());
                        }
                        if (epcDecodeEnabled) {
                            final EPCData codec = EPCConvert.getInstance().decode(sb.toString());
                            if (codec != null && !TextUtils.isEmpty(codec.getDecodeData())) {
                                sb.append(";epcdc:").append(codec.getDecodeData());
                            }
                        }

                        if (isWriting) {
                            sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(dBm));
                        } else {
                            if (isScanning) {
                                sb.append(";loc:").append(SledUtil.dbmToPercent(dBm));
                                sendCommand(0, 5, 0, sb.toString());
                            } else {
                                byte phaseValue;
                                int frequencyValue;
                                int intValue;
                                if (isStopped) {
                                    phaseValue = (byte) (data[9 + epcLength] & 0xFF);
                                    sb.append(":pha:").append(phaseValue);
                                    Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                                }
                                if (isPaused) {
                                    byte[] frequencyValues = new byte[4];
                                    System.arraycopy(data, 10 + epcLength, frequencyValues, 0, frequencyValues.length);

                                    frequencyValue = (frequencyValues[0] & 0xFF) + ((frequencyValues[1] & 0xFF) << 8) + ((frequencyValues[2] & 0xFF) << 16) + ((frequencyValues[3] & 0xFF) << 24);
                                    intValue = (int) (Math.log10(frequencyValue) + 1.0);

                                    // Divisor that splits the raw frequency into integer and fractional parts by digit count
                                    int mFrequencyDigit = 10;
                                    if (intValue == 4) {
                                        mFrequencyDigit = 10;
                                    } else if (intValue == 5) {
                                        mFrequencyDigit = 100;
                                    } else if (intValue == 6) {
                                        mFrequencyDigit = 1000;
                                    }
                                    if (intValue >= 4) {
                                        sb.append(":freq:");
                                        intValue = frequencyValue % mFrequencyDigit;
                                        frequencyValue = frequencyValue / mFrequencyDigit;

                                        final StringBuilder callbackValue = new StringBuilder(String.format("%d.%d", frequencyValue, intValue));
                                        frequency = callbackValue.toString();
                                        sb.append(frequency);
                                    }
                                }
                                sendCommand(0, 5, 0, sb.toString());
                            }
                        }
                        Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::epcLength = " + epcLength + " ,TAG = " + sb.toString());
                        break;
                    }
                    case 41: {
                        int state = getLastError();
                        int cmd = convertRfCmd(memValues.getRfCommand());
                        int result;
                        Logger.log(3, false,"PCP", " CODE_E710_ACCESS_REPORT::state = "+state+" ,cmdMsg = "+cmd);
                        if ((state == 4)) {
                            stopAccessCmdResponseThreadE710();
                            length = payloadLength - MIN_FRAME_SIZE;
                            pos = MIN_FRAME_SIZE;
                            payload = new byte[length];
                            System.arraycopy(data, pos, payload, 0, length);
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT SUCCESS");
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < payload.length; i++) {
                                    sb.append(String.format("%02X", payload[i] & 0xFF));
                                }
                                sendCommand(0, 7, 0, sb.toString());
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_READ_REPORT FAIL");
                                sendCommand(0, 7, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 8) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT SUCCESS");
                                sendCommand(0, cmd, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_WRITE_REPORT FAIL");
                                sendCommand(0, cmd, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 16) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT SUCCESS");
                                sendCommand(0, 15, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_LOCK_REPORT FAIL");
                                sendCommand(0, 15, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 32) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT SUCCESS");
                                sendCommand(0, 16, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_KILL_REPORT FAIL");
                                sendCommand(0, 16, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 64) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT SUCCESS");
                                sendCommand(0, 12, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKWRITE_REPORT FAIL");
                                sendCommand(0, 12, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 128) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT SUCCESS");
                                sendCommand(0, 14, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCKERASE_REPORT FAIL");
                                sendCommand(0, 14, result, null);
                            }
                            setRegister(0, getLastError());
                        } else if (state == 256) {
                            stopAccessCmdResponseThreadE710();
                            result = (data[2] & 0xFF);
                            if (result == 0x10) {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT SUCCESS");
                                sendCommand(0, 13, 0, null);
                            } else {
                                Logger.log(3, false, "PCP", " CODE_E710_ACCESS_BLOCK_PERMALOCK_REPORT FAIL");
                                sendCommand(0, 13, result, null);
                            }
                            setRegister(0, getLastError());
                        }
                        break;
                    }
                    case 63: {
                        int result = (data[2] & 0xFF);
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT error code = " + result);
                        int i = 4;
                        if (data.length < i || data.length - i < (data[3] & 0xFF) + 8 + 6 + 8) {
                            Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::INVALID LENGTH");
                            break;
                        }
                        int lenOfEpc = (data[3] & 0xFF);
                        payload = new byte[lenOfEpc]; //EPC
                        System.arraycopy(data, i, payload, 0, payload.length);
                        StringBuilder epcSb = new StringBuilder("epc:" + toHexString(payload, false));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::EPC = " + epcSb);

                        payload = new byte[8];
                        System.arraycopy(data, i + lenOfEpc, payload, 0, payload.length); //TID
                        epcSb.append(";tid:").append(SledUtil.bytesToHex(payload));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::TID = " + epcSb);

                        payload = new byte[6];
                        System.arraycopy(data, i + lenOfEpc + 8, payload, 0, payload.length); //Challenge
                        epcSb.append(";").append("challenge:").append(SledUtil.bytesToHex(payload));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::AUTH = " + epcSb);

                        payload = new byte[8];
                        System.arraycopy(data, i + lenOfEpc + 8 + 6, payload, 0, payload.length); //Response
                        epcSb.append(";").append("response:").append(SledUtil.bytesToHex(payload));
                        Logger.log(3, false, "PCP", " CODE_E710_AUTHENTICATE_M775_REPORT::RESPONSE = " + epcSb);
                        sendCommand(0, 56, 0, epcSb.toString());
                        break;
                    }
                    case 240:
                        Logger.log(3, false, "PCP", " CODE_E710_ALIVE_REPORT");
                        break;
                    case 78: {
                        length = payloadLength - MIN_FRAME_SIZE;
                        pos = MIN_FRAME_SIZE;
                        payload = new byte[length];
                        System.arraycopy(data, pos, payload, 0, length);
                        final int returnFromRFID = (data[2] & 0xFF);
                        if (data.length < 15 + returnFromRFID) {
                            Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID LENGTH");
                            break;
                        }

                        byte[] epcData = new byte[MIN_FRAME_SIZE - 1 + returnFromRFID];
                        System.arraycopy(data, MIN_FRAME_SIZE, epcData, 0, epcData.length);
                        StringBuilder custom_sb = new StringBuilder(toHexString(epcData, isReading));
                        pos = 5 + returnFromRFID + 2;
                        int custom_rssi = (short) ((((data[pos - 1] & 0xFF) << 8) | ((data[pos - 2] & 0xFF))));
                        final double custom_dBm = custom_rssi / 10.0;

                        if (isInventory && rssiThreshold > custom_dBm) {
                            Logger.log(3, true, TAG, "RssiLimitation = " + rssiThreshold + " ,rssi = " + custom_dBm);
                            break;
                        }
                        if (deviceLink.getRssiTracking() > 0) {
                            custom_sb.append(";rssi:").append(custom_dBm);
                        }

                        pos = 14 + returnFromRFID;
                        final int custom_tidLength = (data[pos++] & 0xFF);
                        if (custom_tidLength != 0) {
                            if (custom_tidLength > data.length - pos) {
                                Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::INVALID TID LENGTH");
                                break;
                            }
                            final byte[] tidData = new byte[custom_tidLength];
                            System.arraycopy(data, pos, tidData, 0, tidData.length);
                            custom_sb.append("^").append("custom").append("=");
                            custom_sb.append(getTidPayload(tidData, 0, tidData.length));
                            Logger.log(3, false, "PCP", " tidData::tidLength = " + custom_tidLength + " ,tag = " + custom_sb.toString());
                        }
                        if (epcDecodeEnabled) {
                            final EPCData codec = EPCConvert.getInstance().decode(custom_sb.toString());
                            if (codec != null && !TextUtils.isEmpty(codec.getDecodeData())) {
                                custom_sb.append(";epcdc:").append(codec.getDecodeData());
                            }
                        }

                        if (isWriting) {
                            sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(custom_dBm));
                        } else {
                            if (isScanning) {
                                custom_sb.append(";loc:").append(SledUtil.dbmToPercent(custom_dBm));
                                sendCommand(0, 5, 0, custom_sb.toString());
                            } else {
                                byte phaseValue;
                                int frequencyValue;
                                int intValue;
                                if (isStopped) {
                                    phaseValue = (byte) (data[9 + returnFromRFID] & 0xFF);
                                    custom_sb.append(":pha:").append(phaseValue);
                                    Logger.log(3, false, "PCP", " CODE_E710_INVEN_DATA::mIsPhase");
                                }
                                if (isPaused) {
                                    byte[] frequencyValues = new byte[4];
                                    System.arraycopy(data, 10 + returnFromRFID, frequencyValues, 0, frequencyValues.length);

                                    frequencyValue = (frequencyValues[0] & 0xFF) + ((frequencyValues[1] & 0xFF) << 8) + ((frequencyValues[2] & 0xFF) << 16) + ((frequencyValues[3] & 0xFF) << 24);
                                    intValue = (int) (Math.log10(frequencyValue) + 1.0);

                                    int mFrequencyDigit = 10;
                                    if (intValue == 4) {
                                        mFrequencyDigit = 10;
                                    } else if (intValue == 5) {
                                        mFrequencyDigit = 100;
                                    } else if (intValue == 6) {
                                        mFrequencyDigit = 1000;
                                    }
                                    if (intValue >= 4) {
                                        custom_sb.append(":freq:");
                                        intValue = frequencyValue % mFrequencyDigit;
                                        frequencyValue = frequencyValue / mFrequencyDigit;

                                        final StringBuilder callbackValue = new StringBuilder(String.format("%d.%d", frequencyValue, intValue));
                                        frequency = callbackValue.toString();
                                        custom_sb.append(frequency);
                                    }
                                }
                                sendCommand(0, 18, 0, custom_sb.toString());
                            }
                        }
                        Logger.log(3, false, "PCP", " INVENTORY_CUSTOM_READ::TAG = " + custom_sb.toString());

                        break;
                    }
                    default:
                        break;
                }
        }
        return 0;
    }

/*
 * Builds the binary request frames for an RFID reader sled reached over a serial link, and returns
 * results that come back through shared state. Every request is a byte array that starts with 0x00
 * and a command byte, with multi-byte values packed by SledUtil.intToBytes4, and it goes out
 * through writeRequestFrame. Most operations follow one order: check isSledAvailable, set registers, reset
 * memValues and tag them with an operation type, clear pending operations, send, then start a
 * response thread. Setting queries read their answer from getDeviceName after
 * startIndySettingResponseThread returns, and channel queries read it from channelNames. Inventory
 * and stop also reset or begin inventory on the read thread before sending.
 */

    /**
     * Sends a 6-byte frame: 0x00, 0x19, then a 4-byte value of 1 when bState is true and 0
     * otherwise. nAction is not used in the frame. Returns true only when writeRequestFrame reports a
     * positive length.
     */
    protected boolean enableSelection(boolean bState, int nAction)
    {
        Logger.log(3, false, TAG, "enableSelectionE710");
        int nSize = 2;
        int nCmdID = 0;

        if( bState )
            nCmdID = 1;

        byte[] reqArray = new byte[nSize+4];

        reqArray[0] = (byte) 0x00;
        reqArray[1] = (byte) 0x19;

        byte[] cmd = SledUtil.intToBytes4(nCmdID);
        System.arraycopy(cmd, 0, reqArray, 2, cmd.length);

        return (writeRequestFrame(reqArray) > 0);
    }

    /**
     * Queries one slot by sending 0x00, 0x1C and the slot number, then waits on the setting
     * response thread and returns getDeviceName. On a failed send it restores register 0 from
     * getLastError and returns null, so null means either no sled, a failed send or no reply
     * string.
     */
    protected String getRegSettingInternal(byte mode)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingInternalE710");
        int len = -1;

        if (!isSledAvailable())
            return null;

        setRegister( 0x0200, 0 );
        len = writeRequestFrame(new byte[]{0x00, 0x1C, mode});
        if (len <= 0) {
            setRegister(0, getLastError());
            return null;
        }
        startIndySettingResponseThread(0);
        Logger.log(3, false, TAG, "end indyGetRegSettingInternalE710");

        if(getDeviceName() == null) {
            Logger.log(3, true, TAG, "indyGetRegSettingInternalE710::getResultString is NULL!!!");
            return null;
        }

        return getDeviceName();
    }

    /**
     * Walks slots 0 to 7 in order, issuing one getRegSettingInternal request per slot. A reply of
     * "1" means the slot holds a criterion, which is then read from getResultCallback. A reply of
     * "0" means an empty slot, and null means the query failed. Always returns a set, which is
     * empty when every slot is "0" or fails.
     */
    private SelectionCriterias readSelectionCriteria()
    {
        SelectionCriterias scs = new SelectionCriterias();
        String s = null ;
        BTCommand cmd = null;
        for(int i = 0; i < 8; i++)
        {

            s = getRegSettingInternal((byte)i);

            if(s != null && s.equals("1"))
            {
                cmd  = getResponseCallback();

                if(cmd != null)
                {
                    try {
                        Logger.log(3, true, TAG, "ADD CRITERIA TO LIST::type = " + cmd.getMemBank() + " ,mask = " + cmd.getMask() + " ,startPos = " + cmd.getStartPos() + " ,length = " + cmd.getLength() + " ,action = " + cmd.getAction());
                        scs.addCriteria( cmd.getMemBank(), cmd.getMask(), cmd.getStartPos(), cmd.getLength(), cmd.getAction() ) ;
                    }catch(StringIndexOutOfBoundsException ex) {
                        continue;
                    }
                } else
                    Logger.log(3, true, TAG, "CRITERIA is NULL");
            } else if (s != null && s.equals("0")) {
                Logger.log(3, true, TAG, "SUCCESS BUT NO CRITERIA");
                continue;
            } else if (s == null)
                Logger.log(3, true, TAG, "GET SELECTION FAILED");
        }
        return scs;
    }

    /**
     * With no criteria it returns 1 without sending anything, so an empty selection counts as
     * success. Otherwise each criterion becomes its own request with a slot index counting from 0.
     * Only the result of the last writeRequestFrame is returned, so an earlier failure is hidden when a
     * later one succeeds.
     */
    private int setSelection()
    {
        int nCmdID = 0x1D;
        int nRet = 1;

        if( selectionCriteria == null || selectionCriteria.getCriteria() == null || selectionCriteria.getCriteria().size() <= 0)
        {
            return nRet;
        }

        int nBankID = 0;
        int nIndex = 0, nFlag = 0;

        for (SelectionCriterias.Criteria criteria : selectionCriteria.getCriteria())
        {
            Logger.log(3,true, TAG, "setSelection::idx = "+nIndex+" ,action = " + criteria.getAction()
                    + " ,type = " + criteria.getMemType() + " ,startPos = " + criteria.getStartPos()
                    + " ,length = " + criteria.getMaskLength() + " ,bit cnt = " + criteria.getMaskBitCount()
                    + " ,mask = " + criteria.getMask());
            // The mask hex string is converted first because its byte length sets the frame size.
            byte[] bKillPw = SledUtil.hexToBytes(criteria.getMask());

            // Fixed header of 12 bytes plus the mask bytes. For a mask that converts to 2 bytes
            // the frame is 14 bytes, with the mask at offsets 12 and 13.
            byte[] reqArray = new byte[2+1+1+1+1+4+1+1+bKillPw.length];

            reqArray[0] = 0x00;
            reqArray[1] = (byte)nCmdID;

            // The index is cast to a byte, so the slot number wraps once it passes 255.
            reqArray[2] = (byte)nIndex;
            reqArray[3] = (byte)0x04;
            reqArray[4] = (byte)criteria.getAction();
            reqArray[5] = (byte)criteria.getMemType();

            byte[] cmd = SledUtil.intToBytes4(criteria.getStartPos());
            // The start position fills offsets 6 to 9, which is why the mask bit length goes at
            // offset 10.
            System.arraycopy(cmd, 0, reqArray, 6, cmd.length);

            reqArray[10] = (byte)criteria.getSelectMaskLengthBit();
            reqArray[11] = (byte)0x00;

            System.arraycopy(bKillPw, 0, reqArray, 12, bKillPw.length);

            nRet = writeRequestFrame(reqArray);
            nIndex++;
        }

        return nRet;
    }

    /**
     * Clears the local criteria list before sending command 0x34. The local list is therefore
     * empty even if the send fails, and the caller receives the raw writeRequestFrame result.
     */
    private int removeSelection()
    {
        Logger.log(3, false, TAG, "removeSelection");
        int i, nCmdID = 0x34;
        int nBankID = 0, nFlag = 0;
        int nRet = 0;

        if(selectionCriteria != null) {
            selectionCriteria.getCriteria().clear();
        }

        byte[] reqArray = new byte[2];

        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        return writeRequestFrame(reqArray);
    }

    /**
     * Starts an inventory without a count. skipRestart is stored in isStopped and forceStart in
     * isPaused, and isInventory is false here, unlike in inventoryWithCount. The last byte of the
     * 0x00 0x01 frame is 1 when connected and 0 otherwise.
     */
    protected int inventoryFlags(boolean isConnected, boolean isReading, boolean isWriting, boolean isScanning, boolean skipRestart, boolean forceStart)
    {
        Logger.log(3, false, TAG, "indyInventoryE710 2");

        if (!isSledAvailable())
            return -1;

        // Register 0 is refreshed from getLastError before the read thread is told an inventory is
        // beginning. The cast throws ClassCastException if readThread is not a SerialReadThread2.
        setRegister( 0, getLastError() );

        ((SerialReadThread2)readThread).clearCollections();

        setRegister(2, 0);
        // memValues is reset and typed 18 before the flags change, so replies to this inventory
        // are recorded under a fresh type.
        memValues.setDefaults();
        memValues.setRfCommand(18);

        this.isConnected = isConnected;
        this.isReading = isReading;
        this.isWriting = isWriting;
        this.isScanning = isScanning;
        isStopped = skipRestart;
        isPaused = forceStart;
        isInventory = false;

        operations.resetDefaults();

        int conn = 0;
        if( this.isConnected )
            conn = 1;
        writeRequestFrame(new byte[]{0x00, 0x01, (byte)conn});
        return 0;
    }

    /**
     * Same frame and set-up as inventoryFlags, but it marks isInventory true, clears the write,
     * scan, stop and pause flags, stores skipStop in isReading and keeps rssiThreshold for later
     * use.
     */
    protected int inventoryWithCount(boolean isConnected, boolean skipStop, int rssiThreshold)
    {
        Logger.log(3, false, TAG, "indyInventory 3");

        if (!isSledAvailable())
            return -1;

        setRegister( 0, getLastError() );

        ((SerialReadThread2)readThread).clearCollections();

        setRegister(2, 0);
        memValues.setDefaults();
        memValues.setRfCommand(18);

        this.isConnected = isConnected;
        isReading = skipStop;
        isWriting = false;
        isScanning = false;
        isStopped = false;
        isPaused = false;
        isInventory = true;
        this.rssiThreshold = rssiThreshold;

        int conn = 0;
        if( this.isConnected )
            conn = 1;
        operations.resetDefaults();
        writeRequestFrame(new byte[]{0x00, 0x01, (byte)conn});
        return 0;
    }

    /**
     * Refuses with -11 unless getLastError reports 0, 1 or 2, so a stop is only sent from those
     * states. The read thread's inventory is reset before the 0x00 0x02 frame is sent, so the
     * thread does not keep treating input as inventory data.
     */
    protected int stop() {
        Logger.log(3, false, TAG, "indyStopE710::GetState() = " + getLastError());

        if (!isSledAvailable())
            return -1;

        // check the current state
        if (getLastError() != 2
                && getLastError() != 0
                && getLastError() != 1)
            return -11;

        memValues.setDefaults();
        memValues.setRfCommand(1);
        setRegister(0, getLastError());

        ((SerialReadThread2)readThread).resetIgnoreAbort();

        writeRequestFrame(new byte[]{0x00, 0x02});
        return 0;
    }

    /**
     * Same shape as enableSelection: 0x00, 0x2F, then a 4-byte 1 or 0. Returns true only for a
     * positive writeRequestFrame length.
     */
    protected boolean enableFastId(boolean isEnable) {
        Logger.log(3, false, TAG, "enableFastIDE710");
        int nCmdID = 0;

        if (isEnable)
            nCmdID = 1;
        byte[] reqArray = new byte[6];

        reqArray[0] = (byte) 0x00;
        reqArray[1] = (byte) 0x2F;

        byte[] cmd = SledUtil.intToBytes4(nCmdID);

        System.arraycopy(cmd, 0, reqArray, 2, cmd.length);

        return (writeRequestFrame(reqArray) > 0);
    }

    /**
     * Nine-byte frame: 0x00, 0x4D, the low bytes of memBank, wordPtr and wordCount, then the 4-byte value
     * made from accessPwd. Values above 255 are truncated, so 0x105 is sent as 0x05.
     */
    protected boolean enableCustom(int memBank, int wordPtr, int wordCount, String accessPwd) {
        Logger.log(3, false, TAG, "enableCustomE710");
        int RetCode = -1;
        int nAccessPwd = SledUtil.makeAccessPwd(accessPwd);
        byte[] bWP = SledUtil.intToBytes4(nAccessPwd);
        byte[] reqArray = new byte[9];
        reqArray[0] = (byte) 0x00;
        reqArray[1] = (byte) 0x4D;
        reqArray[2] = (byte) (memBank & 0xFF);
        reqArray[3] = (byte) (wordPtr & 0xFF);
        reqArray[4] = (byte) (wordCount & 0xFF);
        System.arraycopy(bWP, 0, reqArray, 5, bWP.length);
        RetCode = writeRequestFrame(reqArray);
        Logger.log(3, true, TAG,"enableCustomE710::ret = " + RetCode);
        return (RetCode > 0);
    }
    /**
     * Stores its four arguments in the customRead fields instead of
     * putting them in the frame. It then sends the inventory start frame with the connection byte
     * always set to 1.
     */
    protected int inventoryCustomRead(int memBank, int wordPtr, int wordCount, String accessPwd)
    {
        Logger.log(3, false, TAG, "indyInventoryCustomReadE710");

        if (!isSledAvailable())
            return -1;

        customReadBank = memBank;
        customReadOffset = wordPtr;
        customReadCount = wordCount;
        customReadPassword = accessPwd;

        isWriting = false;

        isScanning = false;
        isStopped = false;
        isPaused = false;
        isInventory = false;

        // Register 0 gets a fixed value here instead of getLastError as in the other operations.
        setRegister( 0, 0xC8FFFF );
        setRegister(1, 0);

        operations.resetDefaults();

        memValues.setDefaults();
        memValues.setRfCommand(47);

        ((SerialReadThread2)readThread).resetIgnoreAbort();
        operations.resetDefaults();
        int conn = 1;
        writeRequestFrame(new byte[]{0x00, 0x01, (byte)conn});
        return 0;
    }
    /**
     * Twelve-byte frame: 0x00, 0x25, bank, 4-byte offset, 1-byte count, 4-byte access password.
     * nCount is masked to 8 bits, so 256 is sent as 0.
     */
    protected int read(int nBank, int nOffset, int nCount, String szPassword)
    {
        Logger.log(3, false, TAG, "indyReadE710");

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister(4, 0);
        operations.resetDefaults();

        memValues.setDefaults();
        memValues.setRfCommand(13);
        int nCmdID = 0x25;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );

        int nSize = 2+1+4+1+4;
        byte[] reqArray = new byte[nSize];

        reqArray[0] = (byte)0x00;
        reqArray[1] = (byte)nCmdID;
        reqArray[2] = (byte)(nBank & 0xFF);
        byte[] tmp = SledUtil.intToBytes4(nOffset);
        System.arraycopy(tmp, 0, reqArray, 3, tmp.length);
        reqArray[7] = (byte)(nCount & 0xFF);
        byte[] tmp2 = SledUtil.intToBytes4(nAccessPwd);
        System.arraycopy(tmp2, 0, reqArray, 8, tmp2.length);
        writeRequestFrame(reqArray);

        // The access response thread is started only after the request is sent.
        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Frame layout is 0x00, 0x26, bank, 4-byte offset, data bytes, 4-byte password. szData must be
     * a whole number of 4-character groups: "12345678" passes, while "123" returns -1 before any
     * register is set or anything is sent. operations and memValues are cleared even in that
     * rejected case.
     */
    protected int write(int nBank, int nOffset, String szData, String szPassword, int nMemType)
    {
        Logger.log(3, false, TAG, "indyWriteE710");

        if (!isSledAvailable())
            return -1;

        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(nMemType);

        int nCmdID = 0x26;
        int nAccessPwd = 0;
        int nDataLen = szData.length();
        if( (nDataLen % 4) != 0 )
            return -1;

        int nWordCnt = nDataLen / 4;

        nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        setRegister( 0, getLastError() );
        setRegister(8, 0);

        byte[] bWP = SledUtil.intToBytes4( nOffset );
        byte[] bWD = SledUtil.hexToBytes( szData );
        byte[] bAP = SledUtil.intToBytes4( nAccessPwd );

        byte[] reqArray = new byte[2+1+4+bWD.length+4];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = (byte)(nBank & 0xFF);

        System.arraycopy(bWP, 0, reqArray, 3, bWP.length);
        System.arraycopy(bWD, 0, reqArray, 7, bWD.length);
        // The password goes right after the variable-length data. With 4 data bytes it lands at
        // offsets 11 to 14.
        System.arraycopy(bAP, 0, reqArray, 7 + bWD.length, 4);

        writeRequestFrame(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Eight-byte frame: 0x00, 0x27, the two lock bytes exactly as passed, then the 4-byte access
     * password.
     */
    protected int lock(byte lockMask, byte lockAction, String szPassword)
    {
        Logger.log(3, false, TAG, "indyLockE710");

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister(0x10, 0);

        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(12);

        int nCmdID = 0x27;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );

        byte[] reqArray = new byte[2+1+1+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = lockMask;
        reqArray[3] = lockAction;

        System.arraycopy(bAccessPwd, 0, reqArray, 4, bAccessPwd.length);

        writeRequestFrame(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }


    /**
     * Ten-byte frame: 0x00, 0x28, the 4-byte kill password, then the 4-byte access password. The
     * two passwords are converted by different SledUtil helpers.
     */
    protected int kill(String szKillPassword, String szPassword)
    {
        Logger.log(3, false, TAG, "indyKillE710");

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister(0x20, 0);

        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(10);

        int nCmdID = 0x28;
        int nKillPwd = SledUtil.makeKillPwd( szKillPassword );
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        byte[] bKillPwd = SledUtil.intToBytes4( nKillPwd );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );

        byte[] reqArray = new byte[2+bKillPwd.length+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        System.arraycopy(bKillPwd, 0, reqArray, 2, bKillPwd.length);
        System.arraycopy(bAccessPwd, 0, reqArray, 2+bKillPwd.length, bAccessPwd.length);

        writeRequestFrame(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Same layout as write but with command 0x38 and memValues type 2. It has the same 4-character
     * length rule, and register 0x40 is set only after that check passes.
     */
    protected int blockWrite(int nBank, int nOffset, String szData, String szPassword)
    {
        Logger.log(3, false, TAG, "indyBlockWriteE710::szData = " + szData + " ,szData.length = " + szData.length());

        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );

        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(2);

        int nCmdID = 0x38;
        int nAccessPwd = 0;
        int nDataLen = szData.length();
        if( (nDataLen % 4) != 0 )
            return -1;

        int nWordCnt = nDataLen / 4;

        setRegister( 0x40, 0 );

        nAccessPwd = SledUtil.makeAccessPwd( szPassword );

        byte[] bWD = SledUtil.hexToBytes( szData );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );
        byte[] bWptr = SledUtil.intToBytes4( nOffset );

        byte[] reqArray = new byte[2+1+bWptr.length+bWD.length+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = (byte)(nBank & 0xFF);

        System.arraycopy(bWptr, 0, reqArray, 3, bWptr.length);
        System.arraycopy(bWD, 0, reqArray, 3+bWptr.length, bWD.length);
        System.arraycopy(bAccessPwd, 0, reqArray, 3+bWptr.length+bWD.length, bAccessPwd.length);

        writeRequestFrame(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Fifteen-byte frame: 0x00, 0x3A, bank, then offset, count and password as 4 bytes each at
     * offsets 3, 7 and 11. Unlike read, the count here is not cut to one byte.
     */
    protected int blockErase(int nBank, int nOffset, int nCount, String szPassword)
    {
        Logger.log(3, false, TAG, "indyBlockEraseE710");
        if (!isSledAvailable())
            return -1;
        setRegister( 0, getLastError() );
        setRegister( 0x80, 0 );
        operations.resetDefaults();

        memValues.setDefaults();
        memValues.setRfCommand(9);

        int nCmdID = 0x3A;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );

        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );
        byte[] bWOffset = SledUtil.intToBytes4( nOffset );
        byte[] nWordCnt = SledUtil.intToBytes4( nCount );

        byte[] reqArray = new byte[2+1+bWOffset.length+nWordCnt.length+bAccessPwd.length];
        reqArray[0] = 0x00;
        reqArray[1] = (byte)nCmdID;

        reqArray[2] = (byte)(nBank & 0xFF);

        System.arraycopy(bWOffset, 0, reqArray, 3, bWOffset.length);
        System.arraycopy(nWordCnt, 0, reqArray, 7, nWordCnt.length);
        System.arraycopy(bAccessPwd, 0, reqArray, 11, bAccessPwd.length);

        writeRequestFrame(reqArray);

        startAccessCmdResponseThreadE710(0);
        return 0;
    }

    /**
     * Twelve-byte frame built with a running index. Offset and mask are each packed as two
     * big-endian bytes, so an offset of 0x0102 becomes 0x01 then 0x02. Any bits above 16 are
     * dropped.
     */
    protected int blockPermaLock(int nBank, int nOffset, int nRFU_size, int nMask, String szPassword)
    {
        Logger.log(3, false, TAG, "indyBlockPermaLockE710");

        if (!isSledAvailable())
            return -1;

        setRegister( 0, getLastError() );
        setRegister( 0x100, 0 );
        operations.resetDefaults();

        memValues.setDefaults();
        memValues.setRfCommand(7);

        int nCmdID = 0x39;
        int nAccessPwd = SledUtil.makeAccessPwd( szPassword );
        byte[] bAccessPwd = SledUtil.intToBytes4( nAccessPwd );

        int nSize = 2+1+2+1+2+bAccessPwd.length;
        byte[] reqArray = new byte[nSize];
        int index = 0;

        reqArray[index++] = 0x00;
        reqArray[index++] = (byte)nCmdID;
        reqArray[index++] = (byte)(nBank & 0xFF);
        reqArray[index++] = (byte)((nOffset>>8) & 0xFF);
        reqArray[index++] = (byte)(nOffset & 0xFF);
        reqArray[index++] = (byte)(nRFU_size & 0xFF);
        reqArray[index++] = (byte)((nMask>>8) & 0xFF);
        reqArray[index++] = (byte)(nMask & 0xFF);

        // index is 8 at this point, so the password fills the last four bytes.
        System.arraycopy(bAccessPwd, 0, reqArray, index, bAccessPwd.length);

        writeRequestFrame(reqArray);

        startAccessCmdResponseThreadE710(0);

        return 0;
    }


    /**
     * Answers from values cached in deviceLink without sending any request. Returns null when the
     * sled is unavailable and an empty string for an unknown index.
     */
    protected String getSetting(int index)
    {
        Logger.log(3, false, TAG, "indyGetSettingE710");
        if (!isSledAvailable())
            return null;
        String szRet = "";

        switch(index)
        {
            case 5:
                szRet = String.format( "%d", deviceLink.getContinueMode() );
                break;
            case 17:
                szRet = String.format( "%d", deviceLink.getRssiTracking() );
                break;
            case 21:
                szRet = "5.80.27.15";
                break;
            case 25:
                szRet = String.format( "%d", deviceLink.getInventorySessionTarget() );
                break;
            case 38:
                szRet = String.format( "%d", deviceLink.getSession() );
                break;
            case 39:
                szRet = String.format( "%d", deviceLink.getSelectionFlag() );
                break;
            case 45:
            {
                // big-endian bytes of the flags, shown as hex
                byte [] flag3 = new byte[4];
                // Writes the least significant byte at position 3. For example, flags 0x0102 give
                // bytes 00 00 01 02.
                for( int i = 0, tmp = deviceLink.getAccessPassword(), pos = 3; i < 4; i++, pos-- )
                {
                    flag3[pos] =  (byte)(0x000000FF & (tmp >> (8*i)));
                }
                // Flags of zero or below are reported as "0" rather than as hex.
                if( deviceLink.getAccessPassword() > 0 )
                    szRet = String.format( "%s", SledUtil.bytesToHex(flag3) );
                else
                    szRet = String.format( "0" );
                break;
            }
            case 50:
                szRet = String.format( "%d", deviceLink.getINVTimeout() );
                break;
            case 51:
                szRet = String.format( "%d", deviceLink.getAccessTimeout() );
                break;
            case 52:
                szRet = String.format( "%d", deviceLink.getIdleTime() );
                break;
            case 61:
                szRet = String.format( "%d", deviceLink.getHopping() ? 1 : 0 );
                break;
            case 62:
                szRet = String.format( "%d", deviceLink.getChannelNumber() );
                break;
            case 63:
                szRet = String.format( "%d", deviceLink.getSimpleMode() );
                break;
            default:
                break;
        }
        return szRet;
    }

    /**
     * Maps each supported menu to a two-byte request. Any other menu returns -1 without sending.
     * The reply text from getDeviceName is parsed with strToInt2, and -1 is returned when no reply
     * string is present.
     */
    protected int getOemSetting(int menu)
    {
        Logger.log(3, false, TAG, "indyGetOemSettingE710");

        if (!isSledAvailable())
            return -1;

        int len;

        setRegister( 0, getLastError() );
        setRegister(2048, 0);
        memValues.setDefaults();
        memValues.setRfCommand(menu);

        switch (menu) {
            case 11:
                len = writeRequestFrame(new byte[]{0x00, 0x23});
                break;
            case 24:
                len = writeRequestFrame(new byte[]{0x00, 0x06});
                break;
            case 44:
                len = writeRequestFrame(new byte[]{0x00, 0x3C});
                break;
            case 68:
                len = writeRequestFrame(new byte[]{0x00, 0x44});
                break;
            default:

                setRegister( 0, getLastError() );
                return -1;
        }

        if( len <= 0 )
        {
            setRegister( 0, getLastError() );
            return -1;
        }

        startIndySettingResponseThread(0);
        Logger.log(3, false, TAG, "end indyGetOemSettingE710");

        if(getDeviceName() == null)
        {
            return -1;
        }
        else
        {
            return SledUtil.strToInt2(getDeviceName());
        }
    }
    /**
     * Clears channelNames before sending 0x00 0x36, so the list holds only this reply. The 400
     * passed to the response thread gives the multi-part channel reply time to arrive. Returns 0
     * after a positive send and -1 otherwise.
     */
    protected int fetchEnableChannels()
    {
        int len = -1;
        setRegister( 0, getLastError() );
        memValues.setDefaults();
        memValues.setRfCommand(0);
        setRegister( 0x0200, 0 );
        channelNames.clear();
        len = writeRequestFrame(new byte[]{0x00, 0x36});
        if( len <= 0 )
        {
            setRegister( 0, getLastError() );
            return -1;
        }
        startIndySettingResponseThread(400);

        Logger.log(3, false, TAG,"end internalGetRegEnableChannelE710");
        if (len > 0)
            return 0;
        return -1;
    }
    /**
     * Same as fetchEnableChannels but sends 0x00 0x35 for the default channel list.
     */
    protected int fetchDefaultChannels()
    {
        int len = -1;
        setRegister( 0, getLastError() );
        memValues.setDefaults();
        memValues.setRfCommand(0);
        setRegister( 0x0200, 0 );
        channelNames.clear();
        len = writeRequestFrame(new byte[]{0x00, 0x35});
        if(len <= 0)
        {
            setRegister( 0, getLastError() );
            return -1;
        }
        startIndySettingResponseThread(400);

        Logger.log(3, false, TAG,"end internalGetRegDefaultChannelsE710");
        if (len > 0)
            return 0;
        return -1;
    }

    /**
     * Copies channelNames into a new array after a successful fetch, and returns null when the
     * fetch fails.
     */
    protected String[] getRegDefaultChannels()
    {
        Logger.log(3, false, TAG,"indyGetRegDefaultChannelsE710");
        if(fetchDefaultChannels() == 0) {
            String channels[] = new String[channelNames.size()];
            for (int i = 0; i < channelNames.size(); i++) {
                channels[i] = channelNames.get(i);
            }
            return channels;
        }
        return null;
    }

    /**
     * Returns an empty array rather than null when the fetch succeeds but no channel names arrive.
     */
    protected String[] getRegEnableChannels()
    {
        Logger.log(3, false, TAG, "indyGetRegEnableChannelE710");

        if(fetchEnableChannels() == 0) {

            String channels[] = new String[channelNames.size()];

            for (int i = 0; i < channelNames.size(); i++) {
                channels[i] = channelNames.get(i);
            }
            return channels;
        }
        return null;
    }

    /**
     * Six-byte frame: 0x00, 0x24, then the region as 4 bytes. It marks channelTableSet before
     * sending, whatever writeRequestFrame returns.
     */
    private int setRegion(int region)
    {
        int len;

        channelTableSet = true;
        byte[] tmp = SledUtil.intToBytes4(region);
        byte[] buff = new byte[2+tmp.length];

        buff[0] = (byte) 0x00;
        buff[1] = (byte) 0x24;

        System.arraycopy(tmp, 0, buff, 2, tmp.length);
        len = writeRequestFrame(buff);
        return len;
    }

    /**
     * Scales each channel string by its digit count. "9025" has 4 digits and becomes "902500",
     * "91475" has 5 and becomes "914750", and any other length is kept as is. Integer.parseInt
     * throws NumberFormatException on non-numeric text.
     */
    private String[] convertChannels(String[] channels)
    {
        int multiply = 1;
        String[] converted = new String[channels.length];

        for(int i = 0; i < channels.length; i++)
        {
            if(channels[i].length() == 4) multiply = 100;
            else if(channels[i].length() == 5) multiply = 10;
            else multiply = 1;

            int temp = (Integer.parseInt(channels[i])) * multiply;
            converted[i] = String.valueOf(temp);    //set the converted [String Type] value into the Converted array

            Logger.log(0, true, TAG, "Channel(int) = " + temp + " ,Channel(str) = " + converted[i] + " ,channels["+i+"] = " + channels[i] + " ,Convert Channels["+i+"]" + converted[i] );

        }

        return converted;
    }

    /**
     * Returns -3 for a missing or empty channel table, or for a region outside 0 to 39. The region
     * frame is sent first, then the channels are converted and deviceLink is updated with both.
     * Only then is the channel table frame sent.
     */
    protected int setRegSetting(int sendCmdId, int region, String[] channels)
    {
        int len = 0;
        Logger.log(3, false, TAG, "indySetRegSettingE710 1");

        if (!isSledAvailable())
            return -1;

        if( channels == null || channels.length == 0) {
            Logger.log(3,true, TAG, "no channel table");
            return -3;
        }

        if(region <= 39 && region >= 0) {

            setRegister( 0, getLastError() );
            memValues.setDefaults();
            memValues.setRfCommand(sendCmdId);
            setRegister(0x400, 0);

            setRegion(region);

            String[] temp = convertChannels(channels);
            sendCommand(0, 21, 0, (Object) null);
            deviceLink.setGlobalBand(region);
            deviceLink.setEnableChannelSetting(temp);
            int nLen = temp.length;
            // Four header bytes plus 4 bytes per channel, so two channels give a 12-byte frame.
            // The channel count is masked to one byte.
            byte[] reqArray = new byte[4 + nLen*4];

            reqArray[0] = (byte) 0x00;
            reqArray[1] = (byte) 0x37;

            reqArray[2] = (byte)(region&0xFF);
            reqArray[3] = (byte)(nLen&0xFF);

            int nPos = 4;
            byte[] temp2 = null;

            for(int i = 0; i < nLen; i++)
            {
                int nValue = SledUtil.strToInt2(temp[i]);
                temp2 = SledUtil.intToBytes4(nValue);

                System.arraycopy(temp2, 0, reqArray, nPos, temp2.length);
                nPos+=4;
            }

            writeRequestFrame(reqArray);
            startIndySettingResponseThread(0);

            if( len==0 )
                len++;
            return (len > 0) ? 0:-1;
        }
        else {
            Logger.log(0, true,TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return -3;
        }
    }
    /**
     * Maps each supported menu to a two-byte read. An unknown menu leaves len at 0 and so returns
     * -1 without sending. Menu 36 waits 700 on the response thread, and every other menu waits 0.
     * The reply string is parsed to an int, and -1 is returned when it is absent.
     */
    protected int getRegSetting(int menu)
    {
        Logger.log(3, false, TAG, "indyGetRegSettingE710");

        if (!isSledAvailable())
            return -1;

        int len = 0;

        setRegister( 0, getLastError() );
        memValues.setDefaults();
        memValues.setRfCommand(menu);
        setRegister(0x0200, 0);

        switch (menu) {
            case 19:
                len = writeRequestFrame(new byte[]{0x00, 0x10});
                break;
            case 22:
                len = writeRequestFrame(new byte[]{0x00, 0x00});
                break;
            case 25:
                len = writeRequestFrame(new byte[]{0x00, 0x08});
                break;
            case 31:
                len = writeRequestFrame(new byte[]{0x00, 0x04});
                break;
            case 33:
                len = writeRequestFrame(new byte[]{0x00, 0x0A});
                break;
            case 36:
                len = writeRequestFrame(new byte[]{0x00, 0x1E});
                break;
            case 38:
                len = writeRequestFrame(new byte[]{0x00, 0x14});
                break;
            case 39:
                len = writeRequestFrame(new byte[]{0x00, 0x16});
                break;
            case 40:
                len = writeRequestFrame(new byte[]{0x00, 0x0C});
                break;
            case 51:
                len = writeRequestFrame(new byte[]{0x00, 0x12});
                break;
            case 52:
                len = writeRequestFrame(new byte[]{0x00, 0x0E});
                break;
            default:
                break;
        }

        if( len <= 0 ) {
            setRegister(0, getLastError());
            return -1;
        }
        int nDelay = 0;
        if( menu == 36 )
        {
            nDelay = 700;
        }
        startIndySettingResponseThread(nDelay);

        Logger.log(3, false, TAG, "end indyGetRegSettingE710");

        if(getDeviceName() == null)
        {
            return -1;
        }
        else
        {
            return SledUtil.strToInt2(getDeviceName());
        }
    }


/*
 * Sends settings and commands to a sled reader over a serial link and turns the replies into int
 * or string results. Every entry method first checks isSledAvailable, then clears memValues and
 * records the register or command id. It then builds a byte frame and sends it through writeRequestFrame,
 * writeCommand, writeDirectCommand, writeData or one of the writeRequest methods. After a
 * successful send, most paths start a response thread and take their result from getDeviceName:
 * null maps to -1, and any other text is parsed. Settings are stored in the shared settings object
 * before the frame goes out, so settings holds the requested value even if the send then fails.
 * Incoming data is read by one SerialReadThread2 that reports through serialHandler.
 */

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
                deviceLink.setContinueMode(intValue);
                break;
            case 17:
                deviceLink.setRssiTracking(intValue);
                break;
            case 45:
                // Cleared first, so a value that is not exactly eight characters leaves the
                // password at 0 rather than at its previous value.
                deviceLink.setAccessPassword(0);

                // the new password is 4 bytes given as 8 hex digits
                if (value.length() == 8) {
                    byteBuffer = SledUtil.hexToBytes(value);

                    // Packs the four bytes big-endian. The 0xFF mask stops sign extension:
                    // "00800000" gives byte[1] = -128, which adds 0x00800000 (8388608). Without
                    // the mask it would add 0xFF800000.
                    temp = ((byteBuffer[0] & 0x000000FF) << 24) + ((byteBuffer[1]
                            & 0x000000FF) << 16) + ((byteBuffer[2] & 0x000000FF) << 8) + (byteBuffer[3]
                            & 0x000000FF);
                    deviceLink.setAccessPassword(temp);
                }
                break;
            case 50:
                deviceLink.setINVTimeout(intValue);
                break;
            case 63:
                deviceLink.setSimpleMode(intValue);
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
     * = 0, a selector in byte 1, then the parameter bytes, and sends it with writeRequestFrame. Callers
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
        memValues.setDefaults();

        Object reader = null;
        byte[] byteBuffer;

        memValues.setRfCommand(oemSettingId);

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

                deviceLink.setGlobalBand(intValue);

                byteBuffer = SledUtil.intToBytes4(intValue);

                // The frame is two header bytes plus however many bytes intToBytes4 yields; with
                // four value bytes it is six bytes long.
                cmdBuffer = new byte[2 + byteBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 36;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
                Logger.log(3, false, TAG, "mSettings.nGlobalBand = " + intValue);

            }
            break;

            case 24:
            {

                deviceLink.setLinkProfile(intValue);
                Logger.log(3, false, TAG, "mSettings.setLinkProfile = " + intValue);

                byteBuffer = SledUtil.intToBytes4(intValue);

                int cmdBufferLength = 2 + byteBuffer.length;
                byte[] cmdBuffer = new byte[cmdBufferLength];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 7;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 43:
            {
                deviceLink.setPowerLimitation(intValue);
                Logger.log(3, false, TAG, "mSettings.setPowerLimitation = " + intValue);

                byteBuffer = SledUtil.intToBytes4(intValue);

                // The length is fixed at 6, so the copy at offset 2 fits only if intToBytes4
                // yields at most four bytes; more would throw ArrayIndexOutOfBoundsException.
                int cmdBufferLength = 6;
                byte[] cmdBuffer = new byte[cmdBufferLength];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 61;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 68:
            {
                deviceLink.setLBTMode(intValue);
                byte[] cmdBuffer = new byte[3];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 69;
                // This id carries a single parameter byte, so the frame is three bytes long.
                cmdBuffer[2] = SledUtil.intToHexByte(intValue);

                nResult = writeRequestFrame(cmdBuffer);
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

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 75:
            {
                // Header only: this id ignores value and sends no parameter.
                byte[] cmdBuffer = new byte[2];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 27;
                nResult = writeRequestFrame(cmdBuffer);
            }
            break;

            default:
                break;

        }

        Logger.log(3, false, TAG, "indySetSettingE710::nResult = " + nResult);
        // Only a negative writeRequestFrame result is a failure here, so 0 counts as success, unlike in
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
        memValues.setDefaults();
        memValues.setRfCommand(regId);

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
        memValues.setDefaults();
        memValues.setRfCommand(regId);

        nResult = 0;
        mValue = SledUtil.strToIntWithDefault(a, 0);

        Object rsc = null;

        // Set before the switch, so it applies even to an unknown id that sends nothing.
        setRegister(1024, 0);
        switch (regId) {
            case 19:
            {
                deviceLink.setDwelltime(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 17;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 25:
            {
                deviceLink.setInventorySessionTarget(mValue);

                byte[] cmdBuffer;
                // Encodes the value read back from settings after the store, not mValue directly.
                byte[] valueBuffer = SledUtil.intToBytes4(deviceLink.getInventorySessionTarget());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 9;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);


                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 27:
            {
                // c and d are parsed with strToInt2, not the defaulting parser. The result of
                // sendSelectCondition decides success in the same way as writeRequestFrame does for the
                // other ids.
                buildSelectCondition(mValue, b, SledUtil.strToInt2(c), SledUtil.strToInt2(d));
                nResult = removeSelection();
            }
            break;
            case 31:
            {
                deviceLink.setPowerLevel(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 5;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 33:
            {
                // b and c are parsed twice: once for settings and once for the frame below; both
                // parses default to 0.
                deviceLink.setMinQValue(SledUtil.strToIntWithDefault(b, 0));
                deviceLink.setStartQValue(mValue);
                deviceLink.setMaxQValue(SledUtil.strToIntWithDefault(c, 0));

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

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 38:
            {
                deviceLink.setSession(mValue);

                byte[] cmdBuffer;
                // Encodes the stored value back from settings rather than mValue, as ids 25, 39
                // and 51 do.
                byte[] valueBuffer = SledUtil.intToBytes4(deviceLink.getSession());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 21;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;
            case 39:
            {
                deviceLink.setSelectionFlag(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(deviceLink.getSelectionFlag());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 23;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);

            }
            break;
            case 40:
            {
                deviceLink.setToggle(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 13;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);

            }
            break;
            case 51:
            {
                deviceLink.setAccessTimeout(mValue);

                byte[] cmdBuffer;
                byte[] valueBuffer = SledUtil.intToBytes4(deviceLink.getAccessTimeout());

                cmdBuffer = new byte[2 + valueBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 19;

                System.arraycopy(valueBuffer, 0, cmdBuffer, 2, valueBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;

            case 52:
            {
                deviceLink.setIdleTime(mValue);

                byte[] cmdBuffer;
                byte[] byteBuffer = SledUtil.intToBytes4(deviceLink.getIdleTime());

                cmdBuffer = new byte[2 + byteBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 15;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
            }
            break;

            case 61:
            {
                String sValue = a;

                // a itself is compared here, so a null a throws NullPointerException. Any text
                // other than "1" or "0" leaves the GPIO flag unchanged but still sends mValue.
                if (sValue.equals("1")) {
                    deviceLink.setHopping(true);
                } else if (sValue.equals("0")) {
                    deviceLink.setHopping(false);
                }

                byte[] byteBuffer = new byte[3];
                byteBuffer[0] = 0;
                byteBuffer[1] = 67;
                // The cast keeps the low 8 bits of mValue; a value that cannot be parsed is sent
                // as 0.
                byteBuffer[2] = (byte) mValue;

                nResult = writeRequestFrame(byteBuffer);

            }
            break;

            case 62:
            {
                deviceLink.setChannelNumber(mValue);

                byte[] cmdBuffer;
                byte[] byteBuffer = SledUtil.intToBytes4(mValue);

                cmdBuffer = new byte[2 + byteBuffer.length];
                cmdBuffer[0] = 0;
                cmdBuffer[1] = 65;

                System.arraycopy(byteBuffer, 0, cmdBuffer, 2, byteBuffer.length);

                nResult = writeRequestFrame(cmdBuffer);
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

        memValues.setDefaults();
        memValues.setSdCommand(cmd);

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

        memValues.setDefaults();
        memValues.setSdCommand(cmd);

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

        memValues.setDefaults();
        memValues.setSdCommand(cmd);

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

        memValues.setDefaults();
        memValues.setSdCommand(cmd);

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
        result = sendCommandByte(cmd);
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

        memValues.setDefaults();
        memValues.setSdCommand(cmd);

        int result = 0;

        switch (cmd) {
            case -128:
            {
                setRegister(65792, 0);

                // the command byte is followed by four parameter bytes
                byte[] paramBytes = getCurrentTime();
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
                sendCommandByte((byte) -77);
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

                result = sendCommandByte(cmd);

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

                result = writeCommand(cmd);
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
            result = sendCommandByte(cmd);
        } else
            result = writeCommand(cmd);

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

        memValues.setDefaults();
        memValues.setSdCommand(cmd);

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

        memValues.setDefaults();
        memValues.setSdCommand(cmd);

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
        memValues.setDefaults();
        memValues.setRfCommand(regId);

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

        readThread = new SerialReadThread2(this, serialHandler);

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
        if (deviceLink == null) return false;
        deviceLink.setDefault();
        selectParam.setDefault();

        indySetRegSetting(33, Integer.toString(deviceLink.getStartQValue()), Integer.toString(deviceLink.getMinQValue()), Integer.toString(deviceLink.getMaxQValue()), "0");
        SledUtil.sleep(20L);
        indySetRegSetting(19, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(31, Integer.toString(deviceLink.getPowerLevel()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(40, Integer.toString(deviceLink.getToggle()), null, null, "0");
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

        indySetRegSetting(33, Integer.toString(deviceLink.getStartQValue()), Integer.toString(deviceLink.getMinQValue()), Integer.toString(deviceLink.getMaxQValue()), "0");
        SledUtil.sleep(20L);
        indySetRegSetting(19, Integer.toString(deviceLink.getDwelltime()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(31, Integer.toString(deviceLink.getPowerLevel()), null, null, "0");
        SledUtil.sleep(20L);
        indySetRegSetting(40, Integer.toString(deviceLink.getToggle()), null, null, "0");
        SledUtil.sleep(20L);
        setSetting2(25, getSetting2(25));
        SledUtil.sleep(20L);

        // The null checks are ordered so that getCriteria is never called on a null
        // selectionCriteria; an empty criteria list skips applySelection.
        if (selectionCriteria == null || selectionCriteria.getCriteria() == null || selectionCriteria.getCriteria().size() <= 0) return;

        writeSelections();
    }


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
        retryCount = 0;
        setBlocked(false);
        frameSequence = 0;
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

        if (selectParam == null) {
            this.selectParam = new SelectParam();
        }

        if (dataReader == null) {
            this.dataReader = new SbParser();
        }

        if (sbPacketBuilder == null) {
            this.sbPacketBuilder = new SBBarcodePacketBuilder();
        }

        this.context = context;
        this.handler = handler;

        // The bridge is reused across sessions; attach swaps in the new context and keeps
        // serialHandler.
        if (bridgeHandler == null) {
            bridgeHandler = new SelectionStore(this.context, serialHandler);
        } else {
            bridgeHandler.attach(this.context, serialHandler);
        }

        bridgeHandler.start();

        // callbackWrapper is only restarted while isRunning is false, that is, while pauseBarcode has
        // not released it.
        if (this.isRunning == false) {

            if (callbackWrapper == null) {
                callbackWrapper = new BarcodeScanner(this.context, this);
            } else {
                callbackWrapper.reset(this.context, this);
            }

            callbackWrapper.start();
            // Starts with no resume listener; resumeBarcode installs one only when it has to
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

        retryCount = 0;
        setBlocked(false);
        frameSequence = 0;
        channelTableSet = false;

        pendingFrames = new CopyOnWriteArrayList<>();

        channelNames = new ArrayList<String>();

        memValues = new MemoryValues();
        operations = new OperationStats();
        macCommands = new MacCommandBuilder();
        deviceLink = new ReaderSettings();
        selectParam = new SelectParam();
        dataReader = new SbParser();
        sbPacketBuilder = new SBBarcodePacketBuilder();

        setDeviceName("-1");

        this.context 		= context;
        this.handler 		= handler;

        bridgeHandler = new SelectionStore(this.context, serialHandler);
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
    protected boolean resumeBarcode(BCResumeListener listener) {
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
     * Counterpart of resumeBarcode: it stops and releases callbackWrapper and returns true if
     * one existed, false if not. Either way isRunning becomes true, so reInit will not restart the
     * wrapper.
     */
    @Override
    protected boolean pauseBarcode() {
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
     * stops before the two checksum bytes, so it is len - 9 bytes long. A frame with no payload
     * gives null.
     */
    private String getRtcPayload(byte[] data) {
        Logger.log(3, false, TAG, "getRtcPayload");
        if (data == null || data.length == 0) return null;

        // Example: bytes 3 and 4 of 0x00 and 0x0D give len 13, which leaves a 4-byte payload.
        int len = (int)(data[4]) & 255;
        len += (((int)data[3] & 255) * 256);
        if (len <= 9) return null;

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
    protected int writeResponseFrame(byte[] response) {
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
     * Works like writeResponseFrame but with frame type 0x01; returns -1 when the sled is not open and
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
        byte[] temp = sbPacketBuilder.buildPacket(command);
        return sendFrame(temp);
    }

    protected int writeRequestWithData(byte command, byte[] payload) {
        if (isSledAvailable() == false)
            return -1;

        byte[] temp = sbPacketBuilder.buildPacketWithPayload(command, payload);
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
            if( set>0 ) retryCount |= set;
            if( clr>0 ) retryCount &= ~clr;
        }

        // Every state change also clears the hot-swap flag.
        clearHotswap();

        Logger.log(3, false, TAG, "SetState = "+retryCount);
    }

    /*
     * <p>Returns the current reader state bits
     */
    @Override
    protected int getLastError() {
        int ret;
        synchronized (operationLock) {
            ret = retryCount;
        }

        return ret;
    }

    @Override
    protected int getBarcodeState() {
        synchronized (lock) {
            return stateCode;
        }
    }

    @Override
    protected void setBarcodeState(int code) {
        Logger.log(3, false, TAG, "SetBCState");

        synchronized (lock) {
            stateCode = code;
        }

        Logger.log(3, false, TAG, "SetState = "+stateCode);
    }

    /**
     * Reports the flag set by setBlocked, which the constructor and reInit set to false.
     */
    protected boolean isBlocked() {
        return blocked;
    }

    private void setBlocked(boolean blocked) {
        this.blocked = blocked;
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

        dataReader.parseBarcodeData(response);
        int messageType = dataReader.getResult();

        if (messageType == 0) {
            // With flag bit 0 set, the reply is dropped and the registers stay as they are.
            if ((dataReader.getStatus() & 1) == 1) {
                return ret;
            }

            int realtedCommand = dataReader.getType();

            switch (realtedCommand) {
                case 0x05:
                    // Forwards the payload and returns at once, leaving the register flags set.
                    sendCommand(0x04, 0x58, 0, (Object) dataReader.getBarcodeData());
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
                    dataReader.getReasonOfNak();
                    setDeviceName(Integer.toString(messageType));
                    break;

                case 0x0C:
                    sendCommand(0x04, 0x58, -32, (Object) null);
                    setDeviceName(Integer.toString(messageType));
                    break;

                case 0x09:
                    setDeviceName(dataReader.getRevision());
                    break;

                case 0x02:
                    setDeviceName(Integer.toString(messageType));

                    dataReader.getSupportedBaudrate();
                    dataReader.getSupportedParity();

                    dataReader.getSupportedOption();
                    dataReader.getSupportedCmds();
                    break;

                case 0x08:
                    // Mode 0 also resets memValues; the stored name is the parsed value, not the
                    // result code.
                    if (dataReader.getRequestParam() == 0)
                        memValues.setDefaults();
                    setDeviceName(Integer.toString(dataReader.getRequestParamData()));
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
            if ((dataReader.getStatus() & 3) != 2) {
                setRegister(0, getLastError());
            }
        } else {
            // A non-zero result clears every set flag, and no name is stored beyond the "-1"
            // reset.
            setRegister(0, getLastError());
        }

        return ret;
    }


/*
 * Interprets device replies and runs a one-shot timeout for pending work. analyzeResponse takes
 * the command code from getLastError, checks that the reply has at least six bytes and that byte 5
 * matches that code, then turns the reply into a string with one of several extractors and stores
 * it with setDeviceName. Codes it does not list fall to a generic payload path. Callers reading
 * the stored string see "-1" for a rejected reply, "-5" when isConnected reports no connection, or
 * the extracted value. scheduleTimeout arms a Timer whose task calls onTimeout, and cancelTimeout
 * disarms it.
 */

    /**
     * Decodes the reply to the most recently recorded command and publishes the outcome through
     * setDeviceName rather than the return value. The branch is chosen from getLastError(), not
     * from bytes in the reply, so the reply must belong to that command; isValidCommand on byte 5
     * is the guard for that. A branch that fails the guard returns at once, leaving the published
     * value at "-1" and skipping the setRegister call at the end.
     */
    protected int analyzeResponse(byte[] rsdata){
        int returnValue = 0;
        // Example: if getLastError() returns 66112, the first branch runs and the reply is read
        // with getResult; a value matching none of the listed codes reaches the final else.
        int commandCode = getLastError();

        final byte[] data = rsdata;

        // Reset before any branch so an early return leaves "-1" published instead of the value
        // from the previous reply.
        setDeviceName("-1");

        Logger.log(3, false, TAG, "analyzeSD::state = " + commandCode);

        if(commandCode == 66112){

            // The length test comes first and || short-circuits, so data[5] is never read from a
            // reply shorter than six bytes; a five-byte reply returns 0 here with "-1" still
            // published. The same guard opens every branch below.
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // For this code and the two that follow, the result is taken with getResult and
            // published without the isConnected test that most later branches use.
            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if(commandCode == 66128){

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if(commandCode == 66144){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 65552){

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Needs at least eight bytes, stricter than the six-byte guard: a seven-byte reply
            // passes validation but skips detectSledType and still publishes "0".
            if(data != null && data.length > 7) {
                // Detect sled type.
                detectSledType(data[6]);
            }

            // The reply's content is not published here; "0" is stored as soon as the guard
            // passes.
            String returnValues = "0";
            setDeviceName(returnValues);
        }
        else if (commandCode == 66640) {
            // This command goes out before the reply is checked, so it is sent even when the guard
            // below fails and the method returns early.
            sendCommand((byte) 0x04, (byte)0x5A,(short) 0x00, (Object) null);

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 65568){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Like the 65552 branch minus sled detection: only the guard decides, then "0" is
            // stored.
            String returnValues = "0";
            setDeviceName(returnValues);
        }
        else if (commandCode == 65584){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Unlike the getResult branches, this one publishes getPayload, again without first
            // consulting isConnected.
            String returnValues = this.getPayload(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 66448){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            String returnValues = this.getResult(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 66064){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // The sled type comes from getSledType, state held outside this reply, so the same
            // reply is published differently depending on it.
            int respType = getSledType();

            if (respType == 1){
                // When the type is 1 the published value comes from getSledChargeInfo, and the
                // reply bytes serve only the guard above.
                String sledChargeStatus = getSledChargeInfo();

                Logger.log(3, false, TAG, "Analyze IN analyzeSD::state = " + sledChargeStatus);
                setDeviceName(sledChargeStatus);
            }else{
                // Any other type publishes the reply's own payload; both paths log the value at
                // level 3 before storing it.
                String returnValues = this.getPayload(data);
                Logger.log(3, false, TAG, "Analyze OUT analyzeSD::state = " + returnValues);
                setDeviceName(returnValues);
            }
        }
        else if (commandCode == 66944) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // Guarded payload with no connection test, the same handling as 65584.
            String returnValues = this.getPayload(data);
            setDeviceName(returnValues);
        }
        else if (commandCode == 66080) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            // From here on most branches share one shape: after the guard, isConnected(data)
            // decides between publishing an extracted value and the string "-5". Only the
            // extractor differs; this code and 65616, 66400 and 66560 use getVersionPayload.
            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                // Integer.toString(-5) yields "-5", the value published whenever isConnected
                // reports false in any branch.
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        }
        else if (commandCode == 65616) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66832) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // The four codes 66832, 66864, 66896 and 66928 read the reply with
                // getPresetPayload.
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66864) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66896) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66928) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPresetPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66400) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66560) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getVersionPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66704) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // getPayload is the extractor for this and the other connected-payload codes such
                // as 66672, 65632 and 65648.
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66672) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65632) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65648) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65664) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65680) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66384) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66048) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65792) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // Codes handled like this one only confirm the operation: a connected reply
                // publishes "0" and its payload is not read.
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65808) {

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66688) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66656) {
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 65824){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 65888){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 66576){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 66592){

            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 67344){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 67360){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66816){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66848){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66880){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 66912){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66336){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if(commandCode == 65904){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65920){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66368){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65936){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = getPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65872){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66352){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65840){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = "0";
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 65856){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // The only branch that reads the reply with getRtcPayload.
                String returnValues = getRtcPayload(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66160){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                // The codes 66160 through 66320 use getResult like the first branches, but only
                // after isConnected passes.
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66176){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66192){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66304){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        } else if (commandCode == 66320){
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getResult(data);
                setDeviceName(returnValues);
            } else {
                String returnValues = Integer.toString(-5);
                setDeviceName(returnValues);
            }
        }
        else {

            // Fallback for every code not listed above: same guard, then getPayload if connected
            // or "-5" if not, so a new code needs its own branch only when it must be read
            // differently.
            if (data.length < 6 || !this.isValidCommand(commandCode, data[5]))
                return returnValue;

            if (isConnected(data)) {
                String returnValues = this.getPayload(data);

                setDeviceName(returnValues);

            } else {
                String returnValues = Integer.toString(-5);

                setDeviceName(returnValues);

            }
        }

        // Only reached when no branch returned early, so register 0 is written just for replies
        // that passed the length and isValidCommand checks; it is given getLastError() read again
        // at this point.
        setRegister(0, getLastError());

        // Never changed above, so callers always get 0 and must read the published value or
        // register 0 to learn the outcome.
        return returnValue;
    }

    /**
     * Arms a one-shot timeout; calling it again restarts the countdown instead of adding a second
     * timer, because the old one is cancelled first.
     */
    private void scheduleTimeout() {
        // Without this the previous Timer's thread would stay alive and could still fire onTimeout
        // after the new one is armed.
        cancelTimeout();
        // run() executes on the Timer's own background thread, so onTimeout and everything it
        // calls run off the caller's thread.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                onTimeout();
            }
        };
        // A cancelled Timer rejects new tasks, so a fresh Timer, with its own thread, is made each
        // time.
        timeoutTimer = new Timer();
        // Fires once after BTSettings.getScheduleDelay() milliseconds; Timer.schedule(task, delay)
        // takes the delay in milliseconds and does not repeat.
        timeoutTimer.schedule(timeoutTask, deviceLink.getINVTimeout());
    }

    /* cancel time out timer */
    private void cancelTimeout() {
        // The null check lets this be called when nothing is armed, as scheduleTimeout does on its
        // first use.
        if (timeoutTimer != null) {
            // Timer.cancel discards any task not yet run and ends the timer thread once a task
            // already running, if any, finishes.
            timeoutTimer.cancel();
            timeoutTimer=null;
        }
    }

    /**
     * Runs on the timer thread when the delay passes without cancelTimeout being called.
     */
    private void onTimeout() {
        indyStop();
        clearThreadCollection();

        // The state change, code 16, is reported last, after the stop and the clearing have
        // already run.
        sledInventoryStateChanged(16);
    }


/*
 * Decodes reply packets from a serial RFID reader and turns them into settings updates, result
 * strings and outgoing events. analyzePacket branches on the pending state from getLastError():
 * six states read a register reply at fixed offsets into commandInfo and readerSettings, and every
 * other state hands the packet to processCmdPacket. processCmdPacket reads the packet type and
 * dispatches on it. For inventory and tag-access packets it builds tag strings, keeps counters in
 * operationStats and reports through sendCommand. analyzePacket then uses the returned type to
 * finish an access command, either by queuing delayed serialHandler messages or by sending the final
 * result code.
 */


	/**
	 * The pending state is read before anything else and decides the whole path, so callers must
	 * set it before feeding a packet. The result string starts as "-1" and is kept when a reply is
	 * too short or its command code is not handled. Register-reply states return 0 and clear their
	 * own state bit afterwards. Other states return the type from processCmdPacket, or -3 for an
	 * unknown one.
	 */
	protected int analyzePacket(byte[] pkts) {
		int pkt_type = 0;
		int pre_status = getLastError();

		setDeviceName("-1");

		Logger.log(3, false, TAG, "analyze state = " + pre_status);

		// Register reads need at least 8 bytes: the command code is the short at offset 3 and the
		// value is the int at offset 7; -1 there means no value, so the stored setting is kept.
		if (pre_status == 512) {
			if (pkts.length >= 8) {
				memValues.setAllValues(SledUtil.readShortLittleEndian(pkts, 3), SledUtil.readIntLittleEndian(pkts, 7), 0);

				if (memValues.getAddress() == 1798) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);

					if (v != -1) {
						deviceLink.setPowerLevel(v);
					}
					// The stored power level is reported in units of ten, for example 300 becomes
					// "30".
					setDeviceName(Integer.toString(deviceLink.getPowerLevel() / 10));
				} else if (memValues.getAddress() == 2312) {
					SledUtil.skipBytes(pkts, pkts.length);
					// bytes 4 ~ 5 hold the signed threshold in tenths
					final double v = (short) ((pkts[5] & 0xFF) << 8 | pkts[4] & 0xFF) / 10.0;
					String str = Double.toString(v);

					Logger.log(3, true, TAG, "#GET HST_INV_RSSI_FILTERING_THRESHOLD v = " + v);
					setDeviceName(str);
				} else if (memValues.getAddress() == 3097) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						// The value is turned into its hexadecimal text before strToIntWithDefault
						// parses it, with 0 as the fallback; the three branches below follow the
						// same pattern.
						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN RF MODE = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						deviceLink.setDYNRFMode(r);
					}
					Logger.log(3, false, TAG, "DYN RF MODE = " + deviceLink.getDYNRFMode());
					setDeviceName(Integer.toString(deviceLink.getDYNRFMode()));
				} else if (memValues.getAddress() == 3098) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN START Q = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						deviceLink.setDYNStartQ(r);
					}
					Logger.log(3, false, TAG, "DYN START Q = " + deviceLink.getDYNStartQ());
					setDeviceName(Integer.toString(deviceLink.getDYNStartQ()));
				} else if (memValues.getAddress() == 3099) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN MODE SQEUENCE = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						deviceLink.setDYNModeSequence(r);
					}
					Logger.log(3, false, TAG, "DYN MODE SQEUENCE = " + deviceLink.getDYNModeSequence());
					setDeviceName(Integer.toString(deviceLink.getDYNModeSequence()));
				} else if (memValues.getAddress() == 3100) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);

					if (v != -1) {
						String x = Integer.toHexString(v);

						int r = SledUtil.strToIntWithDefault(x, 0);
						Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = (int)" + v + " ,x = 0x" + x + " ,r = " + r);
						deviceLink.setDYNModeQPerMode(r);
					}
					Logger.log(3, false, TAG, "DYN MIN_MAX_Q_PER_MODE = " + deviceLink.getDYNModeQPerMode());
					setDeviceName(Integer.toString(deviceLink.getDYNModeQPerMode()));
				} else if (memValues.getAddress() == 513) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					if (v != -1)
						deviceLink.setFreqState(v);
					Logger.log(3, false, TAG, "carier v = " + v);
					setDeviceName(Integer.toString(deviceLink.getFreqState()));
				} else if (memValues.getAddress() == 3075) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					if (v != -1) {
						// The low 16 bits are scaled by 6 and divided by the high 16 bits, and the
						// decimal point is then removed; for example v = 0x00020005 gives 6.0 * 5
						// / 2 = 15.0, stored as "150".
						double x = 6.0 * (v & 0x0000ffff) / (v >> 16);
						Double d = x;
						String strEnabledChannel = d.toString().replaceAll("\\.", "");
						deviceLink.setEnabledChannel(strEnabledChannel);
					}
					setDeviceName(deviceLink.getEnabledChannel());
				} else if (memValues.getAddress() == 3074) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);

					if (v != -1)
						deviceLink.setOnChannel(v);
					setDeviceName(Integer.toString(deviceLink.getOnChannel()));
				} else if (memValues.getAddress() == 2321) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0911 = " + v);
				} else if (memValues.getAddress() == 2322) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0912 = " + v);
				} else if (memValues.getAddress() == 2323) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0913 = " + v);
				} else if (memValues.getAddress() == 2324) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					Logger.log(3, true, TAG, "# 0x0914 = " + v);
				} else if (memValues.getAddress() == 2309) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					if (v != -1)
						deviceLink.setToggle(v);
					setDeviceName(Integer.toString(deviceLink.getToggle()));
				} else if (memValues.getAddress() == 2307) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);

					if (v != -1) {
						// One int packs three 4-bit Q fields; for example v = 0x3F4 gives start 4,
						// max 15 and min 3. The sub code then picks which of the three becomes the
						// result.
						deviceLink.setStartQValue(v & 0x0000000f);
						deviceLink.setMaxQValue((v >> 4) & 0x0000000f);
						deviceLink.setMinQValue((v >> 8) & 0x0000000f);
					}

					if (memValues.getRfCommand() == 33) {
						setDeviceName(Integer.toString(deviceLink.getStartQValue()));
					} else if (memValues.getRfCommand() == 26) {
						setDeviceName(Integer.toString(deviceLink.getMinQValue()));
					} else if (memValues.getRfCommand() == 28) {
						setDeviceName(Integer.toString(deviceLink.getMaxQValue()));
					}
				} else if (memValues.getAddress() == 1797) {
					int v = SledUtil.readIntLittleEndian(pkts, 7);
					if (v != -1)
						deviceLink.setDwelltime(v);
					setDeviceName(Integer.toString(deviceLink.getDwelltime()));

				} else if (memValues.getAddress() == 0) {
					// The version string joins bytes 7, 6, 5 and 4 in that order, and a
					// one-character minor or update part gets a leading "0"; for example minor
					// byte 2 appears as "02".
					String strMajor = Integer.toString(SledUtil.strToIntRadix(Byte.toString(pkts[7]), 10));
					String minor = Byte.toString(pkts[6]);
					if (minor.length() < 2) {
						strMajor = strMajor + "0" + minor;
					} else {
						strMajor = strMajor + Integer.toString(SledUtil.strToInt2(minor), 10);
					}
					String update = Byte.toString(pkts[5]);
					if (update.length() < 2) {
						strMajor = strMajor + "0" + update;
					} else {
						strMajor = strMajor + Integer.toString(SledUtil.strToInt2(update), 10);
					}
					strMajor = strMajor + Integer.toString(SledUtil.strToIntRadix(Byte.toString(pkts[4]), 10));

					setDeviceName(strMajor);

				} else if (memValues.getAddress() == 2919) {

					setDeviceName(Integer.toString(SledUtil.readIntLittleEndian(pkts, 7)));

				} else if (memValues.getAddress() == 2920) {

					setDeviceName(Integer.toString(SledUtil.readIntLittleEndian(pkts, 7)));

				} else if (memValues.getAddress() == 2927) {

					setDeviceName(Integer.toString(SledUtil.readIntLittleEndian(pkts, 7)));

				} else if (memValues.getAddress() == 64959) {

					// For this code the short at offset 7 is read into commandInfo again; 64959
					// there gives "0", 64958 gives "-1", and any other value keeps "-1".
					memValues.setValue(SledUtil.readShortLittleEndian(pkts, 7));

					if (memValues.getValue() == 64959) {
						setDeviceName(Integer.toString(0));
					} else if (memValues.getValue() == 64958) {
						setDeviceName(Integer.toString(-1));
					}

				} else if (memValues.getAddress() == 2049) {

					setDeviceName(Integer.toString(SledUtil.readIntLittleEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (memValues.getAddress() == 2050) {

					setDeviceName(Integer.toString(SledUtil.readIntLittleEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (memValues.getAddress() == 2051) {

					setDeviceName(Integer.toString(SledUtil.readIntLittleEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (memValues.getAddress() == 2052) {

					setDeviceName(Integer.toString(SledUtil.readIntLittleEndian(pkts, 7) & 0xFFFFFFFF));

				} else if (memValues.getAddress() == 2053 || memValues.getAddress() == 2054
						|| memValues.getAddress() == 2055
						|| memValues.getAddress() == 2056
						|| memValues.getAddress() == 2057
						|| memValues.getAddress() == 2058
						|| memValues.getAddress() == 2059
						|| memValues.getAddress() == 2060) {
					// the payload from byte 4 on is returned as a hex string
					StringBuilder tagData = new StringBuilder();
					// Every byte from offset 4 to the end becomes two uppercase hex digits, for
					// example 0x0A becomes "0A", so the string length is twice the remaining
					// payload.
					for (int i = 4; i < pkts.length; i++) {
						tagData.append(String.format("%02X", (pkts[i] & 0xFF)));
					}
					setDeviceName(tagData.toString());

				} else if (memValues.getAddress() == 4081) {

				}
			}
			// The state bit is passed to setRegister even when the reply was too short to decode.
			setRegister(0, 512);
		} else if (pre_status == 2048) {
			// These replies need 48 bytes; the command, parameter and a third value are ints at
			// offsets 27, 31 and 47.
			if (pkts.length >= 48) {
				memValues.setAllValues(SledUtil.readIntLittleEndian(pkts, 27), SledUtil.readIntLittleEndian(pkts, 31),
						SledUtil.readIntLittleEndian(pkts, 47));

				if (memValues.getAddress() == 172) {
					deviceLink.setGlobalBand(memValues.getValue());
					setDeviceName(Integer.toString(deviceLink.getGlobalBand()));
				} else if (memValues.getAddress() == 140) {
					// Only the byte above the low byte is kept, for example a param of 0x0300
					// stores 3.
					deviceLink.setLinkProfile(memValues.getValue() >> 8);
					setDeviceName(Integer.toString(deviceLink.getLinkProfile()));
				} else if (memValues.getAddress() == 164) {
					deviceLink.setBaudRate(memValues.getValue());
					setDeviceName(Integer.toString(deviceLink.getBaudRate()));
				} else if (memValues.getAddress() == 166) {
					deviceLink.setPowerLimitation(memValues.getValue());
					setDeviceName(Integer.toString(deviceLink.getPowerLimitation() / 10));
				} else if (memValues.getAddress() == 963) {
					deviceLink.setLBTMode(memValues.getValue());
					setDeviceName(Integer.toString(deviceLink.getLBTMode()));
				} else if (memValues.getAddress() == 348) {
					deviceLink.setLBTOnPossiblity(memValues.getValue());
					setDeviceName(Integer.toString(deviceLink.getLBTOnPossiblity()));
				} else if (memValues.getAddress() == 1536) {
					deviceLink.setRFMode4(memValues.getValue());
					setDeviceName(Integer.toString(deviceLink.getRFMode4()));
				} else if (memValues.getAddress() == 55) {
					deviceLink.setModule(memValues.getValue());
					setDeviceName(Integer.toString(deviceLink.getModule()));
				}
			}
			setRegister(0, 2048);
		} else if (pre_status == 4096) {
			if (pkts.length >= 32) {
				// A reply of at least 32 bytes stores the int at offset 31 and reports "0" as
				// success.
				memValues.setStatus(SledUtil.readIntLittleEndian(pkts, 31));
				setDeviceName(Integer.toString(0));
			}
			setRegister(0, 4096);
		} else if (pre_status == 8192) {
			if (pkts.length >= 64) {
				// Success is reported only when byte 60 gives index 14; the next two states do the
				// same with byte 12 and indexes 0, 9 or 10.
				memValues.setStatus(pkts[60]);

				if (memValues.getStatus() == 14) {
					setDeviceName(Integer.toString(0));
				}
			}
			setRegister(0, 8192);
		} else if (pre_status == 16384) {
			if (pkts.length >= 16) {
				memValues.setStatus(pkts[12]);

				if (memValues.getStatus() == 0) {
					setDeviceName(Integer.toString(0));
				}
			}
			setRegister(0, 16384);
		} else if (pre_status == 32768) {
			if (pkts.length >= 16) {
				memValues.setStatus(pkts[12]);

				if (memValues.getStatus() == 10
						|| memValues.getStatus() == 9) {
					setDeviceName(Integer.toString(0));
				}
			}
			setRegister(0, 32768);
		} else {
			pkt_type = processCmdPacket(pkts);
			Logger.log(3, false, "PCP", "AnalyzerRF::nPacketType = " + pkt_type + ", state = " + pre_status);

			// A command-end packet finishes the current operation. State bit 2 queues message 5
			// and state bit 1 queues message 32, both after the idle time; otherwise the access
			// command is completed below.
			if (pkt_type == 1) {
				if ((pre_status & 2) > 0) {
					serialHandler.sendEmptyMessageDelayed(5, deviceLink.getIdleTime());
				} else if ((pre_status & 1) > 0) {
					serialHandler.sendEmptyMessageDelayed(32, deviceLink.getIdleTime());
				} else {
					int self_cmd = convertRfCmd(memValues.getRfCommand());
					switch (self_cmd) {
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 51:
					case 52:
						// While operationStats is idle the command is retried. If the access
						// timeout watch has expired, it ends with -32; otherwise each known state
						// value queues its own handler message after the access idle time.
						if (operations.isIdle()) {
							if (operations.isWatchExpired(deviceLink.getAccessTimeout(), true)) { // expired
								setRegister(0, getLastError());
								sendCommand(0, self_cmd, -32, null);
								break;
							}

							if (pre_status == 4) {
								serialHandler.sendEmptyMessageDelayed(6, deviceLink.getAccessIdleTime());
							} else if (pre_status == 8) {
								serialHandler.sendEmptyMessageDelayed(22, deviceLink.getAccessIdleTime());
							} else if (pre_status == 16) {
								serialHandler.sendEmptyMessageDelayed(23, deviceLink.getAccessIdleTime());
							} else if (pre_status == 32) {
								serialHandler.sendEmptyMessageDelayed(24,
										deviceLink.getAccessIdleTime());
							} else if (pre_status == 64) {
								serialHandler.sendEmptyMessageDelayed(25, deviceLink.getAccessIdleTime());
							} else if (pre_status == 256) {
								serialHandler.sendEmptyMessageDelayed(26,
										deviceLink.getAccessIdleTime());
							} else if (pre_status == 128) {
								serialHandler.sendEmptyMessageDelayed(27,
										deviceLink.getAccessIdleTime());
							} else {
								setRegister(0, getLastError());
							}
						} else {
							// The final result takes this priority: any successful access packet
							// gives 0, with the tag data only for states 4, 4194304 and 8388608.
							// Next comes a backscatter error, sending the tag error code or -1 if
							// that is zero. Otherwise the protocol error code is sent, or -32 if
							// it is zero.
							setRegister(0, getLastError());

							if (operations.getSuccessfulAccessPackets() > 0) {
								if ((pre_status == 4) || (pre_status == 4194304)
										|| (pre_status == 8388608)) {
									sendCommand(0, self_cmd, 0, operations.getTagData());
								} else {
									sendCommand(0, self_cmd, 0, null);
								}
							} else if (operations.getBackScatteredError() > 0) {
								sendCommand(0, self_cmd,
										(operations.getTagErrorCode() == 0) ? -1
												: (operations.getTagErrorCode()),
										null);
							} else {
								sendCommand(0, self_cmd,
										(operations.getProErrorCode() == 0) ? -32
												: (operations.getProErrorCode()),
										null);
							}
						}
						break;
					default:
						setRegister(0, getLastError());
						break;
					}
				}
			} else if (pkt_type == 4080) {
				Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_18K6C_INVENTORY_START");
				// Inventory start is acted on only when state bit 2 is clear.
				if ((pre_status & 2) == 0) {
					indyInventory();
				}
			} else if (pkt_type == 4081) {
				Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_STOP_OPERATION");
				indyStop();
			} else if (pkt_type == 64703) {
				Logger.log(3, false, "PCP", "AnalyzerRF::RF_PACKET_TYPE_ABORT_OPERATION");
				// An abort packet cancels the timeout, reports "0" and calls setRegister with
				// state 2.
				cancelTimeout();
				setDeviceName("0");
				setRegister(0, 2);
			} else if (pkt_type == -3) {
				// An unknown packet calls setRegister with the current state unless that state is
				// already 2.
				if (getLastError() != 2) {
					setRegister(0, getLastError());
				}
			}
		}

		return pkt_type;
	}


	/**
	 * Every packet has its flags at byte 1, its type as the short at offset 3 and its length as
	 * the short at offset 5. Unknown types return -3, as does the initial value.
	 */
	private int processCmdPacket(byte[] pkts) {
		int result = -3; // default
		double dbm = 0;
		Logger.log(3, false, TAG, "processCmdPackets");

		byte flags = pkts[1];
		int pkt_type = SledUtil.readShortLittleEndian(pkts, 3);
		int dummy2 = SledUtil.readShortLittleEndian(pkts, 5);

		Logger.log(3, false, "PCP", "processCmdPackets::impinJ pkt::flags = " + flags + " ,type = " + pkt_type
				+ " ,len = " + dummy2);

		switch (pkt_type) {
		case 0:
			Logger.log(3, false, "PCP", "COMMAND_BEGIN");
			result = pkt_type;
			// A command-begin packet first stops any leftover response thread. It then starts a
			// timeout thread when the sub code converts to 5 and the reader is not connected,
			// waiting the dwell time plus 1000, or when it converts to 8 through 16, with a delay
			// of 0.
			if (accessCmdResponseThread != null) {
				stopAccessCmdResponseThread();
			}

			switch (convertRfCmd(memValues.getRfCommand())) {
			case 5:
				if (!isConnected) {
					startAccessCmdTimeoutResponseThread(deviceLink.getDwelltime() + 1000);
				}
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				startAccessCmdTimeoutResponseThread(0L);
				break;
			}

			setDeviceName("0");
			break;
		case 1:
			Logger.log(3, false, "PCP", "COMMAND_END");
			result = pkt_type;
			// Command end cancels the pending timeout and stops the access timeout thread before
			// reporting "0".
			cancelTimeout();
			stopAccessCmdTimeoutResponseThread();
			setDeviceName("0");
			break;
		case 2:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_BEGIN");
			result = pkt_type;
			break;
		case 7:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_CYCLE_END");
			result = pkt_type;
			break;
		case 3:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_BEGIN");
			result = pkt_type;
			break;
		case 8:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ANTENNA_END");
			result = pkt_type;
			break;

		case 4:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN");
			result = pkt_type;
			break;
		case 9:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY_ROUND_END");
			result = pkt_type;
			break;
		case 5:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_INVENTORY");
			cancelTimeout();
			result = pkt_type;

			// The length field counts 4-byte words and includes three header words, for example a
			// length of 8 gives 20 payload bytes; zero or fewer bytes skips the tag entirely.
			int bytes = ((dummy2 - 3) * 4);

			if (bytes > 0) {
				// Only packets with flag bit 0 clear are decoded; a set bit makes the result -1.
				switch (flags & 0x1) {
				case 0:
					// A tag read is ignored while any state bit in the 0xc001fc mask is set.
					if ((getLastError() & 0xc001fc) == 0) {
						operations.incTotalReadCount();

						// outside continuous mode only the first read is handled
						if (deviceLink.getContinueMode() == 0) {
							if (operations.getTotalReadCount() != 1) {
								break;
							}
							setRegister(0, 2);
						}

						// Flag bits 6 and 7 give the padding byte count. For example, a length of
						// 8 with flags 0x80 leaves 20 - 2 = 18 bytes, and 16 of them are copied
						// from offset 20 as tag data.
						int skipBytes = ((flags >> 6) & 0x3);

						bytes -= skipBytes;

						byte[] _data = new byte[Math.max(bytes - 2, 0)];

						try {
							System.arraycopy(pkts, 20, _data, 0, _data.length);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						StringBuilder strPkt = new StringBuilder(toHexString(_data, isReading));

						if (pkts.length > 18) {
							// Byte 18 is the phase, and bytes 16 and 17 form a little-endian
							// signed RSSI in tenths, so 0xFF38 = -200 becomes -20.0.
							short uPhase = (short) ((pkts[18]) & 0x00FF); // byte
																			// u8Phase

							if (!isScanning && !isWriting) {
								if (deviceLink.getRssiTracking() > 0) {
									// byte 16 ~ 17(rssi)
									final double v = ((short) (((pkts[17]) & 0x00FF) << 8 | ((pkts[16]) & 0x00FF))) / 10.0;
									String str = Double.toString(v);

									strPkt.append(";rssi:" + str);

									if (isStopped)
										strPkt.append(":pha:" + uPhase);

									if (isPaused && frequency != null)
										strPkt.append(":freq:" + frequency);
								}

								// Extra parts are added only while their flags are set: ";rssi:"
								// needs RSSI tracking, ":pha:" needs isStopped, and ";epcdc:"
								// needs epcDecodeEnabled and a non-empty decode.
								if (epcDecodeEnabled) {
									EPCData data = EPCConvert.getInstance().decode(strPkt.toString());
									if (data != null && !TextUtils.isEmpty(data.getDecodeData())) {
										strPkt.append(";epcdc:").append(data.getDecodeData());
									}
								}

								// With state bit 1 set, the tag string is held in pendingCustomTag
								// instead of being sent; a later tag-access packet adds it as the
								// prefix of its "^custom=" message.
								if ((getLastError() & 1) > 0) {
									pendingCustomTag = strPkt.toString();
									break;
								}
								if (getLastError() != 0) {
									sendCommand(0, 5, 0, strPkt.toString());
								}
							} else {
								// In scanning or writing mode the RSSI becomes a percentage.
								// Scanning appends it as ";loc:" to the tag and sends it; writing
								// sends only the percentage, asynchronously, as event 17.
								dbm = ((short) (((pkts[17]) & 0x00FF) << 8 | ((pkts[16]) & 0x00FF))) / 10.0;

								if (isScanning) {
									strPkt.append(";loc:" + SledUtil.dbmToPercent(dbm));

									if (isStopped) {
										strPkt.append(":pha:" + uPhase);
									}

									if (isPaused && frequency != null)
										strPkt.append(":freq:" + frequency);

									sendCommand(0, 5, 0, strPkt.toString());
								} else {
									sendCommandAsync(0, 17, 0, SledUtil.dbmToPercent(dbm));
								}
							}
						}
						// The timeout is cancelled on entry and re-armed after each handled read,
						// so it runs from the most recent tag.
						scheduleTimeout();
					}
					break;
				default:
					result = -1;
					break;
				}
			}
			break;
		case 6:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_18K6C_TAG_ACCESS");
			result = pkt_type;

			// ack
			int ack = pkts[12] & 0xFF;
			// tag error
			operations.setTagErrorCode(pkts[13] & 0xFF);
			// The tag error is byte 13 and the protocol error is the short at offset 15. Both are
			// overwritten by every access packet, whatever its flags.
			operations.setProErrorCode(SledUtil.readShortLittleEndian(pkts, 15));

			// Flag bit 1 marks a backscatter error and flag bit 0 a protocol error; each is
			// recorded only while no access packet has succeeded. Protocol code 65535 becomes 10,
			// and codes 2, 3 and 4 become 12, 13 and 14.
			if ((flags & 0x2) > 0) {
				if (operations.getSuccessfulAccessPackets() == 0) {
					operations.setBackScatteredError(1);
				}
			} else if ((flags & 0x1) > 0) {
				if (operations.getSuccessfulAccessPackets() == 0) {
					int pro_error = operations.getProErrorCode();
					if (pro_error == 65535) {
						pro_error = 10;
					} else if ((pro_error == 2) || (pro_error == 3) || (pro_error == 4)) {
						pro_error += 10;
					}
					operations.setProErrorCode(pro_error);
				}
			} else {
				operations.incSuccessfulAccessPackets();

				if (0xC2 == ack || 48 == ack || 49 == ack) {
					// The tag length is words times 4 minus 12, for example a length of 7 gives 16
					// bytes, less the padding from flag bits 6 and 7. A length that would read
					// past the packet after offset 20 stops here without copying.
					int count = dummy2 * 4;
					count += 8;
					count -= 24;
					count += 4;

					// Data is taken only from the first successful packet, or from every packet
					// while state bit 1 is set.
					if (count > 0 && (operations.getSuccessfulAccessPackets() == 1
							|| ((getLastError() & 1) > 0))) {
						int skipBytes = (flags >> 6) & 0x3;
						count -= skipBytes;
						if (count > pkts.length - (12 + 8)) {
							break;
						}
						byte[] tag_pkt = new byte[count];

						System.arraycopy(pkts, 12 + 8, tag_pkt, 0, count);
						String strEPC = toHexString(tag_pkt, false);

						if (strEPC != null) {
							if ((getLastError() & 1) > 0) {
								strEPC = pendingCustomTag + "^custom=" + strEPC;
								pendingCustomTag = null;
								sendCommand(0, 18, 0, strEPC);
							} else if (getLastError() == 0) {
							}
						}

						if (strEPC != null)
							operations.setTagData(strEPC);
					}
				}
			}
			break;

		case 10:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_BEGIN");
			result = pkt_type;

			break;
		case 11:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_INVENTORY_CYCLE_END");
			result = pkt_type;
			break;
		case 14:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_COMMAND_ACTIVE");
			cancelTimeout();
			result = pkt_type;
			break;
		case 12:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_CARRIER_INFO");
			result = pkt_type;

			// The carrier value comes from bytes 12 to 14, least significant first, and is
			// multiplied by 250 when isCommandSupported() is true.
			int freq = (short) (((pkts[14] & 0xFF) << 16) | ((pkts[13] & 0xFF) << 8) | (pkts[12] & 0xFF));

			if (isCommandSupported()) {
				freq *= 250;
			}

			// The digit count places the decimal point. For example, 9175 has 4 digits, so the
			// divisor is 10 and the text is "917.5"; 917500 has 6 digits, so the divisor is 1000
			// and the text is "917.500". Fewer than four digits leaves the previous frequency.
			int digits = (int) (Math.log10(freq) + 1);
			int div = 10; // default : 4 digit

			if (digits == 4) {
				div = 10;
			} else if (digits == 5) {
				div = 100;
			} else if (digits == 6) {
				div = 1000;
			}

			if (digits >= 4) {
				int mod = freq / div;
				int rem = freq % div;

				frequency = new StringBuilder(String.format("%d.%d", mod, rem)).toString();
			}
			break;
		case 64703:
			Logger.log(3, false, "PCP", "RF_PACKET_TYPE_ABORT_OPERATION");
			result = pkt_type;
			break;

		case 2305:
			Logger.log(3, false, "PCP", "HST_INV_CFG");
			result = pkt_type;
			break;

		case 4080:
			Logger.log(3, false, "PCP", "INVENTORY_START");
			result = pkt_type;
			break;

		case 4081:
			Logger.log(3, false, "PCP", "STOP_OPERATION");
			result = pkt_type;
			break;
		default:
			result = -3;
			Logger.log(3, false, "PCP", "default error pkt_type = " + pkt_type);
			break;
		}
		return result;
	}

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
    private int writeRegisterByMode(int state) {
        int result;
        if (state == 1) {
            result = writeRegisterValue(513, 530);
        } else {
            result = writeRegisterValue(513, 528);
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
        result += writeRegisterValue(1280, address);
        result += writeRegisterValue(61440, 3);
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
        result += writeRegisterValue(1280, address);
        result += writeRegisterValue(1281, data);
        result += writeRegisterValue(61440, 2);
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
        result += writeRegisterValue(1280, address);
        result += writeRegisterLong(1281, data);
        result += writeRegisterValue(61440, 2);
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

    private int writeRegisterValue(int address, int data) {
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
            writeRegisterValue(addr++, tmpData);
        }
    }

    /**
     * Writes 1 to register 2306 and then the toggle word to 2309. The sum of both send results is
     * returned.
     */
    private int setupInventoryRegisters() {
        int result = 0;

        result += writeRegisterValue(2306, 1);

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
        result += writeRegisterValue(2309, buf);
        return result;
    }

    /**
     * Unlike setupInventoryRegisters, this always enables the toggle bit, whatever
     * deviceLink.getToggle returns.
     */
    private int setupSelectionRegisters() {
        int result = 0;

        result += writeRegisterValue(2306, 1);

        int buf = ParamEncoder.encodeInvAlgParm2Algo1ToggleEnabled();
        buf |= ParamEncoder.encodeInvAlgParm2Algo1Rfu1(0);
        result += writeRegisterValue(2309, buf);
        return result;
    }

    private int writeDwellTimeRegister() {
        int result = 0;
        // Sends the dwell time from deviceLink to register 1797 as it is, with no range check
        // here.
        result += writeRegisterValue(1797, deviceLink.getDwelltime());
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
                        int r1 = retValue + writeRegisterValue(2321, registerValue);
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
        retValue = writeRegisterValue(2321, 0);// disable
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
            r = writeRegisterValue(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            // Register 2305 gets 16385 when enabled and 1 when disabled. These values are what
            // reach writeRegister.
            registerValue = 16385;
            ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);
        } else {
            r = writeRegisterValue(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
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
        r += writeRegisterValue(2305, registerValue);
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
            r = writeRegisterValue(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            registerValue = 16385;
            ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);
        } else {
            r = writeRegisterValue(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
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
        r += writeRegisterValue(2305, registerValue);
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
            r = writeRegisterValue(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
                    ParamEncoder.encodeQueryCfgTarg(deviceLink.getInventorySessionTarget()) |
                    ParamEncoder.encodeQueryCfgSess(deviceLink.getSession()) |
                    ParamEncoder.encodeQueryCfgSel(deviceLink.getSelectionFlag()) |
                    ParamEncoder.encodeQueryCfgRfu2(0));
            registerValue = 16385;
            ParamEncoder.encodeInvCfgSetAutoselEnabled(registerValue);
        } else {
            r = writeRegisterValue(2304, ParamEncoder.encodeQueryCfgRfu1(0) |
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
        r += writeRegisterValue(2305, registerValue);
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
                strFWVer = processSdCmdWithString((byte) 0);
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
        // selectParam is reset first, so fields not set below keep their reset values.
        selectParam.setDefault();

        if (value != null) {
            selectParam.setMask(value);
            selectParam.setBank(type);
            // Each hex character counts as 4 bits. Example: "3000" gives a bit count of 16. The
            // null branch uses SelectParam.defaultMask the same way but leaves type, start and
            // length at their reset values.
            selectParam.setBitcnt((short) (value.length() * 4));
            selectParam.setBitptr((short) startPos);
            selectParam.setSelEndbit(length);
        } else {
            selectParam.setMask(SelectParam.defaultMask);
            selectParam.setBitcnt((short) (SelectParam.defaultMask.length() * 4));
        }
        Logger.log(
                3, false, TAG,
                "make mask = " + selectParam.getMask());
    }

    private SelectionCriterias readSelections() {
        SelectionCriterias temp = new SelectionCriterias();
        // At most eight slots are read. Each pass selects slot i through register 2048 before
        // reading its fields.
        for (int i = 0; i < 8; i++) {
            writeRegisterValue(2048, i);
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
                    result += writeRegisterValue(2048, idx);
                    int buf = ParamEncoder.encodeTagmskDescCfgEnabled();
                    buf |= ParamEncoder.encodeTagmskDescCfgTarget(4);
                    buf |= ParamEncoder.encodeTagmskDescCfgAction(c.getAction());
                    buf |= 0;
                    buf |= ParamEncoder.encodeTagmskDescCfgRfu1(0);
                    // Every written slot is enabled with target 4 and the criterion's own action.
                    result += writeRegisterValue(2049, buf);
                    buf = ParamEncoder.encodeTagmskBankBank(c.getMemType());
                    buf |= ParamEncoder.encodeTagmskBankRfu1(0);
                    result += writeRegisterValue(2050, buf);
                    result += writeRegisterValue(2051, c.getStartPos());
                    // The length field uses getMaskLength, while the mask writer below uses
                    // getMaskBitCount. The two can differ.
                    int tempLength = c.getMaskLength();
                    buf = ParamEncoder.encodeTagmskLenLen(tempLength);
                    buf |= ParamEncoder.encodeTagmskLenRfu1(0);
                    result += writeRegisterValue(2052, buf);
                    writeMaskRegister((short) 2053, c.getMaskBitCount(), c.getMask());
                    // The returned sum covers the descriptor writes but not the mask writes or the
                    // writes that disable leftover slots.
                    result += writeRegisterValue(2048, idx);
                    Logger.log(
                            3, true, TAG,
                            "setSelection::idx = " + idx + " ,action = " + c.getAction() + " ,type = " + c.getMemType() + " ,startPos = " + c.getStartPos() + " ,length = " + c.getMaskLength() + " ,bit cnt = " + c.getMaskBitCount() + " ,mask = " + c.getMask());
                    idx++;
                }
                // disable the remaining selection slots
                for (int i = idx; i < 8; i++) {
                    writeRegisterValue(2048, i);
                    writeRegisterValue(2049, 0);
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

        // Goes from slot 7 down to 0. Each slot is first rewritten from the selectParam fields and
        // then disabled by writing 0 to its configuration register 2049.
        for (int i = 7; i >= 0; i--) {

            writeRegisterValue(2048, i);

            int buf = ParamEncoder.encodeTagmskDescCfgEnabled();
            buf |= ParamEncoder.encodeTagmskDescCfgTarget(4);
            buf |= ParamEncoder.encodeTagmskDescCfgAction(0);
            buf |= 0;
            buf |= ParamEncoder.encodeTagmskDescCfgRfu1(0);
            result += writeRegisterValue(2049, buf);
            buf = ParamEncoder.encodeTagmskBankBank(selectParam.getBank());
            buf |= ParamEncoder.encodeTagmskBankRfu1(0);
            result += writeRegisterValue(2050, buf);
            result += writeRegisterValue(2051, selectParam.getBitptr());
            buf = ParamEncoder.encodeTagmskLenLen(selectParam.getSelEndbit());
            buf |= ParamEncoder.encodeTagmskLenRfu1(0);
            result += writeRegisterValue(2052, buf);

            writeMaskRegister((short) 2053, selectParam.getBitcnt(), selectParam.getMask());

            writeRegisterValue(2048, i);
            writeRegisterValue(2049, 0);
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
        result = writeRegisterValue(2305, buf);

        result += writeRegisterValue(2306, 1);

        buf = ParamEncoder.encodeInvAlgParm0Algo1Startq(SledUtil.strToInt2(startQ));
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Maxq(SledUtil.strToInt2(maxQ));
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Minq(SledUtil.strToInt2(minQ));
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Tmult(4);
        buf |= ParamEncoder.encodeInvAlgParm0Algo1Rfu1(0);

        result += writeRegisterValue(2307, buf);


        buf = ParamEncoder.encodeInvAlgParm1Algo1Retry(0);
        buf |= ParamEncoder.encodeInvAlgParm1Algo1Rfu1(0);
        result += writeRegisterValue(2308, buf);
        result += writeRegisterValue(2310, 0);
        result += writeRegisterValue(1799, 0);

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
        // Masking with 0x7FFF gives 0 to 32767, and dividing by 32768 gives a fraction from 0 up
        // to, but not including, 1, so a channel count as scale never yields the count itself.
        // That fraction scales the absolute value of scale.
        double temp = Math.abs(scale) * ((r.nextInt() & 0x7FFF) / ((double) 0x8000));
        // A positive scale gives a value from 0 to below scale. A negative scale gives one above
        // -|scale| up to |scale|. Example: scale -2 with fraction 0.25 gives temp 0.5 and a
        // result of 1.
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
                // setBlocked(true) and command 21 open the operation. Both exits below close it with
                // setBlocked(false) and command 22.
                setBlocked(true);
                sendCommand(0, 21, 0, null);
                nResult = setFrequencyHoppingTable(2, true);
                if (nResult != 0) {
                    Logger.log(
                            0, true, TAG,
                            "Region setting error nResult = " + nResult);
                    setBlocked(false);
                    sendCommand(0, 22, -1, null);
                    return;
                }

                band = deviceLink.getGlobalBand();

                // Chooses one of two fixed PLL settings from mapRegionIndex(band). The same
                // value goes to every active channel.
                if (mapRegionIndex(band) == 1) {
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
                setBlocked(false);
                sendCommand(0, 22, 0, null);
            }
        };

        thread.setName("save_hopping");
        thread.start();
        return 0;
    }

    private int setFrequencyHoppingTable(int modulationType, boolean forceHopping) {
        Logger.log(3, false, TAG, "indy_set_frequency_hopping_table");
        int regionCode = deviceLink.getGlobalBand();
        if (regionCode == -1) {
            deviceLink.setGlobalBand(1);
            regionCode = deviceLink.getGlobalBand();
        }
        switch (regionCode) {
            case 0:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9173);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 1:
            case 31:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 2:
            case 33:
            case 35:
                deviceLink.setMaxChannel(50);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 3:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 4:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3701);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 5:
                deviceLink.setMaxChannel(35);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 6:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3693);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 7:
                deviceLink.setMaxChannel(16);
                deviceLink.setStartFreq(7365);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 9:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8651);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 10:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 11:
            case 15:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 12:
                deviceLink.setMaxChannel(1);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 13:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 14:
                deviceLink.setMaxChannel(19);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 16:
                deviceLink.setMaxChannel(8);
                deviceLink.setStartFreq(3677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 17:
                deviceLink.setMaxChannel(2);
                deviceLink.setStartFreq(8677);
                deviceLink.setChannelSpacing( 2 );
                deviceLink.setPllDivideRatio(60);
                break;
            case 18:
                deviceLink.setMaxChannel(11);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 20:
                deviceLink.setMaxChannel(25);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 21:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3673);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 23:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(9156);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 24:
            case 27:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing( 2 );
                deviceLink.setPllDivideRatio(24);
                break;
            case 26:
                deviceLink.setMaxChannel(22);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio( 24 );
                break;
            case 28:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 29:
            case 36:
                deviceLink.setMaxChannel(3);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 30:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 32:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(3653);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 34:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing( 2 );
                deviceLink.setPllDivideRatio( 24 );
                break;
            case 37:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 38:
                deviceLink.setMaxChannel(3);
                deviceLink.setStartFreq(9163);
                deviceLink.setChannelSpacing(12);
                deviceLink.setPllDivideRatio(60);
                break;
            case 39:
                deviceLink.setMaxChannel(18);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            default:
                return -1;
        }
        deviceLink.clearChannelArray();
        // fill the channel table with a random permutation of the channel indices
        for (int i = 0; i < deviceLink.getMaxChannel(); i++) {
            int selected = (int) uniformRandom((double) deviceLink.getMaxChannel());
            boolean
                    exists =
                    false;
            for (int j = 0; j < i; j++) {
                if (deviceLink.getChannelArrayValue(j) == selected) {
                    exists = true;
                    break;
                }
            }
            if (!exists)
                deviceLink.setChannelArrayValue(i, selected);
            else
                i--;
        }
        if (modulationType == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        }
        int
                channelCount =
                modulationType == 2 ? 50 : deviceLink.getMaxChannel();
        int writeStatus = 0;
        boolean enableChannel = false;
        int channelValue;
        if (mapRegionIndex(regionCode) == 1)
            channelValue = 0x14070300;
        else
            channelValue = 0x14070100;
        if (deviceLink.getHopping()) {
            for (int i = 0; i < channelCount; i++) {
                writeRegisterValue(0xC01, i);
                if (regionCode == 5) {
                    if (deviceLink.getChannelArrayValue(i) < 10)
                        writeRegisterValue(0xC03,
                                deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(i) + deviceLink.getStartFreq()
                                        | deviceLink.getPllDivideRatio() << 0x10);
                    else
                        writeRegisterValue(0xC03,
                                deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(i) - 10) + 3661
                                        | deviceLink.getPllDivideRatio() << 0x10);
                } else if (regionCode == 32) {
                    if (deviceLink.getChannelArrayValue(i) < 12)
                        writeRegisterValue(0xC03,
                                deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(i) + deviceLink.getStartFreq()
                                        | deviceLink.getPllDivideRatio() << 0x10);
                    else
                        writeRegisterValue(0xC03,
                                deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(i) - 12) + 3701
                                        | deviceLink.getPllDivideRatio() << 0x10);
                } else if (regionCode == 13 || regionCode == 14) {
                    if (deviceLink.getChannelArrayValue(i) < 3) {
                        if (deviceLink.getChannelArrayValue(i) == 0)
                            writeRegisterValue(0xC03, deviceLink.getStartFreq()
                                    | deviceLink.getPllDivideRatio() << 0x10);
                        else if (deviceLink.getChannelArrayValue(i) == 1)
                            writeRegisterValue(0xC03, 0x23DC
                                    | deviceLink.getPllDivideRatio() << 0x10);
                        else if (deviceLink.getChannelArrayValue(i) == 2)
                            writeRegisterValue(0xC03, 0x23E8
                                    | deviceLink.getPllDivideRatio() << 0x10);
                    } else
                        writeRegisterValue(0xC03,
                                0x23F4 + deviceLink.getChannelSpacing() * (deviceLink.getChannelArrayValue(i) - 3)
                                        | deviceLink.getPllDivideRatio() << 0x10);
                } else
                    writeRegisterValue(0xC03,
                            deviceLink.getChannelSpacing() * deviceLink.getChannelArrayValue(i) + deviceLink.getStartFreq()
                                    | deviceLink.getPllDivideRatio() << 0x10);
                writeRegisterValue(0xC04, channelValue);

                if (forceHopping)
                    enableChannel = i < deviceLink.getMaxChannel();
                else
                    enableChannel = false;

                writeStatus = writeRegisterValue(0xC02, ( enableChannel ? 1 : 0 ));
            }
        } else {
            for (int i = 0; i < channelCount; i++) {
                writeRegisterValue(0xC01, i);
                if (regionCode == 5) {
                    if (i < 10)
                        writeRegisterValue(0xC03, deviceLink.getChannelSpacing() * i + deviceLink.getStartFreq()
                                | deviceLink.getPllDivideRatio() << 0x10);
                    else
                        writeRegisterValue(0xC03,
                                deviceLink.getChannelSpacing() * (i - 10) + 3661
                                        | deviceLink.getPllDivideRatio() << 0x10);
                }
                else if (regionCode == 32) {
                    if (i < 12)
                        writeRegisterValue(0xC03, deviceLink.getChannelSpacing() * i + deviceLink.getStartFreq()
                                | deviceLink.getPllDivideRatio() << 0x10);
                    else
                        writeRegisterValue(0xC03,
                                deviceLink.getChannelSpacing() * (i - 12) + 3701
                                        | deviceLink.getPllDivideRatio() << 0x10);
                } else if (regionCode == 13 || regionCode == 14) {
                    if (i < 3) {
                        if (i == 0)
                            writeRegisterValue(0xC03, deviceLink.getStartFreq()
                                    | deviceLink.getPllDivideRatio() << 0x10);
                        else if (i == 1)
                            writeRegisterValue(0xC03, 0x23DC
                                    | deviceLink.getPllDivideRatio() << 0x10);
                        else if (i == 2)
                            writeRegisterValue(0xC03, 0x23E8
                                    | deviceLink.getPllDivideRatio() << 0x10);
                    } else
                        writeRegisterValue(0xC03,
                                0x23F4 + deviceLink.getChannelSpacing() * (i - 3)
                                        | deviceLink.getPllDivideRatio() << 0x10);
                } else
                    writeRegisterValue(0xC03, deviceLink.getChannelSpacing() * i + deviceLink.getStartFreq()
                            | deviceLink.getPllDivideRatio() << 0x10);

                writeRegisterValue(0xC04, channelValue);

                enableChannel = ( i == deviceLink.getChannelNumber() );

                writeStatus = writeRegisterValue(0xC02, ( enableChannel ? 1 : 0 ));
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
        return setIntRegister((short) 0xa6, deviceLink.getPowerLimitation());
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
        writeResponseFrame(new byte[]{});

        ((SerialReadThread) readThread).clearBuffers();


        setRegister(2, 0);
        memValues.setDefaults();
        memValues.setRfCommand(18);
        isConnected = inventoryMask;
        isReading = singleTarget;
        isWriting = false;
        isScanning = false;
        isStopped = false;
        isPaused = false;
        if (inventoryMask) {
            writeRegisterValue(0x700, 0xFFFF);
        } else {
            writeRegisterValue(0x700, 0x0001);
        }
        String rssiTheshold = SledUtil.bytesToHex(SledUtil.intToBytes2(~(rssi * -1 * 10) + 1));
        int threshold = SledUtil.strToIntRadix(rssiTheshold, 16);
        Logger.log(3, true, TAG, "threshold = " + threshold);
        int iLastStatus = writeRegisterValue(0x907, 18);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_FILTERING = " + iLastStatus);
        iLastStatus = writeRegisterValue(0x908, threshold);
        Logger.log(3, true, TAG, "ENABLE INV WITH RSSI_THRESHOLD = " + iLastStatus);
        operations.resetDefaults();
        writeRegisterValue(0xF000, 0x000F);
        return 0;
    }

    protected int startInventoryWithOptions(boolean inventoryMask, boolean singleTarget, boolean writeTag, boolean scanBuffer, boolean toggleTarget, boolean dualTarget) {
        Logger.log(3, false, TAG, "indyInventory 2");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        writeResponseFrame(new byte[]{});

        ((SerialReadThread) readThread).clearBuffers();


        setRegister(2, 0);
        memValues.setDefaults();
        memValues.setRfCommand(18);
        isConnected = inventoryMask;
        isReading = singleTarget;
        isWriting = writeTag;
        isScanning = scanBuffer;
        isStopped = toggleTarget;
        isPaused = dualTarget;
        if (inventoryMask) {
            writeRegisterValue(0x700, 0xFFFF);
        } else {
            writeRegisterValue(0x700, 0x0001);
        }
        if (dualTarget) {
            writeRegisterValue(0x201, 0x0212);
        } else {
            writeRegisterValue(0x201, 0x0210);
        }
        operations.resetDefaults();
        writeRegisterValue(0xF000, 0x000F);
        return 0;
    }

    protected int indyInventory() {
        Logger.log(3, false, TAG, "indyInventory");
        if (!isSledAvailable()) {
            return -1;
        }
        setRegister(0, getLastError());
        writeResponseFrame(new byte[]{});

        ((SerialReadThread) readThread).clearBuffers();


        setRegister(2, 0);
        memValues.setDefaults();
        memValues.setRfCommand(18);
        operations.resetDefaults();
        writeRegisterValue(0xF000, 0x000F);
        return 0;
    }

    protected int indyStop() {
        Logger.log(3, false, TAG, "indyStop::GetState() = " + getLastError());
        if (!isSledAvailable()) {
            return -1;
        }
        int iLastStatus = 0;
        iLastStatus = writeRegisterValue(0x907, 0x0000);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING = " + iLastStatus);
        iLastStatus = writeRegisterValue(0x908, 0x0000);
        Logger.log(3, false, TAG, "STOP INV_RSSI_FILTERING_THRESHOLD = " + iLastStatus);
        if (getLastError() == 2 || getLastError() == 0) {
            memValues.setDefaults();
            memValues.setRfCommand(1);
            if (isConnected) {
                int iReturnValue = 0;
                iReturnValue = abortOperation();
                if (iReturnValue == 0) {
                    writeResponseFrame(new byte[]{});
                } else {
                    return -17;
                }
            } else {
                setRegister(0, getLastError());
                writeResponseFrame(new byte[]{});
                SledUtil.sleep(300L);
            }
            return 0;
        } else if (getLastError() == 1) {
            memValues.setDefaults();
            memValues.setRfCommand(1);
            setRegister(0, 13172735);
            SledUtil.sleep(300L);
            ((SerialReadThread) readThread).resetIgnoreAbort();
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
        customReadBank = blockSelect;
        customReadOffset = blockOffset;
        customReadCount = blockCount;
        customReadPassword = targetValue;
        isWriting = false;
        isScanning = false;
        isStopped = false;
        isPaused = false;
        setRegister(0, 13172735);
        setRegister(1, 0);
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(47);
        ((SerialReadThread) readThread).resetIgnoreAbort();
        operations.resetDefaults();
        int accessPassword = SledUtil.makeAccessPwd(targetValue);
        writeRegisterValue(0xA02, blockSelect);
        writeRegisterValue(0xA03, blockOffset);
        writeRegisterValue(0xA04, blockCount);
        writeRegisterValue(0xA06, accessPassword);
        writeRegisterValue(0xF000, 0x0001);
        return 0;
    }

    protected int indyCustomRead(int blockSelect, int blockOffset, int blockCount, String targetValue) {
        Logger.log(3, false, TAG, "indyInventoryCustomRead");
        operations.resetDefaults();
        memValues.setDefaults();
        memValues.setRfCommand(47);
        operations.resetDefaults();
        int accessPassword = SledUtil.makeAccessPwd(targetValue);
        writeRegisterValue(0xA02, blockSelect);
        writeRegisterValue(0xA03, blockOffset);
        writeRegisterValue(0xA04, blockCount);
        writeRegisterValue(0xA06, accessPassword);
        writeRegisterValue(0xF000, 0x0001);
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
        memValues.setDefaults();
        memValues.setRfCommand(13);
        int accessPassword = SledUtil.makeAccessPwd(Password);
        writeRegisterValue(0xA02, selectType);
        writeRegisterValue(0xA03, maskPosition);
        writeRegisterValue(0xA04, maskLength);
        writeRegisterValue(0xA06, accessPassword);
        writeRegisterValue(0xF000, 0x0010);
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
        memValues.setDefaults();
        memValues.setRfCommand(DataCnt);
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
            writeRegisterValue(0xA02, selectType);
            writeRegisterValue(0xA03, maskPosition);
            writeRegisterValue(0xA06, accessPassword);
            writeRegisterValue(0xA04, iRecSize);
            iUserNo = 0;
            if (iRecSize >= 17)
                iUserNo = iRecSize - 16;

            writeRegisterValue(0xA08, 0x0000);
            for (int i = 0; i < 16; i++) {
                writeRegisterValue((short) ((int) 0x0a09 + i), iUserData[i] | i << 16);
            }

            if (iUserNo > 0) {
                writeRegisterValue(0xA08, 0x0001);
                for (int i = 0; i < iUserNo; i++) {
                    int iWriteData = iUserData[i + 16] | (i + 16) << 16;
                    Logger.log(3, true, TAG, "regValue = " + iWriteData);
                    writeRegisterValue((short) ((int) 0x0a09 + i), iWriteData);
                }
            }
            writeRegisterValue(0xF000, 0x0011);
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
        memValues.setDefaults();
        memValues.setRfCommand(12);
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
        writeRegisterValue(0xA06, accessPassword);
        writeRegisterValue(0xA05, lockPayload);
        writeRegisterValue(0xF000, 0x0012);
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
        memValues.setDefaults();
        memValues.setRfCommand(10);
        int iKill = SledUtil.makeKillPwd(KillPassword);
        int iAccess = SledUtil.makeAccessPwd(AccessPassword);
        writeRegisterValue(0xA07, iKill);
        writeRegisterValue(0xA06, iAccess);
        writeRegisterValue(0xF000, 0x0013);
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
        memValues.setDefaults();
        memValues.setRfCommand(2);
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
            writeRegisterValue(0xA02, selectType);
            writeRegisterValue(0xA03, maskPosition);
            writeRegisterValue(0xA06, accessPassword);
            writeRegisterValue(0xA04, iRecSize);
            for (int i = 0; i < iRecSize; i++) {
                writeRegisterValue((short) ((int) 0x0a09 + i), (iUserData[i * 2] << 16) | iUserData[i * 2 + 1]);
            }
            writeRegisterValue(0xF000, 0x001F);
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
        memValues.setDefaults();
        memValues.setRfCommand(9);
        int accessPassword = SledUtil.makeAccessPwd(Password);
        writeRegisterValue(0xA02, selectType);
        writeRegisterValue(0xA03, maskPosition);
        writeRegisterValue(0xA04, maskLength);
        writeRegisterValue(0xA06, accessPassword);
        writeRegisterValue(0xF000, 0x001E);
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
        memValues.setDefaults();
        memValues.setRfCommand(7);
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
        writeRegisterValue(0xA1A, 0x31);
        writeRegisterValue(0xA02, selectType);
        writeRegisterValue(0xA03, maskPosition);
        writeRegisterValue(0xA04, maskLength);
        writeRegisterValue(0xA09, epc);
        writeRegisterValue(0xA06, accessPassword);
        writeRegisterValue(0xF000, 0x002E);
        return 0;
    }

    protected boolean updateDynProfileInternal() {
        Logger.log(3, false, TAG, "indyUpdateDYNProfile1Internal");
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        RfDynMacUpdater dynUpdater = new RfDynMacUpdater(this);
        flag1 = dynUpdater.updateDynMacBegin();
        if (flag1) {
            sendCommand(0, 53,
                    0, null);
            flag2 = dynUpdater.updateDynMacFromTables();
        } else {
            sendCommand(0, 53, -1, null);
        }
        flag = dynUpdater.updateDynMacEnd();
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
                bRFDynMacStart = dynUpdater.updateDynMacBegin();
                setBlocked(true);
                if (bRFDynMacStart) {
                    sendCommand(0, 53,
                            0, null);
                    bRegWrite = dynUpdater.updateDynMacFromProfile(filePath);
                } else {
                    sendCommand(0, 53, -1, null);
                }
                bRFDynMacEnd = dynUpdater.updateDynMacEnd();
                setBlocked(false);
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
                setBlocked(true);
                if (bRegWrite) {
                    sendCommand(0, 57,
                            0, null);
                    bRegWriteStatus = rfOemRegUtils.writeLBTAndRFMode4OemReg();
                } else {
                    sendCommand(0, 57, -1, null);
                }
                bRegWriteEnd = rfOemRegUtils.writeOemRegEnd();
                iRpValue = getRegSetting2(0x24);
                setBlocked(false);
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

/*
 * Runs long sled operations on background threads and reads sled settings into plain Java values.
 * Each operation method checks that the sled is available, validates its input and returns at
 * once, and a worker thread then does the work. The worker runs a begin step and calls
 * setBlocked(true), then reports a start status of 0 or -1. It runs the transfer step only if begin
 * succeeded, always runs the end step, calls setBlocked(false), and posts a result status. The
 * getters share static BTSettings and CommandInfo state with the rest of the program, so each one
 * resets CommandInfo before it reads anything.
 */

  /*
   * Method description : Write LBT oem reg and rf mode.
   * Parameters         : void
   * Return value       : error code
   */
  protected int writeLbtAndRfMode4OemReg() {
    Logger.log(3, false, TAG, "indyWriteLBTAndRFMode4OemReg");
    // When the sled is unavailable this returns -1 before any thread starts, so no start or result
    // message is ever sent.
    if (!isSledAvailable()) {
      return -1;
    }
    // The work runs on its own thread, so the caller's return value of 0 only means the job
    // started. The real outcome reaches listeners through the messages the thread sends.
    Thread t = new Thread() {
      @Override
      public void run() {
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        RFOemRegUtils rfOemRegUtils = new RFOemRegUtils(SerProtocol.this);

        // The result of the begin step decides whether the LBT init write is attempted at all.
        isSuccessed = rfOemRegUtils.writeOemRegBegin();
        setBlocked(true);
        if (isSuccessed) {
          // Reports start status 0 and only then performs the init write, so listeners learn of
          // the start before the write finishes.
          sendCommand(0, 57, 0, null);
          isSuccessed &= rfOemRegUtils.writeLBTAndRFMode4OemReg();
        } else {
          // Reports start status -1 and skips the init write, but control still falls through to
          // the end step below.
          sendCommand(0, 57, -1, null);
        }

        // The end step runs on both paths so the register session is always closed. Its result is
        // ANDed in, so any failing step fails the whole job. For example, begin true, init false
        // and end true give false.
        isSuccessed &= rfOemRegUtils.writeOemRegEnd();
        // Register 36 is read while ready is still true, before setBlocked(false) below.
        originErr = getRegSetting2(36);
        setBlocked(false);

        // Both outcomes are posted with the same 1000 ms delay and differ only in status, 0 or -1.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 1000;
          sendMessageDelayed(0, 59, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 1000;
          sendMessageDelayed(0, 59, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyWriteLBTAndRFMode4OemReg");
    t.start();
    return 0;
  }

  /*
   * Method description : Update Sled's DYN profile.
   * Parameters         : void
   * Return value       : error code
   */
  protected int updateDynProfile() {
    Logger.log(3, false, TAG, "indyUpdateDYNProfile");
    if (!isSledAvailable()) {
      return -1;
    }

  	// Uses the same begin, report, transfer, end and delayed-result sequence as
  	// writeLbtAndRfMode4OemReg, with start code 53 and result code 55.
  	Thread t = new Thread() {
		  @Override
		  public void run() {
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        RfDynMacUpdater rfDynMacUpdater = new RfDynMacUpdater(SerProtocol.this);

        // Only a successful begin leads to the table update. On failure, -1 is reported and the
        // end step still runs.
        isSuccessed = rfDynMacUpdater.updateDynMacBegin();
        setBlocked(true);
        if (isSuccessed) {
          sendCommand(0, 53, 0, null);
          isSuccessed &= rfDynMacUpdater.updateDynMacFromTables();
        } else {
          sendCommand(0, 53, -1, null);
        }

        // The ANDed result is false if begin, the table update or the end step failed.
        isSuccessed &= rfDynMacUpdater.updateDynMacEnd();
        setBlocked(false);

		    if (isSuccessed) {
	        final int DELAY_SEND_RESULT = 1000;
          sendMessageDelayed(0, 55, 0, null, DELAY_SEND_RESULT);
	      } else {
          final int DELAY_SEND_RESULT = 1000;
	        sendMessageDelayed(0, 55, -1, null, DELAY_SEND_RESULT);
	      }
      }
    };
    t.setName("indyUpdateDYNProfile");
    t.start();
	  return 0;
  }

  /*
   * Method description : Update sled firmware with DYN from a file.
   * Parameters         : path : firmware file path, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwWithDynFile(final String path, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFWWithDYN 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing file returns -13 synchronously, before the version read or the thread start.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    String firmwareVersion = null;
    // Reads the current firmware version with the reader that matches protocol version 1 or 2. Any
    // other protocol version leaves firmwareVersion null, and the null is passed to FwUpgrader.
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdWithString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    // Copied to a final local so the anonymous thread can capture it.
    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        int timeOutErr = 0;
        boolean isSucessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        // In the DYN variants, setBlocked(true) and prepareFwUpdate() run before the begin step and
        // there is no 900 ms settling sleep. The non-DYN variants below sleep first and call begin
        // before setBlocked.
        setBlocked(true);
        clearThreadCollection();
        isSucessed = firmwareUpgrader.beginUpgradeFile(path);
        if (isSucessed) {
          // checkSED selects the message codes: 66 for the start report and 68 for the result,
          // otherwise 48 and 50.
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          // The file is sent only after a successful begin. Its result is ANDed so one failure
          // sticks.
          isSucessed &= firmwareUpgrader.sendFirmwareFile(path);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        // The end step always runs, even when begin failed, so the upgrader can finish its
        // session.
        isSucessed &= firmwareUpgrader.endUpgrade();
        setBlocked(false);

        // Success is posted after a 2000 ms delay, while failure is sent at once through
        // sendCommand with status -1.
        if (isSucessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFWWithDYN 1");
    t.start();
    return 0;
  }

  /*
   * Method description : Update sled firmware with DYN from a uri.
   * Parameters         : uri : firmware file uri, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwWithDynUri(final Uri uri, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFWWithDYN 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // Opens the uri only to confirm that it resolves. A FileNotFoundException is printed and
    // leaves is null, which returns -13.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    String firmwareVersion = null;
    // Uses the same protocol-version switch as the file variant: version 1 or 2 chooses the
    // reader, and anything else leaves the version null.
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdWithString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        setBlocked(true);
        clearThreadCollection();
        // Begin and send receive the context and the uri rather than the stream opened above.
        isSuccessed = firmwareUpgrader.beginUpgradeUri(context, uri);
        if (isSuccessed) {
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          isSuccessed &= firmwareUpgrader.sendFirmwareUri(context, uri);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        // As in the file variant, the end step runs on every path and its result is ANDed into the
        // outcome.
        isSuccessed &= firmwareUpgrader.endUpgrade();
        setBlocked(false);

        // Success is delayed by 2000 ms and failure is immediate, with codes 68 or 50 chosen by
        // checkSED.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFWWithDYN 2");
    t.start();
    return 0;
  }

  /*
   * Method description : Update sled firmware from a file.
   * Parameters         : path : firmware file path, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwFromFile(final String path, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFW 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing path returns -13 before any thread starts.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    String firmwareVersion = null;
    // Picks the version reader by protocol version. An unmatched version leaves currentVersion
    // null.
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdWithString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        // Sleeps 900 ms on the worker thread before any step, so the caller is not blocked by the
        // wait.
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        // Here the begin step runs before setBlocked(true), the reverse of the DYN variants.
        isSuccessed = firmwareUpgrader.beginUpgradeFile(path);
        setBlocked(true);
        if (isSuccessed) {
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          isSuccessed &= firmwareUpgrader.sendFirmwareFile(path);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        isSuccessed &= firmwareUpgrader.endUpgrade();
        setBlocked(false);

        // Success is posted after 2000 ms, and failure is sent immediately with status -1.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFW 1");
    t.start();
    return 0;
  }

  /*
   * Method description : Update sled firmware from a uri.
   * Parameters         : uri : firmware file uri, skipVersionCheck, checkSED
   * Return value       : error code
   */
  protected int upgradeFwFromUri(final Uri uri, final boolean skipVersionCheck, final boolean checkSED) {
    Logger.log(3, false, TAG, "sledUpdateFW 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // Opening the content checks that the uri is readable. A null stream, or a
    // FileNotFoundException that leaves it null, returns -13.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    String firmwareVersion = null;
    switch(getProtocolVersion()) {
      case 1:
        firmwareVersion = processSdCmdWithString ((byte) 0);
        break;
      case 2:
        firmwareVersion = processSDCmdString ((byte) 0);
        break;
    }

    final String currentVersion = firmwareVersion;

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        // Uses the same 900 ms settling sleep as upgradeFwFromFile, on the worker thread.
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FwUpgrader firmwareUpgrader = new FwUpgrader(SerProtocol.this, currentVersion, skipVersionCheck, checkSED);

        // Begin and send take the context and the uri, and the begin result again gates the send.
        isSuccessed = firmwareUpgrader.beginUpgradeUri(context, uri);
        setBlocked(true);
        if (isSuccessed) {
          if (checkSED) {
            sendCommand(1, 66, 0, null);
          } else {
            sendCommand(1, 48, 0, null);
          }
          isSuccessed &= firmwareUpgrader.sendFirmwareUri(context, uri);
        } else {
          if (checkSED) {
            sendCommand(1, 66, -1, null);
          } else {
            sendCommand(1, 48, -1, null);
          }
        }


        isSuccessed &= firmwareUpgrader.endUpgrade();
        setBlocked(false);

        // Success is delayed by 2000 ms and failure is sent immediately, with checkSED choosing 68
        // or 50.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 2000;
          if (checkSED) {
            sendMessageDelayed(1, 68, 0, null, DELAY_SEND_RESULT);
          } else {
            sendMessageDelayed(1, 50, 0, null, DELAY_SEND_RESULT);
          }
        } else {
          if (checkSED) {
            sendCommand(1, 68, -1, null);
          } else {
            sendCommand(1, 50, -1, null);
          }
        }
      }
    };
    t.setName("sledUpdateFW 2");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File Information are passed via File.
 * Parameters         : file Path
 * Return value       : error code
 */
  protected int upgradeFwFile(final String path) {
    Logger.log(3, false, TAG, "indyUpgradeFW 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing path returns -13. No firmware version is read in this variant, since
    // FirmwareUpgrader takes only this protocol.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        // Uses FirmwareUpgrader with start code 23 and result code 25, instead of FwUpgrader's
        // 48/50 or 66/68.
        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // This begin step takes no path, so a bad file shows up only in the transfer step after
        // the start report of 0.
        isSuccessed = firmwareUpgrader.upgradeFWBegin();
        setBlocked(true);
        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWFromPath(path);
        } else {
          sendCommand(0, 23, -1, null);
        }

        // The end step runs on every path, and register 36 is then read through getRegSetting2
        // before ready is cleared.
        isSuccessed &= firmwareUpgrader.upgradeFWEnd();
        originErr = getRegSetting2(36);
        setBlocked(false);

        // Both outcomes wait 4000 ms, the longest delay in this class, and differ only in status.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFW 1");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File Information are handled via uri.
 * Parameters         : uri of firmware file
 * Return value       : error code
 */
  protected int upgradeFwUri(final Uri uri) {
    Logger.log(3, false, TAG, "indyUpgradeFW 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // The stream is opened only to confirm that the uri resolves. A null stream returns -13
    // synchronously.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // Same sequence as upgradeFwFile, but the transfer reads from the uri through the context.
        isSuccessed = firmwareUpgrader.upgradeFWBegin();
        setBlocked(true);
        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWFromUri(context, uri);
        } else {
          sendCommand(0, 23, -1, null);
        }

        isSuccessed &= firmwareUpgrader.upgradeFWEnd();
        originErr = getRegSetting2(36);
        setBlocked(false);

        // Posts code 25 after 4000 ms with status 0 on success or -1 on failure.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFW 2");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File E710 Information are passed via File.
 * Parameters         : file Path
 * Return value       : error code
 */
  protected int updateFwE710File(final String path) {
    Logger.log(3, false, TAG, "indyUpdateFWE710 1");
    if (!isSledAvailable()) {
      return -1;
    }

    // A missing path returns -13 before the E710 thread starts.
    File file = new File(path);
    if (!file.exists()) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // Unlike upgradeFwFile, the E710 begin step receives the path, so it can fail before any
        // start report is sent.
        isSuccessed = firmwareUpgrader.upgradeFWBeginE710FromPath(path);
        setBlocked(true);

        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWE710FromPath(path);
        } else {
          sendCommand(0, 23, -1, null);
        }

        // The E710 end step always runs. Register 36 is then read with getRegSetting rather than
        // getRegSetting2.
        isSuccessed &= firmwareUpgrader.upgradeFWEndE710();
        originErr = getRegSetting(36);
        setBlocked(false);

        // Reuses code 25 and the 4000 ms delay of the non-E710 upgrade, so listeners cannot tell
        // the two apart by message.
        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFWE710 1");
    t.start();
    return 0;
  }

  /*
 * Method description : Updated Firmware File E710 Information are handled via uri.
 * Parameters         : uri of firmware file
 * Return value       : error code
 */
  protected int updateFwE710Uri(final Uri uri) {
    Logger.log(3, false, TAG, "indyUpdateFWE710 2");
    if (!isSledAvailable()) {
      return -1;
    }

    // A uri that cannot be opened returns -13 before any thread starts.
    InputStream is = null;
    try {
      is = context.getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (is == null) {
      return -13;
    }

    Thread t = new Thread() {
      @Override
      public void run() {
        final int STABILIZATION_TIME = 900;
        SledUtil.sleep(STABILIZATION_TIME);
        int originErr = 0;
        int timeOutErr = 0;
        boolean isSuccessed = true;

        FirmwareUpgrader firmwareUpgrader = new FirmwareUpgrader(SerProtocol.this);

        // The begin and transfer steps both take the context and the uri.
        isSuccessed = firmwareUpgrader.upgradeFWBeginE710FromUri(context, uri);
        setBlocked(true);
        if (isSuccessed) {
          sendCommand(0, 23, 0, null);
          isSuccessed &= firmwareUpgrader.upgradeFWE710FromUri(context, uri);
        } else {
          sendCommand(0, 23, -1, null);
        }

        // Same closing order as the file variant: end step, read register 36 with getRegSetting,
        // then setBlocked(false).
        isSuccessed &= firmwareUpgrader.upgradeFWEndE710();
        originErr = getRegSetting(36);
        setBlocked(false);

        if (isSuccessed) {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, 0, null, DELAY_SEND_RESULT);
        } else {
          final int DELAY_SEND_RESULT = 4000;
          sendMessageDelayed(0, 25, -1, null, DELAY_SEND_RESULT);
        }
      }
    };
    t.setName("indyUpdateFWE710 2");
    t.start();
    return 0;
  }

  /*
 * Method description : get Indy's setting (RF/non-RF).
 * Parameters         : regIdx : register index
 * Return value       : String value
 */
  protected String getSetting2(int regIdx) {
    Logger.log(3, false, TAG, "indyGetSetting");
    if (!isSledAvailable()) {
      // Null is returned only when the sled is unavailable. An index with no case below returns an
      // empty string.
      return null;
    }

    String regValue = "";

    // Each case formats a BTSettings value as decimal text. Nothing is sent to the sled here.
    switch (regIdx) {
      case 5:
        regValue = String.format("%d", deviceLink.getContinueMode());
        break;
      case 17:
        regValue = String.format("%d", deviceLink.getRssiTracking());
        break;
      case 21:
        // This index returns a fixed string no matter what state the device is in.
        regValue = "5.80.27.15";
        break;
      case 25:
        regValue = String.format("%d", deviceLink.getInventorySessionTarget());
        break;
      case 38:
        regValue = String.format("%d", deviceLink.getSession());
        break;
      case 39:
        regValue = String.format("%d", deviceLink.getSelectionFlag());
        break;
      case 45:
        // Splits the preamble into four bytes, most significant first, using shifts of 24, 16, 8
        // and 0. For example, 0x1A2B3C4D becomes {0x1A, 0x2B, 0x3C, 0x4D} before hex conversion.
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++) {
          int shiftBit = 24 - (i * 8);
          data[i] = (byte) ((deviceLink.getAccessPassword() >> shiftBit) & 0xff);
        }
        // A preamble of zero or below, which includes any value with its top bit set, is reported
        // as "0" instead of hex.
        regValue = String.format("%s", deviceLink.getAccessPassword() > 0 ? SledUtil.bytesToHex(data) : "0");
        break;
      case 50:
        regValue = String.format("%d", deviceLink.getINVTimeout());
        break;
      case 51:
        regValue = String.format("%d", deviceLink.getAccessTimeout());
        break;
      case 52:
        regValue = String.format("%d", deviceLink.getIdleTime());
        break;
      case 61:
        // The derating flag is converted to 1 or 0 before formatting.
        regValue = String.format("%d", (deviceLink.getHopping()) ? 1 : 0);
        break;
      case 62:
        regValue = String.format("%d", deviceLink.getChannelNumber());
        break;
      case 63:
        regValue = String.format("%d", deviceLink.getSimpleMode());
        break;
    }
    return regValue;
  }

  /*
 * Method description : Get oem setting
 * Parameters         : regIdx : register index
 * Return value       : int value
 */
  protected int getOemSetting2(int regIdx) {
    Logger.log(3, false, TAG, "indyGetOemSetting");
    if (!isSledAvailable()) {
      return -1;
    }

    int regValue = -1;
    // Before the lookup, this records the last error in register 0 and writes 0 to register 2048.
    setRegister(0, getLastError());
    setRegister(2048, 0);
    // CommandInfo is cleared and tagged with the requested index before the read.
    memValues.setDefaults();
    memValues.setRfCommand(regIdx);
    int oemRegIdx = -1;

    // Maps a settings index to an OEM register index. Any unlisted index records the last error
    // again and returns -1 without a read.
    switch (regIdx) {
      case 11:
        oemRegIdx = 172;
        break;
      case 24:
        oemRegIdx = 140;
        break;
      case 35:
        oemRegIdx = 164;
        break;
      case 44:
        oemRegIdx = 166;
        break;
      case 68:
        oemRegIdx = 963;
        break;
      case 77:
        oemRegIdx = 55;
        break;
      case 78:
        oemRegIdx = 348;
        break;
      case 79:
        oemRegIdx = 1536;
        break;
      default:
        setRegister(0, getLastError());
        return regValue;
    }

    // Every mapped register index fits in a short, so the cast keeps its value.
    regValue = readOemData((short) oemRegIdx);

    // A positive read starts the setting response thread with no delay. The value returned is the
    // device name parsed by SledUtil.strToInt2, not regValue, or -1 if the name is null.
    if (regValue > 0) {
      final int DELAY_SEND_RESULT = 0;
      startIndySettingResponseThread(DELAY_SEND_RESULT);
      Logger.log(3, false, TAG, "end indyGetOemSetting");
      if (getDeviceName() != null) {
        return SledUtil.strToInt2(getDeviceName());
      } else {
        return -1;
      }
    }

    // A read of zero or below records the last error and returns -1.
    setRegister(0, getLastError());
    return -1;
  }

  /*
 * Method description : Get selection criteria setting.
 * Parameters         : regIdx : register index
 * Return value       : selection criteria, or null
 */
  protected SelectionCriterias getRegSelSetting2(int regIdx) {
    Logger.log(3, false, TAG, "indyGetRegSelSetting");
    if (!isSledAvailable()) {
      return null;
    }

    // CommandInfo is reset and tagged even for indices that will read nothing.
    memValues.setDefaults();
    memValues.setRfCommand(regIdx);
    SelectionCriterias selectionCriterias = null;

    // Only index 30 reads selections. Every other index returns null.
    switch (regIdx) {
      case 30:
        selectionCriterias = readSelections();
        break;
    }

    Logger.log(3, false, TAG, "end indyGetRegSelSetting");
    return selectionCriterias;
  }

  // Builds the channel frequency list of a region, stored in a random channel order.
  protected String[] getRegionFrequencies(int regIdx) {
    final int INDEX_DELIMITER_BIT = 16;
    Logger.log(0, true, TAG, "region Idx = " + regIdx);
    int channelNum = 0;
    // Called before any BTSettings channel value is read. Its return value is ignored here, unlike
    // in getRegEnabledChannels.
    configureRegionParams(regIdx);
    deviceLink.clearChannelArray();

    // Builds a random channel order by rejection: a candidate already stored in an earlier slot
    // triggers idx-- and a redraw for the same slot. With a count of 3, draws of 2, 2, 0, 1 give
    // the order [2, 0, 1].
    for (int idx = 0; idx < deviceLink.getMaxChannel(); idx++) {
      int num = (int) uniformRandom(deviceLink.getMaxChannel());

      boolean onlyOnce = false;
      for (int idx2 = 0; idx2 < idx; idx2++) {
        if (deviceLink.getChannelArrayValue(idx2) == num) {
          onlyOnce = true;
          break;
        }
      }
      if (onlyOnce) {
        idx--;
        continue;
      }
      deviceLink.setChannelArrayValue(idx, num);
    }


    // Each channel is written at the position given by its random order, so the returned list is
    // shuffled.
    String[] freqeuncyList = new String[deviceLink.getMaxChannel()];
    for (int idx = 0; idx < deviceLink.getMaxChannel(); idx++) {
      // Region 5 uses the start frequency for its first 10 channels and a second base of 3661 from
      // the 11th channel on, with the same step.
      if (regIdx == 5) {
        if (idx < 10) {
          // Packs the frequency value into the low 16 bits and the divider into the high 16 bits,
          // and they are unpacked again after the if-chain.
          channelNum = (deviceLink.getStartFreq() + (deviceLink.getChannelSpacing() * idx)) | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT);
        } else {
          channelNum = (3661 + (deviceLink.getChannelSpacing() * (idx - 10))) | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT);
        }
      } else if (regIdx == 32) {
        // Region 32 follows the same rule, with the switch after 12 channels and a second base of
        // 3701.
        if (idx < 12) {
          channelNum = (deviceLink.getStartFreq() + (deviceLink.getChannelSpacing() * idx)) | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT);
        } else {
          channelNum = (3701 + (deviceLink.getChannelSpacing() * (idx - 12))) | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT);
        }
      } else {
        // Regions 13 and 14 use three fixed first channels (the start frequency, 0x23dc and
        // 0x23e8), then step upward from 9204 starting at the fourth channel.
        if (regIdx == 13 || regIdx == 14) {
          if (idx < 3) {
            if (idx == 0) {
              channelNum = (deviceLink.getStartFreq() | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT));
            } else if (idx == 1) {
              channelNum = (0x23dc | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT));
            } else if (idx == 2) {
              channelNum = (0x23e8 | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT));
            }
          } else {
            channelNum = (9204 + (deviceLink.getChannelSpacing() * (idx - 3))) | (deviceLink.getPllDivideRatio() << INDEX_DELIMITER_BIT);
          }
        } else {
          // Every other region is a plain arithmetic series from the start frequency.
          channelNum = (deviceLink.getStartFreq() + (deviceLink.getChannelSpacing() * idx)) | (deviceLink.getPllDivideRatio() << 16);
        }
      }
      int startFreq = channelNum & 0x0000ffff;
      int chFrequencyStep = channelNum >> INDEX_DELIMITER_BIT;
      // Computes 6 × frequency ÷ divider as a double and strips the decimal point. With a
      // frequency of 100 and a divider of 4, this gives 150.0, then "150.0", then "1500".
      String frequencyVal = Double.toString(6 * startFreq / (double) chFrequencyStep).replaceAll("\\.", "");
      freqeuncyList[deviceLink.getChannelArrayValue(idx)] = frequencyVal;
    }
   return freqeuncyList;
  }

  /*
 * Method description : get the enabled RF Channel Settings.
 * Parameters         : void
 * Return value       : RF Channel frequency list
 */
  protected String[] getRegEnabledChannels() {
    List<String> regEnable = new ArrayList<>();
    // The region index comes from getOemSetting2(11), which on a positive read returns the parsed
    // device name, or -1 otherwise.
    int regIdx = getOemSetting2(11);

    // A -1 from the region setup returns null before any channel registers are read.
    if (configureRegionParams(regIdx) == -1) {
      return null;
    }

    // The names come from register 66 and the on/off flags from register 67, both indexed by
    // channel. Only channels whose flag is exactly 1 are kept, in channel order.
    String[] regEnableChannels = getRegChannels(66);
    int[] regChannels = getRegOnChannelFlags(67);
    int isOn = 0;

    for (int idx = 0; idx < deviceLink.getMaxChannel(); idx++) {
      isOn = regChannels[idx];
      if (isOn == 1) {
        regEnable.add(regEnableChannels[idx]);
      }
    }
    // Converts to an array sized to the kept channels, so a region with no enabled channels yields
    // an empty array.
    String[] asStr = regEnable.toArray(new String[regEnable.size()]);
    return asStr;
  }

  /*
 * Method description : Get Channel Settings.
 * Parameters         : regIdx : register index
 * Return value       : RF Channel frequency list
 */
  protected String[] getRegChannels(int regIdx) {
    Logger.log(3, false, TAG, "indyGetRegChannelSetting");
    if (!isSledAvailable()) {
      return null;
    }
    // Records the last error in register 0 and retags CommandInfo with regIdx. collectChannelNames
    // reads register 66 no matter what regIdx is.
    setRegister(0, getLastError());
    memValues.setDefaults();
    memValues.setRfCommand(regIdx);
    String[] regChannels = null;
    regChannels = collectChannelNames();
    Logger.log(3, false, TAG, "end indyGetRegEnableChannelSetting");

    return regChannels;
  }

  /*
 * Method description : Get Each RF Channel ON/OFF Flag Settings.
 * Parameters         : regIdx : register index
 * Return value       : RF Channel ON/OFF flag list
 */
  protected int[] getRegOnChannelFlags(int regIdx) {
    Logger.log(3, false, TAG, "indyGetRegIsONChannel");
    if (!isSledAvailable()) {
      return null;
    }

    // Same preparation as getRegChannels. collectChannelFlags always reads register 67 for every
    // channel.
    setRegister(0, getLastError());
    memValues.setDefaults();
    memValues.setRfCommand(regIdx);
    int[] isONChannels = null;
    isONChannels = collectChannelFlags();

    Logger.log(3, false, TAG, "end indyGetRegIsONChannel");
    return isONChannels;
  }

  /**
   * Returns one name per channel, up to BTSettings.getChannelCount(), in channel index order.
   */
  private String[] collectChannelNames() {
    List<String> names = new ArrayList<String>();
    String regChannel = null;

    for (int idx = 0; idx < deviceLink.getMaxChannel(); idx++) {
      regChannel = getRegSettingChannel(66, idx);
      names.add(regChannel);
    }

    return names.toArray(new String[names.size()]);
  }

  private int[] collectChannelFlags() {
    String regOnChannel = null;
    int[] regOnChannels = new int[deviceLink.getMaxChannel()];

    for (int idx = 0; idx < deviceLink.getMaxChannel(); idx++) {
      regOnChannel = getRegSettingOnChannel(67, idx);
      // Integer.parseInt throws NumberFormatException if a reported flag is null or is not a
      // decimal integer.
      regOnChannels[idx] = Integer.parseInt(regOnChannel);
    }

    return regOnChannels;
  }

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
                writeRegisterValue(3073, channel);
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
                writeRegisterValue(3073, channel);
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
            deviceLink.setGlobalBand(1);
            region = deviceLink.getGlobalBand();
        }
        // Several regions share one parameter set, e.g. 2, 33 and 35 all give 50 slots starting at
        // multiplier 3611, step 2, divider 24. A slot's frequency is 6 * multiplier / divider, so
        // slot 0 here is 6 * 3611 / 24 = 902.75.
        switch (region) {
            case 0:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9173);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 1:
            case 31:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 2:
            case 33:
            case 35:
                deviceLink.setMaxChannel(50);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 3:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 4:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3701);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 5:
                deviceLink.setMaxChannel(35);
                deviceLink.setStartFreq(3611);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 6:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3693);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 7:
                deviceLink.setMaxChannel(16);
                deviceLink.setStartFreq(7365);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(48);
                break;
            case 8:
            case 19:
            case 22:
            case 25:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 9:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8651);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 10:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 11:
            case 15:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8657);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 12:
                deviceLink.setMaxChannel(1);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 13:
                deviceLink.setMaxChannel(6);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 14:
                deviceLink.setMaxChannel(19);
                deviceLink.setStartFreq(9168);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 16:
                deviceLink.setMaxChannel(8);
                deviceLink.setStartFreq(3677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 17:
                deviceLink.setMaxChannel(2);
                deviceLink.setStartFreq(8677);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 18:
                deviceLink.setMaxChannel(11);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 20:
                deviceLink.setMaxChannel(25);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 21:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(3673);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 23:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(9156);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(60);
                break;
            case 24:
            case 27:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3689);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 26:
                deviceLink.setMaxChannel(22);
                deviceLink.setStartFreq(3665);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 28:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 29:
            case 36:
                deviceLink.setMaxChannel(3);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 30:
                deviceLink.setMaxChannel(12);
                deviceLink.setStartFreq(3661);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 32:
                deviceLink.setMaxChannel(17);
                deviceLink.setStartFreq(3653);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 34:
                deviceLink.setMaxChannel(10);
                deviceLink.setStartFreq(3681);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
                break;
            case 37:
                deviceLink.setMaxChannel(4);
                deviceLink.setStartFreq(8663);
                deviceLink.setChannelSpacing(6);
                deviceLink.setPllDivideRatio(60);
                break;
            case 39:
                deviceLink.setMaxChannel(18);
                deviceLink.setStartFreq(3675);
                deviceLink.setChannelSpacing(2);
                deviceLink.setPllDivideRatio(24);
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
        int rfRegion = deviceLink.getGlobalBand();
        // rfRegion keeps the value read before this call, so for a stored region of -1 the
        // branches below see -1 while settings now holds 1.
        if(configureRegionParams(rfRegion) == -1){
            return -1;
        }
        int slotCount;
        if(option == 0) {
            Logger.log(0, true, TAG, "FS_NONE error");
            return -1;
        } else if(option == 2) {
            slotCount = 50;
        } else {
            slotCount= deviceLink.getMaxChannel();
        }
        final int SLOT_SELECT_REG = 3073;
        final int PLL_WORD_REG = 3075;
        final int FIXED_WORD_REG = 3076;
        final int ENABLE_REG = 3074;
        int pllWord = 0;
        int fixedWord = 0;
        int enableResult = 0;
        // The fixed word depends on mapRegionIndex for the region;
        // saveFrequencyEnableChannelTable picks its chargepump value by the same rule, so both
        // must change together.
        int regionGroup = mapRegionIndex(deviceLink.getGlobalBand());
        if(regionGroup==1) {
            fixedWord = 0x14070300;
        } else {
            fixedWord = 0x14070100;
        }

        // Entries of channelIdx whose names never match any slot stay at 0.
        String[] channel=deviceLink.getEnableChannelSetting();
        Logger.log(0, true, TAG, "channelList size = " + channel.length);
        int[] channelIdx=new int[channel.length];
        // For each slot: select it (3073), write the PLL word (3075), write the fixed word (3076),
        // then write 0 to the enable register (3074).
        for(int idx = 0; idx <slotCount; idx++) {
            writeRegisterValue(SLOT_SELECT_REG, idx);
            // Region 5 uses the start multiplier for slots 0 to 9, then restarts at 3661, so slot
            // 10 gets 3661 and slot 11 gets 3663. Since + and * bind tighter than |, each word is
            // (multiplier) | (divider << 16), which stays correct only while the multiplier fits
            // in 16 bits.
            if(rfRegion==5){
                if(idx < 10)
                    pllWord = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * idx | (deviceLink.getPllDivideRatio() << 16);
                else
                    pllWord = 3661 + deviceLink.getChannelSpacing() * (idx - 10) | (deviceLink.getPllDivideRatio() << 16);
                writeRegisterValue(PLL_WORD_REG, pllWord);
            }
            else if(rfRegion==32){
                if(idx < 12)
                    pllWord = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * idx | (deviceLink.getPllDivideRatio() << 16);
                else
                    pllWord = 3701 + deviceLink.getChannelSpacing() * (idx - 12) | (deviceLink.getPllDivideRatio() << 16);
                writeRegisterValue(PLL_WORD_REG, pllWord);
            }
            else if(rfRegion==13||rfRegion==14) {
                if(idx < 3) {
                    if(idx == 0)
                        pllWord =  deviceLink.getStartFreq() | (deviceLink.getPllDivideRatio() << 16);
                    else if(idx == 1)
                        pllWord =  0x23dc | (deviceLink.getPllDivideRatio() << 16);
                    else if(idx == 2)
                        pllWord =  0x23e8 | (deviceLink.getPllDivideRatio() << 16);
                }
                else
                    pllWord = 9204 + deviceLink.getChannelSpacing() * (idx - 3) | (deviceLink.getPllDivideRatio() << 16);
                writeRegisterValue(PLL_WORD_REG, pllWord);
            }
            else {
                // Example for region 1 (start 8657, step 6, divider 60): slot 2 gets multiplier
                // 8657 + 6 * 2 = 8669 in the low 16 bits and 60 in the bits above.
                pllWord = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * idx | (deviceLink.getPllDivideRatio() << 16);
                Logger.log(0, true, TAG, "plldivmult = " + pllWord);
                writeRegisterValue(PLL_WORD_REG, pllWord);
            }
            writeRegisterValue(FIXED_WORD_REG, fixedWord);
            // enableResult is overwritten by every enable write, so the check after the loop sees only
            // the last one.
            enableResult = writeRegisterValue(ENABLE_REG, 0);
            // channel frequency from the PLL multiplier (low 16 bits) and divider (high bits)
            double channelFreq;
            // Example: region 1, slot 0 gives 6 * 8657 / 60 = 865.7; Double.toString yields
            // "865.7" and the dot is removed, giving "8657". Entries in the channel list must
            // therefore be these digits without the dot. A whole result such as 6 * 3600 / 24 =
            // 900.0 becomes "9000".
            channelFreq= (double)6* (double)(pllWord&0xFFFF)/(double)(pllWord>>16);
            for(int i=0;i<channel.length;i++){

                String channelText=Double.toString(channelFreq).replaceAll("\\.","");
                Logger.log(0,false,TAG,"channelList["+i+"] = "+channel[i]+" ,channel = "+channelText+" ,ch = " + channelFreq);

                // A match records the slot number at the list position and sets that slot's enable
                // register to 1.
                if(channel[i].equals(channelText)){
                    channelIdx[i]=(idx);
                    Logger.log(0, true, TAG, "set idx = " + idx + ", channel = " + channelText+" ,channel arr idx = "+i);
                    enableResult=writeRegisterValue(ENABLE_REG,1);
                    i++;
                }
            }

        }
        // The stored indexes are what saveFrequencyEnableChannelTable reads to decide which slots
        // get full OEM entries.
        deviceLink.setEnableChannelIDXs(channelIdx);
        Logger.log(0, true, TAG, "status = " + enableResult);
        if(enableResult<=0) {
            Logger.log(0, true, TAG, "enable channel data write error = " + enableResult);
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
                setBlocked(true);
                sendCommand(0, 21, 0, (Object) null);
                // Option 2 writes all 50 slots and refreshes the channel indexes the loop below
                // depends on.
                int nResult = writeChannelTable(2,true);
                if(nResult!=0){
                    Logger.log(0, true, TAG, "Region setting error nResult = " + nResult);
                    setBlocked(false);
                    sendCommand(0, 22, -1, (Object) null);
                    return;
                }
                int nRfRegion3 = deviceLink.getGlobalBand();

                int plldiv3 = 0;
                int chargepump = 0;

                int os = mapRegionIndex(nRfRegion3);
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
                    if(i < deviceLink.getMaxChannel())	{
                        // Slots below the channel count start with flag 1, raised to 3 when their
                        // index appears in the stored channel indexes; slots at or beyond the
                        // count get flag 1 and no PLL or chargepump write.
                        setIntRegister((short)(188 + 3 * i), 1);
                        int idxperband[]=deviceLink.getEnableChannelIDXs();
                        for(int idx=0;idx<idxperband.length;idx++)	{
                            if(i == idxperband[idx]) {
                                setIntRegister((short)(188 + 3 * i), 3);
                                // These PLL word rules repeat the ones in writeChannelTable slot
                                // for slot; a change to either must be mirrored so the OEM
                                // registers match the table.
                                if(nRfRegion3==5){
                                    if(i < 10)
                                        plldiv3 = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i | (deviceLink.getPllDivideRatio() << 16);
                                    else
                                        plldiv3 = 3661 + deviceLink.getChannelSpacing() * (i - 10) | (deviceLink.getPllDivideRatio() << 16);
                                }
                                else if(nRfRegion3==32){
                                    if(i < 12)
                                        plldiv3 = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i | (deviceLink.getPllDivideRatio() << 16);
                                    else
                                        plldiv3 = 3701 + deviceLink.getChannelSpacing() * (i - 12) | (deviceLink.getPllDivideRatio() << 16);
                                }
                                else if(nRfRegion3==13||nRfRegion3==14) {
                                    if(i < 3) {
                                        if(i == 0)
                                            plldiv3 =  deviceLink.getStartFreq() | (deviceLink.getPllDivideRatio() << 16);
                                        else if(i == 1)
                                            plldiv3 =  0x23dc | (deviceLink.getPllDivideRatio() << 16);
                                        else if(i == 2)
                                            plldiv3 =  0x23e8 | (deviceLink.getPllDivideRatio() << 16);
                                    }
                                    else
                                        plldiv3 = 9204 + deviceLink.getChannelSpacing() * (i - 3) | (deviceLink.getPllDivideRatio() << 16);
                                }
                                else {
                                    plldiv3 = deviceLink.getStartFreq() + deviceLink.getChannelSpacing() * i | (deviceLink.getPllDivideRatio() << 16);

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
                setIntRegister((short) 172, deviceLink.getGlobalBand());
                getOemSetting2(11);

                setBlocked(false);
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
        memValues.setDefaults();
        memValues.setRfCommand(command);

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
                writeRegisterValue(2306, 1);
                result = readRegister(2307);
                break;
            case 28:
                writeRegisterValue(2306, 1);
                result = readRegister(2307);
                break;
            case 31:
                result = readRegister(1798);
                break;
            case 33:
                writeRegisterValue(2306, 1);
                result = readRegister(2307);
                break;
            case 36:
                result = radioReboot();
                break;
            case 40:
                writeRegisterValue(2306, 1);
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
                deviceLink.setContinueMode(intValue);
                break;
            case 17:
                deviceLink.setRssiTracking(intValue);
                break;
            case 25:
                deviceLink.setInventorySessionTarget(intValue);
                break;
            case 38:
                deviceLink.setSession(intValue);
                break;
            case 39:
                deviceLink.setSelectionFlag(intValue);
                break;
            case 45:
                // Mode is reset to 0 first, so any value that is not exactly 8 characters leaves
                // 0. Eight hex digits are assembled big-endian, e.g. "000001F4" gives 500; the &
                // 0xff masks keep bytes at 0x80 or above from sign-extending into the higher
                // bytes.
                deviceLink.setAccessPassword(0);
                if (value.length() == 8) {
                    byte btBytes[] = SledUtil.hexToBytes(value);
                    int nModuleMode2 = ((btBytes[0] & 0xff) << 24) + ((btBytes[1] & 0xff) << 16) + ((btBytes[2] & 0xff) << 8) + (btBytes[3] & 0xff);
                    deviceLink.setAccessPassword(nModuleMode2);
                }
                break;
            case 50:
                deviceLink.setINVTimeout(intValue);
                break;
            case 51:
                deviceLink.setAccessTimeout(intValue);
                break;
            case 52:
                deviceLink.setIdleTime(intValue);
                break;
            case 63:
                deviceLink.setSimpleMode(intValue);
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

        // Protocol version 1 sends through writeData2 and 2 through writeRequestFrame; any other version
        // leaves result at 0, so the method returns -1 without sending.
        switch (getProtocolVersion()) {
            case 1:
                result = writeData2(command);
                break;
            case 2:
                result = writeRequestFrame(command);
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
                result = writeRequestFrame(command);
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
                result = writeRequestFrame(command);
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
        memValues.setDefaults();
        memValues.setRfCommand(command);

        int result = 0;
        int intvalue = SledUtil.strToIntWithDefault(value, 0);

        switch (command) {
            case 11:
                deviceLink.setGlobalBand(intvalue);
                Logger.log(3,false,TAG, "mSettings.nGlobalBand = " + intvalue);
                result = saveFrequencyHoppingTable();
                break;
            case 24:
                deviceLink.setLinkProfile(intvalue);
                Logger.log(3,false,TAG, "mSettings.setLinkProfile = " + intvalue);
                result = setLinkProfile();
                break;
            case 35:
                deviceLink.setBaudRate(intvalue);
                Logger.log(3,false,TAG, "mSettings.setBaudRate = " + intvalue);
                result = setBaudRate();
                break;
            case 68:
                deviceLink.setLBTMode(intvalue);
                Logger.log(3,false,TAG, "SET LBT = " + intvalue);
                // LBT has no separate apply method; the value goes straight to OEM register 963.
                result = setIntRegister((short) 963,intvalue);
                break;
            case 43:
                deviceLink.setPowerLimitation(intvalue);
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
        memValues.setDefaults();
        memValues.setRfCommand(command);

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
        memValues.setDefaults();
        memValues.setRfCommand(command);

        int result = 0;
        setRegister(1024, 0);
        switch (command) {
            case 65:
                deviceLink.setGlobalBand(value);
                deviceLink.setEnableChannelSetting(bufValue);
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

/*
 * Drives a serial-attached reader through one command protocol. Each command method checks
 * isSledAvailable, records the command in commandInfo and writes a command-specific value through
 * setRegister. It then sends bytes with writeCommand, writeRequest, writeResponseFrame or writeData and
 * blocks in startSdResponseThread until the response thread finishes or times out. The reply is
 * read back from getDeviceName, which most callers turn into an int with SledUtil.strToInt2,
 * mapping null to -1. Synchronized helpers start the reader, inventory-stop, settings and
 * access-command threads, each first replacing any earlier thread of the same kind.
 */

	/**
	 * Applies one setting chosen by cmd, storing the value in btSettings and writing it to the
	 * device; data carries the main value and data2 to data4 are used only by some codes. Returns
	 * 0 when the per-command result is positive and -1 otherwise, including for unlisted codes,
	 * which leave btSettings untouched but still run the setRegister calls around the switch.
	 */
	protected int indySetRegSetting(int cmd, String data, String data2, String data3, String data4) {

		Logger.log(3, false, TAG, "indySetRegSetting");

		// Returns before any register or commandInfo change, so an unavailable device leaves
		// earlier state as it was.
		if (!isSledAvailable()) {
			return -1;
		}

		setRegister(0, getLastError());

		memValues.setDefaults();
		memValues.setRfCommand(cmd);

		int ret = 0;
		int intData1 = SledUtil.strToIntWithDefault(data, 0);

		// Paired with setRegister(0, 0x400) after the switch; every case runs between the two, so
		// a return added inside the switch would skip the second call.
		setRegister(0x400, 0);

		switch (cmd) {
			case 0x13:
				deviceLink.setDwelltime(intData1);

				ret = writeDwellTimeRegister();
				break;

			case 0x1B:

				// The selection is built from all four strings first and removeSelections2
				// supplies the result; data3 and data4 go through strToInt2, not
				// strToIntWithDefault.
				buildSelectCondition(intData1, data2, SledUtil.strToInt2(data3), SledUtil.strToInt2(data4));
				ret = removeSelections();
				break;

			case 0x1F:
				deviceLink.setPowerLevel(intData1);

				ret = writeRegisterValue(0x706, intData1);
				break;

			case 0x21:

				deviceLink.setStartQValue(intData1);
				deviceLink.setMinQValue(SledUtil.strToIntWithDefault(data2, 0));
				deviceLink.setMaxQValue(SledUtil.strToIntWithDefault(data3, 0));

				ret = setQValue(data, data2, data3);
				break;

			case 0x28:
				deviceLink.setToggle(intData1);

				ret = setupInventoryRegisters();
				break;

			case 0x3D:
				// data must be non-null here because equals is called on it.
				if (data.equals("1")) {
					deviceLink.setHopping(true);
					ret = setFrequencyHoppingTable(2, true);

				} else if (data.equals("0")) {
					deviceLink.setHopping(false);
					ret = setFrequencyHoppingTable(2, false);
				}

				// A zero result from setFrequencyHoppingTable is raised to 1 so it counts as
				// success at the end; a negative result still ends in -1.
				if (ret == 0) {
					ret++;
				}
				break;
			case 0x3E:
				deviceLink.setChannelNumber(intData1);

				ret = setFrequencyHoppingTable(2, true);
				if (ret == 0) {
					ret++;
				}
				break;
			case 0x40:

				deviceLink.setFreqState(intData1);

				ret = writeRegisterByMode(intData1);
				break;
			case 0x45:
				// btSettings keeps intData1, while the register gets the same string read in base
				// 16, so "10" writes 16 to 0xC19; the next three cases follow the same pattern.
				deviceLink.setDYNRFMode(intData1);
				int ret1 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, false, TAG, "DYNRFMODE = " + ret1);
				ret = writeRegisterValue(0xC19, ret1);
				break;
			case 0x46:
				deviceLink.setDYNStartQ(intData1);
				int ret2 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, false, TAG, "DYN_START_Q val = " + ret2);
				ret = writeRegisterValue(0xC1A, ret2);
				break;
			case 0x47:
				deviceLink.setDYNModeSequence(intData1);
				int ret3 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, false, TAG, "DYN_MODE_SEQUENCE val = " + ret3);
				ret = writeRegisterValue(0xC1B, ret3);
				break;
			case 0x48:
				deviceLink.setDYNModeQPerMode(intData1);
				int ret4 = SledUtil.strToIntRadix(data, 16);
				Logger.log(3, true, TAG, "DYN_MODE_MIN_MAX_Q_PER_MODE val = " + ret4);
				ret = writeRegisterValue(0xC1C, ret4);
				break;

			case 0x49:
				// Both strings lose their first two characters before hex parsing, so "0x0C19"
				// gives 3097; the value is parsed as a long so "0xFFFFFFFF" gives 4294967295.
				// Strings shorter than two characters make substring throw.
				int address = Integer.parseInt(data.substring(2, data.length()), 16);
				long longValue = Long.parseLong(data2.substring(2, data2.length()), 16);

				Logger.log(3, true, TAG, "mac = " + address + " ,write = " + longValue);
				ret = writeRegisterLong(address, longValue);
				break;
			case 0x4C:
				// The decimal input is scaled by 10 and negated in two's complement, so "70"
				// becomes -700 before the SledUtil helpers pack and reformat it; a non-numeric
				// string throws NumberFormatException.
				int negatedRssi = ((Integer.parseInt(data) * 10));
				negatedRssi = ~negatedRssi + 1;
				Logger.log(3, true, TAG, "rssi = " + negatedRssi);
				byte[] rssiBytes = SledUtil.intToBytes4(negatedRssi);
				SledUtil.skipBytes(rssiBytes, rssiBytes.length);
				int thresholdValue = SledUtil.strToIntRadix(SledUtil.bytesToHex(rssiBytes), 16);
				Logger.log(3, true, TAG, "threshold = " + thresholdValue);
				// The 0x0907 write goes first and its result is only logged; ret depends on the
				// 0x0908 write alone.
				int filterConfigResult = writeRegisterValue(0x0907, 0x0012);
				Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_CONFIG = " + filterConfigResult);
				ret = writeRegisterValue(0x0908, thresholdValue);
				Logger.log(3, true, TAG, "ENABLE HST_INV_RSSI_FILTERING_THRESHOLD = " + ret);

				break;
			case 0x50:

				ret = softReset();

				break;
		}

		setRegister(0, 0x400);
		// Any positive per-command result maps to 0, everything else, including 0, maps to -1.
		if (ret > 0) {
			return 0;
		} else {
			ret = -1;
			return ret;
		}
	}

	/**
	 * trigger 1 zeroes the three Q inputs, applies setting 0x28 with value 1 through setRegSetting
	 * and runs setupSelectionRegisters. Any other trigger restores the Q values saved in
	 * btSettings and runs setupInventoryRegisters. Each step sits between the same setRegister
	 * calls used in indySetRegSetting. Inner results are ignored, so after the availability check
	 * this always returns 0.
	 */
	protected int indySetSimpleInventory(int trigger) {

		Logger.log(3, false, TAG, "indySetSimpleInventory");

		if (!isSledAvailable()) {
			return -1;
		}

		if (trigger == 1) {
			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setQValue("0", "0", "0");
			setRegister(0, 0x400);

			setRegSetting(0x28, Integer.toString(1), null, null, "0");

			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setupSelectionRegisters();
			setRegister(0, 0x400);

		} else {

			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setQValue(Integer.toString(deviceLink.getStartQValue()), Integer.toString(deviceLink.getMinQValue()), Integer.toString(deviceLink.getMaxQValue()));
			setRegister(0, 0x400);

			setRegister(0, getLastError());
			setRegister(0x400, 0);
			setupInventoryRegisters();
			setRegister(0, 0x400);
		}

		return 0;
	}

	/**
	 * Sends the payload through writeResponseFrame for protocol version 1 or writeData for version 2,
	 * then waits with a 2500 ms timeout. Any other version leaves ret at 0 and returns -1 after
	 * recording getLastError().
	 */
	@Override
	protected int sendFwBeginCommand( byte[] data) {
		setRegister(0, getLastError());
		setRegister(0x10240, 0);

		int ret = 0;
		switch (getProtocolVersion()) {
			case 1:
				ret = writeResponseFrame(data);
				break;

			case 2:
				ret = writeData(data);
				break;

			default:

				break;
		}

		if (ret > 0) {
			long timeout = 2500;
			startSdResponseThread(timeout);

		} else {
			ret = -1;
			setRegister(0, getLastError());
			return ret;
		}
		// getDeviceName is read only after the wait in startSdResponseThread has returned; null is
		// reported as -1.
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());


	}

	/**
	 * Same send-and-wait sequence as sendFwBeginCommand with its own setRegister value; the 10 ms
	 * sleep runs before anything is written.
	 */
	@Override
	protected int sendFwDataCommand(byte[] data) {
		SledUtil.sleep(10);
		int ret = 0;
		setRegister(0, getLastError());
		setRegister(0x10250, 0);


		switch (getProtocolVersion()) {
			case 1:
				ret = writeResponseFrame(data);
				break;

			case 2:
				ret = writeData(data);
				break;

			default:

				break;
		}

		if (ret > 0) {
			long timeout = 2500;
			startSdResponseThread(timeout);

		} else {
			ret = -1;
			setRegister(0, getLastError());
			return ret;
		}
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Third copy of the send-and-wait sequence, differing only in the value passed to setRegister
	 * before sending.
	 */
	@Override
	protected int sendFwEndCommand( byte[] data) {
		int ret = 0;
		setRegister(0, getLastError());
		setRegister(0x10260, 0);

		switch (getProtocolVersion()) {
			case 1:
				ret = writeResponseFrame(data);
				break;

			case 2:
				ret = writeData(data);
				break;

			default:

				break;
		}

		if (ret > 0) {
			long timeout = 2500;
			startSdResponseThread(timeout);

		} else {
			ret = -1;
			setRegister(0, getLastError());
			return ret;
		}

		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}


	/**
	 * Maps a two-letter country code to a numeric index; many codes share 1 or 2, the values 14
	 * and 38 are never produced, and any unlisted or lower-case code, such as "kr", gives 250.
	 * Switching on a null String throws NullPointerException, so a code must be passed.
	 */
	protected int countryToRegionCode(String cCode) {
		int channelTablePreference = 0;

		switch (cCode) {
			case "KR":
				channelTablePreference = 0;
				break;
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
				channelTablePreference = 1;
				break;
			case "CA":
			case "US":
			case "CR":
			case "DO":
			case "MX":
			case "PA":
			case "CO":
			case "AR":
			case "SV":
			case "HN":
				channelTablePreference = 2;
				break;
			case "AU":
				channelTablePreference = 3;
				break;
			case "BD":
				channelTablePreference = 4;
				break;
			case "BR":
				channelTablePreference = 5;
				break;
			case "BN":
				channelTablePreference = 6;
				break;
			case "CN":
				channelTablePreference = 7;
				break;
			case "HK":
				channelTablePreference = 8;
				break;
			case "IN":
				channelTablePreference = 9;
				break;
			case "ID":
				channelTablePreference = 10;
				break;
			case "IR":
				channelTablePreference = 11;
				break;
			case "IL":
				channelTablePreference = 12;
				break;
			case "JP":
				channelTablePreference = 13;
				break;
			case "JO":
				channelTablePreference = 15;
				break;
			case "MY":
				channelTablePreference = 16;
				break;
			case "MA":
				channelTablePreference = 17;
				break;
			case "NZ":
				channelTablePreference = 18;
				break;
			case "PK":
				channelTablePreference = 19;
				break;
			case "PE":
				channelTablePreference = 20;
				break;
			case "PH":
				channelTablePreference = 21;
				break;
			case "SG":
				channelTablePreference = 22;
				break;
			case "ZA":
				channelTablePreference = 23;
				break;
			case "TW":
				channelTablePreference = 24;
				break;
			case "TH":
				channelTablePreference = 25;
				break;
			case "UY":
				channelTablePreference = 26;
				break;
			case "VE":
				channelTablePreference = 27;
				break;
			case "VN":
				channelTablePreference = 28;
				break;
			case "RU":
				channelTablePreference = 29;
				break;
			case "DZ":
				channelTablePreference = 30;
				break;
			case "EG":
				channelTablePreference = 31;
				break;
			case "CL":
				channelTablePreference = 32;
				break;
			case "GT":
				channelTablePreference = 33;
				break;
			case "MO":
				channelTablePreference = 34;
				break;
			case "NI":
				channelTablePreference = 35;
				break;
			case "KH":
				channelTablePreference = 36;
				break;
			case "MM":
				channelTablePreference = 37;
				break;
			case "PY":
				channelTablePreference = 39;
				break;
			default:
				channelTablePreference = 250;
				break;
		}
		return channelTablePreference;
	}

	/**
	 * Collapses an index into a value from 0 to 9: 12 gives 9, 7 gives 4, 1 and 36 both give 1,
	 * and anything unlisted, such as 250, gives 0.
	 */
	@Override
	protected int mapRegionIndex(int region) {
		int dft = 0;

		switch(region) {
			case 1:
			case 9:
			case 11:
			case 15:
			case 29:
			case 36:
			case 37:
				dft = 1;
				break;
			case 7:
				dft = 4;
				break;
			case 12:
				dft = 9;
				break;
			case 13:
				dft = 2;
				break;
			case 14:
				dft = 3;
				break;
			case 17:
				dft = 7;
				break;
			case 30:
				dft = 6;
				break;
			case 31:
				dft = 5;
				break;
			case 32:
				dft = 8;
				break;
			default:
				dft = 0;
				break;
		}
		return dft;
	}

	/**
	 * Holds the same table as mapRegionIndex in a separate switch, so editing one does not
	 * change the other.
	 */
	protected int mapRegionIndexCopy(int val) {
		int dft = 0;
		switch (val) {
			case 1:
			case 9:
			case 11:
			case 15:
			case 29:
			case 36:
			case 37:
				dft = 1;
				break;
			case 7:
				dft = 4;
				break;
			case 12:
				dft = 9;
				break;
			case 13:
				dft = 2;
				break;
			case 14:
				dft = 3;
				break;
			case 17:
				dft = 7;
				break;
			case 30:
				dft = 6;
				break;
			case 31:
				dft = 5;
				break;
			case 32:
				dft = 8;
				break;
			default:
				dft = 0;
				break;
		}
		return dft;
	}

	// Command with a string response
	protected String processSbCmdString(byte cmd) {
		Logger.log(3, false, TAG, "processSBCmdString");

		if (!isSledAvailable()) {
			return Integer.toString(-1);
		}

		long timeout = 0;
		memValues.setDefaults();
		memValues.setSdCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0xA3:
				setRegister(0x10430, 0);
				ret = writeRequest(cmd);
				if (ret <= 0) {
					setRegister(0, getLastError());
					return Integer.toString(-1);
				}

				// The thread is created with timeout 0; the caller waits at most the thread's
				// getTimeout() plus 100 ms.
				startSdResponseThread(timeout);
				Logger.log(3, false, TAG, "end processSBCmdString");
				if (getDeviceName() == null) {
					return Integer.toString(-1);
				}
				return getDeviceName();
			default:
				return Integer.toString(-1);
		}


	}

	/**
	 * Sends a no-argument request with writeRequest; the case groups differ only in the
	 * setRegister value written before sending, and unknown codes return -1 without writing
	 * anything.
	 */
	protected int processSbCmd(byte cmd) {
		Logger.log(3, false, TAG, "processSBCmd 1");

		if (!isSledAvailable()) {
			return -1;
		}

		long timeout = 0;
		memValues.setDefaults();
		memValues.setSdCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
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
			// These int literals can label a byte switch because they fit the byte range without a
			// cast.
			case 0x10:
			case 0x11:

				setRegister(0x10440, 0);
				break;

			case (byte) 0xD3:
			case (byte) 0xD5:
				setRegister(0x10430, 0);
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}
		ret = writeRequest(cmd);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(timeout);
		Logger.log(3, false, TAG, "end processSBCmd");
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Like processSbCmd, but the data bytes are sent with the command through
	 * writeRequestWithData; 0xC7 uses a different setRegister value from the other accepted codes.
	 */
	protected int processSbCmdWithBytes(byte cmd, byte[] data) {
		Logger.log(3, false, TAG, "processSBCmd b");

		if (!isSledAvailable()) {
			return -1;
		}

		long timeout = 0;
		memValues.setDefaults();
		memValues.setSdCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0x80:
			case (byte) 0xC0:
			case (byte) 0xC1:
			case (byte) 0xC6:
			case (byte) 0xC9:
			case (byte) 0xF7:
				setRegister(0x10440, 0);
				break;

			case (byte) 0xC7:
				setRegister(0x10430, 0);
				break;


			default:
				setRegister(0, getLastError());
				return -1;
		}

		ret = writeRequestWithData(cmd, data);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(timeout);
		Logger.log(3, false, TAG, "end processSBCmd b");
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());


	}

	// Command with a string response
	protected String processSdCmdWithString(byte cmd) {
		Logger.log(3, false, TAG, "processSDCmdString 1");

		int ret = 0xFF;

		if (!isSledAvailable()) {
			return Integer.toString(-1);
		}

		long timeout = 0;
		memValues.setDefaults();
		memValues.setSdCommand(cmd);

		switch (cmd) {

			case (byte) 0xB9:
				setRegister(0x10510, 0);
				break;
			case (byte) 0xBB:
				setRegister(0x10530, 0);
				break;
			case (byte) 0xBD:
				setRegister(0x10550, 0);
				break;
			case (byte) 0xBF:
				setRegister(0x10570, 0);
				break;
			case 0x00:
				setRegister(0x10050, 0);
				break;
			case 0x09:
				setRegister(0x10220, 0);
				break;
			case 0x10:
				setRegister(0x10140, 0);
				break;
			case 0x17:
				setRegister(0x10360, 0);
				break;
			case 0x18:
				setRegister(0x10400, 0);
				break;

			default:
				setRegister(0, getLastError());
				return Integer.toString(-1);
		}

		ret = writeCommand(cmd);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return Integer.toString(-1);
		}

		startSdResponseThread(timeout);
		Logger.log(3, false, TAG, "end processSDCmdString 1");
		return this.getDeviceName();

	}

	/**
	 * Most codes only pick a setRegister value and a timeout here, then share the
	 * writeCommand-and-wait steps after the switch. A few codes return from inside the switch
	 * instead, as noted on each.
	 */
	protected int processSdCmd1(byte cmd) {
		Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + cmd);

		if (!isSledAvailable()) {
			return -1;
		}

		long timeout = 0;
		memValues.setDefaults();
		memValues.setSdCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0x80:
				setRegister(0x10100, 0);

				// The command byte is followed by the first four bytes of getCurrentTime and sent
				// through writeResponseFrame, not writeCommand; getCurrentTime must return at least
				// four bytes.
				byte[] data = getCurrentTime();
				ret = writeResponseFrame(new byte[]{cmd, data[0], data[1], data[2], data[3]});
				if (ret <= 0) {
					setRegister(0, getLastError());
					return -1;
				}

				startSdResponseThread(timeout);

				if (getDeviceName() == null) {
					return -1;
				}

				return SledUtil.strToInt2(getDeviceName());

			case (byte) 0x84:
				setRegister(0x10110, 0);
				// Timeouts differ per code: 10000 ms here, 1000 for 0xA0, 2500 for 0xE1 to 0xE5,
				// 300 for 0x08, and 0 for every other code.
				timeout = 10000;
				break;

			case (byte) 0x91:
				setRegister(0x10200, 0);
				break;

			case (byte) 0xA0:
				timeout = 1000;
				setRegister(0x10390, 0);
				break;

			// No response is awaited for this command
			case (byte) 0xB3:
				// The callback is sent before the command is written and the writeCommand result
				// is ignored, so this case always returns 0.
				sendCommand(4, 89, 0, (Object) null);
				setRegister(0x10450, 0);
				writeCommand((byte) 0xB3);
				return 0;

			case (byte) 0xB5:
				setRegister(0x10470, 0);
				break;

			case (byte) 0xB7:
				setRegister(0x10490, 0);
				break;

			case (byte) 0xE1:
				timeout = 2500;
				setRegister(0x10270, 0);
				break;

			case (byte) 0xE2:
				timeout = 2500;
				setRegister(0x10280, 0);
				break;

			case (byte) 0xE3:
				timeout = 2500;
				setRegister(0x10290, 0);
				break;

			case (byte) 0xE4:
				timeout = 2500;
				setRegister(0x10300, 0);
				break;

			case (byte) 0xE5:
				timeout = 2500;
				setRegister(0x10310, 0);
				break;

			case 0x01:
				setRegister(0x10060, 0);
				break;

			case 0x02:
				setRegister(0x10070, 0);
				break;

			case 0x07:
				setRegister(0x10090, 0);
				break;

			case 0x08:
				setRegister(0x10030, 0);
				timeout = 300;
				break;

			case 0x11:
				setRegister(0x10180, 0);
				break;

			case 0x12:
				setRegister(0x10190, 0);
				break;

			case 0x13:
				setRegister(0x10170, 0);
				break;

			case 0x14:
				setRegister(0x10210, 0);
				break;

			case 0x15:
				setRegister(0x10340, 0);
				break;

			case 0x16:
				setRegister(0x10350, 0);
				break;

			case 0x19:
				setRegister(0x10580, 0);
				break;

			case 0x1C:
				setRegister(0x10420, 0);
				break;

			case 0x1D:
				// 0x1D skips the response wait and returns 0 once writeCommand succeeds; on
				// failure it returns -1 without calling setRegister again.
				setRegister(0, getLastError());
				ret = writeCommand(cmd);

				if (ret <= 0) {
					return -1;
				}

				return 0;

			case 0x1F:
				setRegister(0x10720, 0);
				break;

			case 0x70:
				setRegister(0x10010, 0);
				break;

			case 0x71:
				setRegister(0x10020, 0);
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}

		ret = writeCommand(cmd);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}


		startSdResponseThread(timeout);

		Logger.log(3, false, TAG, "end processSDCmd 1");
		if (getDeviceName() == null) {
			return -1;
		}

		int result = SledUtil.strToInt2(getDeviceName());

		// Settings are reloaded only after a 0x70 reply that parses to 0, with a 200 ms pause
		// first.
		if (cmd == 0x70 && result == 0) {
			SledUtil.sleep(200);
			loadSettings();
		}

		return result;


	}

	/**
	 * Sends the command byte and the one data byte as a two-byte array through writeResponseFrame, then
	 * waits with timeout 0.
	 */
	protected int processSdCmd2(byte cmd, byte data) {

		Logger.log(3, false, TAG, "processSDCmd 2");

		if (!isSledAvailable()) {
			return -1;
		}

		memValues.setDefaults();
		memValues.setSdCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0x85:
				setRegister(0x10120, 0);
				break;

			case (byte) 0x86:
				setRegister(0x10130, 0);
				break;

			case (byte) 0x89:
				setRegister(0x10160, 0);
				break;

			case (byte) 0x8B:
				setRegister(0x10710, 0);
				break;

			case (byte) 0x90:
				setRegister(0x10150, 0);
				break;

			case (byte) 0x93:
				setRegister(0x10320, 0);
				break;

			case (byte) 0x94:
				setRegister(0x10330, 0);
				break;

			case (byte) 0x96:
				setRegister(0x10410, 0);
				break;

			case (byte) 0xB4:
				setRegister(0x10460, 0);
				break;

			case (byte) 0xB6:
				setRegister(0x10480, 0);
				break;


			default:
				setRegister(0, getLastError());
				return -1;
		}

		ret = writeResponseFrame(new byte[]{cmd, data});
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(0);
		Logger.log(3, false, TAG, "end processSDCmd 2");
		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Accepts only 0xB8, 0xBA, 0xBC and 0xBE, each with its own setRegister value, then sends
	 * through writeResponseFrame and waits with timeout 0.
	 */
	protected int processSdCmd3(byte cmd, byte[] data) {

		Logger.log(3, false, TAG, "processSDCmd 3");

		if (!isSledAvailable()) {
			return -1;
		}


		memValues.setDefaults();
		memValues.setSdCommand(cmd);

		int ret = 0xFF;
		switch (cmd) {
			case (byte) 0xB8:
				setRegister(0x10500, 0);
				break;

			case (byte) 0xBA:
				setRegister(0x10520, 0);
				break;

			case (byte) 0xBC:
				setRegister(0x10540, 0);
				break;

			case (byte) 0xBE:
				setRegister(0x10560, 0);
				break;

			default:
				setRegister(0, getLastError());
				return -1;
		}


		byte[] response = null;

		// Prepends cmd to data, so 0xB8 with {0x01, 0x02} sends {0xB8, 0x01, 0x02}; null data
		// sends only the command byte.
		if (data != null) {

			response = new byte[data.length + 1];

			response[0] = cmd; // set cmd of elementAt 0

			for (int i = 0; i < data.length; i++) {
				response[i + 1] = data[i]; // populate the remaining bytes
			}
		} else {
			response = new byte[1];
			response[0] = cmd;
		}

		ret = writeResponseFrame(response);
		if (ret <= 0) {
			setRegister(0, getLastError());
			return -1;
		}

		startSdResponseThread(0);
		Logger.log(3, false, TAG, "end processSDCmd 3");

		if (getDeviceName() == null) {
			return -1;
		}

		return SledUtil.strToInt2(getDeviceName());

	}

	/**
	 * Cancels any earlier settings thread, then starts a new one only when getLastError() is
	 * nonzero and blocks for at most the thread's timeout plus 100 ms; when getLastError() is 0
	 * nothing starts and the method returns at once.
	 */
	private synchronized void startIndySettingResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startIndySettingResponseThread");

		stopIndySettingResponseThread();

		if (getLastError() != 0) {
			indySettingThread = new IndySettingResponseThread(this, timeout);
			indySettingThread.setName("IndySettingResponseThread");
			indySettingThread.start();

			try {
				if (indySettingThread.isAlive()) {
					indySettingThread.join(indySettingThread.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


	}

	private synchronized void stopIndySettingResponseThread() {
		Logger.log(3, false, TAG, "stopIndySettingResponseThread");
		if (indySettingThread != null) {
			indySettingThread.cancel();
			indySettingThread = null;
		}
	}

	/**
	 * The command methods read getDeviceName right after this returns. Being synchronized on this
	 * instance, it stops two callers from running overlapping waits.
	 */
	private synchronized void startSdResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startSDResponseThread");

		stopSdResponseThread();

		if (getLastError() != 0) {
			sdResponseThread = new SdResponseThread(this, timeout);
			sdResponseThread.setName("SDResponseThread");
			sdResponseThread.start();

			try {
				if (sdResponseThread.isAlive()) {
					sdResponseThread.join(sdResponseThread.getTimeout() + 100);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Cancels and drops the thread without joining it.
	 */
	private synchronized void stopSdResponseThread() {
		Logger.log(3, false, TAG, "stopSDResponseThread");
		if (sdResponseThread != null) {
			sdResponseThread.requestStop();
			sdResponseThread = null;
		}
	}

	/**
	 * Same replace-then-wait pattern as startSdResponseThread, applied to the inventory-stop
	 * thread.
	 */
	private synchronized void startInvResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startINVResponseThread");

		stopInvResponseThread();

		if (getLastError() != 0) {
			invStopResponseThread = new InventoryStopResponseThread(this, timeout);
			invStopResponseThread.setName("InventoryStopResponseThread");
			invStopResponseThread.start();

			try {
				if (invStopResponseThread.isAlive()) {
					invStopResponseThread.join(invStopResponseThread.getTimeout() + 100);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


	}

	private synchronized void stopInvResponseThread() {
		Logger.log(3, false, TAG, "stopINVResponseThread");
		if (invStopResponseThread != null) {
			invStopResponseThread.cancel();
			invStopResponseThread = null;
		}
	}

	/**
	 * Any existing reader is stopped and joined first, so this instance holds one SerialReadThread
	 * at a time; the new one runs at maximum priority.
	 */
	private synchronized void startReadThread2() {
		Logger.log(3, false, TAG, "startReadThread");

		stopReadThread2();

		readThread = new SerialReadThread(this, serialHandler);
		readThread.setName("SerialReadThread");
		readThread.setPriority(Thread.MAX_PRIORITY);

		readThread.start();
	}

	/**
	 * Asks the reader to stop, waits with no time limit for it to end, then clears its buffers;
	 * the casts assume readThread was created by startReadThread2.
	 */
	private synchronized void stopReadThread2() {
		Logger.log(3, false, TAG, "stopReadThread");
		if (readThread != null) {
			try {
				((SerialReadThread) readThread).stopReading();
				if (readThread.isAlive()) {
					readThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			((SerialReadThread) readThread).clearBuffers();
			readThread = null;
		}
	}

	/**
	 * Enables selection, then cancels and joins any earlier access thread for up to its timeout
	 * plus 100 ms. A new thread starts only when getLastError() is nonzero and hasPendingCommand()
	 * is true, and unlike startSdResponseThread the caller does not wait for it.
	 */
	private synchronized void startAccessCmdResponseThreadE710(long timeout) {

		setPendingCommand(true);

		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");

		if (accessCmdResponseThreadE710 != null) {
			accessCmdResponseThreadE710.cancel();
			if (accessCmdResponseThreadE710.isAlive()) {
				try {
					accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThreadE710 = null;
		}


		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState=" + getLastError() + " ,getAccessCmdRunningState=" + hasPendingCommand());
		if (getLastError() != 0) {

			if (hasPendingCommand()) {
				accessCmdResponseThreadE710 = new AccessCmdResponseThreadE710(this, timeout);
				accessCmdResponseThreadE710.setName("AccessCmdResponseThreadE710");
				accessCmdResponseThreadE710.start();
			}

		}

	}

/*
 * Serial-port protocol layer that forwards commands to mHandler as Android messages, runs
 * short-lived watchdog threads for pending access commands and barcode status, and creates and
 * drives a BarcodeScanner on demand. Each watchdog has a start and stop pair: the access-command
 * starts run only while getLastError() is nonzero and a command is pending, and the barcode start
 * runs only while the reader state is 3. Every stop cancels its thread and nulls the field, so the
 * next start begins fresh. The barcode helpers create the scanner on first use before forwarding
 * to it. isValidCommand checks a response byte against the one byte expected for a command state.
 */

	/** stop Access CMD E710 Response Thread*/
	private synchronized void stopAccessCmdResponseThreadE710() {
		// Selection is turned off before the thread is cancelled, undoing the true set in
		// startAccessCmdResponseThread.
		setPendingCommand(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
		if(accessCmdResponseThreadE710 != null) {
			accessCmdResponseThreadE710.cancel();
			if(accessCmdResponseThreadE710.isAlive()) {
				try {
					// The wait is capped at the thread's own timeout plus 100 ms, so a thread that
					// ignores cancel cannot hold this synchronized method forever; after an
					// interruption the field is still cleared.
					accessCmdResponseThreadE710.join(accessCmdResponseThreadE710.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThreadE710 = null;
		}
	}
	
	/** start Access CMD Response Thread*/
	private synchronized void startAccessCmdResponseThread(long timeout) {
		// Selection stays on while a response thread may run; only the stop methods turn it off
		// again.
		setPendingCommand(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThread");
		// An earlier thread is cancelled and joined first, so at most one AccessCmdResponseThread
		// is referenced at a time.
		if(accessCmdResponseThread != null) {
			accessCmdResponseThread.cancel();
			if(accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The field is cleared even if the join timed out, so the old thread is dropped and a
			// new one can be created below.
			accessCmdResponseThread = null;
		}
		Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState="+getLastError() + " ,getAccessCmdRunningState="+hasPendingCommand());
		// A new thread starts only when getLastError() is nonzero and a command is pending;
		// otherwise the field stays null while selection remains enabled until a stop call.
		if(getLastError() != 0 && hasPendingCommand()) {
			accessCmdResponseThread = new AccessCmdResponseThread(this, timeout);
			accessCmdResponseThread.setName("AccessCmdResponseThread");
			accessCmdResponseThread.start();
		}
	}
	
	/** stop Access CMD Response Thread*/
	private synchronized void stopAccessCmdResponseThread() {
		setPendingCommand(false);
		Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
		if(accessCmdResponseThread != null) {
			accessCmdResponseThread.cancel();
			if(accessCmdResponseThread.isAlive()) {
				try {
					accessCmdResponseThread.join(accessCmdResponseThread.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdResponseThread = null;
		}
	}
	
	/** start Access CMD timeout Response Thread*/
	private synchronized void startAccessCmdTimeoutResponseThread(long timeout) {
		Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
		// The previous watchdog is stopped first, so repeated calls never leave two running; if
		// the guard below fails, nothing replaces it.
		stopAccessCmdTimeoutResponseThread();
		if(getLastError() != 0 && hasPendingCommand()) {
			accessCmdTimeoutThread = new AccessCmdTimeoutThread(this, timeout);
			accessCmdTimeoutThread.setName("AccessCmdTimeoutThread");
			accessCmdTimeoutThread.start();
		}
	}
	
	/** stop Access CMD timeout Response Thread*/
	private synchronized void stopAccessCmdTimeoutResponseThread() {
		Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
		if(accessCmdTimeoutThread != null) {
			accessCmdTimeoutThread.cancel();
			if(accessCmdTimeoutThread.isAlive()) {
				try {
					// Same bounded join as the other stops: at most the thread's timeout plus 100
					// ms.
					accessCmdTimeoutThread.join(accessCmdTimeoutThread.getTimeout()+100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			accessCmdTimeoutThread = null;
		}
	}

    protected void clearThreadCollection(){
    	if(readThread != null) {
			// SerialReadThread clears its buffers; a thread named SerialReadThreadE710 is cast to
			// SerialReadThread2 and clears its collections; a null thread or any other name does
			// nothing.
			if (readThread.getName().equals("SerialReadThread")) {
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThread");
				((SerialReadThread) readThread).clearBuffers();
			}
			else if(readThread.getName().equals("SerialReadThreadE710")) {
				Logger.log(3, false, TAG, "clearThreadCollection::SerialReadThreadE710");
				((SerialReadThread2) readThread).clearCollections();
			}
		}
    }
		
	@Override
	protected void sendCommand(final int message, final int arg1, final int arg2, Object obj) {
		try {
			// An obj that is the same reference as the "" literal is sent as null; any other value
			// is passed on as is.
			if (obj != null && (String)obj == "") obj = null;
			if (handler != null) {
				// Queues the message on mHandler's looper and returns at once; with no handler the
				// command is dropped without a log entry.
				handler.obtainMessage(message, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			// A NullPointerException raised while building or sending the message is logged here,
			// not rethrown.
			Logger.log(0, true, TAG, "handler is null");
		}
	}
	
	@Override
	protected void sendCommandAsync(final int message, final int arg1, final int arg2, Object obj) {
		try {
			// Unlike sendCommand, obj is forwarded untouched, so a "" reference reaches the
			// handler.
			if (handler != null) {
				handler.obtainMessage(message, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "handler is null");
		}
	}
	
	protected void sendMessageDelayed(final int message, final int arg1, final int arg2, Object obj, long delay) {
		Logger.log(3, false, TAG, "sendMessage");
		try {
			if (obj != null && (String)obj == "") obj = null;
			if (handler != null) {
				Logger.log(3, false, TAG, "sendMessage to Thirdpaty");
				// The message runs after delay milliseconds; unlike sendCommand, a missing handler
				// is logged in the else branch.
				handler.sendMessageDelayed(handler.obtainMessage(message,arg1,arg2,obj), delay);
			}
			else {
				Logger.log(3, false, TAG, "sendMessage::Handler is NULL!!!");
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "handler is null");
		}
	}

	/**
	 * Replaces any running barcode watchdog; checkBCBarcodeStatus sets reader state 3 just before
	 * calling this, which satisfies the guard below.
	 */
	private synchronized void startBarcodeResponseThread(long timeout) {
		Logger.log(3, true, TAG, "startBCResponseThread");
		stopBarcodeResponseThread();
		if(getBarcodeState() == 3) {
			barcodeResponseThread = new BarcodeResponseThread(this, timeout);
			barcodeResponseThread.setName("BarcodeResponseThread");
			barcodeResponseThread.start();
		}
	}
	
	private synchronized void stopBarcodeResponseThread() {
		Logger.log(3, true, TAG, "stopBCResponseThread");
		if(barcodeResponseThread != null) {
			// Unlike the access-command stops, the thread is only cancelled, not joined, so it may
			// still be finishing when this returns.
			barcodeResponseThread.cancel();
		}
		barcodeResponseThread = null;
	}

	/**
	 * Returns true when this call had to create and initialize the scanner, and then sends no
	 * status request. Otherwise it sets reader state 3, asks the scanner for its status, starts a
	 * 200 ms watchdog and returns false.
	 */
	protected boolean checkBCBarcodeStatus(){
		
		if(callbackWrapper == null){
			Logger.log(3, true, TAG, "checkBCBarcodeStatus");
            callbackWrapper = new BarcodeScanner(context, this);
            callbackWrapper.start();
            callbackWrapper.setResumeListener((BCResumeListener) null);
            // A newly created scanner always starts unpaused.
            isRunning = false;
            return true;
        }
        else{
        	Logger.log(3, true, TAG, "checkBCBarcodeStatus #1 = " + getBarcodeState());
        	// State 3 is set before startBarcodeResponseThread runs, so its getBarcodeState() == 3
        	// check passes and the watchdog starts. The lock groups the state set, the request and
        	// the start against other code holding barcodeLock.
        	synchronized(barcodeLock){
        		setBarcodeState(3);
        		callbackWrapper.pause();
        		startBarcodeResponseThread(200);
        	}
            return false;
        }
	}

	/**
	 * Same on-demand creation as checkBCBarcodeStatus, but with no status request or watchdog;
	 * returns true only when the scanner was created here.
	 */
	protected boolean checkBCBarcodeAlive(){
		
		if(callbackWrapper == null){
			Logger.log(3, true, TAG, "checkBCBarcodeAlive");
            callbackWrapper = new BarcodeScanner(context, this);
            callbackWrapper.start();
            callbackWrapper.setResumeListener((BCResumeListener) null);
            isRunning = false;
            return true;
        }
        else{
            return false;
        }
	}
	
	protected boolean barcodePressed() {
		Logger.log(3, false, TAG, "barcodePressed");
		
		// A press always goes through the status check, so an existing scanner also gets a status
		// request and a 200 ms watchdog before press().
		checkBCBarcodeStatus();
		if(callbackWrapper != null) {
			callbackWrapper.trigger();
			return true;
		}
		else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	protected boolean barcodeReleased(boolean bBeepandVibrator) {
		Logger.log(3, false, TAG, "barcodeReleased");
		
		// Release only makes sure a scanner exists; unlike barcodePressed, it sends no status
		// request.
		checkBCBarcodeAlive();

		if(callbackWrapper != null) {
			callbackWrapper.setReleased(bBeepandVibrator);
			return true;
		}
		else {
			Logger.log(2, true, TAG, "Barcode is not active state");
			return false;
		}
	}

	protected int barcodeGetParamInt(int paramnum, String func){
        Logger.log(3, false, TAG, "barcodeGetParamInt"); 

		checkBCBarcodeAlive();
        if(callbackWrapper != null) {
        	// The parameter number and func go straight to the scanner, and its result is returned
        	// unchanged.
        	return callbackWrapper.getParamInt(paramnum, func);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		// -35 is the return code when no scanner is available; the other int helpers use the
    		// same value.
    		return -35;
        }
	}

    protected int barcodeSetParamStr(int paramnum, String paramvalue, String func){
        Logger.log(3, false, TAG, "barcodeSetParamStr");   
        
		checkBCBarcodeAlive();
        if(callbackWrapper != null) {
            return callbackWrapper.setParamStr(paramnum, paramvalue, func);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		return -35;
        }
    }
    
    protected String barcodeGetParamStr(int paramnum, String func){
        Logger.log(3, false, TAG, "barcodeGetParamStr");   
        
		checkBCBarcodeAlive();
        if(callbackWrapper != null) {
            return callbackWrapper.getParamStr(paramnum, func);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		// The String helpers report the same -35 code as text, "-35".
    		return Integer.toString(-35);
        }
    }
    
    protected int barcodeSetParameter(int paramnum, String paramvalue){
        Logger.log(3, false, TAG, "barcodeSetParameter");   
        
		checkBCBarcodeAlive();
        if(callbackWrapper != null) {
            return callbackWrapper.setParameter(paramnum, paramvalue);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		return -35;
        }
    }
    
    protected String barcodeGetParameter(int paramnum){
        Logger.log(3, false, TAG, "barcodeGetParameter");   
        
		checkBCBarcodeAlive();
        if(callbackWrapper != null) {
            return callbackWrapper.getParameter(paramnum);
        }
        else {
    		Logger.log(2, true, TAG, "Barcode is not active state");
    		return Integer.toString(-35);
        }
    }

    /* Checks that the response command byte matches the command expected for the given state */
    private boolean isValidCommand(int commandID, byte ccmd) {
    	// Each case pairs one command state with the single response byte it accepts; unknown
    	// states reach default and yield false.
    	boolean bValid = false;
		// Masking with 0xFF and casting back to byte leaves the value unchanged. Cases that
		// compare ccmd directly therefore behave the same, and negative literals such as -128
		// match response bytes from 0x80 upward.
		byte ccmdtemp = (byte)(ccmd & 0xFF);
    	switch(commandID) {
    		// Example: commandID 65552 with ccmd 112 returns true; the same state with ccmd 113
    		// returns false and is logged below.
    		case 65552:
    			if(ccmdtemp == 112)
    				bValid = true;
    			break;
    		case 65568:
    			if(ccmdtemp == 113)
    				bValid = true;
    			break;
    		case 65584:
    			if(ccmdtemp == 8)
    				bValid = true;
    			break;
    		case 65616:
    			if(ccmdtemp == 0)
    				bValid = true;
    			break;
    		case 65632:
    			if(ccmdtemp == 1)
    				bValid = true;
    			break;
    		case 65648:
    			if(ccmdtemp == 2)
    				bValid = true;
    			break;
    		case 65664:
    			if(ccmdtemp == 3)
    				bValid = true;
    			break;
    		case 65680:
    			if(ccmdtemp == 7)
    				bValid = true;
    			break;
    		case 65792:
    			if(ccmdtemp == -128)
    				bValid = true;
    			break;
    		case 65808:
    			if(ccmdtemp == -124)
    				bValid = true;
    			break;
    		case 65824:
    			if(ccmdtemp == -123)
    				bValid = true;
    			break;
    		case 65840:
    			if(ccmdtemp == -122)
    				bValid = true;
    			break;
    		case 65856:
    			if(ccmdtemp == 16)
    				bValid = true;
    			break;
    		case 65872:
    			if(ccmdtemp == -112)
    				bValid = true;
    			break;
    		case 65888:
    			if(ccmdtemp == -119)
    				bValid = true;
    			break;
    		case 65904:
    			if(ccmdtemp == 19)
    				bValid = true;
    			break;
    		case 65920:
    			if(ccmdtemp == 17)
    				bValid = true;
    			break;
    		case 65936:
    			if(ccmdtemp == 18)
    				bValid = true;
    			break;
    		case 66048:
    			if(ccmdtemp == -111)
    				bValid = true;
    			break;
    		case 66064:
    			if(ccmdtemp == 20)
    				bValid = true;
    			break;
    		case 66080:
    			if(ccmdtemp == 9)
    				bValid = true;
    			break;
    		case 66112:
    			if(ccmdtemp == -15)
    				bValid = true;
    			break;
    		case 66128:
    			if(ccmdtemp == -14)
    				bValid = true;
    			break;
    		case 66144:
    			if(ccmdtemp == -13)
    				bValid = true;
    			break;
    		case 66160:
    			if(ccmdtemp == -31)
    				bValid = true;
    			break;
    		case 66176:
    			if(ccmdtemp == -30)
    				bValid = true;
    			break;
    		case 66192:
    			if(ccmdtemp == -29)
    				bValid = true;
    			break;
    		case 66304:
    			if(ccmdtemp == -28)
    				bValid = true;
    			break;
    		case 66320:
    			if(ccmdtemp == -27)
    				bValid = true;
    			break;
    		case 66336:
    			if(ccmdtemp == -109)
    				bValid = true;
    			break;
    		case 66352:
    			if(ccmdtemp == -108)
    				bValid = true;
    			break;
    		case 66368:
    			if(ccmdtemp == 21)
    				bValid = true;
    			break;
    		case 66384:
    			if(ccmdtemp == 22)
    				bValid = true;
    			break;
    		case 66400:
    			if(ccmdtemp == 23)
    				bValid = true;
    			break;
    		case 66416:
    			if(ccmdtemp == 6)
    				bValid = true;
    			break;
    		case 66432:
    			if(ccmdtemp == -125)
    				bValid = true;
    			break;
    		case 66448:
    			if(ccmdtemp == -96)
    				bValid = true;
    			break;
    		case 66560:
    			if(ccmdtemp == 24)
    				bValid = true;
    			break;
    		case 66576:
    			if(ccmd == -106)
    				bValid = true;
    			break;
    		case 66592:
    			if(ccmd == 28)
    				bValid = true;
    			break;
    		case 66608:
    			// States 66608 and 66624 accept any response byte.
    			bValid = true;
    			break;
    		case 66624:
    			bValid = true;
    			break;
    		case 66640:
    			if(ccmdtemp == -77)
    				bValid = true;
    			break;
    		case 66656:
    			if(ccmdtemp == -76)
    				bValid = true;
    			break;
    		case 66672:
    			if(ccmdtemp == -75)
    				bValid = true;
    			break;
    		case 66688:
    			if(ccmdtemp == -74)
    				bValid = true;
    			break;
    		case 66704:
    			if(ccmdtemp == -73)
    				bValid = true;
    			break;
    		case 66816:
    			if(ccmdtemp == -72)
    				bValid = true;
    			break;
    		case 66832:
    			if(ccmdtemp == -71)
    				bValid = true;
    			break;
    		case 66848:
    			if(ccmdtemp == -70)
    				bValid = true;
    			break;
    		case 66864:
    			if(ccmdtemp == -69)
    				bValid = true;
    			break;
    		case 66880:
    			if(ccmdtemp == -68)
    				bValid = true;
    			break;
    		case 66896:
    			if(ccmdtemp == -67)
    				bValid = true;
    			break;
    		case 66912:
    			if(ccmdtemp == -66)
    				bValid = true;
    			break;
    		case 66928:
    			if(ccmdtemp == -65)
    				bValid = true;
    			break;
    		case 66944:
    			if(ccmdtemp == 25)
    				bValid = true;
    			break;
    		case 67088:
    			if(ccmdtemp == 64)
    				bValid = true;
    			break;
    		case 67104:
    			if(ccmdtemp == 65)
    				bValid = true;
    			break;
    		case 67120:
    			if(ccmdtemp == 66)
    				bValid = true;
    			break;
    		case 67136:
    			if(ccmdtemp == 67)
    				bValid = true;
    			break;
    		case 67152:
    			if(ccmdtemp == 68)
    				bValid = true;
    			break;
    		case 67168:
    			if(ccmdtemp == 69)
    				bValid = true;
    			break;
    		case 67184:
    			if(ccmdtemp == 70)
    				bValid = true;
    			break;
    		case 67200:
    			if(ccmdtemp == 71)
    				bValid = true;
    			break;
    		case 67216:
    			if(ccmdtemp == 72)
    				bValid = true;
    			break;
    		case 67328:
    			if(ccmdtemp == 75)
    				bValid = true;
    			break;
    		case 67344:
    			if(ccmd == -117)
    				bValid = true;
    			break;
    		case 67360:
    			if(ccmd == 31)
    				bValid = true;
    			break;
    		case 67376:
    			if(ccmdtemp == -46)
    				bValid = true;
    			break;
    		case 67392:
    			if(ccmdtemp == -47)
    				bValid = true;
    			break;
    		case 67408:
    			if(ccmdtemp == -45)
    				bValid = true;
    			break;
    		case 67424:
    			if(ccmdtemp == -44)
    				bValid = true;
    			break;
    		// State 2097152 likewise accepts every byte.
    		case 2097152:
    			bValid = true;
    			break;
    		default: 
                break;

    	}

    	// Only mismatches are logged, with the state's name from getRsName and the raw byte value.
    	if(bValid == false) {
    		Logger.log(3, false, TAG, "invalidCommnad result = " + bValid + " state = " + getRsName(commandID) + " ccmd = " + ccmd);
    	}

    	return bValid;
    }

/*
 * Implements a serial sled protocol on top of ReaderBase. Handler messages pass through
 * SerialHandler to dispatchSerialMessage, which either parses received bytes or turns an event
 * code into a follow-up command or a retry of the last operation. The tag operations share one
 * sequence: reset OperationStats and CommandInfo, record a command code, write values to registers
 * from 2562 upward, then write a code to register 61440. When an access command fails or times
 * out, onAccessCmdFailed and onAccessCmdTimeout pass the recorded command through convertRfCmd to get the code
 * reported by sendCommand. The pendingCommand flag, guarded by dataLock, is shared by setPendingCommand
 * and hasPendingCommand.
 */

	/**
	 * Turns a response code into a readable name for logging. Six codes share RS_SB_SET_COMMAND,
	 * and any unlisted code comes back as RS_SD_UNKNOWN followed by the number, so the result is
	 * never null.
	 */
	private String getRsName(int value) {
		String rsName;
		switch (value) {
			case 67360:
				rsName = "RS_SD_GET_LED_ENABLE_STATE";
				break;
			case 67344:
				rsName = "RS_SD_SET_LED_ENABLE";
				break;
			case 67328:
				rsName = "RS_SD_GET_SMART_BATT_SERIAL";
				break;
			case 67216:
				rsName = "RS_SD_GET_SMART_BATT_CAPACITY";
				break;
			case 67200:
				rsName = "RS_SD_GET_SMART_BATT_CYCLE_COUNT";
				break;
			case 67184:
				rsName = "RS_SD_GET_SMART_BATT_TEMPERATURE";
				break;
			case 67168:
				rsName = "RS_SD_GET_SMART_BATT_HEALTH";
				break;
			case 67152:
				rsName = "RS_SD_GET_SMART_BATT_LIFE_TIME";
				break;
			case 67136:
				rsName = "RS_SD_GET_SMART_BATT_LEVEL";
				break;
			case 67120:
				rsName = "RS_SD_GET_SMART_BATT_PRESENT_STATUS";
				break;
			case 67104:
				rsName = "RS_SD_GET_SMART_BATT_VOLTAGE";
				break;
			case 67088:
				rsName = "RS_SD_GET_SMART_BATT_STATUS";
				break;
			case 66944:
				rsName = "RS_SD_GET_SLED_BOARD_TYPE";
				break;
			case 66928:
				rsName = "RS_SB_GET_POSTAMBLE";
				break;
			case 66912:
				rsName = "RS_SB_SET_POSTAMBLE";
				break;
			case 66896:
				rsName = "RS_SB_GET_PREAMBLE";
				break;
			case 66880:
				rsName = "RS_SB_SET_PREAMBLE";
				break;
			case 66864:
				rsName = "RS_SB_GET_SUFFIX";
				break;
			case 66848:
				rsName = "RS_SB_SET_SUFFIX";
				break;
			case 66832:
				rsName = "RS_SB_GET_PREFIX";
				break;
			case 66816:
				rsName = "RS_SB_SET_PREFIX";
				break;
			case 66704:
			case 66688:
			case 66672:
			case 66656:
			case 66640:
			case 66624:
				rsName = "RS_SB_SET_COMMAND";
				break;
			case 66608:
				rsName = "RS_SB_REQ_COMMAND";
				break;
			case 66592:
				rsName = "RS_SD_GET_TAG_BUZZER_STATE";
				break;
			case 66576:
				rsName = "RS_SD_SET_TAG_BUZZER_ENABLE";
				break;
			case 66560:
				rsName = "RS_SD_GET_BOOTLOADER_VERSION";
				break;
			case 66448:
				rsName = "RS_SD_SLED_RESET_DEFAULT";
				break;
			case 66432:
				rsName = "RS_SD_SET_BT_NAME";
				break;
			case 66416:
				rsName = "RS_SD_GET_BT_NAME";
				break;
			case 66400:
				rsName = "RS_SD_GET_BT_VERSION";
				break;
			case 66384:
				rsName = "RS_SD_GET_TRIGGER_KEY_ENABLE_STATE";
				break;
			case 66368:
				rsName = "RS_SD_GET_MODE_KEY_ENABLE_STATE";
				break;
			case 66352:
				rsName = "RS_SD_SET_TRIGGER_KEY_ENABLE";
				break;
			case 66336:
				rsName = "RS_SD_SET_MODE_KEY_ENABLE";
				break;
			case 66320:
				rsName = "RS_SD_TEST_LED_STATUS";
				break;
			case 66304:
				rsName = "RS_SD_TEST_LED_POWER";
				break;
			case 66192:
				rsName = "RS_SD_TEST_LED_MODE";
				break;
			case 66176:
				rsName = "RS_SD_TEST_LED_BATT";
				break;
			case 66160:
				rsName = "RS_SD_TEST_LED_COMM";
				break;
			case 66144:
				rsName = "RS_SD_UPDATE_FW_END";
				break;
			case 66128:
				rsName = "RS_SD_UPDATE_FW";
				break;
			case 66112:
				rsName = "RS_SD_UPDATE_FW_BEGIN";
				break;
			case 66096:
				rsName = "RS_SD_UPDATE_SD_FIRMWARE";
				break;
			case 66080:
				rsName = "RS_SD_GET_SERIAL_NUMBER";
				break;
			case 66064:
				rsName = "RS_SD_GET_CHARGE_STATE";
				break;
			case 66048:
				rsName = "RS_SD_RFID_REBOOT";
				break;
			case 65936:
				rsName = "RS_SD_GET_AUTO_SLEEP_TIMEOUT";
				break;
			case 65920:
				rsName = "RS_SD_GET_BUZZER_LEVEL";
				break;
			case 65904:
				rsName = "RS_SD_GET_BUZZER_MUTE";
				break;
			case 65888:
				rsName = "RS_SD_SET_BUZZER_MUTE";
				break;
			case 65872:
				rsName = "RS_SD_SET_TRIGGER_MODE";
				break;
			case 65856:
				rsName = "RS_SD_GET_RTC_TIME";
				break;
			case 65840:
				rsName = "RS_SD_SET_AUTO_SLEEP_TIMEOUT";
				break;
			case 65824:
				rsName = "RS_SD_SET_BUZZER_LEVEL";
				break;
			case 65808:
				rsName = "RS_SD_REMOVE_ALL_BATCH";
				break;
			case 65792:
				rsName = "RS_SD_SET_RTC_TIME";
				break;
			case 65680:
				rsName = "RS_SD_GET_TRIGGER_MODE";
				break;
			case 65664:
				rsName = "RS_SD_GET_BATCH_RECORD";
				break;
			case 65648:
				rsName = "RS_SD_GET_BATCH_TOTAL_COUNT";
				break;
			case 65632:
				rsName = "RS_SD_GET_BATTERY_STATUS";
				break;
			case 65616:
				rsName = "RS_SD_GET_VERSION";
				break;
			case 65584:
				rsName = "RS_SD_CONNECT_STATE";
				break;
			case 65568:
				rsName = "RS_SD_DISCONNECT";
				break;
			case 65552:
				rsName = "RS_SD_CONNECT";
				break;
			case 65536:
				rsName = "RS_SD_TRIGGER_PRESSED";
				break;
			case 131072:
				rsName = "RS_SD_TRIGGER_RELEASED";
				break;
			case 262144:
				rsName = "RS_SD_TRIGGER_LOW_BAT";
				break;
			case 524288:
				rsName = "RS_STOP";
				break;
			case 1048576:
				rsName = "RS_SD_COMMAND";
				break;
			case 1073741824:
				rsName = "RS_EXIT";
				break;
			case 2097152:
				rsName = "RS_CARRIER_ON";
				break;
			case 8192:
				rsName = "RS_UPDATE_FW_BEGIN";
				break;
			case 16384:
				rsName = "RS_UPDATE_FW";
				break;
			case 32768:
				rsName = "RS_UPDATE_FW_END";
				break;
			case 4:
				rsName = "RS_READ";
				break;
			case 8:
				rsName = "RS_WRITE";
				break;
			case 16:
				rsName = "RS_LOCK";
				break;
			case 32:
				rsName = "RS_KILL";
				break;
			case 64:
				rsName = "RS_BLOCKWRITE";
				break;
			case 128:
				rsName = "RS_BLOCKERASE";
				break;
			case 256:
				rsName = "RS_BLCOKPERMALOCK";
				break;
			case 512:
				rsName = "RS_READ_REGISTER";
				break;
			case 1024:
				rsName = "RS_WRITE_REGISTER";
				break;
			case 2048:
				rsName = "RS_READ_OEMDATA";
				break;
			case 4096:
				rsName = "RS_WRITE_OEMDATA";
				break;
			case 2:
				rsName = "RS_INVENTORY";
				break;
			case 0:
				rsName = "RS_NONE";
				break;
			case 13172735:
				rsName = "RS_ALL";
				break;
			default:
				rsName = "RS_SD_UNKNOWN = " + value;
				break;
		}
		return rsName;
	}

	/**
	 * Takes one whole received frame (what 1 on serialHandler) and hands it to the decoder the reader
	 * threads use for that header: 'S''P' to analyzeResponse, 's''p' and 0x83 0x80 to
	 * handleResponse, 0xA3 0xA0 to analyzeSdE710, 0xB3 0xB0 (payload after the 6 header bytes,
	 * without the 2 checksum bytes) to analyzeRfE710, 0xC3 0xC0 and 0xD3 0xD0 to handleResponse2,
	 * 0xF3 0xF0 to analyzeSdCommon. Other headers (RF packets and notifications, which the reader
	 * threads split up themselves) and frames shorter than a header are only logged.
	 */
	protected void processReceivedData(byte[] data) {
		if (data == null || data.length < 7) {
			Logger.log(1, false, TAG, "processReceivedData::short frame");
			return;
		}
		int h0 = data[0] & 0xff;
		int h1 = data[1] & 0xff;
		Logger.log(3, false, TAG, "processReceivedData::header = " + String.format("%02X%02X", h0, h1) + " ,len = " + data.length);
		if (h0 == 'S' && h1 == 'P') {
			analyzeResponse(data);
		} else if ((h0 == 's' && h1 == 'p') || (h0 == 0x83 && h1 == 0x80)) {
			handleResponse(data);
		} else if (h0 == 0xA3 && h1 == 0xA0) {
			synchronized (dataLock) {
				analyzeSdE710(data);
			}
		} else if (h0 == 0xB3 && h1 == 0xB0) {
			if (data.length < 8) {
				return;
			}
			byte[] payload = new byte[data.length - 8];
			System.arraycopy(data, 6, payload, 0, payload.length);
			analyzeRfE710(payload);
		} else if ((h0 == 0xC3 && h1 == 0xC0) || (h0 == 0xD3 && h1 == 0xD0)) {
			handleResponse2(data);
		} else if (h0 == 0xF3 && h1 == 0xF0) {
			synchronized (dataLock) {
				analyzeSdCommon(data);
			}
		} else {
			Logger.log(1, false, TAG, "processReceivedData::not handled here");
		}
	}

	/**
	 * Case 1 expects msg.obj to be a byte array; the other cases use only msg.arg1 or the last
	 * error, and a message with an unlisted what is ignored.
	 */
	public void dispatchSerialMessage(Message msg) {
		switch (msg.what) {
			case 1:
				processReceivedData((byte[]) msg.obj);
				break;

			case 2:
				// Stops the running operation with the call that matches the protocol version
				// before reporting; for any other version nothing is stopped, but the command is
				// still sent.
				if (getProtocolVersion() == 1)
					indyStop();
				else if (getProtocolVersion() == 2)
					stop();

				sendCommand(1, 46, -12, (Object) null);
				break;

			case 3:
				sendCommand(0, 24, msg.arg1, (Object) null);
				break;

			case 4:
				sendCommand(1, 49, msg.arg1, (Object) null);
				break;

			// Cases 5, 6 and 22 to 27 retry by writing a code to register 61440, but only when
			// getLastError equals the value getRsName names for that operation. For example, 4
			// (RS_READ) gives 16 and 8 (RS_WRITE) gives 17, the same codes that
			// indyKeyVerification and indyWriteE710 write.
			case 5:
				if (getLastError() == 2) {
					writeRegisterValue(61440, 15);
				}
				break;

			case 6:
				if (getLastError() == 4) {
					writeRegisterValue(61440, 16);
				}
				break;

			case 9:
				// Saves the last error into register 0 and clears readiness before sending, so
				// later checks see the failed state.
				setRegister(0, getLastError());
				setBlocked(false);
				sendCommand(1, 51, 0, (Object) null);
				break;

			case 11:
				// Only sleds of type 1 are reinitialised with the stored context and handler, and
				// the follow-up command is sent only after reInit.
				if (getSledType() == 1) {
					Logger.log(3, false, TAG, "MSG_SLED_UART_EVENT");
					reInit(context, handler);
					sendCommand(1, 52, 0, (Object) null);
				}
				break;

			case 20:
				sendCommand(2, 81, 0, (Object) null);
				break;

			case 21:
				sendCommand(2, 82, 0, (Object) null);
				break;

			case 22:
				if (getLastError() == 8) {
					writeRegisterValue(61440, 17);
				}
				break;

			case 23:
				if (getLastError() == 16) {
					writeRegisterValue(61440, 18);
				}
				break;

			case 24:
				if (getLastError() == 32) {
					writeRegisterValue(61440, 19);
				}
				break;

			case 25:
				if (getLastError() == 64) {
					writeRegisterValue(61440, 31);
				}
				break;

			case 26:
				if (getLastError() == 256) {
					writeRegisterValue(61440, 46);
				}
				break;

			case 27:
				if (getLastError() == 128) {
					writeRegisterValue(61440, 30);
				}
				break;

			case 31:
				sendCommand(1, 67, msg.arg1, (Object) null);
				break;

			case 32:
				// Replays a custom read with the saved bank, offset, count and password, and
				// only when the last error is 1.
				if (getLastError() == 1)
					indyCustomRead(this.customReadBank, this.customReadOffset, this.customReadCount, this.customReadPassword);
				break;

			case 33:
				sendCommand(0, 54, msg.arg1, (Object) null);
				break;

			case 34:
				if (getProtocolVersion() == 1)
					indyStop();
				else if (getProtocolVersion() == 2)
					stop();

				Logger.log(3, false, TAG, "GetDataForBBNotificationE710::SEND#2 MSG_SMARTBATT_CRITICAL_TEMPERATURE");
				sendCommand(1, 43, -50, (Object) null);
				break;

			case 36:
				sendCommand(0, 58, msg.arg1, (Object) null);
				break;

			default:
				break;
		}
	}

	/**
	 * Maps the command code recorded in CommandInfo to the code that onAccessCmdFailed and onAccessCmdTimeout
	 * report. Unknown commands, including 50 set by indyImjAuthenticate, fall to 50; for example,
	 * indyWriteE710 records 14, which maps to 8.
	 */
	protected int convertRfCmd(int cmd) {
		Logger.log(3, false, TAG, "getRFAccessCmdMsgFromRFCmd");

		int ret;
		switch (cmd) {
			case 1:
				ret = 6;
				break;

			case 2:
				ret = 12;
				break;

			case 7:
				ret = 13;
				break;

			case 9:
				ret = 14;
				break;

			case 10:
				ret = 16;
				break;

			case 11:
				ret = 21;
				break;

			case 12:
				ret = 15;
				break;

			case 13:
				ret = 7;
				break;

			case 14:
				ret = 8;
				break;

			case 15:
				ret = 9;
				break;

			case 16:
				ret = 10;
				break;

			case 18:
				ret = 5;
				break;

			case 20:
				ret = 11;
				break;

			case 48:
				ret = 51;
				break;

			case 49:
				ret = 52;
				break;

			default:
				ret = 50;
				break;
		}
		return ret;
	}

	// **********************************************************
	// Override - Protected method in ReaderBase
	// **********************************************************
	@Override
	protected void writeRegister(short addr, long value) {
		// Forwards the short address and long value unchanged to setLongRegister.
		setLongRegister(addr, value);
	}

	@Override
	protected void setCredentials(String usrId, String usrKey) {
		// Versions 1 and 2 write the same setting 73 through their own routines; any other version
		// stores nothing.
		switch (getProtocolVersion()) {
			case 1:
				indySetRegSetting(73, usrId, usrKey, null, null);
				break;

			case 2:
				setRegSetting(73, usrId, usrKey, null, null);
				break;

			default:
				break;
		}
	}

	@Override
	protected void handleMessage2(Message msg) {
		// Handler.dispatchMessage calls handleMessage directly, so the message is processed
		// synchronously on the caller's thread rather than queued.
		serialHandler.dispatchMessage(msg);
	}

	@Override
	protected void clearBarcodeResumeListener() {
		// Clearing the resume listener is all this does, and it is skipped when no callback
		// wrapper exists.
		if (callbackWrapper != null) callbackWrapper.setResumeListener((BCResumeListener) null);
	}

	@Override
	protected void onAccessCmdFailed() {
		// Handles a failed access command. Readiness is cleared first, nothing is sent when the
		// last error is 0, error 1 is logged and ignored, and any other error is saved to register
		// 0 and reported with -32.
		Logger.log(0, true, TAG, "indyAccessCmdFailed " + getLastError());
		setPendingCommand(false);
		if (getLastError() != 0) {
			if (getLastError() == 1) {
				Logger.log(0, true, TAG, "indyAccessCmdFailed::Ignore failed when cosutom inventory");
			} else {
				setRegister(0, getLastError());
				int msg = convertRfCmd(memValues.getRfCommand());
				// Command 18 maps to 5, which is reported as 17 instead while a write is in
				// progress.
				if (msg == 5 && isWriting) {
					msg = 17;
				}

				sendCommand(0, msg, -32, (Object) null);
			}
		}
	}

	@Override
	protected void onAccessCmdTimeout() {
		// On the timeout path, unlike onAccessCmdFailed, it always reports, even when the last error is 0,
		// and uses 10 in place of -32.
		Logger.log(0, true, TAG, "indyAccessCmdTimeout " + getLastError());
		setRegister(0, getLastError());
		int msg = convertRfCmd(memValues.getRfCommand());
		if (msg == 5 && isWriting) {
			msg = 17;
		}

		sendCommand(0, msg, 10, (Object) null);
	}

	@Override
	protected void setPendingCommand(boolean pending) {
		Logger.log(3, false, TAG, "setAccessCndRunningState " + pending);

		// pendingCommand is shared with hasPendingCommand, so both read and write it under dataLock to
		// keep the value consistent across threads.
		synchronized (dataLock) {
			pendingCommand = pending;
		}
	}

	@Override
	protected boolean hasPendingCommand() {
		synchronized (dataLock) {
			return pendingCommand;
		}
	}

	/**
	 * Writes the given characters as 16-bit words, one per four characters. The length must be a
	 * multiple of four; otherwise it returns -1 after CommandInfo has already been reset and set
	 * to 14, and it also returns -1 when the sled is unavailable.
	 */
	public int indyWriteE710(int membank, String epc) {
		Logger.log(3, false, TAG, "indyWriteE710");
		if (!isSledAvailable()) return -1;

		operations.resetDefaults();
		memValues.setDefaults();
		memValues.setRfCommand(14);
		int wordCount = 0;
		int divisor;

		int length = epc.length();
		if(length % 4 == 0) {
			wordCount = length / 4;
			char[] buffer = new char[100];
			char[] epcChars = epc.toCharArray();
			int[] wordValues = new int[100];
			SledUtil.packChars(wordValues, epcChars);

			// Saves the last error to register 0 and clears register 8 before loading the write
			// parameters.
			setRegister(0, getLastError());
			setRegister(8, 0);
			writeRegisterValue(2562, 3);

			// Membank 1 selects 192 for register 2563; every other value selects 208.
			if(membank == 1)
				writeRegisterValue(2563, 192);
			else
				writeRegisterValue(2563, 208);

			writeRegisterValue(2564, wordCount);

			// Words past the sixteenth form a second batch: 18 words give a divisor of 2, while 16
			// or fewer give 0.
			if(wordCount >= 17) {
				divisor = wordCount - 16;
			} else {
				divisor = 0;
			}

			Logger.log(3, true, TAG,"nWcount = "+wordCount +" ,nWcount17Over = "+divisor);

			writeRegisterValue(2568, 0);
			// The first batch always fills 16 registers from 2569, each value carrying its word
			// index in the high half and the packed word in the low half; for example, index 2
			// with word 0x1234 gives 0x21234. Unused slots take whatever wordValues holds, which
			// is zero unless packChars set them.
			for(short nIndex = 0; nIndex < 16; ++nIndex) {
				writeRegisterValue(2569 + nIndex, nIndex << 16 | wordValues[nIndex]);
			}

			if(divisor > 0) {
				// For the second batch, register 2568 is switched to 1 and the same registers from
				// 2569 are rewritten, now with indices from 16 upward.
				writeRegisterValue(2568, 1);

				for(short nIndex = 0; nIndex < divisor; ++nIndex) {
					int regValue = (nIndex + 16) << 16 | wordValues[nIndex + 16];
					Logger.log(3, true, TAG, "regValue = " + regValue);
					writeRegisterValue(2569 + nIndex, regValue);
				}
			}
			// Writing 17 to register 61440 comes last, after every parameter is in place.
			writeRegisterValue(61440, 17);

			return 0;
		} else {
			return -1;
		}
	}

	public int indyKeyVerification(int membank) {
		Logger.log(3, false, TAG, "indy_ND_KeyVerification");
		if(!isSledAvailable()) return -1;

		// Register 0 gets the value getRsName names RS_ALL. Fixed values (3, then 192 or 208 by
		// membank, then 8) are loaded before 16 is written to register 61440.
		setRegister(0, 13172735);
		setRegister(4, 0);
		operations.resetDefaults();
		memValues.setDefaults();
		memValues.setRfCommand(13);
		writeRegisterValue(2562, 3);
		if(membank == 1)
			writeRegisterValue(2563, 192);
		else
			writeRegisterValue(2563, 208);

		writeRegisterValue(2564, 8);
		writeRegisterValue(61440, 16);

		return 0;
	}

	public int indyKeyActivation(int membank) {
		Logger.log(3, false, TAG, "indy_ND_KeyActivation");
		if (!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(8, 0);
		operations.resetDefaults();
		memValues.setDefaults();
		memValues.setRfCommand(14);
		int wordCount = 0;

		// The data is fixed at four characters, so the length check always passes and wordCount is
		// 1, giving a single register write at 2569 with index 0.
		String epc = "E200";
		int length = epc.length();
		if(length % 4 == 0) {
			wordCount = length / 4;
			char[] buffer = new char[100];
			char[] epcChars = epc.toCharArray();
			int[] wordValues = new int[100];
			SledUtil.packChars(wordValues, epcChars);

			writeRegisterValue(2562, 3);

			// Activation uses 200 or 216 for register 2563, where verification and write use 192
			// or 208.
			if(membank == 1)
				writeRegisterValue(2563, 200);
			else
				writeRegisterValue(2563, 216);

			writeRegisterValue(2564, wordCount);

			for(short nIndex = 0; (long)nIndex < (long)wordCount; ++nIndex) {
				writeRegisterValue(2569 + nIndex, nIndex << 16 | wordValues[nIndex]);
			}

			writeRegisterValue(61440, 17);

			return 0;
		} else {
			return -1;
		}
	}

	public int indyAuthenticateTam1() {
		Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM1");
		if (!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(4194304, 0);
		operations.resetDefaults();
		memValues.setDefaults();
		// Needs no parameters; it records command 48, which convertRfCmd maps to 51 on failure,
		// and writes 48 to register 61440.
		memValues.setRfCommand(48);
		writeRegisterValue(61440, 48);
		return 0;
	}

	public int indyAuthenticateTam2(int mode, int keyId, int index) {
		Logger.log(3, false, TAG, "indy_ND_Authenticate_TAM2");
		if (!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(8388608, 0);
		operations.resetDefaults();
		memValues.setDefaults();
		memValues.setRfCommand(49);
		// mode, keyId and index go unchecked into registers 2562 to 2564 before 49 is written to
		// 61440; command 49 maps to 52 on failure.
		writeRegisterValue(2562, mode);
		writeRegisterValue(2563, keyId);
		writeRegisterValue(2564, index);
		writeRegisterValue(61440, 49);

		return 0;
	}

	public int indyImjAuthenticate(String profile) {
		Logger.log(3, false, TAG, "indy_IMJ_Authenticate");
		if(!isSledAvailable()) return -1;

		setRegister(0, 13172735);
		setRegister(4194304, 0);
		operations.resetDefaults();
		memValues.setDefaults();
		memValues.setRfCommand(50);
		// Builds a six-byte buffer of two fixed bytes followed by the access password derived from
		// profile. The password must be at most four bytes or arraycopy throws, and a shorter one
		// leaves trailing zeros. Unlike the other operations, this goes out through writeRequestFrame
		// rather than a register write.
		byte[] data = new byte[6];
		byte[] password = SledUtil.intToBytes4(SledUtil.makeAccessPwd(profile));
		data[0] = 0;
		data[1] = 62;
		System.arraycopy(password, 0, data, 2, password.length);
		writeRequestFrame(data);

		return 0;
	}

	protected int getBatteryCapacity() {
		// Reads the charge percentage of the Android device running this code, not a value
		// reported by the sled.
		return ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
	}

	/**
	 * Reports whether the host Android device is plugged in: "1" for AC, USB or wireless, "0"
	 * otherwise, and an empty string if anything throws.
	 */
	protected String getSledChargeInfo() {
		boolean acCharge = false;
		String result = "";

		try {
			Intent batteryChange;

			if (Build.VERSION.SDK_INT >= 26) {
				Logger.log(3, true, TAG, "A14::getSledInChargeInfo");
				IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// Registering a null receiver only returns the current sticky battery intent and
				// registers nothing; from SDK 26 upward the exported flag is also passed.
				batteryChange = context.getApplicationContext().registerReceiver(null, intentfilter, Context.RECEIVER_EXPORTED);
			} else {
				IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				batteryChange = context.getApplicationContext().registerReceiver(null, intentfilter);
			}

			// EXTRA_PLUGGED defaults to -1 when absent, which falls into the "0" branch; a null
			// intent makes this call throw, and the catch then returns an empty string.
			int chargePlug = batteryChange.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			boolean usbCharge = false;

			if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC && acCharge == false) {
				usbCharge = true;
				result = "1";
			} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
				usbCharge = true;
				result = "1";
			} else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
				usbCharge = true;
				result = "1";
			} else {
				result = "0";
			}

		} catch (Exception e) {
			result = "";
		}

		return result;
	}
}
