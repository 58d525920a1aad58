/*
 * Checks the remote-controller plug-in by feeding it Android key downs and ups under Robolectric
 * and reading what it sends to a RecordingHost. The plug-in is fetched from CloudGameService.
 * Before each test, mapKeys registers the host, hands it two gamepad layouts and sets the
 * controller to a 1920x1080 screen and player 1. press sends a down, waits heldMs through idle,
 * sends an up and returns both consumed flags. Assertions read host.calls, the host's record of
 * sends as strings, mostly filtered by prefix with startingWith.
 */
package com.alibaba.cloudgame.plugin;

import android.view.KeyEvent;

import com.alibaba.cloudgame.RecordingHost;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteControllerProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.alibaba.cloudgame.RecordingHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {

    private RecordingHost host;
    private CGRemoteControllerProtocol remote;

    @Before
    public void mapKeys() {
        host = new RecordingHost().register();
        CGGamepad other = new CGGamepad();
        // Only the type-3 layout below takes effect: unmappedOrReleasedKeysAreNotConsumed expects
        // BUTTON_B, which is mapped only here, to go unconsumed.
        other.type = 1;
        other.config = "[{\"keyCode\":\"KEYCODE_BUTTON_B\",\"keys\":[{\"type\":0,\"event\":97}]}]";
        CGGamepad gamepad = new CGGamepad();
        gamepad.type = 3;
        // As the assertions show, type-0 keys send isv gamepad events, type 1 a keyboard event and
        // type 2 repeated mouse steps at the given velocity. A type-0 key with x and y, such as
        // DPAD_LEFT, drives a stick instead of a button.
        gamepad.config = "[{\"keyCode\":\"KEYCODE_DPAD_UP\",\"keys\":[{\"type\":2,\"event\":0,\"x\":0,\"y\":1,\"velocity\":10}]},"
                + "{\"keyCode\":\"KEYCODE_DPAD_RIGHT\",\"keys\":[{\"type\":2,\"event\":0,\"x\":1,\"y\":0,\"velocity\":500}]},"
                + "{\"keyCode\":\"KEYCODE_BUTTON_A\",\"keys\":[{\"type\":0,\"event\":96}]},"
                + "{\"keyCode\":\"KEYCODE_DPAD_LEFT\",\"keys\":[{\"type\":0,\"event\":184,\"x\":-1,\"y\":0}]},"
                + "{\"keyCode\":\"KEYCODE_ENTER\",\"keys\":[{\"type\":1,\"event\":300}]}]";
        host.gamePads.add(other);
        host.gamePads.add(gamepad);
        // CloudGameService.getService returns null when nothing was registered for this class, and
        // the next line would then throw.
        remote = CloudGameService.getService(CGRemoteControllerProtocol.class);
        remote.initController(1920, 1080);
        // Stick events carry this index (player=1), yet BUTTON_A's plain button events are
        // expected with player=0.
        remote.setPlayerIdx(1);
    }

    private boolean[] press(int keyCode, long heldMs) {
        boolean down = remote.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(heldMs);
        boolean up = remote.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return new boolean[]{down, up};
    }

    @Test
    public void mappedKeysSendKeyboardGamepadAndMouseEvents() {
        boolean[] ret = press(KeyEvent.KEYCODE_ENTER, 0);
        assertTrue(ret[0] && ret[1]);
        assertEquals("[keyboard 19 action=0, keyboard 19 action=1]", host.startingWith("keyboard").toString());

        press(KeyEvent.KEYCODE_BUTTON_A, 0);
        assertEquals("[isv 96 action=0 x=0 y=0 player=0, isv 96 action=1 x=0 y=0 player=0]", host.startingWith("isv 96").toString());

        press(KeyEvent.KEYCODE_DPAD_LEFT, 0);
        assertEquals("a released stick key centres the stick of the player it moved",
                "[isv 8199 action=0 x=0 y=127 player=1, isv 8199 action=0 x=127 y=127 player=1]",
                host.startingWith("isv 8199").toString());

        ret = press(KeyEvent.KEYCODE_DPAD_RIGHT, 120);
        assertTrue(ret[0] && ret[1]);
        List<String> steps = host.startingWith("mouse 0");
        assertTrue("steps repeat while held: " + steps, steps.size() >= 3);
        for (String step : steps) {
            int x = Integer.parseInt(step.replaceAll(".* x=(\\d+) .*", "$1"));
            assertTrue(step, x >= 0 && x <= 1920);
        }
        // Some step must land exactly on the width, so a move past the right edge stops at 1920.
        assertTrue(steps.contains("mouse 0 action=2 x=1920 y=0"));
        int sent = host.calls.size();
        idle(100);
        assertEquals("no step after the release", sent, host.calls.size());

        press(KeyEvent.KEYCODE_DPAD_UP, 50);
        // The pointer keeps the x that the previous key left, so all move keys share one position.
        assertTrue(host.calls.get(host.calls.size() - 1).endsWith("x=1920 y=0"));
    }

    @Test
    public void unmappedOrReleasedKeysAreNotConsumed() {
        assertFalse(remote.onKeyDown(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)));
        assertFalse(remote.onKeyUp(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B)));
        // After this, even mapped keys go unconsumed and nothing reaches the host.
        remote.releaseController();
        boolean[] ret = press(KeyEvent.KEYCODE_BUTTON_A, 0);
        assertFalse(ret[0] || ret[1]);
        assertTrue(host.calls.isEmpty());
    }

    @Test
    public void aHeldMoveKeyStepsSteadilyAndStopsWithTheController() {
        int code = KeyEvent.KEYCODE_DPAD_RIGHT;
        press(code, 200);
        // This is the step count for a 200 ms hold without repeated downs, the baseline for the
        // check below.
        int plain = host.startingWith("mouse 0").size();
        host.calls.clear();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        remote.onKeyDown(code, down);
        // Imitates the system's key repeat: four more downs 50 ms apart with rising repeat counts,
        // spanning the same 200 ms.
        for (int repeat = 1; repeat <= 4; repeat++) {
            idle(50);
            remote.onKeyDown(code, KeyEvent.changeTimeRepeat(down, down.getEventTime() + 50 * repeat, repeat));
        }
        remote.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        assertEquals("the system's repeated downs keep the rate", plain, host.startingWith("mouse 0").size());

        remote.onKeyDown(code, down);
        idle(50);
        remote.releaseController();
        int sent = host.calls.size();
        idle(100);
        assertEquals("no step after releaseController", sent, host.calls.size());
    }
}
