/*
 * Checked exception that logs its message at error level under a fixed tag as soon as it is
 * constructed.
 */
package com.alibaba.cloudgame.joystick.client.idc.lib;

import android.util.Log;

public class IdcException extends Exception {
    private static final long serialVersionUID = 7174226747601427359L;

    public IdcException(String msg) {
        super(msg);
        Log.e(tag(), "IdcException, msg: " + msg);
    }

    private String tag() {
        return "IdcException";
    }
}
