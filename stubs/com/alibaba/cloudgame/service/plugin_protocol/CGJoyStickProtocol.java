// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

import android.content.Context;

public interface CGJoyStickProtocol {

    void connectWithIp(Context context, String ip, String port);

    void showInContainer(Context context);

    void disconnect();
}
