/*
 * Stand-in for com.bluebird.keymapper.data.KeyMapperData, one key mapping of the handheld's key
 * remapping service (see KeyMapperManager). Only the members the library calls, plus the
 * constructor the stand-in KeyMapperManager uses.
 */
package com.bluebird.keymapper.data;

public class KeyMapperData {
    private final int targetKey;

    public KeyMapperData(int targetKey) {
        this.targetKey = targetKey;
    }

    /** The key code the mapped key now sends. */
    public int getTargetKey() {
        return targetKey;
    }
}
