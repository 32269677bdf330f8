/*
 * Holds one process-wide Context set by init. getContext throws NullInitializationException until
 * init has been called with a non-null value.
 */
package net.calroza.metrobel;

import android.content.Context;

import net.calroza.metrobel.exception.NullInitializationException;

public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        if(context == null) {
            throw new NullInitializationException("AppContext no ha sido inicializado, asegúrese de llamar al método init(...)");
        }
        return context;
    }
}
