// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;

public interface CGGameCoreProtocol {

    void customGamepadEvent(CGCustomGamepadEventObj event);

    void customKeyboardEvent(CGKeyboardEventObj event);

    void customMouseEvent(CGMouseEventObj event);

    void serviceSendCommand(String command);
}
