/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext runs.
 */
package com.alibaba.cloudgame.joystick;

import android.content.Context;

public class JoystickContexttUtil {
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

}
