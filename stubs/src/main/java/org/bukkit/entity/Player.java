// Stand-in for Paper's Player: an offline-mode player on the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements HumanEntity, CommandSender {

    private final Server server;
    private final String name;
    private final boolean op;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An op has every permission; others those whose plugin.yml default is true.
     */
    @Override
    public boolean hasPermission(String permission) {
        // Paper withholds from ops any permission whose default is false.
        return op || Boolean.TRUE.equals(server.getPermissionDefault(permission));
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }
}
