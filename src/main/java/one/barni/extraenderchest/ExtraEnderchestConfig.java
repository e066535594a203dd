/*
 * Wraps config.yml. bootstrapFromResources copies the bundled default on first run, and reload
 * parses the file into backing and checks the recipe. Accessors read backing on every call and
 * throw IllegalStateException when a required key is missing or blank. upsertRecipe rewrites the
 * recipe section, saves it, and reloads so the new recipe is checked from disk.
 */
package one.barni.extraenderchest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ExtraEnderchestConfig {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final JavaPlugin plugin;
    private final Path configFile;
    /**
     * Null until the first successful parse in reload; every accessor uses it, so reload must run
     * first.
     */
    private YamlConfiguration backing;

    public ExtraEnderchestConfig(JavaPlugin plugin) {
        this.plugin = plugin;
        this.configFile = plugin.getDataFolder().toPath().resolve("config.yml");
    }

    public void bootstrapFromResources() throws IOException {
        // Fails early when the jar lacks the default, even if a config file already exists.
        Objects.requireNonNull(plugin.getResource("config.yml"), "Missing default config.yml in jar");
        if (Files.notExists(configFile.getParent())) {
            Files.createDirectories(configFile.getParent());
        }
        // The default is copied only when no file exists, so an existing config is never
        // overwritten.
        if (Files.notExists(configFile)) {
            try (var resource = Objects.requireNonNull(plugin.getResource("config.yml"))) {
                Files.copy(resource, configFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public void reload() throws IOException, InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.load(configFile.toFile());
        // Set only after a successful parse, so an unreadable file keeps the previous document;
        // validateRecipe then checks the new one and may still throw.
        backing = yaml;
        validateRecipe();
    }

    public void save() throws IOException {
        backing.save(configFile.toFile());
    }

    public YamlConfiguration raw() {
        return backing;
    }

    Component message(String dotPath, String appendixWhiteText) {
        String pfx = backing.getString("messages." + dotPath);
        Component base = MM.deserialize(requireNonBlank(pfx, "messages." + dotPath));
        // A null or empty appendix adds nothing; otherwise it is appended as a plain text
        // component after the parsed message.
        if (appendixWhiteText != null && !appendixWhiteText.isEmpty()) {
            return base.append(Component.text(appendixWhiteText));
        }
        return base;
    }

    Component miniMessageCfg(String messagesKeyTail) {
        return MM.deserialize(requireNonBlank(backing.getString("messages." + messagesKeyTail), "messages." + messagesKeyTail));
    }

    String permissionUse() {
        return requireNonBlank(backing.getString("permissions.use"), "permissions.use");
    }

    String permissionAdmin() {
        return requireNonBlank(backing.getString("permissions.admin"), "permissions.admin");
    }

    boolean recipeEnabled() {
        // Defaults to true when the key is absent.
        return backing.getBoolean("recipe.enabled", true);
    }

    /**
     * Rows are checked for length 3 and non-space cells upper-cased; they are not trimmed, since a
     * space is an empty cell (the editor saves "A  "). Example: "a b" becomes "A B".
     */
    List<String> recipeShapeLines() {
        List<String> lines = new ArrayList<>(backing.getStringList("recipe.shape"));
        if (lines.size() != 3) {
            throw new IllegalStateException("recipe.shape must define exactly three rows");
        }
        for (int i = 0; i < 3; i++) {
            String row = Objects.requireNonNull(lines.get(i), "recipe.shape row " + i);
            if (row.length() != 3) {
                throw new IllegalStateException("Each recipe.shape row must be exactly three characters (use a space for an empty cell)");
            }
            char[] chars = row.toCharArray();
            for (int j = 0; j < 3; j++) {
                if (!Character.isWhitespace(chars[j])) {
                    chars[j] = Character.toUpperCase(chars[j]);
                }
            }
            lines.set(i, new String(chars));
        }
        return lines;
    }

    LinkedHashMap<Character, Material> recipeIngredientsOrdered() {
        ConfigurationSection section = backing.getConfigurationSection("recipe.ingredients");
        if (section == null) {
            throw new IllegalStateException("recipe.ingredients section missing");
        }
        LinkedHashMap<Character, Material> map = new LinkedHashMap<>();
        // getValues(false) returns only the direct children, and the LinkedHashMap keeps them in
        // the order they were read.
        for (var entry : section.getValues(false).entrySet()) {
            String key = entry.getKey();
            if (key.length() != 1) {
                throw new IllegalStateException("Ingredient key must be a single letter: '" + key + "'");
            }
            // Upper-casing makes "a" and "A" the same letter.
            char letter = Character.toUpperCase(key.charAt(0));
            if (letter == ' ') {
                throw new IllegalStateException("Ingredient key cannot be whitespace");
            }
            // The value is turned into text, trimmed and upper-cased before lookup, so " diamond "
            // becomes "DIAMOND"; an unknown name throws NullPointerException with that message.
            String raw = Objects.requireNonNull(entry.getValue(), key).toString().trim().toUpperCase(Locale.ROOT);
            Material m = Objects.requireNonNull(Material.matchMaterial(raw), "Unknown material '" + raw + "'");
            // The first mapping for a letter wins: with "a: STONE" followed by "A: DIRT", A maps
            // to STONE.
            map.putIfAbsent(letter, m);
        }
        return map;
    }

    Material resultMaterial() {
        String raw = requireNonBlank(backing.getString("item.result-material"), "item.result-material");
        Material m = Objects.requireNonNull(Material.matchMaterial(raw.trim().toUpperCase(Locale.ROOT)), "Bad item.result-material");
        // Rejects materials that have no item form.
        if (!m.isItem()) {
            throw new IllegalStateException("item.result-material is not an item stack material: " + m);
        }
        return m;
    }

    Component itemDisplayName() {
        return MM.deserialize(requireNonBlank(backing.getString("item.display-name"), "item.display-name"));
    }

    List<Component> itemLore() {
        List<String> lines = backing.getStringList("item.lore");
        return lines.stream()
                .map(line -> MM.deserialize(line == null ? "" : line))
                .toList();
    }

    Component guiTitle() {
        return MM.deserialize(requireNonBlank(backing.getString("gui.title"), "gui.title"));
    }

    int guiSlots() {
        // Defaults to 6 rows; 3 rows gives 27 slots.
        int rows = backing.getInt("gui.rows", 6);
        if (rows < 1 || rows > 6) {
            throw new IllegalStateException("gui.rows must be between 1 and 6");
        }
        return rows * 9;
    }

    Component editorTitle() {
        return MM.deserialize(requireNonBlank(backing.getString("editor-gui.title"), "editor-gui.title"));
    }

    List<Component> editorHelpLinesAsComponents() {
        List<String> lines = backing.getStringList("editor-gui.help-lore");
        return lines.stream()
                .map(line -> MM.deserialize(line == null ? "" : line))
                .toList();
    }

    /** Persist shape + ingredients to config.yml, then re-read and revalidate it. */
    public void upsertRecipe(List<String> threeRows, LinkedHashMap<Character, Material> ingredients)
            throws IOException, InvalidConfigurationException {
        if (threeRows.size() != 3) {
            throw new IllegalArgumentException("Need three shape rows");
        }
        // Rows are stored as given; recipeShapeLines upper-cases them when they are read.
        backing.set("recipe.shape", threeRows);
        // The whole ingredients section is cleared first, so letters removed in the editor do not
        // remain.
        backing.set("recipe.ingredients", null);
        for (var e : ingredients.entrySet()) {
            // Whitespace keys are skipped, because a space marks an empty cell.
            if (Character.isWhitespace(e.getKey())) {
                continue;
            }
            backing.set("recipe.ingredients." + Character.toUpperCase(e.getKey()), e.getValue().name());
        }
        // The file is written before reload, so a recipe that fails checking is already on disk
        // when the exception reaches the caller.
        save();
        reload();
        plugin.getLogger().info("Saved recipe to config.yml and revalidated.");
    }

    private static String requireNonBlank(String raw, String what) {
        if (raw == null || raw.isBlank()) {
            throw new IllegalStateException(what + " must be set in config.yml");
        }
        return raw;
    }

    private void validateRecipe() throws InvalidConfigurationException {
        try {
            // A disabled recipe skips all shape and ingredient checks.
            if (!backing.getBoolean("recipe.enabled", true)) {
                return;
            }
            List<String> shape = recipeShapeLines();
            LinkedHashMap<Character, Material> ing = recipeIngredientsOrdered();
            for (String row : shape) {
                row = Objects.requireNonNull(row);
                for (char c : row.toCharArray()) {
                    if (c == ' ' || Character.isWhitespace(c)) {
                        continue;
                    }
                    Character key = Character.toUpperCase(c);
                    // Every non-space letter in the shape needs an ingredient; ingredients the
                    // shape never uses are allowed.
                    if (!ing.containsKey(key)) {
                        throw new IllegalStateException("Shape uses '" + key + "' but recipe.ingredients has no mapping");
                    }
                }
            }
        } catch (RuntimeException rex) {
            InvalidConfigurationException ice = new InvalidConfigurationException(rex.getMessage());
            ice.initCause(rex);
            throw ice;
        }
    }

    /**
     * @return {@code true} if the file was loaded and validates.
     */
    boolean tryReloadWithLogging() {
        // Any exception from parsing or checking is logged and turned into false.
        try {
            reload();
            return true;
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Bad config.yml — fix before reload.", ex);
            return false;
        }
    }
}
