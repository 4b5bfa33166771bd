/*
 * Drives a three-step firmware upgrade over a ReaderBase: a begin step sends a checksum, a data
 * step streams the image in 128-byte packets, and an end step finishes. The begin and data steps
 * each exist for a file path and for a content Uri, with the same logic in both forms. The begin
 * step reads the image's 15-byte trailer and records in newFormat whether it holds a recognised
 * tag. The data step later reads newFormat to decide whether to drop that trailer, so begin must
 * run before send on the same instance. The secure flag picks a different first byte for every
 * command and a different progress message code.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class FwUpgrader {
    private static final String logTag = FwUpgrader.class.getSimpleName();
    private int currentVersion;
    private String fileTag;
    private int newVersion;
    private ReaderBase protocol;
    private boolean checkVersion = false;
    /**
     * Set by either begin method; the send methods read it to decide whether the last 15 bytes
     * belong to the image.
     */
    private boolean newFormat = false;
    private boolean secure = false;
    /**
     * Trimmed to its first 15 characters in the constructor; the version check parses the digits
     * from position 7 onward.
     */
    private String version = null;

    /**
     * A null protocol is only logged and the constructor returns, leaving every field at its
     * default, so each later step fails checkInterface and returns false. The version must be
     * non-null and at least 15 characters long, or substring throws.
     */
    public FwUpgrader(ReaderBase protocol, String version, boolean checkVersion, boolean secure) {
        Logger.log(3, false, logTag, "FWUpgradeUtils");
        if (protocol == null) {
            Logger.log(0, true, logTag, "protocol is null");
            return;
        }
        this.protocol = protocol;
        this.version = version;
        this.version = this.version.substring(0, 15);
        this.newFormat = false;
        this.checkVersion = checkVersion;
        this.secure = secure;
    }

    /**
     * Gate used by every public step; it tests only that a protocol was supplied.
     */
    private boolean checkInterface() {
        Logger.log(3, false, logTag, "checkInterface");
        if (this.protocol == null) {
            return false;
        }
        return true;
    }

    // Reads the whole stream until its end and closes it
    private byte[] readAll(InputStream is) throws IOException {
        try {
            return SledUtil.readAll(is);
        } finally {
            is.close();
        }
    }

    // Interprets each byte as a character code
    private String bytesToText(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // %02X on a Byte prints the unsigned value, so -1 becomes FF and the character code is
            // 255 rather than a negative number.
            sb.append((char) SledUtil.strToIntRadix(String.format("%02X", Byte.valueOf(bytes[i])), 16));
        }
        return sb.toString();
    }

    public boolean beginUpgradeFile(String filePath) {
        byte[] command;
        Logger.log(3, false, logTag, "upgradeFWBegin");
        if (!checkInterface()) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        // The whole file is read into memory with its length cast to int; a file shorter than 15
        // bytes makes the trailer copy below throw.
        byte[] fileBytes = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(fileBytes);
            fileInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // The last 15 bytes may carry the firmware tag
        byte[] fileMark = new byte[15];
        System.arraycopy(fileBytes, fileBytes.length - 15, fileMark, 0, 15);
        this.fileTag = bytesToText(fileMark);
        long checksum = 0;
        // A trailer containing either tag prefix marks the tagged format. The trailer is then left
        // out of the checksum and, with checkVersion, the numbers after position 7 are compared: a
        // current number of 1005 against a file number of 1005 or lower returns false without
        // contacting the reader. Non-digit text there makes parseInt throw.
        if (this.fileTag.contains("RFR900-") || this.fileTag.contains("RFR901")) {
            this.newFormat = true;
            if (this.checkVersion) {
                this.currentVersion = Integer.parseInt(this.version.substring(7, this.version.length()));
                this.newVersion = Integer.parseInt(this.fileTag.substring(7, this.fileTag.length()));
                if (this.currentVersion >= this.newVersion) {
                    return false;
                }
            }
            for (int i = 0; i < fileBytes.length - 15; i++) {
                // Bytes are summed as unsigned values into a long, so a 0xFF byte adds 255, not
                // -1.
                checksum += fileBytes[i] & 255;
            }
        } else {
            this.newFormat = false;
            for (byte b : fileBytes) {
                checksum += b & 255;
            }
        }
        byte[] checksumBytes = SledUtil.hexToBytes(Long.toHexString(checksum));
        // Slot 0 of the 5-byte begin command depends on secure, and slots 1 to 4 hold the
        // checksum, so the checksum must fit in four bytes; slots it does not reach stay zero.
        if (this.secure) {
            command = new byte[]{-12, 0, 0, 0, 0};
        } else {
            command = new byte[]{-15, 0, 0, 0, 0};
        }
        // Checksum bytes are right-aligned after the command byte
        for (int i = 0; i < checksumBytes.length; i++) {
            command[command.length - 1 - i] = checksumBytes[checksumBytes.length - 1 - i];
        }
        // Any nonzero result from the protocol counts as failure.
        if (this.protocol.sendFwBeginCommand(command) != 0) {
            return false;
        }
        return true;
    }

    public boolean beginUpgradeUri(Context context, Uri uri) {
        byte[] command;
        byte[] fwData = null;
        Logger.log(3, false, logTag, "upgradeFWBegin");
        InputStream is = null;
        // An unopenable Uri is only logged; the null check below turns it into a false return.
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        if (is == null) {
            return false;
        }
        // The interface check runs after opening, so the stream is closed here before returning.
        if (!checkInterface()) {
            SledUtil.closeQuietly(is);
            return false;
        }
        try {
            if (is != null) {
                // The whole stream is read until its end.
                fwData = readAll(is);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // The last 15 bytes may carry the firmware tag
        byte[] fileMark = new byte[15];
        // The trailer handling, checksum and command layout match beginUpgradeFile, applied to the
        // bytes read from the stream; a stream shorter than 15 bytes makes this copy throw.
        System.arraycopy(fwData, fwData.length - 15, fileMark, 0, 15);
        this.fileTag = bytesToText(fileMark);
        long checksum = 0;
        if (this.fileTag.contains("RFR900-") || this.fileTag.contains("RFR901")) {
            this.newFormat = true;
            if (this.checkVersion) {
                this.currentVersion = Integer.parseInt(this.version.substring(7, this.version.length()));
                this.newVersion = Integer.parseInt(this.fileTag.substring(7, this.fileTag.length()));
                if (this.currentVersion >= this.newVersion) {
                    return false;
                }
            }
            for (int i = 0; i < fwData.length - 15; i++) {
                checksum += fwData[i] & 255;
            }
        } else {
            this.newFormat = false;
            for (byte b : fwData) {
                checksum += b & 255;
            }
        }
        byte[] checksumBytes = SledUtil.hexToBytes(Long.toHexString(checksum));
        if (this.secure) {
            command = new byte[]{-12, 0, 0, 0, 0};
        } else {
            command = new byte[]{-15, 0, 0, 0, 0};
        }
        // Checksum bytes are right-aligned after the command byte
        for (int i = 0; i < checksumBytes.length; i++) {
            command[command.length - 1 - i] = checksumBytes[checksumBytes.length - 1 - i];
        }
        if (this.protocol.sendFwBeginCommand(command) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Streams the image to the reader. newFormat from the last begin call on this instance decides
     * whether the final 15 bytes are sent.
     */
    public boolean sendFirmwareFile(String filePath) {
        Logger.log(3, false, logTag, "upgradeFW");
        if (!checkInterface()) {
            return false;
        }
        int dataLength;
        byte[] fwData;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
            // Tagged firmware files carry a 15-byte trailer that is not sent
            if (this.newFormat) {
                dataLength = (int) file.length() - 15;
            } else {
                dataLength = (int) file.length();
            }
            fwData = new byte[dataLength];
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(fwData);
            fileInputStream.close();
        } catch (Exception ex) {
            Logger.log(0, true, logTag, "Exception = " + ex.toString());
            return false;
        }
        // An empty file, or a tagged file of 15 bytes or fewer, leaves nothing to send.
        if (dataLength <= 0) {
            return false;
        }
        // A full packet is 129 bytes: one opcode byte followed by 128 data bytes. The same array
        // is reused for every full chunk.
        byte[] packet = new byte[129];
        int sentCount = 0;
        int remaining = dataLength;
        // Ceiling division: 300 data bytes give 2 full packets plus one of 44, so totalPackets is
        // 3.
        int totalPackets = dataLength / 128;
        if (dataLength % 128 > 0) {
            totalPackets++;
        }
        // One Message is reused for every progress report; only arg1 changes between reports.
        Message message = new Message();
        if (this.secure) {
            message.what = 31;
        } else {
            message.what = 4;
        }
        while (remaining > 0) {
            int chunkSize;
            if (remaining < 128) {
                chunkSize = remaining;
                remaining -= chunkSize;
                // The final short chunk gets its own array sized to fit, so a 44-byte remainder
                // goes out as a 45-byte packet, not padded to 129.
                packet = new byte[chunkSize + 1];
            } else {
                chunkSize = 128;
                remaining -= chunkSize;
            }
            // Offsets derive from sentCount, which holds because every packet before the last
            // carries exactly 128 bytes.
            int offset = 128 * sentCount;
            if (this.secure) {
                packet[0] = -11;
            } else {
                packet[0] = -14;
            }
            System.arraycopy(fwData, offset, packet, 1, chunkSize);
            // A nonzero send result stops the transfer and returns false.
            if (this.protocol.sendFwDataCommand(packet) != 0) {
                return false;
            }
            sentCount++;
            // Percent is truncated toward zero: 300 bytes give 33, 66, then 100, and with 1000
            // packets the 999th still reports 99, so only the last packet reaches 100.
            message.arg1 = (int) ((double) sentCount / totalPackets * 100.0);
            // Progress is reported every 12 packets and on completion
            if (sentCount % 12 != 0 && message.arg1 != 100) {
                continue;
            }
            this.protocol.handleMessage2(message);
        }
        return true;
    }

    /**
     * Opens the Uri again and reads it fully. If no begin call has set newFormat on this instance,
     * the trailer is sent as image data.
     */
    public boolean sendFirmwareUri(Context context, Uri uri) {
        byte[] fwData = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        if (is == null) {
            return false;
        }
        if (!checkInterface()) {
            SledUtil.closeQuietly(is);
            return false;
        }
        int dataLength;
        try {
            if (is != null) {
                fwData = readAll(is);
            }
            // Tagged firmware files carry a 15-byte trailer that is not sent
            if (this.newFormat) {
                dataLength = fwData.length - 15;
            } else {
                dataLength = fwData.length;
            }
        } catch (Exception ex) {
            Logger.log(0, true, logTag, "Exception = " + ex.toString());
            return false;
        }
        if (dataLength <= 0) {
            return false;
        }
        byte[] packet = new byte[129];
        int sentCount = 0;
        int remaining = dataLength;
        int totalPackets = dataLength / 128;
        if (dataLength % 128 > 0) {
            totalPackets++;
        }
        Message message = new Message();
        if (this.secure) {
            message.what = 31;
        } else {
            message.what = 4;
        }
        while (remaining > 0) {
            int chunkSize;
            if (remaining < 128) {
                chunkSize = remaining;
                remaining -= chunkSize;
                packet = new byte[chunkSize + 1];
            } else {
                chunkSize = 128;
                remaining -= chunkSize;
            }
            int offset = 128 * sentCount;
            if (this.secure) {
                packet[0] = -11;
            } else {
                packet[0] = -14;
            }
            System.arraycopy(fwData, offset, packet, 1, chunkSize);
            if (this.protocol.sendFwDataCommand(packet) != 0) {
                return false;
            }
            sentCount++;
            message.arg1 = (int) ((double) sentCount / totalPackets * 100.0);
            // Progress is reported every 12 packets and on completion
            if (sentCount % 12 != 0 && message.arg1 != 100) {
                continue;
            }
            this.protocol.handleMessage2(message);
        }
        return true;
    }

    /**
     * Sends the one-byte finish command through sendFwEndCommand. The secure flag picks the opcode,
     * as in the other steps.
     */
    public boolean endUpgrade() {
        byte[] command;
        Logger.log(3, false, logTag, "upgradeFWEnd");
        if (!checkInterface()) {
            return false;
        }
        if (this.secure) {
            command = new byte[]{-10};
        } else {
            command = new byte[]{-13};
        }
        if (this.protocol.sendFwEndCommand(command) != 0) {
            return false;
        }
        return true;
    }
}
