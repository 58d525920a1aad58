/*
 * Maps key presses from a remote control onto keyboard, mouse or gamepad events for a cloud game
 * session. It follows a layout parsed from the JSON config of the first type 3 or 4 gamepad that
 * the game info service reports. initController must run first: it stores the screen size, puts
 * the simulated pointer at the origin and loads the layout, and until then, or after
 * releaseController, both key handlers return false. For each matched key, onKeyDown and onKeyUp
 * route every CGKey by its type to the keyboard, mouse or gamepad senders, which pass the built
 * event objects to services looked up from CloudGameService. Mouse moves share one pointer
 * position and repeat through a Handler message every 16 ms while the key is held.
 */
package com.alibaba.cloudgame.plugin;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.model.gamepad.CGKey;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteControllerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;
import com.alibaba.fastjson.JSON;

import java.util.List;

public class CGRemoteControllerAdapter implements CGRemoteControllerProtocol {

    /**
     * Delay in milliseconds between repeated pointer steps while a move key is held, about 62
     * steps a second.
     */
    private static final int MOUST_MOVE_TIME = 16;

    /**
     * Message code for a pending pointer step; its obj is the held CGKey and arg1 the direction
     * subType, and removing by this code plus that key stops that one key's repeat.
     */
    private static final int AUTO_UPDATE_POS = 0;

    /**
     * Static, so the clamp limits set by the latest initController call are shared by every
     * instance; while they are 0, any pointer step ends at 0 on that axis.
     */
    private static int mScreenWidth, mScreenHeight;

    /**
     * Player index used for stick events only; plain gamepad buttons from onGamepadEvent always go
     * out as player 0.
     */
    private int mPlayerIdx = 0;

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * the adapter, which must have one, and every repeated pointer step runs on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == AUTO_UPDATE_POS) {
                // Re-enters the move logic with the same key and subType; while the key's action
                // is still ACTION_DOWN this posts the next step, which is what keeps the loop
                // going.
                keySimulationMouseEvent((CGKey)msg.obj, msg.arg1);
            }
            return false;
        }
    });

    /**
     * Simulated pointer position in screen pixels, kept across keys and presses; initController
     * resets it to the origin, releaseController leaves it as is.
     */
    private Point mouseStartPoint = new Point();

    /**
     * Active layout, null until initController finds a type 3 or 4 gamepad and again after
     * releaseController.
     */
    CGKeyBoardData remoteBoardData;

    public CGRemoteControllerAdapter() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CGKeyModel keyModel;
        boolean isConsumed = false;
        if (remoteBoardData == null || remoteBoardData.getKeyModelList() == null || remoteBoardData.getKeyModelList()
            .isEmpty()) {
            return isConsumed;
        }
        // Yields names such as "KEYCODE_A", which must match the keyCode strings in the parsed
        // config; where the platform gives only the number, the config name is turned into a code.
        String keyStr = KeyEvent.keyCodeToString(keyCode);
        if (TextUtils.isEmpty(keyStr)) {
            return isConsumed;
        }
        // Only a matching model that actually has keys consumes the release
        for (CGKeyModel model : remoteBoardData.getKeyModelList()) {
            // A model matches by exact key name or by the code its name parses to; KEYCODE_UNKNOWN
            // is left out of the second test because names that cannot be parsed yield that code.
            if (keyStr.equals(model.keyCode) || (keyCode != KeyEvent.KEYCODE_UNKNOWN && model.keyCode != null
                    && KeyEvent.keyCodeFromString(model.keyCode) == keyCode)) {
                keyModel = model;
                if (keyModel != null && keyModel.getKeys() != null && !keyModel.getKeys().isEmpty()) {
                    for (CGKey key : keyModel.getKeys()) {
                        if (key == null) {
                            continue;
                        }
                        // Type 1 keys go to the keyboard sender, type 2 keys drive the simulated
                        // mouse, and every other type becomes a gamepad event.
                        if (key.type == 1) {
                            onCustomKeyBoardEvent(KeyEvent.ACTION_UP, key.event);
                        } else if (key.type == 2) {
                            // Marks the shared key object released before the call, so
                            // keySimulationMouseEvent takes its release branch: for a move key it
                            // drops the pending repeat, for other events it sends the release at
                            // the current position.
                            key.action = KeyEvent.ACTION_UP;
                            translateMouseDirect(keyModel, key);
                            keySimulationMouseEvent(key, keyModel.subType);
                        } else {
                            if (key.event == 184) {
                                // Releasing a stick key puts the stick that the press moved
                                // (same player index) back to the centre.
                                processKeyEventGP(8199, 0, 127, 127, mPlayerIdx);
                            } else {
                                onGamepadEvent(KeyEvent.ACTION_UP, key.event);
                            }
                        }
                    }
                    isConsumed = true;
                    break;
                }
            }
        }
        return isConsumed;
    }

    /**
     * Turns a key's unit direction into the subType the move code switches on, with positive y
     * meaning up on screen: (0,1) is 0, (0,-1) is 1, (-1,0) is 2, (1,0) is 3, and the diagonals
     * (-1,1), (1,1), (-1,-1), (1,-1) give 4 to 7. Any other pair, (0,0) included, leaves the
     * model's earlier subType in place.
     */
    void translateMouseDirect(CGKeyModel model, CGKey key) {
        if (key.x == 0 && key.y == 0) {

        } else if (key.x == 0 && key.y == 1) {
            model.subType = 0;
        } else if (key.x == 0 && key.y == -1) {
            model.subType = 1;
        } else if (key.y == 0 && key.x == 1) {
            model.subType = 3;
        } else if (key.y == 0 && key.x == -1) {
            model.subType = 2;
        } else if (key.x == 1 && key.y == 1) {
            model.subType = 5;
        } else if (key.x == 1 && key.y == -1) {
            model.subType = 7;
        } else if (key.x == -1 && key.y == 1) {
            model.subType = 4;
        } else if (key.x == -1 && key.y == -1) {
            model.subType = 6;
        }
    }

    /**
     * Event 0 is a pointer move. On key down it steps once by velocity, then re-posts itself every
     * 16 ms with the same key until key up removes the message; a repeated key down while that
     * repeat is pending starts no second one. The position is clamped to
     * 0..screen size. Example: y=5, velocity 10, subType 0 gives y=0. x=1915, velocity 10, width
     * 1920 gives x=1920.
     */
    void keySimulationMouseEvent(CGKey key, int subType) {
        // The float velocity is truncated, so 2.9 moves 2 pixels per step and 0.5 moves nothing,
        // though a move event is still sent every 16 ms.
        int velocity = (int)key.getVelocity();
        if (key.action == KeyEvent.ACTION_DOWN) {
            if (key.event == 0) {
                // The check matches the message's obj by identity, so a second move key held at
                // the same time posts its own repeat and both step the shared pointer.
                if (mHandler.hasMessages(AUTO_UPDATE_POS, key)) {
                    return;
                }
                // The message is built before the direction branch, so a subType outside 0 to 7
                // sends no event and posts no repeat.
                Message msg = mHandler.obtainMessage();
                msg.what = AUTO_UPDATE_POS;
                msg.obj = key;
                msg.arg1 = subType;
                if (subType == 1) {
                    mouseStartPoint.y = mouseStartPoint.y + velocity;
                    if (mouseStartPoint.y >= mScreenHeight) {
                        mouseStartPoint.y = mScreenHeight;
                    }
                    // Posting the next step before sending this move measures the 16 ms delay from
                    // the start of the step, not from the end of the send.
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                } else if (subType == 0) {
                    mouseStartPoint.y = mouseStartPoint.y > velocity ?
                        mouseStartPoint.y - velocity :
                        0;
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                } else if (subType == 2) {
                    mouseStartPoint.x = mouseStartPoint.x > velocity ?
                        mouseStartPoint.x - velocity :
                        0;
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                } else if (subType == 3) {
                    mouseStartPoint.x = mouseStartPoint.x + velocity;
                    if (mouseStartPoint.x >= mScreenWidth) {
                        mouseStartPoint.x = mScreenWidth;
                    }
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                } else if (subType == 4) {
                    // Both axes step by the full velocity, so a diagonal moves about 1.41 times as
                    // far per step as a straight move; from (30, 4) with velocity 10 this gives
                    // (20, 0).
                    mouseStartPoint.x = mouseStartPoint.x > velocity ?
                        mouseStartPoint.x - velocity :
                        0;
                    mouseStartPoint.y = mouseStartPoint.y > velocity ?
                        mouseStartPoint.y - velocity :
                        0;
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                } else if (subType == 5) {
                    mouseStartPoint.x = mouseStartPoint.x + velocity;
                    if (mouseStartPoint.x > mScreenWidth) {
                        mouseStartPoint.x = mScreenWidth;
                    }
                    mouseStartPoint.y = mouseStartPoint.y > velocity ?
                        mouseStartPoint.y - velocity :
                        0;
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                } else if (subType == 6) {
                    mouseStartPoint.x = mouseStartPoint.x > velocity ?
                        mouseStartPoint.x - velocity :
                        0;
                    mouseStartPoint.y = mouseStartPoint.y + velocity;
                    if (mouseStartPoint.y >= mScreenHeight) {
                        mouseStartPoint.y = mScreenHeight;
                    }
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                } else if (subType == 7) {
                    mouseStartPoint.x = mouseStartPoint.x + velocity;
                    if (mouseStartPoint.x >= mScreenWidth) {
                        mouseStartPoint.x = mScreenWidth;
                    }
                    mouseStartPoint.y = mouseStartPoint.y + velocity;
                    if (mouseStartPoint.y >= mScreenHeight) {
                        mouseStartPoint.y = mScreenHeight;
                    }
                    mHandler.sendMessageDelayed(msg, MOUST_MOVE_TIME);
                    onCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, mouseStartPoint.x,
                        mouseStartPoint.y);
                }
            } else {
                // Non-move mouse events are forwarded at the current position
                onCustomMouseEvent(key.action, key.event, mouseStartPoint.x, mouseStartPoint.y);
            }
        } else if (key.action == KeyEvent.ACTION_UP) {
            if (key.event == 0) {
                // Removes only this key's pending repeat, so other move keys still held go on.
                mHandler.removeMessages(AUTO_UPDATE_POS, key);
            } else {
                onCustomMouseEvent(key.action, key.event, mouseStartPoint.x, mouseStartPoint.y);
            }
        }
    }

    /**
     * Sends a keyboard press or release to the game core; codes 300 to 303 become the Android
     * D-pad up, down, left and right key codes and any other code passes through unchanged.
     * Nothing is sent when the game core service is absent.
     */
    void onCustomKeyBoardEvent(int action, int keyCode) {
        if (keyCode == 300) {
            keyCode = KeyEvent.KEYCODE_DPAD_UP;
        } else if (keyCode == 301) {
            keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (keyCode == 302) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (keyCode == 303) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        CGKeyboardEventObj obj = new CGKeyboardEventObj();
        obj.action = action;
        obj.keyCode = keyCode;
        CGGameCoreProtocol cgGameCoreProtocol = CloudGameService
            .
            getService(CGGameCoreProtocol.class);
        if (cgGameCoreProtocol != null) {
            cgGameCoreProtocol.customKeyboardEvent(obj);
        }
    }

    /**
     * Forwards one pointer event with absolute coordinates to the game core. The error-level log
     * line is written even when the service is missing, about 62 times a second while a move key
     * is held.
     */
    void onCustomMouseEvent(int action, int event, int xValue, int yValue) {
        CGMouseEventObj obj = new CGMouseEventObj();
        obj.action = action;
        obj.event = event;
        obj.xValue = xValue;
        obj.yValue = yValue;
        CGGameCoreProtocol cgGameCoreProtocol = CloudGameService
            .
            getService(CGGameCoreProtocol.class);
        LogUtil.e("onCustomMouseEvent",
            "action=" + action + ",event=" + event + ",xValue=" + xValue + ",yValue" + yValue);
        if (cgGameCoreProtocol != null) {
            cgGameCoreProtocol.customMouseEvent(obj);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CGKeyModel keyModel;
        boolean isConsumed = false;
        if (remoteBoardData == null || remoteBoardData.getKeyModelList() == null || remoteBoardData.getKeyModelList()
            .isEmpty()) {
            return isConsumed;
        }
        String keyStr = KeyEvent.keyCodeToString(keyCode);
        if (TextUtils.isEmpty(keyStr)) {
            return isConsumed;
        }
        for (CGKeyModel model : remoteBoardData.getKeyModelList()) {
            if (keyStr.equals(model.keyCode) || (keyCode != KeyEvent.KEYCODE_UNKNOWN && model.keyCode != null
                    && KeyEvent.keyCodeFromString(model.keyCode) == keyCode)) {
                keyModel = model;
                if (keyModel != null && keyModel.getKeys() != null && !keyModel.getKeys().isEmpty()) {
                    for (CGKey key : keyModel.getKeys()) {
                        if (key == null) {
                            continue;
                        }
                        if (key.type == 1) {
                            onCustomKeyBoardEvent(KeyEvent.ACTION_DOWN, key.event);
                        } else if (key.type == 2) {
                            // The action is kept on the key object because the repeat message
                            // carries only the key and subType; each re-entry reads ACTION_DOWN
                            // from it and posts the next step.
                            key.action = KeyEvent.ACTION_DOWN;
                            translateMouseDirect(keyModel, key);
                            keySimulationMouseEvent(key, keyModel.subType);
                        } else {
                            if (key.event == 184) {
                                // Maps x and y from -1..1 onto 0..254 with 127 as centre and y
                                // inverted: x=1, y=1 gives (254, 0), and x=-0.5, y=0 gives (63,
                                // 127) after truncation.
                                processKeyEventGP(8199, 0,
                                    (int)((key.x + 1) * 127.0f),
                                    (int)((-key.y + 1) * 127.0f),mPlayerIdx);
                            } else {
                                onGamepadEvent(KeyEvent.ACTION_DOWN, key.event);
                            }
                        }
                    }
                }
                // Unlike the release path, a matching model consumes the press and ends the search
                // even when it has no keys, so later models with the same key are not reached
                // here.
                isConsumed = true;
                break;
            }
        }
        return isConsumed;
    }

    /**
     * Sends a digital button event with zeroed axes through the ISV service, always as player 0
     * and tagged with the virtual gamepad source; it returns silently when that service is absent.
     */
    void onGamepadEvent(int action, int event) {
        CGISVProtocol cgISVProtocol = CloudGameService.getService(CGISVProtocol.class);
        if (cgISVProtocol == null) {
            return;
        }
        CGCustomGamepadEventObj obj = new CGCustomGamepadEventObj();
        obj.action = action;
        obj.event = event;
        obj.xValue = 0;
        obj.yValue = 0;
        obj.playerIndex = 0;
        obj.source = "virtualGamePadEnabled";
        cgISVProtocol.onGamepadEvent(obj);
    }

    /**
     * Unlike onGamepadEvent, this uses the given player index and axis values and sets no source;
     * the key handlers call it with event 8199, action 0 and the stick position.
     */
    public void processKeyEventGP(int event, int action, int xValue, int yValue,
                                  int playerIndex) {
        CGISVProtocol cgISVProtocol = CloudGameService.getService(CGISVProtocol.class);
        if (cgISVProtocol == null) {
            return;
        }
        CGCustomGamepadEventObj obj = new CGCustomGamepadEventObj();
        obj.playerIndex = playerIndex;
        obj.event = event;
        obj.action = action;
        obj.xValue = xValue;
        obj.yValue = yValue;
        cgISVProtocol.onGamepadEvent(obj);
    }

    @Override
    public void initController(int width, int height) {
        // Returning here happens before any state is touched, so the previous pointer, screen size
        // and layout all stay.
        CGGameInfoProtocol gameInfoProtocol = CloudGameService.getService(CGGameInfoProtocol.class);
        if (gameInfoProtocol == null) {
            return;
        }
        mouseStartPoint.x = 0;
        mouseStartPoint.y = 0;
        // Written to the static fields, so this also changes the clamp limits of every other
        // instance.
        mScreenWidth = width;
        mScreenHeight = height;
        List<CGGamepad> controllers = gameInfoProtocol.getGamePads();
        if (controllers == null || controllers.isEmpty()) {
            return;
        }
        for (CGGamepad gamepad : controllers) {
            // Only the first gamepad of type 3 or 4 is used; if none matches, remoteBoardData
            // keeps whatever value it had before.
            if (gamepad.type == 3 || gamepad.type == 4) {
                CGKeyBoardData data = new CGKeyBoardData();
                data.mType = gamepad.type;
                data.mId = gamepad.id;
                data.mDesc = gamepad.desc;
                data.mName = gamepad.name;
                // The config text is parsed as a JSON array of key models; the key handlers treat
                // a null or empty result as nothing to map.
                data.setKeyModelList(JSON.parseArray(gamepad.config, CGKeyModel.class));
                remoteBoardData = data;
                break;
            }
        }
    }

    @Override
    public void releaseController() {
        // Afterwards the key handlers stop consuming keys until initController runs again, so a
        // held move key's repeat is stopped here: its key up would be ignored.
        mHandler.removeMessages(AUTO_UPDATE_POS);
        // The pointer position is not reset here; the next initController call puts it back at the
        // origin.
        remoteBoardData = null;
    }

    @Override
    public void setPlayerIdx(int idx) {
        // Read at each stick press and release, so it only affects stick events sent after this
        // call.
        this.mPlayerIdx = idx;
    }
}
