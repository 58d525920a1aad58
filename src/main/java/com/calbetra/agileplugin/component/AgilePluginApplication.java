/*
 * Base Application for code that may run as a plugin inside a host app. Calling setPackageInfo,
 * setPluginInfo or setHostApplication switches it into plugin mode. From then on,
 * component-callback registration is passed to the host Application. Activity-lifecycle callbacks
 * are instead kept in a local list, fed by one listener that setHostApplication registers on the
 * host and that forwards only plugin-activity events. attachBaseContext runs Redirect.init only if
 * plugin mode is already on, so the setters must be called before the base context is attached.
 */
package com.calbetra.agileplugin.component;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.calbetra.agileplugin.redirect.Redirect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件Application基类,插件模式下将回调注册转发到宿主Application
 */
public class AgilePluginApplication extends Application {

    private PackageInfo mPackageInfo;
    /**
     * Created empty by setPackageInfo and null until then.
     */
    private Map<String, Object> mPluginInfo;
    private boolean mIsPluginMode = false;
    private Application mHostApplication;
    /**
     * Guarded by its own monitor, both for edits and for the snapshot taken in callLifeCycle.
     */
    private final ArrayList<ActivityLifecycleCallbacks> mActivityLifecycleCallbacks = new ArrayList<ActivityLifecycleCallbacks>();

    /**
     * Internal event codes, used only to select the branch in callLifeCycle.
     */
    private static final int MSG_LIFE_CYCLE_CREATED     = 1001;
    private static final int MSG_LIFE_CYCLE_STARTED     = 1002;
    private static final int MSG_LIFE_CYCLE_RESUMED     = 1003;
    private static final int MSG_LIFE_CYCLE_PAUSED      = 1004;
    private static final int MSG_LIFE_CYCLE_STOPPED     = 1005;
    private static final int MSG_LIFE_CYCLE_SAVE_INSTANCE = 1006;
    private static final int MSG_LIFE_CYCLE_DESTROYED   = 1007;

    public void setPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
        mPluginInfo = new HashMap<>();
        mIsPluginMode = true;
    }

    /**
     * Entries are merged only into the map created by setPackageInfo. If this is called before
     * that map exists, the entries are dropped, though plugin mode is still switched on.
     */
    public void setPluginInfo(Map<String, Object> pluginInfo) {
        if (mPluginInfo != null) {
            mPluginInfo.putAll(pluginInfo);
        }
        mIsPluginMode = true;
    }

    public boolean isPluginMode() {
        return mIsPluginMode;
    }

    /**
     * 此函数名通过反射调用,不可变更
     */
    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    /**
     * 此函数名通过反射调用,不可变更
     */
    public Map<String, Object> getPluginInfo() {
        return mPluginInfo;
    }

    private void callLifeCycle(Activity activity, int msgType, Bundle bundle) {
        // The host reports the activity it knows about. getPluginActivity swaps in the object
        // returned by that activity's getPluginActivity method when one exists, and only
        // activities whose getActivityType returns 1 are forwarded.
        Activity pluginActivity = AgilePluginRuntime.getPluginActivity(activity);
        if (AgilePluginRuntime.isPluginActivity(pluginActivity)) {
            ArrayList<ActivityLifecycleCallbacks> tempActivityLifecycleCallbacks;
            synchronized (mActivityLifecycleCallbacks) {
                // Callbacks run on a copy made under the lock. A callback can then register or
                // unregister others without disturbing the loop, and no lock is held while
                // callback code runs.
                tempActivityLifecycleCallbacks = new ArrayList<ActivityLifecycleCallbacks>(mActivityLifecycleCallbacks.size());
                tempActivityLifecycleCallbacks.addAll(mActivityLifecycleCallbacks);
            }
            // Codes that match no case do nothing.
            switch (msgType) {
                case MSG_LIFE_CYCLE_CREATED:
                    for (ActivityLifecycleCallbacks cbs : tempActivityLifecycleCallbacks) {
                        cbs.onActivityCreated(pluginActivity, bundle);
                    }
                    break;
                case MSG_LIFE_CYCLE_STARTED:
                    for (ActivityLifecycleCallbacks cbs : tempActivityLifecycleCallbacks) {
                        cbs.onActivityStarted(pluginActivity);
                    }
                    break;
                case MSG_LIFE_CYCLE_RESUMED:
                    for (ActivityLifecycleCallbacks cbs : tempActivityLifecycleCallbacks) {
                        cbs.onActivityResumed(pluginActivity);
                    }
                    break;
                case MSG_LIFE_CYCLE_PAUSED:
                    for (ActivityLifecycleCallbacks cbs : tempActivityLifecycleCallbacks) {
                        cbs.onActivityPaused(pluginActivity);
                    }
                    break;
                case MSG_LIFE_CYCLE_STOPPED:
                    for (ActivityLifecycleCallbacks cbs : tempActivityLifecycleCallbacks) {
                        cbs.onActivityStopped(pluginActivity);
                    }
                    break;
                case MSG_LIFE_CYCLE_SAVE_INSTANCE:
                    for (ActivityLifecycleCallbacks cbs : tempActivityLifecycleCallbacks) {
                        cbs.onActivitySaveInstanceState(pluginActivity, bundle);
                    }
                    break;
                case MSG_LIFE_CYCLE_DESTROYED:
                    for (ActivityLifecycleCallbacks cbs : tempActivityLifecycleCallbacks) {
                        cbs.onActivityDestroyed(pluginActivity);
                    }
                    break;
            }
        }
    }

    public void setHostApplication(Application application) {
        mHostApplication = application;
        mIsPluginMode = true;
        // Each call adds another listener to the host, so calling this twice delivers every event
        // twice to the local callbacks.
        mHostApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                callLifeCycle(activity, MSG_LIFE_CYCLE_CREATED, bundle);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                callLifeCycle(activity, MSG_LIFE_CYCLE_STARTED, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                callLifeCycle(activity, MSG_LIFE_CYCLE_RESUMED, null);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                callLifeCycle(activity, MSG_LIFE_CYCLE_PAUSED, null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                callLifeCycle(activity, MSG_LIFE_CYCLE_STOPPED, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                callLifeCycle(activity, MSG_LIFE_CYCLE_SAVE_INSTANCE, bundle);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                callLifeCycle(activity, MSG_LIFE_CYCLE_DESTROYED, null);
            }
        });
    }

    public Application getHostApplication() {
        return mHostApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // mIsPluginMode is read here, so plugin mode has to be set before attachBaseContext for
        // the redirect to be installed.
        if (mIsPluginMode) {
            Redirect.init(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // In plugin mode the callback goes to the host, which needs setHostApplication to have
        // been called first. setPackageInfo or setPluginInfo alone leave mHostApplication null.
        if (!mIsPluginMode) {
            super.registerComponentCallbacks(callback);
        } else {
            mHostApplication.registerComponentCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        if (!mIsPluginMode) {
            super.unregisterComponentCallbacks(callback);
        } else {
            mHostApplication.unregisterComponentCallbacks(callback);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (!mIsPluginMode) {
            super.registerActivityLifecycleCallbacks(callback);
        } else {
            // In plugin mode the callback is only stored locally, and it receives events through
            // callLifeCycle, filtered to plugin activities.
            synchronized (mActivityLifecycleCallbacks) {
                mActivityLifecycleCallbacks.add(callback);
            }
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (!mIsPluginMode) {
            super.unregisterActivityLifecycleCallbacks(callback);
        } else {
            synchronized (mActivityLifecycleCallbacks) {
                // Removes one matching entry, so a callback that was added twice stays registered
                // once.
                mActivityLifecycleCallbacks.remove(callback);
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        // Returns this object rather than the base context's application, so plugin code that asks
        // for the application context reaches these overridden registration methods.
        return this;
    }
}
