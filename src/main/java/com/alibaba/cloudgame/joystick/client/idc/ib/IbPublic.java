/*
 * Shared contracts for the Ib input link: interfaces for sending mouse, stick, key and text input,
 * switching modes, enabling motion sensors and watching availability, plus the enums and constants
 * those calls use. IbKey pairs each logical key with two numeric codes and a flag, and IbTouchEvt
 * bundles a pointer id, coordinates and an IbTouchAction. Listener interfaces (IIbListener,
 * IIbSensorListener, IIbAvailListener) are registered through the matching IIB, IIbSensor and
 * IIbObserver methods and receive callbacks from their implementers.
 */
package com.alibaba.cloudgame.joystick.client.idc.ib;

import android.hardware.SensorEventListener;
import android.support.annotation.Nullable;

public class IbPublic {
    /**
     * Outgoing input calls, each reporting its outcome as a boolean.
     */
    public interface IIbRc {
        boolean sendMouseEvent(int btn, int action, float x, float y);
        boolean sendStickEventIf(boolean isLeft, int x, int y, int triggerAxisNum, boolean force);
        boolean sendKeyEventIf(IbKey key, boolean down);
        boolean sendKeyEvent(int keyid, boolean down);
        boolean sendText(String text);
    }

    public interface IIbListener {
        void onClientApp(String appInfo);
    }

    public interface IIB {
        void changeMode(IbMode mode);
        void registerIbListeners(IIbListener listener);
        void unregisterIbListeners(IIbListener listener);
    }

    public interface IIbSensor {
        boolean haveGyroSensor();
        boolean haveGSensor();
        /**
         * The listener may be null, and one method both turns sensors on and off through the flag.
         */
        void enable(@Nullable IIbSensorListener listener, boolean enable);
        void disableIf();
    }

    /**
     * Extends Android's SensorEventListener, so an implementer receives the standard sensor change
     * and accuracy callbacks besides the start and stop notifications declared here.
     */
    public interface IIbSensorListener extends SensorEventListener {
        void onSensorStart();
        void onSensorStopIf();
    }

    /**
     * Each key carries two codes, in the column order given by the comment below, plus a flag; no
     * lookup map is kept, so finding a key by code means scanning values().
     */
    public enum IbKey {
        // linux android
        UP(103,19, false),
        UP_LEFT(112,268, false),
        DOWN_LEFT(113,269, false),
        UP_RIGHT(114,270, false),
        DOWN_RIGHT(115,271, false),
        DOWN(108,20, false),
        LEFT(105,21, false),
        RIGHT(106,22, false),

        ENTER(28,23, true),
        ESC(1,4, true),  // BACK
        MENU(139,82, true),
        HOME(172,3, true),
        POWER(116,26, true),
        VOLDOWN(114,25, true),
        VOLUP(115,24, true),

        A(306,96, false),
        B(305,97, false),
        X(307,99, false),
        Y(304,100, false),
        LT(310,104, false),
        LB(308,102, false),
        RT(311,105, false),
        RB(309,103, false),
        START(312,108, false),
        SELECT(296,109, false),

        MAGIC(193,97, false),
        ROOM(209,1000, false),
        OTT_BACK(210,203, true),
        L3(313,153, false),
        R3(320,154,false);

        public int mIbVal;
        public int mAndroidVal;
        /**
         * True only for ENTER, ESC, MENU, HOME, POWER, VOLDOWN, VOLUP and OTT_BACK.
         */
        public boolean mNeedCheckIbVer;

        /**
         * Defaults the second code to 0 and the flag to false.
         */
        IbKey(int ibVal) {
            this(ibVal, 0, false);
        }

        IbKey(int ibVal, int android, boolean bNeedCheckIbVer) {
            mIbVal = ibVal;
            mAndroidVal = android;
            mNeedCheckIbVer = bNeedCheckIbVer;
        }
    }

    public static class IbTouchEvt {
        public int id;
        public int x;
        public int y;
        public IbTouchAction mAct;
    }

    /**
     * IIB.changeMode takes one of these, and each mode carries its int in mVal.
     */
    public enum IbMode {
        DEFAULT(0x00000020),
        MOTIONPAD(0),
        JOYSTICK(0x00000001);
        public int mVal;

        IbMode(int val) {
            mVal = val;
        }
    }

    public enum IbTouchAction {
        ACTION_DOWN(0),
        ACTION_MOVE(1),
        ACTION_UP(2);
        public int mIbVal;

        IbTouchAction(int ibVal) {
            mIbVal = ibVal;
        }
    }

    /**
     * Reports availability and version, and notifies registered IIbAvailListener instances through
     * onIbAvailable and onIbUnavailable.
     */
    public interface IIbObserver {
        boolean isAvailable();
        int getIbVersion();
        void registerAvailListener(IIbAvailListener listener);
        void unregisterAvailListener(IIbAvailListener listener);
    }

    public interface IIbAvailListener {
        void onIbAvailable();
        void onIbUnavailable();
    }

    public enum ACG_MOUSE {
        ACG_MOUSE_MOVE(0),
        ACG_MOUSE_LBUTTON(1),
        ACG_MOUSE_RBUTTON(2),
        ACG_MOUSE_MBUTTON(4),
        ACG_MOUSE_MWHEELUP(10),
        ACG_MOUSE_MWHEELDOWN(11);
        public int mVal;

        ACG_MOUSE(int val) {
            mVal = val;
        }
    }

    public static final int IB_MAX_HAT = 100;
    public static final int IB_TOUCH_SCALE = 10000;
}
