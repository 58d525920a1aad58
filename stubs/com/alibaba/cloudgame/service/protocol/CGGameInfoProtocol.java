// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;

import java.util.List;

public interface CGGameInfoProtocol {

    List<CGGamepad> getGamePads();
}
