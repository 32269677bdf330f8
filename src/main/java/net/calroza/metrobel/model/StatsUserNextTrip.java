/*
 * Serializable pairing of a line and a rate for the next trip, plus a line and a rate for
 * tomorrow's first trip, built through instance. The constructor checks none of the four parts, so
 * any of them may be null.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;

public class StatsUserNextTrip implements Serializable {

    private static final long serialVersionUID = -1;

    /**
     * Each line field pairs with the rate field declared after it. The factory takes them in the
     * order next line, next rate, tomorrow line, tomorrow rate.
     */
    private StatsUserLine nextLine;
    private StatsUserRate nextRate;
    private StatsUserLine tomorrowFirstLine;
    private StatsUserRate tomorrowFirstRate;

    private StatsUserNextTrip(StatsUserLine nextLine, StatsUserRate nextRate, StatsUserLine tomorrowFirstLine, StatsUserRate tomorrowFirstRate) {
        this.nextLine = nextLine;
        this.nextRate = nextRate;
        this.tomorrowFirstLine = tomorrowFirstLine;
        this.tomorrowFirstRate = tomorrowFirstRate;
    }

    public static StatsUserNextTrip instance(StatsUserLine nextLine, StatsUserRate nextRate, StatsUserLine tomorrowFirstLine, StatsUserRate tomorrowFirstRate) {
        return new StatsUserNextTrip(nextLine, nextRate, tomorrowFirstLine, tomorrowFirstRate);
    }

    public StatsUserLine getNextLine() {
        return this.nextLine;
    }

    public StatsUserRate getNextRate() {
        return this.nextRate;
    }

    public StatsUserLine getTomorrowFirstLine() {
        return this.tomorrowFirstLine;
    }

    public StatsUserRate getTomorrowFirstRate() {
        return this.tomorrowFirstRate;
    }

    @Override
    public String toString() {
        // Nests the full toString of each StatsUserLine and StatsUserRate. StringBuffer prints
        // null for any absent part.
        final StringBuffer sb = new StringBuffer("StatsUserNextTrip{");
        sb.append("nextLine=").append(this.nextLine);
        sb.append(", nextRate=").append(this.nextRate);
        sb.append(", tomorrowFirstLine=").append(this.tomorrowFirstLine);
        sb.append(", tomorrowFirstRate=").append(this.tomorrowFirstRate);
        sb.append('}');
        return sb.toString();
    }
}
