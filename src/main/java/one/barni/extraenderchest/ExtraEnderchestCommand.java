/*
 * Handles the plugin command with two subcommands, both needing the admin permission: reload (or
 * "r") calls plugin.tryReload and reports the result, and recipe opens RecipeEditorGui for a
 * player. Reply text comes from the messages section of the config. Tab completion offers the
 * subcommand names only to players who hold the admin permission.
 */
package one.barni.extraenderchest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

final class ExtraEnderchestCommand implements CommandExecutor, TabCompleter {

    /**
     * Tab suggestions only; "r" is accepted but never suggested.
     */
    private static final List<String> SUBS = Arrays.asList("reload", "recipe");

    private final ExtraEnderchestPlugin plugin;

    ExtraEnderchestCommand(ExtraEnderchestPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        var cfg = plugin.config();
        // With no arguments it shows usage text and returns true, so the server adds no usage
        // message of its own.
        if (args.length == 0) {
            sender.sendMessage(
                    Component.empty()
                            .append(Component.text("Use ", NamedTextColor.GRAY))
                            .append(Component.text("/" + label + " reload", NamedTextColor.WHITE))
                            .append(Component.text(" or ", NamedTextColor.GRAY))
                            .append(Component.text("/" + label + " recipe", NamedTextColor.WHITE))
                            .append(Component.text(".", NamedTextColor.GRAY)));
            return true;
        }

        // Lower-cased with the ROOT locale, so "RELOAD" matches whatever the server locale is.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("reload") || sub.equals("r")) {
            if (!sender.hasPermission(cfg.permissionAdmin())) {
                sender.sendMessage(cfg.miniMessageCfg("admin-only"));
                return true;
            }
            if (plugin.tryReload()) {
                sender.sendMessage(cfg.miniMessageCfg("reload-success"));
            } else {
                // The message only points to the console; tryReload's failure details are not
                // shown to the sender.
                sender.sendMessage(cfg.miniMessageCfg("reload-failure-prefix")
                        .append(Component.text("(see console)")));
            }
            return true;
        }
        if (sub.equals("recipe")) {
            if (sender instanceof Player player) {
                if (!player.hasPermission(cfg.permissionAdmin())) {
                    player.sendMessage(cfg.miniMessageCfg("admin-only"));
                    return true;
                }
                RecipeEditorGui.open(player, plugin);
                return true;
            }
            // Non-player senders get a plain reply, because the editor is opened for a Player.
            sender.sendMessage(Component.text("Open the recipe editor in-game.", NamedTextColor.RED));
            return true;
        }
        // Unknown subcommands return false, so the server shows the command's usage.
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (sender instanceof Player player) {
            var cfg = plugin.config();
            if (!player.hasPermission(cfg.permissionAdmin())) {
                return List.of();
            }
            if (args.length == 1) {
                ArrayList<String> out = new ArrayList<>();
                // Adds the SUBS entries that start with the typed text: "re" gives both, "rel"
                // gives only reload.
                StringUtil.copyPartialMatches(args[0].toLowerCase(Locale.ROOT), SUBS, out);
                Collections.sort(out);
                return out;
            }
        }
        // Non-players and arguments after the first get no suggestions.
        return List.of();
    }
}
