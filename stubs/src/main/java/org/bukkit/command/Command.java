// Stand-in for the Paper API: a command declared in plugin.yml.
package org.bukkit.command;

public class Command {

    private final String usage;

    protected Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
