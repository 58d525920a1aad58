/*
 * Builds an on-screen gamepad by inflating one layout and wiring its face buttons, shoulder keys,
 * select/start, home/back, lock view, L3/R3, eight-way pad and two sticks to two shared listeners.
 * Key presses reach mKeyListener. It turns the reporting id into an IbPublic.IbKey through
 * getIbKeyFromViewId and sends it, with a down or up flag, through the RcUtil singleton. Stick
 * moves reach mStickListener, which sends left or right axis values the same way. Every outgoing
 * event carries mStickIdx, read at send time, so setPlayerIdx can change the target player after
 * construction.
 */
package com.alibaba.cloudgame.joystick.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.cloudgame.joystick.R;
import com.alibaba.cloudgame.joystick.client.idc.RcUtil;
import com.alibaba.cloudgame.joystick.client.idc.ib.IbPublic;
import com.alibaba.cloudgame.joystick.utils.OttImageStickVIewModel;
import com.alibaba.cloudgame.joystick.utils.VibratorCfg;
import com.alibaba.cloudgame.joystickuikit.RcEightwayImg;
import com.alibaba.cloudgame.joystickuikit.RcKeyContainer;
import com.alibaba.cloudgame.joystickuikit.RcKeyGroup;
import com.alibaba.cloudgame.joystickuikit.RcStickView;
import com.alibaba.cloudgame.joystickuikit.RouletteMenuView;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;

public class OttRcJosyStickView extends FrameLayout implements View.OnClickListener {
    ImageView mImagViewX;
    ImageView mImagViewY;
    ImageView mImagViewA;
    ImageView mImagViewB;

    /**
     * The left stick is this package's OttRcStickView, while the right one is the uikit
     * RcStickView configured with an image model below.
     */
    OttRcStickView mLeftStick;
    RcStickView mRightStick;

    RcKeyContainer mLT;
    RcKeyContainer mLB;
    RcKeyContainer mRT;
    RcKeyContainer mRB;

    RcKeyContainer mSelect;
    RcKeyContainer mStart;

    RcKeyContainer mHomeKey;
    RcKeyContainer mBackKey;


    RcKeyContainer mL3;
    RcKeyContainer mR3;

    ImageView mLockView;
    RcEightwayImg eightwayImg;

    private Context mContext;
    /**
     * Player index attached to every key and stick event; it stays 0 until setPlayerIdx is called.
     */
    public int mStickIdx;

    public OttRcJosyStickView(@NonNull Context context) {
        this(context, null);
    }

    public OttRcJosyStickView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors funnel here. Field initializers for the two listeners and
     * keysEnabled run right after super(), so all three are set before initView uses them.
     */
    public OttRcJosyStickView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the root's XML layout params are ignored; it is attached
        // at the end with match-parent params on both axes.
        View viewSample = inflater.inflate(R.layout.ott_joystickview_layout, null);

        /* XYAB */
        RcKeyGroup keyGroup = viewSample.findViewById(R.id.rc_joystick_xyab);
        // These four ids are the ones getIbKeyFromViewId maps to X, Y, A and B, so they must stay
        // in step with that mapping.
        keyGroup.setKeyIds(R.id.rc_key_x, R.id.rc_key_y, R.id.rc_key_a, R.id.rc_key_b);
        mImagViewX = keyGroup.findViewById(R.id.rc_key_x);
        mImagViewY = keyGroup.findViewById(R.id.rc_key_y);
        mImagViewA = keyGroup.findViewById(R.id.rc_key_a);
        mImagViewB = keyGroup.findViewById(R.id.rc_key_b);
        keyGroup.setKeyEventListener(mKeyListener);

        /* stick left*/
        mLeftStick = viewSample.findViewById(R.id.rc_stick_left);
        mLeftStick.setStickEventListener(mStickListener);
        // The radius is 30 dp converted to pixels. It must be set before the first measure,
        // because OttRcStickView derives its travel limit from it in onMeasure.
        mLeftStick.setWheelR(RouletteMenuView.dpToPx(getContext(), 30.0F));

        mRightStick = viewSample.findViewById(R.id.rc_stick_right);
        // The right stick's model gets a 64 dp by 64 dp size, converted to pixels, and three
        // drawables.
        OttImageStickVIewModel model = new OttImageStickVIewModel(getContext(), RouletteMenuView.dpToPx(getContext(), 64.0F), RouletteMenuView.dpToPx(getContext(), 64.0F), getContext().getResources().getDrawable(R.drawable.stick_small_circle_normal_ott_new), getContext().getResources().getDrawable(R.drawable.stick_small_circle_normal_ott_new), getContext().getResources().getDrawable(R.drawable.ic_stick_small_selector_ott_new));
        mRightStick.setStickConfigModel(model);

        mRightStick.setWheelR(RouletteMenuView.dpToPx(getContext(), 30.0F));
        mRightStick.setStickEventListener(mStickListener);

        mLB = viewSample.findViewById(R.id.rc_key_lb);
        mRB = viewSample.findViewById(R.id.rc_key_rb);
        // Shoulder keys get a 110 by 50 dp active size and select/start get 80 by 40 dp, each
        // converted to pixels for the current display.
        mLB.setActiveW(RouletteMenuView.dpToPx(getContext(), 110.0F));
        mLB.setActiveH(RouletteMenuView.dpToPx(getContext(), 50.0F));
        mLB.setKeyEventListener(mKeyListener);
        mRB.setActiveW(RouletteMenuView.dpToPx(getContext(), 110.0F));
        mRB.setActiveH(RouletteMenuView.dpToPx(getContext(), 50.0F));
        mRB.setKeyEventListener(mKeyListener);

        mLT = viewSample.findViewById(R.id.rc_key_lt);
        mRT = viewSample.findViewById(R.id.rc_key_rt);
        mLT.setActiveW(RouletteMenuView.dpToPx(getContext(), 110.0F));
        mLT.setActiveH(RouletteMenuView.dpToPx(getContext(), 50.0F));
        mLT.setKeyEventListener(mKeyListener);
        mRT.setActiveW(RouletteMenuView.dpToPx(getContext(), 110.0F));
        mRT.setActiveH(RouletteMenuView.dpToPx(getContext(), 50.0F));
        mRT.setKeyEventListener(mKeyListener);

        mSelect = viewSample.findViewById(R.id.rc_key_select);
        mSelect.setActiveW(RouletteMenuView.dpToPx(getContext(), 80.0F));
        mSelect.setActiveH(RouletteMenuView.dpToPx(getContext(), 40.0F));
        mSelect.setKeyEventListener(mKeyListener);
        mStart = viewSample.findViewById(R.id.rc_key_start);
        mStart.setActiveW(RouletteMenuView.dpToPx(getContext(), 80.0F));
        mStart.setActiveH(RouletteMenuView.dpToPx(getContext(), 40.0F));
        mStart.setKeyEventListener(mKeyListener);

        mHomeKey = viewSample.findViewById(R.id.rc_key_home);
        mHomeKey.setKeyEventListener(mKeyListener);
        mBackKey = viewSample.findViewById(R.id.rc_key_back);
        mBackKey.setKeyEventListener(mKeyListener);
        // The lock view is a plain ImageView, so it reports through onClick instead of a key
        // listener.
        mLockView = viewSample.findViewById(R.id.rc_key_lock);
        mLockView.setOnClickListener(this);
        mBackKey.setVisibility(View.VISIBLE);
        mHomeKey.setVisibility(View.VISIBLE);
        mLockView.setVisibility(View.VISIBLE);

        mL3 = viewSample.findViewById(R.id.rc_key_l3);
        mL3.setKeyEventListener(mKeyListener);
        mR3 = viewSample.findViewById(R.id.rc_key_r3);
        mR3.setKeyEventListener(mKeyListener);
        // The eight-way pad shares mKeyListener; direction states are matched by the R.attr
        // branches in getIbKeyFromViewId.
        eightwayImg = viewSample.findViewById(R.id.rc_fivewayImg);
        eightwayImg.setKeyEventListener(mKeyListener);

        addView(viewSample, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs last because it touches views found above. The field initializer has already set
        // keysEnabled to true, so every listed key starts enabled.
        updateKeyState();
    }

    public void setPlayerIdx(int idx) {
        mStickIdx = idx;
    }

    boolean keysEnabled = true;

    /**
     * Applies keysEnabled to the keys listed here and the left stick. LT, RT, the right stick, the lock
     * view and the eight-way pad are not touched.
     */
    private void updateKeyState() {
        mHomeKey.setEnabled(keysEnabled);
        mSelect.setEnabled(keysEnabled);
        mStart.setEnabled(keysEnabled);
        mBackKey.setEnabled(keysEnabled);
        mImagViewX.setEnabled(keysEnabled);
        mImagViewY.setEnabled(keysEnabled);
        mImagViewA.setEnabled(keysEnabled);
        mImagViewB.setEnabled(keysEnabled);
        mLB.setEnabled(keysEnabled);
        mLeftStick.setEnabled(keysEnabled);
        mRB.setEnabled(keysEnabled);
        mL3.setEnabled(keysEnabled);
        mR3.setEnabled(keysEnabled);
    }

    /**
     * Down and up both send through RcUtil with the pressed flag true or false and run the
     * vibration check. An id that maps to no IbKey is still sent, with a null key.
     */
    private IRcKeyEventListener mKeyListener = new IRcKeyEventListener() {
        @Override
        public void onKeyDown(int keyViewId, Object tag) {
            RcUtil.getInst().sendKeyEventIf(getIbKeyFromViewId(keyViewId), true, true, mStickIdx);
            VibratorCfg.vibrateIf();
        }

        @Override
        public void onKeyUp(int keyViewId, Object tag) {
            RcUtil.getInst().sendKeyEventIf(getIbKeyFromViewId(keyViewId), false, true, mStickIdx);
            VibratorCfg.vibrateIf();
        }

        @Override
        public void onKeyClick(int keyViewId, Object tag) {

        }
    };

    private IRcStickEventListener mStickListener = new IRcStickEventListener() {
        @Override
        public void onUpdateAxis(View stickView, int x, int y, boolean recordUt) {
            // Any stick id other than the left one, including an unknown one, is sent as the right
            // stick because isLeft starts false.
            int leftStickId = R.id.rc_stick_left;
            boolean isLeft = false;
            if (leftStickId == stickView.getId()) {
                isLeft = true;
            } else if (R.id.rc_stick_right == stickView.getId()) {
                isLeft = false;
            }

            // x and y arrive already scaled by the stick view, and recordUt is passed through
            // untouched.
            RcUtil.getInst().sendStickEventIf(isLeft, x, y, mStickIdx, recordUt);
        }

        @Override
        public void vibrateIf() {
            VibratorCfg.vibrateIf();
        }
    };

    /**
     * Matching is a fixed chain of equality tests. The first hit wins, and any id not listed
     * returns null.
     */
    private IbPublic.IbKey getIbKeyFromViewId(int keyId) {
        IbPublic.IbKey ibKey = null;

        // The first branches compare against R.attr state ids rather than view ids. Five-way and
        // eight-way direction states therefore map to the same arrows, and a center press becomes
        // ENTER.
        if (R.attr.state_5way_pressed_up == keyId || R.attr.state_8way_pressed_up == keyId) {
            ibKey = IbPublic.IbKey.UP;
        } else if (R.attr.state_5way_pressed_down == keyId || R.attr.state_8way_pressed_down == keyId) {
            ibKey = IbPublic.IbKey.DOWN;
        } else if (R.attr.state_5way_pressed_left == keyId || R.attr.state_8way_pressed_left == keyId) {
            ibKey = IbPublic.IbKey.LEFT;
        } else if (R.attr.state_5way_pressed_right == keyId || R.attr.state_8way_pressed_right == keyId) {
            ibKey = IbPublic.IbKey.RIGHT;
        } else if (R.attr.state_5way_pressed_center == keyId || R.attr.state_8way_pressed_center == keyId) {
            ibKey = IbPublic.IbKey.ENTER;
        } else if (R.attr.state_8way_pressed_up_left == keyId) {
            ibKey = IbPublic.IbKey.UP_LEFT;
        } else if (R.attr.state_8way_pressed_up_right == keyId) {
            ibKey = IbPublic.IbKey.UP_RIGHT;
        } else if (R.attr.state_8way_pressed_down_left == keyId) {
            ibKey = IbPublic.IbKey.DOWN_LEFT;
        } else if (R.attr.state_8way_pressed_down_right == keyId) {
            ibKey = IbPublic.IbKey.DOWN_RIGHT;
        } else if (R.id.rc_key_back == keyId) {
            ibKey = IbPublic.IbKey.ESC;
        } else if (R.attr.state_keywheel_back == keyId) {
            ibKey = IbPublic.IbKey.ESC;
        } else if (R.id.rc_key_home == keyId) {
            ibKey = IbPublic.IbKey.HOME;
        } else if (R.id.rc_key_a == keyId) {
            ibKey = IbPublic.IbKey.A;
        } else if (R.id.rc_key_b == keyId) {
            ibKey = IbPublic.IbKey.B;
        } else if (R.id.rc_key_x == keyId) {
            ibKey = IbPublic.IbKey.X;
        } else if (R.id.rc_key_y == keyId) {
            ibKey = IbPublic.IbKey.Y;
        } else if (R.id.rc_key_lt == keyId) {
            ibKey = IbPublic.IbKey.LT;
        } else if (R.id.rc_key_lb == keyId) {
            ibKey = IbPublic.IbKey.LB;
        } else if (R.id.rc_key_rt == keyId) {
            ibKey = IbPublic.IbKey.RT;
        } else if (R.id.rc_key_rb == keyId) {
            ibKey = IbPublic.IbKey.RB;

        } else if (R.id.rc_key_select == keyId) {
            // Select is sent as OTT_BACK, not as a key of its own.
            ibKey = IbPublic.IbKey.OTT_BACK;
        } else if (R.id.rc_key_start == keyId) {
            ibKey = IbPublic.IbKey.START;
        } else if (R.id.rc_key_lock == keyId) {
            // The lock view arrives here through onClick.
            ibKey = IbPublic.IbKey.ROOM;
        } else if (R.id.rc_key_l3 == keyId) {
            ibKey = IbPublic.IbKey.L3;
        } else if (R.id.rc_key_r3 == keyId) {
            ibKey = IbPublic.IbKey.R3;
        }
        return ibKey;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rc_key_lock) {
            // A click is forwarded through the key-down path with the view's id and tag, so it
            // resolves to ROOM.
            mKeyListener.onKeyDown(v.getId(), v.getTag());
        }
    }
}
