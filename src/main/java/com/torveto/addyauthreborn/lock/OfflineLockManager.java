/*
 * Locks a player at login when their last recorded logout is at least a configured number of
 * minutes ago. Logout times stay in a concurrent map until forget removes them.
 */
package com.torveto.addyauthreborn.lock;

import com.torveto.addyauthreborn.AddyAuthReborn;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineLockManager {

    private final AddyAuthReborn plugin;
    private final Map<UUID, Long> logoutTimestamps = new ConcurrentHashMap<>();
    private final long offlineThresholdMillis;

    public OfflineLockManager(AddyAuthReborn plugin) {
        this.plugin = plugin;
        long minutes = plugin.getConfig().getLong("Time Based Settings.Offline Lock.Auto Lock", 120);
        // The default of 120 minutes gives 7,200,000 ms. This value is read once, while the
        // enabled flag is read on every login.
        this.offlineThresholdMillis = minutes * 60_000L;
    }

    public void recordLogout(UUID uuid) {
        logoutTimestamps.put(uuid, System.currentTimeMillis());
    }

    public void evaluateLogin(UUID uuid) {
        if (!plugin.getConfig().getBoolean("Time Based Settings.Offline Lock.Enabled", true)) return;
        Long logoutTime = logoutTimestamps.get(uuid);
        // If no logout was recorded since the map was filled, there is nothing to compare, so no
        // lock happens.
        if (logoutTime == null) return;
        long elapsed = System.currentTimeMillis() - logoutTime;
        if (elapsed >= offlineThresholdMillis) plugin.getAuthManager().lock(uuid);
    }

    public void forget(UUID uuid) {
        logoutTimestamps.remove(uuid);
    }
}
