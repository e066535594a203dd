// Stand-in for the Paper API: a world whose UID and placed blocks are kept in <name>/level.yml.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Bukkit's World is backed by the server's chunk storage; this one keeps only block types in a map
 * and writes them to level.yml when the server stops.
 */
public final class World {

    private final File levelFile;
    private final UUID uid;
    private final Map<String, Block> blocks = new HashMap<>();

    World(File folder) {
        levelFile = new File(folder, "level.yml");
        YamlConfiguration level = YamlConfiguration.loadConfiguration(levelFile);
        String stored = level.getString("uid");
        uid = stored == null ? UUID.randomUUID() : UUID.fromString(stored);
        for (String entry : level.getStringList("blocks")) {
            String[] parts = entry.split(",");
            getBlockAt(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                    .setType(Material.valueOf(parts[3]));
        }
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, position -> new Block(this, x, y, z));
    }

    void save() throws IOException {
        YamlConfiguration level = new YamlConfiguration();
        level.set("uid", uid.toString());
        level.set("blocks", blocks.entrySet().stream()
                .filter(entry -> !entry.getValue().getType().isAir())
                .map(entry -> entry.getKey() + "," + entry.getValue().getType())
                .toList());
        level.save(levelFile);
    }
}
