/*
 * Holds Items in list order and scans them one by one for the first whose code, or key, equals the
 * given number.
 */
package co.kr.veldazo.sled.epc_convert;

import java.util.ArrayList;
import java.util.List;

class ItemList {
    protected List<Item> items = new ArrayList<Item>();

    /**
     * Returns the first match, or null if none matches. The argument is unboxed with intValue, so
     * a null code throws NullPointerException; findByKey behaves the same way.
     */
    public Item findByCode(Integer code) {
        Item result = null;

        for (Item item : this.items) {
            if (item.getCode() == code.intValue()) {
                result = item;
                break;
            }
        }

        return result;
    }

    public Item findByKey(Integer key) {
        Item result = null;

        for (Item item : this.items) {
            if (item.getKey() == key.intValue()) {
                result = item;
                break;
            }
        }

        return result;
    }
}
