/*
 * Answers the admin command, which the console may also use. It first checks addyauth.admin, then
 * requires exactly one argument equal to reload in any letter case, and then rereads the plugin
 * config. Every branch returns true, so the platform never sends the plugin.yml usage line itself.
 */
package com.torveto.addyauthreborn.commands;

import com.torveto.addyauthreborn.AddyAuthReborn;
import com.torveto.addyauthreborn.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Admin command; /addyauth reload rereads config.yml. The console may use it too.
 */
public class AddyAuthCommand implements CommandExecutor {

    private final AddyAuthReborn plugin;

    public AddyAuthCommand(AddyAuthReborn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("addyauth.admin")) {
            sender.sendMessage(MessageUtil.parse("&cYou do not have permission to use this command."));
            return true;
        }

        // Both a bare /addyauth and /addyauth reload now reach this usage reply, while RELOAD
        // passes because the match ignores case.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(MessageUtil.parse("&cUsage: /addyauth reload"));
            return true;
        }

        plugin.reloadConfig();
        sender.sendMessage(MessageUtil.parse("&aAddyAuth Reborn config reloaded."));
        return true;
    }
}
