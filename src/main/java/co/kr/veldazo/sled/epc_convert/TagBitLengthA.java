/*
 * Describes two tag sizes, 96 and 202 bits, each with a primary and a secondary bit width, and
 * finds a size by its total length. fromBitLength(96) gives BITS_96 with widths 52 and 38,
 * fromBitLength(202) gives widths 56 and 112, and any other length gives null.
 */
package co.kr.veldazo.sled.epc_convert;

import java.util.LinkedHashMap;
import java.util.Map;

enum TagBitLengthA {
    BITS_96(96) {
        @Override
        public Integer getPrimaryBits() {
            return 52;
        }

        @Override
        public Integer getSecondaryBits() {
            return 38;
        }
    },
    BITS_202(202) {
        @Override
        public Integer getPrimaryBits() {
            return 56;
        }

        @Override
        public Integer getSecondaryBits() {
            return 112;
        }
    };

    private int bitLength;

    private static final Map<Integer, TagBitLengthA> BY_BIT_LENGTH = new LinkedHashMap<Integer, TagBitLengthA>();

    static {
        for (TagBitLengthA tagBitLength : TagBitLengthA.getAll()) {
            BY_BIT_LENGTH.put(tagBitLength.bitLength, tagBitLength);
        }
    }

    public static TagBitLengthA[] getAll() {
        return values().clone();
    }

    public abstract Integer getPrimaryBits();

    public abstract Integer getSecondaryBits();

    private TagBitLengthA(int bitLength) {
        this.bitLength = bitLength;
    }

    public int getBitLength() {
        return this.bitLength;
    }

    public static TagBitLengthA fromBitLength(int bitLength) {
        return BY_BIT_LENGTH.get(bitLength);
    }
}
