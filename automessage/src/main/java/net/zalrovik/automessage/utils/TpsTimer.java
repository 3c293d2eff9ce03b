/*
 * Keeps a rolling history of rate samples taken from the gap between successive run calls and
 * formats their mean. The seeded 20 keeps get from dividing by zero.
 */
package net.zalrovik.automessage.utils;

import java.util.LinkedList;

public class TpsTimer implements Runnable{

    private long last = System.nanoTime();
    private final LinkedList<Double> history;

    public TpsTimer() {
        this.history = new LinkedList<>();
        this.history.add(20D);
    }

    @Override
    public void run() {
        final long startTime = System.nanoTime();
        // elapsed time since the previous run, in microseconds
        long timeSpent = (startTime - last) / 1000;
        if (timeSpent == 0) {
            timeSpent = 1;
        }

        // An old entry is dropped before the add, so the history holds at most 11 entries.
        if (this.history.size() > 10) {
            this.history.remove();
        }

        // For example, a 2,500,000 µs gap gives 50000000/2500000 = 20.0. A sample above 21 is
        // discarded, though last still advances.
        double tps = 50000000.0D / timeSpent;
        if (tps <= 21.0D) {
            this.history.add(tps);
        }
        last = startTime;
    }

    public String get() {
        double avg = 0.0D;
        for (Double f : history) {
            if (f != null) {
                avg += f;
            }
        }
        // Gives the mean over all entries, so 20 and 19 give "19.50".
        return String.format("%.2f", (avg / this.history.size()));
    }

}
