/*
 * Locks registered, unlocked online players whose last recorded activity is older than a
 * configured number of minutes. Activity times live in a concurrent map that updateActivity fills
 * and remove prunes. A repeating Bukkit task reads the map once a minute and asks the auth manager
 * to lock. shutdown stops that task and empties the map.
 */
package com.torveto.addyauthreborn.lock;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.MessageUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AFKMonitor {

    private final AddyAuthReborn plugin;
    private final Map<UUID, Long> lastActivityMap = new ConcurrentHashMap<>();
    private final long timeoutMillis;
    private final boolean enabled;

    private BukkitRunnable monitorTask;

    public AFKMonitor(AddyAuthReborn plugin) {
        this.plugin = plugin;
        this.enabled = plugin.getConfig().getBoolean("Time Based Settings.AFK Lock.Enabled", true);
        // The config value is in minutes, so the default 30 becomes 30 * 60 * 1000 = 1,800,000 ms.
        this.timeoutMillis = plugin.getConfig().getLong("Time Based Settings.AFK Lock.Auto Lock", 30) * 60L * 1000L;
        if (enabled) startMonitor();
    }

    public void updateActivity(UUID uuid) {
        lastActivityMap.put(uuid, System.currentTimeMillis());
    }

    public void remove(UUID uuid) {
        lastActivityMap.remove(uuid);
    }

    private void startMonitor() {
        monitorTask = new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID uuid = player.getUniqueId();
                    // Unregistered or already locked players are skipped, so a locked player is
                    // not locked or messaged again on later runs.
                    if (!plugin.getAuthManager().isRegistered(uuid) || plugin.getAuthManager().isLocked(uuid)) continue;

                    // A player with no recorded activity counts as active right now, so the
                    // difference is 0 and no lock happens.
                    long lastActive = lastActivityMap.getOrDefault(uuid, now);
                    if (now - lastActive >= timeoutMillis) {
                        plugin.getAuthManager().lock(uuid);
                        MessageUtil.send(player, "&cYou have been locked due to AFK timeout.");
                    }
                }
            }
        };
        // 1200 ticks is one minute at 20 ticks per second, so a lock can land up to a minute after
        // the timeout has passed.
        monitorTask.runTaskTimer(plugin, 20 * 60, 20 * 60); // every minute
    }

    public void shutdown() {
        if (monitorTask != null) monitorTask.cancel();
        lastActivityMap.clear();
    }
}
