/*
 * Forgets a quitting player in AutoMessage's tracked list and, while the shared static switch is
 * on, stops the timer once that list is empty.
 */
package net.zalrovik.automessage.events;

import net.zalrovik.automessage.AutoMessage;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Stops tracking players that quit. With players-check on, the timer stops when the last one
 * leaves, and PlayerJoin starts it again on the next join.
 */
public class PlayerLeave implements Listener {

    private final AutoMessage autoMessage;
    /**
     * Static, so one value holds for every listener; it starts true until setPlayersCheck changes
     * it.
     */
    private static boolean playersCheck = true;

    public PlayerLeave() {
        autoMessage = AutoMessage.getInstance();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Removed before the count, so when the last player leaves the size is 0 and the timer
        // stops.
        autoMessage.removeOnlinePlayer(e.getPlayer());
        if (playersCheck && autoMessage.getOnlinePlayers().size() == 0) {
            autoMessage.getTimer().stop();
        }
    }

    public static boolean getPlayersCheck() {
        return playersCheck;
    }

    public static void setPlayersCheck(boolean set) {
        playersCheck = set;
    }
}
