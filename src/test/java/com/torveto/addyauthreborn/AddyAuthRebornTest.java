package com.torveto.addyauthreborn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torveto.addyauthreborn.lock.AFKMonitor;
import com.torveto.addyauthreborn.updates.UpdateChecker;
import com.torveto.addyauthreborn.utils.MessageUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin's compiled classes on the stand-in server in a fresh folder, driven by the
 * console's actions.
 */
class AddyAuthRebornTest {

    /**
     * A new folder per test keeps one test's database and config out of the next, while restarts
     * inside one test share it.
     */
    @TempDir
    Path dir;
    Server server;
    JavaPlugin plugin;
    HttpServer http;

    /**
     * Starts the server; each pair of strings replaces text in the bundled config.yml first.
     */
    void start(String... replacements) throws Exception {
        // With no replacements nothing is written, so the plugin must create config.yml and its
        // database itself, which enablesWithNoDataFolder checks.
        if (replacements.length > 0) {
            String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
            // Arguments pair as old then new, so an odd count fails on the missing partner.
            // String.replace changes every match and silently leaves the text alone when nothing
            // matches.
            for (int i = 0; i < replacements.length; i += 2) {
                config = config.replace(replacements[i], replacements[i + 1]);
            }
            Files.writeString(Files.createDirectories(dir.resolve("plugins/AddyAuthReborn")).resolve("config.yml"), config);
        }
        server = new Server(dir.toFile());
        // The code source location is the folder or jar holding AddyAuthReborn, which the server
        // reads plugin.yml from.
        plugin = server.load(new File(AddyAuthReborn.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    }

    /**
     * Runs console actions and returns what the server printed meanwhile.
     */
    String run(String... actions) throws Exception {
        // Remembering the size first means only lines printed by these actions are returned, not
        // earlier join or start output.
        int from = server.output.size();
        for (String action : actions) {
            server.run(action);
        }
        return String.join("\n", server.output.subList(from, server.output.size()));
    }

    void expect(String action, String printed) throws Exception {
        String out = run(action);
        assertTrue(out.contains(printed), out);
    }

    @AfterEach
    void stop() throws Exception {
        // Running stop disables the plugin even when the test already stopped it, as
        // passwordSurvivesRestart does before its second start.
        if (server != null) server.run("stop");
        if (http != null) http.stop(0);
    }

    @Test
    void enablesWithNoDataFolder() throws Exception {
        start();
        assertTrue(Files.exists(dir.resolve("plugins/AddyAuthReborn/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/AddyAuthReborn/addyauth.db")));
        for (String command : new String[] {"register", "login", "lock", "addyauth"}) {
            assertNotNull(plugin.getCommand(command).getExecutor(), command);
        }
    }

    @Test
    void registerAndLogin() throws Exception {
        start();
        run("join alice", "join bob");
        expect("say alice /register", "[alice] Usage: /register <password>");
        // abcd has 4 characters, one below the bundled minimum of 5, so registration is refused
        // before any password is stored.
        expect("say alice /register abcd", "[alice] Password must be between 5 and 15 characters.");
        expect("say alice /register secret1", "[alice] Your password has been registered successfully.");
        expect("say alice /register secret2", "[alice] You are already registered.");
        // Bob is checked with alice's password to show that login looks up the caller's own row,
        // not any matching password.
        expect("say bob /login secret1", "[bob] You are not registered. Use /register <password> first.");
        expect("say alice /login secret2", "[alice] Incorrect password.");
        expect("say alice /login secret1", "[alice] You are now logged in and unlocked.");
    }

    @Test
    void lockedPlayerCannotMoveOrChatUntilLogin() throws Exception {
        start();
        run("join alice", "say alice /register secret1");
        expect("say alice /lock", "[alice] You are now locked. Use /login <password> to unlock.");
        expect("move alice 3 0 0", "(cancelled)");
        // The refusal message and the cancel marker print together, because the listener both
        // tells the player and cancels the chat.
        expect("say alice hello", "[alice] You cannot chat while locked.\n(cancelled)");
        run("say alice /login secret1");
        assertFalse(run("move alice 3 0 0", "say alice hello").contains("(cancelled)"));
    }

    @Test
    void passwordSurvivesRestart() throws Exception {
        start();
        // The second start reuses the same folder, so the login after it can only succeed if the
        // hash was written to the database file.
        run("join alice", "say alice /register secret1", "stop");
        start();
        run("join alice");
        expect("say alice /login secret1", "[alice] You are now logged in and unlocked.");
    }

    @Test
    void mysqlRegistersAndLogsIn() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "")) {
            // Whether the table already existed decides cleanup, so a shared test database keeps
            // its other rows.
            boolean tableExisted = conn.getMetaData().getTables("test", null, "addyauth_users", null).next();
            try {
                start("Type: sqlite", "Type: mysql", "Host: localhost", "Host: 127.0.0.1", "Name: addyauth", "Name: test");
                run("join mysqltester");
                expect("say mysqltester /register secret1", "registered successfully");
                expect("say mysqltester /login secret1", "You are now logged in");
            } finally {
                PreparedStatement stmt = conn.prepareStatement(tableExisted
                        ? "DELETE FROM addyauth_users WHERE uuid = ?" : "DROP TABLE IF EXISTS addyauth_users");
                // Only mysqltester joined, so the first online player is that player and only its
                // row is deleted.
                if (tableExisted) stmt.setString(1, server.getOnlinePlayers().iterator().next().getUniqueId().toString());
                stmt.executeUpdate();
            }
        }
    }

    @Test
    void unreachableDatabaseDisablesPlugin() throws Exception {
        // Port 1 makes the MySQL connection fail, so enabling stops before commands get executors
        // and register's executor stays null.
        start("Type: sqlite", "Type: mysql", "Host: localhost", "Host: 127.0.0.1", "Port: 3306", "Port: 1");
        assertTrue(server.output.contains("[AddyAuthReborn] SEVERE: Failed to initialize database. Disabling plugin."));
        assertNull(plugin.getCommand("register").getExecutor());
    }

    @Test
    void reloadReadsNewLengthsForAdminsOnly() throws Exception {
        start();
        // The third word op makes admin an operator with every permission, while bob gets
        // addyauth.admin only through its plugin.yml default.
        run("join admin op", "join bob");
        Path config = dir.resolve("plugins/AddyAuthReborn/config.yml");
        // The file is edited after the plugin started, so the 25-character password only passes if
        // the reload really rereads it.
        Files.writeString(config, Files.readString(config).replace("Maximum Password Length: 15", "Maximum Password Length: 30"));
        expect("say bob /addyauth reload", "[bob] You do not have permission");
        expect("say admin /addyauth reload", "[admin] AddyAuth Reborn config reloaded.");
        expect("say bob /register averyveryverylongpassword", "[bob] Your password has been registered");
    }

    @Test
    void offlineLockOnRejoinUnlessDisabled() throws Exception {
        // With this Auto Lock at 0, quitting and rejoining straight away is enough for the join to
        // find alice locked.
        start("Auto Lock: 120", "Auto Lock: 0");
        run("join alice", "say alice /register secret1", "quit alice");
        expect("join alice", "[alice] You are locked. Use /login <password> to unlock.");
        expect("move alice 3 0 0", "(cancelled)");
        run("stop");

        // Including the Enabled line right above Auto Lock: 120 picks that one setting, so any
        // other Enabled key keeps its value.
        start("Enabled: true\n    Auto Lock: 120", "Enabled: false\n    Auto Lock: 0");
        run("join alice", "quit alice");
        assertFalse(run("join alice", "move alice 3 0 0").contains("locked"));
    }

    @Test
    void afkLockAfterAMinuteForRegisteredPlayersOnly() throws Exception {
        start("Auto Lock: 30", "Auto Lock: 0");
        run("join alice", "join bob", "say alice /register secret1");
        // At 20 ticks a second, 1199 ticks is one tick short of 60 seconds, and the next tick is
        // the first that locks alice.
        server.getScheduler().tick(1199);
        assertFalse(run("move alice 3 0 0").contains("(cancelled)"));
        server.getScheduler().tick(1);
        assertTrue(server.output.contains("[alice] You have been locked due to AFK timeout."));
        // Bob never registered, so the AFK timeout leaves him free to move.
        assertFalse(run("move bob 3 0 0").contains("(cancelled)"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void shortStepsKeepAPlayerActive() throws Exception {
        // Here the AFK Auto Lock is set to 1 instead of 0, in contrast to the previous test.
        start("Auto Lock: 30", "Auto Lock: 1");
        run("join alice", "say alice /register secret1");
        // The test reaches the private field by name, so renaming lastActivityMap in AFKMonitor
        // breaks this test.
        Field field = AFKMonitor.class.getDeclaredField("lastActivityMap");
        field.setAccessible(true);
        ((Map<Object, Long>) field.get(((AddyAuthReborn) plugin).getAFKMonitor())).replaceAll((uuid, time) -> 0L);
        // A half-block step is the smallest move tested, and the assertion requires it to count as
        // activity.
        run("move alice 0.5 0 0");
        server.getScheduler().tick(1200);
        assertFalse(server.output.contains("[alice] You have been locked due to AFK timeout."));
    }

    /**
     * Checks against a local server that answers with the given status and body.
     */
    CompletableFuture<String> checkForUpdate(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The content length is the string's char count, which matches the byte count only
            // because both bodies are ASCII.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        http.start();
        start();
        CompletableFuture<String> latest = new CompletableFuture<>();
        new UpdateChecker((AddyAuthReborn) plugin, "http://127.0.0.1:" + http.getAddress().getPort() + "/latest")
                .getLatestVersion(latest::complete);
        return latest;
    }

    @Test
    void updateCheckHandsOnTheLatestTag() throws Exception {
        // The fetch runs asynchronously, so the test waits up to 10 seconds for the consumer to
        // complete the future.
        assertEquals("9.9.9", checkForUpdate(200, "{\"tag_name\":\"9.9.9\"}").get(10, TimeUnit.SECONDS));
    }

    @Test
    void failedUpdateCheckWarnsAndDoesNotCallBack() throws Exception {
        CompletableFuture<String> latest = checkForUpdate(404, "{}");
        String warning = "[AddyAuthReborn] WARNING: Could not check for updates: HTTP status 404";
        // The poll is bounded at 200 sleeps of 50 ms, which is about 10 seconds, while the async
        // task logs the 404.
        for (int i = 0; i < 200 && !server.output.contains(warning); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.output.contains(warning));
        // The future is still incomplete, showing that a failed check never calls the consumer.
        assertFalse(latest.isDone());
    }

    @Test
    void messagesTurnColourCodesIntoColours() {
        String message = "&eYou are now locked. Use &f/login <password> &eto unlock.";
        Component component = MessageUtil.parse(message);
        assertEquals("You are now locked. Use /login <password> to unlock.",
                PlainTextComponentSerializer.plainText().serialize(component));
        // Serializing back with ampersand codes gives the input unchanged, which proves the colour
        // codes became styles rather than being dropped or left as text.
        assertEquals(message, LegacyComponentSerializer.legacyAmpersand().serialize(component));
    }
}
