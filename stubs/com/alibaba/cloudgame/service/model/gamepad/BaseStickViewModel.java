// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.model.gamepad;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public abstract class BaseStickViewModel {

    public boolean showOutside;

    public boolean isShowOutside() {
        return showOutside;
    }

    public abstract void addViewToContainer(FrameLayout container);

    public abstract void initDefaultPosisiton(int containerWidth, int containerHeight);

    public abstract void updateWheelPos(boolean isTouching, int x, int y);

    public abstract Drawable getBgDrawable();
}
