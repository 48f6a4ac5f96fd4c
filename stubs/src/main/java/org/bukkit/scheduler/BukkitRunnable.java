// Stand-in for Paper's BukkitRunnable: a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitScheduler scheduler;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        scheduler = Bukkit.getScheduler();
        scheduler.schedule(this, delay, period);
    }

    public void cancel() {
        // Before scheduling this throws NullPointerException, unlike Bukkit's
        // IllegalStateException.
        scheduler.cancel(this);
    }
}
