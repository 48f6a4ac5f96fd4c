package com.torveto.addyauthreborn.listeners;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.MessageUtil;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Applies the offline lock on join and records each logout; starts and clears the AFK clock.
 */
public class ConnectionListener implements Listener {

    private final AddyAuthReborn plugin;

    public ConnectionListener(AddyAuthReborn plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // evaluateLogin runs before forget, and isLocked is read after both, so the join message
        // matches the lock just applied.
        plugin.getOfflineLockManager().evaluateLogin(uuid);
        plugin.getOfflineLockManager().forget(uuid);
        // Starts the AFK clock, so a player who joins and never acts still reaches the timeout.
        plugin.getAFKMonitor().updateActivity(uuid);
        if (plugin.getAuthManager().isLocked(uuid)) {
            MessageUtil.send(player, "&cYou are locked. Use &f/login <password> &cto unlock.");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        plugin.getOfflineLockManager().recordLogout(uuid);
        plugin.getAFKMonitor().remove(uuid);
    }
}
