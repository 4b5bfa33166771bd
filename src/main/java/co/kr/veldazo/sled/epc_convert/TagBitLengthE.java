/*
 * Describes the 96-bit and 195-bit tag sizes, each with primary, secondary and tertiary bit widths
 * and an optional maximum value, and finds a size by its total length, returning null for any
 * other length. BITS_96 uses 50, 41 and 13 bits; BITS_195 uses 57, 140 and 20.
 */
package co.kr.veldazo.sled.epc_convert;

import java.util.LinkedHashMap;
import java.util.Map;

enum TagBitLengthE {
    BITS_96(96) {
        @Override
        public Integer getPrimaryBits() {
            return 50;
        }

        @Override
        public Integer getSecondaryBits() {
            return 41;
        }

        @Override
        public Integer getTertiaryBits() {
            return 13;
        }

        // 2199023255551 equals 2^41 - 1, the largest value that fits in this size's 41 secondary
        // bits.
        @Override
        public Long getMaxValue() {
            return 2199023255551L;
        }
    },
    BITS_195(195) {
        @Override
        public Integer getPrimaryBits() {
            return 57;
        }

        @Override
        public Integer getSecondaryBits() {
            return 140;
        }

        @Override
        public Integer getTertiaryBits() {
            return 20;
        }

        @Override
        public Long getMaxValue() {
            // The 195-bit size has no maximum, so this returns null, and unboxing it to a long
            // would throw NullPointerException.
            return null;
        }
    };

    /**
     * The map is declared before bitLength, which works because the static block only reads
     * bitLength from constants whose constructors have already run.
     */
    private static final Map<Integer, TagBitLengthE> BY_BIT_LENGTH = new LinkedHashMap<Integer, TagBitLengthE>();

    static {
        for (TagBitLengthE tagBitLength : TagBitLengthE.getAll()) {
            BY_BIT_LENGTH.put(tagBitLength.bitLength, tagBitLength);
        }
    }

    public static TagBitLengthE[] getAll() {
        return values().clone();
    }

    private int bitLength;

    private TagBitLengthE(int bitLength) {
        this.bitLength = bitLength;
    }

    public static TagBitLengthE fromBitLength(int bitLength) {
        return BY_BIT_LENGTH.get(bitLength);
    }

    public abstract Integer getPrimaryBits();

    public abstract Integer getSecondaryBits();

    public abstract Integer getTertiaryBits();

    public abstract Long getMaxValue();

    public int getBitLength() {
        return this.bitLength;
    }
}
