/*
 * Checks message timing and delivery rules by writing messages.yml, starting the server and
 * counting exact output lines after given numbers of ticks.
 */
package net.zalrovik.automessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageTest extends ServerTest {

    @Test
    void fixedDelaysKeepTheirPeriods() throws Exception {
        // The quoted '2' checks that a delay written as text counts like a number.
        write("messages.yml", "a: {message: [A], delay: 1}\nb: {message: [B], delay: '2'}\n");
        start();
        // Rows are {tick, A count, B count}. A, at 1 second, comes at 21, 41, 61 and 81, giving 4
        // by tick 81; B, at 2 seconds, comes at 41 and 81, giving 2.
        int[][] expected = {{21, 1, 0}, {40, 1, 0}, {41, 2, 1}, {81, 4, 2}};
        run("join Steve");
        int ticks = 0;
        for (int[] at : expected) {
            run("tick " + (at[0] - ticks));
            ticks = at[0];
            assertEquals(at[1], count("[Steve] A"));
            assertEquals(at[2], count("[Steve] B"));
        }
    }

    @Test
    void randomDelayStaysWithinItsInterval() throws Exception {
        // The test expects every gap between sends to fall from 20 to 40 ticks.
        write("messages.yml", "r: {message: [R], delay: 1 - 2}\n");
        start();
        run("join Steve");
        List<Integer> sent = new ArrayList<>(List.of(0));
        for (int tick = 1; tick <= 300; tick++) {
            run("tick 1");
            // sent holds one more entry than there have been sends, so a count equal to its size
            // means a send at this tick.
            if (count("[Steve] R") == sent.size()) sent.add(tick);
        }
        // 300 ticks with sends at most 40 apart give at least 7 sends, which is 8 entries with the
        // baseline.
        assertTrue(sent.size() > 7);
        for (int i = 1; i < sent.size(); i++) {
            int gap = sent.get(i) - sent.get(i - 1);
            assertTrue(gap >= 20 && gap <= 40, "gap " + gap);
        }
    }

    @Test
    void randomMessageComesAtRandomTicks() throws Exception {
        write("messages.yml", "randomMessage: [Lucky]\n");
        start();
        run("join Steve", "tick 50000");
        // One in 5001 a tick gives about ten
        assertTrue(count("[Steve] Lucky") > 0 && count("[Steve] Lucky") < 40);
    }

    @Test
    void brokenSectionsAreSkippedAndDefaultsWritten() throws Exception {
        // Only ok is valid: none lacks text, nodelay lacks a delay, zero has a zero range and x is
        // not a number.
        write("messages.yml", "none: {delay: 5}\nnodelay: {message: [N]}\nzero: {message: [Z], delay: 0 - 0}\n"
                + "bad: {message: [X], delay: x}\nok: {message: [O], delay: 5}\n");
        start();
        for (String name : List.of("none", "nodelay", "zero")) {
            assertTrue(output().contains("§c[AutoMessage] The message with name \"" + name + "\" doesn't have a"));
        }
        assertEquals(List.of("randomMessage", "ok"), new ArrayList<>(AutoMessage.getInstance().getMessages().keySet()));
        // The missing keys of ok are written back with their defaults.
        assertEquals("{message=[O], delay=5, sound=enabled, console=true, type=default, world=all}",
                read("messages.yml").getString("ok"));
    }

    @Test
    void deliveryFollowsWorldSoundConsoleAndPlayerSettings() throws Exception {
        // The key is lowercase and still disables player Bob.
        write("config.yml", "players:\n  bob: disabled\n");
        write("messages.yml", "a: {message: [A], delay: 1, world: nether, sound: enabled, console: true,"
                + " commands: [say hi]}\nb: {message: [B], delay: 1, world: all, sound: disabled, console: false}\n");
        start();
        run("join Steve", "join Alex nether", "join Bob nether", "tick 22");
        // A goes only to Alex, the nether player left once Bob is disabled, along with his sound.
        // B reaches Steve. The bare A line is a's console copy, and B has none because its console
        // setting is false. say is no plugin command, so it is only printed.
        assertEquals(List.of(1, 1, 0, 0, 1, 1, 0, 1), List.of(count("[Alex] A"), count("[Alex] sound ENTITY_ITEM_PICKUP"),
                count("[Steve] A"), count("[Bob] A"), count("[Steve] B"), count("A"), count("B"), count("dispatched: say hi")));
        assertFalse(output().contains("[Steve] sound"));
    }

    @Test
    void anotherPluginAddsAndRemovesAMessage() throws Exception {
        write("messages.yml", "{}");
        start();
        run("join Steve");
        AutoMessage.getInstance().addMessage("extra", "all", List.of("X"), new ArrayList<>(List.of(1L)),
                false, true, "default", null);
        run("tick 21");
        assertEquals(1, count("[Steve] X"));
        assertEquals("1", read("messages.yml").getString("extra.delay"));
        AutoMessage.getInstance().removeMessage("extra");
        run("tick 40");
        // Still 1: nothing more arrives after removal, even over 40 ticks.
        assertEquals(1, count("[Steve] X"));
        assertNull(read("messages.yml").get("extra"));
    }

    @Test
    void onDisableStopsTheTimerAndClearsMessages() throws Exception {
        write("config.yml", "players-check: false\n");
        start();
        assertTrue(AutoMessage.getInstance().getTimer().isStarted());
        server.stop();
        // Cleared so the after-each stop doesn't run a second time.
        server = null;
        assertFalse(AutoMessage.getInstance().getTimer().isStarted());
        assertTrue(AutoMessage.getInstance().getMessages().isEmpty());
    }
}
