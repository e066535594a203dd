// Stand-in for the Paper API: the server itself; loads plugins/, dispatches commands, keeps recipes, worlds and players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface that the server software implements; here it is a concrete class
 * that tests construct directly, and constructing one makes it what Bukkit returns.
 */
public final class Server {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
    }

    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();

    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    // Loads every jar in ./plugins, then runs each line of standard input as a console command until "stop".
    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.dispatchCommand(server.console, line.trim());
            }
        }
        server.stop();
    }

    // Takes a plugin jar or class folder holding plugin.yml, registers its commands and permissions, then enables it.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Cannot create the main class of " + name, exception);
        }
        plugin.init(this, name, new File(root, "plugins/" + name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, spec) -> {
            PluginCommand command = new PluginCommand(String.valueOf(spec.getOrDefault("usage", "/<command>")), plugin);
            commands.put(label.toLowerCase(Locale.ROOT), command);
            for (Object alias : (List<Object>) spec.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
            }
        });
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((permission, spec) -> permissionDefaults.put(permission, String.valueOf(spec.get("default"))));
        plugins.add(plugin);
        // Bukkit's PluginManager.loadPlugin only loads a plugin; this also enables it right away.
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    // Closes every open view, disables the plugins in reverse order, waits for async tasks and saves the worlds.
    public void stop() throws IOException {
        players.values().forEach(Player::closeInventory);
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        scheduler.awaitTasks();
        for (World world : worlds.values()) {
            world.save();
        }
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // The last word may be empty, as when a player has just typed a space.
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin().isEnabled() ? command : null;
    }

    public boolean isGrantedByDefault(String permission) {
        return "true".equals(permissionDefaults.get(permission));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    // Returns the player of that name, joining them on first use.
    public Player join(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    public World getWorld(String name) {
        // An unknown name creates a world here, whereas Bukkit's getWorld returns null for a world
        // that is not loaded.
        return worlds.computeIfAbsent(name, folder -> new World(new File(root, folder)));
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }

    public boolean addRecipe(ShapedRecipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    // Crafts a 3x3 grid, given row by row; null when no recipe matches.
    public ItemStack craftItem(ItemStack[] matrix) {
        for (ShapedRecipe recipe : recipes.values()) {
            if (recipe.matches(matrix)) {
                return recipe.getResult();
            }
        }
        return null;
    }
}
