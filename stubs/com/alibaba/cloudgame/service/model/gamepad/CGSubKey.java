// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.model.gamepad;

import java.util.List;

public class CGSubKey {
    public int type;
    public String name;
    public List<CGKey> keys;

    public List<CGKey> getKeys() {
        return keys;
    }
}
