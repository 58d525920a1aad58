/*
 * Static entry point: init saves the config, creates the bundle manager and loads its bundles, and
 * freeIf unloads them and drops the config. ctx() reads the saved config, so it works only between
 * init and freeIf.
 */
package com.alibaba.cloudgame.joystick.client.idc.lego;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

@SuppressLint("StaticFieldLeak")
public class LegoApp {
    //
    // data
    //
    private static LegoCfg mCfg;
    /**
     * A no-argument Handler binds to the Looper of the thread that first initializes this class,
     * which therefore needs a Looper.
     */
    private static Handler mHandler = new Handler();

    //
    // api
    //
    static public void init(LegoCfg cfg) {
        LogEx.i("", "hit");

        // save cfg
        mCfg = cfg;

        // create bundle mgr
        LegoBundleMgr.createInst();

        // load and attach bundle
        LegoBundleMgr.getInst().load();
    }

    static public void freeIf() {
        LogEx.i("", "hit");

        // unload and detach bundle
        if (LegoBundleMgr.haveInst()) {
            // Bundles must be stopped and destroyed before freeing, because freeing asserts both
            // bundle collections are empty.
            LegoBundleMgr.getInst().unload();
            LegoBundleMgr.freeInstIf();
        }

        mCfg = null;
    }

    @NonNull
    public static Context ctx() {
        return mCfg.ctx();
    }

    public static Handler handler() {
        return mHandler;
    }
}
