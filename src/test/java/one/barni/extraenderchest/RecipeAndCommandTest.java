/*
 * Tests the /eec command (also reachable as /extraenderchest), its reload and recipe subcommands,
 * tab completion and the recipe editor GUI. They dispatch command lines and fire inventory click
 * and drag events as an operator and as a plain player. A sender's reply is read as the last
 * message it received. Recipe changes are checked by crafting 3×3 grids through the server and by
 * reading config.yml.
 */
package one.barni.extraenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Crafting, /eec and the recipe editor, as players and the console use them. */
final class RecipeAndCommandTest extends StandInServerTest {

    /**
     * Made an operator in join; admin-only actions are expected to work for this player and to be
     * refused for guest.
     */
    private Player admin;
    private Player guest;

    @BeforeEach
    void join() throws IOException {
        start();
        admin = server.join("admin");
        admin.setOp(true);
        guest = server.join("guest");
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Expects at least one message; an empty list would make get(-1) throw
     * IndexOutOfBoundsException.
     */
    private static String last(CommandSender sender) {
        List<String> received = sender.receivedMessages();
        return received.get(received.size() - 1);
    }

    private String run(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
        return last(sender);
    }

    /**
     * True means the plugin blocked the click or drag.
     */
    private boolean cancelled(Event event) {
        return server.getPluginManager().callEvent(event).isCancelled();
    }

    private InventoryView openEditor() {
        server.dispatchCommand(admin, "eec recipe");
        return admin.getOpenInventory();
    }

    /**
     * Clears every grid slot before filling only the given ones, so calling it with no slots just
     * empties the grid.
     */
    private void fillGrid(Inventory editor, Material material, int... slots) {
        for (int slot : RecipeEditorGui.CRAFT_SLOTS) {
            editor.setItem(slot, null);
        }
        for (int slot : slots) {
            editor.setItem(slot, new ItemStack(material));
        }
    }

    /**
     * Cells 0 to 8 run row by row, so cells 0, 3 and 6 form the left column.
     */
    private ItemStack craft(Material material, int... cells) {
        ItemStack[] grid = new ItemStack[9];
        for (int cell : cells) {
            grid[cell] = new ItemStack(material);
        }
        return server.craftItem(grid);
    }

    @Test
    void defaultRecipeCraftsNamedTaggedItemAndDisabledRecipeNone() throws IOException {
        ItemMeta meta = craftDefault().getItemMeta();
        assertEquals("Extra Ender Chest", plain(meta.displayName()));
        assertEquals("Place it or right-click the air to open your own storage.", plain(meta.lore().get(0)));

        // With the recipe disabled, the reload unregisters it and the default grid crafts nothing.
        editConfig("enabled: true", "enabled: false");
        run(admin, "eec reload");
        assertNull(craftDefault());
    }

    @Test
    void usageForNoArgumentAndUnknownSubcommand() {
        // With no argument, the usage text repeats the label the sender typed.
        assertEquals("Use /eec reload or /eec recipe.", run(guest, "eec"));
        assertEquals("Use /extraenderchest reload or /extraenderchest recipe.", run(guest, "extraenderchest"));
        // An unknown subcommand gets the usage string declared for the command.
        assertEquals("/eec [reload|recipe]", run(guest, "eec foo"));
    }

    @Test
    void reloadRereadsConfigForAdminsAndConsoleOnly() throws IOException {
        List<String> logged = new ArrayList<>();
        // Collects the plugin logger's messages so the test can check what the reload logged.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("ExtraEnderchest").addHandler(handler);
        try {
            editConfig("B: ENDER_CHEST", "B: DIAMOND");
            editConfig("rows: 6", "rows: 3");
            assertEquals("ExtraEnderchest reloaded.", run(admin, "eec reload"));
            // After the reload a diamond centre crafts and an ender chest centre no longer does.
            assertNull(craftDefault());
            assertNotNull(craftAround(Material.DIAMOND));
            // A changed row count is only logged as needing a restart; open and future GUIs keep
            // the old size until then.
            assertTrue(logged.stream().anyMatch(line -> line.contains("restart for new size")), logged.toString());

            // "rows: [" is malformed YAML, so the next reload fails and reports only that details
            // are in the console.
            editConfig("rows: 3", "rows: [");
            // "eec r" is expected to act as reload too.
            assertEquals("Reload failed: (see console)", run(server.getConsoleSender(), "eec r"));
            assertEquals("You do not have permission to do that.", run(guest, "eec reload"));
        } finally {
            // Removing the handler in finally keeps it from collecting messages in later tests,
            // even when an assertion fails.
            Logger.getLogger("ExtraEnderchest").removeHandler(handler);
        }
    }

    @Test
    void recipeOpensEditorForAdminPlayersOnly() {
        // The console has no inventory, so it is told to use the command in game.
        assertEquals("Open the recipe editor in-game.", run(server.getConsoleSender(), "eec recipe"));
        assertEquals("You do not have permission to do that.", run(guest, "eec recipe"));
        assertNull(guest.getOpenInventory());

        InventoryView view = openEditor();
        Inventory editor = view.getTopInventory();
        assertEquals("Recipe editor", plain(view.title()));
        assertEquals(54, editor.getSize());
        // The 3×3 grid takes columns 2 to 4 of rows 1 to 3 (slots 11–13, 20–22, 29–31), and starts
        // as the default recipe: obsidian all around.
        for (int slot : new int[] {11, 12, 13, 20, 22, 29, 30, 31}) {
            assertEquals(Material.OBSIDIAN, editor.getItem(slot).getType());
        }
        // Slot 21 is the grid's centre: row 2, column 3.
        assertEquals(Material.ENDER_CHEST, editor.getItem(21).getType());
        assertEquals("Put items into the 3x3 grid.", plain(editor.getItem(4).getItemMeta().lore().get(0)));
        assertEquals(Material.WRITTEN_BOOK, editor.getItem(4).getType());
        // The buttons sit in the bottom row at its left (45), middle (49) and right (53).
        assertEquals(Material.ORANGE_STAINED_GLASS_PANE, editor.getItem(45).getType());
        assertEquals(Material.LIME_STAINED_GLASS_PANE, editor.getItem(49).getType());
        assertEquals(Material.RED_STAINED_GLASS_PANE, editor.getItem(53).getType());
    }

    @Test
    void editorLocksFillerButtonsAndOtherViewers() {
        InventoryView view = openEditor();
        // Slot 0 is filler and slot 4 is the instruction book, so both clicks are cancelled.
        assertTrue(cancelled(new InventoryClickEvent(view, 0)));
        assertTrue(cancelled(new InventoryClickEvent(view, 4)));
        assertFalse(cancelled(new InventoryClickEvent(view, 11)));
        // Raw slot 60 is past the 54 top slots, in the admin's own inventory, which stays usable.
        assertFalse(cancelled(new InventoryClickEvent(view, 60)));
        // A drag goes through only when all of its slots are grid or player slots.
        assertFalse(cancelled(new InventoryDragEvent(view, Set.of(11, 12, 60))));
        // A single filler slot, here 0, cancels the whole drag.
        assertTrue(cancelled(new InventoryDragEvent(view, Set.of(11, 0))));

        // A second player viewing the same editor inventory cannot change anything, not even grid
        // slots.
        InventoryView other = guest.openInventory(view.getTopInventory());
        assertTrue(cancelled(new InventoryClickEvent(other, 11)));
        assertTrue(cancelled(new InventoryDragEvent(other, Set.of(11))));
    }

    @Test
    void resetRefillsAndDiscardCloses() {
        InventoryView view = openEditor();
        fillGrid(view.getTopInventory(), Material.DIAMOND, 11);
        // Reset puts the default recipe back, overwriting the diamond at 11.
        cancelled(new InventoryClickEvent(view, RecipeEditorGui.SLOT_RESET));
        assertEquals(Material.OBSIDIAN, view.getTopInventory().getItem(11).getType());
        assertEquals(Material.ENDER_CHEST, view.getTopInventory().getItem(21).getType());

        // The close button shuts the editor without saving.
        cancelled(new InventoryClickEvent(view, RecipeEditorGui.SLOT_CLOSE));
        assertNull(admin.getOpenInventory());
    }

    @Test
    void saveWritesRecipeWithEmptyEdgeCellsAndRegistersIt() throws IOException {
        InventoryView view = openEditor();
        // Diamonds in the grid's left column (11, 20, 29).
        fillGrid(view.getTopInventory(), Material.DIAMOND, 11, 20, 29);
        assertTrue(cancelled(new InventoryClickEvent(view, RecipeEditorGui.SLOT_SAVE)));

        assertEquals("Recipe saved.", last(admin));
        assertNull(admin.getOpenInventory());
        String config = Files.readString(data("config.yml"));
        // Each saved shape row is "A  ", with blanks for the empty cells, and A is mapped to
        // DIAMOND.
        assertTrue(config.contains("- 'A  '") && config.contains("A: DIAMOND"), config);
        // The saved recipe is registered at once: the left column of diamonds (cells 0, 3, 6)
        // crafts an ender chest, and the old default no longer matches.
        assertEquals(Material.ENDER_CHEST, craft(Material.DIAMOND, 0, 3, 6).getType());
        assertNull(craftDefault());
        // The written config stays valid, so a reload afterwards succeeds.
        assertEquals("ExtraEnderchest reloaded.", run(admin, "eec reload"));
    }

    @Test
    void savingEmptyGridIsRefusedAndEditorStaysOpen() throws IOException {
        InventoryView view = openEditor();
        fillGrid(view.getTopInventory(), Material.AIR);
        cancelled(new InventoryClickEvent(view, RecipeEditorGui.SLOT_SAVE));

        // An empty grid is refused with a message, and nothing is written.
        assertEquals("Invalid recipe: Recipe needs at least one ingredient", last(admin));
        // The same view stays open, so the admin can fix the grid.
        assertEquals(view, admin.getOpenInventory());
        assertTrue(Files.readString(data("config.yml")).contains("B: ENDER_CHEST"));
    }

    @Test
    void tabCompletionOnlyForAdmins() {
        // Both subcommands start with "re" and come back in alphabetical order; guest gets an
        // empty list.
        assertEquals(List.of("recipe", "reload"), server.tabComplete(admin, "eec re"));
        assertEquals(List.of(), server.tabComplete(guest, "eec re"));
    }
}
