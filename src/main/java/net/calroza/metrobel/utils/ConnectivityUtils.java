package net.calroza.metrobel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import net.calroza.metrobel.AppContext;

/**
 * Estado de la conexión de red, a partir del contexto de la aplicación (AppContext).
 */
public class ConnectivityUtils {

    private ConnectivityUtils() {

    }

    /**
     * @return true when there is an active network and it is connected
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Abre los ajustes de conexiones inalámbricas del dispositivo. Starts from the application
     * context, so it needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void switchToConnectionSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
