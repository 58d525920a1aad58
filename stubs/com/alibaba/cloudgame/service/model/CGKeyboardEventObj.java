// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.model;

public class CGKeyboardEventObj {
    public int action;
    public int keyCode;
}
