/*
 * A singleton that forwards gamepad key commands to the listener held by RControl's instance,
 * after remapping two key codes. createInst, freeInstIf and getInst manage a static instance.
 * closeObj does nothing, so freeing only clears the reference.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

public class EventInjector {
    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // static part
    private static EventInjector mInst;

    /**
     * Asserts that no instance exists and then assigns a new one.
     */
    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new EventInjector();
    }

    public static void freeInstIf() {
        if (mInst != null) {
            EventInjector tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Returns null when no instance exists. Check haveInst first.
     */
    public static EventInjector getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // object part
    private EventInjector() {
    }

    private void closeObj() {
    }

    /**
     * Codes 153 and 154 become 106 and 107, and every other code passes unchanged. The event is
     * silently dropped when RControl has no instance or no joystick listener.
     */
    public void injectKeyCmd(final int keyCode, final int action, final int  metaState) {
        // remap two incoming key codes before forwarding
        int mappedKeyCode = keyCode;
        if ( keyCode == 153) {
            mappedKeyCode = 106;
        }
        if ( keyCode == 154) {
            mappedKeyCode = 107;
        }

        if ( RControl.getInst() != null && RControl.getInst().getJoySticklistener() != null) {
            RControl.getInst().getJoySticklistener().processKeyEventGP(mappedKeyCode, action, metaState);
        }
    }
}
