// Stand-in for Paper's server, and its console: loads plugin jars, holds the online players and
// runs one typed action a line (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File workDir;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<Player, Location> locations = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** Every line the server has printed, for tests to read. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());

    public Server(File workDir) {
        this.workDir = workDir;
        Bukkit.setServer(this);
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /**
     * Loads a plugin jar (or classes folder) with its own class loader, then enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of()))
                .forEach((command, props) -> own.put(command, new PluginCommand(String.valueOf(props.get("usage")))));
        commands.putAll(own);
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((permission, props) -> permissionDefaults.put(permission, props.get("default")));

        // The filter prints each record and drops it, so no other handler sees it.
        Logger logger = Logger.getAnonymousLogger();
        // Records print as [name] LEVEL: message and reach no other handler. Paper's plugin logger
        // instead passes them to the server log with the plugin name as a prefix.
        logger.setFilter(record -> {
            print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            return false;
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(String.valueOf(yml.get("version"))),
                new File(workDir, "plugins/" + name), loader, own, logger);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Object getPermissionDefault(String permission) {
        return permissionDefaults.get(permission);
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        // Only names declared in plugin.yml resolve, by lowercase match. Aliases and labels
        // prefixed with the plugin name, such as addyauthreborn:register, get Unknown command
        // here, while Paper accepts both.
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    /**
     * Calls the event on its handlers; true, and a printed "(cancelled)", when they cancel it.
     */
    private boolean call(Event event) {
        pluginManager.callEvent(event);
        if (event instanceof Cancellable && event.isCancelled()) {
            print("(cancelled)");
            return true;
        }
        return false;
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), "no such player online");
    }

    /**
     * Runs one console action; false once it was stop.
     */
    public boolean run(String line) throws InterruptedException {
        String[] words = line.trim().split(" +", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(this, words[1], words.length > 2 && words[2].equals("op"));
                players.put(words[1], player);
                locations.put(player, new Location(0, 0, 0));
                call(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                call(new PlayerQuitEvent(player(words[1])));
                locations.remove(players.remove(words[1]));
            }
            case "say" -> {
                Player player = player(words[1]);
                if (words[2].startsWith("/")) {
                    dispatchCommand(player, words[2].substring(1));
                } else if (!call(new AsyncPlayerChatEvent(player))) {
                    players.values().forEach(p -> p.sendMessage("<" + words[1] + "> " + words[2]));
                }
            }
            case "console" -> dispatchCommand(console, line.trim().split(" +", 2)[1]);
            case "move" -> {
                Player player = player(words[1]);
                double[] xyz = Arrays.stream(words[2].split(" +")).mapToDouble(Double::parseDouble).toArray();
                Location to = new Location(xyz[0], xyz[1], xyz[2]);
                if (!call(new PlayerMoveEvent(player, locations.get(player), to))) locations.put(player, to);
            }
            case "click" -> call(new InventoryClickEvent(player(words[1])));
            case "drop" -> call(new PlayerDropItemEvent(player(words[1])));
            case "pickup" -> call(new PlayerAttemptPickupItemEvent(player(words[1])));
            case "interact" -> call(new PlayerInteractEvent(player(words[1])));
            case "wait" -> {
                for (long i = Math.round(Double.parseDouble(words[1]) * 20); i > 0; i--) {
                    Thread.sleep(50);
                    scheduler.tick(1);
                }
            }
            case "stop" -> {
                pluginManager.disablePlugins();
                return false;
            }
            case "" -> {
            }
            default -> print("Unknown action: " + words[0]);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) server.load(new File(jar));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            String line = in.readLine();
            try {
                if (!server.run(line == null ? "stop" : line)) break;
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        System.exit(0);
    }
}
