/*
 * Turns a key-layout model into an on-screen touch gamepad and converts touches on it into
 * gamepad, keyboard, mouse and text commands for the cloud game core service. initGamepad must run
 * first, because it creates the FrameLayout and stores the Context that every other step uses.
 * Layout data comes from setKeyBoardData or from a bundled default asset, and KeyViewFactory
 * renders it with this adapter's four listeners attached. Key presses run through handleKeyDown
 * and handleKeyUp, which route each key by its type. A held mouse-direction key moves the shared
 * cursorPoint every 16 ms through the main-looper handler, and mouse presses and releases wait in
 * a queue that the same handler releases at spaced intervals.
 */
package com.alibaba.cloudgame;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.data.DelayMouseDodel;
import com.alibaba.cloudgame.data.KeyInfoModel;
import com.alibaba.cloudgame.joystickuikit.R;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.gamepad.CGKey;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcInputEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.cloudgame.utils.GamePadVibratorCfg;
import com.alibaba.cloudgame.utils.KeyViewFactory;
import com.alibaba.cloudgame.utils.StickUikitUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CGGamePadAdapter implements CGGamePadProtocol {

    private static final String TAG = "CGGamePadAdapter";

    /**
     * Handler message codes: the first repeats a held cursor-move step, the second schedules a
     * queue tick 10 ms later, and the third releases queued mouse events.
     */
    private static final int MSG_KEY_EVENT = 0;
    private static final int MSG_QUEUE_START = 1;
    private static final int MSG_QUEUE_TICK = 2;

    // default config
    public static final int DEFAULT_QUEUE_LIMIT = 100;
    /**
     * Delay between repeated cursor steps while a direction key is held, which gives roughly 60
     * steps per second.
     */
    public static final int FRAME_INTERVAL_MS   = 16;
    public static       boolean debugEnabled     = false;
    // 键盘模型
    public CGKeyBoardData keyBoardData;
    // 手柄布局容器
    private FrameLayout gamePadLayout;
    /**
     * After initGamepad this is always the longer display side, and dispatchGamepadKey clamps
     * cursor x to it.
     */
    public  int screenWidth;   // 游戏区宽
    public  int screenHeight;  // 游戏区高
    /**
     * Copied into every stick and gamepad-button event this adapter sends.
     */
    public  int playerIndex;   // 玩家索引
    private Context context;
    private CGGamePadProtocol.OnClickEventListener clickListener;
    /**
     * Shared cursor in game-area pixels, reset to 0,0 by initGamepad and rebuildGamePad; every
     * mouse event sends its current value as coordinates.
     */
    private Point cursorPoint = new Point();
    /**
     * FIFO of non-move mouse events waiting for the handler; the head is always index 0.
     */
    private CopyOnWriteArrayList<DelayMouseDodel> mouseEventQueue = new CopyOnWriteArrayList<>();
    /**
     * Last event released from the queue; its postDelayTime is set to release time plus 40 ms, and
     * the field is never set back to null.
     */
    private DelayMouseDodel pendingMouseEvent;
    /**
     * True while the tick loop keeps rescheduling itself; it becomes false only when a tick finds
     * the queue empty.
     */
    private boolean queueRunning = false;

    /**
     * One entry per child view of the layout with its size, margins, type and name, rebuilt by
     * rebuildGamePad.
     */
    List<KeyInfoModel> keyInfoList = new ArrayList<>();
    /**
     * JSON form of keyInfoList; it stays empty until a rebuild has run and is cleared by
     * setKeyBoardData and reset.
     */
    String keyLayoutInfo = "";

    /**
     * The listener is told once per handled press and once per release, after all keys of the
     * model are sent; null turns this off.
     */
    public void setOnClickEventListener(CGGamePadProtocol.OnClickEventListener l) {
        this.clickListener = l;
    }

    /**
     * Creates the layout and stores the context, so it must come before getGamePadView,
     * setKeyBoardData or any rebuild.
     */
    @Override
    public void initGamepad(Context context) {
        this.context = context;
        gamePadLayout = new FrameLayout(this.context);
        gamePadLayout.setClipChildren(false);
        
        context.getResources().getDisplayMetrics();
        int h = StickUikitUtils.getRealHeight(context);
        int w = StickUikitUtils.getRealWidth(context);
        screenWidth  = w;
        screenHeight = h;
        // Forces landscape sizes: a 1080x2340 portrait display gives screenWidth 2340 and
        // screenHeight 1080.
        if (screenHeight > screenWidth) {
            screenWidth  = h;
            screenHeight = w;
        }
        Log.e(TAG, "mScreenW=" + screenWidth + ",mScreenH=" + screenHeight);
        // The cursor starts at the top-left corner of the game area.
        cursorPoint.x = 0;
        cursorPoint.y = 0;
    }

    /**
     * Moves the first model of type 6, then 7, 8 and 11 to the front and keeps the rest in their
     * original order; for example types [1,8,6,3,8] become [6,8,1,3,8]. Only the first match of
     * each type moves, and the input list is changed in place.
     */
    private List<CGKeyModel> reorderKeyModels(List<CGKeyModel> list) {
        List<CGKeyModel> out = new ArrayList<>();
        int idx6 = indexOfKeyType(list, 6);
        if (idx6 != -1) {
            out.add(list.get(idx6));
            list.remove(idx6);
        }
        int idx7 = indexOfKeyType(list, 7);
        if (idx7 != -1) {
            out.add(list.get(idx7));
            list.remove(idx7);
        }
        int idx8 = indexOfKeyType(list, 8);
        if (idx8 != -1) {
            out.add(list.get(idx8));
            list.remove(idx8);
        }

        int idx11 = indexOfKeyType(list, 11);
        if (idx11 != -1) {
            out.add(list.get(idx11));
            list.remove(idx11);
        }

        out.addAll(list);
        return out;
    }

    /**
     * Linear search that returns the first index whose type matches, or -1.
     */
    private int indexOfKeyType(List<CGKeyModel> list, int type) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == type) return i;
        }
        return -1;
    }

    /**
     * Empty until rebuildGamePad has run, which happens later on the main thread after
     * setKeyBoardData.
     */
    public String getKeyLayoutInfo() {
        return keyLayoutInfo;
    }

    /**
     * Does nothing while keyBoardData is null; otherwise it recreates all views and records each
     * child's geometry as JSON.
     */
    public void rebuildGamePad() {
        if (keyBoardData == null) return;

        // Clearing happens before the key-list check, so data with a null key list leaves an empty
        // pad rather than stale buttons.
        gamePadLayout.removeAllViews();
        if (keyBoardData.getKeyModelList() == null) return;
        cursorPoint.x = 0;
        cursorPoint.y = 0;
        // The listener fields passed here are how touches on the created views reach this adapter.
        KeyViewFactory.fillGamePadContent(keyBoardData, gamePadLayout, context, screenWidth, screenHeight, keyListener, stickListener, mouseListener, inputListener);
        keyInfoList.clear();

        for (int i = 0; i < gamePadLayout.getChildCount(); i++) {
            KeyInfoModel keyInfoModel = new KeyInfoModel();
            View child = gamePadLayout.getChildAt(i);
            // Children of a FrameLayout carry FrameLayout.LayoutParams, which is why this cast
            // holds; the margins serve as the view's position.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            int height = params.height;
            int width = params.width;
            Object tag = child.getTag();

            keyInfoModel.height = height;
            keyInfoModel.width = width;
            keyInfoModel.x = params.leftMargin;
            keyInfoModel.y = params.topMargin;


            // A child without a CGKeyModel tag is still listed, with only its size and position
            // filled in.
            if (tag != null && tag instanceof CGKeyModel) {
                CGKeyModel model = (CGKeyModel) tag;
                keyInfoModel.type = model.type;
                keyInfoModel.name = model.name;
            }
            keyInfoList.add(keyInfoModel);
        }
        keyLayoutInfo = JSONArray.toJSONString(keyInfoList);
        Log.d(TAG, "mKeyInfolistString" + JSONArray.toJSONString(keyInfoList));
    }


    // 摇杆监听
    private IRcStickEventListener stickListener = new IRcStickEventListener() {
        // Treats hatX and hatY as a -100..100 range and maps them to a 0..255 axis centred at 128.
        @Override
        public void onUpdateAxis(View stick, int hatX, int hatY, boolean active) {
            int x = 0, y = 0;

            // Dead zone: any value with magnitude under 5 snaps to exactly 128.
            if (Math.abs(hatX) < 5) {
                x = 128;
            } else {
                // Linear map: -100 gives 0, 100 gives 255, and 50 gives (1.5*255/2) = 191 after
                // truncation.
                x = (int) ((hatX / 100.0f + 1) * 255 / 2f);
            }

            if (Math.abs(hatY) < 5) {
                y = 128;
            } else {
                y = (int) ((hatY / 100.0f + 1) * 255 / 2f);
            }

            // Only the left stick is sent as the left axis; the right, fire and both slide sticks
            // all drive the right axis. The active flag decides whether the move is reported.
            if (R.id.rc_stick_left == stick.getId()) { //leftStick
                sendStickEventIf(true, x, y, playerIndex, active);
            } else if (R.id.rc_stick_right == stick.getId()) { //rightStick
                sendStickEventIf(false, x, y, playerIndex, active);
            } else if (R.id.rc_stick_fire == stick.getId()) {
                sendStickEventIf(false, x, y, playerIndex, active);
            } else if (R.id.rc_stick_right_slide == stick.getId() || R.id.rc_stick_right_slide_test == stick.getId()) {
                sendStickEventIf(false, x, y, playerIndex, active);
            }
        }

        @Override
        public void vibrateIf() {
            GamePadVibratorCfg.vibrateIf(context);
        }
    };


    /**
     * Sends event 8199 for the left stick or 8200 for the right stick, with action 0; when the
     * core service is not registered the move is dropped with no error.
     */
    public void sendStickEventIf(boolean isLeft, int x, int y, int playerId, boolean recordUt) {
        CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
        Log.d(TAG, "sendStickEventIf x=" + x + ",y=" + y);
        if (null == gameCoreProtocol) {
            return;
        }
        CGCustomGamepadEventObj sdkEvent = new CGCustomGamepadEventObj();
        sdkEvent.event = isLeft ? 8199 : 8200;
        sdkEvent.xValue = x;
        sdkEvent.action = 0;
        sdkEvent.yValue = y;
        sdkEvent.playerIndex = playerId;
        sdkEvent.source = "virtualGamePadEnabled";
        Log.d(TAG, "sendStickEventIf:event=" + sdkEvent.event + ",xValue =" + x + "," + "yValue" + y);
        gameCoreProtocol.customGamepadEvent(sdkEvent);
        // Reports 0 for the left stick and 1 for the right stick.
        if (recordUt) {
            StickUikitUtils.reportStickClick(x, y, isLeft ? 0 : 1);
        }
    }

    /**
     * A button press or release with both axes zeroed, tagged with the current playerIndex.
     */
    private void sendGamepadEvent(int action, int keyCode) {
        Log.d(TAG, "onGamepadEvent:keycode=" + keyCode + ",action=" + action);
        CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
        if (null == gameCoreProtocol) {
            return;
        }
        CGCustomGamepadEventObj sdkEvent = new CGCustomGamepadEventObj();
        sdkEvent.action = action;
        sdkEvent.event = keyCode;
        sdkEvent.xValue = 0;
        sdkEvent.yValue = 0;

        sdkEvent.playerIndex = playerIndex;
        sdkEvent.source = "virtualGamePadEnabled";
        gameCoreProtocol.customGamepadEvent(sdkEvent);
    }

    /**
     * Codes 300 to 303 are remapped to the Android DPAD up, down, left and right key codes, so 301
     * becomes KEYCODE_DPAD_DOWN; any other code is passed through unchanged.
     */
    private void sendKeyboardEvent(int action, int code) {
        int keyCode = code;
        if (keyCode == 300) {
            keyCode = KeyEvent.KEYCODE_DPAD_UP; //UP
        } else if (keyCode == 301) {
            keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (keyCode == 302) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (keyCode == 303) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        CGKeyboardEventObj sdkParam = new CGKeyboardEventObj();
        sdkParam.action = action;
        sdkParam.keyCode = keyCode;
        Log.d(TAG, "onCustomKeyBoardEvent:keycode=" + keyCode + ",action=" + action);
        CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
        if (null != gameCoreProtocol) {
            gameCoreProtocol.customKeyboardEvent(sdkParam);
        }
    }

    /**
     * Presses, releases and any other non-move action wait in mouseEventQueue for the handler,
     * while moves go to the service at once. A move can therefore reach the service before a press
     * that is still queued.
     */
    private void sendCustomMouseEvent(int action, int event, int xValue, int yValue) {
        CGMouseEventObj mouseParam = new CGMouseEventObj();
        mouseParam.action = action;
        mouseParam.event = event;
        mouseParam.xValue = xValue;
        mouseParam.yValue = yValue;
        Log.d(TAG, "onCustomMouseEvent:keycode=" + event + ",action=" + action + ",xValue =" + xValue + "," + "yValue" + yValue);
        if (mouseParam.action != MotionEvent.ACTION_MOVE){
            DelayMouseDodel customMouseDelay = new DelayMouseDodel();
            customMouseDelay.addTime = System.currentTimeMillis();
            customMouseDelay.mouseEventObj = mouseParam;
            mouseEventQueue.add(customMouseDelay);
            // If a loop is already running, its next tick picks up the new entry.
            if (null == handler || queueRunning) return;
            handler.sendEmptyMessage(MSG_QUEUE_START);
        } else {
            CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (null != gameCoreProtocol) {
                gameCoreProtocol.customMouseEvent(mouseParam);
            }
        }

    }

    // mouseMode 6: relative move only for event 0, mouseMode 7: absolute position, otherwise relative
    public void sendMouseEvent(int event, int action, int x, int y, int mouseMode) {
        // Unlike dispatchGamepadKey this path never clamps, so cursor (10,10) with relative
        // (-30,5) becomes (-20,15). In mode 6 a non-zero event leaves the cursor unchanged and the
        // button goes out at the current position.
        if (mouseMode == 6) {
            if (event == 0) {
                cursorPoint.x = cursorPoint.x + x;
                cursorPoint.y = cursorPoint.y + y;
            }
        } else if (mouseMode == 7) {
            cursorPoint.x = x;
            cursorPoint.y = y;
        } else {
            cursorPoint.x = cursorPoint.x + x;
            cursorPoint.y = cursorPoint.y + y;
        }
        sendCustomMouseEvent(action, event, cursorPoint.x, cursorPoint.y);
    }

    /**
     * Outside entry point for stick input; it uses the current player and never reports the move.
     */
    public void sendStickEvent(boolean isLeft, int x, int y) {
        sendStickEventIf(isLeft, x, y, playerIndex, false);
    }

    // 鼠标键盘等监听
    private IRcKeyEventListener keyListener = new IRcKeyEventListener() {
        // Data that is not a CGKeyModel is ignored, and the code argument is unused.
        @Override
        public void onKeyDown(int code, Object data) {
            if (data != null && data instanceof CGKeyModel) {
                CGKeyModel model = (CGKeyModel) data;
                handleKeyDown(model);

            }
        }

        @Override
        public void onKeyUp(int code, Object data) {
            if (data != null && data instanceof CGKeyModel) {
                CGKeyModel model = (CGKeyModel) data;
                handleKeyUp(model);
            }
        }

        // Clicks are ignored because press and release already send everything.
        @Override
        public void onKeyClick(int code, Object data) {

        }
    };
    // 键盘鼠标输入
    private IRcInputEventListener inputListener = new IRcInputEventListener() {
        // An empty or null text becomes a deleteAll command and anything else is sent as text,
        // both as a JSON string through serviceSendCommand.
        @Override
        public void onTextChanged(CharSequence s) {
            JSONObject jsonObject = new JSONObject();
            if (TextUtils.isEmpty(s)) {
                try {
                    jsonObject.put("deleteAll", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonObject.put("text", s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CGGameCoreProtocol protocol = CloudGameService.getService(CGGameCoreProtocol.class);
            if (protocol != null) {
                protocol.serviceSendCommand(jsonObject.toString());
            }
        }
    };

    private IRcMouseEventListener mouseListener = new IRcMouseEventListener() {
        // The listener's fifth argument is used as the mouse mode.
        @Override
        public void onMouseEvent(int event, int action, int xValue, int yValue, int xAbs) {
            sendMouseEvent(event, action, xValue, yValue, xAbs);
        }
    };

    /**
     * Bound to the main looper, so every message and posted runnable runs on the UI thread, in
     * step with the touch callbacks that change cursorPoint and the queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The key still has action DOWN, so the dispatch steps the cursor again and
                // reschedules itself until the release removes the message.
                case MSG_KEY_EVENT:
                    dispatchGamepadKey((CGKey) msg.obj, msg.arg1);
                    break;
                case MSG_QUEUE_START:
                    if (!queueRunning) {
                        queueRunning = true;
                    }
                    // Each START schedules one tick, so while events remain the queue is checked
                    // about every 10 ms.
                    handler.sendEmptyMessageDelayed(MSG_QUEUE_TICK, 10);
                    break;
                case MSG_QUEUE_TICK:
                    // An empty queue ends the loop, and the next queued event starts it again.
                    if (mouseEventQueue.isEmpty()) {
                        queueRunning = false;
                        break;
                    }
                    // Only the very first event ever queued is released with no wait, since
                    // pendingMouseEvent stays set after that.
                    if (pendingMouseEvent == null) {
                        pendingMouseEvent = mouseEventQueue.get(0);
                        pendingMouseEvent.postDelayTime = System.currentTimeMillis() + 40L;
                        // The runnable reads the field when it runs, which is before the next tick
                        // at least 10 ms later, so it still sees this event.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                                if (null != gameCoreProtocol) {
                                    gameCoreProtocol.customMouseEvent(pendingMouseEvent.mouseEventObj);
                                }
                            }
                        });
                        mouseEventQueue.remove(0);
                    } else {
                        // postDelayTime is already release plus 40 ms, so this waits 80 ms from
                        // the last release: released at 1000, postDelayTime 1040, the next goes at
                        // 1080 or later.
                        if ((System.currentTimeMillis() - pendingMouseEvent.postDelayTime) >= 40L) {
                            pendingMouseEvent = mouseEventQueue.get(0);
                            pendingMouseEvent.postDelayTime = System.currentTimeMillis() + 40L;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CGGameCoreProtocol gameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
                                    if (null != gameCoreProtocol) {
                                        gameCoreProtocol.customMouseEvent(pendingMouseEvent.mouseEventObj);
                                    }
                                }
                            });
                            mouseEventQueue.remove(0);
                        }
                    }
                    handler.sendEmptyMessage(MSG_QUEUE_START);
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, and a plain Handler
            // does nothing there.
            return false;
        }
    });


    // 处理键盘事件
    public void onKeyEvent(int eventType, CGKeyModel model) {
        if (eventType == MotionEvent.ACTION_DOWN) {
            handleKeyDown(model);
        } else if (MotionEvent.ACTION_UP == eventType) {
            handleKeyUp(model);
        }
    }

    /**
     * Key type 1 goes out as a keyboard key, type 2 as a mouse key and any other type as a gamepad
     * button. Mouse events 8197 and 8198 send a move at the current cursor on release instead of
     * an up.
     */
    private void handleKeyUp(CGKeyModel model) {
        if (model.getKeys() == null || model.getKeys().isEmpty()) return;

        for (CGKey key : model.getKeys()) {
            if (key == null) continue;
            if (key.type == 1) {
                sendKeyboardEvent(MotionEvent.ACTION_UP, key.event);
            } else if (key.type == 2) {
                if (key.event == 8197 || key.event == 8198) {
                    key.action = MotionEvent.ACTION_MOVE;
                    sendCustomMouseEvent(key.action, key.event, cursorPoint.x, cursorPoint.y);
                } else {
                    key.action = MotionEvent.ACTION_UP;
                    // Sets action UP and the direction before dispatching, which stops a held
                    // cursor step or queues the button release.
                    updateSubType(model, key);
                    dispatchGamepadKey(key, model.subType);
                }
            } else {
                sendGamepadEvent(MotionEvent.ACTION_UP, key.event);
            }
            StickUikitUtils.reportKeyClick(key.tag, MotionEvent.ACTION_UP);
        }
        if (clickListener != null) {
            clickListener.onClick(MotionEvent.ACTION_UP, model);
        }
    }

    /**
     * Routes keys by type as the release path does, then vibrates and notifies the listener once
     * for the whole model.
     */
    private void handleKeyDown(CGKeyModel model) {
        if (model == null || null == model.getKeys() || model.getKeys().isEmpty()) return;
        for (CGKey key : model.getKeys()) {
            if (key == null) continue;
            if (key.type == 1) {
                sendKeyboardEvent(MotionEvent.ACTION_DOWN, key.event);
            } else if (key.type == 2) {
                if (key.event == 8197 || key.event == 8198) {
                    // This leaves the whole method, so later keys of the model are not sent and
                    // there is no report, vibration or listener call for this press.
                    return;
                }
                key.action = MotionEvent.ACTION_DOWN;
                updateSubType(model, key);
                dispatchGamepadKey(key, model.subType);
            } else {
                sendGamepadEvent(MotionEvent.ACTION_DOWN, key.event);
            }
            StickUikitUtils.reportKeyClick(key.tag, MotionEvent.ACTION_DOWN);
        }
        GamePadVibratorCfg.vibrateIf(context);
        if (clickListener != null) {
            clickListener.onClick(MotionEvent.ACTION_DOWN, model);
        }
    }

    /**
     * Maps a unit direction to the step in dispatchGamepadKey, with key y pointing up: (0,1)→0 up,
     * (0,-1)→1 down, (-1,0)→2 left, (1,0)→3 right, (-1,1)→4 up-left, (1,1)→5 up-right, (-1,-1)→6
     * down-left, (1,-1)→7 down-right. Any other pair, including (0,0), leaves subType as it was.
     */
    private void updateSubType(CGKeyModel model, CGKey key) {
        if (key.x != 0 || key.y != 0) {
            if (key.x == 0 && key.y == 1) model.subType = 0;
            else if (key.x == 0 && key.y == -1) model.subType = 1;
            else if (key.y == 0 && key.x == 1) model.subType = 3;
            else if (key.y == 0 && key.x == -1) model.subType = 2;
            else if (key.x == 1 && key.y == 1) model.subType = 5;
            else if (key.x == 1 && key.y == -1) model.subType = 7;
            else if (key.x == -1 && key.y == 1) model.subType = 4;
            else if (key.x == -1 && key.y == -1) model.subType = 6;
        }
    }

    /**
     * When no data has been set, this loads the default asset layout and builds it synchronously
     * on the calling thread.
     */
    public View getGamePadView() {
        if (keyBoardData == null) {
            resetToDefault();
        }
        return gamePadLayout;
    }


    /**
     * Affects only events sent after the call; events already sent keep their player.
     */
    public void setPlayerIdx(int player) {

        this.playerIndex = player;
    }

    /**
     * Null data falls back to the default asset layout. The rebuild is posted to the main thread,
     * so getKeyLayoutInfo returns empty until it runs.
     */
    public void setKeyBoardData(CGKeyBoardData data) {
        keyLayoutInfo = "";
        if (null == data) {
            loadDefaultLayout();
        } else {
            this.keyBoardData = data;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                rebuildGamePad();
            }
        });
    }


    /**
     * Unlike setKeyBoardData, this builds at once on the calling thread.
     */
    private void resetToDefault() {
        loadDefaultLayout();
        rebuildGamePad();
    }

    /**
     * Parses the asset JSON into key models and reorders them before storing the new keyboard
     * data.
     */
    private void loadDefaultLayout() {
        String json = StickUikitUtils.readStringFromAssets(context, "default_gamepad.json");
        CGKeyBoardData data = new CGKeyBoardData();
        data.mDesc = "高手最爱全键位";
        data.mName = "经典模式";
        data.setKeyModelList(reorderKeyModels(JSON.parseArray(json, CGKeyModel.class)));
        this.keyBoardData = data;
    }


    /**
     * Renders into the caller's container with the caller's listeners; gamePadLayout, keyInfoList
     * and keyLayoutInfo stay untouched.
     */
    public void fillGamePadContent(CGKeyBoardData keyBoardData, FrameLayout container, int screenWidth, int screenHeight, IRcKeyEventListener keyEventListener, IRcStickEventListener stickListener, IRcMouseEventListener mouseListener, IRcInputEventListener inputListener) {
        KeyViewFactory.fillGamePadContent(keyBoardData, container, context, screenWidth, screenHeight, keyEventListener, stickListener, mouseListener, inputListener);
    }

    /**
     * Only detaches the layout and clears the JSON; views and keyBoardData stay, so a later
     * getGamePadView returns the same built pad.
     */
    public void reset() {
        if (gamePadLayout != null && gamePadLayout.getParent() != null) ((ViewGroup) gamePadLayout.getParent()).removeView(gamePadLayout);
        keyLayoutInfo = "";
    }


    /**
     * For event 0 a press moves the cursor one step of key velocity in the subType direction and
     * schedules the same key again after 16 ms. Other events send their press or release through
     * the mouse queue at the current cursor. A subType outside 0 to 7 sends nothing and does not
     * repeat.
     */
    private void dispatchGamepadKey(CGKey key, int subType) {
        int action = key.action;
        // The velocity is cast to int before use.
        int dispatchSpeed = (int) key.getVelocity();

        if (action == MotionEvent.ACTION_DOWN) {
            if (key.event == 0) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_KEY_EVENT;
                msg.obj = key;
                msg.arg1 = subType;
                if (subType == 1) {
                    cursorPoint.y = cursorPoint.y + dispatchSpeed;
                    if (cursorPoint.y > screenHeight) cursorPoint.y = screenHeight;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    // Each step is a move, so it is sent at once rather than through the paced queue.
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                } else if (subType == 0) {
                    // Decrements floor at zero instead of going negative: cursor y 10 with speed
                    // 20 gives 0.
                    cursorPoint.y = cursorPoint.y > dispatchSpeed ? cursorPoint.y - dispatchSpeed : 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                } else if (subType == 2) {
                    cursorPoint.x = cursorPoint.x > dispatchSpeed ? cursorPoint.x - dispatchSpeed : 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                } else if (subType == 3) {
                    cursorPoint.x = cursorPoint.x + dispatchSpeed;
                    // Increments clamp to the screen size: x 2330 plus 20 on a 2340-wide area
                    // gives 2340.
                    if (cursorPoint.x > screenWidth) cursorPoint.x = screenWidth;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                } else if (subType == 4) {
                    cursorPoint.x = cursorPoint.x > dispatchSpeed ? cursorPoint.x - dispatchSpeed : 0;
                    cursorPoint.y = cursorPoint.y > dispatchSpeed ? cursorPoint.y - dispatchSpeed : 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                } else if (subType == 5) {
                    cursorPoint.x = cursorPoint.x + dispatchSpeed;
                    if (cursorPoint.x > screenWidth) cursorPoint.x = screenWidth;
                    cursorPoint.y = cursorPoint.y > dispatchSpeed ? cursorPoint.y - dispatchSpeed : 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                } else if (subType == 6) {
                    cursorPoint.x = cursorPoint.x > dispatchSpeed ? cursorPoint.x - dispatchSpeed : 0;
                    cursorPoint.y = cursorPoint.y + dispatchSpeed;
                    if (cursorPoint.y > screenHeight) cursorPoint.y = screenHeight;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                } else if (subType == 7) {
                    // Diagonals move each axis by the full speed, so a diagonal step covers more
                    // distance than a straight one.
                    cursorPoint.x = cursorPoint.x + dispatchSpeed;
                    if (cursorPoint.x > screenWidth) cursorPoint.x = screenWidth;
                    cursorPoint.y = cursorPoint.y + dispatchSpeed;
                    if (cursorPoint.y > screenHeight) cursorPoint.y = screenHeight;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                    sendCustomMouseEvent(MotionEvent.ACTION_MOVE, key.event, cursorPoint.x, cursorPoint.y);
                }
            } else {
                // Any other event sends its press at the current cursor through the paced queue.
                sendCustomMouseEvent(key.action, key.event, cursorPoint.x, cursorPoint.y);
            }
        } else if (key.action == MotionEvent.ACTION_UP) {
            if (key.event == 0) {
                // This removes only this key's pending step, so other direction keys still held go
                // on.
                handler.removeMessages(MSG_KEY_EVENT, key);
            } else {
                // The release also goes through the queue, so it stays in order after its press.
                sendCustomMouseEvent(key.action, key.event, cursorPoint.x, cursorPoint.y);
            }
        }
    }

}
