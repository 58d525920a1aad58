// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.base.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
