/*
 * Carries one decode result. The package-private constructor fills all six fields, and decodeData
 * is the only one with a public getter.
 */
package co.kr.veldazo.sled.epc_convert;

public class EPCData {
    /**
     * These initial values are always replaced, since the six-argument constructor is the only one
     * and it assigns every field.
     */
    private int type = -1;
    private String decodeData = "";
    private String encodeData = "";
    private String companyPrefix = "";
    private String tagSize = "";
    private String filterValue = "";

    EPCData(int type, String decodeData, String encodeData, String companyPrefix, String tagSize,
            String filterValue) {
        this.type = type;
        this.decodeData = decodeData;
        this.encodeData = encodeData;
        this.companyPrefix = companyPrefix;
        this.tagSize = tagSize;
        this.filterValue = filterValue;
    }

    public String getDecodeData() {
        return this.decodeData;
    }
}
