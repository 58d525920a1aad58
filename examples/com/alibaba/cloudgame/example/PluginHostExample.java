/*
 * Drives the joystick plug-in end to end under Robolectric, with the test acting as the host app.
 * One Host object is registered as the host's services, the plug-in application is loaded, and
 * then numbered steps exercise the gamepad overlay, the remote controller, the TV server, a phone
 * connection, the controller screen and the Wi-Fi search. Every service call the plug-in makes
 * ends in Host.on, which records the call's name and prints it, so each step's effect shows in the
 * output. The steps share the Host, the Application and the services fetched from
 * CloudGameService, and they must run in order. The TV server is started before the phone
 * connects, and the phone disconnects before the search probes that same TV. waitFor idles the
 * main looper until a step's result holds.
 */
package com.alibaba.cloudgame.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrApiBu;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrPublic;
import com.alibaba.cloudgame.joystick.client.devmgr.api.IDevmgrApi;
import com.alibaba.cloudgame.joystick.ui.activity.JoystickGroupActivity;
import com.alibaba.cloudgame.plugin.JoyStickPluginApplication;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGReceiveListener;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteControllerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host of the plug-in, step by step; the host's services print each call they receive. */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {
    /** The TV's port; the TV also listens on 18275, which the search's sweep probes. A TV found so is
     *  connected on the port the TV's init set: phone and TV share one process here. */
    static final int PORT = 18671;

    /** The host's services, and the TV's listener: one printed line per call. */
    static class Host implements CGGameCoreProtocol, CGISVProtocol, CGGameInfoProtocol, CGGameEventProtocol, CGReceiveListener {
        /**
         * The test fills this list before using the remote controller; getGamePads hands back this
         * same list, so entries added later are seen by the caller.
         */
        final List<CGGamepad> gamePads = new ArrayList<>();
        /**
         * The list is synchronized so that calls recorded from any thread and the copying in count
         * do not clash.
         */
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        /**
         * The name is recorded before it is printed, and only the name is kept, so count matches
         * on call names alone and ignores arguments.
         */
        private void on(String call, Object... args) { heard.add(call); say("  host <- " + call + Arrays.toString(args)); }
        /**
         * A copy is counted so that Collections.frequency does not iterate the shared list while
         * another thread adds to it.
         */
        int count(String call) { return Collections.frequency(new ArrayList<>(heard), call); }
        @Override public void customGamepadEvent(CGCustomGamepadEventObj e) { on("customGamepadEvent", e.event, e.action, e.xValue, e.yValue); }
        @Override public void customKeyboardEvent(CGKeyboardEventObj e) { on("customKeyboardEvent", e.keyCode, e.action); }
        @Override public void customMouseEvent(CGMouseEventObj e) { on("customMouseEvent", e.event, e.action, e.xValue, e.yValue); }
        @Override public void serviceSendCommand(String command) { on("serviceSendCommand", command); }
        @Override public void onGamepadEvent(CGCustomGamepadEventObj e) { on("onGamepadEvent", e.event, e.action); }
        @Override public List<CGGamepad> getGamePads() { on("getGamePads"); return gamePads; }
        @Override public void sendACGGameEvent(Context c, int level, String code, String msg) { on("sendACGGameEvent", level, code); }
        @Override public void processKeyEventGP(int keyCode, int action, int meta) { on("processKeyEventGP", keyCode, action); }
        @Override public void processStick(int stick, int action, int x, int y, int player) { on("processStick", stick, action, x, y); }
        @Override public void sendCustomMouseEvent(int event, int action, int x, int y) { on("sendCustomMouseEvent", event, action, x, y); }
        @Override public void customSendText(String text) { on("customSendText", text); }
        @Override public void showRoomNumber() { on("showRoomNumber"); }
        @Override public void updateState(boolean state) { on("updateState", state); }
    }

    static void say(String s) { System.out.println(s); }

    /** Idles the main looper, where socket results arrive, until done holds (10 s at most), then says
     *  what holds. Its clock stays put: delayed work, such as the sweep's next probe, does not run. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // done is tested before each idle, so a condition that already holds returns without
        // running the looper. The 5 ms sleep gives socket threads time between passes, and wall
        // time bounds the loop because the looper's clock does not move.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            // Passing the deadline fails the test with the awaited condition named in the message.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
            shadowOf(Looper.getMainLooper()).idle();
        }
        say("   " + what);
    }

    /** Touches v along the points (x, y pairs): down at the first, moves, up at the last. */
    static void touch(View v, float... xy) {
        // n is the number of points; a trailing odd value is ignored. A single point gives only a
        // DOWN and no UP.
        for (int i = 0, n = xy.length / 2; i < n; i++) {
            // Two points give DOWN then UP, and three give DOWN, MOVE, UP. Points in between are
            // always MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down time and event time are both the current uptime, and metaState is 0;
            // coordinates are in v's own space.
            v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, xy[2 * i], xy[2 * i + 1], 0));
        }
    }

    @Test
    public void run() throws Exception {
        // The Host is registered under the four host protocols before the plug-in application is
        // created, so those services are already in place when the plug-in starts.
        Host host = new Host();
        for (Class<?> p : new Class<?>[]{CGGameCoreProtocol.class, CGISVProtocol.class, CGGameInfoProtocol.class, CGGameEventProtocol.class})
            CloudGameService.registerService(p, host);
        // The application Robolectric created serves as the host application handed to the
        // plug-in.
        Application app = RuntimeEnvironment.getApplication();
        say("1. standalone: Robolectric created " + app.getClass().getName() + "; registered:");
        // getService must return an implementation for each of the four plug-in protocols here, or
        // getClass throws.
        for (Class<?> p : new Class<?>[]{CGGamePadProtocol.class, CGRemoteControllerProtocol.class, CGJoyStickServerProtocol.class, CGJoyStickProtocol.class})
            say("   " + p.getSimpleName() + " = " + CloudGameService.getService(p).getClass().getSimpleName());
        // The plug-in application is set up by hand: package info, plug-in info, host app and base
        // context, and only then onCreate.
        JoyStickPluginApplication plugin = new JoyStickPluginApplication();
        plugin.setPackageInfo(app.getPackageManager().getPackageInfo(app.getPackageName(), 0));
        plugin.setPluginInfo(Collections.<String, Object>singletonMap("isOptStartUp", true));
        plugin.setHostApplication(app);
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection. It has
        // to come before onCreate so that the plug-in has a base context when it starts.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, plugin, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        plugin.onCreate();
        say("   plug-in mode: " + plugin.isPluginMode() + ", host " + plugin.getHostApplication().getClass().getSimpleName()
                + ", getInstance() is the loaded plug-in: " + (JoyStickPluginApplication.getInstance() == plugin));
        say("2. gamepad overlay in an activity: press A, drag the left stick right");
        // setup() takes a plain Activity through create, start and resume, so it can host the
        // overlay view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(CloudGameService.getService(CGGamePadProtocol.class).getGamePadView());
        // Work posted while the content view is set runs now, so the views exist and are laid out
        // before they are touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The same point twice, at 5,5, is a press and release inside the A button.
        touch(activity.findViewById(com.alibaba.cloudgame.joystickuikit.R.id.rc_circle_A), 5, 5, 5, 5);
        View stick = activity.findViewById(com.alibaba.cloudgame.joystickuikit.R.id.rc_stick_left);
        // The sizes are read after layout. With a 200 by 200 stick, the touch goes down at
        // (100,100), moves to (200,100) and goes up there.
        float w = stick.getWidth(), h = stick.getHeight();
        touch(stick, w / 2, h / 2, w, h / 2, w, h / 2);
        say("3. remote controller with a type-3 config (BUTTON_A -> gamepad 96): BUTTON_A down, up");
        CGGamepad config = new CGGamepad();
        config.type = 3;
        config.config = "[{\"keyCode\":\"KEYCODE_BUTTON_A\",\"keys\":[{\"type\":0,\"event\":96}]}]";
        // The config goes into the list that getGamePads returns, so any getGamePads call from
        // here on sees it.
        host.gamePads.add(config);
        CGRemoteControllerProtocol remote = CloudGameService.getService(CGRemoteControllerProtocol.class);
        remote.initController(1920, 1080);
        remote.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        remote.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        say("4. TV joystick server on port " + PORT);
        CGJoyStickServerProtocol tv = CloudGameService.getService(CGJoyStickServerProtocol.class);
        // The listener is set before init, so the TV's calls reach Host from the first connection.
        tv.setJoySticklistener(host);
        tv.init(app, PORT);
        say("5. connectWithIp 127.0.0.1:" + PORT);
        CGJoyStickProtocol phone = CloudGameService.getService(CGJoyStickProtocol.class);
        // The port goes as text, built from the same PORT the TV listens on.
        phone.connectWithIp(app, "127.0.0.1", "" + PORT);
        // Both must hold: the connect caused exactly one sendACGGameEvent, and the TV has
        // registered the client.
        waitFor("the host heard the connect's game event; the TV counts 1 phone",
                () -> host.count("sendACGGameEvent") == 1 && tv.getClientCount() == 1);
        say("6. showInContainer, then press A on the controller screen");
        phone.showInContainer(app);
        // Robolectric records activities started on app instead of launching them, so the intent
        // is taken here and the activity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(JoystickGroupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        say("   opened " + intent.getData() + " in " + screen.getClass().getSimpleName());
        // The touch goes to the keys view, not to keyA, at keyA's centre as worked out from keyA's
        // left and top offsets and its size.
        View keys = screen.findViewById(com.alibaba.cloudgame.joystick.R.id.rc_joystick_xyab);
        View keyA = screen.findViewById(com.alibaba.cloudgame.joystick.R.id.rc_key_a);
        float x = keyA.getLeft() + keyA.getWidth() / 2f, y = keyA.getTop() + keyA.getHeight() / 2f;
        touch(keys, x, y, x, y);
        // Two processKeyEventGP calls are expected: one for A down and one for A up.
        waitFor("the TV heard A down and up", () -> host.count("processKeyEventGP") == 2);
        say("7. disconnect");
        phone.disconnect();
        // A count of 0 shows that the TV has seen the phone leave before the search starts.
        waitFor("the TV counts 0 phones", () -> tv.getClientCount() == 0);
        say("8. on Wi-Fi, search() (no mDNS answer: the sweep of 127.0.0.x), then connect(uuid)");
        // A connected Wi-Fi network is made the active network before search() runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        IDevmgrApi devmgr = DevmgrApiBu.api();
        devmgr.search();
        // The list must be non-empty, and the TV must be back to 0 clients, so the probe's
        // connection is gone before connect opens its own.
        waitFor("the sweep found a TV; its probe has left the TV", () -> !devmgr.getDevList().isEmpty() && tv.getClientCount() == 0);
        // The first device in the list is used; the sweep is expected to find only the local TV.
        DevmgrPublic.DevInfo found = devmgr.getDevList().get(0);
        say("   found \"" + found.name + "\" at " + found.ip + ", uuid " + found.uuid);
        // connect goes by uuid alone. The address and port come from the found entry.
        devmgr.connect(found.uuid);
        waitFor("the TV counts 1 phone", () -> tv.getClientCount() == 1);
        // Teardown: the phone leaves first, then the TV server is stopped.
        phone.disconnect();
        tv.drestyoy();
    }
}
