/*
 * Keeps process-wide vibration settings in static fields and gives a 30 ms vibration when
 * isAllowVibrator is true.
 */
package com.alibaba.cloudgame.joystick.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApp;

public class VibratorCfg {
    public static final long RC_LONG_FEEDBACK = 70;
    public static final long RC_FEEDBACK = 30;
    public static final long RACCT = 200;
    public static final long QRCODE = 100;
    /**
     * As a Vibrator pattern these alternate wait and vibrate times in milliseconds: wait 0,
     * vibrate 30, pause 100, vibrate 30.
     */
    public static final long[] RINPUT_PATTERN = {0, RC_FEEDBACK, 100, RC_FEEDBACK};

    // 是否允许震动
    public static boolean isAllowVibrator = true;

    /**
     * Fetches the system service through LegoApp.ctx() on every call; nothing is cached.
     */
    public static Vibrator vibrator(){
        return (Vibrator) LegoApp.ctx().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void setVibrate(boolean res){
        isAllowVibrator = res;
    }

    public static boolean getVibrateState(){
        return isAllowVibrator;
    }

    /**
     * 震动
     */
    @SuppressLint("MissingPermission")
    public static void vibrateIf(){
        // Skips the vibration entirely when the switch is off.
        if(isAllowVibrator) {
            vibrator().vibrate(RC_FEEDBACK);
        }
    }
}
