/*
 * Decodes one framed reply from the scanner into fields that callers read back through getters. A
 * parse method cuts the body out of the frame and reads a message code, a sub-code and a status
 * byte. The code then picks a message type and decides which extra fields get filled: NAK reason,
 * revision text, capability values, decoded barcode text, event code, or a parameter id with its
 * value. Each parse starts with clearProperties, so no field carries over from an earlier message.
 * The two parse methods differ only in where the body starts and in one log line.
 */
package co.kr.veldazo.sled;

class SbParser {

    private final static String TAG = SbParser.class.getSimpleName();

    /**
     * Set to 0 once a known message code has been handled. It stays -1 when the frame is too
     * short, when the code is unknown, or when reading runs past the body.
     */
    private int result;                     // parsing result
    /**
     * Message kind chosen from msgCode, for example 3 for 0xD0, 4 for 0xD1 and 5 for decoded data.
     * 12 is shared by 0x0A and by decoded data that reads as a no-read, and 0 marks an unknown or
     * truncated body.
     */
    private int type;                       // message type
    private byte msgCode;
    private byte msgSubCode;
    /**
     * Lowest two bits of the third body byte, so it ranges from 0 to 3.
     */
    private int status;
    private byte[] payload;                 // message body without header and tail

    // for nak
    private int reasonOfNak;                // reason of nak

    // for barcode data
    private int symbolType;					// barcode symbol type

    // for event
    private int eventCode;

    // for revision
    private String revision;

    // for barcode data
    private String barcodeData;

    // for capability
    private int supportedBaudrate;
    private int supportedParity;
    private int supportedOption;
    private String supportedCmds;

    // for param send
    private int pSendSeq;
    /**
     * Parameter id from the last 0xC6 message, one to three bytes long as getParam decides. It is
     * 0 when at most one byte follows the sequence byte.
     */
    private int requestParam;
    /**
     * Value paired with requestParam: one byte, or two big-endian bytes after an 0xF4 marker.
     */
    private int requestParamData;

    private byte[] raw;

    public SbParser() {
        Logger.log(3, false, TAG, "SBParser");
        clearProperties();
    }

    /**
     * Resets every parsed field to its no-value marker: -1 for numbers, zero for the code bytes,
     * empty strings for text and null for raw.
     */
    private void clearProperties() {
        Logger.log(3, false, TAG, "clearProperties");
        result = -1;
        type = -1;
        msgCode = 0x00;
        msgSubCode = 0x00;
        status = -1;

        reasonOfNak = -1;

        symbolType = -1;

        eventCode = -1;

        revision = "";

        barcodeData = "";

        supportedBaudrate = -1;
        supportedParity = -1;
        supportedOption = -1;
        supportedCmds = "";

        pSendSeq = -1;
        requestParam = -1;
        requestParamData = -1;

        raw = null;
    }

    protected int getResult() {
        Logger.log(3, false, TAG, "getResult");
        return result;
    }

    protected int getType() {
        Logger.log(3, false, TAG, "getType");
        return type;
    }

    protected int getStatus() {
        Logger.log(3, false, TAG, "getStatus");
        return status;
    }

    protected int getReasonOfNak() {
        Logger.log(3, false, TAG, "getReasonOfNak");
        return reasonOfNak;
    }

    protected String getRevision() {
        Logger.log(3, false, TAG, "getRevision");
        return revision;
    }

    protected String getBarcodeData() {
        Logger.log(3, false, TAG, "getBarcodeData");
        return barcodeData;
    }

    protected int getSupportedBaudrate() {
        Logger.log(3, false, TAG, "getSupportedBaudrate");
        return supportedBaudrate;
    }

    protected int getSupportedParity() {
        Logger.log(3, false, TAG, "getSupportedParity");
        return supportedParity;
    }

    protected int getSupportedOption() {
        Logger.log(3, false, TAG, "getSupportedOption");
        return supportedOption;
    }

    protected String getSupportedCmds() {
        Logger.log(3, false, TAG, "getSupportedCmds");
        return supportedCmds;
    }

    protected int getRequestParam() {
        Logger.log(3, false, TAG, "getRequestParam");
        return requestParam;
    }

    protected int getRequestParamData() {
        Logger.log(3, false, TAG, "getRequestParamData");
        return requestParamData;
    }

    /**
     * The body starts at index 6 and has the frame length minus 10 bytes, so the last four bytes
     * are left out; a 20-byte frame yields a 10-byte body from index 6 to index 15. A frame
     * shorter than 10 bytes makes the array size negative. That exception is caught, and the
     * method returns with type and result still -1 and without calling finishParse. A null or
     * empty frame also leaves both at -1.
     */
    protected void parseBarcodeData(byte[] ackNakData) {
        Logger.log(3, false, TAG, "parseBarcodeData");
        clearProperties();
        if (payload != null) payload = null;
        result = -1;

        if (ackNakData != null && ackNakData.length > 0) {
            try {
                // 7 header bytes, 3 tail bytes
                payload = new byte[ackNakData.length - 7 - 3];
                System.arraycopy(ackNakData, 7 - 1, payload, 0, payload.length);
            } catch (Exception e) {
                return;
            }

            int i = 0;
            try {
                // Fixed body start: code, sub-code, then status. After these reads, i points at
                // the first byte specific to the message.
                msgCode = payload[i++];
                msgSubCode = payload[i++];
                status = (payload[i++] & 0xff) & 0x03;

                if (msgCode == (byte) 0xD0) {
                    Logger.log(3, false, TAG, "BARCODE ACK");
                    type = 3;
                    result = 0;
                } else if (msgCode == (byte) 0xD1) {
                    Logger.log(3, false, TAG, "BARCODE NAK");
                    type = 4;
                    // Reads the byte after status without advancing i; a three-byte body throws
                    // here and ends as type 0.
                    reasonOfNak = payload[i] & 0xff;
                    result = 0;
                } else if (msgCode == (byte) 0xA4) {
                    Logger.log(3, false, TAG, "BARCODE REV");
                    type = 9;
                    revision = getVersionFromAscii(payload, i);
                    result = 0;
                } else if (msgCode == 0x0A) {
                    Logger.log(3, false, TAG, "BARCODE TIMEOUT");
                    type = 12;
                    result = 0;
                } else if (msgCode == (byte) 0xD4) {
                    Logger.log(3, false, TAG, "BARCODE CAPA");
                    type = 2;
                    // The baud rate is two big-endian bytes: 0x25, 0x80 gives 0x25 * 256 + 0x80 =
                    // 9600. Every byte after the option byte goes into the command list.
                    supportedBaudrate = (payload[i++] & 0xff) * 256 + (payload[i++] & 0xff);
                    supportedParity = payload[i++] & 0xff;
                    supportedOption = payload[i++] & 0xff;
                    supportedCmds = getSupportedCommands(payload, i);
                    result = 0;
                } else if (msgCode == (byte) 0xF3) {
                    type = 5;
                    // The byte at i is the symbology code; getBarcodePayload builds the text from
                    // the bytes after it and appends the mapped symbology.
                    symbolType = payload[i] & 0xff;
                    barcodeData = getBarcodePayload(payload, i);

                    try {
                        // Text that starts with "NR;" becomes the no-read type 12 with empty data.
                        // Text shorter than three characters, such as the empty string returned
                        // after a conversion failure, makes substring throw and is handled the
                        // same way.
                        if (barcodeData != null && barcodeData.substring(0, 3).equals("NR;")) {
                            type = 12;
                            barcodeData = "";
                        }
                    } catch(StringIndexOutOfBoundsException e) {
                        type = 12;
                        barcodeData = "";
                    }
                    result = 0;
                } else if (msgCode == (byte) 0xF6) {
                    Logger.log(3, false, TAG, "BARCODE EVENT");
                    type = 6;
                    eventCode = payload[i] & 0xff;
                    result = 0;
                } else if (msgCode == (byte) 0xC6) {
                    Logger.log(3, false, TAG, "BARCODE PSEND");
                    type = 8;
                    // The sequence byte comes first, and the number of bytes left picks the
                    // layout. One byte is a bare value with parameter 0. No bytes leave both at 0.
                    // Two or more bytes are decoded as a parameter id plus a value by
                    // parseParamData.
                    pSendSeq = payload[i++] & 0xff;
                    if(payload.length - i == 1) {
                        requestParam = 0x00;
                        requestParamData = payload[i] & 0xff;
                    } else if(payload.length - i < 1){
                        requestParam = 0x00;
                        requestParamData = 0x00;
                    } else {
                        parseParamData(payload, i);
                    }
                    result = 0;
                } else if (msgCode == (byte) 0xB1) {
                    Logger.log(3, false, TAG, "BARCODE IMDATA");
                    type = 7;
                    result = 0;
                } else if (msgCode == (byte) 0x80) {
                    Logger.log(3, false, TAG, "BARCODE MGMT");
                    type = 10;
                    result = 0;
                } else if (msgCode == (byte) 0xB4) {
                    Logger.log(3, false, TAG, "BARCODE VDATA");
                    type = 11;
                    result = 0;
                } else if (msgCode == (byte) 0xD6) {
                    Logger.log(3, false, TAG, "BARCODE BATCH");
                    type = 1;
                    result = 0;
                } else {
                    Logger.log(3, false, TAG, "BARCODE UNKNOWN");
                    type = 0;
                }
            } catch(ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Logger.log(3, false, TAG, "INDEX ERROR. BARCODE UNKNOWN");
                type = 0;
            }

            finishParse();
        }
    }

    /**
     * Decodes the same way as parseBarcodeData, but the body starts one byte later, at index 7,
     * and has the frame length minus 11 bytes. A 20-byte frame gives a 9-byte body from index 7 to
     * index 15. A frame shorter than 11 bytes returns early with type and result at -1.
     */
    protected void parseBarcodeDataE710(byte[] ackNakData) {
        Logger.log(3, false, TAG, "parseBarcodeDataE710");
        clearProperties();
        if (payload != null) payload = null;
        result = -1;

        if (ackNakData != null && ackNakData.length > 0) {
            try {
                // E710 frames carry one more header byte
                payload = new byte[ackNakData.length - 8 - 3];
                System.arraycopy(ackNakData, 8 - 1, payload, 0, payload.length);
            } catch (Exception e) {
                return;
            }

            int i = 0;
            try {
                msgCode = payload[i++];
                msgSubCode = payload[i++];
                status = (payload[i++] & 0xff) & 0x03;

                if (msgCode == (byte) 0xD0) {
                    Logger.log(3, false, TAG, "BARCODE ACK");
                    type = 3;
                    result = 0;
                } else if (msgCode == (byte) 0xD1) {
                    Logger.log(3, false, TAG, "BARCODE NAK");
                    type = 4;
                    reasonOfNak = payload[i] & 0xff;
                    result = 0;
                } else if (msgCode == (byte) 0xA4) {
                    Logger.log(3, false, TAG, "BARCODE REV");
                    type = 9;
                    revision = getVersionFromAscii(payload, i);
                    result = 0;
                } else if (msgCode == 0x0A) {
                    Logger.log(3, false, TAG, "BARCODE TIMEOUT");
                    type = 12;
                    result = 0;
                } else if (msgCode == (byte) 0xD4) {
                    Logger.log(3, false, TAG, "BARCODE CAPA");
                    type = 2;
                    supportedBaudrate = (payload[i++] & 0xff) * 256 + (payload[i++] & 0xff);
                    supportedParity = payload[i++] & 0xff;
                    supportedOption = payload[i++] & 0xff;
                    supportedCmds = getSupportedCommands(payload, i);
                    result = 0;
                } else if (msgCode == (byte) 0xF3) {
                    type = 5;
                    symbolType = payload[i] & 0xff;
                    barcodeData = getBarcodePayload(payload, i);
                    Logger.log(3, false, TAG, "BARCODE DECODE_DATA::i = " + i + " ,data = " + barcodeData);

                    try {
                        if (barcodeData != null && barcodeData.substring(0, 3).equals("NR;")) {
                            type = 12;
                            barcodeData = "";
                        }
                    } catch(StringIndexOutOfBoundsException e) {
                        type = 12;
                        barcodeData = "";
                    }
                    result = 0;
                } else if (msgCode == (byte) 0xF6) {
                    Logger.log(3, false, TAG, "BARCODE EVENT");
                    type = 6;
                    eventCode = payload[i] & 0xff;
                    result = 0;
                } else if (msgCode == (byte) 0xC6) {
                    Logger.log(3, false, TAG, "BARCODE PSEND");
                    type = 8;
                    pSendSeq = payload[i++] & 0xff;
                    if(payload.length - i == 1) {
                        requestParam = 0x00;
                        requestParamData = payload[i] & 0xff;
                    } else if(payload.length - i < 1){
                        requestParam = 0x00;
                        requestParamData = 0x00;
                    } else {
                        parseParamData(payload, i);
                    }
                    result = 0;
                } else if (msgCode == (byte) 0xB1) {
                    Logger.log(3, false, TAG, "BARCODE IMDATA");
                    type = 7;
                    result = 0;
                } else if (msgCode == (byte) 0x80) {
                    Logger.log(3, false, TAG, "BARCODE MGMT");
                    type = 10;
                    result = 0;
                } else if (msgCode == (byte) 0xB4) {
                    Logger.log(3, false, TAG, "BARCODE VDATA");
                    type = 11;
                    result = 0;
                } else if (msgCode == (byte) 0xD6) {
                    Logger.log(3, false, TAG, "BARCODE BATCH");
                    type = 1;
                    result = 0;
                } else {
                    Logger.log(3, false, TAG, "BARCODE UNKNOWN");
                    type = 0;
                }
            } catch(ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Logger.log(3, false, TAG, "INDEX ERROR. BARCODE UNKNOWN");
                type = 0;
            }

            finishParse();
        }
    }

    /**
     * Turns each byte from i to the end into one char. Each byte is formatted as two hex digits (a
     * negative byte such as 0xC8 still gives "C8"), passed with radix 16 to
     * SledUtil.strToIntRadix, and the returned int is cast to char. If i is at or past the end,
     * the loop does not run and the result is empty. A NumberFormatException also yields an empty
     * string.
     */
    private String getVersionFromAscii(byte[] payload, int i) {
        Logger.log(3, false, TAG, "getVeriosnFromAscii");
        if (payload != null && payload.length > 0) {
            String str = "";
            StringBuilder strBuilder = null;
            try {
                strBuilder = new StringBuilder();
                for(int j = i; j < payload.length; j++) {
                    str = String.format("%02X", payload[j]);
                    strBuilder.append(((char)SledUtil.strToIntRadix(str, 16)));
                }
                str = strBuilder.toString();
            } catch (NegativeArraySizeException e1) {
                str = "";
            } catch (NumberFormatException e2) {
                str = "";
            }
            return str;
        }
        return "";
    }

    /**
     * Builds text from the bytes after i, then appends ";sym:" plus SledUtil.mapSymbologyCode of the
     * code at i. A non-empty result therefore always contains ";sym:".
     */
    private String getBarcodePayload(byte[] payload, int i) {
        Logger.log(3, false, TAG, "getBarcodePayload");
        if (payload != null && payload.length > 0) {
            String str = "";
            StringBuilder strBuilder = null;
            try {
                strBuilder = new StringBuilder();
                for(int j = i + 1; j < payload.length; j++) {
                    str = String.format("%02X", payload[j]);
                    strBuilder.append(((char)SledUtil.strToIntRadix(str, 16)));
                }
                // The symbology goes after the scanned text, so the "NR;" check in the parse
                // methods sees only the text at the start.
                strBuilder.append(";sym:" + SledUtil.mapSymbologyCode(payload[i] & 0xff));
                str = strBuilder.toString();
            } catch (NegativeArraySizeException e1) {
                str = "";
            } catch (NumberFormatException e2) {
                str = "";
            }
            return str;
        }
        return "";
    }

    /**
     * Lists every byte from i onward as two uppercase hex digits followed by ";", so bytes 0x10,
     * 0xA4 give "10;A4;". Masking with 0xff keeps a negative byte to two digits instead of eight.
     * If i is at or past the end, the result is empty.
     */
    private String getSupportedCommands(byte[] payload, int i) {
        Logger.log(3, false, TAG, "getSupportedCommands");
        if (payload != null && payload.length > 0) {
            String str = "";
            StringBuilder strBuilder = null;
            try {
                strBuilder = new StringBuilder();
                for(int j = i; j < payload.length; j++) {
                    str = String.format("%02X", payload[j] & 0xff);
                    strBuilder.append(str + ";");
                }
                str = strBuilder.toString();
            } catch (NegativeArraySizeException e1) {
                str = "";
            } catch (NumberFormatException e2) {
                str = "";
            }
            return str;
        }
        return "";
    }

    /**
     * Walks the bytes from pos. getParam reads an id and returns the index after it, the value is
     * read from there, and the for loop's own increment steps past the last byte read. Example
     * with the bytes 0x10, 0x05 after the sequence byte: 0x10 has no 0xF high nibble, getParam
     * sets requestParam to 0x10, requestParamData becomes 0x05, and the loop ends. Later pairs
     * overwrite earlier ones.
     */
    private void parseParamData(byte[] payload, int pos) {
        Logger.log(3, false, TAG, "parseParamData::startPos = " + pos);
        if(payload != null && payload.length > 0) {
            byte[] arrParamData = new byte[payload.length - pos];
            System.arraycopy(payload, pos, arrParamData, 0, arrParamData.length);
            for(int i = pos; i < payload.length; i++) {
                // Both sides are sign-extended ints. A byte such as 0xF4 becomes 0xFFFFFFF4, and
                // masked with 0xFFFFFFF0 it equals (byte)0xF0. 0x10 gives 0x10 and fails, so the
                // test holds exactly for bytes 0xF0 to 0xFF.
                if((payload[i] & (byte)0xF0) == (byte)0xF0) {
                    if((payload[i] & 0x0F) == 0x03) {
                        Logger.log(3, false, TAG, "parseParamData F3");
                        i = getParam(payload, ++i);
                        int paramLen = payload[i++] & 0xff;
                    } else if((payload[i] & 0x0F) == 0x04) {
                        Logger.log(3, false, TAG, "parseParamData F4");
                        i = getParam(payload, ++i);
                        requestParamData = (payload[i++] & 0xff) * 256 + (payload[i] & 0xff);
                    } else if((payload[i] & 0x0F) == 0x06) {
                        Logger.log(3, false, TAG, "parseParamData F6");
                        getParam(payload, ++i);
                        int paramLen = payload[i++] & 0xff;
                    } else if((payload[i] & 0x0F) == 0x07) {
                        Logger.log(3, false, TAG, "parseParamData F7");
                        getParam(payload, ++i);
                        int paramIndex = payload[i++] & 0xff;
                        int length = (payload[i++] & 0xff) * 256 + (payload[i++] & 0xff);
                    } else {
                        Logger.log(3, false, TAG, "parseParamData FX");
                        i = getParam(payload, i);
                        requestParamData = (payload[i] & 0xff);
                    }
                } else {
                    Logger.log(3, false, TAG, "parseParamData XX");
                    i = getParam(payload, i);
                    requestParamData = (payload[i] & 0xff);
                }
            }
        }
    }

    /**
     * Reads an id starting at pos and returns the index just after it, storing the id in
     * requestParam. A first byte of 0xF8 starts a three-byte id (0xF8, 0x04, 0x8F gives 0xF8048F).
     * Any other 0xFn byte starts a two-byte id (0xF1, 0x40 gives 0xF140), and any other byte is a
     * one-byte id.
     */
    private int getParam(byte[] payload, int pos) {
        Logger.log(3, false, TAG, "getParam");
        int ret = 0;
        if((payload[pos] & (byte)0xF0) == (byte)0xF0) {
            if((payload[pos] & 0x0F) == 0x08) {
                Logger.log(3, false, TAG, "getParam F8");
                ret = (payload[pos++] & 0xff) * 256 * 256 + (payload[pos++] & 0xff) * 256 + (payload[pos++] & 0xff);
            } else {
                Logger.log(3, false, TAG, "getParam FX");
                ret = ((payload[pos++] & 0xff) * 256 + ((payload[pos++] & 0xff)));
            }
            requestParam = ret;
        }
        else {
            Logger.log(3, false, TAG, "getParam XX");
            requestParam = (payload[pos++] & 0xff);
        }
        return pos;
    }

    private void finishParse() {}
}
