/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: the one date format of every date the server sends (the app parses them
 * all with utils.DateUtils, so the pattern must stay the same as there).
 */
package net.calroza.metrobel.stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class Dates {

    static final String PATTERN = "dd/MM/yyyy HH:mm:ss";

    private Dates() {
    }

    static String format(long millis) {
        return new SimpleDateFormat(PATTERN).format(new Date(millis));
    }

    static long parse(String text) {
        try {
            return new SimpleDateFormat(PATTERN).parse(text).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Date only, as the TAD bookings show it. */
    static String day(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(millis));
    }

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
