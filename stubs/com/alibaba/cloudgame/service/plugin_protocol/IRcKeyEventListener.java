// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

public interface IRcKeyEventListener {

    void onKeyDown(int code, Object data);

    void onKeyUp(int code, Object data);

    void onKeyClick(int code, Object data);
}
