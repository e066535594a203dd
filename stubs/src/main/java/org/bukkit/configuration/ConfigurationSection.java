// Stand-in for the Paper API: a tree of values addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Paper returns this section for an empty path and falls back to defaults; this stub does
     * neither.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        return child == null ? null : child.get(path.substring(dot + 1));
    }

    // A null value removes the path.
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String head = path.substring(0, dot);
        ConfigurationSection child = getConfigurationSection(head);
        if (child == null) {
            if (value == null) {
                return;
            }
            child = new ConfigurationSection();
            values.put(head, child);
        }
        child.set(path.substring(dot + 1), value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /**
     * The deep flag is ignored: only this level's keys come back, with nested sections as objects,
     * whereas Paper with true also lists every dotted sub-path.
     */
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(values);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    // Entries that are not plain scalars are skipped.
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof String || entry instanceof Number || entry instanceof Boolean) {
                    out.add(entry.toString());
                }
            }
        }
        return out;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack stack ? stack : null;
    }
}
