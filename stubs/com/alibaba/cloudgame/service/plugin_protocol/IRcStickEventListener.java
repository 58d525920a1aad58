// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

import android.view.View;

public interface IRcStickEventListener {

    void onUpdateAxis(View stick, int x, int y, boolean active);

    void vibrateIf();
}
