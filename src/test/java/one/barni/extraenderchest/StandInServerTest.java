package one.barni.extraenderchest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a fresh folder and loads the built plugin from plugin.yml. */
abstract class StandInServerTest {

    @TempDir
    File root;
    Server server;

    JavaPlugin start() throws IOException {
        server = new Server(root);
        return server.loadPlugin(new File("target/classes"));
    }

    @AfterEach
    void stopServer() throws IOException {
        if (server != null) {
            server.stop();
        }
    }

    Path data(String file) {
        return root.toPath().resolve("plugins/ExtraEnderchest").resolve(file);
    }

    /** Writes the default config.yml with one piece of text replaced, as an admin edits it. */
    void editConfig(String from, String to) throws IOException {
        Path file = data("config.yml");
        String text = Files.exists(file) ? Files.readString(file) : Files.readString(Path.of("src/main/resources/config.yml"));
        assertTrue(text.contains(from), from);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text.replace(from, to));
    }

    /** The default recipe: obsidian all round an ender chest. */
    ItemStack craftDefault() {
        return craftAround(Material.ENDER_CHEST);
    }

    ItemStack craftAround(Material centre) {
        ItemStack o = new ItemStack(Material.OBSIDIAN);
        return server.craftItem(new ItemStack[] {o, o, o, o, new ItemStack(centre), o, o, o, o});
    }
}
