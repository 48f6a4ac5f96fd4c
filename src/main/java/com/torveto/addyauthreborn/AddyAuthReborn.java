/*
 * Sets up the plugin's shared services when the server enables it and releases them when it is
 * disabled. onEnable stores the static instance, writes the default config and opens the Adventure
 * audiences, then stops early if the database cannot start. Only after that are the auth manager,
 * AFK monitor and offline lock manager created. The commands and listeners reach these through the
 * getters, so they are built afterwards. A version check then sets a flag that the admin join
 * listener reads.
 */
package com.torveto.addyauthreborn;

import com.torveto.addyauthreborn.auth.AuthManager;
import com.torveto.addyauthreborn.commands.AddyAuthCommand;
import com.torveto.addyauthreborn.commands.LockCommand;
import com.torveto.addyauthreborn.commands.LoginCommand;
import com.torveto.addyauthreborn.commands.RegisterCommand;
import com.torveto.addyauthreborn.listeners.AdminJoinListener;
import com.torveto.addyauthreborn.listeners.ConnectionListener;
import com.torveto.addyauthreborn.listeners.LockListeners;
import com.torveto.addyauthreborn.lock.AFKMonitor;
import com.torveto.addyauthreborn.lock.OfflineLockManager;
import com.torveto.addyauthreborn.updates.UpdateChecker;
import com.torveto.addyauthreborn.utils.DatabaseUtil;
import com.zaxxer.hikari.HikariDataSource;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;

import org.bukkit.plugin.java.JavaPlugin;

public class AddyAuthReborn extends JavaPlugin {

    /**
     * Set first in onEnable so getInstance returns this object to code that holds no plugin
     * reference.
     */
    private static AddyAuthReborn instance;

    private AuthManager authManager;
    private AFKMonitor afkMonitor;
    private OfflineLockManager offlineLockManager;
    private BukkitAudiences adventure;
    private boolean updateAvailable = false;

    @Override
    public void onEnable() {
        instance = this;

        saveDefaultConfig();

        adventure = BukkitAudiences.create(this);

        // On failure the plugin disables itself and returns before any manager, command or
        // listener exists, so the manager getters then return null.
        if (!DatabaseUtil.initDatabase()) {
            getLogger().severe("Failed to initialize database. Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Created before the executors and listeners below, because those receive this plugin and
        // reach the managers through its getters.
        authManager = new AuthManager();
        afkMonitor = new AFKMonitor(this);
        offlineLockManager = new OfflineLockManager(this);

        getCommand("register").setExecutor(new RegisterCommand(this));
        getCommand("login").setExecutor(new LoginCommand(this));
        getCommand("lock").setExecutor(new LockCommand(this));
        getCommand("addyauth").setExecutor(new AddyAuthCommand(this));

        getServer().getPluginManager().registerEvents(new LockListeners(this), this);
        getServer().getPluginManager().registerEvents(new AdminJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new ConnectionListener(this), this);

        new UpdateChecker(this, "https://updates.example/api/v1/repos/example-owner/example-plugin/releases/latest")
            .getLatestVersion(latest -> {
                String current = getDescription().getVersion();
                // Any difference counts as an update, compared case-insensitively, so a remote
                // version older than the running one also sets the flag.
                if (!current.equalsIgnoreCase(latest)) {
                    updateAvailable = true;
                    getLogger().warning("A new version of AddyAuth Reborn is available: " + latest);
                }
            });

        getLogger().info("AddyAuth Reborn enabled successfully.");
    }

    @Override
    public void onDisable() {
        if (adventure != null) {
            adventure.close();
        }

        // afkMonitor stays null when onEnable returned after a database failure, which is why it
        // is checked here.
        if (afkMonitor != null) {
            afkMonitor.shutdown();
        }

        // Reached even when startup failed, since nothing before it returns.
        DatabaseUtil.shutdown();

        getLogger().info("AddyAuth Reborn has been disabled.");
    }

    public static AddyAuthReborn getInstance() {
        return instance;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public AFKMonitor getAFKMonitor() {
        return afkMonitor;
    }

    public OfflineLockManager getOfflineLockManager() {
        return offlineLockManager;
    }

    public HikariDataSource getDataSource() {
        return DatabaseUtil.getDataSource();
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    /**
     * Falls back to 5 when the key is absent; RegisterCommand treats this and the maximum as
     * inclusive bounds.
     */
    public int getMinPasswordLength() {
        return getConfig().getInt("General Settings.Minimum Password Length", 5);
    }

    /**
     * Falls back to 15 characters when the key is absent.
     */
    public int getMaxPasswordLength() {
        return getConfig().getInt("General Settings.Maximum Password Length", 15);
    }

    public BukkitAudiences adventure() {
        return adventure;
    }
}
