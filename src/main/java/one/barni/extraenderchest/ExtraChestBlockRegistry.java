/*
 * Tracks which placed blocks count as extra-chest blocks, storing each one as a "worldUid:x:y:z"
 * string in a concurrent set that is saved as the "blocks" list in blocks.yml. load replaces the
 * set with the file's list. register and unregister change the set, then copy it under ioLock and
 * pass the copy to PlugIo.scheduleDiskIo for writing. flushSynchronously writes the same kind of
 * copy directly on the calling thread.
 */
package one.barni.extraenderchest;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

final class ExtraChestBlockRegistry {

    private final JavaPlugin plugin;
    private final Path blocksFile;
    private final Object ioLock = new Object();
    /**
     * Concurrent key set, so contains can read it without taking ioLock; the lock only guards
     * whole-set copies and replacement.
     */
    private final Set<String> keys = ConcurrentHashMap.newKeySet();

    ExtraChestBlockRegistry(JavaPlugin plugin) {
        this.plugin = plugin;
        this.blocksFile = plugin.getDataFolder().toPath().resolve("blocks.yml");
    }

    /**
     * A block at 10, 64, -3 in a world whose UID is u gives "u:10:64:-3". contains, register,
     * unregister and the saved file all use this format, so changing it leaves the stored entries
     * unmatched.
     */
    static String key(Block block) {
        UUID worldUid = block.getWorld().getUID();
        return new StringBuilder()
                .append(worldUid)
                .append(':')
                .append(block.getX())
                .append(':')
                .append(block.getY())
                .append(':')
                .append(block.getZ())
                .toString();
    }

    boolean contains(Block block) {
        return keys.contains(key(block));
    }

    void register(Block block) {
        keys.add(key(block));
        triggerSaveSnapshot();
    }

    void unregister(Block block) {
        keys.remove(key(block));
        triggerSaveSnapshot();
    }

    void load() {
        YamlConfiguration raw = YamlConfiguration.loadConfiguration(blocksFile.toFile());
        synchronized (ioLock) {
            // Clear and refill happen under the lock, so a snapshot never copies the set between
            // the two steps; a missing "blocks" list gives an empty list and an empty set.
            keys.clear();
            keys.addAll(raw.getStringList("blocks"));
        }
    }

    /** Writes a snapshot of the current block set to disk on the calling thread. */
    void flushSynchronously() {
        final List<String> snapshot;
        synchronized (ioLock) {
            // The copy is taken under the lock, so the save writes a fixed list even while
            // register or unregister run.
            snapshot = new ArrayList<>(keys);
        }
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("blocks", snapshot);
        try {
            yaml.save(blocksFile.toFile());
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not persist extra ender chest block locations.", exception);
        }
    }

    private void triggerSaveSnapshot() {
        final List<String> snapshot;
        synchronized (ioLock) {
            // The snapshot is taken at the moment of the change, so each scheduled write carries
            // the set as it stood after that change.
            snapshot = new ArrayList<>(keys);
        }
        PlugIo.scheduleDiskIo(plugin, () -> persistSnapshot(snapshot));
    }

    private void persistSnapshot(List<String> snapshot) {
        // A fresh document is built each time, so the whole file is rewritten with only the
        // "blocks" key.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("blocks", snapshot);
        try {
            yaml.save(blocksFile.toFile());
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not persist extra ender chest block locations.", exception);
        }
    }
}
