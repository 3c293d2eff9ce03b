/* Stand-in for the Bukkit server API: a task for the scheduler. */
package org.bukkit.scheduler;

/**
 * Has none of Bukkit's own methods, such as runTaskTimer or cancel.
 */
public abstract class BukkitRunnable implements Runnable {
}
