// Stand-in for the Paper API: whoever can click in an inventory.
package org.bukkit.entity;

public interface HumanEntity {
}
