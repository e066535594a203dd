/*
 * Lets players with the use permission open their own stored inventory in two ways: by
 * right-clicking a registered block of the configured result material, or by right-clicking air
 * while holding a tagged item. Placing a tagged item registers the placed block, and breaking a
 * registered block unregisters it. Each inventory opened here is mapped to its owner in
 * openInventories. On close, the mapping is removed and the inventory's slots are written back
 * through storage.saveContents.
 */
package one.barni.extraenderchest;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class ExtraChestListener implements Listener {

    private final ExtraEnderchestConfig cfg;
    private final TaggedExtraChestItem tagged;
    private final ExtraChestStorage storage;
    private final ExtraChestBlockRegistry registry;
    /**
     * Identity map keyed by the Inventory object itself, so a close matches only the exact
     * inventory made in openInventory, whatever its equals does; onClose removes each entry.
     */
    private final Map<Inventory, UUID> openInventories = new IdentityHashMap<>();

    ExtraChestListener(
            ExtraEnderchestConfig cfg,
            TaggedExtraChestItem tagged,
            ExtraChestStorage storage,
            ExtraChestBlockRegistry registry) {
        this.cfg = cfg;
        this.tagged = tagged;
        this.storage = storage;
        this.registry = registry;
    }

    /** Not ignoreCancelled: air clicks arrive cancelled, so only block clicks honour the flag. */
    @EventHandler(priority = EventPriority.HIGH)
    void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission(cfg.permissionUse())) {
            return;
        }

        Material resultMaterial = tagged.resultMaterial();

        Action action = event.getAction();

        // The block branch always returns, so a block click never falls through to the held-item
        // check.
        if (action == Action.RIGHT_CLICK_BLOCK) {
            Block block = event.getClickedBlock();
            // All four checks must pass: no earlier handler cancelled the click, a block is
            // present, its type is the result material, and the registry holds its key. Cancelling
            // stops the normal block interaction, such as opening a real ender chest.
            if (!event.isCancelled() && block != null && block.getType() == resultMaterial && registry.contains(block)) {
                event.setCancelled(true);
                openInventory(player);
            }
            return;
        }

        if (action == Action.RIGHT_CLICK_AIR) {
            ItemStack inHand = handStack(event);
            if (tagged.isTagged(inHand)) {
                // Cancelling stops the held item's normal right-click use.
                event.setCancelled(true);
                openInventory(player);
            }
        }
    }

    private static ItemStack handStack(PlayerInteractEvent event) {
        // getHand can be null, so the code falls back to the main hand.
        EquipmentSlot hand = event.getHand() != null
                ? event.getHand()
                : EquipmentSlot.HAND;
        Player player = event.getPlayer();
        return hand == EquipmentSlot.OFF_HAND
                ? player.getInventory().getItemInOffHand()
                : player.getInventory().getItemInMainHand();
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    void onPlace(BlockPlaceEvent event) {
        // The cheap material check comes first, so most placements leave before the permission and
        // item checks.
        if (event.getBlockPlaced().getType() != tagged.resultMaterial()) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.hasPermission(cfg.permissionUse())) {
            return;
        }
        EquipmentSlot hand = event.getHand() != null ? event.getHand() : EquipmentSlot.HAND;
        // Reads the stack in the hand that placed the block; untagged items of the same material
        // are never registered.
        ItemStack used = player.getInventory().getItem(hand);
        if (!tagged.isTagged(used)) {
            return;
        }
        registry.register(event.getBlockPlaced());
    }

    /**
     * MONITOR with ignoreCancelled runs after other handlers and only when the break goes ahead,
     * so the registry drops only blocks that are really broken.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();

        // The type check skips building a key for most blocks.
        if (block.getType() != tagged.resultMaterial()) {
            return;
        }
        if (!registry.contains(block)) {
            return;
        }

        registry.unregister(block);
    }

    @EventHandler(ignoreCancelled = true)
    void onClose(InventoryCloseEvent event) {
        Inventory inventory = event.getInventory();
        // remove returns null for any inventory not opened here, which ends close handling for all
        // other inventories.
        UUID owner = openInventories.remove(inventory);
        if (owner == null) {
            return;
        }

        // Copies slots 0 to slotCount-1 into an array of exactly slotCount entries, which
        // saveContents checks for.
        ItemStack[] contents = new ItemStack[storage.getSlotCount()];
        for (int i = 0; i < storage.getSlotCount(); i++) {
            contents[i] = inventory.getItem(i);
        }
        storage.saveContents(owner, contents);
    }

    private void openInventory(Player player) {
        if (!player.hasPermission(cfg.permissionUse())) {
            return;
        }

        UUID owner = player.getUniqueId();

        // There is no holder; the size comes from storage and the title from config, so the size
        // matches loadContents' array length.
        Inventory inventory = Bukkit.createInventory(
                null,
                storage.getSlotCount(),
                cfg.guiTitle());

        inventory.setContents(storage.loadContents(owner));

        // The mapping is added before the inventory opens, so it already exists when the close
        // event arrives.
        openInventories.put(inventory, owner);

        player.openInventory(inventory);
    }
}
