/*
 * Reports whether the app holds one or several Android runtime permissions, checking each with the
 * support library's PermissionChecker against the context from AppContextHolder.
 */
package com.alibaba.cloudgame.joystick.client.permission;

import android.support.v4.content.PermissionChecker;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

import java.util.List;

public class PermissionUtil {
    public static boolean isGranted(String sysPermission) {
        boolean granted = true;
        AssertEx.logic(sysPermission != null);
        // Starts as granted, so if PermissionChecker's class is missing at runtime the
        // NoClassDefFoundError is logged and the permission counts as granted.
        int grantState = PermissionChecker.PERMISSION_GRANTED;
        try {
            grantState = PermissionChecker.checkSelfPermission(AppContextHolder.getContext(), sysPermission);
        } catch (NoClassDefFoundError e) {
            LogEx.e("", "NoClassDefFoundError: " + e.toString());
        }
        if (grantState != PermissionChecker.PERMISSION_GRANTED) {
            granted = false;
        }
        return granted;
    }

    public static boolean isGranted(List<String> sysPermissionArr) {
        AssertEx.logic(sysPermissionArr != null);
        // Stops at the first permission not granted; an empty list yields true.
        for (String sysPermission : sysPermissionArr) {
            if (!isGranted(sysPermission)) {
                return false;
            }
        }
        return true;
    }
}
