/*
 * Static helpers that pack values into bit fields of 32-bit register words and set or clear single
 * bits. Each named encoder logs its name, fixes a width and shift, and delegates to
 * createBitField, or to create1BitMask, setBit or clearBit. The fields of each register group
 * occupy separate bit ranges, so their results can be combined with bitwise OR into one word.
 */
package co.kr.veldazo.sled;

class ParamEncoder {
    private static final String logTag = ParamEncoder.class.getSimpleName();

    /**
     * Bits 20 to 31 of the first algorithm parameter word, above startq (0-3), maxq (4-7), minq
     * (8-11) and tmult (12-19); together these five fields fill all 32 bits.
     */
    protected static final int encodeInvAlgParm0Algo1Rfu1(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_0_ALGO1_RFU1");
        return createBitField(value, 12, 20);
    }

    /**
     * Retry count in bits 0-7; the matching reserved field covers bits 8-31.
     */
    protected static final int encodeInvAlgParm1Algo1Retry(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_1_ALGO1_RETRY");
        return createBitField(value, 8, 0);
    }

    protected static final int encodeInvAlgParm1Algo1Rfu1(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_1_ALGO1_RFU1");
        return createBitField(value, 24, 8);
    }

    /**
     * Bits 1-31, above the toggle flag at bit 0.
     */
    protected static final int encodeInvAlgParm2Algo1Rfu1(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_2_ALGO1_RFU1");
        return createBitField(value, 31, 1);
    }

    /**
     * EPC match config layout: match flag at bit 1, length in bits 2-10, offset in 11-19, reserved
     * in 20-31.
     */
    protected static final int encodeInvEpcMatchCfgMatch(int value) {
        Logger.log(3, false, logTag, "HST_INV_EPC_MATCH_CFG_MATCH");
        return createBitField(value, 1, 1);
    }

    protected static final int encodeInvEpcMatchCfgLen(int value) {
        Logger.log(3, false, logTag, "HST_INV_EPC_MATCH_CFG_LEN");
        return createBitField(value, 9, 2);
    }

    protected static final int encodeInvEpcMatchCfgOff(int value) {
        Logger.log(3, false, logTag, "HST_INV_EPC_MATCH_CFG_OFF");
        return createBitField(value, 9, 11);
    }

    protected static final int encodeInvEpcMatchCfgRfu1(int value) {
        Logger.log(3, false, logTag, "HST_INV_EPC_MATCH_CFG_RFU1");
        return createBitField(value, 12, 20);
    }

    // Masks value to the given bit width and shifts it into place
    protected static final int createBitField(int value, int width, int shift) {
        Logger.log(3, false, logTag, "BIT_FIELD_CREATE");
        return (value & (-1 >>> (32 - width))) << shift;
    }

    /**
     * Query config layout: rfu1 in bits 0-3, targ at bit 4, sess in 5-6, sel in 7-8 and rfu2 in
     * 9-31, which together tile the whole word.
     */
    protected static final int encodeQueryCfgRfu1(int value) {
        Logger.log(3, false, logTag, "HST_QUERY_CFG_RFU1");
        return createBitField(value, 4, 0);
    }

    protected static final int encodeQueryCfgRfu2(int value) {
        Logger.log(3, false, logTag, "HST_QUERY_CFG_RFU2");
        return createBitField(value, 23, 9);
    }

    protected static final int encodeQueryCfgTarg(int value) {
        Logger.log(3, false, logTag, "HST_QUERY_CFG_TARG");
        return createBitField(value, 1, 4);
    }

    protected static final int encodeQueryCfgSess(int value) {
        Logger.log(3, false, logTag, "HST_QUERY_CFG_SESS");
        return createBitField(value, 2, 5);
    }

    protected static final int encodeQueryCfgSel(int value) {
        Logger.log(3, false, logTag, "HST_QUERY_CFG_SEL");
        return createBitField(value, 2, 7);
    }

    /**
     * Bank selector in bits 0-1, reserved in bits 2-31; the length word likewise splits at bit 8.
     */
    protected static final int encodeTagmskBankBank(int value) {
        Logger.log(3, false, logTag, "HST_TAGMSK_BANK_BANK");
        return createBitField(value, 2, 0);
    }

    protected static final int encodeTagmskBankRfu1(int value) {
        Logger.log(3, false, logTag, "HST_TAGMSK_BANK_RFU1");
        return createBitField(value, 30, 2);
    }

    protected static final int encodeTagmskLenLen(int value) {
        Logger.log(3, false, logTag, "HST_TAGMSK_LEN_LEN");
        return createBitField(value, 8, 0);
    }

    protected static final int encodeTagmskLenRfu1(int value) {
        Logger.log(3, false, logTag, "HST_TAGMSK_LEN_RFU1");
        return createBitField(value, 24, 8);
    }

    protected static final int create1BitMask(int shift) {
        Logger.log(3, false, logTag, "CREATE_1BIT_MASK");
        return 1 << shift;
    }

    /**
     * Tag mask descriptor layout: enabled flag at bit 0, target in 1-3, action in 4-6, reserved in
     * 8-31.
     */
    protected static final int encodeTagmskDescCfgEnabled() {
        Logger.log(3, false, logTag, "HST_TAGMSK_DESC_CFG_ENABLED");
        return create1BitMask(0);
    }

    protected static final int encodeTagmskDescCfgTarget(int value) {
        Logger.log(3, false, logTag, "HST_TAGMSK_DESC_CFG_TARGET");
        return createBitField(value, 3, 1);
    }

    protected static final int encodeTagmskDescCfgAction(int value) {
        Logger.log(3, false, logTag, "HST_TAGMSK_DESC_CFG_ACTION");
        return createBitField(value, 3, 4);
    }

    protected static final int encodeTagmskDescCfgRfu1(int value) {
        Logger.log(3, false, logTag, "HST_TAGMSK_DESC_CFG_RFU1");
        return createBitField(value, 24, 8);
    }

    /**
     * Forces bit shift to 1, while clearBit forces it to 0; every other bit passes through
     * unchanged.
     */
    protected static final int setBit(int value, int shift) {
        Logger.log(3, false, logTag, "REGISTER_SET_BIT");
        return value | create1BitMask(shift);
    }

    protected static final int clearBit(int value, int shift) {
        Logger.log(3, false, logTag, "REGISTER_CLR_BIT");
        return value & ~create1BitMask(shift);
    }

    /**
     * Sets or clears bit 14 of an existing word rather than building a field, so it is applied to
     * the current register value.
     */
    protected static final int encodeInvCfgSetAutoselEnabled(int value) {
        Logger.log(3, false, logTag, "HST_INV_CFG_SET_AUTOSEL_ENABLED");
        return setBit(value, 14);
    }

    protected static final int encodeInvCfgSetAutoselDisabled(int value) {
        Logger.log(3, false, logTag, "HST_INV_CFG_SET_AUTOSEL_DISABLED");
        return clearBit(value, 14);
    }

    /**
     * Returns its argument with bit 14 cleared and every other bit unchanged; the argument is not
     * masked to a field width.
     */
    protected static final int encodeInvCfgAlgo(int algo) {
        Logger.log(3, false, logTag, "HST_INV_CFG_ALGO");
        return clearBit(algo, 14);
    }

    /**
     * Repeat count occupies bits 6-13, below the bit-14 flag, with rfu1 filling 15-31.
     */
    protected static final int encodeInvCfgRep(int value) {
        Logger.log(3, false, logTag, "HST_INV_CFG_REP");
        return createBitField(value, 8, 6);
    }

    protected static final int encodeInvCfgRfu1(int value) {
        Logger.log(3, false, logTag, "HST_INV_CFG_RFU1");
        return createBitField(value, 17, 15);
    }

    protected static final int encodeInvAlgParm0Algo1Startq(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_0_ALGO1_STARTQ");
        return createBitField(value, 4, 0);
    }

    protected static final int encodeInvAlgParm0Algo1Maxq(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_0_ALGO1_MAXQ");
        return createBitField(value, 4, 4);
    }

    protected static final int encodeInvAlgParm0Algo1Minq(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_0_ALGO1_MINQ");
        return createBitField(value, 4, 8);
    }

    protected static final int encodeInvAlgParm0Algo1Tmult(int value) {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_0_ALGO1_TMULT");
        return createBitField(value, 8, 12);
    }

    /**
     * The same single-bit value as encodeTagmskDescCfgEnabled: bit 0 only, which is 1.
     */
    protected static final int encodeInvAlgParm2Algo1ToggleEnabled() {
        Logger.log(3, false, logTag, "HST_INV_ALG_PARM_2_ALGO1_TOGGLE_ENABLED");
        return create1BitMask(0);
    }
}
