// Stand-in for Paper's PlayerInteractEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    /**
     * Unlike Paper's, no action, item, block or hand is carried.
     */
    public PlayerInteractEvent(Player player) {
        super(player);
    }
}
