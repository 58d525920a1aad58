/*
 * Reads the screen width and height in pixels from the display metrics of the context held by
 * JoystickContexttUtil, and keeps each one in a static field so later calls skip the lookup.
 */
package com.alibaba.cloudgame.joystick.server;

import android.util.DisplayMetrics;

import com.alibaba.cloudgame.joystick.JoystickContexttUtil;

public class CGUIHelper {
    private static int mScreenWidth = 0;
    private static  int mScreenHeight = 0;

    /**
     * A cached 0 means the width has not been read yet. While no context or resources are set,
     * this returns 0 and tries again on the next call; once a nonzero width is stored, it is kept.
     */
    public static int getScreenWidth() {
        if (mScreenWidth == 0 && JoystickContexttUtil.getContext() != null && JoystickContexttUtil.getContext().getResources() != null) {
            DisplayMetrics dm = JoystickContexttUtil.getContext().getResources().getDisplayMetrics();
            if (dm != null) {
                mScreenWidth = dm.widthPixels;
            }
        }
        return mScreenWidth;
    }

    /**
     * Follows the same caching rule as the width.
     */
    public static int getScreenHeight() {
        if (mScreenHeight == 0 && JoystickContexttUtil.getContext() != null && JoystickContexttUtil.getContext().getResources() != null) {
            DisplayMetrics dm = JoystickContexttUtil.getContext().getResources().getDisplayMetrics();
            if (dm != null) {
                mScreenHeight = dm.heightPixels;
            }
        }
        return mScreenHeight;
    }
}
