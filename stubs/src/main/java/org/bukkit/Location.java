/* Stand-in for the Bukkit server API: a place in a world; the stand-in keeps no coordinates. */
package org.bukkit;

public class Location {
}
