/*
 * Holds a fixed table of reader parameter ids with the values each one accepts, checks ids and
 * values against that table, and turns an id into its one-, two- or three-byte big-endian form.
 * The constructor fills the table through initSupportedParams, so isValidParam and
 * isValidParamValue work as soon as an instance exists. Validation is a map lookup followed by a
 * test on the value that depends on the rule's kind. toParamBytes works from the id alone and
 * never reads the table.
 */
package co.kr.veldazo.sled;

import java.util.LinkedHashMap;

class ReaderHelper {

    /**
     * Class simple name, passed as the tag on every Logger.log call in this class.
     */
    private final static String TAG = ReaderHelper.class.getSimpleName();

    /**
     * Keyed by parameter id as an int, from one-byte ids such as 0x28 up to three-byte ids such as
     * 0xF8048F; each id maps to one rule, and a later put for the same id would replace the
     * earlier rule.
     */
    private LinkedHashMap<Integer, ParamRule> paramMap;

    /**
     * Set once in the constructor and read only through the final getters; isValidParamValue uses
     * kind to decide whether low and high are two allowed values or the ends of an inclusive
     * range.
     */
    class ParamRule {
        private int kind;
        private int low;
        private int high;

        protected ParamRule (int kind, int low, int high) {
            this.kind = kind;
            this.low = low;
            this.high = high;
        }

        protected final int getKind() { return this.kind; }
        protected final int getLow() { return this.low; }
        protected final int getHigh() { return this.high; }
    }

    /**
     * Builds the table during construction, so a new instance never has a null paramMap.
     */
    public ReaderHelper () {
        Logger.log(3, false, TAG, "SBParameterUtils");
        initSupportedParams();
    }

    /**
     * Splits the id into big-endian bytes through its hex text. Up to 0xFFFF it uses four hex
     * digits and drops the top byte when that byte is zero: 0x28 becomes "0028" and then the
     * single byte 0x28, 0x00 gives one zero byte, and 0xF140 gives 0xF1, 0x40. Larger ids use six
     * digits, so 0xF8048F gives 0xF8, 0x04, 0x8F. The (byte) cast keeps values above 0x7F as
     * negative Java bytes with the same bit pattern.
     */
    protected final byte[] toParamBytes(int param) {
        Logger.log(3, false, TAG, "getRealParamValue");
        byte[] ret = null;
        if (param <= 0xFFFF) {
            String strHex = String.format("%04X", param);
            // A zero high byte means the id fits in one byte; otherwise both bytes are kept even
            // when the low byte is zero, so 0x0100 gives 0x01, 0x00.
            if (strHex.substring(0, 2).equals("00")) {
                ret = new byte[1];
                ret[0] = (byte) Integer.parseInt(strHex.substring(2, 4), 16);
            } else {
                ret = new byte[2];
                ret[0] = (byte) Integer.parseInt(strHex.substring(0, 2), 16);
                ret[1] = (byte) Integer.parseInt(strHex.substring(2, 4), 16);
            }
        } else {
            // Ids above 0xFFFF, such as the 0xF8048F and 0xF80490 entries in the table, take the
            // three-byte form.
            String strHex = String.format("%06X", param);
            ret = new byte[3];
            ret[0] = (byte) Integer.parseInt(strHex.substring(0, 2), 16);
            ret[1] = (byte) Integer.parseInt(strHex.substring(2, 4), 16);
            ret[2] = (byte) Integer.parseInt(strHex.substring(4, 6), 16);
        }
        return ret;
    }

    /**
     * Returns true only when the table exists, is non-empty and holds a rule for this id. Any id
     * that initSupportedParams did not put returns false.
     */
    protected final boolean isValidParam(int param) {
        Logger.log(3, false, TAG, "isValidParam");
        if (paramMap != null && paramMap.size() > 0) {
            if (paramMap.get(param) != null) return true;
        }
        return false;
    }

    /**
     * Looks up the rule and tests the value according to kind. Kind 1 accepts exactly low or high:
     * 0xF07D with rule (1, 6, 10) takes 6 or 10 and rejects 8. Kinds 0 and 2 run the same
     * inclusive check: 0x50 with (0, 2, 16) takes 2 through 16. A rejected value is logged with
     * the allowed values before the method returns false. An unknown id or any other kind returns
     * false without that log.
     */
    protected final boolean isValidParamValue(int param, int value) {
        Logger.log(3, false, TAG, "isValidRange");
        if (paramMap != null && paramMap.size() > 0) {
            ParamRule rule = paramMap.get(param);
            if (rule != null) {
                if (rule.getKind() == 1) {
                    if (rule.getLow() == value || rule.getHigh() == value) return true;
                    Logger.log(0, true, TAG, "Valid paramValue is " + rule.getLow() + " or " + rule.getHigh());
                } else if (rule.getKind() == 0) {
                    if (rule.getLow() <= value && rule.getHigh() >= value) return true;
                    Logger.log(0, true, TAG, "Range of valid paramValue is " + rule.getLow() + " ~ " + rule.getHigh());
                } else if (rule.getKind() == 2) {
                    if (rule.getLow() <= value && rule.getHigh() >= value) return true;
                    Logger.log(0, true, TAG, "Range of valid paramValue is " + rule.getLow() + " ~ " + rule.getHigh());
                }
            }
        }
        return false;
    }

    /**
     * Drops any earlier table and builds a fresh one, so a second call leaves exactly the entries
     * below. Most entries allow only 0 or 1; a few allow wider ranges such as 0..2, 0..12 or
     * 0..255.
     */
    private void initSupportedParams() {
        Logger.log(3, false, TAG, "initSupportedParamMap");
        if (paramMap != null) {
            paramMap.clear();
            paramMap = null;
        }
        paramMap = new LinkedHashMap<Integer, ParamRule>();
        paramMap.clear();
        // param id -> rule(kind, low, high); kind 1 allows only low or high, kinds 0 and 2 allow low..high
        paramMap.put(0x01, new ParamRule(0, 0, 1));
        paramMap.put(0x28, new ParamRule(0, 0, 1));
        paramMap.put(0x22, new ParamRule(0, 0, 2));
        paramMap.put(0x02, new ParamRule(0, 0, 1));
        paramMap.put(0x29, new ParamRule(0, 0, 1));
        paramMap.put(0x23, new ParamRule(0, 0, 2));
        paramMap.put(0x0C, new ParamRule(0, 0, 1));
        paramMap.put(0x2A, new ParamRule(0, 0, 1));
        paramMap.put(0x24, new ParamRule(0, 0, 2));
        paramMap.put(0x25, new ParamRule(0, 0, 1));
        paramMap.put(0x26, new ParamRule(0, 0, 1));
        paramMap.put(0x04, new ParamRule(0, 0, 1));
        paramMap.put(0x27, new ParamRule(0, 0, 1));
        paramMap.put(0x03, new ParamRule(0, 0, 1));
        paramMap.put(0xF1DA, new ParamRule(0, 0, 2));
        paramMap.put(0x53, new ParamRule(0, 0, 1));
        paramMap.put(0xF140, new ParamRule(0, 0, 1));
        paramMap.put(0xF169, new ParamRule(0, 0, 1));
        paramMap.put(0x10, new ParamRule(0, 0, 12));
        // Kind 0 with a lower bound above zero: 0 and 1 are rejected here, and 2 through 16 are
        // accepted.
        paramMap.put(0x50, new ParamRule(0, 2, 16));
        paramMap.put(0xF1A0, new ParamRule(0, 0, 2));
        paramMap.put(0x00, new ParamRule(0, 0, 1));
        // Kind 2 entries go through the same inclusive test as kind 0; here any value from 0
        // through 255 passes.
        paramMap.put(0x12, new ParamRule(2, 0, 255));
        paramMap.put(0x13, new ParamRule(2, 0, 255));
        paramMap.put(0x30, new ParamRule(0, 0, 1));
        paramMap.put(0x2B, new ParamRule(0, 0, 1));
        paramMap.put(0x11, new ParamRule(0, 0, 1));
        paramMap.put(0x56, new ParamRule(0, 0, 1));
        paramMap.put(0x0D, new ParamRule(0, 0, 1));
        paramMap.put(0x09, new ParamRule(0, 0, 1));
        paramMap.put(0x1A, new ParamRule(2, 0, 255));
        paramMap.put(0x1B, new ParamRule(2, 0, 255));
        paramMap.put(0xE7, new ParamRule(0, 0, 1));
        paramMap.put(0x08, new ParamRule(0, 0, 1));
        paramMap.put(0xD1, new ParamRule(2, 0, 255));
        paramMap.put(0xD2, new ParamRule(2, 0, 255));
        paramMap.put(0x54, new ParamRule(0, 0, 1));
        paramMap.put(0xF141, new ParamRule(0, 0, 2));
        paramMap.put(0xF142, new ParamRule(0, 0, 1));
        paramMap.put(0xDF, new ParamRule(0, 2, 20));
        paramMap.put(0x06, new ParamRule(0, 0, 1));
        paramMap.put(0x16, new ParamRule(2, 0, 55));
        paramMap.put(0x17, new ParamRule(2, 0, 55));
        paramMap.put(0x31, new ParamRule(0, 0, 2));
        paramMap.put(0x2C, new ParamRule(0, 0, 1));
        paramMap.put(0x52, new ParamRule(0, 0, 1));
        paramMap.put(0x07, new ParamRule(0, 0, 1));
        paramMap.put(0x18, new ParamRule(2, 0, 255));
        paramMap.put(0x19, new ParamRule(2, 0, 255));
        paramMap.put(0x36, new ParamRule(0, 0, 1));
        paramMap.put(0x37, new ParamRule(0, 0, 1));
        paramMap.put(0x0A, new ParamRule(0, 0, 1));
        paramMap.put(0x1C, new ParamRule(2, 0, 255));
        paramMap.put(0x1D, new ParamRule(2, 0, 255));
        paramMap.put(0x34, new ParamRule(0, 0, 2));
        paramMap.put(0x2F, new ParamRule(0, 0, 1));
        paramMap.put(0x0B, new ParamRule(0, 0, 1));
        paramMap.put(0x1E, new ParamRule(2, 0, 255));
        paramMap.put(0x1F, new ParamRule(2, 0, 255));
        paramMap.put(0x32, new ParamRule(0, 0, 1));
        paramMap.put(0x33, new ParamRule(0, 0, 1));
        paramMap.put(0x2E, new ParamRule(0, 0, 1));
        paramMap.put(0xF052, new ParamRule(0, 0, 1));
        paramMap.put(0xF053, new ParamRule(0, 0, 1));
        paramMap.put(0xF1D8, new ParamRule(0, 1, 4));
        paramMap.put(0xF054, new ParamRule(0, 0, 1));
        paramMap.put(0xF0AB, new ParamRule(0, 0, 1));
        paramMap.put(0xF08D, new ParamRule(0, 0, 1));
        paramMap.put(0x0F, new ParamRule(0, 0, 1));
        paramMap.put(0xF16A, new ParamRule(0, 0, 1));
        paramMap.put(0xF16B, new ParamRule(2, 0, 255));
        paramMap.put(0xF16C, new ParamRule(2, 0, 255));
        paramMap.put(0xF16E, new ParamRule(0, 0, 1));
        paramMap.put(0xF16F, new ParamRule(0, 0, 1));
        paramMap.put(0xF055, new ParamRule(0, 0, 1));
        paramMap.put(0xF056, new ParamRule(0, 0, 1));
        paramMap.put(0xF073, new ParamRule(0, 0, 1));
        paramMap.put(0xF058, new ParamRule(0, 0, 2));
        paramMap.put(0xF024, new ParamRule(0, 0, 1));
        paramMap.put(0xF14C, new ParamRule(0, 0, 2));
        paramMap.put(0xF119, new ParamRule(0, 0, 2));
        paramMap.put(0xF026, new ParamRule(0, 0, 1));
        paramMap.put(0xF13E, new ParamRule(0, 0, 1));
        paramMap.put(0xF14D, new ParamRule(0, 0, 2));
        paramMap.put(0xE3, new ParamRule(0, 0, 1));
        paramMap.put(0x05, new ParamRule(0, 0, 1));
        paramMap.put(0x14, new ParamRule(2, 0, 55));
        paramMap.put(0x15, new ParamRule(2, 0, 55));
        paramMap.put(0x5B, new ParamRule(0, 0, 1));
        paramMap.put(0x60, new ParamRule(0, 0, 1));
        paramMap.put(0xF150, new ParamRule(0, 0, 1));
        paramMap.put(0xF163, new ParamRule(0, 0, 1));
        paramMap.put(0xF023, new ParamRule(0, 0, 1));
        paramMap.put(0xF1CE, new ParamRule(0, 0, 3));
        paramMap.put(0xF098, new ParamRule(0, 0, 1));
        paramMap.put(0xF022, new ParamRule(0, 0, 1));
        paramMap.put(0xF046, new ParamRule(0, 0, 1));
        paramMap.put(0xF145, new ParamRule(0, 0, 1));
        paramMap.put(0x59, new ParamRule(0, 0, 1));
        paramMap.put(0x5F, new ParamRule(0, 0, 1));
        paramMap.put(0x5A, new ParamRule(0, 0, 1));
        paramMap.put(0xF025, new ParamRule(0, 0, 1));
        paramMap.put(0xF13D, new ParamRule(0, 0, 1));
        paramMap.put(0x4E, new ParamRule(0, 1, 4));
        paramMap.put(0x4D, new ParamRule(0, 0, 3));
        // Kind 1: only 6 or 10 pass, and nothing between them does.
        paramMap.put(0xF07D, new ParamRule(1, 6, 10));
        // This id is above 0xFFFF, so toParamBytes gives it three bytes, and SbParser.getParam
        // reads such ids back through its 0xF8 branch.
        paramMap.put(0xF8048F, new ParamRule(0, 0, 1));
        paramMap.put(0xF80490, new ParamRule(0, 0, 2));
        paramMap.put(0xF14A, new ParamRule(0, 0, 2));
        paramMap.put(0x0E, new ParamRule(0, 0, 1));
        paramMap.put(0x88, new ParamRule(0, 5, 99));
        paramMap.put(0x89, new ParamRule(0, 0, 99));
        // Kind 1 with low 0 and high 2: 0 or 2 pass, and 1 is rejected.
        paramMap.put(0xF032, new ParamRule(1, 0, 2));
        paramMap.put(0xF02A, new ParamRule(0, 0, 1));
        paramMap.put(0xF092, new ParamRule(1, 0, 2));
    }
}
