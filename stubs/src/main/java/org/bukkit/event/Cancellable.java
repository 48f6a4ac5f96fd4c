// Stand-in for Paper's Cancellable: marks the events whose cancelled flag (in Event) counts.
package org.bukkit.event;

/**
 * Declares no methods here, unlike Bukkit's, which declares isCancelled and setCancelled.
 */
public interface Cancellable {
}
