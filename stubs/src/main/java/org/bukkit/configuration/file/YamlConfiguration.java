// Stand-in for the Paper API: a configuration read from and written to YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

    // Marks a map that holds a serialized ItemStack rather than a section.
    private static final String TYPE_KEY = "==";

    public void load(File file) throws IOException, InvalidConfigurationException {
        String text = Files.readString(file.toPath());
        Object root;
        try {
            root = new Yaml().load(text);
        } catch (YAMLException parse) {
            InvalidConfigurationException invalid = new InvalidConfigurationException(parse.getMessage());
            invalid.initCause(parse);
            throw invalid;
        }
        // Loaded values are merged over what this object already holds; Paper clears the
        // configuration first.
        if (root instanceof Map<?, ?> map) {
            fill(this, map);
        } else if (root != null) {
            throw new InvalidConfigurationException("Top level of " + file.getName() + " is not a map");
        }
    }

    // A missing file gives an empty configuration; a broken one is logged and also gives one.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (NoSuchFileException missing) {
            return yaml;
        } catch (IOException | InvalidConfigurationException exception) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, exception);
        }
        return yaml;
    }

    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Comments in the loaded file are not kept, unlike Paper, which writes them back on save.
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(this)));
    }

    @SuppressWarnings("unchecked")
    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        values.forEach((key, value) -> {
            // Any map with the == key is read as an ItemStack whatever class it names; Paper looks
            // up the named serializable class.
            if (value instanceof Map<?, ?> map && map.containsKey(TYPE_KEY)) {
                section.set(String.valueOf(key), ItemStack.deserialize((Map<String, Object>) map));
            } else if (value instanceof Map<?, ?> map) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, map);
                section.set(String.valueOf(key), child);
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            section.getValues(false).forEach((key, child) -> out.put(key, toYaml(child)));
            return out;
        }
        if (value instanceof ItemStack stack) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE_KEY, "ItemStack");
            out.putAll(stack.serialize());
            return out;
        }
        return value;
    }
}
