/*
 * Stand-in for the Bukkit server API: runs sync tasks on the Server's ticks. Async tasks run at once
 * on the calling thread.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int last_id;
    private long current_tick;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(++last_id, new Task(task, current_tick + delay, period));
        return last_id;
    }

    /**
     * Runs the task once, on the next tick.
     */
    public void runTask(JavaPlugin plugin, Runnable task) {
        // Returns nothing here, unlike Bukkit, whose runTask gives a BukkitTask that can cancel
        // it.
        scheduleSyncRepeatingTask(plugin, task, 1, 0);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        task.run();
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    public void tick() {
        current_tick++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
            Task task = entry.getValue();
            // A task cancelled by an earlier one in this tick is skipped
            if (task.next != current_tick || tasks.get(entry.getKey()) != task) continue;
            if (task.period > 0) {
                task.next += task.period;
            } else {
                tasks.remove(entry.getKey());
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
