// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service.plugin_protocol;

import android.graphics.drawable.Drawable;

public interface CGImageLoaderProtocol {

    void loadImage(String url, int width, int height, boolean cache, ImageLoadListener listener);

    interface ImageLoadListener {
        void onLoadingSuccess(Drawable drawable);

        void onLoadingFail(int error);
    }
}
