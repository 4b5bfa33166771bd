package co.kr.veldazo.sled;

/**
 * Backup of the RF parameters that locating inventory overwrites (syncRfParams(true)) and
 * RF_StopInventory puts back (syncRfParams(false)): parameters 33, 26, 28, 52, 19, 31, 40 and 39,
 * the singulation start, min and max, duty cycle, dwell time, radio power, toggle and selection
 * flag. An inventory start resets the object; the saved flag is set once every parameter has
 * been backed up and overwritten.
 */
class Connection {
    private int singulation;
    private int minSingulation;
    private int maxSingulation;
    private int dutyCycle;
    private int dwellTime;
    private int radioPower;
    private int toggle;
    private int selectionFlag;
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
        singulation = 0;
        minSingulation = 0;
        maxSingulation = 0;
        dutyCycle = 0;
        dwellTime = 0;
        radioPower = 0;
        toggle = 0;
        selectionFlag = 0;
    }

    boolean needsRestore() {
        return saved;
    }

    void setSaved(boolean saved) {
        this.saved = saved;
    }

    int getSingulation() {
        return singulation;
    }

    void setSingulation(int singulation) {
        this.singulation = singulation;
    }

    int getMinSingulation() {
        return minSingulation;
    }

    void setMinSingulation(int minSingulation) {
        this.minSingulation = minSingulation;
    }

    int getMaxSingulation() {
        return maxSingulation;
    }

    void setMaxSingulation(int maxSingulation) {
        this.maxSingulation = maxSingulation;
    }

    int getDutyCycle() {
        return dutyCycle;
    }

    void setDutyCycle(int dutyCycle) {
        this.dutyCycle = dutyCycle;
    }

    int getDwellTime() {
        return dwellTime;
    }

    void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    int getRadioPower() {
        return radioPower;
    }

    void setRadioPower(int radioPower) {
        this.radioPower = radioPower;
    }

    int getToggle() {
        return toggle;
    }

    void setToggle(int toggle) {
        this.toggle = toggle;
    }

    int getSelectionFlag() {
        return selectionFlag;
    }

    void setSelectionFlag(int selectionFlag) {
        this.selectionFlag = selectionFlag;
    }
}
