/*
 * Bootstraps the plugin. It loads the config first, then builds the item tagger, the recipe key,
 * the sized stash storage and the block registry, registers the crafting recipe, both listeners
 * and the command, and flushes storage on shutdown. A config read or parse failure, or a
 * RuntimeException while sizing the stash, logs the error and disables the plugin before any later
 * subsystem exists. The recipe editor and reload paths share the config, the tagger and the recipe
 * key through package-private accessors and registerRecipeNow.
 */
package one.barni.extraenderchest;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Extra Enderchest entry point. Owns the subsystems:
 * inventory IO, world block binding, configurable item tagging, recipe wiring.
 */
public final class ExtraEnderchestPlugin extends JavaPlugin {

    private ExtraEnderchestConfig config;
    private ExtraChestStorage storage;
    private ExtraChestBlockRegistry registry;
    private TaggedExtraChestItem tagged;
    private NamespacedKey recipeKey;

    ExtraEnderchestConfig config() {
        return config;
    }

    TaggedExtraChestItem taggedItems() {
        return tagged;
    }

    @Override
    public void onEnable() {
        // Creates the data folder before the config is read; mkdirs leaves an existing folder as
        // it is.
        getDataFolder().mkdirs();
        config = new ExtraEnderchestConfig(this);
        try {
            config.bootstrapFromResources();
            config.reload();
        } catch (IOException exception) {
            getLogger().log(Level.SEVERE, "Could not read config.yml.", exception);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        } catch (InvalidConfigurationException exception) {
            getLogger().log(Level.SEVERE, "Invalid ExtraEnderchest config.yml.", exception);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        tagged = new TaggedExtraChestItem(this, config);
        recipeKey = new NamespacedKey(this, "extra_ender_chest");

        try {
            // The stash gets its slot count from the config once, here; tryReload can only warn
            // about a different size later.
            storage = new ExtraChestStorage(this, config.guiSlots());
        } catch (RuntimeException sizing) {
            getLogger().severe(sizing.getMessage());
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        storage.load();

        registry = new ExtraChestBlockRegistry(this);
        registry.load();

        if (!registerRecipeNow()) {
            getLogger().warning("Crafting recipe failed to register (recipe.enabled=false or invalid?).");
        }

        Bukkit.getPluginManager().registerEvents(new ExtraChestListener(config, tagged, storage, registry), this);
        Bukkit.getPluginManager().registerEvents(new RecipeEditorListener(this), this);

        ExtraEnderchestCommand handler = new ExtraEnderchestCommand(this);
        // requireNonNull turns a command missing from plugin.yml into a NullPointerException with
        // this message, which fails the enable.
        PluginCommand pluginCommand = Objects.requireNonNull(getCommand("extraenderchest"), "missing extraenderchest in plugin.yml");
        pluginCommand.setExecutor(handler);
        pluginCommand.setTabCompleter(handler);

        getLogger().info("ExtraEnderchest enabled — edit plugins/ExtraEnderchest/config.yml or run /eec recipe.");
    }

    boolean registerRecipeNow() {
        return RecipeRegistrator.apply(this, recipeKey, config, tagged);
    }

    boolean tryReload() {
        try {
            config.reload();
            int configuredSlots = config.guiSlots();
            // The stash keeps the size it was given at enable. A changed gui.rows only produces a
            // warning: for example, 54 configured slots are reported as 6 rows.
            if (storage.getSlotCount() != configuredSlots) {
                getLogger().warning("Reloaded gui.rows yields " + configuredSlots / 9 + " rows (" + configuredSlots
                        + " slots) but runtime stash is " + storage.getSlotCount()
                        + " slots — restart for new size.");
            }
            return registerRecipeNow();
        } catch (IOException | InvalidConfigurationException | RuntimeException fatal) {
            getLogger().log(Level.SEVERE, "Reload failed.", fatal);
            return false;
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that returned early after disabling itself, which
        // leaves the later fields unset.
        if (recipeKey != null) {
            Bukkit.removeRecipe(recipeKey);
        }
        if (storage != null) {
            storage.flushSynchronously();
        }
        if (registry != null) {
            registry.flushSynchronously();
        }
    }
}
