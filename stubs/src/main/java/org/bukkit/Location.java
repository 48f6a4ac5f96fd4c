// Stand-in for Paper's Location: a point in the one world.
package org.bukkit;

public record Location(double x, double y, double z) {

    public double distanceSquared(Location other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }
}
