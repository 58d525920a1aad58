// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.model.gamepad;

import java.util.List;

public class CGKeyModel {
    public int type;
    public int subType;
    public String name;
    public String subName;
    public String keyCode;
    public String icon;
    public int btnType;
    public int clickType;
    public int size;
    public float xaxis;
    public float yaxis;
    public float widthRate;
    public float heightRate;
    public float rotate;
    public float transparent;
    public float xvelocity;
    public float yvelocity;
    public List<CGKey> keys;
    public List<CGSubKey> sub;

    public List<CGKey> getKeys() {
        return keys;
    }

    public void setKeys(List<CGKey> keys) {
        this.keys = keys;
    }

    public List<CGSubKey> getSub() {
        return sub;
    }
}
