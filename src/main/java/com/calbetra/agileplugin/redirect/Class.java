/*
 * Static forms of Class.getName and getSimpleName that take the class as an argument and return
 * the platform's answers unchanged.
 */
package com.calbetra.agileplugin.redirect;

/**
 * 重写 Class.getName / Class.getSimpleName, plugin classes keep their own names in both modes.
 */
public class Class {

    public static String getName(java.lang.Class<?> clz) {
        return clz.getName();
    }

    public static String getSimpleName(java.lang.Class<?> clz) {
        return clz.getSimpleName();
    }
}
