/*
 * Adds each joining player to the plugin's online list and starts the OnTick timer if it is
 * stopped, starting is enabled and at least one message is loaded.
 */
package net.zalrovik.automessage.events;

import net.zalrovik.automessage.AutoMessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoin implements Listener {

    private final AutoMessage autoMessage;
    /**
     * Static switch read on every join; setEnable changes it for all listener instances.
     */
    private static boolean enable = true;

    public PlayerJoin() {
        autoMessage = AutoMessage.getInstance();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        OnTick timer = autoMessage.getTimer();
        Player player = e.getPlayer();
        autoMessage.addOnlinePlayer(player);
        if (!timer.isStarted() && enable && autoMessage.getMessages().size() != 0) {
            timer.start();
        }
    }

    public static void setEnable(boolean set) {
        enable = set;
    }
}
