/* Stand-in for the Bukkit server API: a few sounds. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ITEM_PICKUP,
    ENTITY_PLAYER_LEVELUP
}
