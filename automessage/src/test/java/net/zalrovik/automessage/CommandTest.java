/*
 * Drives the plugin through console lines. It checks when the timer runs with players-check on and
 * off, that reload swaps in an edited messages.yml, and that a language is chosen and bad settings
 * are replaced.
 */
package net.zalrovik.automessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void timerRunsWhilePlayersAreOnline() throws Exception {
        start();
        // The first entry is the state right after enable, with nobody online.
        List<Boolean> started = new ArrayList<>(List.of(AutoMessage.getInstance().getTimer().isStarted()));
        for (String line : new String[]{"join A", "join B", "quit A", "quit B", "join A"}) {
            run(line);
            started.add(AutoMessage.getInstance().getTimer().isStarted());
        }
        // Off with nobody online, on from the first join, still on after A quits because B stays,
        // off when B quits, and on again at the next join.
        assertEquals(List.of(false, true, true, true, false, true), started);
        write("config.yml", "players-check: false\n");
        start();
        assertTrue(AutoMessage.getInstance().getTimer().isStarted());
    }

    @Test
    void reloadSendsTheEditedMessages() throws Exception {
        write("messages.yml", "old: {message: [Old], delay: 1}\n");
        start();
        // 21 ticks are enough for one send of a 1-second delay.
        run("join Steve", "tick 21");
        write("messages.yml", "new: {message: [New], delay: 1}\n");
        run("automessage reload", "tick 21", "automessage");
        // Old comes only before the reload and New only after it, and the bare command gets the
        // usage line once.
        assertEquals(List.of(1, 1, 1, 1), List.of(count("[Steve] Old"), count("[Steve] New"),
                count("§a[AutoMessage] Config reloaded "), count("§e[AutoMessage] Usage: /automessage reload ")));
    }

    @Test
    void languageAndBadSettings() throws Exception {
        write("config.yml", "lang: ru\n");
        start();
        run("automessage");
        assertTrue(output().contains("Использование: /automessage reload"));
        write("config.yml", "lang: de\nplayers-check: maybe\n");
        start();
        assertEquals("en true", read("config.yml").getString("lang") + " " + read("config.yml").getString("players-check"));
    }
}
