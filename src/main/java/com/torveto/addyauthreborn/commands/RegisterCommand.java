/*
 * Handles /register. After the player, permission and single-argument checks, it enforces the
 * configured password length range and refuses players who already have a password. It then stores
 * a new hash through AuthManager. Registration leaves the locked state unchanged.
 */
package com.torveto.addyauthreborn.commands;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RegisterCommand implements CommandExecutor {

    private final AddyAuthReborn plugin;

    public RegisterCommand(AddyAuthReborn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        if (!player.hasPermission("addyauth.register")) {
            MessageUtil.send(player, "&cYou do not have permission to register.");
            return true;
        }

        // Spaces split input into several arguments, so a registered password can never contain
        // one.
        if (args.length != 1) {
            MessageUtil.send(player, "&cUsage: /register <password>");
            return true;
        }

        String password = args[0];
        int minLength = plugin.getMinPasswordLength();
        int maxLength = plugin.getMaxPasswordLength();

        // Both bounds are inclusive. With the defaults 5 and 15, "abcd" (4) fails, "abcde" (5)
        // passes, a 15-character password passes and a 16-character one fails.
        if (password.length() < minLength || password.length() > maxLength) {
            MessageUtil.send(player, "&cPassword must be between " + minLength + " and " + maxLength + " characters.");
            return true;
        }

        // Checked here so the player gets a specific message; registerPassword also returns false
        // in this case, which would otherwise show the generic error.
        if (plugin.getAuthManager().isRegistered(player.getUniqueId())) {
            MessageUtil.send(player, "&eYou are already registered.");
            return true;
        }

        boolean success = plugin.getAuthManager().registerPassword(player.getUniqueId(), password);

        // False means the save failed, or a registration for this UUID happened between the check
        // above and this call.
        if (success) {
            MessageUtil.send(player, "&aYour password has been registered successfully.");
        } else {
            MessageUtil.send(player, "&cSomething went wrong. Please try again.");
        }

        return true;
    }
}
