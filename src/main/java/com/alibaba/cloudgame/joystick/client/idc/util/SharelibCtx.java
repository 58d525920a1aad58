package com.alibaba.cloudgame.joystick.client.idc.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

/**
 * Sharelib的Context封装
 */
public class SharelibCtx {
    private static ConnectivityManager mConnMgr;

    /**
     * Cached after the first successful lookup. Returns null while AppContextHolder has no context,
     * and tries again on the next call.
     */
    public static ConnectivityManager connMgr() {
        if (mConnMgr == null && AppContextHolder.getContext() != null) {
            mConnMgr = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return mConnMgr;
    }
}
