// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.model.gamepad;

/** A gamepad layout of the game; config is the JSON array of its CGKeyModel. */
public class CGGamepad {
    public int id;
    public int type;
    public String name;
    public String desc;
    public String config;
}
