/*
 * Stands in for the host app in Robolectric tests by registering itself under four host service
 * protocols and turning every callback into one text line in calls. It also offers static helpers
 * that drive the main looper, dispatch touches and search view trees. Tests read the lines back
 * whole or filtered by prefix with startingWith. They feed gamepads to the code under test by
 * filling gamePads, which getGamePads hands out as that same list. calls is a synchronized list so
 * callbacks and the test can touch it together, but iterating it still needs its lock.
 */
package com.alibaba.cloudgame;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.plugin_protocol.CGReceiveListener;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's services, as tests register them: each call is kept as one line of text. */
public class RecordingHost implements CGGameCoreProtocol, CGISVProtocol, CGGameInfoProtocol,
        CGGameEventProtocol, CGReceiveListener {

    /**
     * Each entry starts with a word naming the callback (key, stick, tvmouse, text, event and so
     * on), which is what startingWith filters on. Entries keep the order of the calls.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Not synchronized: tests fill it before the code under test asks for it. getGamePads returns
     * this very list rather than a copy.
     */
    public final List<CGGamepad> gamePads = new ArrayList<>();

    private void record(String call) {
        calls.add(call);
    }

    /**
     * Registers this one object under four service interfaces, so every lookup of those reaches
     * the same recording. CGReceiveListener is not registered here; tests hand it to the TV side
     * with setJoySticklistener. Returns this so construction and registration chain.
     */
    public RecordingHost register() {
        CloudGameService.registerService(CGGameCoreProtocol.class, this);
        CloudGameService.registerService(CGISVProtocol.class, this);
        CloudGameService.registerService(CGGameInfoProtocol.class, this);
        CloudGameService.registerService(CGGameEventProtocol.class, this);
        return this;
    }

    /** Runs the main looper for about ms of real time: the mouse queue paces itself by the wall clock. */
    public static void idle(long ms) {
        // The first idle runs whatever is already due before any time passes.
        shadowOf(Looper.getMainLooper()).idle();
        // Steps of 10 ms: ms = 200 gives 20 steps, each sleeping 10 ms of real time and then
        // moving the looper clock 10 ms, so both clocks advance together. A value from 1 to 9
        // still runs one step, and 0 runs none.
        for (long t = 0; t < ms; t += 10) {
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the main looper until cond holds: socket results reach the phone and the TV through it. */
    public static void until(String what, Callable<Boolean> cond) throws Exception {
        // A fixed 10 s deadline; fail throws an AssertionError naming what, which ends the test.
        long end = System.currentTimeMillis() + 10000;
        // cond is checked before each idle, so a condition that already holds returns without
        // running the looper. The 5 ms sleep lets worker threads make progress between polls.
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) fail("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Dispatches one touch event at (x, y) of target. */
    public static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(e);
        // Recycled right after dispatch, so the event must not be used once this call returns.
        e.recycle();
    }

    /** The first view of this type (with this text, if given) under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // Pre-order and depth-first: root is tested before its children, and children in index
        // order, so the first match in that order wins. When text is given, root is read as a
        // TextView.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        // null when nothing under root matches.
        return null;
    }

    public List<String> startingWith(String prefix) {
        List<String> out = new ArrayList<>();
        // Iterating a synchronized list needs its lock held by hand, or a callback adding a line
        // could throw ConcurrentModificationException. The result is a copy, so later calls don't
        // change it.
        synchronized (calls) {
            for (String c : calls) if (c.startsWith(prefix)) out.add(c);
        }
        return out;
    }

    @Override public void customGamepadEvent(CGCustomGamepadEventObj e) {
        record("gamepad " + e.event + " action=" + e.action + " x=" + e.xValue + " y=" + e.yValue + " player=" + e.playerIndex);
    }
    @Override public void customKeyboardEvent(CGKeyboardEventObj e) {
        record("keyboard " + e.keyCode + " action=" + e.action);
    }
    @Override public void customMouseEvent(CGMouseEventObj e) {
        record("mouse " + e.event + " action=" + e.action + " x=" + e.xValue + " y=" + e.yValue);
    }
    @Override public void serviceSendCommand(String command) {
        record("command " + command);
    }
    @Override public void onGamepadEvent(CGCustomGamepadEventObj e) {
        record("isv " + e.event + " action=" + e.action + " x=" + e.xValue + " y=" + e.yValue + " player=" + e.playerIndex);
    }
    @Override public List<CGGamepad> getGamePads() {
        return gamePads;
    }
    /**
     * Only level and code are kept, so tests compare lines such as "event 300 3001010" without the
     * message.
     */
    @Override public void sendACGGameEvent(Context context, int level, String code, String message) {
        record("event " + level + " " + code);
    }
    @Override public void processKeyEventGP(int keyCode, int action, int metaState) {
        // In the phone tests metaState here, and playerIndex in processStick, come out as the
        // connected client's key.
        record("key " + keyCode + " action=" + action + " meta=" + metaState);
    }
    @Override public void processStick(int stick, int action, int x, int y, int playerIndex) {
        record("stick " + stick + " action=" + action + " x=" + x + " y=" + y + " player=" + playerIndex);
    }
    @Override public void sendCustomMouseEvent(int event, int action, int x, int y) {
        record("tvmouse " + event + " action=" + action + " x=" + x + " y=" + y);
    }
    @Override public void customSendText(String text) {
        record("text " + text);
    }
    @Override public void showRoomNumber() {
        record("room");
    }
    @Override public void updateState(boolean state) {
        record("state " + state);
    }
}
