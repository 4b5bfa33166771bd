/*
 * Declares tag memory operations: read, write, block write, erase and permalock, lock, kill,
 * password and tag ID writes, a custom inventory over a memory range, and key and authentication
 * calls. Every method returns an int result. Passwords, data, masks and tag IDs are passed as
 * Strings, and memory banks, addresses and lengths as ints.
 */
package co.kr.veldazo.sled;

public interface IRfidAccess {

    public int RF_BlockWrite(int memBank, int startAddr, String dataHexString, String accessPasswordHexString);

    public int RF_BlockPermalock(int memBank, int blockOffset, int blockRange, String accessPasswordHexString);

    public int RF_BlockErase(int memBank, int startBlockAddress, int blockRange, String accessPasswordHexString);

    public int RF_KILL(String killPasswordHexString, String tidHexString, boolean selectFlag);

    public int RF_LOCK(String accessPasswordHexString, String lockData, String mask, boolean selectFlag);

    /**
     * The trailing boolean, named selectFlag or selectTagOnly and the like, is absent from the
     * block operations and from the key and authentication calls.
     */
    public int RF_READ(int memBank, int offset, int length, String accessPasswordString, boolean selectFlag);

    public int RF_PerformInventoryCustom(int memBank, int startAddr, int length, String password, boolean targetTagOnly);

    public int RF_WRITE(int memBank, int offset, String dataHex, String accessPasswordString, boolean selectedTagOnly);

    public int RF_WriteAccessPassword(String oldPasswordHexString, String newPasswordHexString, boolean selectTagOnly);

    public int RF_WriteKillPassword(String oldPasswordHexString, String newPasswordHexString, boolean selectTagOnly);

    public int RF_WriteTagID(int newIdHexStringLen, String newTagIdHexString, String accessPassHexString, boolean selectTagOnly);

    public int RF_NXP_DNA_KeyInsertion(int keyIndex, String key);

    public int RF_NXP_DNA_KeyVerification(int keyIndex);

    public int RF_NXP_DNA_KeyActivation(int keyIndex);

    public int RF_NXP_DNA_Authenticate_TAM1();

    public int RF_NXP_DNA_Authenticate_TAM2(int keyIndex, int dwAlgorithmId, int msgLength);
}
