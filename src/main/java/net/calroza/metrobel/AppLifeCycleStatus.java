/*
 * Lazily creates one shared instance on the first getInstance call. That instance stores whether
 * the app is in the background, which starts as false.
 */
package net.calroza.metrobel;

public class AppLifeCycleStatus {

    private static AppLifeCycleStatus instance;
    private boolean inBackground = false;

    public static AppLifeCycleStatus getInstance() {
        if (instance == null) {
            instance = new AppLifeCycleStatus();
        }
        return instance;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

}
