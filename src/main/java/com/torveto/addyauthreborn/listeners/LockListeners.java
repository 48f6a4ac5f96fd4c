/*
 * Cancels movement, chat, inventory clicks, item drops, pickups and interactions for locked
 * players. For unlocked players, each of these events is reported to the AFK monitor as activity.
 * Every handler reads the lock set in AuthManager on each event, so a lock or unlock applies from
 * the next event onwards.
 */
package com.torveto.addyauthreborn.listeners;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.MessageUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class LockListeners implements Listener {

    private final AddyAuthReborn plugin;

    public LockListeners(AddyAuthReborn plugin) {
        this.plugin = plugin;
    }

    private boolean isLocked(Player player) {
        return plugin.getAuthManager().isLocked(player.getUniqueId());
    }

    /**
     * Repeats the lock check, so callers already in an unlocked branch pass through it a second
     * time without effect.
     */
    private void updateIfNotLocked(Player player) {
        if (!isLocked(player)) {
            plugin.getAFKMonitor().updateActivity(player.getUniqueId());
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (isLocked(player)) {
            // A zero squared distance means only the view direction changed; such events pass, so
            // a locked player can still look around.
            if (event.getFrom().distanceSquared(event.getTo()) > 0) {
                event.setCancelled(true);
            }
        } else {
            // Only consider movement "activity" if it's a real move
            if (event.getFrom().distanceSquared(event.getTo()) > 0) {
                updateIfNotLocked(player);
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (isLocked(player)) {
            // The chat message is cancelled and the reason is sent back; commands are not chat
            // events, so /login still reaches LoginCommand.
            event.setCancelled(true);
            MessageUtil.send(player, "&cYou cannot chat while locked.");
        } else {
            updateIfNotLocked(player);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clickers that are not players are ignored entirely.
        if (event.getWhoClicked() instanceof Player player) {
            if (isLocked(player)) {
                event.setCancelled(true);
            } else {
                updateIfNotLocked(player);
            }
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (isLocked(player)) {
            event.setCancelled(true);
        } else {
            updateIfNotLocked(player);
        }
    }

    @EventHandler
    public void onPickup(PlayerAttemptPickupItemEvent event) {
        Player player = event.getPlayer();
        if (isLocked(player)) {
            // Cancelling leaves the item on the ground.
            event.setCancelled(true);
        } else {
            updateIfNotLocked(player);
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (isLocked(player)) {
            // Cancelling stops block and air clicks, including use of the held item.
            event.setCancelled(true);
        } else {
            updateIfNotLocked(player);
        }
    }
}
