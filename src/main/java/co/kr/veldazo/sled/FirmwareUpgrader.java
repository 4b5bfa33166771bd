/*
 * Drives a firmware transfer to a reader through the ReaderBase held in protocol, in three stages:
 * a begin call that sends the commands opening an upgrade, an upload call that streams the image
 * in 44-byte blocks, and an end call that closes the session. Two families exist: the generic one
 * wraps each block in a 20-byte header carrying a word count, a target address and a table-driven
 * CRC, while the E710 one prefixes each block with two command bytes and announces a byte-sum
 * checksum at begin. Path and Uri variants differ only in how the whole image is read into memory
 * before sending. The class does not enforce the stage order; the only state shared across calls
 * is protocol and crcTable, and upload progress goes to protocol.handleMessage2 as a percentage in
 * arg1 of a message whose what is 0x03.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
* This class provides firmware upgrade.
*/
class FirmwareUpgrader {
    private static final String TAG = FirmwareUpgrader.class.getSimpleName();
    /**
     * Every command goes through this; it stays null when the constructor got null, which makes
     * checkInterface fail so that every public method returns false before sending anything.
     */
    private ReaderBase protocol;

    /**
     * Lookup table for crc32, indexed by the top byte of the running CRC XORed with the next data
     * byte, so the index is always within 0 to 255; entries are unsigned 32-bit values held in
     * longs because Java has no unsigned int.
     */
    private long[] crcTable = { 0x00000000L, 0x04c11db7L, 0x09823b6eL, 0x0D4326d9L,
            0x130476dcL, 0x17c56b6bL, 0x1a864db2L, 0x1e475005L, 0x2608edb8L,
            0x22c9f00fL, 0x2f8ad6d6L, 0x2b4bcb61L, 0x350c9b64L, 0x31cd86d3L,
            0x3c8ea00aL, 0x384fbdbdL, 0x4c11db70L, 0x48d0c6c7L, 0x4593e01eL,
            0x4152fda9L, 0x5f15adacL, 0x5bd4b01bL, 0x569796c2L, 0x52568b75L,
            0x6a1936c8L, 0x6ed82b7fL, 0x639b0da6L, 0x675a1011L, 0x791d4014L,
            0x7ddc5da3L, 0x709f7b7aL, 0x745e66cdL, 0x9823b6e0L, 0x9ce2ab57L,
            0x91a18d8eL, 0x95609039L, 0x8b27c03cL, 0x8fe6dd8bL, 0x82a5fb52L,
            0x8664e6e5L, 0xbe2b5b58L, 0xbaea46efL, 0xb7a96036L, 0xb3687d81L,
            0xad2f2d84L, 0xa9ee3033L, 0xa4ad16eaL, 0xa06c0b5dL, 0xd4326d90L,
            0xd0f37027L, 0xddb056feL, 0xd9714b49L, 0xc7361b4cL, 0xc3f706fbL,
            0xceb42022L, 0xca753d95L, 0xf23a8028L, 0xf6fb9d9fL, 0xfbb8bb46L,
            0xff79a6f1L, 0xe13ef6f4L, 0xe5ffeb43L, 0xe8bccd9aL, 0xec7dd02dL,
            0x34867077L, 0x30476dc0L, 0x3d044b19L, 0x39c556aeL, 0x278206abL,
            0x23431b1cL, 0x2e003dc5L, 0x2ac12072L, 0x128e9dcfL, 0x164f8078L,
            0x1b0ca6a1L, 0x1fcdbb16L, 0x018aeb13L, 0x054bf6a4L, 0x0808d07dL,
            0x0cc9cdcaL, 0x7897ab07L, 0x7c56b6b0L, 0x71159069L, 0x75d48ddeL,
            0x6b93dddbL, 0x6f52c06cL, 0x6211e6b5L, 0x66d0fb02L, 0x5e9f46bfL,
            0x5a5e5b08L, 0x571d7dd1L, 0x53dc6066L, 0x4d9b3063L, 0x495a2dd4L,
            0x44190b0dL, 0x40d816baL, 0xaca5c697L, 0xa864db20L, 0xa527fdf9L,
            0xa1e6e04eL, 0xbfa1b04bL, 0xbb60adfcL, 0xb6238b25L, 0xb2e29692L,
            0x8aad2b2fL, 0x8e6c3698L, 0x832f1041L, 0x87ee0df6L, 0x99a95df3L,
            0x9d684044L, 0x902b669dL, 0x94ea7b2aL, 0xe0b41de7L, 0xe4750050L,
            0xe9362689L, 0xedf73b3eL, 0xf3b06b3bL, 0xf771768cL, 0xfa325055L,
            0xfef34de2L, 0xc6bcf05fL, 0xc27dede8L, 0xcf3ecb31L, 0xcbffd686L,
            0xd5b88683L, 0xd1799b34L, 0xdc3abdedL, 0xd8fba05aL, 0x690ce0eeL,
            0x6dcdfd59L, 0x608edb80L, 0x644fc637L, 0x7a089632L, 0x7ec98b85L,
            0x738aad5cL, 0x774bb0ebL, 0x4f040d56L, 0x4bc510e1L, 0x46863638L,
            0x42472b8fL, 0x5c007b8aL, 0x58c1663dL, 0x558240e4L, 0x51435d53L,
            0x251d3b9eL, 0x21dc2629L, 0x2c9f00f0L, 0x285e1d47L, 0x36194d42L,
            0x32d850f5L, 0x3f9b762cL, 0x3b5a6b9bL, 0x0315d626L, 0x07d4cb91L,
            0x0a97ed48L, 0x0e56f0ffL, 0x1011a0faL, 0x14d0bd4dL, 0x19939b94L,
            0x1d528623L, 0xf12f560eL, 0xf5ee4bb9L, 0xf8ad6d60L, 0xfc6c70d7L,
            0xe22b20d2L, 0xe6ea3d65L, 0xeba91bbcL, 0xef68060bL, 0xd727bbb6L,
            0xd3e6a601L, 0xdea580d8L, 0xda649d6fL, 0xc423cd6aL, 0xc0e2d0ddL,
            0xcda1f604L, 0xc960ebb3L, 0xbd3e8d7eL, 0xb9ff90c9L, 0xb4bcb610L,
            0xb07daba7L, 0xae3afba2L, 0xaafbe615L, 0xa7b8c0ccL, 0xa379dd7bL,
            0x9b3660c6L, 0x9ff77d71L, 0x92b45ba8L, 0x9675461fL, 0x8832161aL,
            0x8cf30badL, 0x81b02d74L, 0x857130c3L, 0x5d8a9099L, 0x594b8d2eL,
            0x5408abf7L, 0x50c9b640L, 0x4e8ee645L, 0x4a4ffbf2L, 0x470cdd2bL,
            0x43cdc09cL, 0x7b827d21L, 0x7f436096L, 0x7200464fL, 0x76c15bf8L,
            0x68860bfdL, 0x6c47164aL, 0x61043093L, 0x65c52d24L, 0x119b4be9L,
            0x155a565eL, 0x18197087L, 0x1cd86d30L, 0x029f3d35L, 0x065e2082L,
            0x0b1d065bL, 0x0fdc1becL, 0x3793a651L, 0x3352bbe6L, 0x3e119d3fL,
            0x3ad08088L, 0x2497d08dL, 0x2056cd3aL, 0x2d15ebe3L, 0x29d4f654L,
            0xc5a92679L, 0xc1683bceL, 0xcc2b1d17L, 0xc8ea00a0L, 0xd6ad50a5L,
            0xd26c4d12L, 0xdf2f6bcbL, 0xdbee767cL, 0xe3a1cbc1L, 0xe760d676L,
            0xea23f0afL, 0xeee2ed18L, 0xf0a5bd1dL, 0xf464a0aaL, 0xf9278673L,
            0xfde69bc4L, 0x89b8fd09L, 0x8d79e0beL, 0x803ac667L, 0x84fbdbd0L,
            0x9abc8bd5L, 0x9e7d9662L, 0x933eb0bbL, 0x97ffad0cL, 0xafb010b1L,
            0xab710d06L, 0xa6322bdfL, 0xa2f33668L, 0xbcb4666dL, 0xb8757bdaL,
            0xb5365d03L, 0xb1f740b4L};

    /**
     * FirmwareUpgrader constructor.
     * @param protocol instance of communication interface.
     */
    public FirmwareUpgrader(ReaderBase protocol) {
        Logger.log(3, false, TAG, "FWUpgradeUtils");
        // A null protocol is logged and left unset rather than thrown, so the object still builds
        // and its methods report failure instead.
        if (protocol == null) {
            Logger.log(0, true, TAG, "protocol is null");
            return;
        }

        this.protocol = protocol;
    }

    /**
     * Compute CRC code.
     * @param ulCRC initial CRC value.
     * @param ucArray data to process.
     * @param offset start position in the data.
     * @param ulLen number of bytes to process.
     * @return a generated CRC code.
     */
    private long crc32(long ulCRC, byte[] ucArray, int offset, long ulLen) {
        Logger.log(3, false, TAG, "FastCrc32");
        // Masking the seed and length to 32 bits keeps the arithmetic unsigned inside a long;
        // passing an earlier result as ulCRC continues the same CRC, which is how the upload
        // methods skip the CRC field in the middle of a frame.
        long crc = ulCRC & 0xFFFFFFFFL;
        long remaining = ulLen & 0xFFFFFFFFL;
        // Each step shifts the CRC left by one byte, most significant bit first; with ulLen 0 the
        // seed comes back unchanged.
        while (remaining-- > 0) {
            // crc >> 24 is the byte about to be shifted out; XORed with the unsigned data byte it
            // picks the table entry.
            int index = (int) ((((crc & 0xFFFFFFFFL) >> 24 & 0xFFFFFFFFL) ^ (ucArray[offset++] & 0xFF)) & 0xFFFFFFFFL);
            // The outer mask drops the bits shifted past bit 31, keeping crc within 0 to
            // 0xFFFFFFFF.
            crc = ((crcTable[index] & 0xFFFFFFFFL) ^ (((crc & 0xFFFFFFFFL) << 8) & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
        }
        return crc;
    }

    /**
     * The guard every public method runs before sending; it tests nothing but whether the
     * constructor stored a protocol.
     */
    private boolean checkInterface() {
        Logger.log(3, false, TAG, "checkInterface");
        if (protocol == null) {
            return false;
        }

        return true;
    }

    /**
     * Firmware upgrade begin.
     * @return true upgrade begin is successful.
     * @return false upgrade begin is failed.
     */
    public boolean upgradeFWBegin() {
        Logger.log(3, false, TAG, "upgradeFWBegin");
        if (!checkInterface()) {
            return false;
        }

        // Serial links choose the command set from the protocol version; any other link is cast to
        // BTProtocol and chooses it from its mode, and both switches send the same bytes for the
        // same number.
        if (protocol instanceof SerProtocol && protocol != null) {
            switch (((SerProtocol) protocol).getProtocolVersion()) {
            case 1:
                // Set 1 first writes a 0x22 0x01 response frame without checking it, then sends
                // the begin command through sendRfCommand; only a 0 result counts as success.
                byte[] m_bUpEnCommand = {0x22, 0x01};
                protocol.writeResponseFrame(m_bUpEnCommand);

                byte[] m_bUpBeginCommand = {0x01, 0x00, 0x00, (byte)0xF0, 0x01, 0x00, 0x00, 0x00};
                if (m_bUpBeginCommand != null && m_bUpBeginCommand.length > 0) {
                    if (protocol.sendRfCommand(m_bUpBeginCommand) == 0) {
                        return true;
                    }
                }

                return false;
            case 2:
                // Set 2 sends one request frame and reports success without checking any reply;
                // its bytes 0x00 0x20 are also the prefix of the E710 begin command.
                byte[] m_bMFiUpEnCommand = {(byte)0x00, 0x20};
                protocol.writeRequestFrame(m_bMFiUpEnCommand);
                return true;

            // Any other value fails without sending anything.
            default:
                return false;
            }
        } else {
            switch (((BTProtocol) protocol).getMode()) {
                case 1:
                    byte[] m_bUpEnCommand = {0x22, 0x01};
                    protocol.writeResponseFrame(m_bUpEnCommand);

                    byte[] m_bUpBeginCommand = {0x01, 0x00, 0x00, (byte)0xF0, 0x01, 0x00, 0x00, 0x00};
                    if (m_bUpBeginCommand != null && m_bUpBeginCommand.length > 0) {
                        if (protocol.sendRfCommand(m_bUpBeginCommand) == 0) {
                            return true;
                        }
                    }

                    return false;

                case 2:
                    byte[] m_bMFiUpEnCommand = {(byte)0x00, 0x20};
                    protocol.writeRequestFrame(m_bMFiUpEnCommand);
                    return true;

                default:
                    return false;
            }
        }
    }

    /**
     * Firmware upgrade with a path of bin file.
     * @param path location of stored firmware file.
     * @return false firmware download is failed.
     * @return true firmware download is successful.
     */
    public boolean upgradeFWFromPath(String path) {
        Logger.log(3, false, TAG, "upgradeFW");
        if (!checkInterface()) {
            return false;
        }

        int fileSize;
        byte[] buffer;
        try {
            // The whole image is loaded into memory before any frame is sent, so a missing file or
            // a read error fails before the device sees anything.
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }

            fileSize = (int) file.length();
            buffer = new byte[fileSize];
            InputStream inputStream = new FileInputStream(file);
            inputStream.read(buffer);
            inputStream.close();
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception = " + e.toString());
            return false;
        }

        // An empty file is rejected here because the loop below would send nothing and still
        // return true.
        if (fileSize <= 0)
            return false;

        // 20-byte frame header: bytes 4, 8-11 and 12-15 are overwritten per block with the word
        // count, address and CRC, the rest is sent as written; its preset 0x0E and address bytes
        // 00 40 10 00 already match a full first block.
        byte[] header = {0x0D, (byte)0xF0, 0x01, 0x00, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x40, 0x10, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        int headerLen = header.length;
        // A full frame is 20 header bytes plus 44 data bytes, 64 in all; this one array is reused
        // for every full block.
        byte[] packetFrames = new byte[64];
        System.arraycopy(header, 0, packetFrames, 0, headerLen);

        int blockIndex = 0;
        // Target address of the first block; each block moves it on by 44, the block size.
        long address = 0x104000L;
        int totalSize = fileSize;
        // Ceiling of fileSize / 44, used only for the progress percentage; e.g. 100 bytes give 2
        // full blocks plus a 12-byte remainder, so 3.
        int totalBlocks = fileSize / 0x2C;
        if (fileSize % 0x2C > 0)
            ++totalBlocks;

        // One Message is reused for every progress report; arg1 carries the percentage.
        Message message = new Message();
        message.what = 0x03;
        // Each pass sends one block and subtracts its length, so the loop ends after exactly
        // totalBlocks frames.
        while (totalSize > 0) {
            int dataLen;
            // Only the last, short block gets a right-sized frame of 20 plus the remaining bytes,
            // which needs a fresh copy of the header.
            if (totalSize < 0x2C) {
                dataLen = totalSize;
                totalSize = (totalSize - dataLen);
                packetFrames = new byte[headerLen + dataLen];
                System.arraycopy(header, 0, packetFrames, 0, headerLen);
            } else {
                dataLen = 0x2C;
                totalSize = (totalSize - dataLen);
            }

            // Length in 4-byte words and little-endian target address
            packetFrames[4] = (byte) ((dataLen + 12) / 4 & 0xFF);
            // For a full block the word count is (44 + 12) / 4 = 14; a 10-byte tail gives (10 +
            // 12) / 4 = 5, the integer division dropping the remainder. The second block's address
            // 0x10402C is written as 2C 40 10 00.
            packetFrames[8] = (byte) (address & 0xFF);
            packetFrames[9] = (byte) ((address >> 8) & 0xFF);
            packetFrames[10] = (byte) ((address >> 16) & 0xFF);
            packetFrames[11] = (byte) ((address >> 24) & 0xFF);
            // Data lands right after the header, taken from offset 44 * blockIndex in the image.
            System.arraycopy(buffer, 0x2C * blockIndex, packetFrames, headerLen, dataLen);

            // CRC over the first 12 bytes and everything after the CRC field
            long crc = crc32(crc32(0L, packetFrames, 0, 12L), packetFrames, 16, dataLen + 4);
            // The CRC is seeded with 0, covers bytes 0-11, then continues from byte 16 for dataLen
            // + 4 bytes, which is exactly the rest of the frame (16 + 44 + 4 = 64 for a full
            // block); it is written little-endian into bytes 12-15, the slot it skipped.
            packetFrames[12] = (byte) (crc & 0xFF);
            packetFrames[13] = (byte) ((crc >> 8) & 0xFF);
            packetFrames[14] = (byte) ((crc >> 16) & 0xFF);
            packetFrames[15] = (byte) ((crc >> 24) & 0xFF);

            // A non-zero result from sendMacCommand aborts the upload at once; blocks already sent
            // are left as they are.
            if (protocol.sendMacCommand(packetFrames) != 0) {
                return false;
            }

            // The address is kept within 32 bits; the data offset comes from blockIndex instead.
            address = (address + 0x2CL) & 0xFFFFFFFFL;
            ++blockIndex;
            // The percentage is rounded down and reported after every 12th block and when it
            // reaches 100; with 3 blocks arg1 goes 33, 66, 100 and only the last is sent.
            message.arg1 = ((int) ((blockIndex / (double) totalBlocks) * 100.0));
            if (blockIndex % 12 == 0 || message.arg1 == 100) {
                protocol.handleMessage2(message);
            }
        }

        return true;
    }

    /**
     * Firmware upgrade with a Uri of bin file.
     * @param context Context object for ContentProvider.
     * @param uri location of stored firmware file.
     * @return false firmware download is failed.
     * @return true firmware download is successful.
     */
    public boolean upgradeFWFromUri(Context context, Uri uri) {
        Logger.log(3, false, TAG, "upgradeFW");
        byte[] buffer = null;
        int fileSize = 0;
        InputStream iStream = null;
        try {
            // The stream is opened before the protocol check; a FileNotFoundException is only
            // printed, and the null check below turns it into false.
            iStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if(null == iStream)
            return false;

        // The stream is already open here, so it is closed before leaving.
        if (!checkInterface()) {
            SledUtil.closeQuietly(iStream);
            return false;
        }

        // A read error returns false; the finally block closes the stream on both paths.
        try {
            if(null != iStream) {
                // The stream is read to its end; the buffer size, and so the block count, follow.
                buffer = SledUtil.readAll(iStream);
                fileSize = buffer.length;
            }
        } catch (Exception e) {
            return false;
        } finally {
            SledUtil.closeQuietly(iStream);
        }

        if (fileSize <= 0)
            return false;

        // From here the framing, CRC and progress steps are the same as in upgradeFWFromPath, so
        // the same worked numbers apply.
        byte[] header = {0x0D, (byte)0xF0, 0x01, 0x00, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x40, 0x10, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        int headerLen = header.length;
        byte[] packetFrames = new byte[64];
        System.arraycopy(header, 0, packetFrames, 0, headerLen);

        int blockIndex = 0;
        long address = 0x104000L;
        int totalSize = fileSize;
        int totalBlocks = fileSize / 0x2C;
        if (fileSize % 0x2C > 0)
            ++totalBlocks;

        Message message = new Message();
        message.what = 0x03;
        while (totalSize > 0) {
            int dataLen;
            if (totalSize < 0x2C) {
                dataLen = totalSize;
                totalSize = (totalSize - dataLen);
                packetFrames = new byte[headerLen + dataLen];
                System.arraycopy(header, 0, packetFrames, 0, headerLen);
            } else {
                dataLen = 0x2C;
                totalSize = (totalSize - dataLen);
            }

            // Length in 4-byte words and little-endian target address
            packetFrames[4] = (byte) ((dataLen + 12) / 4 & 0xFF);
            packetFrames[8] = (byte) (address & 0xFF);
            packetFrames[9] = (byte) ((address >> 8) & 0xFF);
            packetFrames[10] = (byte) ((address >> 16) & 0xFF);
            packetFrames[11] = (byte) ((address >> 24) & 0xFF);
            System.arraycopy(buffer, 0x2C * blockIndex, packetFrames, headerLen, dataLen);

            // CRC over the first 12 bytes and everything after the CRC field
            long crc = crc32(crc32(0L, packetFrames, 0, 12L), packetFrames, 16, dataLen + 4);
            packetFrames[12] = (byte) (crc & 0xFF);
            packetFrames[13] = (byte) ((crc >> 8) & 0xFF);
            packetFrames[14] = (byte) ((crc >> 16) & 0xFF);
            packetFrames[15] = (byte) ((crc >> 24) & 0xFF);

            if (protocol.sendMacCommand(packetFrames) != 0) {
                return false;
            }

            address = (address + 0x2CL) & 0xFFFFFFFFL;
            ++blockIndex;
            message.arg1 = ((int) ((blockIndex / (double) totalBlocks) * 100.0));
            if (blockIndex % 12 == 0 || message.arg1 == 100) {
                protocol.handleMessage2(message);
            }
        }

        return true;
    }

    /**
     * Firmware upgrade ends.
     * @return true upgrade end is successful.
     * @return false upgrade end is failed.
     */
    public boolean upgradeFWEnd() {
        Logger.log(3, false, TAG, "upgradeFWEnd");
        if (!checkInterface()) {
            return false;
        }

        // ret stays -1 unless the end command is sent, so set 1 fails unless sendSdCommand returns
        // 0.
        int ret = -1;
        if (protocol instanceof SerProtocol && protocol != null) {
            switch (((SerProtocol) protocol).getProtocolVersion()) {
            case 1:
                // Set 1 sends the end command through sendSdCommand rather than sendRfCommand or
                // sendMacCommand.
                byte[] bEndCommand = {0x0D, (byte)0xF0, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00};
                if (bEndCommand.length > 0) {
                    ret = protocol.sendSdCommand(bEndCommand);
                }

                // The 0x22 0x00 response frame is written whatever the end command returned,
                // matching the 0x22 0x01 written at begin; the result is decided only afterwards.
                byte[] m_bUpEnCommand = {0x22, 0x00};
                protocol.writeResponseFrame(m_bUpEnCommand);
                if (ret == 0) {
                    return true;
                }

                return false;
            case 2:
                // Set 2 again sends one request frame and returns true without a reply check; 0x00
                // 0x22 matches the command upgradeFWEndE710 sends.
                byte[] m_bMFiUpEndCommand = {(byte)0x00, 0x22};
                protocol.writeRequestFrame(m_bMFiUpEndCommand);
                return true;

            default:
                return false;
            }
        } else {
            switch (((BTProtocol) protocol).getMode()) {
                case 1:
                    byte[] bEndCommand = {0x0D, (byte)0xF0, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00};
                    if (bEndCommand.length > 0) {
                        ret = protocol.sendSdCommand(bEndCommand);
                    }

                    byte[] m_bUpEnCommand = {0x22, 0x00};
                    protocol.writeResponseFrame(m_bUpEnCommand);
                    if (ret == 0) {
                        return true;
                    }

                    return false;

                case 2:
                    byte[] m_bMFiUpEndCommand = {(byte)0x00, 0x22};
                    protocol.writeRequestFrame(m_bMFiUpEndCommand);
                    return true;

                default:
                    return false;
            }
        }
    }

    /**
     * Begin firmware upgrade for E710 with a path of bin file.
     * @param path location of stored firmware file.
     * @return true successfully changed into firmware upgrade mode for upgrading.
     * @return false changing into firmware upgrade mode for upgrading is failed.
     */
    public boolean upgradeFWBeginE710FromPath(String path) {
        Logger.log(3, false, TAG, "upgradeFWBeginE710");
        if (!checkInterface()) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        byte[] buffer = new byte[(int) file.length()];
        try {
            InputStream inputStream = new FileInputStream(file);
            inputStream.read(buffer);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The checksum is the plain sum of all bytes taken as unsigned 0 to 255, kept in a long so
        // it cannot overflow for any file that fits in an array.
        long checksum = 0;
        for (int i = 0; i < buffer.length; i++) {
            checksum += (buffer[i] & 0xFF);
        }

        // The sum is written as lowercase hex and left-padded with zeros to at least 8 digits,
        // e.g. a sum of 0x1234 gives 00001234; a sum above 0xFFFFFFFF keeps all its digits, so the
        // string can be longer.
        StringBuilder hex = new StringBuilder();
        hex.append(Long.toHexString(checksum));
        while (hex.length() < 8) {
            hex.insert(0, '0');
        }

        // The command is 0x00 0x20 followed by every byte hexToBytes returns; the loop fills it
        // from the end, and since the array is exactly two longer than check, all of index 2
        // onward is covered.
        byte[] check = SledUtil.hexToBytes(hex.toString());
        byte[] bUpEnCommand = new byte[check.length + 2];
        bUpEnCommand[0] = 0x00;
        bUpEnCommand[1] = 0x20;
        for (int i = 0; i < check.length; i++) {
            bUpEnCommand[bUpEnCommand.length - 1 - i] = check[check.length - 1 - i];
        }

        if (bUpEnCommand != null && bUpEnCommand.length > 0) {
            // Success depends only on sendRfCommand returning 0.
            if (protocol.sendRfCommand(bUpEnCommand) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Begin firmware upgrade for E710 with a Uri of bin file.
     * @param context Context object for ContentProvider.
     * @param uri location of stored firmware file.
     * @return true successfully changed into firmware upgrade mode for upgrading.
     * @return false changing into firmware upgrade mode for upgrading is failed.
     */
    public boolean upgradeFWBeginE710FromUri(Context context, Uri uri) {
        Logger.log(3, false, TAG, "upgradeFWBeginE710");
        InputStream iStream = null;
        try {
            // Same checksum and command as upgradeFWBeginE710FromPath, but the bytes come from a
            // content Uri; the stream is opened first and closed on every path past the null
            // check.
            iStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if(null == iStream)
            return false;

        if (!checkInterface()) {
            SledUtil.closeQuietly(iStream);
            return false;
        }

        byte[] inputData = null;
        try {
            if(null != iStream) {
                inputData = SledUtil.readAll(iStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SledUtil.closeQuietly(iStream);
        }

        long checksum = 0;
        for (int i = 0; i < inputData.length; i++) {
            checksum += (inputData[i] & 0xFF);
        }

        StringBuilder hex = new StringBuilder();
        hex.append(Long.toHexString(checksum));
        while (hex.length() < 8) {
            hex.insert(0, '0');
        }

        byte[] check = SledUtil.hexToBytes(hex.toString());
        byte[] bUpEnCommand = new byte[check.length + 2];
        bUpEnCommand[0] = 0x00;
        bUpEnCommand[1] = 0x20;
        for (int i = 0; i < check.length; i++) {
            bUpEnCommand[bUpEnCommand.length - 1 - i] = check[check.length - 1 - i];
        }

        if (bUpEnCommand != null && bUpEnCommand.length > 0) {
            if (protocol.sendRfCommand(bUpEnCommand) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Firmware upgrade for E710 with a path of bin file.
     * @param path location of stored firmware file.
     * @return false firmware download is failed.
     * @return true firmware download is successful.
     */
    public boolean upgradeFWE710FromPath(String path) {
        Logger.log(3, false, TAG, "upgradeFWE710");
        if (!checkInterface()) {
            return false;
        }

        byte[] buffer = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }

            buffer = new byte[(int) file.length()];
            InputStream inputStream = new FileInputStream(file);
            inputStream.read(buffer);
            inputStream.close();
        } catch (Exception e) {
            Logger.log(0, true, TAG, "Exception = " + e.toString());
            return false;
        }

        if (buffer.length <= 0)
            return false;

        int blockIndex = 0;
        int totalSize = buffer.length;
        // totalBlocks and mod only feed the progress percentage; the loop itself runs on
        // totalSize.
        int totalBlocks = totalSize / 0x2C;
        int mod = totalSize % 0x2C;
        if (mod > 0)
            ++totalBlocks;

        // A full E710 frame is 2 command bytes plus 44 data bytes, 46 in all, with no header,
        // address or CRC; the last short block gets a frame of dataLen + 2, so a 10-byte tail is
        // sent as 12 bytes.
        byte[] packetFrames = new byte[0x2E];

        while (totalSize > 0) {
            int dataLen = 0;
            if (totalSize < 0x2C) {
                dataLen = ((int) ((long) (totalSize) & 0xFFFFFFFFL));
                totalSize = (totalSize - dataLen);
                packetFrames = new byte[dataLen + 2];
            } else {
                dataLen = 0x2C;
                totalSize = (totalSize - dataLen);
            }
            // Offsets advance by 44 per block, so block n starts at byte 44n of the image.
            int offset = 0x2C * blockIndex;

            // Both command bytes are written on every pass because the short last frame is a new
            // array.
            packetFrames[0] = 0x00;
            packetFrames[1] = 0x21;
            System.arraycopy(buffer, offset, packetFrames, 2, dataLen);

            // A failed send stops the upload with false, and no progress is reported for that
            // block.
            if (protocol.sendMacCommand(packetFrames) != 0) {
                Logger.log(0, true, TAG, "upgradeFWE710::Sendding Fail");
                return false;
            }

            ++blockIndex;
            // Unlike the generic upload, a new Message is built for every block; reporting still
            // happens every 12th block and at 100 percent.
            Message message = new Message();
            message.what = 0x03;
            message.arg1 =  ((int) ((blockIndex / (double) totalBlocks) * 100.0));
            if (blockIndex % 12 == 0 || message.arg1 == 100) {
                protocol.handleMessage2(message);
            }
        }

        return true;
    }

    /**
     * Firmware upgrade for E710 with a Uri of bin file.
     * @param context Context object for ContentProvider.
     * @param uri location of stored firmware file.
     * @return false firmware download is failed.
     * @return true firmware download is successful.
     */
    public boolean upgradeFWE710FromUri(Context context, Uri uri) {
        Logger.log(3, false, TAG, "upgradeFWE710");
        int available = 0;
        byte[] buffer = null;
        // This variant checks the protocol before opening the stream, so no stream needs closing
        // on that failure.
        if (!checkInterface()) {
            return false;
        }

        InputStream iStream = null;
        try {
            iStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if(null == iStream)
            return false;

        // A read error returns false and the finally block closes the stream; the rest matches
        // upgradeFWE710FromPath.
        try {
            if(null != iStream) {
                buffer = SledUtil.readAll(iStream);
                available = buffer.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            SledUtil.closeQuietly(iStream);
        }

        if (available <= 0)
            return false;

        int blockIndex = 0;
        int totalSize = available;
        int totalBlocks = totalSize / 0x2C;
        int mod = totalSize % 0x2C;
        if (mod > 0)
            ++totalBlocks;

        byte[] packetFrames = new byte[0x2E];

        while (totalSize > 0) {
            int dataLen = 0;
            if (totalSize < 0x2C) {
                dataLen = ((int) ((long) (totalSize) & 0xFFFFFFFFL));
                totalSize = (totalSize - dataLen);
                packetFrames = new byte[dataLen + 2];
            } else {
                dataLen = 0x2C;
                totalSize = (totalSize - dataLen);
            }
            int offset = 0x2C * blockIndex;

            packetFrames[0] = 0x00;
            packetFrames[1] = 0x21;
            System.arraycopy(buffer, offset, packetFrames, 2, dataLen);

            if (protocol.sendMacCommand(packetFrames) != 0) {
                Logger.log(0, true, TAG, "upgradeFWE710::Sendding Fail");
                return false;
            }

            ++blockIndex;
            Message message = new Message();
            message.what = 0x03;
            message.arg1 =  ((int) ((blockIndex / (double) totalBlocks) * 100.0));
            if (blockIndex % 12 == 0 || message.arg1 == 100) {
                protocol.handleMessage2(message);
            }
        }

        return true;
    }

    /**
     * Stops firmware and sends a stop command for E710.
     * @return true stopping firmware is successful.
     * @return false stopping firmware is failed.
     */
    public boolean upgradeFWEndE710() {
        Logger.log(3, false, TAG, "upgradeFWEndE710");
        if (!checkInterface()) {
            return false;
        }

        // The 0x00 0x22 end command goes through sendSdCommand, and only a 0 result counts as
        // success.
        byte[] bUpEnCommand = new byte[2];
        bUpEnCommand[0] = 0x00;
        bUpEnCommand[1] = 0x22;

        if (protocol.sendSdCommand(bUpEnCommand) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
