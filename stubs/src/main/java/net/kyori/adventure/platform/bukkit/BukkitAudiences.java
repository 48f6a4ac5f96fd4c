// Stand-in for adventure-platform-bukkit's BukkitAudiences, whose served build reaches into a
// real server's internals: here every player is an audience already, so it holds nothing.
package net.kyori.adventure.platform.bukkit;

import org.bukkit.plugin.Plugin;

public interface BukkitAudiences {

    static BukkitAudiences create(Plugin plugin) {
        return () -> { };
    }

    void close();
}
