// Stand-in for Paper's Plugin.
package org.bukkit.plugin;

public interface Plugin {

    /**
     * Declares only these two methods, unlike Bukkit's Plugin.
     */
    void onEnable();

    void onDisable();
}
