/*
 * Declares the callback that PermissionObserver invokes on registration and on each notifyChanged
 * call.
 */
package com.alibaba.cloudgame.joystick.client.permission;

public class PermissionDef {
    public interface IPermissionChangeListener {
        void onPermissionChanged();
    }
}
