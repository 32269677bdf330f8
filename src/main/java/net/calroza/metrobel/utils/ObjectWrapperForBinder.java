package net.calroza.metrobel.utils;

import android.os.Binder;

/**
 * Simple helper class that wraps any object as a binder, so it can be put
 * into a Bundle. Then, use getData() to unwrap it.
 *
 */
public class ObjectWrapperForBinder extends Binder {
    /**
     * Kept by reference and never parcelled, so getData returns the same object only when read in
     * the same process.
     */
    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
