package com.alibaba.cloudgame.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudgame.RecordingHost;
import com.alibaba.cloudgame.joystick.client.devmgr.DeviceSearchTest;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrApiBu;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrPublic;
import com.alibaba.cloudgame.joystick.client.devmgr.api.IDevmgrApi;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.MDNSConstants;
import com.alibaba.cloudgame.joystick.client.idc.RcUtil;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.util.SharelibCtx;
import com.alibaba.cloudgame.joystick.ui.activity.JoystickGroupActivity;
import com.alibaba.cloudgame.joystickuikit.R;
import com.alibaba.cloudgame.plugin.PluginStartTest;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteControllerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.fastjson.JSON;
import com.calbetra.agileplugin.redirect.Redirect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.alibaba.cloudgame.GamePadOverlayTest.touch;
import static com.alibaba.cloudgame.RecordingHost.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, and no more: loads the plug-in, registers host services that print what they
 * receive, shows the gamepad overlay and presses it, feeds remote keys to the remote controller,
 * starts the TV joystick server on loopback, connects the phone side to it, drives it from the
 * phone's controller screen, and finds it by a search. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    private static void say(String s) {
        System.out.println(s);
    }

    @Test
    public void run() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        say("standalone: the manifest's application is " + host.getClass().getName()
                + ", gamepad protocol " + CloudGameService.getService(CGGamePadProtocol.class).getClass().getSimpleName());
        PluginStartTest.loadInPluginMode(host);
        say("plug-in mode: " + Redirect.isPluginMode() + ", host application " + Redirect.getHostApplication().getClass().getSimpleName());

        RecordingHost services = new RecordingHost(true).register();
        CGGamePadProtocol pad = CloudGameService.getService(CGGamePadProtocol.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup view = (ViewGroup) pad.getGamePadView();
        activity.setContentView(view);
        idle(0);
        say("default layout: " + view.getChildCount() + " controls: " + pad.getKeyLayoutInfo());

        pad.setPlayerIdx(1);
        say("tap A (player 1):");
        View a = view.findViewById(R.id.rc_circle_A);
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        for (int id : new int[]{R.id.rc_stick_left, R.id.rc_stick_right}) {
            View stick = view.findViewById(id);
            float w = stick.getWidth(), h = stick.getHeight();
            say("drag the " + (id == R.id.rc_stick_left ? "left" : "right") + " stick right, then up:");
            stick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2, h / 2));
            stick.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, w, h / 2));
            stick.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, w / 2, 0));
            stick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 2, 0));
        }

        CGKeyBoardData keyboard = new CGKeyBoardData();
        keyboard.setKeyModelList(JSON.parseArray("["
                + "{\"type\":0,\"name\":\"UP\",\"size\":1,\"xaxis\":0.1,\"yaxis\":0.6,\"transparent\":1,\"keys\":[{\"type\":1,\"event\":300}]},"
                + "{\"type\":0,\"name\":\"MOUSE\",\"size\":1,\"xaxis\":0.5,\"yaxis\":0.6,\"transparent\":1,\"keys\":[{\"type\":2,\"event\":0,\"x\":1,\"y\":0,\"velocity\":10}]}]",
                CGKeyModel.class));
        pad.setKeyBoardData(keyboard);
        idle(0);
        say("a keyboard layout: " + pad.getKeyLayoutInfo());
        say("tap the keyboard key (event 300):");
        View up = view.getChildAt(0);
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        say("hold the mouse key for 60 ms, then release:");
        View mouse = view.getChildAt(1);
        mouse.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        idle(60);
        mouse.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        say("released; 100 ms later:");
        idle(100);

        CGGamepad remoteConfig = new CGGamepad();
        remoteConfig.type = 3;
        remoteConfig.config = "[{\"keyCode\":\"KEYCODE_DPAD_UP\",\"keys\":[{\"type\":2,\"event\":0,\"x\":1,\"y\":1,\"velocity\":20}]},"
                + "{\"keyCode\":\"KEYCODE_BUTTON_A\",\"keys\":[{\"type\":0,\"event\":96}]},"
                + "{\"keyCode\":\"KEYCODE_ENTER\",\"keys\":[{\"type\":1,\"event\":66}]}]";
        services.gamePads.add(remoteConfig);
        CGRemoteControllerProtocol remote = CloudGameService.getService(CGRemoteControllerProtocol.class);
        remote.initController(1920, 1080);
        int[] codes = {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_B};
        String[] names = {"BUTTON_A (gamepad key)", "ENTER (keyboard key)", "DPAD_UP held 50 ms (mouse move)", "B (not mapped)"};
        for (int i = 0; i < codes.length; i++) {
            int code = codes[i];
            say("remote " + names[i] + ":");
            boolean down = remote.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            idle(code == KeyEvent.KEYCODE_DPAD_UP ? 50 : 0);
            boolean release = remote.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            say("  consumed: down " + down + ", up " + release);
        }

        int port = 18701;
        say("TV joystick server on 127.0.0.1:" + port + "; the phone side connects to it:");
        CGJoyStickServerProtocol tv = CloudGameService.getService(CGJoyStickServerProtocol.class);
        tv.setJoySticklistener(services);
        tv.init(host, port);
        CGJoyStickProtocol phone = CloudGameService.getService(CGJoyStickProtocol.class);
        phone.connectWithIp(host, "127.0.0.1", "" + port);
        for (int i = 0; i < 500 && services.startingWith("event").isEmpty(); i++) idle(10);
        say("connected: " + IdcApiBu.api().idcComm().isEstablished() + ", the TV counts " + tv.getClientCount() + " phone");
        say("phone: BUTTON_A down and up, left stick to (50, -50), mouse to (0.5, 0.25), text \"abc\":");
        RcUtil.getInst().sendKeyEvent(KeyEvent.KEYCODE_BUTTON_A, true, false);
        RcUtil.getInst().sendKeyEvent(KeyEvent.KEYCODE_BUTTON_A, false, false);
        RcUtil.getInst().sendStickEventIf(true, 50, -50, 100, true);
        RcUtil.getInst().sendMouseEvent(0, 2, 0.5f, 0.25f);
        RcUtil.getInst().sendText("abc");
        idle(200);

        phone.showInContainer(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        JoystickGroupActivity screen = Robolectric.buildActivity(JoystickGroupActivity.class, intent).setup().get();
        idle(0);
        say("showInContainer opened " + intent.getData() + ": stick screen shown "
                + (screen.findViewById(com.alibaba.cloudgame.joystick.R.id.joy_stick_view).getVisibility() == View.VISIBLE));
        say("on the phone's screen, press and release A:");
        View keys = screen.findViewById(com.alibaba.cloudgame.joystick.R.id.rc_joystick_xyab);
        View keyA = screen.findViewById(com.alibaba.cloudgame.joystick.R.id.rc_key_a);
        float ax = keyA.getLeft() + keyA.getWidth() / 2f, ay = keyA.getTop() + keyA.getHeight() / 2f;
        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, ax, ay));
        keys.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, ax, ay));
        idle(200);
        say("drag the screen's left stick right:");
        View stick = screen.findViewById(com.alibaba.cloudgame.joystick.R.id.rc_stick_left);
        float sw = stick.getWidth(), sh = stick.getHeight();
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, sw / 2, sh / 2));
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, sw, sh / 2));
        stick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, sw, sh / 2));
        idle(200);
        CGGamepad custom = new CGGamepad();
        custom.id = 7;
        custom.type = 2;
        custom.config = "[{\"type\":0,\"size\":2,\"name\":\"X\",\"xaxis\":0.1,\"yaxis\":0.1,\"transparent\":1,\"keys\":[{\"type\":1,\"event\":99}]}]";
        services.gamePads.add(custom);
        tv.broadcastGamePadInfo();
        ViewGroup panel = screen.findViewById(com.alibaba.cloudgame.joystick.R.id.customPanel_layout);
        for (int i = 0; i < 300 && panel.getVisibility() != View.VISIBLE; i++) idle(10);
        say("the TV broadcast a custom layout: panel with " + panel.getChildCount() + " control(s); press its key:");
        View x = panel.getChildAt(0);
        x.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x.getWidth() / 2f, x.getHeight() / 2f));
        x.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x.getWidth() / 2f, x.getHeight() / 2f));
        idle(200);
        phone.disconnect();
        idle(100);
        say("disconnected: the TV counts " + tv.getClientCount() + " phones");

        say("find the TV (an mDNS answer on loopback, and the sweep of 127.0.0.x) and connect by its uuid:");
        DeviceSearchTest.Responder mdns = new DeviceSearchTest.Responder(
                DeviceSearchTest.answer(MDNSConstants.SERVICE_NAME, "127.0.0.1", port));
        shadowOf(SharelibCtx.connMgr()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final IDevmgrApi devmgr = DevmgrApiBu.api();
        DevmgrPublic.IDevMgrListener devListener = new DevmgrPublic.IDevMgrListener() {
            @Override public void onDevChange() {
                say("  devmgr: onDevChange, " + devmgr.getDevList().size() + " device(s)");
            }
        };
        devmgr.registerDevMgrListener(devListener);
        devmgr.search();
        for (int i = 0; i < 100 && devmgr.getDevList().isEmpty(); i++) idle(20);
        IdcApiBu.api().idcTraversal().cancelIf();
        DevmgrPublic.DevInfo found = devmgr.getDevList().get(0);
        say("found " + found.name + " at " + found.ip + ", uuid " + found.uuid + " (mDNS answers: " + mdns.answered.get() + ")");
        devmgr.connect(found.uuid);
        for (int i = 0; i < 100 && !(IdcApiBu.api().idcComm().isEstablished() && tv.getClientCount() == 1); i++) idle(20);
        say("connected by uuid: " + IdcApiBu.api().idcComm().isEstablished() + ", the TV counts " + tv.getClientCount()
                + " phone, current device index " + devmgr.getCurrentDevIdx());
        devmgr.unregisterDevMgrListener(devListener);
        IdcApiBu.api().idcComm().disconnectIf();
        mdns.close();
        tv.drestyoy();
    }
}
