/*
 * Assertion and crash-policy helpers. Every logic, warn and checkEmptyArr method has an empty
 * body, so calling one has no effect and never stops the caller. The crash flag is only stored and
 * read back.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

public class AssertEx
{
    private String tag() {
        return LogEx.tag(this);
    }

    static private final String EMPTY_ASSERT_MESSAGE = "[empty]";

    ////////////////////////////////////////////////////////////////
    // allow crash interface
    private static boolean mAllowCrash = false;
    /**
     * Only sets the flag. No method in this class reads it.
     */
    public static void setAllowCrash(boolean allowCrash) {
        mAllowCrash = allowCrash;
    }
    public static boolean isAllowCrash() { return mAllowCrash; }

    ////////////////////////////////////////////////////////////////
    // logic (no-op)
    public static void logic(String errMsg, boolean cond) {
    }
    public static void logic(boolean cond) {
    }
    private static void logic_fail(String errMsg) {
    }

    ////////////////////////////////////////////////////////////////
    // warn (no-op)
    public static void warn(String errMsg, boolean cond) {
    }
    public static void warn(boolean cond) {
    }
    private static void warn_fail(String errMsg) {
    }

    ////////////////////////////////////////////////////////////////
    // array check (no-op)
    public static void checkEmptyArr(Object[] arr, String name) {
    }

}
