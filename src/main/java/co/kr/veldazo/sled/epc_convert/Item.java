package co.kr.veldazo.sled.epc_convert;

/**
 * One entry of an ItemList, found by its code or its key.
 */
class Item {
    private final int code;
    private final int key;

    Item(int code, int key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return this.code;
    }

    public int getKey() {
        return this.key;
    }
}
