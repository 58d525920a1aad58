// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;

public interface CGISVProtocol {

    void onGamepadEvent(CGCustomGamepadEventObj event);
}
