/*
 * Builds 8-byte command packets. Abort, reboot and soft reset packets are fixed byte arrays.
 * Register packets are laid out low byte first: two bytes for the flag (1 for write, 0 for read),
 * two for the low 16 bits of the address, and four for the low 32 bits of the data. Each call
 * returns a new array and the builder keeps no state.
 */
package co.kr.veldazo.sled;

class MacCommandBuilder {

    private static final String TAG = MacCommandBuilder.class.getSimpleName();

    public MacCommandBuilder() {

        Logger.log(3, false, TAG, "MacCmd");
    }

    /**
     * This packet differs from the soft reset packet only in its second byte, 0x03 against 0x02.
     */
    protected byte[] getRadioAbortData() {

        Logger.log(3, false, TAG, "getRadioAbortOperationData");

        return new byte[]{(byte) 0x40, (byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    }

    /**
     * Only the low 32 bits of data are kept, so 0x100000005L gives the same packet as 5.
     */
    protected byte[] getMacWriteRegisterData(int addr, long data) {

        Logger.log(3, false, TAG, "getMacWriteRegisterData");

        byte[] packet = new byte[8];
        int flag = 1;

        //Set register operation (write)
        packet[0] = (byte) (flag & 0xFF);
        packet[1] = (byte) ((flag >> 8) & 0xFF);

        //Set register address
        packet[2] = (byte) (addr & 0xFF);
        // Address bits above 16 are dropped; addr 0x0123 gives packet[2]=0x23 and packet[3]=0x01.
        packet[3] = (byte) ((addr >> 8) & 0xFF);

        //Set data
        packet[4] = (byte) (data & 0xFF);
        packet[5] = (byte) ((data >> 8) & 0xFF);
        packet[6] = (byte) ((data >> 16) & 0xFF);
        // For data 0x12345678, bytes 4 to 7 read 0x78, 0x56, 0x34, 0x12.
        packet[7] = (byte) ((data >> 24) & 0xFF);

        return packet;
    }

    /**
     * This overload is chosen for an int argument and gives the same bytes as the long one. A
     * negative value such as -1 fills bytes 4 to 7 with 0xFF, because the shifts carry its sign
     * bits.
     */
    protected byte[] getMacWriteRegisterData(int addr, int data) {

        Logger.log(3, false, TAG, "getMacWriteRegisterData");

        byte[] packet = new byte[8];
        int flag = 1;

        //Set register operation (write)
        packet[0] = (byte) (flag & 0xFF);
        packet[1] = (byte) ((flag >> 8) & 0xFF);

        //Set register address
        packet[2] = (byte) (addr & 0xFF);
        packet[3] = (byte) ((addr >> 8) & 0xFF);

        //Set data
        packet[4] = (byte) (data & 0xFF);
        packet[5] = (byte) ((data >> 8) & 0xFF);
        packet[6] = (byte) ((data >> 16) & 0xFF);
        packet[7] = (byte) ((data >> 24) & 0xFF);

        return packet;
    }

    protected byte[] getMacReadRegisterData(int addr) {

        Logger.log(3, false, TAG, "getMacReadRegisterData");

        byte[] packet = new byte[8];
        // data stays 0, so bytes 4 to 7 are zero and only the flag and address vary.
        int data = 0;
        int flag = 0;

        //Set register operation (read)
        packet[0] = (byte) (flag & 0xFF);
        packet[1] = (byte) ((flag >> 8) & 0xFF);

        //Set register address
        packet[2] = (byte) (addr & 0xFF);
        packet[3] = (byte) ((addr >> 8) & 0xFF);

        //Clear data bytes
        packet[4] = (byte) (data & 0xFF);
        packet[5] = (byte) ((data >> 8) & 0xFF);
        packet[6] = (byte) ((data >> 16) & 0xFF);
        packet[7] = (byte) ((data >> 24) & 0xFF);

        return packet;
    }

    //Returns reboot radio packet
    protected byte[] getRadioRebootData() {

        Logger.log(3, false, TAG, "getRadioRebootData");
        // Unlike the abort and soft reset packets, this one starts with 0xc0.
        return new byte[]{(byte) 0xc0, (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    }

    //Returns soft reset packet
    protected byte[] getSoftResetData() {

        Logger.log(3, false, TAG, "getSoftResetData");

        return new byte[]{(byte) 0x40, (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    }
}
