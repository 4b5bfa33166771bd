/*
 * Static helpers for the reader code: converting between ints, hex strings and byte arrays,
 * parsing numbers with a fallback value, packing hex password strings into 32-bit ints,
 * translating code values through a fixed table, splitting region info strings, and reading or
 * closing input streams. hexToBytes parses each digit pair through strToIntRadix, and
 * makeAccessPwd and makeKillPwd both build their result through packChars. Most failures are
 * logged and turned into a fallback return such as -1, 0 or null rather than thrown; readAll lets
 * IOException through.
 */
package co.kr.veldazo.sled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

class SledUtil {
    private static final String TAG = SledUtil.class.getSimpleName();

    /**
     * Converts a signal strength in dBm to a percentage in the range 0 to 100.
     */
    protected static final int dbmToPercent(double dbm) {
        // Stays 2 for signals below -80 dBm, which skip both formulas.
        int retval = 2;
        if (dbm > -65.0D) {
            // Above -65 dBm the scale is steep: -50 gives 101 + (-15 × 1.7) = 75.5, truncated to
            // 75, and -30 gives 109, later capped at 100.
            retval = (int) (101.0D + (dbm + 35.0D) * 1.7D);
        } else {
            if (dbm >= -80.0D) {
                // From -80 to -65 inclusive the scale rises 3 points per dBm: -70 gives 3 + 10 × 3
                // = 33, and -65 gives 48.
                retval = (int) (3.0D + (dbm + 80.0D) * 3.0D);
            }
        }

        // Any result from 97 upward is reported as a full 100.
        if (retval >= 97) {
            retval = 100;
        } else if (retval < 0) {
            retval = 0;
        }

        return retval;
    }

    /**
     * Returns the value's low byte by rendering it as hex and reading the digits back: 200 becomes
     * "c8", then (12 << 4) + 8 = 200, stored as the byte -56. Values outside 0 to 255 are logged
     * and give 0.
     */
    protected static final byte intToHexByte(int value) {
        if ((value < 0) || (value > 255)) {
            Logger.log(0, true, TAG, "Out of range error (v range : 0 ~ 255");
            return 0;
        }

        String hexString = Integer.toHexString(value);

        // Values below 16 give a single hex digit, e.g. 7 gives "7", which is read back directly.
        if ((hexString != null) && (hexString.length() == 1)) {
            return (byte) Character.digit(hexString.charAt(0), 16);
        }
        try {
            return (byte) ((Character.digit(hexString.charAt(0), 16) << 4) + Character.digit(hexString.charAt(1), 16));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Converts a hex string to bytes, two digits per byte, first pair first; null gives null and
     * an empty string gives an empty array.
     */
    protected static final byte[] hexToBytes(String hex) {
        byte[] bytes = null;

        try {
            if (hex == null) {
                return null;
            }

            int length = hex.length() / 2;
            // An odd length gets a leading '0', so "abc" becomes "0abc" and yields {0x0a, 0xbc}.
            if (hex.length() % 2 > 0) {
                length++;
                hex = "0" + hex;
            }
            bytes = new byte[length];
            for (int i = 0; i < bytes.length; i++) {
                // A pair that isn't valid hex makes strToIntRadix return -1, which is stored as
                // 0xFF.
                bytes[i] = (byte) strToIntRadix(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (StringIndexOutOfBoundsException localStringIndexOutOfBoundsException) {
        }

        return bytes;
    }

    /**
     * Parses a decimal int; null or unparsable input gives -1, which callers can't tell apart from
     * a real "-1".
     */
    protected static final int strToInt2(String string) {
        int i = -1;

        if (string != null) {
            try {
                i = Integer.parseInt(string);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.log(0, true, TAG, "strToInt(String str)::" + e.toString());
            }
        }
        return i;
    }

    /**
     * Works like strToInt2 with radix i; hexToBytes calls it with 16.
     */
    protected static final int strToIntRadix(String string, int i) {
        int j = -1;
        if (string != null) {
            try {
                j = Integer.parseInt(string, i);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.log(0, true, TAG, "strToInt(String str, int radix)::" + e.toString());
            }
        }
        return j;
    }

    /**
     * Each byte becomes two lowercase hex digits. Masking with 0xFF first turns negative bytes
     * into 128 to 255, and values under 16 get a leading '0', so {0x0a, (byte) 0xbc} gives "0abc".
     * Null or empty input gives an empty string.
     */
    protected static final String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        builder.setLength(0);
        if ((bytes != null) && (bytes.length > 0)) {
            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] & 0xFF) < 16) {
                    builder.append('0');
                }
                builder.append(Integer.toString(bytes[i] & 0xFF, 16));
            }
        }
        return builder.toString();
    }

    /**
     * Packs hex digit characters into the given array, four digits per element.
     */
    protected static final int packChars(int[] out, char[] chars) {
        // Elements of out are combined with |=, so they must start at zero, and out needs one
        // element per four chars, rounded up.
        int index = 0;

        for (int i = 0, cnt = chars.length; i < cnt; i++) {
            // The low nibble of a digit char is its value; chars above '9' add 9, so 'A' and 'a'
            // (low nibble 1) both give 10 and 'F' gives 15. Other characters are not rejected.
            int paramArray = chars[i] & 0x0F;
            if (chars[i] > 57) {
                paramArray += 9;
            }
            out[index] |= paramArray;
            // After every fourth digit the next element is started; otherwise the element moves up
            // one nibble. "12345678" fills out[0] = 0x1234 and out[1] = 0x5678, while "123" leaves
            // out[0] = 0x1230 because the last digit is still shifted.
            if ((i % 4) == 3) {
                index++;
            } else {
                out[index] <<= 4;
            }
        }

        // Returns the number of completed four-digit groups, e.g. 2 for eight digits and 0 for
        // "123"; the post-increment doesn't change the returned value.
        return index++;
    }

    protected static final int strToIntWithDefault(String string, int defValue) {
        int i = defValue;
        if (string != null) {
            try {
                i = Integer.parseInt(string, 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.log(0, true, TAG, "toInt32(String szValue, int defaultValue)::" + e.toString());
            }
        }
        return i;
    }

    /**
     * Splits an int into four bytes, most significant first: 0x12345678 gives {0x12, 0x34, 0x56,
     * 0x78}.
     */
    protected static final byte[] intToBytes4(int integer) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (integer >> 24);
        bytes[1] = (byte) (integer >> 16);
        bytes[2] = (byte) (integer >> 8);
        bytes[3] = (byte) (integer);
        return bytes;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x12345 gives {0x23, 0x45}.
     */
    protected static final byte[] intToBytes2(int integer) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (integer >> 8);
        bytes[1] = (byte) (integer);
        return bytes;
    }

    /**
     * offset names the last, least significant byte, and the int is read from buffer[offset - 3]
     * up to buffer[offset], so {0, 0, 1, 2} with offset 3 gives 258. An offset below 3 throws
     * ArrayIndexOutOfBoundsException. A null buffer or an offset past the end gives -1, the same
     * value as four 0xFF bytes.
     */
    protected static int readIntBigEndian(byte[] buffer, int offset) {
        int i = -1;
        if ((buffer != null) && (buffer.length > offset)) {
            try {
                i = (buffer[(offset)] & 0xFF) +
                        ((buffer[offset - 1] & 0xFF) << 8) +
                        ((buffer[offset - 2] & 0xFF) << 16) +
                        ((buffer[offset - 3] & 0xFF) << 24);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.log(0, true, TAG, "byte4ToInteger::" + e.toString());
            }
        }

        return i;
    }

    /**
     * Reads the same four bytes as readIntBigEndian with reversed weights, buffer[offset] being
     * most significant: {0, 0, 1, 2} with offset 3 gives 0x02010000.
     */
    protected static int readIntLittleEndian(byte[] buffer, int offset) {
        int i = -1;
        if ((buffer != null) && (buffer.length > offset)) {
            try {
                i = ((buffer[offset] & 0xFF) << 24) +
                        ((buffer[offset - 1] & 0xFF) << 16) +
                        ((buffer[offset - 2] & 0xFF) << 8) +
                        (buffer[offset - 3] & 0xFF);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.log(0, true, TAG, "integer4::" + e.toString());
            }
        }
        return i;
    }

    /**
     * Combines buffer[offset] as the high byte with buffer[offset - 1] as the low byte, so {0x34,
     * 0x12} with offset 1 gives 0x1234; offset must be at least 1.
     */
    protected static int readShortLittleEndian(byte[] buffer, int offset) {
        int i = -1;
        if ((buffer != null) && (buffer.length > offset)) {
            try {
                i = ((buffer[offset] & 0xFF) << 8) +
                        (buffer[offset - 1] & 0xFF);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Logger.log(0, true, TAG, "integer2::" + e.toString());
            }
        }
        return i;
    }

    protected static void skipBytes(byte[] buffer, int count) {
    }

    /**
     * @param time(ms)
     */
    protected static void sleep(long time) {
        // Zero or negative times return at once. An interrupt is logged and ends the sleep early;
        // Thread.sleep clears the interrupted flag when it throws, and it is not set again here.
        if (time > 0L) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                Logger.log(0, true, TAG, e.toString());
            }
        }
    }

    /**
     * Packs up to eight hex digits into one int, the first four in the upper 16 bits: "12345678"
     * gives 0x12345678 and "1234" gives 0x12340000. Null or longer strings give 0.
     */
    protected static final int makeAccessPwd(String pwd) {
        Logger.log(3, false, TAG, "makeAccessPwd");
        int accessPwd = 0;
        if (pwd == null)
            return accessPwd;

        if (pwd.length() > 8) {
            return accessPwd;
        }

        char[] pwdChars = new char[8];
        pwdChars = pwd.toCharArray();

        // Java zero-fills this array, which packChars relies on; eight digits use only its first
        // two elements.
        int[] tmpPwd = new int[10];
        // A string whose length isn't a multiple of four keeps its last group shifted: "12" packs
        // to 0x120, giving 0x01200000.
        SledUtil.packChars(tmpPwd, pwdChars);

        if (pwd == "0")
            accessPwd = 0;
        else
            accessPwd = tmpPwd[0] << 16 | tmpPwd[1];

        return accessPwd;
    }

    /**
     * Builds the kill password exactly as makeAccessPwd builds the access password, with the same
     * length limit and results.
     */
    protected static final int makeKillPwd(String pwd) {
        Logger.log(3, false, TAG, "makeKillPwd");
        int killPwd = 0;
        if (pwd == null)
            return killPwd;

        if (pwd.length() > 8) {
            return killPwd;
        }

        char[] pwdChars = new char[8];
        pwdChars = pwd.toCharArray();

        int[] tmpPwd = new int[10];
        SledUtil.packChars(tmpPwd, pwdChars);

        if (pwd == "0")
            killPwd = 0;
        else
            killPwd = tmpPwd[0] << 16 | tmpPwd[1];

        return killPwd;
    }

    /**
     * Translates a code from one numbering to another through a fixed table; any input not listed,
     * such as 0x2A or 0x2B, gives -1. The table is many-to-one, e.g. 0x1A, 0x1D, 0x28 and 0x9A all
     * give 0x17, so a result can't be mapped back to a single input.
     */
    protected static int mapSymbologyCode(int value) {
        int retval;

        switch (value) {
            case 0x01:
                retval = 0x08;
                break;
            case 0x02:
                retval = 0x0C;
                break;
            case 0x03:
                retval = 0x0A;
                break;
            case 0x04:
                retval = 0x1A;
                break;
            case 0x05:
                retval = 0x88;
                break;
            case 0x06:
                retval = 0x0B;
                break;
            case 0x07:
                retval = 0x09;
                break;
            case 0x08:
                retval = 0x01;
                break;
            case 0x09:
                retval = 0x02;
                break;
            case 0x0A:
                retval = 0x04;
                break;
            case 0x0B:
                retval = 0x05;
                break;
            case 0x0C:
                retval = 0x0D;
                break;
            case 0x0D:
                retval = 0x72;
                break;
            case 0x0E:
                retval = 0x0E;
                break;
            case 0x0F:
                retval = 0x89;
                break;
            case 0x10:
                retval = 0x03;
                break;
            case 0x11:
                retval = 0x10;
                break;
            case 0x12:
                retval = 0x7B;
                break;
            case 0x13:
                retval = 0x33;
                break;
            case 0x14:
                retval = 0x8A;
                break;
            case 0x15:
                retval = 0x19;
                break;

            case 0x16:
                retval = 0x6;
                break;
            case 0x17:
                retval = 0x5F;
                break;
            case 0x18:
                retval = 0xC;
                break;
            case 0x19:
                retval = 0x11;
                break;
            case 0x1A:
                retval = 0x17;
                break;
            case 0x1B:
                retval = 0x14;
                break;
            case 0x1C:
                retval = 0x18;
                break;
            case 0x1D:
                retval = 0x17;
                break;
            case 0x1E:
                retval = 0x22;
                break;
            case 0x1F:
                retval = 0x23;
                break;
            case 0x20:
                retval = 0x77;
                break;
            case 0x21:
                retval = 0x4C;
                break;
            case 0x22:
                retval = 0x1F;
                break;
            case 0x23:
                retval = 0x1C;
                break;
            case 0x24:
                retval = 0x20;
                break;
            case 0x25:
                retval = 0x15;
                break;
            case 0x26:
                retval = 0x74;
                break;
            case 0x27:
                retval = 0x1D;
                break;
            case 0x28:
                retval = 0x17;
                break;
            case 0x29:
                retval = 0x18;
                break;
            case 0x2C:
                retval = 0x71;
                break;
            case 0x2D:
                retval = 0x16;
                break;
            case 0x2E:
                retval = 0x16;
                break;
            case 0x2F:
                retval = 0x95;
                break;
            case 0x30:
                retval = 0x8B;
                break;
            case 0x31:
                retval = 0x4A;
                break;
            case 0x32:
                retval = 0x65;
                break;
            case 0x33:
                retval = 0x97;
                break;

            case 0x34:
                retval = 0x1B;
                break;
            case 0x35:
                retval = 0x68;
                break;
            case 0x36:
                retval = 0x2B;
                break;
            case 0x37:
                retval = 0x8C;
                break;
            case 0x38:
                retval = 0x8D;
                break;
            case 0x39:
                retval = 0x13;
                break;
            case 0x48:
                retval = 0x01;
                break;
            case 0x49:
                retval = 0x02;
                break;
            case 0x4A:
                retval = 0x04;
                break;
            case 0x4B:
                retval = 0x05;
                break;
            case 0x50:
                retval = 0x03;
                break;
            case 0x51:
                retval = 0x89;
                break;
            case 0x52:
                retval = 0x05;
                break;
            case 0x53:
                retval = 0x04;
                break;
            case 0x54:
                retval = 0x65;
                break;
            case 0x55:
                retval = 0x4a;
                break;
            case 0x56:
                retval = 0x8B;
                break;
            case 0x57:
                retval = 0x01;
                break;
            case 0x58:
                retval = 0x02;
                break;
            case 0x59:
                retval = 0x89;
                break;
            case 0x5A:
                retval = 0x55;
                break;
            case 0x61:
                retval = 0x89;
                break;
            case 0x62:
                retval = 0x05;
                break;
            case 0x63:
                retval = 0x04;
                break;
            case 0x64:
                retval = 0x65;
                break;
            case 0x65:
                retval = 0x4a;
                break;
            case 0x66:
                retval = 0x8B;
                break;
            case 0x67:
                retval = 0x01;
                break;
            case 0x68:
                retval = 0x02;
                break;
            case 0x69:
                retval = 0x8E;
                break;
            case 0x71:
                retval = 0x13;
                break;
            case 0x72:
                retval = 0x1E;
                break;
            case 0x73:
                retval = 0x21;
                break;
            case 0x88:
                retval = 0x01;
                break;
            case 0x89:
                retval = 0x02;
                break;
            case 0x8A:
                retval = 0x04;
                break;
            case 0x8B:
                retval = 0x05;
                break;
            case 0x90:
                retval = 0x68;
                break;
            case 0x99:
                retval = 0xB3;
                break;
            case 0x9A:
                retval = 0x17;
                break;

            case 0xA0:
                retval = 0x73;
                break;
            case 0xB4:
                retval = 0x8B;
                break;
            case 0xB7:
                retval = 0x86;
                break;
            case 0xC1:
                retval = 0xB6;
                break;
            case 0xC2:
                retval = 0xB7;
                break;
            case 0xE0:
                retval = 0xB8;
                break;
            case 0xE1:
                retval = 0xB9;
                break;
            default:
                retval = -1;
        }
        return retval;
    }

    /**
     * Splits a comma separated region info string into its named fields.
     */
    protected static HashMap<String, String> parseRegionInfo(String regionInfo) {
        // Values are stored as raw strings under fixed keys in input order, with no trimming or
        // number parsing; fields after the tenth are ignored.
        int index = 0;
        if (regionInfo == null) {
            Logger.log(3, false, TAG, "regionInfo is null");
            return null;
        }
        // String.split drops trailing empty strings, so an input whose tenth field is empty counts
        // as nine fields and returns null.
        String[] fields = regionInfo.split(",");
        if (fields.length < 10) {
            Logger.log(3, false, TAG, "getJsonChannels is null");
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("region", fields[index++]);
        map.put("regionCode", fields[index++]);
        map.put("powerLimit", fields[index++]);
        map.put("R2000channelStartFreq", fields[index++]);
        map.put("E710channelStartFreq", fields[index++]);
        map.put("channelSpace", fields[index++]);
        map.put("channelCnt", fields[index++]);
        map.put("channelPLL", fields[index++]);
        map.put("hopping", fields[index++]);
        map.put("channelIndex", fields[index++]);
        return map;
    }

    /**
     * Reads the stream to its end, since available() may report fewer bytes than the content. The
     * stream stays open.
     */
    protected static byte[] readAll(InputStream stream) throws IOException {
        // Data is copied in 4096-byte chunks, writing only the n bytes each read returned. The
        // call blocks until end of stream, and an empty stream gives an empty array. An
        // IOException leaves the method and discards the bytes read so far.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = stream.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /** Closes the stream; a failure to close is only printed. */
    protected static void closeQuietly(InputStream stream) {
        // A null stream throws NullPointerException here, which the catch also takes and prints.
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
