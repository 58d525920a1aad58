// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

import android.view.KeyEvent;

public interface CGRemoteControllerProtocol {

    void initController(int width, int height);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void releaseController();

    void setPlayerIdx(int idx);
}
