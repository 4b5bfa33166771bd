/*
 * Keeps a reader's settings as plain fields behind getter and setter pairs, and each accessor logs
 * its own name through Logger before it reads or writes one field. The constructor and setDefault
 * load the same default values for most fields, while invTimeout takes its default from its field
 * initializer on construction. No setter checks or clamps its argument; values are stored exactly
 * as passed, and this class itself sends them nowhere. Channel state is held in three forms: a
 * fixed 50-slot int array read and written by index, enable-channel string and index arrays kept
 * by reference, and an enabled/on channel pair.
 */
package co.kr.veldazo.sled;

class ReaderSettings {
    private static final String TAG = ReaderSettings.class.getSimpleName();

    private int idleTime;
    private int accessIdleTime;
    private int continueMode;
    private int accessTimeout;
    /**
     * The constructor never assigns invTimeout, so this initializer is what gives a new instance
     * its 600000 default; setDefault writes the same number back.
     */
    private int invTimeout = 600000;
    private int accessPassword;
    private int linkProfile;
    private int powerLevel; // RF Power
    private int dwellTime;  // Dwell time
    private int startQValue;
    private int minQValue;
    private int maxQValue;
    private int errorCode;
    private boolean hopping; // Hopping
    private int channelNumber;
    private int lbtMode;
    private int maxChannel;
    private int startFreq;
    private int channelSpacing;
    private int pllDivideRatio;
    /**
     * Always 50 slots, all zero at start. The index accessors below read and write it directly, so
     * an index outside 0..49 throws ArrayIndexOutOfBoundsException, and clearChannelArray relies
     * on this same length.
     */
    private int[] channelArray = new int[50];
    private String[] channelNames = new String[50];
    private String connectedBtInfo;
    private int rssiTracking;
    private int session;
    private int toggle;
    private int lbtOnPossibility;
    private int baudRate;
    private int inventorySessionTarget;
    private int simpleMode;
    private int powerLimitation;
    private int selectionFlag;
    private int freqState;
    private int rfMode4;
    private int module;

    // Dynamic Mode
    private int dynRfMode;
    private int dynStartQ;
    private int dynModeSequence;
    private int dynModeQPerMode;

    /**
     * Both enable-channel arrays stay null until their setters run. The setters keep the caller's
     * array itself, so later changes the caller makes to it show through the getters.
     */
    private String[] enableChannelSetting;
    private int[] enableChannelIdxs;
    private String enabledChannel;
    private int onChannel;

    /**
     * These are the three regions that regionChannelTables below holds a table for, one table per
     * region.
     */
    enum Region {
        KOR,
        EU,
        INDIA
    }

    /**
     * Inner rather than static, so every ChannelTable is tied to the ReaderSettings that created
     * it; it pairs a region with its channel strings, kept by reference.
     */
    class ChannelTable {
        Region region;
        String[] channels;

        ChannelTable(Region region, String[] channels) {
            this.region = region;
            this.channels = channels;
        }
    }

    /**
     * One table per Region, built with each instance. KOR lists six channel strings and EU and
     * INDIA list four each; three of the EU entries also appear in the INDIA list.
     */
    private final ChannelTable[] regionChannelTables = new ChannelTable[] {
            new ChannelTable(Region.KOR, new String[] {"9173", "9179", "9185", "9191", "9197", "9203"}),
            new ChannelTable(Region.EU, new String[] {"8657", "8663", "8669", "8675"}),
            new ChannelTable(Region.INDIA, new String[] {"8651", "8657", "8663", "8669"}) };

    /**
     * Loads the defaults for a new instance. Fields it does not name, such as lbtMode, baudRate,
     * module, the dynamic-mode values and the frequency settings, keep Java's zero, false or null
     * until their setters are called.
     */
    protected ReaderSettings() {
        Logger.log(3, false, TAG, "Settings");
        idleTime = 100;
        accessIdleTime = 10;
        continueMode = 1;
        accessTimeout = 3000;
        accessPassword = 0;
        linkProfile = 1;
        powerLevel = 300;
        startQValue = 4;
        minQValue = 0;
        maxQValue = 15;
        errorCode = -1;
        hopping = true;
        channelNumber = 3;
        // globalBand is declared further down the class, which Java allows because instance fields
        // can be used in a constructor whatever their declaration order.
        globalBand = 1;
        rssiTracking = 1;
        session = 0;
        toggle = 1;
        dwellTime = 200;
        simpleMode = 0;
        inventorySessionTarget = 0;
        // powerLimitation is set here but not in setDefault, so a reset keeps whatever limit was
        // last stored.
        powerLimitation = 0;
        selectionFlag = 3;
    }

    /**
     * Restores the constructor's values plus invTimeout's 600000. powerLimitation and every field
     * the constructor leaves alone (LBT, RF mode 4, module, dynamic mode, frequency, channel
     * arrays, connected Bluetooth info, baud rate) keep their current values across the reset.
     */
    protected void setDefault() {
        Logger.log(3, false, TAG, "setDefault");
        idleTime = 100;
        accessIdleTime = 10;
        accessTimeout = 3000;
        invTimeout = 600000;
        accessPassword = 0;
        powerLevel = 300;
        startQValue = 4;
        minQValue = 0;
        maxQValue = 15;
        errorCode = -1;
        hopping = true;
        channelNumber = 3;
        toggle = 1;
        dwellTime = 200;
        simpleMode = 0;
        inventorySessionTarget = 0;
        linkProfile = 1;
        continueMode = 1;
        globalBand = 1;
        rssiTracking = 1;
        session = 0;
        selectionFlag = 3;
    }

    protected String getConnectedBTInfo() {
        Logger.log(3, false, TAG, "getConnectedBTInfo");
        return connectedBtInfo;
    }

    /**
     * Only the second argument, connectedBtAddr, is stored. getConnectedBTInfo returns that value,
     * and it is null until this runs.
     */
    protected void setConnectedBTInfo(String connectedBtInfo, String connectedBtAddr) {
        Logger.log(3, false, TAG, "setConnectedBTInfo");
        this.connectedBtInfo = connectedBtAddr;
    }

    protected int getIdleTime() {
        Logger.log(3, false, TAG, "getIdleTime");
        return idleTime;
    }

    protected void setIdleTime(int idleTime) {
        Logger.log(3, false, TAG, "setIdleTime");
        this.idleTime = idleTime;
    }

    /**
     * There is no setter for accessIdleTime, so this returns 10, the value that both the
     * constructor and setDefault assign.
     */
    protected int getAccessIdleTime() {
        Logger.log(3, false, TAG, "getAccessIdleTime");

        return accessIdleTime;
    }

    protected int getContinueMode() {
        Logger.log(3, false, TAG, "getContinueMode");
        return continueMode;
    }

    protected void setContinueMode(int continueMode) {
        Logger.log(3, false, TAG, "setContinueMode");
        this.continueMode = continueMode;
    }

    /**
     * Returns 600000 unless setINVTimeout has stored something else; setDefault restores that
     * number.
     */
    protected int getINVTimeout() {
        Logger.log(3, false, TAG, "getINVTimeout");
        return invTimeout;
    }

    protected void setINVTimeout(int invTimeout) {
        Logger.log(3, false, TAG, "setINVTimeout");
        this.invTimeout = invTimeout;
    }

    protected int getAccessTimeout() {
        Logger.log(3, false, TAG, "getAccessTimeout");
        return accessTimeout;
    }

    protected void setAccessTimeout(int accessTimeout) {
        Logger.log(3, false, TAG, "setAccessTimeout");
        this.accessTimeout = accessTimeout;
    }

    /**
     * The password is held as an int and defaults to 0 in both the constructor and setDefault.
     */
    protected int getAccessPassword() {
        Logger.log(3, false, TAG, "getAccessPassword");
        return accessPassword;
    }

    protected void setAccessPassword(int accessPassword) {
        Logger.log(3, false, TAG, "setAccessPassword");
        this.accessPassword = accessPassword;
    }

    protected int getLinkProfile() {
        Logger.log(3, false, TAG, "getLinkProfile");
        return linkProfile;
    }

    protected void setLinkProfile(int linkProfile) {
        Logger.log(3, false, TAG, "setLinkProfile");
        this.linkProfile = linkProfile;
    }

    protected int getPowerLevel() {
        Logger.log(3, false, TAG, "getPowerLevel");
        return powerLevel;
    }

    protected void setPowerLevel(int powerLevel) {
        Logger.log(3, false, TAG, "setPowerLevel");
        this.powerLevel = powerLevel;
    }

    /**
     * lbtMode, lbtOnPossibility and rfMode4 get no default from the constructor or setDefault, so
     * they read 0 until set.
     */
    protected void setLBTMode(int lbtMode) {
        Logger.log(3, false, TAG, "setLBTMode");
        this.lbtMode = lbtMode;
    }

    protected int getLBTMode() {
        Logger.log(3, false, TAG, "getLBTMode");

        return lbtMode;
    }

    protected void setLBTOnPossiblity(int lbtOnPossibility) {
        Logger.log(3, false, TAG, "setLBTOnPossiblity");
        this.lbtOnPossibility = lbtOnPossibility;
    }
    protected int getLBTOnPossiblity() {
        Logger.log(3, false, TAG, "getLBTOnPossiblity");
        return lbtOnPossibility;
    }

    protected void setRFMode4(int rfmode4) {
        Logger.log(3, false, TAG, "setRFMode4");
        this.rfMode4 = rfmode4;
    }

    protected int getRFMode4() {
        Logger.log(3, false, TAG, "getRFMode4");
        return rfMode4;
    }

    protected void setModule(int module) {
        Logger.log(3, false, TAG, "setModule");
        this.module = module;
    }

    protected int getModule() {
        Logger.log(3, false, TAG, "getModule");
        return module;
    }

    /**
     * The four dynamic-mode values start at 0, and setDefault leaves them unchanged.
     */
    protected void setDYNRFMode(int dynRFMode) {
        Logger.log(3, false, TAG, "setDYNRFMode");
        this.dynRfMode = dynRFMode;
    }
    protected int getDYNRFMode() {
        Logger.log(3, false, TAG, "getDYNRFMode");
        return dynRfMode;
    }


    protected void setDYNStartQ(int dynStartQ) {
        Logger.log(3, false, TAG, "setDYNStartQ");
        this.dynStartQ = dynStartQ;
    }

    protected int getDYNStartQ() {
        Logger.log(3, false, TAG, "getDYNStartQ");
        return dynStartQ;
    }

    protected void setDYNModeSequence(int modeSequence) {
        Logger.log(3, false, TAG, "setDYNModeSequence");
        this.dynModeSequence = modeSequence;
    }

    protected int getDYNModeSequence() {
        Logger.log(3, false, TAG, "getDYNModeSequence");
        return dynModeSequence;
    }

    protected void setDYNModeQPerMode(int modeQPerMode) {
        Logger.log(3, false, TAG, "setDYNModeQPerMode");
        this.dynModeQPerMode = modeQPerMode;
    }

    protected int getDYNModeQPerMode() {
        Logger.log(3, false, TAG, "getDYNModeQPerMode");
        return dynModeQPerMode;
    }

    protected void setFreqState(int freqState) {
        Logger.log(3, false, TAG, "setFreqState");
        this.freqState = freqState;
    }

    protected int getFreqState() {
        Logger.log(3, false, TAG, "getFreqState");
        return freqState;
    }

    /**
     * Returns the stored array itself, or null if setEnableChannelSetting has not run.
     */
    protected String[] getEnableChannelSetting() {
        Logger.log(3, false, TAG, "getEnableChannelSetting");
        return enableChannelSetting;
    }

    protected void setEnableChannelSetting(String[] channels) {
        Logger.log(3, false, TAG, "setEnableChannelSetting");
        this.enableChannelSetting = channels;
    }

    protected int[] getEnableChannelIDXs() {
        Logger.log(3, false, TAG, "getEnableChannelIDXs");
        return enableChannelIdxs;
    }

    protected void setEnableChannelIDXs(int[] idxs) {
        Logger.log(3, false, TAG, "setEnableChannelIDXs");
        this.enableChannelIdxs = idxs;
    }

    private int pending = 1;

    /**
     * enabledChannel is a String and onChannel a separate int. Setting one does not change the
     * other, and enabledChannel is null until it is set.
     */
    protected void setEnabledChannel(String channel) {
        Logger.log(3, false, TAG, "setEnabledChannel");
        this.enabledChannel = channel;
    }

    protected String getEnabledChannel() {
        Logger.log(3, false, TAG, "getEnabledChannel");
        return this.enabledChannel;
    }

    protected void setOnChannel(int channel) {
        Logger.log(3, false, TAG, "setOnChannel");
        onChannel = channel;
    }

    protected int getOnChannel() {
        Logger.log(3, false, TAG, "getOnChannel");
        return onChannel;
    }

    /**
     * Defaults after construction or setDefault are start 4, minimum 0 and maximum 15. Each of the
     * three setters stores its value on its own, with no check against the other two.
     */
    protected int getStartQValue() {
        Logger.log(3, false, TAG, "getStartQValue");
        return startQValue;
    }

    protected void setStartQValue(int startQValue) {
        Logger.log(3, false, TAG, "setStartQValue");
        this.startQValue = startQValue;
    }

    protected int getMinQValue() {
        Logger.log(3, false, TAG, "getMinQValue");
        return minQValue;
    }

    protected void setMinQValue(int minQValue) {
        Logger.log(3, false, TAG, "setMinQValue");
        this.minQValue = minQValue;
    }

    protected int getMaxQValue() {
        Logger.log(3, false, TAG, "getMaxQValue");
        return maxQValue;
    }

    protected void setMaxQValue(int maxQValue) {
        Logger.log(3, false, TAG, "setMaxQValue");
        this.maxQValue = maxQValue;
    }

    /**
     * Declared here, but given its default of 1 in the constructor and in setDefault.
     */
    private int globalBand;
    protected int getGlobalBand() {
        Logger.log(3, false, TAG, "getGlobalBand");
        return globalBand;
    }

    protected void setGlobalBand(int globalBand) {
        Logger.log(3, false, TAG, "setGlobalBand");
        this.globalBand = globalBand;
    }

    /**
     * hopping defaults to true and channelNumber to 3, and the two are stored separately.
     */
    protected boolean getHopping() {
        Logger.log(3, false, TAG, "getHopping");
        return hopping;
    }

    protected void setHopping(boolean hopping) {
        Logger.log(3, false, TAG, "setHopping");
        this.hopping = hopping;
    }

    protected int getChannelNumber() {
        Logger.log(3, false, TAG, "getChannelNumber");
        return channelNumber;
    }

    protected void setChannelNumber(int channelNumber) {
        Logger.log(3, false, TAG, "setChannelNumber");
        this.channelNumber = channelNumber;
    }

    /**
     * maxChannel, startFreq, channelSpacing and pllDivideRatio have no defaults and read 0 until
     * their setters run; setDefault leaves them alone.
     */
    protected int getMaxChannel() {
        Logger.log(3, false, TAG, "getMaxChannel");
        return maxChannel;
    }

    protected void setMaxChannel(int maxChannel) {
        Logger.log(3, false, TAG, "setMaxChannel");
        this.maxChannel = maxChannel;
    }

    protected int getStartFreq() {
        Logger.log(3, false, TAG, "getStartFreq");
        return startFreq;
    }

    protected void setStartFreq(int startFreq) {
        Logger.log(3, false, TAG, "setStartFreq");
        this.startFreq = startFreq;
    }

    protected int getChannelSpacing() {
        Logger.log(3, false, TAG, "getChannelSpacing");
        return channelSpacing;
    }

    protected void setChannelSpacing(int channelSpacing) {
        Logger.log(3, false, TAG, "setChannelSpacing");
        this.channelSpacing = channelSpacing;
    }

    protected int getPllDivideRatio() {
        Logger.log(3, false, TAG, "getPllDivideRatio");
        return pllDivideRatio;
    }

    protected void setPllDivideRatio(int pllDivideRatio) {
        Logger.log(3, false, TAG, "setPllDivideRatio");
        this.pllDivideRatio = pllDivideRatio;
    }

    /**
     * Reads slot idx of the 50-slot array, so valid indexes are 0 through 49.
     */
    protected int getChannelArrayValue(int idx) {
        Logger.log(3, false, TAG, "getChannelArrayValue");
        return channelArray[idx];
    }

    protected void setChannelArrayValue(int idx, int value) {
        Logger.log(3, false, TAG, "setChannelArrayValue");
        channelArray[idx] = value;
    }

    /**
     * Zeroes every slot using the literal 50, which matches channelArray's size; if that size
     * changes, this bound must change with it.
     */
    protected void clearChannelArray() {
        Logger.log(3, false, TAG, "clearChannelArray");
        for (int i = 0; i < 50; i++)
            channelArray[i] = 0;
    }

    /**
     * rssiTracking defaults to 1, session to 0 and toggle to 1.
     */
    protected int getRssiTracking() {
        Logger.log(3, false, TAG, "getRssiTracking");
        return rssiTracking;
    }

    protected void setRssiTracking(int rssiTracking) {
        Logger.log(3, false, TAG, "setRssiTracking");
        this.rssiTracking = rssiTracking;
    }

    protected int getSession() {
        Logger.log(3, false, TAG, "getSession");
        return session;
    }

    protected void setSession(int session) {
        Logger.log(3, false, TAG, "setSession");
        this.session = session;
    }

    protected int getToggle() {
        Logger.log(3, false, TAG, "getToggle");
        return toggle;
    }

    protected void setToggle(int toggle) {
        Logger.log(3, false, TAG, "setToggle");
        this.toggle = toggle;
    }

    /**
     * dwellTime defaults to 200 in both the constructor and setDefault.
     */
    protected int getDwelltime() {
        Logger.log(3, false, TAG, "getDwelltime");
        return dwellTime;
    }

    protected void setDwelltime(int dwellTime) {
        Logger.log(3, false, TAG, "setDwelltime");
        this.dwellTime = dwellTime;
    }

    /**
     * baudRate has no default in this class and reads 0 until setBaudRate runs; setDefault does
     * not touch it.
     */
    protected int getBaudRate() {
        Logger.log(3, false, TAG, "getBaudRate");
        return this.baudRate;
    }

    protected void setBaudRate(int baudrate) {
        Logger.log(3, false, TAG, "setBaudRate");
        this.baudRate = baudrate;
    }

    /**
     * inventorySessionTarget and simpleMode both default to 0, and setDefault resets both to 0.
     */
    protected int getInventorySessionTarget() {
        Logger.log(3, false, TAG, "getInventorySessionTarget");
        return this.inventorySessionTarget;
    }

    protected void setInventorySessionTarget(int session) {
        Logger.log(3, false, TAG, "setInventorySessionTarget");
        this.inventorySessionTarget = session;
    }

    protected int getSimpleMode() {
        Logger.log(3, false, TAG, "getSimpleMode");
        return this.simpleMode;
    }

    protected void setSimpleMode(int mode) {
        Logger.log(3, false, TAG, "setSimpleMode");
        this.simpleMode = mode;
    }

    protected int getPowerLimitation() {
        Logger.log(3, false, TAG, "getPowerLimitation");
        return this.powerLimitation;
    }

    protected void setPowerLimitation(int powerLimitation) {
        Logger.log(3, false, TAG, "setPowerLimitation");
        this.powerLimitation = powerLimitation;
    }

    /**
     * selectionFlag defaults to 3 in both the constructor and setDefault.
     */
    protected int getSelectionFlag() {
        Logger.log(3, false, TAG, "getSelectionFlag");
        return this.selectionFlag;
    }

    protected void setSelectionFlag(int selectionFlag) {
        Logger.log(3, false, TAG, "setSelectionFlag");
        this.selectionFlag = selectionFlag;
    }
}
