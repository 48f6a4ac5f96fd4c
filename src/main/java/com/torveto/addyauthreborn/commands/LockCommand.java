/*
 * Handles /lock: a player holding addyauth.lock is put into the locked state through AuthManager,
 * and the lock listeners then block their actions until /login succeeds.
 */
package com.torveto.addyauthreborn.commands;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LockCommand implements CommandExecutor {

    private final AddyAuthReborn plugin;

    public LockCommand(AddyAuthReborn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are refused, since locking is keyed by a player's UUID.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        if (!player.hasPermission("addyauth.lock")) {
            MessageUtil.send(player, "&cYou do not have permission to lock yourself.");
            return true;
        }

        plugin.getAuthManager().lock(player.getUniqueId());
        MessageUtil.send(player, "&eYou are now locked. Use &f/login <password> &eto unlock.");
        // Returning true keeps Bukkit from printing the command's usage text.
        return true;
    }
}
