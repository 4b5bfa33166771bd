/*
 * Links an 8-character header bit string to a HeaderType that reports a tag bit length. The single
 * constant maps 00101110 to 96 bits, and fromHeaderCode returns null for any other string.
 */
package co.kr.veldazo.sled.epc_convert;

import java.util.LinkedHashMap;
import java.util.Map;

enum HeaderType {
    HEADER_00101110("00101110") {
        @Override
        public Integer getBitLength() {
            return 96;
        }
    };

    private String headerCode;
    private static final Map<String, HeaderType> BY_HEADER_CODE = new LinkedHashMap<String, HeaderType>();

    static {
        for (HeaderType headerType : HeaderType.getAll()) {
            BY_HEADER_CODE.put(headerType.headerCode, headerType);
        }
    }

    public static HeaderType[] getAll() {
        return values().clone();
    }

    public abstract Integer getBitLength();

    private HeaderType(String headerCode) {
        this.headerCode = headerCode;
    }

    public static HeaderType fromHeaderCode(String headerCode) {
        return BY_HEADER_CODE.get(headerCode);
    }
}
