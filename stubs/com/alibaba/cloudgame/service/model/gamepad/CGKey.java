// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.model.gamepad;

public class CGKey {
    public int type;
    public int event;
    public int action;
    public float x;
    public float y;
    public float velocity;
    public String tag;

    public float getVelocity() {
        return velocity;
    }
}
