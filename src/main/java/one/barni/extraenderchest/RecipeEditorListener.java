/*
 * Keeps items in recipe editor inventories from moving anywhere except the nine craft slots, and
 * carries out the save, reset and discard controls. Both handlers recognise editor views by a
 * RecipeEditorHolder on the top inventory. They cancel every click or drag made by any player
 * other than the recorded opener. Save reads the grid, parses it into shape lines and ingredients,
 * stores them in the config and then re-registers the recipe.
 */
package one.barni.extraenderchest;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

final class RecipeEditorListener implements Listener {

    private final ExtraEnderchestPlugin plugin;

    RecipeEditorListener(ExtraEnderchestPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority with ignoreCancelled=false makes these checks run first, and they also see
     * events that other listeners have already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof RecipeEditorHolder holder)) {
            return;
        }
        if (!holder.opener.equals(player.getUniqueId())) {
            event.setCancelled(true);
            return;
        }
        int slot = event.getRawSlot();
        // Raw slots below the top size belong to the editor. Higher ones are the player's own
        // inventory, and clicks there are not cancelled.
        boolean topClicked = slot < top.getSize();
        boolean craft = RecipeEditorGui.isCraftSlot(slot, topClicked);
        boolean controls = slot == RecipeEditorGui.SLOT_SAVE
                || slot == RecipeEditorGui.SLOT_RESET
                || slot == RecipeEditorGui.SLOT_CLOSE
                || slot == RecipeEditorGui.SLOT_HELP;
        // Filler panes in the top inventory can never be taken.
        if (topClicked && !craft && !controls) {
            event.setCancelled(true);
            return;
        }
        // The help book slot counts as a control, so a click on it is cancelled and does nothing
        // else.
        if (controls && topClicked) {
            event.setCancelled(true);
            if (slot == RecipeEditorGui.SLOT_CLOSE) {
                player.closeInventory();
            } else if (slot == RecipeEditorGui.SLOT_RESET) {
                RecipeEditorGui.refillFromConfig(player, plugin.config(), top);
            } else if (slot == RecipeEditorGui.SLOT_SAVE) {
                ExtraEnderchestConfig cfg = plugin.config();
                try {
                    Material[][] grid = RecipeEditorGui.readGrid(top);
                    RecipeRegistrator.RecipeGridParseResult parsed = RecipeRegistrator.parse(grid);
                    // The config is updated before registration, so a failed registration still
                    // leaves the new recipe saved and keeps the editor open.
                    cfg.upsertRecipe(parsed.shapeLines(), parsed.ingredients());
                    if (plugin.registerRecipeNow()) {
                        player.sendMessage(cfg.miniMessageCfg("recipe-saved"));
                        player.closeInventory();
                    } else {
                        player.sendMessage(Component.text("Recipe saved but could not register (check logs).").color(NamedTextColor.GOLD));
                    }
                } catch (Exception exception) {
                    String detail = exception.getMessage() == null ? "unknown error" : exception.getMessage();
                    player.sendMessage(cfg.miniMessageCfg("recipe-invalid-prefix").append(Component.text(detail)));
                }
            }
            return;
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof RecipeEditorHolder holder)) {
            return;
        }
        if (!holder.opener.equals(player.getUniqueId())) {
            event.setCancelled(true);
            return;
        }
        for (int raw : event.getRawSlots()) {
            // A single dragged-over top slot outside the craft grid cancels the whole drag,
            // including the parts that landed in craft slots.
            if (raw < top.getSize() && !RecipeEditorGui.isCraftSlot(raw, true)) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
