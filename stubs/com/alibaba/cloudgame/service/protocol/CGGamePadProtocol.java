// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.view.View;

import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;

public interface CGGamePadProtocol {

    void initGamepad(Context context);

    View getGamePadView();

    void setKeyBoardData(CGKeyBoardData data);

    String getKeyLayoutInfo();

    void reset();

    void setPlayerIdx(int player);

    void sendMouseEvent(int event, int action, int x, int y, int mouseMode);

    void sendStickEvent(boolean isLeft, int x, int y);

    void setOnClickEventListener(OnClickEventListener l);

    interface OnClickEventListener {
        void onClick(int action, CGKeyModel keyModel);
    }
}
