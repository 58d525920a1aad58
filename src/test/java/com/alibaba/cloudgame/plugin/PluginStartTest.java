/*
 * Checks how the joystick plug-in application starts, both as Robolectric's own application and
 * when a host loads it through the AgilePlugin runtime, and what plug-in mode changes.
 * loadInPluginMode replays the host's loading steps on a fresh JoyStickPluginApplication, which
 * switches Redirect into plug-in mode. leavePluginMode resets Redirect after every test so the
 * next test starts standalone. The tests compare protocol registrations, lifecycle forwarding to
 * plug-in activities, and the context that a redirected Toast is built on.
 */
package com.alibaba.cloudgame.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.cloudgame.CGGamePadAdapter;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteControllerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.calbetra.agileplugin.component.AgilePluginActivity;
import com.calbetra.agileplugin.component.AgilePluginRuntime;
import com.calbetra.agileplugin.redirect.Redirect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    /**
     * An empty subclass is enough to count as a plug-in activity. Host lifecycle events are
     * forwarded only for activities like this one.
     */
    public static class PluginActivity extends AgilePluginActivity {
    }

    @After
    public void leavePluginMode() {
        // Without this reset, plug-in mode from one test would carry over into the next test's
        // standalone checks.
        Redirect.init(null);
    }

    /** The host's way of loading the plug-in: create it, hand it the plug-in data, attach, create. */
    private static JoyStickPluginApplication loadInPluginMode(Application host) throws Exception {
        JoyStickPluginApplication plugin = new JoyStickPluginApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alibaba.cloudgame.joystickplugin";
        info.versionCode = 1;
        // Package info, the plug-in info map and the host are all set before attachBaseContext and
        // onCreate. isPluginOptStartUp later reads its true flag from this map.
        plugin.setPackageInfo(info);
        plugin.setPluginInfo(Collections.<String, Object>singletonMap("isOptStartUp", true));
        plugin.setHostApplication(host);
        // attachBaseContext is protected on ContextWrapper, so it is called by reflection with the
        // host's base context.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, plugin, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, host.getBaseContext()));
        plugin.onCreate();
        return plugin;
    }

    @Test
    public void standaloneStartRegistersTheProtocols() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's own application is the plug-in class, so this test covers the standalone
        // start with no host.
        assertTrue(app instanceof JoyStickPluginApplication);
        assertSame(app, JoyStickPluginApplication.getInstance());
        assertTrue(CloudGameService.getService(CGGamePadProtocol.class) instanceof CGGamePadAdapter);
        assertTrue(CloudGameService.getService(CGRemoteControllerProtocol.class) instanceof CGRemoteControllerAdapter);
        assertFalse(Redirect.isPluginMode());
        // The gamepad protocol can already build its view in standalone mode.
        assertNotNull(CloudGameService.getService(CGGamePadProtocol.class).getGamePadView());
    }

    @Test
    public void pluginModeForwardsHostLifecycleToPluginActivities() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        JoyStickPluginApplication plugin = loadInPluginMode(host);
        assertTrue(Redirect.isPluginMode());
        // The runtime links the plug-in to the host it was given and keeps the opt start-up flag
        // from the info map.
        assertSame(host, AgilePluginRuntime.getHostApplication(plugin));
        assertTrue(AgilePluginRuntime.isPluginOptStartUp(plugin));
        assertSame(plugin, JoyStickPluginApplication.getInstance());

        final List<String> heard = new ArrayList<>();
        plugin.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { heard.add("created"); }
            @Override public void onActivityStarted(Activity a) { heard.add("started"); }
            @Override public void onActivityResumed(Activity a) { heard.add("resumed"); }
            @Override public void onActivityPaused(Activity a) { heard.add("paused"); }
            @Override public void onActivityStopped(Activity a) { heard.add("stopped"); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { heard.add("destroyed"); }
        });
        // A plain host activity runs its full lifecycle, and the plug-in's callbacks must hear
        // none of it.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertTrue("a host activity that is no plug-in activity is not forwarded", heard.isEmpty());

        // A plug-in activity's lifecycle reaches the plug-in's callbacks in full and in order; the
        // save-state callback is not recorded.
        Robolectric.buildActivity(PluginActivity.class).setup().pause().stop().destroy();
        assertEquals("[created, started, resumed, paused, stopped, destroyed]", heard.toString());
    }

    @Test
    public void toastUsesTheHostApplicationInPluginModeOnly() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before plug-in mode the toast keeps the activity as its context. After loading, it is
        // built on the host application instead.
        assertSame(activity, toastContext(com.calbetra.agileplugin.redirect.Toast.makeText(activity, "x", Toast.LENGTH_SHORT)));
        loadInPluginMode(host);
        assertSame(host, toastContext(com.calbetra.agileplugin.redirect.Toast.makeText(activity, "x", Toast.LENGTH_SHORT)));
    }

    private static Object toastContext(Toast toast) throws Exception {
        // Reads Toast's private mContext field by reflection, since no public getter returns it.
        Field f = Toast.class.getDeclaredField("mContext");
        f.setAccessible(true);
        return f.get(toast);
    }
}
