package co.kr.veldazo.sled;

/**
 * Class that stores register memory address and data
 * (To store value, status, rf and sd commands)
 */

class MemoryValues {

    private static final String TAG = MemoryValues.class.getSimpleName();

    private int address;
    private int value;
    private int status;
    private int rfCommand;
    private byte sdCommand;

    // Constructor
    protected MemoryValues() {

        Logger.log(3, false, TAG, "MemValues");

        // Every new instance starts in the same state that setDefaults restores.
        setDefaults();
    }

    //Sets default values
    protected void setDefaults() {

        Logger.log(3, false, TAG, "setDefault");
        // -1 marks address, value and status as not yet set. A register that really holds -1
        // (0xFFFFFFFF) looks the same as an unset one.
        address = -1;
        value = -1;
        status = -1;
        rfCommand = 0;
        // The SD command is kept as a single byte, while the RF command is a full int.
        sdCommand = 0x00;
    }

    //Returns address of register memory
    protected int getAddress() {

        Logger.log(3, false, TAG, "getAddress");
        return address;
    }

    //Sets register memory value
    protected void setValue(int value) {

        Logger.log(3, false, TAG, "setValue");
        this.value = value;
    }

    //Returns register memory value
    protected int getValue() {

        Logger.log(3, false, TAG, "getValue");
        return value;
    }

    //Sets status register value
    protected void setStatus(int status) {

        Logger.log(3, false, TAG, "setStatus");
        this.status = status;
    }

    //Returns status value
    protected int getStatus() {

        Logger.log(3, false, TAG, "getStatus");
        return status;
    }

    //Sets RF Command
    protected void setRfCommand(int command) {

        Logger.log(3, false, TAG, "setRFCommand");
        this.rfCommand = command;
    }

    //Returns RF Command
    protected int getRfCommand() {

        Logger.log(3, false, TAG, "getRFCommand");
        return rfCommand;
    }

    //Sets SD Command
    protected void setSdCommand(byte command) {

        Logger.log(3, false, TAG, "setSDCommand");
        this.sdCommand = command;
    }

    //Returns SD Command
    protected byte getSdCommand() {

        Logger.log(3, false, TAG, "getSDCommand");
        return sdCommand;
    }

    //Stores address, value and status at once
    protected void setAllValues(int addr, int val, int sts) {

        // This is the only method that sets address. Use it when the address must change together
        // with value and status.
        Logger.log(3, false, TAG, "setAllValues");
        this.address = addr;
        this.value = val;
        this.status = sts;
    }
}
