/*
 * Mutable holder for select settings: bank, bit pointer, bit count, mask text and an end bit, plus
 * four further fields that only the constructor and setDefault touch. Each getter and setter logs
 * its name and reads or writes one field with no checks.
 */
package co.kr.veldazo.sled;

class SelectParam {
    protected static String defaultMask = "0000000000000000000000000000000000000000000000000000000000000000";
    private static final String logTag = SelectParam.class.getSimpleName();
    private int bank;
    private short bitcnt;
    private short bitptr;
    private String mask;
    private int reserved;
    private int selEndbit;
    private int selStart;
    private short target = 0;
    private short action = 0;

    SelectParam() {
        Logger.log(3, false, logTag, "SelectParam");
        this.bank = 0;
        this.bitptr = 0;
        this.bitcnt = 0;
        this.mask = null;
        this.selEndbit = 0;
        this.selStart = 0;
        this.target = 0;
        this.action = 0;
        this.reserved = 0;
    }

    /**
     * Returns every field to the constructor's state so one instance can be reused; the mask goes
     * back to null, not to defaultMask.
     */
    public void setDefault() {
        Logger.log(3, false, logTag, "setDefault");
        this.bank = 0;
        this.bitptr = 0;
        this.bitcnt = 0;
        this.mask = null;
        this.selEndbit = 0;
        this.selStart = 0;
        this.target = 0;
        this.action = 0;
        this.reserved = 0;
    }

    public int getBank() {
        Logger.log(3, false, logTag, "getBank");
        return this.bank;
    }

    public void setBank(int bank) {
        Logger.log(3, false, logTag, "setBank");
        this.bank = bank;
    }

    public short getBitptr() {
        Logger.log(3, false, logTag, "getBitptr");
        return this.bitptr;
    }

    /**
     * bitptr and bitcnt are shorts, so callers holding int values must cast, and values above
     * 32767 lose their high bits.
     */
    public void setBitptr(short bitptr) {
        Logger.log(3, false, logTag, "setBitptr");
        this.bitptr = bitptr;
    }

    public short getBitcnt() {
        Logger.log(3, false, logTag, "getBitcnt");
        return this.bitcnt;
    }

    public void setBitcnt(short bitcnt) {
        Logger.log(3, false, logTag, "setBitcnt");
        this.bitcnt = bitcnt;
    }

    /**
     * Returns null until setMask is called, and again after setDefault.
     */
    public String getMask() {
        Logger.log(3, false, logTag, "getMask");
        return this.mask;
    }

    public void setMask(String mask) {
        Logger.log(3, false, logTag, "setMask");
        this.mask = mask;
    }

    public int getSelEndbit() {
        Logger.log(3, false, logTag, "getSelEndbit");
        return this.selEndbit;
    }

    public void setSelEndbit(int selEndbit) {
        Logger.log(3, false, logTag, "setSelEndbit");
        this.selEndbit = selEndbit;
    }
}
