package com.alibaba.cloudgame.joystick.client.idc.lego;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

/**
 * The manager builds subclasses by reflection through a no-arg constructor, which may be private.
 * Create runs before start, and stop runs before destroy.
 */
public abstract class LegoBundle {
    //
    // lifecycle
    //
    // called after the bundle is loaded
    protected abstract void onBundleCreate();

    // called before the bundle is removed
    protected abstract void onBundleDestroy();

    // start after create, stop before destroy
    protected void onBundleStart() {}

    // stop after start, before destroy
    protected void onBundleStop() {}

    //
    // debug info
    //
    private String tag() {
        return LogEx.tag(this);
    }
}
