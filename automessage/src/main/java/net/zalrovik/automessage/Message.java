/*
 * Keeps one broadcast's settings, fixed at construction except the public nextTick, and delivers
 * them through send. send takes the tracked players from AutoMessage and each player's switch from
 * config.yml through Config. The sound itself comes from the static playSound, which all messages
 * share.
 */
package net.zalrovik.automessage;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * One broadcast from messages.yml. OnTick decides when it is due, and send delivers it.
 */
public class Message {

    /**
     * Shared by every message; while it is null no message plays a sound, whatever its own sound
     * flag says.
     */
    public static Sound playSound;
    public long nextTick;
    private final String name;
    private final String world;
    private final List<String> text;
    private final ArrayList<Long> delay;
    private final boolean sound;
    private final boolean console;
    private final String type;
    private final List<String> commands;

    public Message(String name, String world, List<String> text, ArrayList<Long> delay, boolean sound,
                   boolean console, String type, List<String> commands) {
        this.name = name;
        this.world = world;
        this.text = text;
        // OnTick reads delay.get(1) for every message: a fixed delay "N" is kept as [N, 0]. The
        // caller's list stays as it is, so addMessage still writes it back as a bare number.
        this.delay = new ArrayList<>(delay);
        if (this.delay.size() == 1) {
            this.delay.add(0L);
        }
        this.sound = sound;
        this.console = console;
        this.type = type;
        this.commands = commands;
    }

    /**
     * Every line goes as chat to each tracked player in the world, or in any world for "all",
     * except players whose config.yml entry is "disabled". Commands then run as the console on
     * the main thread.
     */
    public void send() {
        AutoMessage autoMessage = AutoMessage.getInstance();
        for (Player player : autoMessage.getOnlinePlayers()) {
            // Exact, case-sensitive match: a message for "nether" reaches a player who joined in
            // "nether" but not one in "world".
            if (!world.equals("all") && !world.equals(player.getWorld().getName())) continue;
            // The lookup key is lowercased, so player Bob reads players.bob; only the exact text
            // "disabled" stops a player, and any other value or none lets the player through.
            if ("disabled".equals(Config.getString("players." + player.getName().toLowerCase(), "config"))) continue;
            for (String line : text) {
                player.sendMessage(line);
            }
            if (sound && playSound != null) {
                player.playSound(player.getLocation(), playSound, 1, 1);
            }
        }
        // Echoed once per send, not once per player, and even when no player received it.
        if (console) {
            for (String line : text) {
                Bukkit.getServer().getConsoleSender().sendMessage(line);
            }
        }
        if (commands != null) {
            for (String command : commands) {
                // One task per command, scheduled in list order rather than dispatched here.
                Bukkit.getScheduler().runTask(autoMessage, () ->
                        Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command));
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The live list, not a copy.
     */
    public List<String> getMessages() {
        return text;
    }

    public ArrayList<Long> getDelay() {
        return delay;
    }
}
