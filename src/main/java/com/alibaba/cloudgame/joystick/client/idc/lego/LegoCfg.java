/*
 * Chained-setter holder that the app fills and the framework reads through package-private
 * getters. Each setter asserts its input is non-null or a valid string, logs it, and returns this
 * for chaining. Each getter asserts the value was set, or the key exists, before returning it, so
 * reading before setting trips an assert. Calling setMstat or setAppCfg again with the same name
 * overwrites the earlier value.
 */
package com.alibaba.cloudgame.joystick.client.idc.lego;

import android.app.Application;
import android.content.Context;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.util.HashMap;
import java.util.Map;

// bridge interface for app
public class LegoCfg {
    //
    // data
    //
    private Application mCtx;
    private LegoAppDef.LegoAppEnv mEnv;
    private String mTtid;

    // save by module name
    private Map<String, LegoAppDef.LegoModStat> mModuleStats = new HashMap<>();

    // all config are string
    private Map<String, String> mCfgs;

    //
    // ctor
    //
    public LegoCfg() {
        mCfgs = new HashMap<String, String>();
    }

    //
    // api for app
    //
    public LegoCfg setCtx(Application ctx) {
        AssertEx.logic(null != ctx);

        LogEx.i(tag(), "hit");

        mCtx = ctx;

        return this;
    }

    public LegoCfg setEnv(LegoAppDef.LegoAppEnv env) {
        AssertEx.logic(null != env);

        LogEx.i(tag(), "env: " + env);

        mEnv = env;

        return this;
    }

    public LegoCfg setTtid(String ttid) {
        AssertEx.logic(StrUtil.isValidStr(ttid));

        LogEx.i(tag(), "ttid: " + ttid);

        mTtid = ttid;

        return this;
    }

    public LegoCfg setMstat(String module_name, LegoAppDef.LegoModStat mstat) {
        AssertEx.logic(StrUtil.isValidStr(module_name));
        AssertEx.logic(null != mstat);

        LogEx.i(tag(), "module name: " + module_name + ", stat: " + mstat);

        mModuleStats.put(module_name, mstat);

        return this;
    }

    public LegoCfg setAppCfg(String name, String val) {
        AssertEx.logic(StrUtil.isValidStr(name));
        AssertEx.logic(StrUtil.isValidStr(val));

        LogEx.i(tag(), "name: " + name + ", val: " + val);

        mCfgs.put(name, val);

        return this;
    }

    //
    // api for fw
    //
    Context ctx() {
        AssertEx.logic(null != mCtx);
        return mCtx;
    }

    LegoAppDef.LegoAppEnv env() {
        AssertEx.logic(null != mEnv);
        return mEnv;
    }

    String ttid() {
        AssertEx.logic(StrUtil.isValidStr(mTtid));
        return mTtid;
    }

    /**
     * An unregistered module name asserts rather than defaulting to NONE.
     */
    LegoAppDef.LegoModStat mstat(String module_name) {
        AssertEx.logic(StrUtil.isValidStr(module_name));
        AssertEx.logic("invalid module: " + module_name, mModuleStats.containsKey(module_name));
        return mModuleStats.get(module_name);
    }

    <T> T cfg(String cfg_name, Class<T> cls) {
        AssertEx.logic(StrUtil.isValidStr(cfg_name));
        AssertEx.logic(null != cls);
        AssertEx.logic("invalid cfg: " + cfg_name, mCfgs.containsKey(cfg_name));

        // Values are stored as Strings, so cls.cast throws ClassCastException unless cls is String
        // or a supertype; cfg("k", Integer.class) fails even when the stored value is "5".
        return cls.cast(mCfgs.get(cfg_name));
    }

    //
    // debug info
    //
    private String tag() {
        return LogEx.tag(this);
    }
}
