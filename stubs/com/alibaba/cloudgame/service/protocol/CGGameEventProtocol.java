// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

public interface CGGameEventProtocol {

    void sendACGGameEvent(Context context, int level, String code, String message);
}
