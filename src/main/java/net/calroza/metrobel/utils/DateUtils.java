package net.calroza.metrobel.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Fechas tal como las envía el servidor y las guarda la aplicación: un único formato,
 * "dd/MM/yyyy HH:mm:ss", en la zona horaria del dispositivo. Llega hasta el segundo, porque dos
 * recibos del mismo minuto tienen que seguir distinguiéndose.
 */
public final class DateUtils {

    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private static final String SHORT_DATE_FORMAT = "dd/MM/yy HH:mm";

    private static final Locale LOCALE = new Locale("es", "ES");

    private DateUtils() {

    }

    /**
     * @param date text in DATE_FORMAT, e.g. "29/10/2024 10:15:30"
     * @return the date
     * @throws JSONException when the text is null, "null" or not exactly in DATE_FORMAT
     */
    public static Date convert(String date) throws JSONException {
        if (date == null) {
            throw new JSONException("Fecha nula");
        }

        ParsePosition position = new ParsePosition(0);
        Date parsedDate = buildDateFormat(DATE_FORMAT).parse(date, position);
        if (parsedDate == null || position.getIndex() != date.length()) {
            throw new JSONException("Fecha no válida: " + date);
        }
        return parsedDate;
    }

    /**
     * @return the date in DATE_FORMAT, the same text convert reads; null for null
     */
    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        return buildDateFormat(DATE_FORMAT).format(date);
    }

    /**
     * @return the date as "dd/MM/yy HH:mm", for logs; "" for null
     */
    public static String formatShort(Date date) {
        if (date == null) {
            return "";
        }
        return buildDateFormat(SHORT_DATE_FORMAT).format(date);
    }

    private static SimpleDateFormat buildDateFormat(String pattern) {
        // A new instance per call, because SimpleDateFormat is not thread safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, LOCALE);
        dateFormat.setLenient(false);
        return dateFormat;
    }
}
