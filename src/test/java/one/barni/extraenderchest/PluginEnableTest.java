/*
 * Checks what enabling the plugin does. A clean start copies the bundled config.yml unchanged into
 * the data folder and registers the crafting recipe and both command names. An unknown material or
 * an invalid row count leaves the plugin disabled and keeps the admin's edited file as it was.
 */
package one.barni.extraenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

final class PluginEnableTest extends StandInServerTest {

    @Test
    void enableCopiesConfigAndRegistersRecipeAndCommand() throws IOException {
        JavaPlugin plugin = start();

        assertTrue(plugin.isEnabled());
        // The copied config must match the bundled one exactly, text for text.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(data("config.yml")));
        // A non-null result for the default grid shows that the recipe was registered.
        assertEquals(Material.ENDER_CHEST, craftDefault().getType());
        assertNotNull(server.getPluginCommand("extraenderchest"));
        // Both the main label and the short alias must resolve to a command.
        assertNotNull(server.getPluginCommand("eec"));
    }

    @Test
    void invalidConfigOrRowsDisablesAndExistingConfigIsKept() throws IOException {
        // The edit is written before start, so the plugin finds an existing config and must not
        // replace it with the default.
        editConfig("B: ENDER_CHEST", "B: NO_SUCH_BLOCK");
        assertFalse(start().isEnabled());
        assertTrue(Files.readString(data("config.yml")).contains("NO_SUCH_BLOCK"));
        // On this server a disabled plugin's commands resolve to null.
        assertNull(server.getPluginCommand("eec"));
        // Stopping disables the first instance before the next start builds a new server on the
        // same folder.
        server.stop();

        editConfig("B: NO_SUCH_BLOCK", "B: ENDER_CHEST");
        // The material is fixed again so that only the row count is wrong; 7 is refused, while the
        // default 6 gives 54 slots.
        editConfig("rows: 6", "rows: 7");
        assertFalse(start().isEnabled());
        // No recipe is registered when enabling fails.
        assertNull(craftDefault());
    }
}
