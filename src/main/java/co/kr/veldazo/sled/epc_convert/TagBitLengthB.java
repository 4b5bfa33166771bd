/*
 * Describes the 96-bit and 170-bit tag sizes, each with primary, secondary and tertiary bit widths
 * and an optional maximum value, and finds a size by its total length, returning null for any
 * other length. BITS_96 uses 51, 38 and 13 bits; BITS_170 uses 55, 112 and 16.
 */
package co.kr.veldazo.sled.epc_convert;

import java.util.LinkedHashMap;
import java.util.Map;

enum TagBitLengthB {
    BITS_96(96) {
        @Override
        public Integer getPrimaryBits() {
            return 51;
        }

        @Override
        public Integer getSecondaryBits() {
            return 38;
        }

        @Override
        public Integer getTertiaryBits() {
            return 13;
        }

        // This is the largest value that fits in the 38 secondary bits of this size.
        @Override
        public Long getMaxValue() {
            return 274877906943L; // 2^38-1
        }
    },
    BITS_170(170) {
        @Override
        public Integer getPrimaryBits() {
            return 55;
        }

        @Override
        public Integer getSecondaryBits() {
            return 112;
        }

        @Override
        public Integer getTertiaryBits() {
            return 16;
        }

        // No maximum is given for the 170-bit size, so callers get null and must not unbox it to a
        // long.
        @Override
        public Long getMaxValue() {
            return null;
        }
    };

    private int bitLength;
    private static final Map<Integer, TagBitLengthB> BY_BIT_LENGTH = new LinkedHashMap<Integer, TagBitLengthB>();

    static {
        for (TagBitLengthB tagBitLength : TagBitLengthB.getAll()) {
            BY_BIT_LENGTH.put(tagBitLength.bitLength, tagBitLength);
        }
    }

    public static TagBitLengthB[] getAll() {
        return values().clone();
    }

    public abstract Integer getPrimaryBits();

    public abstract Integer getSecondaryBits();

    public abstract Integer getTertiaryBits();

    public abstract Long getMaxValue();

    private TagBitLengthB(int bitLength) {
        this.bitLength = bitLength;
    }

    public int getBitLength() {
        return this.bitLength;
    }

    public static TagBitLengthB fromBitLength(int bitLength) {
        return BY_BIT_LENGTH.get(bitLength);
    }
}
