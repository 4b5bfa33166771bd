package co.kr.veldazo.sled;

/**
 * Turns the client id given to SD_Open(String) into a stable int (the same id always gives the
 * same value; a null id gives 0).
 */
final class ClientHasher {

    private ClientHasher() {
    }

    static int hash(String clientId) {
        if (clientId == null) {
            return 0;
        }
        return clientId.hashCode();
    }
}
