package co.kr.veldazo.sled;

/**
 * One selection slot as the E710 reader gives it back: memory bank, mask (hex), start position
 * (in hex digits), length and action.
 */
class BTCommand {
    private final byte memBank;
    private final String mask;
    private final int startPos;
    private final byte length;
    private final byte action;

    BTCommand(byte memBank, String mask, int startPos, byte length, byte action) {
        this.memBank = memBank;
        this.mask = mask;
        this.startPos = startPos;
        this.length = length;
        this.action = action;
    }

    byte getMemBank() {
        return memBank;
    }

    String getMask() {
        return mask;
    }

    int getStartPos() {
        return startPos;
    }

    byte getLength() {
        return length;
    }

    byte getAction() {
        return action;
    }
}
