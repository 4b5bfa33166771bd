/*
 * Holds the one 96-bit tag size, whose primary width is 46 bits. fromBitLength(96) returns it, and
 * any other length returns null.
 */
package co.kr.veldazo.sled.epc_convert;

import java.util.LinkedHashMap;
import java.util.Map;

enum TagBitLengthC {
    BITS_96(96) {
        @Override
        public Integer getPrimaryBits() {
            return 46;
        }
    };

    private int bitLength;

    private static final Map<Integer, TagBitLengthC> BY_BIT_LENGTH = new LinkedHashMap<Integer, TagBitLengthC>();

    static {
        // Runs after the constant is built, which is why the map is filled here and not in the
        // constructor, where the static map would not yet exist.
        for (TagBitLengthC tagBitLength : TagBitLengthC.getAll()) {
            BY_BIT_LENGTH.put(tagBitLength.bitLength, tagBitLength);
        }
    }

    public static TagBitLengthC[] getAll() {
        return values().clone();
    }

    public abstract Integer getPrimaryBits();

    private TagBitLengthC(int bitLength) {
        this.bitLength = bitLength;
    }

    public int getBitLength() {
        return this.bitLength;
    }

    public static TagBitLengthC fromBitLength(int bitLength) {
        return BY_BIT_LENGTH.get(bitLength);
    }
}
