/*
 * Assertion helpers used across the package: logic and warn take a condition with an optional
 * message, checkEmptyArr takes an array and module name, and a static flag records whether
 * crashing is allowed.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

public class AssertEx {
    private static final String EMPTY_ASSERT_MESSAGE = "[empty]";
    /**
     * False until setAllowCrash is called.
     */
    private static boolean mAllowCrash;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void setAllowCrash(boolean bEnable) {
        mAllowCrash = bEnable;
    }

    public static boolean isAllowCrash() {
        return mAllowCrash;
    }

    public static void logic(String sMessage, boolean b) {
    }

    public static void logic(boolean b) {
    }

    private static void logic_fail(String sMessage) {
    }

    public static void warn(String sMessage, boolean b) {
    }

    public static void warn(boolean b) {
    }

    private static void warn_fail(String sMessage) {
    }

    public static void checkEmptyArr(Object[] objArr, String sModuleName) {
    }
}
