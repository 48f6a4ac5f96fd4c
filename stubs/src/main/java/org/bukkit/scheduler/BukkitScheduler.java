// Stand-in for Paper's BukkitScheduler: tasks run on the main thread as the server's ticks pass.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    /**
     * Each task's next tick and its period (0 for a task that runs once).
     */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long currentTick;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        schedule(task, delay, 0);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        new Thread(task, "Async Task").start();
    }

    public void schedule(Runnable task, long delay, long period) {
        // Scheduling the same Runnable again replaces its entry, unlike Bukkit, which runs both.
        tasks.put(task, new long[] {currentTick + Math.max(1, delay), period});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    /**
     * Advances the server by the given number of ticks.
     */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Runnable task : List.copyOf(tasks.keySet())) {
                long[] due = tasks.get(task);
                if (due == null || due[0] > currentTick) continue;
                if (due[1] > 0) due[0] += due[1];
                else tasks.remove(task);
                task.run();
            }
        }
    }
}
