package com.calbetra.agileplugin.redirect;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;

public class DialogFragment {

    /**
     * 重写方法 Fragment.getContext
     */
    @TargetApi(23)
    public static Context getContext(android.app.DialogFragment dialogFragment) {
        if (Redirect.isPluginMode()) {
            return (Context) Redirect.invokeMethod(dialogFragment, "_getContext");
        } else {
            return dialogFragment.getContext();
        }
    }

    /**
     * 重写方法 Fragment.getActivity
     */
    public static android.app.Activity getActivity(android.app.DialogFragment dialogFragment) {
        if (Redirect.isPluginMode()) {
            return (android.app.Activity) Redirect.invokeMethod(dialogFragment, "_getActivity");
        } else {
            return dialogFragment.getActivity();
        }
    }

    /**
     * 重写方法 Fragment.getResources
     */
    public static Resources getResources(android.app.DialogFragment dialogFragment) {
        if (Redirect.isPluginMode()) {
            return (Resources) Redirect.invokeMethod(dialogFragment, "_getResources");
        } else {
            return dialogFragment.getResources();
        }
    }

    /**
     * 重写方法 Fragment.getText
     */
    public static CharSequence getText(android.app.DialogFragment dialogFragment, int resId) {
        if (Redirect.isPluginMode()) {
            // The parameter-type array picks the int overload, because resId is boxed to Integer
            // inside the argument array.
            return (CharSequence) Redirect.invokeMethod(dialogFragment, "_getText", new Object[]{resId}, new java.lang.Class<?>[]{int.class});
        } else {
            return dialogFragment.getText(resId);
        }
    }

    /**
     * 重写方法 Fragment.getString
     */
    public static String getString(android.app.DialogFragment dialogFragment, int resId) {
        if (Redirect.isPluginMode()) {
            return (String) Redirect.invokeMethod(dialogFragment, "_getString", new Object[]{resId}, new java.lang.Class<?>[]{int.class});
        } else {
            return dialogFragment.getString(resId);
        }
    }

    /**
     * 重写方法 Fragment.getString
     */
    public static String getString(android.app.DialogFragment dialogFragment, int resId, Object... args) {
        if (Redirect.isPluginMode()) {
            // args is passed as one Object[] element, matched by Object[].class, so it reaches the
            // varargs parameter as the array itself rather than being spread.
            return (String) Redirect.invokeMethod(dialogFragment, "_getString", new Object[]{resId, args}, new java.lang.Class<?>[]{int.class, Object[].class});
        } else {
            return dialogFragment.getString(resId, args);
        }
    }

}
