// Stand-in for the Paper API: the materials the plugin, its config and its tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    OBSIDIAN,
    ENDER_CHEST,
    DIAMOND,
    WRITTEN_BOOK,
    GRAY_STAINED_GLASS_PANE,
    ORANGE_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    // A block with no item form.
    WATER(false);

    private final boolean item;

    Material() {
        this(true);
    }

    Material(boolean item) {
        this.item = item;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
