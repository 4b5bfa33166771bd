/*
 * Builds command frames for a barcode scanner: a 0x06 lead byte, a length byte, the opcode, fixed
 * bytes, optional extra bytes or payload, and a 16-bit checksum at the end, high byte first. Both
 * builders share the packet, position, packetLength and checksum fields, resetting them on each
 * call, and each call allocates a new array, so a frame returned earlier is not overwritten.
 */
package co.kr.veldazo.sled;

/**
* This class generates packets for the SB barcode scanner.
*/
class SBBarcodePacketBuilder {
    private static final String TAG = SBBarcodePacketBuilder.class.getSimpleName();

    private byte[] packet = null;
    private int position;
    private int packetLength;
    private int checksum;


    /**
     * Frames are 7 bytes, or 11 for op 0xD8; byte 1 is the length minus 3, so 4 or 8. For op 0x01
     * the frame is 06 04 01 04 00 followed by the checksum FF F7.
     */
    protected byte[] buildPacket(byte op) {
        Logger.log(3, false, TAG, "makeSBBarcodePacket op = " + op);

        // 5 header bytes and a 2-byte checksum; op 0xD8 carries 4 more bytes
        packetLength = 7;
        if (op == (byte) 0xD8) {
            packetLength += 4;
        }
        if (packet != null) {
            packet = null;
        }
        packet = new byte[packetLength];

        position = 0;
        packet[position++] = 0x06;
        packet[position++] = (byte) (packet.length - 1 - 2);
        packet[position++] = op;
        packet[position++] = 0x04;
        packet[position++] = (byte) 0x00;
        if (op == (byte) 0xD8) {
            packet[position++] = (byte) 0xFF;
            packet[position++] = (byte) 0x00;
            packet[position++] = (byte) 0x00;
            packet[position++] = (byte) 0x00;
        }
        checksum = computeChecksum(packet, position);
        packet[position++] = (byte) (checksum >> 8);
        packet[position] = (byte) (checksum & 0xFF);

        return packet;
    }


    /**
     * Op 0xC6 adds one byte, giving 0x08 0xFF after 0x04 instead of a single 0x00; a null payload
     * adds nothing. Op 0xC6 with a 3-byte payload gives an 11-byte frame, length byte 8, payload
     * at 6-8 and checksum at 9-10.
     */
    protected byte[] buildPacketWithPayload(byte op, byte[] payload) {
        Logger.log(3, false, TAG, "makeSBBarcodePacket b" + op);

        packetLength = 7;
        if (op == (byte) 0xC6) {
            packetLength += 1;
        }
        if (packet != null) {
            packet = null;
        }
        if (payload == null) {
            packet = new byte[packetLength];
        } else {
            packet = new byte[packetLength + payload.length];
        }

        position = 0;
        packet[position++] = 0x06;
        packet[position++] = (byte) (packet.length - 1 - 2);
        packet[position++] = op;
        packet[position++] = 0x04;
        if (op == (byte) 0xC6) {
            packet[position++] = 0x08;
            packet[position++] = (byte) 0xFF;
        } else {
            packet[position++] = (byte) 0x00;
        }
        if (payload != null) {
            System.arraycopy(payload, 0, packet, position, payload.length);
            position += payload.length;
        }

        checksum = computeChecksum(packet, position);
        packet[position++] = (byte) (checksum >> 8);
        packet[position] = (byte) (checksum & 0xFF);

        return packet;
    }


    /**
     * Sums bytes 1 to offset - 1, skipping the 0x06 lead byte, and returns 0x10000 minus that sum;
     * for bytes 04 01 04 00 the sum 9 gives 0xFFF7. Callers keep only the low 16 bits when
     * splitting it into two bytes.
     */
    private int computeChecksum(byte[] buffer, int offset) {
        Logger.log(3, false, TAG, "getChecksum");

        int checksum = 0xFFFF;
        for (int i = 1; i < offset; i++) {
            checksum -= (buffer[i] & 0xFF);
        }
        checksum += 1;

        return checksum;
    }

}
