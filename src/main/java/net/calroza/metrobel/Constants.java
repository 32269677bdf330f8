/*
 * Holds build-wide settings: API version, server address, environment flags and build metadata.
 */
package net.calroza.metrobel;

public final class Constants {

    public static final int API_VERSION = 11;
    /**
     * Built from API_VERSION, so with version 11 the path ends in "/v11".
     */
    public static final String API_VERSION_SESSION_URL = "/ui/rest/fo/session/v" + API_VERSION;

    public static final String SERVER_URL = "https://app.transit-server.example/app-server";

    public static final String PUSH_NOTIFICATION_SENDER_ID = "YOUR_PUSH_NOTIFICATION_SENDER_ID";

    public static final String BUILD_DATE = "29/10/2024";

    public static final boolean DEVELOPMENT = false;
    public static final String ENVIRONMENT = "PRO";

    /**
     * Private constructor so the class is used only through its static fields.
     */
    private Constants() {

    }

}
