/*
 * Stand-in for the Bukkit server API's Server, and a stand-in host: it loads the plugin jar named
 * on the command line, in the current folder, and reads the console lines that README lists.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final CommandSender console;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager plugin_manager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private JavaPlugin plugin;
    // 20 ticks a second; tries and tests that don't measure time may set 0
    public long tick_millis = Long.getLong("server.tick.millis", 50);

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        console = this::print;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.enable(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.handle(line.trim());
        }
        server.stop();
        System.exit(0);
    }

    // Loads the main class that plugin.yml names, registers its commands and enables it
    public void enable(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        for (String name : description.getCommands()) {
            commands.put(name, new PluginCommand());
        }
        plugin.onEnable();
    }

    public void handle(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join":
                Player player = new Player(words[1], new World(words.length > 2 ? words[2] : "world"));
                players.put(words[1], player);
                plugin_manager.callEvent(new PlayerJoinEvent(player));
                break;
            case "quit":
                if (players.containsKey(words[1])) {
                    plugin_manager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
                }
                break;
            case "tick":
                tick(Integer.parseInt(words[1]));
                break;
            default:
                dispatchCommand(console, line);
        }
    }

    // Each tick starts tick_millis after the one before, whatever its tasks took
    public void tick(int count) {
        long next = System.nanoTime();
        for (int i = 0; i < count; i++) {
            scheduler.tick();
            next += tick_millis * 1_000_000;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void stop() {
        for (String name : new ArrayList<>(players.keySet())) {
            handle("quit " + name);
        }
        plugin.onDisable();
    }

    /**
     * An unclaimed name is printed as dispatched and returns false; Bukkit's server tells the
     * sender the command is unknown.
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            print("dispatched: " + line);
            return false;
        }
        // A false result is only passed back; Bukkit then sends the command's usage text.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public synchronized void print(String line) {
        out.println(line);
    }

    public File getFolder() {
        return folder;
    }

    public File getUpdateFolderFile() {
        return new File(folder, "plugins/update");
    }

    // The names in ops.txt, one a line
    public Set<OfflinePlayer> getOperators() {
        // Read from this file on every call; Bukkit's server returns the operators it keeps in
        // memory.
        Set<OfflinePlayer> operators = new LinkedHashSet<>();
        File ops = new File(folder, "ops.txt");
        try {
            for (String name : ops.exists() ? Files.readAllLines(ops.toPath()) : new ArrayList<String>()) {
                if (!name.isBlank()) operators.add(new OfflinePlayer(name.trim()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return operators;
    }

    /**
     * Fixed text; Bukkit's getVersion reports the server build and Minecraft version.
     */
    public String getVersion() {
        return "stand-in";
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return plugin_manager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
