/*
 * Collects up to eight tag-select criteria, each a memory bank, a mask, a start position, a mask
 * length in bits and an action code. makeCriteria and addCriteria check their inputs and return a
 * Result code. On success they multiply the start position by 4 to get bits, add 16 for EPC, and
 * store a Criteria, whose public getters undo that step. clone gives the copy its own list but
 * shares the Criteria objects.
 */
package co.kr.veldazo.sled;

import java.util.ArrayList;

public class SelectionCriterias implements Cloneable {
    /**
     * Memory bank codes: the add methods accept only 1 to 3, EPC through USER.
     */
    public static class SCMemType {
        public static final int EPC = 1;
        public static final int TID = 2;
        public static final int USER = 3;
    }

    /**
     * Action codes 0 to 7: the add methods reject anything outside that range with ACTION_ERROR.
     */
    public static class SCActionType {
        public static final short ASLINVA_DSLINVB = 0;  //assert SL or inventoried → A, deassert SL or inventoried → B
        public static final short ASLINVA_NOTHING = 1;  //assert SL or inventoried → A, do nothing
        public static final short NOTHING_DSLINVB = 2;  //do nothing, deassert SL or inventoried → B
        public static final short NSLINVS_NOTHING = 3;  //negate SL or (A → B, B → A), do nothing
        public static final short DSLINVB_ASLINVA = 4;  //deassert SL or inventoried → B, assert SL or inventoried → A
        public static final short DSLINVB_NOTHING = 5;  //deassert SL or inventoried → B, do nothing
        public static final short NOTHING_ASLINVA = 6;  //do nothing, assert SL or inventoried → A
        public static final short NOTHING_NSLINVS = 7;  //do nothing, negate SL or (A → B, B → A)
    }

    /**
     * Returned by the add methods: 0 on success, otherwise a negative code for the first check
     * that failed.
     */
    public static class Result {
        public static final int SUCCESS = 0;
        public static final int CRITERIA_COUNT_ERROR = -1;
        public static final int MEMTYPE_ERROR = -2;

        public static final int ACTION_ERROR = -3;
        public static final int MASK_ERROR = -4;

        public static final int START_POS_ERROR = -5;
        public static final int MASK_LENGTH_BIT_ERROR = -6;
    }

    private ArrayList<Criteria> criteria = new ArrayList<Criteria>();

    /**
     * Returns the list itself, so entries added through it skip the checks and the eight-entry
     * limit.
     */
    public ArrayList<Criteria> getCriteria() { return criteria; }

    public static final int CRITERIA_MIN_COUNT = 1;
    public static final int CRITERIA_MAX_COUNT = 8;

    /**
     * The limit counts mask characters: at 4 bits per character, a full mask covers 256 bits.
     */
    public static final int MASK_MAX_SIZE = 64;

    /**
     * Checks run in this order: count, bank, action, null mask, mask length, odd length, start
     * position, bit length. The first one that fails decides the returned code.
     */
    public int makeCriteria(int scMemType, String mask, int selectStartPos, int selectMaskLengthBit, int scActionType) {

        if (criteria == null || criteria.size() >= CRITERIA_MAX_COUNT) {
            return Result.CRITERIA_COUNT_ERROR;
        }

        if (scMemType > SCMemType.USER || scMemType < SCMemType.EPC) {
            return Result.MEMTYPE_ERROR;
        }

        if (scActionType < SCActionType.ASLINVA_DSLINVB || scActionType > SCActionType.NOTHING_NSLINVS) {
            return Result.ACTION_ERROR;
        }

        if (mask == null) {
            return Result.MASK_ERROR;
        }

        if (mask.length() > MASK_MAX_SIZE) {
            return Result.MASK_ERROR;
        }

        if ((mask.length() % 2) != 0) { // some mask length is odd size.
            return Result.MASK_ERROR;
        }

        if (selectStartPos < 0) {
            return Result.START_POS_ERROR;
        }

        // The bit length may not exceed 4 bits per mask character: for mask "3000", lengths 0 to
        // 16 pass and 17 fails.
        if (selectMaskLengthBit < 0 || selectMaskLengthBit > (mask.length() * 4)) {
            return Result.MASK_LENGTH_BIT_ERROR;
        }

        // Convert the start position to a bit offset; the EPC bank is shifted by 16 bits
        selectStartPos = selectStartPos * 4;
        // Example: EPC with start 2 stores 2*4+16 = 24, and TID with start 2 stores 8.
        if (scMemType == SCMemType.EPC) {
            selectStartPos = selectStartPos + 16;
        }
        Logger.log(3, true, "SelectionCriterias", "SelectionCriterias::scMemType= " + scMemType + " ,mask= " + mask + " ,mask len = " + mask.length()+ " ,selectStartPos= " + selectStartPos + " ,selectMaskLengthBit= " + selectMaskLengthBit + " ,scActionType= " + scActionType);
        criteria.add(new Criteria(scMemType, mask, selectStartPos, selectMaskLengthBit, scActionType));
        return Result.SUCCESS;
    }

    /**
     * Applies the same checks and conversion as makeCriteria, but without the odd-length check or
     * the log line, so a mask such as "300" is accepted.
     */
    int addCriteria(int memType, String mask, int startPos, int maskLengthBit, int action) {
        if (criteria == null || criteria.size() >= CRITERIA_MAX_COUNT)
            return Result.CRITERIA_COUNT_ERROR;

        if (memType > SCMemType.USER || memType < SCMemType.EPC)
            return Result.MEMTYPE_ERROR;

        if (action < SCActionType.ASLINVA_DSLINVB || action > SCActionType.NOTHING_NSLINVS)
            return Result.ACTION_ERROR;

        if (mask == null)
            return Result.MASK_ERROR;

        if (mask.length() > MASK_MAX_SIZE)
            return Result.MASK_ERROR;

        if (startPos < 0) {
            return Result.START_POS_ERROR;
        }

        if (maskLengthBit < 0 || maskLengthBit > mask.length() * 4) {
            return Result.MASK_LENGTH_BIT_ERROR;
        }

        // Convert the start position to a bit offset; the EPC bank is shifted by 16 bits
        startPos = startPos * 4;
        if (memType == SCMemType.EPC) {
            startPos = startPos + 16;
        }

        criteria.add(new Criteria(memType, mask, startPos, maskLengthBit, action));
        return Result.SUCCESS;
    }

    /**
     * A non-static inner class, so each Criteria keeps a reference to the SelectionCriterias that
     * created it.
     */
    public class Criteria {
        private int memType;
        private String mask;
        private int startPos;
        private int maskLengthBit;
        private int action;
        private int maskBitCount;

        protected Criteria(int RFMemType, String selectMask, int selectStartPosByte, int selectMaskLengthBit, int RFSelActionType) {
            this.memType = RFMemType;
            this.mask = selectMask;
            this.startPos = selectStartPosByte;
            this.maskLengthBit = selectMaskLengthBit;
            this.action = RFSelActionType;
            // Counts 4 bits per mask character whatever maskLengthBit is, so "3000" gives 16.
            this.maskBitCount = selectMask.length() * 4;
        }

        public final int getSelectMemType() { return getMemType(); }
        public final String getSelectMask() { return getMask(); }
        /**
         * Reverses the stored conversion: a stored EPC value of 24 gives (24-16)/4 = 2.
         */
        public final short getSelectStartPosByte() {
            int startPos = getStartPos();
            if (memType == SCMemType.EPC) {
                startPos = startPos - 16;
            }
            return (short)(startPos / 4);
        }
        public final int getSelectMaskLengthBit() { return getMaskLength(); }
        public final int getSelectAction() { return getAction();}

        /* Protected Getter */
        protected final int getMemType() { return this.memType; }
        protected final String getMask() { return this.mask; }
        protected final int getStartPos() { return this.startPos; }
        protected final int getAction() { return this.action; }
        /**
         * The short casts fit because the add methods cap the mask at 64 characters, which keeps
         * both counts at 256 or below.
         */
        protected short getMaskBitCount() { return (short)this.maskBitCount; }
        protected short getMaskLength() { return (short)this.maskLengthBit; }
    }

    /* Clone */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        SelectionCriterias clone = (SelectionCriterias) super.clone();
        // The new list holds the same Criteria objects, so the clone can add or remove criteria
        // without changing the original's list.
        clone.criteria = new ArrayList<Criteria>(criteria);
        return clone;
    }
}
