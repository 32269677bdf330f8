package net.calroza.metrobel.utils;

import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.calroza.metrobel.AppContext;

public class StringUtils {

    /**
     * @param number number to format
     * @return the number formatted with two decimals, a comma as decimal separator and a dot as thousand separator
     */
    public static String formatDouble(Double number) {
        DecimalFormat decimalFormat = buildDecimalFormat();
        return decimalFormat.format(number);
    }

    /**
     * Pattern "#,##0.00" always shows two decimals and groups by thousands: 1234.5 becomes
     * "1.234,50".
     */
    private static DecimalFormat buildDecimalFormat() {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        return decimalFormat;
    }

    public static Double toDouble(String string) throws ParseException {
        // parse reads from the start and may stop early, so "1.234,50" gives 1234.5, while a
        // string with no leading number throws ParseException. The result can be a Long, hence
        // doubleValue.
        Double parse = buildDecimalFormat().parse(string).doubleValue();
        return parse;
    }

    public static String formatTimeHour(Date dateTime) {
        // kk is the 1-24 hour of the day, so midnight prints as 24:00.
        return (String) DateFormat.format("kk:mm", dateTime);
    }

    public static String formatDateTime(Date dateTime) {
        return formatDate(dateTime) + " " + DateFormat.format("kk:mm:ss", dateTime);
    }

    public static String formatDateHour(Date dateTime) {
        return formatDate(dateTime) + " " + DateFormat.format("kk:mm", dateTime);
    }

    private static String formatDate(Date dateTime) {
        // Uses the context's short date format, so order and separators follow the user's locale
        // settings.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(AppContext.getContext());
        return dateFormat.format(dateTime);
    }

    public static String formatDateShort(Date dateTime) {
        return (String) DateFormat.format("dd/MM/yy", dateTime);
    }

    public static String formatDateMedium(Date dateTime) {
        String day = (String) DateFormat.format("d", dateTime);
        String month = (String) DateFormat.format("MMM", dateTime);
        // Lowercasing before capitalizing normalizes any case, e.g. "MAR" becomes "Mar", giving "5
        // Mar".
        month = month.toLowerCase();
        month = month.substring(0, 1).toUpperCase() + month.substring(1);
        return day + " " + month;
    }

    public static String formatDateLong(Date dateTime) {
        String dayOfTheWeek = (String) DateFormat.format("EEEE", dateTime);
        dayOfTheWeek = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);

        String day = (String) DateFormat.format("d", dateTime);
        String month = (String) DateFormat.format("MMMM", dateTime);
        // Only the first letters are raised, giving e.g. "Monday, 5 March".
        month = month.substring(0, 1).toUpperCase() + month.substring(1);

        return String.format("%s, %s %s", dayOfTheWeek, day, month);
    }

    public static String formatLong(Long values) {
        Locale spanish = new Locale("ES");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(spanish);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        // With '.' grouping and no fixed decimals, 1234567 formats as "1.234.567".
        DecimalFormat format = new DecimalFormat("###,###.##", symbols);
        return format.format(values);
    }


    private static final String RANDOM_STRING_DICTIONARY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static String randomString(int length) {
        Random dictionaryGenerator = new Random();
        StringBuilder randomString = new StringBuilder();
        for (int dictionaryPosition = 0; dictionaryPosition < length; dictionaryPosition++) {
            // Each character is drawn uniformly from the 62 letters and digits; a length of zero
            // or less returns an empty string.
            randomString.append(RANDOM_STRING_DICTIONARY.charAt(dictionaryGenerator.nextInt(RANDOM_STRING_DICTIONARY.length())));
        }
        return randomString.toString();
    }

    /**
     * Returns {@code true} if the string is null or consists of
     * whitespace only.
     *
     * @param str string to check
     * @return {@code true} if the string is null or consists of
     * whitespace only
     */
    public static boolean isBlank(String str) {
        if (str != null) {
            int strLen = str.length();
            // An empty string skips the loop and also counts as blank.
            if (strLen != 0) {
                for (int i = 0; i < strLen; i++) {
                    if (!Character.isWhitespace(str.charAt(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
