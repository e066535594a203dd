/*
 * Keeps every player's stored inventory in one in-memory YAML document read from storage.yml,
 * keyed "inventories.<uuid>.<slot>". load must run before loadContents or saveContents, because
 * both use the document field. saveContents updates the document and then schedules a full-file
 * save through PlugIo.scheduleDiskIo. flushSynchronously saves on the calling thread. Each read,
 * write and save of the document holds ioLock.
 */
package one.barni.extraenderchest;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

final class ExtraChestStorage {

    private final JavaPlugin plugin;
    private final Path storageFile;
    private final int slotCount;
    private final Object ioLock = new Object();
    private YamlConfiguration yamlConfiguration;

    ExtraChestStorage(JavaPlugin plugin, int slots) {
        // Accepts 9, 18, …, 54, which matches rows 1 to 6 from guiSlots; 27 passes, while 30 fails
        // the multiple-of-nine test.
        if (slots < 9 || slots > 54 || slots % 9 != 0) {
            throw new IllegalArgumentException("gui.rows must imply 9–54 slots in steps of nine");
        }
        this.plugin = plugin;
        this.slotCount = slots;
        this.storageFile = plugin.getDataFolder().toPath().resolve("storage.yml");
    }

    int getSlotCount() {
        return slotCount;
    }

    void load() {
        synchronized (ioLock) {
            yamlConfiguration = YamlConfiguration.loadConfiguration(storageFile.toFile());
        }
    }

    ItemStack[] loadContents(UUID uuid) {
        synchronized (ioLock) {
            ItemStack[] contents = new ItemStack[slotCount];
            String base = "inventories." + uuid;

            for (int i = 0; i < slotCount; i++) {
                ItemStack stack = yamlConfiguration.getItemStack(base + "." + i);
                // An empty slot stays null; a filled one is cloned, so changes in the live
                // inventory do not touch the document's stack.
                contents[i] = stack != null ? stack.clone() : null;
            }
            return contents;
        }
    }

    void saveContents(UUID uuid, ItemStack[] contents) {
        if (contents.length != slotCount) {
            throw new IllegalArgumentException("Unexpected inventory size");
        }

        String base = "inventories." + uuid;

        synchronized (ioLock) {
            for (int i = 0; i < slotCount; i++) {
                ItemStack stack = contents[i];
                // Null or air slots are set to null, which removes the key, so an item saved
                // earlier in that slot does not come back.
                if (stack == null || stack.getType().isAir()) {
                    yamlConfiguration.set(base + "." + i, null);
                } else {
                    yamlConfiguration.set(base + "." + i, stack.clone());
                }
            }
        }
        // Scheduled after the lock is released; the task takes the lock again and writes the whole
        // document as it is when the task runs.
        PlugIo.scheduleDiskIo(plugin, this::persistToDisk);
    }

    /** Synchronously persists storage on the calling thread. */
    void flushSynchronously() {
        synchronized (ioLock) {
            persistToDiskInternalUnsafe();
        }
    }

    private void persistToDisk() {
        synchronized (ioLock) {
            persistToDiskInternalUnsafe();
        }
    }

    /**
     * The caller must hold ioLock; both callers do.
     */
    private void persistToDiskInternalUnsafe() {
        try {
            yamlConfiguration.save(storageFile.toFile());
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not persist extra ender chest inventories.", exception);
        }
    }
}
