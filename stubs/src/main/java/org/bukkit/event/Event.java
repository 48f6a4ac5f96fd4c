// Stand-in for Paper's Event, with the cancelled flag that counts where the event is Cancellable.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    /**
     * Every event has this flag here, unlike Bukkit, where only Cancellable events do.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
