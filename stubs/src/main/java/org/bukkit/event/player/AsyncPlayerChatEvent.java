// Stand-in for Paper's AsyncPlayerChatEvent, fired here on the main thread.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {

    /**
     * Carries no message or recipients, unlike Bukkit's.
     */
    public AsyncPlayerChatEvent(Player player) {
        super(player);
    }
}
