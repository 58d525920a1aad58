/*
 * A single static Context slot for the process: set overwrites it each time, nothing but another
 * set changes it, and the three getters read the same field.
 */
package com.alibaba.cloudgame.joystick.utils;

import android.content.Context;

/**
 * The phone side's application context, the same idea as JoystickContexttUtil on the TV side.
 * get, getContext and getAppContext are one getter; they return null until set is called.
 */
public class AppContextHolder {
    private static Context mContext;

    /**
     * Keeps the application context of the given one, so the held context can be cast to
     * Application. A context without one is kept as given.
     */
    public static void set(Context context) {
        // A null context resets the holder, so the getters return null again until the next set.
        mContext = (context != null && context.getApplicationContext() != null) ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return mContext;
    }

    public static Context getContext() {
        return mContext;
    }

    public static Context getAppContext() {
        return mContext;
    }
}
