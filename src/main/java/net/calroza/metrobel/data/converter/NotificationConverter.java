/*
 * Turns a JSON array of notifications into Notification models in array order. The id, body and
 * subject are required, and the HTML body is optional.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationConverter implements Converter<JSONArray, List<Notification>> {
    private static NotificationConverter notificationConverter;

    private NotificationConverter() {
    }

    public static NotificationConverter instance() {
        if (notificationConverter == null) {
            notificationConverter = new NotificationConverter();
        }
        return notificationConverter;
    }

    @Override
    public List<Notification> convert(JSONArray notifications) throws JSONException {
        List<Notification> notificationList = new ArrayList<>();
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            // Unlike AdvertisementConverter, no entry is skipped; a malformed one throws
            // JSONException and aborts the whole list.
            notificationList.add(convertNotificationJSONToNotification(notification));
        }

        return notificationList;
    }

    private Notification convertNotificationJSONToNotification(JSONObject notificationJSON) throws JSONException {
        Notification notification = new Notification();
        notification.setId(notificationJSON.getLong("id"));
        notification.setBody(notificationJSON.getString("body"));
        // isNull is true both for a missing key and for JSON null, so either case leaves the HTML
        // body unset.
        if (!notificationJSON.isNull("htmlBody")) {
            notification.setHtmlBody(notificationJSON.getString("htmlBody"));
        }
        notification.setSubject(notificationJSON.getString("subject"));
        // Every notification built here is marked as not an information entry; the JSON is never
        // consulted for this flag.
        notification.setInformation(false);
        return notification;
    }

}
