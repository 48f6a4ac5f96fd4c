/*
 * Turns ampersand-coded chat text into Adventure components, then either sends them to a player or
 * returns them.
 */
package com.torveto.addyauthreborn.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

public class MessageUtil {

    /**
     * Both serializers are built once and shared by send and parse.
     */
    private static final MiniMessage mini = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer legacy =
            LegacyComponentSerializer.builder()
                    .character('&')
                    .hexColors()
                    .build();

    public static void send(Player player, String message) {
        // Feed input through Legacy parser first (processes & colors + &#RRGGBB), then hand its
        // colours to MiniMessage as tags
        Component component = mini.deserialize(
                mini.serialize(legacy.deserialize(message))
        );
        player.sendMessage(component);
    }

    /**
     * Does the same conversion as send, but returns the component so callers can embed it or send
     * it elsewhere.
     */
    public static Component parse(String message) {
        return mini.deserialize(
                mini.serialize(legacy.deserialize(message))
        );
    }
}
