// Stand-in for the Paper API: a plugin's command with its executor and completer.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage, Plugin plugin) {
        super(usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /**
     * Unlike Paper, this skips the enabled and permission checks and lets executor exceptions
     * through unwrapped.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor.onCommand(sender, this, label, args)) {
            return true;
        }
        sender.sendMessage(Component.text(getUsage().replace("<command>", label)));
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
