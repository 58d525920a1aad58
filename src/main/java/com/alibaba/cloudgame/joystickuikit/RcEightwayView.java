/*
 * Turns touches on a square pad into one of eight direction states, or an optional centre state,
 * and reports each change as key-up and key-down calls carrying the key model bound to that
 * direction. A down fixes whether the gesture is a centre or an arrow gesture. Each down and move
 * then maps the finger's offset from the view centre to a state by its angle, and up or cancel
 * returns to the normal state. setPressedDirection drives the same updateState path from code, so
 * touch and programmatic presses share currentState. applyKeyModel fills the eight key models that
 * getTag hands to the listener; until it runs those fields are null and the listener gets null for
 * each direction.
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

public class RcEightwayView extends FrameLayout {

    /**
     * Radius in pixels of the centre zone; without attributes it is 0, which leaves no centre zone
     * because a distance is never below 0.
     */
    private int centerRadius;
    /**
     * When false, a down inside the centre zone is declined instead of starting a centre gesture.
     */
    private boolean allowCenterPressed;
    /**
     * Chosen on each down and kept for the rest of that gesture; null before the first accepted
     * down.
     */
    private EightwayMode mode;
    /**
     * Direction models returned by getTag for the matching pressed state; set by applyKeyModel and
     * null before it runs.
     */
    private CGKeyModel upKey;
    private CGKeyModel downKey;
    private CGKeyModel leftKey;
    private CGKeyModel rightKey;
    private CGKeyModel upLeftKey;
    private CGKeyModel upRightKey;
    private CGKeyModel downLeftKey;
    private CGKeyModel downRightKey;

    private enum EightwayMode {
        ARROWS, CENTER;
    }

    private IRcKeyEventListener listener;

    /**
     * Last reported state attribute, or -1 before any; -1 suppresses the key-up on the first
     * change.
     */
    private int currentState = -1;


    public RcEightwayView(Context context) {
        this(context, null);
    }

    public RcEightwayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RcEightwayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * With a null or empty sub list, all eight directions get a default model wrapping the
     * matching D-pad key code. Otherwise only directions whose type appears in the list are
     * replaced: the rest keep their earlier models, a later entry of the same type overwrites an
     * earlier one, and null entries and unmatched types are skipped.
     */
    public void applyKeyModel(CGKeyModel keyModel) {
        if (null == keyModel || null == keyModel.getSub() ||
                0 == keyModel.getSub().size()) {
            upKey = new CGKeyModel();
            upKey.name = "up";
            upKey.setKeys(new ArrayList<>(1));
            CGKey key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_UP;
            key.tag = "top";
            upKey.getKeys().add(key);

            downKey = new CGKeyModel();
            downKey.name = "down";
            downKey.setKeys(new ArrayList<>(1));
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_DOWN;
            key.tag = "down";
            downKey.getKeys().add(key);

            leftKey = new CGKeyModel();
            leftKey.name = "LEFT";
            leftKey.setKeys(new ArrayList<>(1));
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_LEFT;
            key.tag = "LEFT";
            leftKey.getKeys().add(key);

            rightKey = new CGKeyModel();
            rightKey.name = "RIGHT";
            rightKey.setKeys(new ArrayList<>(1));
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_RIGHT;
            key.tag = "RIGHT";
            rightKey.getKeys().add(key);

            upLeftKey = new CGKeyModel();
            upLeftKey.name = "UpLeft";
            upLeftKey.setKeys(new ArrayList<>(1));
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_UP_LEFT;
            key.tag = "UpLeft";
            upLeftKey.getKeys().add(key);

            upRightKey = new CGKeyModel();
            upRightKey.name = "UpRight";
            upRightKey.setKeys(new ArrayList<>());
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_UP_RIGHT;
            key.tag = "UpRight";
            upRightKey.getKeys().add(key);

            downLeftKey = new CGKeyModel();
            downLeftKey.name = "DownLeft";
            downLeftKey.setKeys(new ArrayList<>());
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_DOWN_LEFT;
            key.tag = "DownLeft";
            downLeftKey.getKeys().add(key);

            downRightKey = new CGKeyModel();
            downRightKey.name = "DownRight";
            downRightKey.setKeys(new ArrayList<>());
            key = new CGKey();
            key.event = KeyEvent.KEYCODE_DPAD_DOWN_RIGHT;
            key.tag = "DownRight";
            downRightKey.getKeys().add(key);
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
                    case Constants.KeyDirect.LEFT_UP:
                        upLeftKey = new CGKeyModel();
                        copySubKey(upLeftKey, subKey, Constants.KeyDirect.LEFT_UP);
                        break;
                    case Constants.KeyDirect.RIGHT_UP:
                        upRightKey = new CGKeyModel();
                        copySubKey(upRightKey, subKey, Constants.KeyDirect.RIGHT_UP);
                        break;
                    case Constants.KeyDirect.LEFT_DOWN:
                        downLeftKey = new CGKeyModel();
                        copySubKey(downLeftKey, subKey, Constants.KeyDirect.LEFT_DOWN);
                        break;
                    case Constants.KeyDirect.RIGHT_DOWN:
                        downRightKey = new CGKeyModel();
                        copySubKey(downRightKey, subKey, Constants.KeyDirect.RIGHT_DOWN);
                        break;
                }

            }
        }
    }

    /**
     * Builds a direction model from a sub key: its name, the direction constant as subType, and a
     * fresh list holding the sub key's key entries, which are added by reference rather than
     * copied.
     */
    private void copySubKey(CGKeyModel keyModel, CGSubKey subKey, int type) {
        keyModel.name = subKey.name;
        keyModel.subType = type;
        keyModel.setKeys(new ArrayList<>());
        keyModel.getKeys().addAll(subKey.getKeys());
    }

    /**
     * Only inflation from XML supplies attributes; a view built in code keeps false and 0.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RcEightwayView);
            allowCenterPressed = a.getBoolean(R.styleable.RcEightwayView_rc_allow_center_pressed, false);
            centerRadius = a.getDimensionPixelOffset(R.styleable.RcEightwayView_rc_center_radius, 0);
            a.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int newState = -1;
        // A view not laid out yet has zero size and declines every event.
        int viewSize = Math.max(getWidth(), getHeight());
        if (viewSize <= 0) return false;
        int touch_center_x = (int) event.getX() - (getWidth() / 2);
        int touch_center_y = (int) event.getY() - (getHeight() / 2);
        // The distance is truncated to int before the centre test: offset (3, 4) gives 5, which
        // counts as centre only when centerRadius is above 5.
        int distance_from_center = (int) Math.sqrt((touch_center_x * touch_center_x) + (touch_center_y * touch_center_y));
        boolean touch_in_center = distance_from_center < centerRadius;
        // getAction is compared unmasked, so multi-pointer actions match none of the branches
        // below, leave the state as it is and are still consumed.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Cleared so a declined down leaves no mode over from an earlier gesture.
            mode = null;
            // Only downs inside the diamond |dx| + |dy| <= viewSize / 2 are accepted. For a 200x200
            // view, a down at offset (80, 30) gives 110 > 100 and is not consumed, so the rest of
            // that gesture is not delivered here.
            if (Math.abs(touch_center_x) + Math.abs(touch_center_y) > (viewSize / 2))
                return false;
            if (touch_in_center) {
                if (!allowCenterPressed)
                    return false;
                else
                    mode = EightwayMode.CENTER;
            } else
                mode = EightwayMode.ARROWS;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (EightwayMode.CENTER == mode)
                newState = R.attr.state_5way_pressed_center;
            else if (EightwayMode.ARROWS == mode && !touch_in_center) {
                double rad = Math.atan2(touch_center_y, touch_center_x);
                double deg = rad * 180 / Math.PI;

                // atan2 returns -180 to 180; folding into 0 to 360 lets the sectors below be
                // tested in one ascending pass, each 45 degrees wide and centred on its direction.
                // Offset (50, 50) gives 45 degrees, down-right; offset (-50, -10) gives about
                // -168.7, folded to 191.3, left.
                if (deg < 0)
                    deg = 360.0 + deg;

                // Screen y grows downwards, so angles run clockwise starting at "right"
                if (deg <= 22.5) {
                    newState = R.attr.state_8way_pressed_right;
                } else if (deg <= 67.5) {
                    newState = R.attr.state_8way_pressed_down_right;
                } else if (deg <= 112.5) {
                    newState = R.attr.state_8way_pressed_down;
                } else if (deg <= 157.5) {
                    newState = R.attr.state_8way_pressed_down_left;
                } else if (deg <= 202.5) {
                    newState = R.attr.state_8way_pressed_left;
                } else if (deg <= 247.5) {
                    newState = R.attr.state_8way_pressed_up_left;
                } else if (deg <= 292.5) {
                    newState = R.attr.state_8way_pressed_up;
                } else if (deg <= 337.5) {
                    newState = R.attr.state_8way_pressed_up_right;
                } else if (deg <= 360.0) {
                    newState = R.attr.state_8way_pressed_right;
                }
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // Lifting releases the pressed direction through the key-up sent by updateState.
            newState = R.attr.state_8way_normal;
        }

        if (-1 != newState) {
            this.updateState(newState);
        }

        // Every event after an accepted down is consumed, even when it changes nothing.
        return true;
    }

    public void setKeyEventListener(IRcKeyEventListener listener) {
        this.listener = listener;
    }

    /**
     * Codes 0 to 7 map to up, down, left, right, up-right, down-right, up-left and down-left; any
     * other value returns to normal, which sends a key-up for the pressed direction.
     */
    public void setPressedDirection(int direction) {
        int state;
        switch (direction) {
            case 0:
                state = R.attr.state_8way_pressed_up;
                break;
            case 1:
                state = R.attr.state_8way_pressed_down;
                break;
            case 2:
                state = R.attr.state_8way_pressed_left;
                break;
            case 3:
                state = R.attr.state_8way_pressed_right;
                break;
            case 4:
                state = R.attr.state_8way_pressed_up_right;
                break;
            case 5:
                state = R.attr.state_8way_pressed_down_right;
                break;
            case 6:
                state = R.attr.state_8way_pressed_up_left;
                break;
            case 7:
                state = R.attr.state_8way_pressed_down_left;
                break;
            default:
                state = R.attr.state_8way_normal;
                break;
        }
        updateState(state);
    }

    /**
     * A repeat of the current state does nothing, so moves within one sector send no events. On a
     * change, onStateChanged runs first, then a key-up for the old state unless it was none or
     * normal, then a key-down for the new one unless it is normal; going from right to down-right
     * sends key-up for right, then key-down for down-right.
     */
    private void updateState(int newState) {
        if (currentState != newState) {
            onStateChanged(currentState, newState);
            if (-1 != currentState && R.attr.state_8way_normal != currentState && null != listener) {
                listener.onKeyUp(currentState, getTag(currentState));
            }
            if (R.attr.state_8way_normal != newState && null != listener) {
                listener.onKeyDown(newState, getTag(newState));
            }
            currentState = newState;
        }
    }

    /**
     * Maps a pressed direction state to its model; any other value, the centre state included,
     * falls through to the view's keyed tag lookup.
     */
    @Override
    public Object getTag(int newState) {
        if (R.attr.state_8way_pressed_left == newState) {
            return leftKey;
        }else if (R.attr.state_8way_pressed_right == newState) {
            return rightKey;
        }else if (R.attr.state_8way_pressed_up == newState) {
            return upKey;
        }else if (R.attr.state_8way_pressed_down == newState) {
            return downKey;
        }else if (R.attr.state_8way_pressed_down_left == newState) {
            return downLeftKey;
        }else if (R.attr.state_8way_pressed_up_left == newState) {
            return upLeftKey;
        }else if (R.attr.state_8way_pressed_up_right == newState) {
            return upRightKey;
        }else if (R.attr.state_8way_pressed_down_right == newState) {
            return downRightKey;
        }
        return super.getTag(newState);
    }

    /**
     * Hook for subclasses, called before the listener is notified; oldState is -1 on the first
     * change.
     */
    protected void onStateChanged(int oldState, int newState) {

    }
}
