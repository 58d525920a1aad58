package com.alibaba.cloudgame.example;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.cloudgame.RecordingHost;
import com.alibaba.cloudgame.joystickuikit.R;
import com.alibaba.cloudgame.plugin.PluginStartTest;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteControllerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.fastjson.JSON;
import com.calbetra.agileplugin.redirect.Redirect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alibaba.cloudgame.GamePadOverlayTest.touch;
import static com.alibaba.cloudgame.RecordingHost.idle;

/**
 * The host's part, and no more: loads the plug-in, registers host services that print what they
 * receive, shows the gamepad overlay and presses it, and feeds remote keys to the remote controller.
 * Run by the README's start command.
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
    }
}
