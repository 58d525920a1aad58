/*
 * Shared integer codes for key directions, input event types and on-screen control kinds, plus two
 * tuning values.
 */
package com.alibaba.cloudgame.joystickuikit;

public class Constants {
    /**
     * Unlike the other fields, this one is not final, so any code may reassign it at runtime.
     */
    public static long STICK_DURATION = 2000;

    /**
     * Codes 0 to 3 are the straight directions and 4 to 7 the diagonals; RIGHT_UP and LEFT_UP
     * appear out of numeric order.
     */
    public class KeyDirect {
        public static final int UP = 0;
        public static final int DOWN = 1;
        public static final int LEFT = 2;
        public static final int RIGHT = 3;
        public static final int RIGHT_UP = 5;
        public static final int LEFT_UP = 4;
        public static final int LEFT_DOWN = 6;
        public static final int RIGHT_DOWN = 7;
    }

    public class EventType {
        public static final int GAMEPAD = 0;
        public static final int KEYBOARD = 1;
        public static final int MOUSE = 2;
    }



    /**
     * Control kind codes run from 0 to 11 without gaps or repeats.
     */
    public static final int KEY_TYPE_CIRCLE = 0;
    public static final int KEY_TYPE_OVAL = 1;
    public static final int KEY_TYPE_LEFT_STICK = 2;
    public static final int KEY_TYPE_RIGHT_STICK = 3;
    public static final int KEY_TYPE_RIGHT_DIRECTION = 4;
    public static final int KEY_TYPE_EIGHT_DIRECTION = 5;
    public static final int KEY_TYPE_VITUAL_MOUSE = 6;
    public static final int KEY_TYPE_TOUCH_PANEL = 7;
    public static final int KEY_TYPE_RIGHT_STICK_SLIDE = 8;
    public static final int KEY_TYPE_ROULETTE = 9;
    public static final int KEY_TYPE_FIRE = 10;
    public static final int KEY_TYPE_MOUSE_SLIDE = 11;

    public static final int SCROLLER_CONST = 1000;

}
