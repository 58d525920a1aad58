/*
 * Holds vibration timings and a process-wide on/off switch; vibrateIf buzzes for RC_FEEDBACK (30
 * ms) only while the switch is on.
 */
package com.alibaba.cloudgame.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

/**
 * 介绍：震动工具类
 */
public class GamePadVibratorCfg {
    public static final long RC_FEEDBACK = 30;
    public static final long RC_LONG_FEEDBACK = 70;

    public static final long QRCODE = 100;
    public static final long RACCT = 200;

    //震动模式：等待、震动、等待、震动
    public static final long[] RINPUT_PATTERN = new long[]{0, RC_FEEDBACK, 100, RC_FEEDBACK};


    /**
     * Shared static flag that vibrateIf reads; it stays false until setVibrate(true) is called.
     */
    public static boolean isAllowVibrator = false;//默认不震动


    public static Vibrator vibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void setVibrate(boolean state) {
        isAllowVibrator = state;
    }

    public static boolean getVibrateState() {
        return isAllowVibrator;
    }

    /**
     * 不检查 VIBRATE 权限。
     */
    @SuppressLint("MissingPermission")
    public static void vibrateIf(Context context) {
        // Returns silently when vibration is off or the context is null, so callers need no checks
        // of their own.
        if (isAllowVibrator && context != null) {
            vibrator(context).vibrate(GamePadVibratorCfg.RC_FEEDBACK);
        }
    }
}
