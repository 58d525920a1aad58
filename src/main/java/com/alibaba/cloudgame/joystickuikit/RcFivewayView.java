/*
 * Turns touches on a pad into up, down, left, right or an optional centre state and reports each
 * change to a listener as key-up and key-down calls carrying the key model for that direction. A
 * down decides between a centre and an arrow gesture; each down and move then picks the dominant
 * axis of the finger's offset from the view centre, and up or cancel returns to normal.
 * setPressedDirection feeds the same updateState path, and onStateChanged lets subclasses such as
 * the image variant follow each state.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.model.gamepad.CGKey;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.model.gamepad.CGSubKey;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;

import java.util.ArrayList;

public class RcFivewayView extends FrameLayout {

    private int centerRadius;
    private boolean allowCenterPressed;
    private FivewayMode mode;
    /**
     * Package-visible direction models returned by getTag; null until applyKeyModel runs.
     */
    CGKeyModel upKey;
    CGKeyModel downKey;
    CGKeyModel leftKey;
    CGKeyModel rightKey;

    private enum FivewayMode {
        ARROWS, CENTER
    }

    private IRcKeyEventListener listener;

    /**
     * Last reported state, -1 before the first; kept so a repeated state sends nothing.
     */
    private int currentState = -1;


    public RcFivewayView(Context context) {
        this(context, null);
    }

    public RcFivewayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RcFivewayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * A null or empty sub list installs default D-pad key codes for all four directions; otherwise
     * only listed directions are replaced, a later entry of the same type wins, and null entries
     * and other types are skipped.
     */
    public void applyKeyModel(CGKeyModel keyModel) {
        if (null == keyModel || null == keyModel.getSub() ||
                0 == keyModel.getSub().size()) {
            upKey = new CGKeyModel();
            upKey.name = "UP";
            upKey.setKeys(new ArrayList<>());
            CGKey key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_UP;
            key.tag = "UP";
            upKey.getKeys().add(key);

            downKey = new CGKeyModel();
            downKey.name = "DOWN";
            downKey.setKeys(new ArrayList<>());
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_DOWN;
            key.tag = "DOWN";
            downKey.getKeys().add(key);

            leftKey = new CGKeyModel();
            leftKey.name = "LEFT";
            leftKey.setKeys(new ArrayList<>());
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_LEFT;
            key.tag = "LEFT";
            leftKey.getKeys().add(key);

            rightKey = new CGKeyModel();
            rightKey.name = "RIGHT";
            rightKey.setKeys(new ArrayList<>());
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_RIGHT;
            key.tag = "RIGHT";
            rightKey.getKeys().add(key);
        } else {
            for (CGSubKey subKey : keyModel.getSub()) {
                if (null == subKey) continue;
                switch (subKey.type) {
                    case Constants.KeyDirect.UP:
                        upKey = new CGKeyModel();
                        copySubKey(upKey, subKey, Constants.KeyDirect.UP);
                        break;
                    case Constants.KeyDirect.DOWN:
                        downKey = new CGKeyModel();
                        copySubKey(downKey, subKey, Constants.KeyDirect.DOWN);
                        break;
                    case Constants.KeyDirect.LEFT:
                        leftKey = new CGKeyModel();
                        copySubKey(leftKey, subKey, Constants.KeyDirect.LEFT);
                        break;
                    case Constants.KeyDirect.RIGHT:
                        rightKey = new CGKeyModel();
                        copySubKey(rightKey, subKey, Constants.KeyDirect.RIGHT);
                        break;
                }
            }
        }
    }

    /**
     * Copies the name, stores the direction as subType and puts the sub key's entries, by
     * reference, into a new list.
     */
    private void copySubKey(CGKeyModel keyModel, CGSubKey subKey, int type) {
        keyModel.name = subKey.name;
        keyModel.subType = type;
        keyModel.setKeys(new ArrayList<>());
        keyModel.getKeys().addAll(subKey.getKeys());
    }

    /**
     * Without XML attributes the centre radius is 0, so no touch counts as centre.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RcFivewayView);
            allowCenterPressed = a.getBoolean(R.styleable.RcFivewayView_allow_center_pressed, false);
            centerRadius = a.getDimensionPixelOffset(R.styleable.RcFivewayView_center_radius, 0);
            a.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int newState = -1;
        int viewSize = Math.max(getWidth(), getHeight());
        // Zero size means the view is not laid out yet; the event is declined.
        if (viewSize <= 0) return false;
        int touch_center_x = ((int) event.getX() - (getWidth() / 2));
        int touch_center_y = ((int) event.getY() - (getHeight() / 2));
        int distance_from_center = (int) Math.sqrt((touch_center_x * touch_center_x) + (touch_center_y * touch_center_y));
        boolean touch_in_center = distance_from_center < centerRadius;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mode = null;
            // Only downs inside the diamond |dx| + |dy| <= viewSize / 2 are accepted. For a 200x200
            // view, offset (80, 30) gives 110 > 100, so the down is not consumed.
            if (Math.abs(touch_center_x) + Math.abs(touch_center_y) > (viewSize / 2))
                return false;
            // With centre pressing off, a down near the middle is declined, so no later event of
            // that gesture arrives here.
            if (touch_in_center) {
                if (!allowCenterPressed)
                    return false;
                else
                    mode = FivewayMode.CENTER;
            } else
                mode = FivewayMode.ARROWS;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (FivewayMode.CENTER == mode)
                newState = R.attr.state_5way_pressed_center;
            else if (FivewayMode.ARROWS == mode && !touch_in_center) {
                // The larger offset component picks the axis and a tie goes to horizontal. Offset
                // (30, -40) gives up, (40, 40) gives right, and (0, 0) with radius 0 is outside
                // the centre and counts as left because x is not positive.
                if (Math.abs(touch_center_x) >= Math.abs(touch_center_y)) {
                    if (touch_center_x <= 0) {
                        newState = R.attr.state_5way_pressed_left;
                    } else {
                        newState = R.attr.state_5way_pressed_right;
                    }
                } else {
                    if (touch_center_y <= 0) {
                        newState = R.attr.state_5way_pressed_up;
                    } else {
                        newState = R.attr.state_5way_pressed_down;
                    }
                }
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            newState = R.attr.state_5way_normal;
        }

        if (-1 != newState) {
            this.updateState(newState);
        }

        // Every event after an accepted down is consumed.
        return true;
    }

    public void setKeyEventListener(IRcKeyEventListener listener) {
        this.listener = listener;
    }

    /**
     * 0 to 3 map to up, down, left and right; any other value returns to normal and releases the
     * pressed direction.
     */
    public void setPressedDirection(int direction) {
        int state;
        switch (direction) {
            case 0:
                state = R.attr.state_5way_pressed_up;
                break;
            case 1:
                state = R.attr.state_5way_pressed_down;
                break;
            case 2:
                state = R.attr.state_5way_pressed_left;
                break;
            case 3:
                state = R.attr.state_5way_pressed_right;
                break;
            default:
                state = R.attr.state_5way_normal;
                break;
        }
        updateState(state);
    }

    /**
     * On a change, onStateChanged runs first, then key-up for the old state unless it was -1 or
     * normal, then key-down for the new one unless it is normal; going from left to up sends
     * key-up for left, then key-down for up.
     */
    private void updateState(int newState) {
        if (currentState != newState) {
            onStateChanged(currentState, newState);
            if (-1 != currentState && R.attr.state_5way_normal != currentState && null != listener) {
                listener.onKeyUp(currentState, getTag(currentState));
            }
            if (R.attr.state_5way_normal != newState && null != listener) {
                listener.onKeyDown(newState, getTag(newState));
            }
            currentState = newState;
        }
    }

    /**
     * Direction states map to their models; everything else falls through to the view's keyed tag
     * lookup.
     */
    @Override
    public Object getTag(int newState) {
        if (R.attr.state_5way_pressed_left == newState) {
            return leftKey;
        }else if (R.attr.state_5way_pressed_right == newState) {
            return rightKey;
        }else if (R.attr.state_5way_pressed_up == newState) {
            return upKey;
        }else if (R.attr.state_5way_pressed_down == newState) {
            return downKey;
        }
        return super.getTag(newState);
    }

    /**
     * Hook for subclasses, called before the listener; oldState is -1 on the first change.
     */
    protected void onStateChanged(int oldState, int newState) {

    }
}
