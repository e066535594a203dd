// Stand-in for the Paper API: whoever sends commands; prints and keeps what it receives as plain text.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

public class CommandSender implements Audience {

    private final String name;
    private final List<String> received = new ArrayList<>();
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    // An op has every permission; others only those plugin.yml gives by default.
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().isGrantedByDefault(permission);
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        received.add(text);
        System.out.println("[to " + name + "] " + text);
    }

    public List<String> receivedMessages() {
        return received;
    }
}
