/*
 * When a newer version was detected at startup, tells players holding addyauth.admin about it
 * shortly after they join.
 */
package com.torveto.addyauthreborn.listeners;

import com.torveto.addyauthreborn.AddyAuthReborn;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class AdminJoinListener implements Listener {

    private final AddyAuthReborn plugin;

    public AdminJoinListener(AddyAuthReborn plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAdminJoin(PlayerJoinEvent event) {
        // The flag is set by the version-check callback in onEnable; admins who join before it is
        // set get no notice.
        if (!plugin.isUpdateAvailable()) return;

        if (event.getPlayer().hasPermission("addyauth.admin")) {
            // Delay by 2 seconds
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                event.getPlayer().sendMessage(ChatColor.YELLOW + "[AddyAuth Reborn] " +
                        ChatColor.RED + "A new version is available!");

                event.getPlayer().sendMessage(ChatColor.GRAY + "Check: " +
                        ChatColor.BLUE + "https://updates.example/example-owner/example-plugin/releases/latest");
            }, 40L); // 40 ticks = 2 seconds
        }
    }
}
