// Stand-in for the Paper API: tagged values on an item, keyed by NamespacedKey.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key.toString(), value);
    }

    /**
     * The type is ignored here; Paper's has also requires the stored value to match it.
     */
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return values.containsKey(key.toString());
    }

    public Map<String, Object> serialize() {
        return new LinkedHashMap<>(values);
    }

    public static PersistentDataContainer deserialize(Map<String, Object> map) {
        PersistentDataContainer container = new PersistentDataContainer();
        container.values.putAll(map);
        return container;
    }
}
