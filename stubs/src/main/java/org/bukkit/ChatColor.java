// Stand-in for Paper's ChatColor: the colours the plugin uses, written as a section sign and code.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), GRAY('7'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
