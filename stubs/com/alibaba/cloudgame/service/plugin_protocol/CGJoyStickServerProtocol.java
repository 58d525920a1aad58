// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

public interface CGJoyStickServerProtocol {

    void init(Context context, int serverPort);

    void drestyoy();

    void setJoySticklistener(CGReceiveListener listener);

    void broadcastGamePadInfo();

    void resetGamePadInfo();

    void injectKeyCmd(int keyCode, int keyDown, int type);

    HashMap<String, String> getCustomGamePadInfo();

    LinkedList<String> getClientList();

    int getClientCount();
}
