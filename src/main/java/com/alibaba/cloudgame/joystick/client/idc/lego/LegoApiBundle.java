/*
 * Abstract bundle base that lets subclasses fetch another loaded bundle by its configured class
 * name from the shared manager.
 */
package com.alibaba.cloudgame.joystick.client.idc.lego;

public abstract class LegoApiBundle extends LegoBundle {
    //
    // protected
    //
    protected static LegoBundle getLegoBundle(String bundle_name) {
        return LegoBundleMgr.getInst().getBundle(bundle_name);
    }

    //
    // debug info
    //
    private String tag() {
        return "LegoApiBundle";
    }
}
