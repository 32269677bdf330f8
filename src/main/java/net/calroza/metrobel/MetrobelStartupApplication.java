package net.calroza.metrobel;

import android.app.Application;

import net.calroza.metrobel.data.DataManager;

/**
 * Application subclass whose onCreate only calls the framework's; it declares a protected
 * DataManager field.
 */
public class MetrobelStartupApplication extends Application {
    protected DataManager dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
