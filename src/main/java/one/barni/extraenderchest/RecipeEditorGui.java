/*
 * Builds and syncs a 54-slot recipe editor inventory. Gray filler panes fill every slot except
 * nine craft slots and four control slots, and the craft slots mirror the configured 3×3 recipe.
 * Grid cells map to slots in row-major order, so cell [r][c] uses CRAFT_SLOTS[r*3+c]; open and
 * refillFromConfig write through this mapping and readGrid reads back through it. The editor
 * listener relies on isCraftSlot and the SLOT_ constants to decide which clicks are allowed.
 */
package one.barni.extraenderchest;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Ingame crafting table UI sync: 3×3 grid in the slots listed in {@code CRAFT_SLOTS}. */

final class RecipeEditorGui {

    private RecipeEditorGui() {
    }

    /**
     * In a 9-wide inventory the slot index is row*9+column, so these slots cover rows 1–3 and
     * columns 2–4. For example, 20 = 2*9+2 is the grid's middle-left cell.
     */
    static final int[] CRAFT_SLOTS = {11, 12, 13, 20, 21, 22, 29, 30, 31};
    static final int SLOT_HELP = 4;
    static final int SLOT_RESET = 45;
    static final int SLOT_SAVE = 49;
    /**
     * Slot 4 is the middle of the top row; 45, 49 and 53 are the left, middle and right of the
     * bottom row.
     */
    static final int SLOT_CLOSE = 53;

    static void open(Player player, ExtraEnderchestPlugin plugin) {
        ExtraEnderchestConfig cfg = plugin.config();
        // The holder is created first so createInventory can record it, then the inventory is
        // attached so getInventory returns the same inventory.
        RecipeEditorHolder holder = new RecipeEditorHolder(player.getUniqueId());
        Inventory inv = plugin.getServer().createInventory(holder, 54, cfg.editorTitle());
        holder.attachInventory(inv);
        filler(inv);

        // materialsFromRecipe throws on a malformed configured shape, and that exception leaves
        // open before anything is shown to the player.
        Material[][] grid = RecipeRegistrator.materialsFromRecipe(cfg);
        int idx = 0;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Material m = grid[r][c];
                int craftSlot = CRAFT_SLOTS[idx++];
                inv.setItem(craftSlot, m != null && !m.isAir() ? new ItemStack(m, 1) : new ItemStack(Material.AIR));
            }
        }

        inv.setItem(SLOT_HELP, helpBook(cfg));
        inv.setItem(SLOT_RESET, labelButton(Material.ORANGE_STAINED_GLASS_PANE, "Reset from config", NamedTextColor.GOLD));
        inv.setItem(SLOT_SAVE, labelButton(Material.LIME_STAINED_GLASS_PANE, "Save recipe", NamedTextColor.GREEN));
        inv.setItem(SLOT_CLOSE, labelButton(Material.RED_STAINED_GLASS_PANE, "Discard", NamedTextColor.RED));

        player.openInventory(inv);
    }

    static Material[][] readGrid(Inventory top) {
        Material[][] grid = new Material[3][3];
        int idx = 0;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                ItemStack stack = top.getItem(CRAFT_SLOTS[idx++]);
                // Stack amounts are ignored, so a slot holding five iron counts as one iron cell;
                // empty slots become AIR.
                grid[r][c] = stack == null || stack.getType().isAir() ? Material.AIR : stack.getType();
            }
        }
        return grid;
    }

    static void refillFromConfig(Player player, ExtraEnderchestConfig cfg, Inventory top) {
        Material[][] grid = RecipeRegistrator.materialsFromRecipe(cfg);
        int idx = 0;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Material m = grid[r][c];
                // materialsFromRecipe fills every cell with AIR or a non-null material, so m is
                // never null here.
                top.setItem(CRAFT_SLOTS[idx++], !m.isAir() ? new ItemStack(m, 1) : new ItemStack(Material.AIR));
            }
        }
        // Resends the player's view so the replaced craft slots show at once.
        player.updateInventory();
    }

    static boolean isCraftSlot(int rawSlot, boolean top) {
        // Raw slot numbers in the player's own inventory can equal craft slot numbers, so only
        // clicks in the top inventory count.
        if (!top) {
            return false;
        }
        for (int cs : CRAFT_SLOTS) {
            if (cs == rawSlot) {
                return true;
            }
        }
        return false;
    }

    private static void filler(Inventory inv) {
        ItemStack pane = pane(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) {
            boolean craft = false;
            for (int cs : CRAFT_SLOTS) {
                if (cs == i) {
                    craft = true;
                }
            }
            if (craft || i == SLOT_HELP || i == SLOT_RESET || i == SLOT_SAVE || i == SLOT_CLOSE) {
                continue;
            }
            // Each slot gets its own clone instead of sharing one stack instance.
            inv.setItem(i, pane.clone());
        }
    }

    private static ItemStack pane(Material mat) {
        ItemStack p = new ItemStack(mat);
        ItemMeta meta = p.getItemMeta();
        // A one-space name makes hovering over a filler pane show a blank label.
        meta.displayName(Component.text(" "));
        p.setItemMeta(meta);
        return p;
    }

    private static ItemStack labelButton(Material mat, String label, NamedTextColor color) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        meta.displayName(Component.text(label).color(color).decoration(TextDecoration.ITALIC, false));
        it.setItemMeta(meta);
        return it;
    }

    private static ItemStack helpBook(ExtraEnderchestConfig cfg) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        ItemMeta meta = book.getItemMeta();
        meta.displayName(Component.text("Recipe editor").color(NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
        List<Component> lore = new ArrayList<>(cfg.editorHelpLinesAsComponents());
        // Lore stays unset when the config supplies no help lines.
        if (!lore.isEmpty()) {
            meta.lore(lore);
        }
        book.setItemMeta(meta);
        return book;
    }
}
