/*
 * Handles /login by checking the sender, permission, argument count and registration, in that
 * order, before asking AuthManager to verify the password. A correct password both logs the player
 * in and removes the lock, since verifyPassword unlocks on success.
 */
package com.torveto.addyauthreborn.commands;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LoginCommand implements CommandExecutor {

    private final AddyAuthReborn plugin;

    public LoginCommand(AddyAuthReborn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        if (!player.hasPermission("addyauth.login")) {
            MessageUtil.send(player, "&cYou do not have permission to login.");
            return true;
        }

        // Exactly one argument is required; a password typed with spaces splits into several
        // arguments and is rejected here.
        if (args.length != 1) {
            MessageUtil.send(player, "&cUsage: /login <password>");
            return true;
        }

        // Checked before verifying, so an unregistered player gets a register hint instead of
        // "Incorrect password".
        if (!plugin.getAuthManager().isRegistered(player.getUniqueId())) {
            MessageUtil.send(player, "&eYou are not registered. Use &f/register <password>&e first.");
            return true;
        }

        String password = args[0];
        // The bcrypt comparison runs on the thread that dispatched the command.
        boolean valid = plugin.getAuthManager().verifyPassword(player.getUniqueId(), password);

        if (!valid) {
            MessageUtil.send(player, "&cIncorrect password.");
            return true;
        }

        // Sent whenever the password matches, whether or not the player was locked beforehand.
        MessageUtil.send(player, "&aYou are now logged in and unlocked.");
        return true;
    }
}
