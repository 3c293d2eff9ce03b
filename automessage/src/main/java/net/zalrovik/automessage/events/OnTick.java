/*
 * Sends messages by counting server ticks: the scheduler calls run every tick on the main thread,
 * and run hands the actual work to an async task. A tick counter climbs to max_tick * 20, the
 * longest configured delay in ticks, then starts over, and each Message keeps its own nextTick
 * within that cycle. Fixed delays fire every delay * 20 ticks, while two-value delays pick a fresh
 * random point in their range after each send. stop clears the counter and every nextTick, so a
 * restart begins a new cycle.
 */
package net.zalrovik.automessage.events;

import java.util.ArrayList;
import java.util.Random;

import net.zalrovik.automessage.AutoMessage;
import net.zalrovik.automessage.Message;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class OnTick extends BukkitRunnable {

    private static AutoMessage autoMessage;
    /**
     * Static, so isStarted reflects the most recent start or stop across all instances.
     */
    private static boolean started = false;
    public long max_tick;
    private long tick;
    private int task;

    public OnTick() {
        autoMessage = AutoMessage.getInstance();
    }

    @Override
    public void run() {
        // The per-tick checks and sends run in an async task, not on the main thread. The lock
        // keeps overlapping tasks and stop() from changing tick and nextTick at once.
        Bukkit.getScheduler().runTaskAsynchronously(autoMessage, () -> { synchronized (this) {
            try {
                for (Message msg : autoMessage.getMessages().values()) {

                    // The random message fires with a chance of one in 5001 per tick
                    if (msg.getName().equals("randomMessage")) {
                        if (msg.getMessages().size() != 0) {
                            int rand = new Random().nextInt(5001);
                            if (rand == 4000) {
                                msg.send();
                            }
                        }
                        continue;
                    }

                    long delay = 0;

                    // A non-zero upper bound means a random delay within the interval
                    if (msg.getDelay().get(1) != 0) {

                        // The first slot is an absolute tick between min and max: interval [30,
                        // 60] gives min 600 and span 600, so nextTick lands in 600..1199.
                        if (msg.nextTick == 0) {
                            ArrayList<Long> interval = msg.getDelay();
                            long min = interval.get(0) * 20;
                            long span = (interval.get(1) * 20) - min;
                            msg.nextTick = (long) (min + (Math.random() * span));
                        }

                    } else {
                        // Fixed delay in ticks; with 30 seconds, the first send comes 600 ticks
                        // after the current tick.
                        delay = msg.getDelay().get(0) * 20;
                        if (msg.nextTick == 0) {
                            msg.nextTick = tick + delay;
                        }

                    }

                    if (tick == msg.nextTick) {

                        msg.send();
                        // For random delays, delay is still 0 here, so the next tick comes from
                        // the block below instead.
                        msg.nextTick += delay;

                        if (msg.getDelay().get(1) != 0) {
                            ArrayList<Long> interval = msg.getDelay();
                            long min = interval.get(0) * 20;
                            long span = (interval.get(1) * 20) - min;
                            long offset = (long) (min + (Math.random() * span));

                            msg.nextTick = tick + offset;
                            // A random offset past the cycle end is wrapped to tick - (cycle -
                            // offset); the continue skips the fixed-delay wrap, which would use
                            // delay 0.
                            if (msg.nextTick > max_tick * 20) {
                                msg.nextTick = tick - ((max_tick * 20) - offset);
                                continue;
                            }
                        }
                    }
                    // Wrap the next tick around when it passes the end of the cycle
                    if (msg.nextTick > max_tick * 20) {
                        msg.nextTick = tick - ((max_tick * 20) - delay);
                    }
                }

                // The counter resets after reaching the cycle length, so after the first cycle it
                // runs from 1 through max_tick * 20.
                if (tick == max_tick * 20) {
                    tick = 0;
                }
                tick++;
            } catch (Exception e) {
                e.printStackTrace();
                AutoMessage.getInstance().sendErrorLog(e);
            }
        } });
    }

    public void start() {
        started = true;
        // Runs after one tick and then every tick; the task id is kept so that stop can cancel it.
        task = Bukkit.getScheduler().scheduleSyncRepeatingTask(autoMessage, this, 1, 1);
    }

    public void restart() {
        stop();
        // With no messages, the timer stays stopped after the reset.
        if (autoMessage.getMessages().size() != 0) {
            start();
        }
    }

    /**
     * Synchronized on the same object as the async body, so resetting tick and nextTick cannot
     * interleave with a pass in progress.
     */
    public synchronized void stop() {
        started = false;
        tick = 0;
        for (Message msg : autoMessage.getMessages().values()) {
            msg.nextTick = 0;
        }
        Bukkit.getScheduler().cancelTask(task);
    }

    public boolean isStarted() {
        return started;
    }
}
