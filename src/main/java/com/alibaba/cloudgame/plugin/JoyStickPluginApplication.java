/*
 * Plugin application that keeps itself in a static field for global access and, when created,
 * registers the plugin's protocol adapters and then starts gamepad support. The registration call
 * must come before the gamepad protocol is looked up and initialized with this application.
 */
package com.alibaba.cloudgame.plugin;

import android.app.Application;
import android.content.Context;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.calbetra.agileplugin.component.AgilePluginApplication;

public class JoyStickPluginApplication extends AgilePluginApplication {
    /**
     * Null until attachBaseContext runs, so getInstance returns null before then.
     */
    private static Application mApplication;
    private static final String TAG = JoyStickPluginApplication.class.getSimpleName();

    public static Application getInstance() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "onCreate in");
        mApplication = this;
        // Runs first so the lookup on the next line finds the gamepad adapter registered there.
        JoyStickProtocolUtil.registerService();
        CGGamePadProtocol cgGamePadProtocol = CloudGameService.getService(CGGamePadProtocol.class);
        cgGamePadProtocol.initGamepad(this);
        LogUtil.e(TAG, "onCreate out");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned here as well because Android calls attachBaseContext before onCreate, so the
        // instance is available earlier.
        mApplication = this;
    }

}
