/*
 * Registers the configured shaped crafting recipe for the tagged item, and converts between the
 * editor's 3×3 material grid and the config's shape strings with their letter-to-material map.
 * parse turns a grid into letters for saving, and materialsFromRecipe turns the saved form back
 * into a grid for the editor. apply registers whatever the config currently holds under one fixed
 * key. It returns false, with no recipe left under the key, when the recipe is disabled, the shape
 * lacks exactly three lines, a RuntimeException occurs, or Bukkit rejects the recipe.
 */
package one.barni.extraenderchest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/** Centralized shaped-recipe wiring + editor translation helpers. */

final class RecipeRegistrator {

    private RecipeRegistrator() {
    }

    static boolean apply(JavaPlugin plugin, NamespacedKey key, ExtraEnderchestConfig cfg, TaggedExtraChestItem tagged) {
        // Removing the old recipe first means a reload or save replaces it under the same key
        // instead of colliding with it, and a disabled recipe ends up unregistered.
        Bukkit.removeRecipe(key);
        if (!cfg.recipeEnabled()) {
            return false;
        }
        try {
            ItemStack crafted = tagged.createCraftResult();
            List<String> lines = cfg.recipeShapeLines();
            if (lines.size() != 3) {
                return false;
            }
            ShapedRecipe recipe = new ShapedRecipe(key, crafted);
            // A malformed shape or an ingredient letter missing from the shape surfaces as a
            // RuntimeException, which is caught and logged below.
            recipe.shape(lines.get(0), lines.get(1), lines.get(2));
            for (Map.Entry<Character, Material> entry : cfg.recipeIngredientsOrdered().entrySet()) {
                recipe.setIngredient(entry.getKey(), entry.getValue());
            }
            return Bukkit.addRecipe(recipe);
        } catch (RuntimeException ex) {
            plugin.getLogger().warning("Recipe registration skipped: " + ex.getMessage());
            return false;
        }
    }

    /** Editor grid compressed into 3 shape strings + ingredient map keyed by uppercase A–Z. */
    record RecipeGridParseResult(List<String> shapeLines, LinkedHashMap<Character, Material> ingredients) {
    }

    static RecipeGridParseResult parse(Material[][] grid) {
        if (grid.length != 3 || grid[0].length != 3) {
            throw new IllegalArgumentException("grid must be [3][3]");
        }
        // Insertion order decides the letters: scanning rows left to right, the first distinct
        // material met gets A, the next B, and so on.
        LinkedHashMap<Material, Character> letterByMaterial = new LinkedHashMap<>();
        char next = 'A';
        StringBuilder r0 = new StringBuilder();
        StringBuilder r1 = new StringBuilder();
        StringBuilder r2 = new StringBuilder();
        for (int r = 0; r < 3; r++) {
            StringBuilder row = r == 0 ? r0 : r == 1 ? r1 : r2;
            for (int c = 0; c < 3; c++) {
                Material material = grid[r][c];
                boolean air = material == null || material.isAir();
                if (air) {
                    // Air and null cells become a space, the shape's mark for an empty cell.
                    row.append(' ');
                    continue;
                }
                Character ch = letterByMaterial.get(material);
                if (ch == null) {
                    // Letters stop at Z, so a twenty-seventh distinct material is rejected.
                    if (next > 'Z') {
                        throw new IllegalArgumentException("Too many distinct materials (letters A–Z only)");
                    }
                    ch = next++;
                    letterByMaterial.put(material, ch);
                }
                row.append(ch);
            }
        }
        LinkedHashMap<Character, Material> ingredients = new LinkedHashMap<>();
        for (Map.Entry<Material, Character> e : letterByMaterial.entrySet()) {
            ingredients.put(e.getValue(), e.getKey());
        }
        // Example: stone in the four corners and an iron ingot in the centre gives the shape "A
        // A", " B ", "A A", with ingredients A=stone and B=iron ingot.
        List<String> shape = List.of(r0.toString(), r1.toString(), r2.toString());
        int nonWhitespace = shape.stream().mapToInt(line -> (int) line.chars().filter(ch -> !Character.isWhitespace(ch)).count()).sum();
        // An all-air grid yields three blank lines, and it is rejected here.
        if (nonWhitespace < 1) {
            throw new IllegalArgumentException("Recipe needs at least one ingredient");
        }
        return new RecipeGridParseResult(shape, ingredients);
    }

    /** Rebuild 3×3 cell matrix (materials) from config strings + ingredient map. */
    static Material[][] materialsFromRecipe(ExtraEnderchestConfig cfg) {
        List<String> lines = new ArrayList<>(cfg.recipeShapeLines());
        LinkedHashMap<Character, Material> ing = cfg.recipeIngredientsOrdered();

        Material[][] g = new Material[3][3];
        for (int r = 0; r < 3; r++) {
            // lines.get throws if the config has fewer than three rows, and each row must be
            // exactly three characters long.
            String row = Objects.requireNonNull(lines.get(r));
            if (row.length() != 3) {
                throw new IllegalStateException("bad recipe.shape row length");
            }
            for (int c = 0; c < 3; c++) {
                char ch = row.charAt(c);
                if (Character.isWhitespace(ch)) {
                    g[r][c] = Material.AIR;
                } else {
                    // Letters are upper-cased before the lookup, so a lowercase letter in the
                    // shape maps to its uppercase ingredient key. A letter with no ingredient
                    // fails with a NullPointerException.
                    g[r][c] = Objects.requireNonNull(ing.get(Character.toUpperCase(ch)), "missing ingredient");
                }
            }
        }
        return g;
    }
}
