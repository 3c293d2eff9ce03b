/* Stand-in for the Bukkit server API: a command. */
package org.bukkit.command;

/**
 * Holds no name, usage or permission, unlike Bukkit's abstract Command.
 */
public class Command {
}
