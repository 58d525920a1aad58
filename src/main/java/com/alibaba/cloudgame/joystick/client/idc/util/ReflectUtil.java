/*
 * Reflection helpers that check whether a class can be loaded by name and read or write a named
 * field. Every field helper goes through getField, which looks only at fields declared directly on
 * the given owner class and makes the field accessible. Lookup and access exceptions are passed on
 * to the caller.
 */
package com.alibaba.cloudgame.joystick.client.idc.util;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.lang.reflect.Field;

public class ReflectUtil {
    /**
     * Class.forName also initializes the class when it is found. A missing class yields false
     * instead of an exception.
     */
    public static boolean haveCls(String clsFullName) {
        AssertEx.logic(StrUtil.isValidStr(clsFullName));
        Class<?> cls = null;
        try {
            cls = Class.forName(clsFullName);
        } catch (ClassNotFoundException e) {
        }
        return cls != null;
    }

    /**
     * Field.getInt widens byte, short and char fields to int. For a static field, obj is ignored.
     */
    public static int getInt(Object obj, Class<?> fieldOwner, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = getField(fieldOwner, fieldName);
        return field.getInt(obj);
    }

    public static void setInt(Object obj, Class<?> fieldOwner, String fieldName, int val) throws IllegalAccessException, NoSuchFieldException {
        Field field = getField(fieldOwner, fieldName);
        field.setInt(obj, val);
    }

    public static String getString(Object obj, Class<?> fieldOwner, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = getField(fieldOwner, fieldName);
        // The value is cast to String, so a field of another type throws ClassCastException.
        return (String) field.get(obj);
    }

    public static void setString(Object obj, Class<?> fieldOwner, String fieldName, String val) throws IllegalAccessException, NoSuchFieldException {
        Field field = getField(fieldOwner, fieldName);
        field.set(obj, val);
    }

    public static Object getObj(Object obj, Class<?> fieldOwner, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = getField(fieldOwner, fieldName);
        return field.get(obj);
    }

    public static void setObj(Object obj, Class<?> fieldOwner, String fieldName, Object val) throws IllegalAccessException, NoSuchFieldException {
        Field field = getField(fieldOwner, fieldName);
        field.set(obj, val);
    }

    /**
     * getDeclaredField does not search superclasses, so an inherited field throws
     * NoSuchFieldException unless its declaring class is passed. setAccessible lets private fields
     * be read and written.
     */
    private static Field getField(Class<?> fieldOwner, String fieldName) throws NoSuchFieldException {
        AssertEx.logic(fieldOwner != null);
        AssertEx.logic(StrUtil.isValidStr(fieldName));
        Field field = fieldOwner.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
}
