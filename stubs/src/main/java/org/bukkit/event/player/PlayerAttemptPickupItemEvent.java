// Stand-in for Paper's PlayerAttemptPickupItemEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerAttemptPickupItemEvent extends PlayerEvent implements Cancellable {

    /**
     * Unlike Paper's, no item or remaining count is carried.
     */
    public PlayerAttemptPickupItemEvent(Player player) {
        super(player);
    }
}
