/*
 * Builds command frames for the sled, sends them through SledManager, and decodes the bytes of its
 * replies into result strings. Outgoing data flows from writeData, readData or sendCommandByte
 * into writeFrame and then buildFrame2, which adds a header, a rolling sequence byte kept in
 * lastStatus, the total length and a checksum. writeFrame then writes the frame with retries while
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

class SerProtocol extends BaseProtocol {

    private static final String TAG = SerProtocol.class.getSimpleName();

    /**
     * Created with the instance, so messages posted to it reach this protocol object through
     * dispatchSerialMessage.
     */
    protected final SerialHandler handler3 = new SerialHandler(this);
    private String deviceName;
    private String frequency = null;
    /**
     * Selects the reply layout the decoders use. Version 1 keeps the big-endian length at bytes
     * 3–4 and the payload from byte 7. Version 2 keeps the length at bytes 4–5 and the payload
     * from byte 8. Any other value makes most decoders return null or an empty string.
     */
    int protocolVersion = 2;
    /**
     * Holds the sled type code that detectSledType sets and getSledType returns, not a counter.
     */
    int count = 0;
    /**
     * Sequence counter for outgoing frames, advanced by buildFrame2 on every frame it builds.
     */
    int lastStatus = 0;
    
    /**
     * Static, so one monitor is shared by every SerProtocol instance rather than one per object.
     */
    protected static final Object lock = new Object();
    private boolean active;
    private SerialReader serialReader;
    private Thread serialThread;
    private SerialWorker serialWorker;
    private CommandResponseThread commandResponseThread;
    private AccessCmdResponseThreadE710 accessCmdResponseThread;
    private EventThread eventThread;
    private SledManager sledManager;
    int pendingGroup;
    int pendingCode;
    int pendingValue;
    String pendingData;
    private CopyOnWriteArrayList<byte[]> frameQueue;
    private ArrayList<String> resultList;
    private boolean busy = false;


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
        return count;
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
            count = 1;
        } else if (sb.toString().equals("00")) {
            if (getProtocolVersion() == 1) {
                count = 2;
            } else {
                count = 3;
            }
        } else {
            count = 0;
        }
        Logger.log(3, false, TAG, "setSledType :" + count);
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
        if (settings == null) {
            return false;
        }
        settings.reset();
        commandState.reset();
        // each command is followed by a short pause before the next one
        sendConfigCommand(25, Integer.toString(0), null, null, "0");
        SledUtil.sleep(20L);
        sendConfigCommand(33, Integer.toString(settings.getCommand33Value()), "0", "15", "0");
        SledUtil.sleep(20L);
        sendConfigCommand(52, Integer.toString(settings.getCommand52Value()), null, null, "0");
        SledUtil.sleep(20L);
        sendConfigCommand(19, Integer.toString(settings.getCommand19Value()), null, null, "0");
        SledUtil.sleep(20L);
        sendConfigCommand(51, Integer.toString(settings.getCommand51Value()), null, null, "0");
        SledUtil.sleep(20L);
        sendConfigCommand(40, Integer.toString(settings.getCommand40Value()), null, null, "0");
        SledUtil.sleep(20L);
        sendConfigCommand(27, "1", null, "0", "0");
        SledUtil.sleep(20L);
        // The stored command-31 value is scaled by 100 before sending, so a setting of 3 is sent
        // as "300".
        sendConfigCommand(31, Integer.toString(settings.getCommand31Value() * 100), null, null, "0");
        SledUtil.sleep(20L);
        return true;
    }

    /**
     * The callback is replaced only while getLastError() is nonzero. When it is zero, the call
     * leaves the previous callback in place.
     */
    protected void setResponseCallback(ResponseCallback callback) {
        if (getLastError() != 0) {
            responseCallback = callback;
        }
    }

    protected ResponseCallback getResponseCallback() {
        return responseCallback;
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
     * Prefixes the buffer with type byte 0 before framing. readData uses 1 for the same position,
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
     * Despite its name, this method writes a request frame. It marks the request with type byte 1
     * and returns the write result, not the number of bytes read.
     */
    @Override
    protected int readData(byte[] buff) {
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

        // The sequence byte counts 0 to 255 and then wraps. Trace: when lastStatus is 255, that
        // value is written and it becomes 256. The next frame resets it to 0 and writes 0 without
        // advancing, so that frame and the one after it both carry 0.
        if (lastStatus < 256) {
            sendBuff[pos++] = (byte) (lastStatus++ & 0xff);
        } else {
            lastStatus = 0;
            sendBuff[pos++] = (byte) (lastStatus & 0xff);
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

        FrameReader.parse(data);

        rrn = FrameReader.getResult();
        if (rrn == 0) {
            // A frame with status bit 0 set is left entirely alone: no result is stored and
            // setRegister is not called.
            boolean b_oem_flag = (FrameReader.getStatusFlags() & 1) == 1 ? true : false;
            if (b_oem_flag) {
                return result;
            }
            int command = FrameReader.getCommand();
            if (command == 5) {
                // Command 5 forwards FrameReader's payload through sendCommand and returns before
                // setRegister. Commands 7, 11 and 6 also return at once, leaving the result at
                // "-1".
                sendCommand(4, 88, 0, (Object) FrameReader.getPayload());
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
                FrameReader.reset();
                setDeviceName(Integer.toString(rrn));
            } else if (command == 12) {
                sendCommand(4, 88, -32, (Object) null);
                setDeviceName(Integer.toString(rrn));
            } else if (command == 9) {
                setDeviceName(FrameReader.getPayloadText());
            } else if (command == 2) {
                setDeviceName(Integer.toString(rrn));
                FrameReader.readByte2();
                FrameReader.readByte3First();
                FrameReader.readByte3Second();
                FrameReader.readByte4();
            } else if (command == 8) {
                // Command 8 clears CommandInfo only when the register state is 0. It reports the
                // register value instead of the result code.
                if (FrameReader.getRegisterState() == 0) {
                    CommandInfo.reset();
                }
                setDeviceName(Integer.toString(FrameReader.getRegisterValue()));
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
            boolean isErrorType = (FrameReader.getStatusFlags() & 3) == 2 ? false : true;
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
    
}
