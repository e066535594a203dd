// Stand-in for the Paper API: the type of a persistent value.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>() {
    };
}
