/*
 * Plugin entry point that loads the two YAML files through Config, builds the Message map from
 * messages.yml and drives sending through the OnTick timer. onEnable runs these steps in order:
 * config load, reloadConfig (update check, language, players-check), sound lookup, timer creation,
 * message building and listener registration. reload repeats the config and message steps and then
 * restarts the timer. The message map, online player list, timer and instance are static and reach
 * OnTick, PlayerJoin and the command and event classes through the getters. addMessage also widens
 * the timer cycle, so the timer must exist before createMessages runs.
 */
package net.zalrovik.automessage;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.zalrovik.automessage.commands.Reload;
import net.zalrovik.automessage.events.OnTick;
import net.zalrovik.automessage.events.PlayerJoin;
import net.zalrovik.automessage.events.PlayerLeave;
import net.zalrovik.automessage.utils.Language;
import net.zalrovik.automessage.utils.TpsTimer;
import net.zalrovik.automessage.utils.UpdateUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoMessage extends JavaPlugin {

    /**
     * Insertion-ordered, so OnTick walks messages in the order they were built: randomMessage
     * first, then the entries of messages.yml in file order.
     */
    private static final Map<String, Message> messages = new LinkedHashMap<>();
    /**
     * Kept up to date by addOnlinePlayer and removeOnlinePlayer from the join and leave listeners;
     * its size decides whether the timer is started or restarted.
     */
    private static final List<Player> online_players = new ArrayList<>();
    private static AutoMessage instance;
    private static TpsTimer tps;
    private static OnTick timer;

    @Override
    public void onEnable() {
        Logger logger = getLogger();
        instance = this;
        logger.info("Initialize config");
        Config.loadConfig();
        logger.info("Config initialized");
        logger.info("Check for updates...");
        // Runs before the timer start condition below because it sets PlayerLeave's players-check
        // flag from config.yml, which that condition reads.
        reloadConfig();

        try {
            logger.info("Starting timer...");
            // Takes the first Sound constant whose name contains item_pickup, matching by
            // substring rather than by one fixed constant; if none matches, Message.playSound is
            // left unchanged.
            for (Sound sound : Sound.values()) {
                if (sound.name().toLowerCase().contains("item_pickup")) {
                    Message.playSound = sound;
                    break;
                }
            }

            // Created before createMessages because addMessage reads and raises timer.max_tick; it
            // is started here only when players are already tracked or the players-check flag is
            // off.
            timer = new OnTick();
            if (online_players.size() != 0 || !PlayerLeave.getPlayersCheck()) {
                timer.start();
            }
            createMessages();
            logger.info("Timer started");
            logger.info("Register commands");
            Bukkit.getPluginCommand("automessage").setExecutor(new Reload());
            logger.info("Register events");
            Bukkit.getServer().getPluginManager().registerEvents(new PlayerJoin(), this);
            Bukkit.getServer().getPluginManager().registerEvents(new PlayerLeave(), this);
        } catch (Exception e) {
            sendErrorLog(e);
            e.printStackTrace();
        }
        tps = new TpsTimer();
        // TpsTimer runs on the main thread every 50 ticks after an initial delay of 100 ticks.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, tps, 100L, 50L);
        // Each operator without a players.<name> entry in config.yml gets one set to enabled,
        // keyed by the lower-cased name; existing entries are left as they are.
        for (OfflinePlayer p : getServer().getOperators()) {
            if (Config.getString("players." + p.getName().toLowerCase(), "config") != null) {
                continue;
            }
            Config.setString("players." + p.getName().toLowerCase(), "enabled", "config");
        }
    }

    @Override
    public void onDisable() {
        // stop resets every message schedule and cancels the scheduled task before the map is
        // emptied.
        timer.stop();
        messages.clear();
    }

    /**
     * The files are re-read first so that createMessages and reloadConfig see the new values;
     * restart then clears every nextTick and reschedules only if messages exist.
     */
    public void reload() {
        Config.loadConfig();
        createMessages();
        reloadConfig();
        timer.restart();
    }

    public void createMessages() {
        // Rebuilt from scratch on every call, so messages deleted from the file disappear from the
        // map.
        messages.clear();
        // Messages sent at random moments
        List<String> random = Config.getStringList("randomMessage", "messages");
        if (random != null) {
            // The random message gets a single zero delay and world all; it bypasses addMessage,
            // so it neither changes max_tick nor is written back to messages.yml.
            messages.put("randomMessage", new Message("randomMessage", "all", random,
                    new ArrayList<>(Collections.singletonList(0L)), true, true, "", null));
        }

        // Each top-level key of messages.yml is one message; with the try inside the loop, a bad
        // entry such as a non-numeric delay throwing NumberFormatException is logged and skipped
        // while the rest still load.
        for (String sect : Config.messages_yml.getKeys(false)) {
            try {
                ConfigurationSection section = Config.messages_yml.getConfigurationSection(sect);
                if (section == null) continue;
                String name = section.getName();
                List<String> text = section.getStringList("message");

                if (text.size() == 0) {
                    Bukkit.getServer().getConsoleSender()
                            .sendMessage("§c[AutoMessage] The message with name \"" + name + "\" doesn't have a messages it will be skipped");
                    continue;
                }

                if (section.getString("delay") == null) {
                    Bukkit.getServer().getConsoleSender()
                            .sendMessage("§c[AutoMessage] The message with name \"" + name + "\" doesn't have a delay it will be skipped");
                    continue;
                }

                // Spaces are stripped and the value split on a dash: "30 - 60" becomes [30, 60]
                // for a random delay between them and "45" becomes [45] for a fixed one, both in
                // seconds that OnTick multiplies by 20.
                String[] interval = section.getString("delay").replaceAll(" ", "").split("-");

                ArrayList<Long> delay = new ArrayList<>();
                for (String i : interval) {
                    delay.add(Long.parseLong(i));
                }

                // A delay of 0 or 0-0 would never move a schedule forward, so such entries are
                // skipped like a missing delay.
                if ((delay.size() == 1 && delay.get(0) == 0) || (delay.size() == 2 && delay.get(1) == 0 && delay.get(0) == 0)) {
                    Bukkit.getServer().getConsoleSender()
                            .sendMessage("§c[AutoMessage] The message with name \"" + name + "\" doesn't have a delay it will be skipped");
                    continue;
                }

                // Missing options are written to messages.yml with defaults, and each setString
                // rewrites the file; section reads from the same messages_yml object, so the
                // getString that follows sees the value just set.
                if (section.getString("sound") == null) {
                    Config.setString(name + ".sound", "enabled", "messages");
                }
                boolean sound = section.getString("sound").equalsIgnoreCase("enabled");

                if (section.getString("console") == null) {
                    Config.setString(name + ".console", true, "messages");
                }
                // console defaults to the boolean true, which getString then returns as the string
                // "true".
                boolean console = section.getString("console").equalsIgnoreCase("true");

                if (section.getString("type") == null) {
                    Config.setString(name + ".type", "default", "messages");
                }
                String type = section.getString("type");

                List<String> commands = section.getStringList("commands");

                if (section.getString("world") == null) {
                    Config.setString(name + ".world", "all", "messages");
                }
                String world = Config.getString(name + ".world", "messages");

                addMessage(name, world, text, delay, sound, console, type, commands);
            } catch (Exception e) {
                sendErrorLog(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores or replaces the message under its name and raises timer.max_tick to the largest
     * interval value so the cycle covers the longest delay; when players are online it restarts
     * the timer, which resets every message's nextTick.
     */
    public void addMessage(String name, String world, List<String> text, ArrayList<Long> interval,
                           boolean sound, boolean console, String type, List<String> commands) {
        messages.put(name, new Message(name, world, text, interval, sound, console, type, commands));
        for (Long i : interval) {
            if (timer.max_tick < i) {
                timer.max_tick = i;
            }
        }
        if (online_players.size() > 0) {
            timer.restart();
        }
        // Only a name absent from messages.yml is written back, so entries loaded by
        // createMessages are not rewritten; the delay is stored as "min-max" for two values,
        // otherwise as the single number.
        if (Config.getString(name, "messages") == null) {
            Config.setString(name + ".message", text, "messages");
            Config.setString(name + ".delay", interval.size() == 2 ?
                    interval.get(0) + "-" + interval.get(1) : interval.get(0), "messages");
            Config.setString(name + ".sound", sound ? "enabled" : "disabled", "messages");
            Config.setString(name + ".type", type, "messages");
            Config.setString(name + ".console", true, "messages");
            Config.setString(name + ".world", "all", "messages");
        }
    }

    public void removeMessage(String name) {
        messages.remove(name);
        // Setting the key to null removes the whole section from messages.yml and saves the file.
        Config.setString(name, null, "messages");
    }

    /**
     * Passes the server version, the exception and its stack trace to UpdateUtil.webhook; any
     * exception from that call is discarded so that reporting cannot interrupt the caller.
     */
    public void sendErrorLog(Exception e) {
        try {
            UpdateUtil.webhook("[AutoMessage] Error on version + " + Bukkit.getServer().getVersion(),
                    e + Arrays.toString(e.getStackTrace()));
        } catch (Exception ignore) {
        }
    }

    public Message getMessage(String key) {
        return messages.get(key);
    }

    public String getTps() {
        return tps.get();
    }

    public OnTick getTimer() {
        return timer;
    }

    public void addOnlinePlayer(Player player) {
        online_players.add(player);
    }

    public void removeOnlinePlayer(Player player) {
        online_players.remove(player);
    }

    public List<Player> getOnlinePlayers() {
        return online_players;
    }

    public Map<String, Message> getMessages() {
        return messages;
    }

    public static AutoMessage getInstance() {
        return instance;
    }

    public void reloadConfig() {
        // The update check runs off the main thread; a ConnectException is ignored silently, while
        // other IO failures are announced on the console and reported.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                // auto-update defaults to false; when it is true, checkUpdate is asked to download
                // as well.
                if (Config.getString("auto-update", "config") == null) {
                    Config.setString("auto-update", false, "config");
                }
                boolean download = Boolean.parseBoolean(Config.getString("auto-update", "config"));
                if (UpdateUtil.checkUpdate(download)) {
                    Bukkit.getServer().getConsoleSender()
                            .sendMessage("§a[AutoMessage] The new version is available: " +
                                    "https://www.spigotmc.org/resources/automessage.103155/");
                    if (download) {
                        Bukkit.getServer().getConsoleSender()
                                .sendMessage("§a[AutoMessage] Update completed. Please restart the server");
                    }
                } else {
                    Bukkit.getServer().getConsoleSender()
                            .sendMessage("§a[AutoMessage] No new version available");
                }
            } catch (IOException e) {
                if (!(e instanceof ConnectException)) {
                    Bukkit.getServer().getConsoleSender()
                            .sendMessage("§c[AutoMessage] Something went wrong with update");
                    sendErrorLog(e);
                }
            }
        });

        String lang = Config.getString("lang", "config");
        // Only en and ru are accepted; anything else, including a missing key, is replaced by en
        // in config.yml.
        if (lang == null || (!lang.equalsIgnoreCase("en") && !lang.equalsIgnoreCase("ru"))) {
            lang = "en";
            Config.setString("lang", lang, "config");
        }
        Language.setLang(lang);

        String playersCheck = Config.getString("players-check", "config");
        // Any value other than true or false is reset to true, so Boolean.parseBoolean below only
        // sees a valid string.
        if (playersCheck == null || (!playersCheck.equalsIgnoreCase("true") && !playersCheck.equalsIgnoreCase("false"))) {
            playersCheck = "true";
            Config.setString("players-check", true, "config");
        }
        PlayerLeave.setPlayersCheck(Boolean.parseBoolean(playersCheck));
    }
}
