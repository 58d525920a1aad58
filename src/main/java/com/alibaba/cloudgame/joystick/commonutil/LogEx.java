/*
 * A thin wrapper over android.util.Log. d, i, w and e map to the levels of the same names, c also
 * logs at info level, and tag builds a tag from an object's class.
 */
package com.alibaba.cloudgame.joystick.commonutil;

import android.util.Log;

/**
 * Every call takes a tag and a message; tag(obj) names the object's class.
 */
public class LogEx {

    /**
     * The simple class name, or the full name for an anonymous class.
     */
    public static String tag(Object obj) {
        String name = com.calbetra.agileplugin.redirect.Class.getSimpleName(obj.getClass());
        // An empty simple name falls back to the full class name.
        return name.isEmpty() ? com.calbetra.agileplugin.redirect.Class.getName(obj.getClass()) : name;
    }

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void w(String tag, String msg) { Log.w(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }

    /**
     * A key step of a flow (critical), logged at info level.
     */
    public static void c(String tag, String msg) { Log.i(tag, msg); }
}
