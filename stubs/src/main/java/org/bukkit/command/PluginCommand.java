// Stand-in for Paper's PluginCommand: a command that a plugin.yml declares.
package org.bukkit.command;

public class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    /**
     * Without an executor, or when it returns false, the sender gets the usage, as on Paper.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        // Paper also substitutes the label for <command>.
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage);
        }
    }
}
