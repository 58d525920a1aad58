// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

import android.content.Context;

import com.alibaba.cloudgame.service.model.gamepad.BaseStickViewModel;

public interface IStickViewConfigFactory {

    BaseStickViewModel createView(Context context);
}
