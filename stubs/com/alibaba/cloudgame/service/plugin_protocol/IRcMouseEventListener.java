// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

public interface IRcMouseEventListener {

    void onMouseEvent(int event, int action, int x, int y, int mouseMode);
}
