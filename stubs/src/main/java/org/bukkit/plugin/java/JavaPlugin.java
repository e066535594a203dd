// Stand-in for the Paper API: base of a plugin's main class, given its server, data folder and logger on load.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;

    public final void init(Server owner, String pluginName, File folder) {
        server = owner;
        name = pluginName;
        dataFolder = folder;
        logger = Logger.getLogger(pluginName);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /**
     * Paper lower-cases the name and also tries the plugin-prefixed form; here the name must match
     * exactly.
     */
    public final PluginCommand getCommand(String command) {
        PluginCommand found = server.getPluginCommand(command);
        return found != null && found.getPlugin() == this ? found : null;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }
}
