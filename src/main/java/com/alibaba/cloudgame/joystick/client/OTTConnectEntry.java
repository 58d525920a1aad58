/*
 * Starts the Lego framework once per process, on the main thread, with the application context and
 * this app's version code as a server-version setting. init stores the context in AppContextHolder
 * if none is held yet, then runs preInit only on the first main-thread call. A static flag records
 * that this happened and is what isInited reports.
 */
package com.alibaba.cloudgame.joystick.client;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApp;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoCfg;
import com.alibaba.cloudgame.joystick.commonutil.JoystickUtil;
import com.alibaba.cloudgame.joystick.commonutil.ThreadUtil;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

public class OTTConnectEntry {

    /**
     * Static, so it is shared by every caller; it is set before preInit runs, so a preInit that
     * throws is not retried.
     */
    private static boolean s_mInited = false;


    private static class SingletonHolder {
        static OTTConnectEntry instance = new OTTConnectEntry();
    }

    /**
     * [单例]
     */
    public static OTTConnectEntry getInstance() {
        return OTTConnectEntry.SingletonHolder.instance;
    }

    private OTTConnectEntry() {
        // Empty
    }

    // -------------------------------------------------------------

    private void preInit(Context application) {

        // AppContextHolder keeps the application context, so the cast to Application holds.
        if (ThreadUtil.isMainThread()) {
            Log.e("===================","OTTConnectEntryOTTConnectEntryOTTConnectEntryOTTConnectEntry");
            LegoApp.init(new LegoCfg()
                    .setCtx((Application) AppContextHolder.get())
                    .setAppCfg("TVH_SERVER_VER", String.valueOf(JoystickUtil.getVersionCode(AppContextHolder.get()))));
        }
    }

    /**
     * Off the main thread this only stores the context, and a later main-thread call is still
     * needed to start Lego.
     */
    public void init(Context context){
        // An already held context is kept, so passing a different context later has no effect.
        if(AppContextHolder.get() == null){
            AppContextHolder.set(context);
        }
        if (ThreadUtil.isMainThread() && !s_mInited) {
            s_mInited = true;
            preInit(context);
        }
    }

    public static boolean isInited() {
        return s_mInited;
    }
}
