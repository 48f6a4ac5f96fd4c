package com.torveto.addyauthreborn.updates;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torveto.addyauthreborn.AddyAuthReborn;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Asks a releases/latest endpoint for the newest release, whose tag_name it answers.
 */
public class UpdateChecker {

    private final AddyAuthReborn plugin;
    private final String url;

    public UpdateChecker(AddyAuthReborn plugin, String url) {
        this.plugin = plugin;
        this.url = url;
    }

    /**
     * Fetches off the main thread and hands the tag to the consumer on that thread; when the
     * fetch fails it logs a warning and does not call the consumer.
     */
    public void getLatestVersion(Consumer<String> consumer) {
        // The consumer is also called on this async thread, so any Bukkit API call inside it has
        // to be scheduled back onto the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String latest;
            try {
                HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
                // Any status other than 200 becomes an IOException, so the warning names it, e.g.
                // "HTTP status 404".
                if (conn.getResponseCode() != 200) {
                    throw new IOException("HTTP status " + conn.getResponseCode());
                }
                try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonElement tag = JsonParser.parseReader(reader).getAsJsonObject().get("tag_name");
                    if (tag == null) throw new IOException("no tag_name in the answer");
                    latest = tag.getAsString();
                }
            } catch (IOException | RuntimeException e) {
                plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
                return;
            }
            // Outside the try, so an exception from the consumer is not logged as a failed check.
            consumer.accept(latest);
        });
    }
}
