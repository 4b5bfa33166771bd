/*
 * Holds the one 96-bit tag size, whose primary width is 45 bits. fromBitLength(96) returns it, and
 * any other length returns null.
 */
package co.kr.veldazo.sled.epc_convert;

import java.util.LinkedHashMap;
import java.util.Map;

enum TagBitLengthD {
    BITS_96(96) {
        @Override
        public Integer getPrimaryBits() {
            return 45;
        }
    };

    private int bitLength;

    private static final Map<Integer, TagBitLengthD> BY_BIT_LENGTH = new LinkedHashMap<Integer, TagBitLengthD>();

    static {
        // Runs after the constant is built, which is why the map is filled here and not in the
        // constructor, where the static map would not yet exist.
        for (TagBitLengthD tagBitLength : TagBitLengthD.getAll()) {
            BY_BIT_LENGTH.put(tagBitLength.bitLength, tagBitLength);
        }
    }

    public static TagBitLengthD[] getAll() {
        return values().clone();
    }

    public abstract Integer getPrimaryBits();

    private TagBitLengthD(int bitLength) {
        this.bitLength = bitLength;
    }

    public int getBitLength() {
        return this.bitLength;
    }

    public static TagBitLengthD fromBitLength(int bitLength) {
        return BY_BIT_LENGTH.get(bitLength);
    }
}
