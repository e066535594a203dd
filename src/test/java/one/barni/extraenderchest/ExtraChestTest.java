/*
 * Drives the plugin's chest features by firing Bukkit events through the server's plugin manager,
 * the way a player placing, clicking and breaking blocks would. Before each test a fresh server
 * starts in a temporary folder, one player joins and the "world" world is fetched. A cancelled
 * interact event is how the tests tell that the plugin handled the click and opened its own
 * 54-slot GUI. Saved state is checked by waiting for scheduled tasks and then reading blocks.yml
 * and storage.yml from the plugin's data folder.
 */
package one.barni.extraenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Place, open, keep, break and restart, as a player's actions fire them. */
final class ExtraChestTest extends StandInServerTest {

    /**
     * The player for every test, joined anew after each start; inventory slot 0 is what the tests
     * treat as the main hand.
     */
    private Player alice;
    private World world;

    @BeforeEach
    void join() throws IOException {
        // The server must exist before anyone can join, so start comes first.
        start();
        alice = server.join("alice");
        world = server.getWorld("world");
    }

    /**
     * Puts the item in slot 0 and sets the block to the item's material before firing
     * BlockPlaceEvent with HAND. The plugin can then read the placed item from the hand to decide
     * whether the block is one of its chests. Every block sits at y 64, z -3, so x alone tells the
     * blocks apart.
     */
    private Block place(ItemStack inHand, int x) {
        alice.getInventory().setItem(0, inHand);
        Block block = world.getBlockAt(x, 64, -3);
        block.setType(inHand.getType());
        server.getPluginManager().callEvent(new BlockPlaceEvent(block, alice, EquipmentSlot.HAND));
        return block;
    }

    /**
     * callEvent hands back the same event, so callers can read isCancelled after the plugin's
     * listeners have run.
     */
    private PlayerInteractEvent click(Player player, Action action, Block block, EquipmentSlot hand) {
        return server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, block, hand));
    }

    private String savedBlocks() throws IOException {
        // Waits for queued tasks so that any write to blocks.yml has finished before the file is
        // read.
        server.getScheduler().awaitTasks();
        return Files.readString(data("blocks.yml"));
    }

    @Test
    void placingTaggedItemRegistersBlockButPlainOneDoesNot() throws IOException {
        place(craftDefault(), 10);
        place(new ItemStack(Material.ENDER_CHEST), 20);

        String blocks = savedBlocks();
        // A registered block is stored as world UID, x, y and z joined by colons, for example
        // "<uid>:10:64:-3".
        assertTrue(blocks.contains(world.getUID() + ":10:64:-3"), blocks);
        // The untagged ender chest at x 20 must leave no entry at all.
        assertFalse(blocks.contains(":20:64:-3"), blocks);
    }

    @Test
    void rightClickOnRegisteredBlockOpensOwnGuiOnly() throws IOException {
        Block chest = place(craftDefault(), 10);
        Block plain = place(new ItemStack(Material.ENDER_CHEST), 20);

        // An ordinary ender chest is left to normal handling: the event stays uncancelled and no
        // view opens.
        assertFalse(click(alice, Action.RIGHT_CLICK_BLOCK, plain, EquipmentSlot.HAND).isCancelled());
        assertNull(alice.getOpenInventory());

        // A block click that another plugin has cancelled, such as a protected area, opens nothing.
        PlayerInteractEvent denied = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND);
        denied.setCancelled(true);
        server.getPluginManager().callEvent(denied);
        assertNull(alice.getOpenInventory());

        // For a registered block the plugin cancels the click and opens its GUI; the default 6
        // rows give 6 × 9 = 54 slots.
        assertTrue(click(alice, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND).isCancelled());
        assertEquals("Extra Ender Chest", PlainTextComponentSerializer.plainText().serialize(alice.getOpenInventory().title()));
        assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());
    }

    @Test
    void withoutUsePermissionNothingOpens() throws IOException {
        Block chest = place(craftDefault(), 10);
        // Swaps the use permission for a node nobody holds, and the reload makes the plugin read
        // it.
        editConfig("use: extraenderchest.use", "use: nobody.has.this");
        server.dispatchCommand(server.getConsoleSender(), "eec reload");

        assertFalse(click(alice, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND).isCancelled());
        // An air click with the tagged item is refused as well, so neither way of opening bypasses
        // the permission.
        click(alice, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        assertNull(alice.getOpenInventory());
    }

    @Test
    void rightClickInAirOpensWithTaggedItemInEitherHand() {
        alice.getInventory().setItem(0, new ItemStack(Material.ENDER_CHEST));
        click(alice, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        // An untagged ender chest in the hand opens nothing on an air click.
        assertNull(alice.getOpenInventory());

        // Air clicks arrive cancelled, as on Paper; the tagged item still opens the GUI.
        alice.getInventory().setItem(0, craftDefault());
        click(alice, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());
        // Closing first makes the next assertion see a newly opened view, not the one left over.
        alice.closeInventory();

        // Emptying the main hand leaves the off hand as the only place that holds the tagged item.
        alice.getInventory().setItem(0, null);
        alice.getInventory().setItemInOffHand(craftDefault());
        click(alice, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.OFF_HAND);
        assertEquals(54, alice.getOpenInventory().getTopInventory().getSize());
    }

    @Test
    void closingSavesContentsPerPlayer() throws IOException {
        alice.getInventory().setItem(0, craftDefault());
        click(alice, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        alice.getOpenInventory().getTopInventory().setItem(3, new ItemStack(Material.DIAMOND, 5));
        alice.closeInventory();
        server.getScheduler().awaitTasks();
        // Closing the GUI writes storage.yml under the player's UUID, once the queued task has
        // run.
        assertTrue(Files.readString(data("storage.yml")).contains(alice.getUniqueId() + ""));

        click(alice, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        ItemStack kept = alice.getOpenInventory().getTopInventory().getItem(3);
        // Reopening shows the same stack in slot 3: 5 diamonds.
        assertEquals(Material.DIAMOND, kept.getType());
        assertEquals(5, kept.getAmount());

        Player bob = server.join("bob");
        bob.getInventory().setItem(0, craftDefault());
        click(bob, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        // A second player gets separate, empty storage, so slot 3 is null for them.
        assertNull(bob.getOpenInventory().getTopInventory().getItem(3));
    }

    @Test
    void breakingUnregistersBlock() throws IOException {
        Block chest = place(craftDefault(), 10);
        server.getPluginManager().callEvent(new BlockBreakEvent(chest));

        // The break removes the entry, and a later click on that block is no longer handled.
        assertFalse(savedBlocks().contains(":10:64:-3"));
        assertFalse(click(alice, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND).isCancelled());
    }

    @Test
    void blockAndContentsSurviveRestart() throws IOException {
        place(craftDefault(), 10);
        click(alice, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        alice.getOpenInventory().getTopInventory().setItem(0, craftDefault());
        // Stopping closes the open GUI, which saves its contents, and disables the plugin, which
        // unregisters the recipe; that is why craftDefault is null afterwards.
        server.stop();
        assertNull(craftDefault());
        assertTrue(savedBlocks().contains(":10:64:-3"));

        // The new server reuses the same folder, so the world reloads the block from level.yml
        // with the same UID and the plugin reloads blocks.yml.
        start();
        Player again = server.join("alice");
        Block chest = server.getWorld("world").getBlockAt(10, 64, -3);
        assertTrue(click(again, Action.RIGHT_CLICK_BLOCK, chest, EquipmentSlot.HAND).isCancelled());
        Inventory gui = again.getOpenInventory().getTopInventory();
        // Takes the item that was crafted before the restart and stored in slot 0, to show that
        // its tag still opens the GUI after the restart.
        again.getInventory().setItem(0, gui.getItem(0));
        again.closeInventory();
        click(again, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        assertEquals(54, again.getOpenInventory().getTopInventory().getSize());
    }
}
