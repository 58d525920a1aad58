/*
 * Base class that plugin activities extend. Two public methods read by name report the activity
 * itself and the fixed type 1, and a final method forwards a window-feature request unchanged to
 * Activity.requestWindowFeature.
 */
package com.calbetra.agileplugin.component;

import android.app.Activity;

/**
 * 插件Activity基类. The host and AgilePluginRuntime find it by the public methods
 * getPluginActivity and getActivityType (type 1, plugin activity).
 */
public class AgilePluginActivity extends Activity {

    /**
     * 此函数名通过反射调用,不可变更
     */
    public Activity getPluginActivity() {
        return this;
    }

    /**
     * 此函数名通过反射调用,不可变更
     */
    public int getActivityType() {
        return 1;
    }

    /**
     * 重写方法 Activity.requestWindowFeature, must run before setContentView
     */
    public final boolean _requestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
