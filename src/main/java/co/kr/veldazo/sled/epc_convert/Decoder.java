package co.kr.veldazo.sled.epc_convert;

import java.math.BigInteger;

/**
 * Decodes the EPC at the head of a tag report, in hex, with or without the PC word before it.
 * Anything from the first character that is not a hex digit on (";rssi:..." and the like) is
 * ignored. The EPC's 8-bit header names the scheme; the fields after it are the 3-bit filter, the
 * primary field (company prefix) and the secondary field (serial), whose widths come from the
 * TagBitLength tables. A secondary field of a 96-bit tag is a number; a longer tag's is a string of
 * 7-bit characters.
 */
class Decoder {
    private static final int HEADER_BITS = 8;
    private static final int FILTER_BITS = 3;
    private static final int CHAR_BITS = 7;

    /** Header byte of each scheme, in EPCConvert's scheme order A96, A202, B96, B170, C96, D96, E96, E195. */
    private static final int[] HEADERS = {0x30, 0x36, 0x33, 0x37, 0x31, 0x2F, 0x32, 0x39};
    private static final String[] NAMES = {"A96", "A202", "B96", "B170", "C96", "D96", "E96", "E195", "F96"};
    private static final int[] LENGTHS = {
            TagBitLengthA.BITS_96.getBitLength(), TagBitLengthA.BITS_202.getBitLength(),
            TagBitLengthB.BITS_96.getBitLength(), TagBitLengthB.BITS_170.getBitLength(),
            TagBitLengthC.BITS_96.getBitLength(), TagBitLengthD.BITS_96.getBitLength(),
            TagBitLengthE.BITS_96.getBitLength(), TagBitLengthE.BITS_195.getBitLength()};
    private static final int SCHEME_F = 8;

    /**
     * Returns the scheme number 0 to 8, or -1 when the header is unknown or the EPC is shorter
     * than the scheme's tag length.
     */
    int detectScheme(String encodeData) {
        String bits = epcBits(encodeData);
        if (bits == null || bits.length() < HEADER_BITS) {
            return -1;
        }
        String header = bits.substring(0, HEADER_BITS);
        HeaderType headerType = HeaderType.fromHeaderCode(header);
        if (headerType != null) {
            return bits.length() >= headerType.getBitLength() ? SCHEME_F : -1;
        }
        int code = Integer.parseInt(header, 2);
        for (int i = 0; i < HEADERS.length; i++) {
            if (HEADERS[i] == code) {
                return bits.length() >= LENGTHS[i] ? i : -1;
            }
        }
        return -1;
    }

    EPCData decodeSchemeA96(String encodeData) {
        return decode(0, encodeData, TagBitLengthA.BITS_96.getPrimaryBits(), TagBitLengthA.BITS_96.getSecondaryBits(), null);
    }

    EPCData decodeSchemeA202(String encodeData) {
        return decode(1, encodeData, TagBitLengthA.BITS_202.getPrimaryBits(), TagBitLengthA.BITS_202.getSecondaryBits(), null);
    }

    EPCData decodeSchemeB96(String encodeData) {
        TagBitLengthB t = TagBitLengthB.BITS_96;
        return decode(2, encodeData, t.getPrimaryBits(), t.getSecondaryBits(), t.getTertiaryBits());
    }

    EPCData decodeSchemeB170(String encodeData) {
        TagBitLengthB t = TagBitLengthB.BITS_170;
        return decode(3, encodeData, t.getPrimaryBits(), t.getSecondaryBits(), t.getTertiaryBits());
    }

    EPCData decodeSchemeC96(String encodeData) {
        return decode(4, encodeData, TagBitLengthC.BITS_96.getPrimaryBits(), null, null);
    }

    EPCData decodeSchemeD96(String encodeData) {
        return decode(5, encodeData, TagBitLengthD.BITS_96.getPrimaryBits(), null, null);
    }

    EPCData decodeSchemeE96(String encodeData) {
        TagBitLengthE t = TagBitLengthE.BITS_96;
        return decode(6, encodeData, t.getPrimaryBits(), t.getSecondaryBits(), t.getTertiaryBits());
    }

    EPCData decodeSchemeE195(String encodeData) {
        TagBitLengthE t = TagBitLengthE.BITS_195;
        return decode(7, encodeData, t.getPrimaryBits(), t.getSecondaryBits(), t.getTertiaryBits());
    }

    /**
     * Scheme F has no field table: after the header and filter, the rest of the tag is one number.
     */
    EPCData decodeSchemeF(String encodeData) {
        return decode(SCHEME_F, encodeData, Integer.MAX_VALUE, null, null);
    }

    /**
     * The primary field starts after the filter and is cut where the secondary field, the last
     * secondaryBits of the tag, begins. Without a secondary width, the bits after the primary field
     * are the serial. maxChars bounds a character serial.
     */
    private EPCData decode(int scheme, String encodeData, int primaryBits, Integer secondaryBits, Integer maxChars) {
        String bits = epcBits(encodeData);
        int length = scheme == SCHEME_F
                ? HeaderType.fromHeaderCode(bits.substring(0, HEADER_BITS)).getBitLength() : LENGTHS[scheme];
        bits = bits.substring(0, length);
        int primaryStart = HEADER_BITS + FILTER_BITS;
        int primaryEnd = Math.min(primaryStart + Math.min(primaryBits, length), length);
        int secondaryStart = secondaryBits == null ? primaryEnd : length - secondaryBits;
        primaryEnd = Math.min(primaryEnd, secondaryStart);

        String filter = new BigInteger(bits.substring(HEADER_BITS, primaryStart), 2).toString();
        String primary = number(bits.substring(primaryStart, primaryEnd));
        String secondaryField = bits.substring(secondaryStart);
        String secondary = length == 96 ? number(secondaryField) : chars(secondaryField, maxChars);

        StringBuilder sb = new StringBuilder(NAMES[scheme]).append(':').append(filter).append('.').append(primary);
        if (secondary.length() > 0) {
            sb.append('.').append(secondary);
        }
        return new EPCData(scheme, sb.toString(), epcHex(encodeData), primary, Integer.toString(length), filter);
    }

    private static String number(String bits) {
        return bits.length() == 0 ? "" : new BigInteger(bits, 2).toString();
    }

    private static String chars(String bits, Integer maxChars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + CHAR_BITS <= bits.length(); i += CHAR_BITS) {
            int c = Integer.parseInt(bits.substring(i, i + CHAR_BITS), 2);
            if (c == 0 || (maxChars != null && sb.length() == maxChars)) {
                break;
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static String epcBits(String encodeData) {
        String hex = epcHex(encodeData);
        return hex == null ? null : new BigInteger("1" + hex, 16).toString(2).substring(1);
    }

    /**
     * The EPC in hex, or null when the report starts with fewer than four hex digits. The leading
     * word is a PC only when the EPC words it counts are exactly the hex digits that follow;
     * otherwise inventory left the PC out and the whole hex run is the EPC.
     */
    private static String epcHex(String encodeData) {
        if (encodeData == null) {
            return null;
        }
        int end = 0;
        while (end < encodeData.length() && Character.digit(encodeData.charAt(end), 16) >= 0) {
            end++;
        }
        if (end < 4) {
            return null;
        }
        int words = (Integer.parseInt(encodeData.substring(0, 4), 16) >> 11) & 0x1F;
        return words > 0 && end == 4 + words * 4 ? encodeData.substring(4, end) : encodeData.substring(0, end);
    }
}
