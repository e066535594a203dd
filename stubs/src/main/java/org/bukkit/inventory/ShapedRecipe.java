// Stand-in for the Paper API: a shaped crafting recipe; a space in the shape is an empty cell.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public final class ShapedRecipe {

    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public NamespacedKey getKey() {
        return key;
    }

    public ItemStack getResult() {
        return result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        }
        for (String row : shape) {
            if (row.length() < 1 || row.length() > 3 || row.length() != shape[0].length()) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2 or 3 characters, all the same length");
            }
        }
        rows = shape.clone();
        // Paper keeps ingredients whose symbols stay in the new shape; here all are dropped.
        ingredients.clear();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        if (String.join("", rows).indexOf(symbol) < 0) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + symbol);
        }
        ingredients.put(symbol, material);
        return this;
    }

    // The shape sits in the top-left corner; cells outside it must be empty.
    public boolean matches(ItemStack[] matrix) {
        // The game also accepts the shape shifted or mirrored in the grid; here only the top-left,
        // unmirrored placement counts.
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int column = i % 3;
            char symbol = row < rows.length && column < rows[row].length() ? rows[row].charAt(column) : ' ';
            ItemStack cell = matrix[i];
            Material have = cell == null || cell.getType().isAir() ? null : cell.getType();
            if (ingredients.get(symbol) != have) {
                return false;
            }
        }
        return true;
    }
}
