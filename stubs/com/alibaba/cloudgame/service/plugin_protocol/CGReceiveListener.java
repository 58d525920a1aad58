// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

public interface CGReceiveListener {

    void processKeyEventGP(int keyCode, int action, int metaState);

    void processStick(int stick, int action, int x, int y, int playerIndex);

    void sendCustomMouseEvent(int event, int action, int x, int y);

    void customSendText(String text);

    void showRoomNumber();

    void updateState(boolean state);
}
