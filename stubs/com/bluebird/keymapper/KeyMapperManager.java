/*
 * Stand-in for the handheld's key remapping service com.bluebird.keymapper.KeyMapperManager, which the
 * device hands out as context.getSystemService("keymapper"). Only the members the library calls: a
 * mapping set for a key is read back by getKeyMapping until it is removed.
 */
package com.bluebird.keymapper;

import com.bluebird.keymapper.data.KeyMapperData;

import java.util.HashMap;
import java.util.Map;

public class KeyMapperManager {
    private final Map<Integer, KeyMapperData> mappings = new HashMap<>();

    public KeyMapperManager() {
    }

    public void setKeyMapping(int sourceKey, int targetKey) {
        mappings.put(sourceKey, new KeyMapperData(targetKey));
    }

    public void removeKeyMapSetting(int sourceKey) {
        mappings.remove(sourceKey);
    }

    /** The mapping of sourceKey, or null when the key is not remapped. */
    public KeyMapperData getKeyMapping(int sourceKey) {
        return mappings.get(sourceKey);
    }
}
