/*
 * Full-screen phone gamepad screen that sends key, stick, mouse and text input to a connected
 * device through RcUtil. onCreate registers connection listeners and loads the gamepad JSON from
 * the comm layer. It shows either the built-in joystick view or, when the JSON holds key models, a
 * custom panel whose views are built by OttKeyViewFactory and wired to the listener fields. A
 * software cursor in cursorPoint is shared by the mouse listener and by held direction keys; a
 * held key repeats every 16 ms through the handler until its release removes its message. The
 * close key's confirmation dialog tears the connection down, while onDestroy only unregisters
 * listeners.
 */
package com.alibaba.cloudgame.joystick.ui.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.joystick.R;
import com.alibaba.cloudgame.joystick.client.devmgr.api.CustomPadListener;
import com.alibaba.cloudgame.joystick.client.idc.RcUtil;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.ui.widget.OttRcJosyStickView;
import com.alibaba.cloudgame.joystick.ui.widget.CGDiaglogUtil;
import com.alibaba.cloudgame.joystick.utils.CGToastUtil;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;
import com.alibaba.cloudgame.joystick.utils.OttKeyViewFactory;
import com.alibaba.cloudgame.joystick.utils.VibratorCfg;
import com.alibaba.cloudgame.joystickuikit.RcKeyContainer;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.model.gamepad.CGKey;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcInputEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;
import com.alibaba.fastjson.JSON;
import com.calbetra.agileplugin.component.AgilePluginActivity;

import java.util.List;

public class JoystickGroupActivity extends AgilePluginActivity implements IRcKeyEventListener {
    private static final String TAG = "JoystickGroupActivity";
    OttRcJosyStickView joyStickView;
    FrameLayout customPanelLayout;
    /**
     * Repeat period of a held direction key, about 62 steps per second.
     */
    public static final int FRAME_INTERVAL_MS = 16;

    /**
     * Message code for a held-key repeat. msg.obj carries the CGKey itself, so a release can
     * remove only that key's pending repeat.
     */
    private static final int MSG_SEND_KEY = 0;

    /**
     * Screen extents in pixels, independent of orientation. The cursor's x is clamped to
     * longerSide and its y to shorterSide, and they divide the cursor position into 0..1 values.
     */
    public int longerSide;
    public int shorterSide;

    private IdcPublic.IIdcCommListenerEx idcCommListener = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            // Establishing, disconnecting and device-name updates all funnel into checkConnection.
            checkConnection();
        }

        @Override
        public void onDisconnected() {
            Log.e(TAG, "onDisconnected");
            // Unregistering in onDestroy while still connected also brings onDisconnected: the
            // link is not down then.
            if (!isDestroyed()) {
                showDisconnectedToast();
            }
            checkConnection();
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr errId) {
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {

        }

        @Override
        public void onToConnectDevInfo(String ip, IdcPublic.IdcDevType devType) {
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem devUpdatedItem) {
            // A device-name change is handled as a connectivity change with the current
            // connectivity type.
            if (IdcPublic.IdcDevUpdatedItem.DEV_NAME == devUpdatedItem) {
                connectivityListener.onConnectivityChanged(ConnectivityMgr.getInst().getCurrentConnectivity());
            }
        }
    };

    private ConnectivityMgr.IConnectivityListener connectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType connChoice) {
            checkConnection();
        }
    };
    /**
     * Created during field initialisation on the main thread, so repeats run on the main looper,
     * the same thread as touch input. Each MSG_SEND_KEY re-enters handleGamepadKey, which posts
     * the next repeat while the key's action is still 0.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SEND_KEY) {
                handleGamepadKey((CGKey) msg.obj, msg.arg1);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // 隐藏电池温度等信息
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature must be requested before setContentView.
        _requestWindowFeature(Window.FEATURE_NO_TITLE);

        hideSystemUi();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_joystick_group2);

        // Sorts the metrics into long and short sides; for example, 1080x2340 in portrait gives
        // longerSide 2340 and shorterSide 1080.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        longerSide = dm.widthPixels;
        shorterSide = dm.heightPixels;
        if(dm.heightPixels > dm.widthPixels){
            longerSide = dm.heightPixels;
            shorterSide = dm.widthPixels;
        }
        // Above the 1.7786666 ratio threshold, the joystick view's width is set to height times
        // ratio. For 2340x1080 the ratio is about 2.1667, giving a width of 1080 × 2.1667 ≈ 2340,
        // the full screen width.
        float aspectRatio = (float) dm.widthPixels / dm.heightPixels;
        joyStickView = findViewById(R.id.joy_stick_view);
        if (aspectRatio > 1.7786666F) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) joyStickView.getLayoutParams();
            layoutParams.width = (int) (dm.heightPixels * aspectRatio);
            joyStickView.setLayoutParams(layoutParams);
        }
        customPanelLayout = findViewById(R.id.customPanel_layout);
        // The custom panel stays hidden until updateJoystickLayout finds key models to show.
        customPanelLayout.setVisibility(View.GONE);
        RcKeyContainer closeKey = findViewById(R.id.rc_key_close);
        // The close key reports to this activity, whose onKeyClick opens the disconnect dialog.
        closeKey.setKeyEventListener(this);

        if (ConnectivityMgr.getInst() != null) {
            ConnectivityMgr.getInst().registerConnectivityListener(connectivityListener);
        }

        // The listener is registered before the first checkConnection, so an establish event that
        // arrives afterwards is still seen.
        IdcApiBu.api().idcComm().registerCommListener(idcCommListener);
        checkConnection();
        // 更新手游手柄
        gamePadJsonStr = IdcApiBu.api().idcComm().getGamePadJonStr();
        updateJoystickLayout();
        IdcApiBu.api().idcComm().setCustomPadListener(new CustomPadListener() {
            @Override
            public void onChangePadData(String s) {
                // An unchanged JSON string skips the rebuild, so identical updates do not recreate
                // the panel's views.
                if (gamePadJsonStr.equals(s)) {
                    return;
                }
                gamePadJsonStr = s;
                updateJoystickLayout();
            }
        });
        CGToastUtil.postToastDefault(AppContextHolder.getContext() == null ? this : AppContextHolder.getContext(),"手机手柄已连接");
    }

    /**
     * A screen that goes without the close dialog lets go of what onCreate registered and of held
     * key repeats, as the dialog does, but leaves the link up.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_SEND_KEY);
        if (ConnectivityMgr.getInst() != null) {
            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(connectivityListener);
        }
        if (IdcApiBu.api() != null && IdcApiBu.api().idcComm() != null) {
            IdcApiBu.api().idcComm().unregisterCommListenerIf(idcCommListener);
            IdcApiBu.api().idcComm().setCustomPadListener(null);
        }
        super.onDestroy();
    }

    String gamePadJsonStr = "";

    /**
     * Rebuilds the screen from gamePadJsonStr. An empty string, an empty gamepad list or an empty
     * key-model list each fall back to the built-in joystick view. Otherwise the joystick is
     * hidden and the first gamepad's key models fill the custom panel.
     */
    public void updateJoystickLayout() {
        if (joyStickView == null || customPanelLayout == null) {
            return;
        }
        if (customPanelLayout != null) {
            customPanelLayout.setVisibility(View.GONE);
            customPanelLayout.removeAllViews();
        }
        if (TextUtils.isEmpty(gamePadJsonStr)) {
            joyStickView.setVisibility(View.VISIBLE);
            return;
        }
        // The string is a JSON array of CGGamepad entries, and each entry's config is itself a
        // JSON array of CGKeyModel.
        List<CGGamepad> gamepadList = JSON.parseArray(gamePadJsonStr, CGGamepad.class);
        if (gamepadList == null || gamepadList.isEmpty()) {
            joyStickView.setVisibility(View.VISIBLE);
            return;
        }

        // Only the first gamepad in the list is used; any others are ignored.
        int index = 0;
        Log.e("IbRc", "index =" +  index);
        CGKeyBoardData keyBoardData = new CGKeyBoardData();
        keyBoardData.mDesc = gamepadList.get(index).desc;
        keyBoardData.mName = gamepadList.get(index).name;
        keyBoardData.mId = gamepadList.get(index).id;
        keyBoardData.keyModelList = JSON.parseArray(gamepadList.get(index).config, CGKeyModel.class);
        if (keyBoardData.keyModelList == null || keyBoardData.keyModelList.isEmpty()) {
            joyStickView.setVisibility(View.VISIBLE);
            return;
        } else {
            joyStickView.setVisibility(View.GONE);
            customPanelLayout.setVisibility(View.VISIBLE);
            customPanelLayout.removeAllViews();
            addKeyModels(keyBoardData, customPanelLayout);
        }
    }

    /**
     * Each key model becomes one view in the panel. Each view gets the four listener fields and
     * the screen sides so that it can scale to the screen.
     */
    private void addKeyModels(CGKeyBoardData keyBoardData, FrameLayout keyboardLayout) {

        for (CGKeyModel keyModel : keyBoardData.keyModelList) {
            OttKeyViewFactory.createViewAndAddViewGroup(keyModel, keyboardLayout, longerSide, shorterSide, keyEventListener, stickEventListener, mouseEventListener, inputEventListener);
        }
    }

    private void showDisconnectedToast() {
        CGToastUtil.postToastDefault(AppContextHolder.getContext() == null ? this : AppContextHolder.getContext(),"连接已中断，请退出重新连接");
    }

    /**
     * Does nothing when no ConnectivityMgr exists, and queries the comm layer's isEstablished only
     * when connectivity is not NONE.
     */
    private void checkConnection() {
        if (ConnectivityMgr.getInst() == null) {
            return;
        }

        ConnectivityMgr.ConnectivityType currentConnectivity = ConnectivityMgr.getInst().getCurrentConnectivity();
        if (currentConnectivity != ConnectivityMgr.ConnectivityType.NONE) {
            IdcApiBu.api().idcComm().isEstablished();
        }
    }

    /**
     * API 12 to 18 hide the navigation and status bars. API 19 and later add IMMERSIVE_STICKY, so
     * bars revealed by a swipe hide again by themselves.
     */
    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //sdk>=19

            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so the default back handling does not run; the screen is
        // meant to be left through the close key's dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onKeyClick(int event, Object obj) {
        CGDiaglogUtil.showDoubleAlertDialog(this, true, null, "确定断开手柄连接吗？", null, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IdcApiBu.api() != null && IdcApiBu.api().idcComm() != null) {
                    IdcApiBu.api().idcComm().disconnectIf();
                    IdcApiBu.api().idcComm().unregisterCommListenerIf(idcCommListener);
                }
                ConnectivityMgr.getInst().unregisterConnectivityListenerIf(connectivityListener);
                connectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
                if (IdcApiBu.api() != null && IdcApiBu.api().idcComm() != null) {
                    IdcApiBu.api().idcComm().setCustomPadListener(null);
                }
                finish();
            }
        });
    }

    /**
     * Press and release of the close key are ignored; only its click matters.
     */
    @Override
    public void onKeyDown(int event, Object obj) {
    }

    @Override
    public void onKeyUp(int event, Object obj) {
    }

    /**
     * Handles custom-panel keys. Each CGKey in the model is handled on its own: type 2 goes
     * through the gamepad cursor path, and every other type is sent as a key press or release.
     */
    IRcKeyEventListener keyEventListener = new IRcKeyEventListener() {
        public void onKeyDown(int event, Object obj) {
            if (obj == null || !(obj instanceof CGKeyModel)) {
                return;
            }
            CGKeyModel keyModel = (CGKeyModel) obj;
            if (keyModel == null || keyModel.keys == null || keyModel.keys.isEmpty()) {
                return;
            }
            for (CGKey item : keyModel.keys) {
                if (item == null) {
                    continue;
                }
                if (item.type == 1) {
                    RcUtil.getInst().sendKeyEvent(item.event, true,true);
                } else if (item.type == 2) {

                    // Action 0 marks a press. updateSubType must run first so that
                    // handleGamepadKey moves the cursor in this key's direction.
                    item.action = 0;
                    updateSubType(keyModel, item);
                    handleGamepadKey(item, keyModel.subType);
                } else {
                    RcUtil.getInst().sendKeyEvent(item.event, true, true);
                }
            }
            // Vibration happens once per press; releases do not vibrate.
            VibratorCfg.vibrateIf();
        }

        public void onKeyUp(int keyCode, Object obj) {
            if (obj == null || !(obj instanceof CGKeyModel)) {
                return;
            }
            CGKeyModel keyModel = (CGKeyModel) obj;
            if (keyModel == null || keyModel.keys == null || keyModel.keys.isEmpty()) {
                return;
            }
            for (CGKey item : keyModel.keys) {
                if (item == null) {
                    continue;
                }
                if (item.type == 1) {
                    RcUtil.getInst().sendKeyEvent(item.event, false, true);
                } else if (item.type == 2) {
                    // Setting action 1 on the same CGKey object that a pending repeat holds means
                    // that handleGamepadKey takes its release branch and removes that repeat.
                    item.action = 1;
                    updateSubType(keyModel, item);
                    handleGamepadKey(item, keyModel.subType);
                } else {
                    RcUtil.getInst().sendKeyEvent(item.event, false, true);
                }
            }
        }

        public void onKeyClick(int keyCode, Object obj) {

        }
    };

    IRcStickEventListener stickEventListener = new IRcStickEventListener() {

        @Override
        public void onUpdateAxis(View axisView, int deltaX, int deltaY, boolean recordUt) {
            // The stick view's id decides the side; any id other than rc_stick_left counts as the
            // right stick.
            boolean isLeft = (R.id.rc_stick_left == axisView.getId());
            RcUtil.getInst().sendStickEventIf(isLeft, deltaX, deltaY, 0, recordUt);
        }

        @Override
        public void vibrateIf() {
            VibratorCfg.vibrateIf();
        }
    };
    /**
     * Software cursor in screen pixels, shared by mouse events and held direction keys.
     */
    private Point cursorPoint = new Point();

    IRcMouseEventListener mouseEventListener = new IRcMouseEventListener() {
        @Override
        public void onMouseEvent(int event, int action, int deltaX, int deltaY, int subType) {
            // subType 6 moves the cursor relatively, and only when event is 0; other events reuse
            // the current position. For example, x 100 with deltaX -150 clamps to 0.
            if (subType == 6) {
                if (event == 0) {
                    cursorPoint.x += deltaX;
                    if (cursorPoint.x > longerSide) cursorPoint.x = longerSide;
                    if (cursorPoint.x < 0) cursorPoint.x = 0;
                    cursorPoint.y += deltaY;
                    if (cursorPoint.y > shorterSide) cursorPoint.y = shorterSide;
                    if (cursorPoint.y < 0) cursorPoint.y = 0;
                }
            } else if (subType == 7) {
                // subType 7 sets an absolute pixel position without clamping.
                cursorPoint.x = deltaX;
                cursorPoint.y = deltaY;
            }
            // Every mouse event is sent with coordinates divided by the sides; for example, x 540
            // on a longerSide of 2160 is sent as 0.25.
            RcUtil.getInst().sendMouseEvent(event, action, (float)cursorPoint.x / longerSide, (float)cursorPoint.y / shorterSide);

        }
    };

    IRcInputEventListener inputEventListener = new IRcInputEventListener() {
        @Override
        public void onTextChanged(CharSequence s) {
            // Sends the field's whole current text on each change, not only what was added.
            RcUtil.getInst().sendText(s.toString());
        }
    };

    /**
     * Maps a key's unit direction (x, y) to the subType that handleGamepadKey understands. For
     * example, (0, 1) gives 0, which decreases cursorPoint.y, and (1, -1) gives 7, which increases
     * both coordinates. (0, 0) and any unlisted pair leave subType unchanged.
     */
    private void updateSubType(CGKeyModel keyModel, CGKey item) {
        if (item.x == 0 && item.y == 0) {
        } else if (item.x == 0 && item.y == 1) {
            keyModel.subType = 0;
        } else if (item.x == 0 && item.y == -1) {
            keyModel.subType = 1;
        } else if (item.y == 0 && item.x == 1) {
            keyModel.subType = 3;
        } else if (item.y == 0 && item.x == -1) {
            keyModel.subType = 2;
        } else if (item.x == 1 && item.y == 1) {
            keyModel.subType = 5;
        } else if (item.x == 1 && item.y == -1) {
            keyModel.subType = 7;
        } else if (item.x == -1 && item.y == 1) {
            keyModel.subType = 4;
        } else if (item.x == -1 && item.y == -1) {
            keyModel.subType = 6;
        }
    }

    /**
     * Drives a gamepad key as mouse input. With event 0, a press moves the cursor one step and
     * schedules the next step; any other event is forwarded as a mouse event with the key's own
     * event and action at the current cursor position.
     */
    private void handleGamepadKey(CGKey key, int subType) {
        // Velocity is truncated to whole pixels per 16 ms step; for example, 10.8 gives 10 px per
        // step, about 625 px per second.
        int addSpeed = (int) key.getVelocity();
        if (key.action == 0) {
            if (key.event == 0) {
                // The repeat message carries this key and subType, so the next tick repeats the
                // same step with the same velocity.
                Message msg = handler.obtainMessage();
                msg.what = MSG_SEND_KEY;
                msg.obj = key;
                msg.arg1 = subType;
                if (subType == 1) {//down
                    cursorPoint.y += addSpeed;
                    if (cursorPoint.y > shorterSide)cursorPoint.y = shorterSide;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                } else if (subType == 0) {//up

                    // Subtracting stops at 0 instead of going negative; for example, y 4 with
                    // speed 10 becomes 0.
                    cursorPoint.y = cursorPoint.y > addSpeed? cursorPoint.y - addSpeed: 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                }  else if (subType == 2) {//left
                    cursorPoint.x = cursorPoint.x > addSpeed? cursorPoint.x - addSpeed: 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                }  else if (subType == 3) {//right
                    cursorPoint.x += addSpeed;
                    if (cursorPoint.x > longerSide)cursorPoint.x = longerSide;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                }  else if (subType == 4) {//left up
                    cursorPoint.x = cursorPoint.x > addSpeed? cursorPoint.x - addSpeed: 0;
                    cursorPoint.y = cursorPoint.y > addSpeed? cursorPoint.y - addSpeed: 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                }  else if (subType == 5) {//right up
                    cursorPoint.x += addSpeed;
                    if (cursorPoint.x > longerSide)cursorPoint.x = longerSide;
                    cursorPoint.y = cursorPoint.y > addSpeed? cursorPoint.y - addSpeed: 0;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                }  else if (subType == 6) {//left down
                    cursorPoint.x = cursorPoint.x > addSpeed? cursorPoint.x - addSpeed: 0;
                    cursorPoint.y += addSpeed;
                    if (cursorPoint.y > shorterSide)cursorPoint.y = shorterSide;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                }  else if (subType == 7) {//right down
                    cursorPoint.x += addSpeed;
                    if (cursorPoint.x > longerSide)cursorPoint.x = longerSide;
                    cursorPoint.y += addSpeed;
                    if (cursorPoint.y > shorterSide)cursorPoint.y = shorterSide;
                    handler.sendMessageDelayed(msg, FRAME_INTERVAL_MS);
                }
                // Every tick reports the new position with event 0, action 2. An unmatched subType
                // sends the position without moving the cursor or scheduling a repeat.
                RcUtil.getInst().sendMouseEvent(0, 2, (float)cursorPoint.x / longerSide, (float)cursorPoint.y / shorterSide);
            } else {
                RcUtil.getInst().sendMouseEvent(key.event, key.action, (float)cursorPoint.x / longerSide, (float)cursorPoint.y / shorterSide);
            }
        } else if (key.action == 1) {
            if (key.event == 0) {
                // Release removes only this key's pending MSG_SEND_KEY, so other direction keys
                // still held go on.
                handler.removeMessages(MSG_SEND_KEY, key);
            } else {
                RcUtil.getInst().sendMouseEvent(key.event, key.action, (float)cursorPoint.x / longerSide, (float)cursorPoint.y / shorterSide);
            }
        }
    }
}
