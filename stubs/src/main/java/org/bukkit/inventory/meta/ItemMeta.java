// Stand-in for the Paper API: an item's name, lore and persistent data; text is kept as MiniMessage.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Paper's ItemMeta is an interface with a subtype per material; here one final class serves every
 * item.
 */
public final class ItemMeta implements Cloneable {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Component displayName;
    private List<Component> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        displayName = name;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lines) {
        lore = lines == null ? null : List.copyOf(lines);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = PersistentDataContainer.deserialize(data.serialize());
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        if (displayName != null) {
            out.put("display-name", MM.serialize(displayName));
        }
        if (lore != null) {
            out.put("lore", lore.stream().map(MM::serialize).toList());
        }
        out.put("persistent-data", data.serialize());
        return out;
    }

    @SuppressWarnings("unchecked")
    public static ItemMeta deserialize(Map<String, Object> map) {
        ItemMeta meta = new ItemMeta();
        if (map.get("display-name") instanceof String name) {
            meta.displayName = MM.deserialize(name);
        }
        if (map.get("lore") instanceof List<?> lines) {
            meta.lore = lines.stream().map(line -> MM.deserialize(String.valueOf(line))).toList();
        }
        if (map.get("persistent-data") instanceof Map<?, ?> values) {
            meta.data = PersistentDataContainer.deserialize((Map<String, Object>) values);
        }
        return meta;
    }
}
