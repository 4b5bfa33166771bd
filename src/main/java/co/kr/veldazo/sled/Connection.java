package co.kr.veldazo.sled;

/**
 * Backup of the RF parameters that locating inventory overwrites (syncRfParams(true)) and
 * RF_StopInventory puts back (syncRfParams(false)). The field names are historical; they hold,
 * in order, parameters 33 (data1), 26, 28, 52, 19, 31, 40 and 39. An inventory start resets the
 * object; the saved flag is set once every parameter has been backed up and overwritten.
 */
class Connection {
    private int regionType;
    private int maxChannel;
    private int minChannel;
    private int txPower;
    private int radioRssi;
    private int lbtEnv;
    private int rttUp;
    private int fixedRttUp;
    private boolean saved;

    Connection() {
        clear();
    }

    /** Start of a new inventory: nothing is to be restored until a backup is taken again. */
    void reset() {
        saved = false;
    }

    /** Forgets the backed-up values. */
    void clear() {
        regionType = 0;
        maxChannel = 0;
        minChannel = 0;
        txPower = 0;
        radioRssi = 0;
        lbtEnv = 0;
        rttUp = 0;
        fixedRttUp = 0;
    }

    boolean needsRestore() {
        return saved;
    }

    void setSaved(boolean saved) {
        this.saved = saved;
    }

    int getRegionType() {
        return regionType;
    }

    void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    int getMaxChannel() {
        return maxChannel;
    }

    void setMaxChannel(int maxChannel) {
        this.maxChannel = maxChannel;
    }

    int getMinChannel() {
        return minChannel;
    }

    void setMinChannel(int minChannel) {
        this.minChannel = minChannel;
    }

    int getTxPower() {
        return txPower;
    }

    void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    int getRadioRssi() {
        return radioRssi;
    }

    void setRadioRssi(int radioRssi) {
        this.radioRssi = radioRssi;
    }

    int getLbtEnv() {
        return lbtEnv;
    }

    void setLbtEnv(int lbtEnv) {
        this.lbtEnv = lbtEnv;
    }

    int getRttUp() {
        return rttUp;
    }

    void setRttUp(int rttUp) {
        this.rttUp = rttUp;
    }

    int getFixedRttUp() {
        return fixedRttUp;
    }

    void setFixedRttUp(int fixedRttUp) {
        this.fixedRttUp = fixedRttUp;
    }
}
