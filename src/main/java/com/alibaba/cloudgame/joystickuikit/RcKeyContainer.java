/*
 * Makes a FrameLayout act as one button: a down inside its active area presses it and sends
 * key-down, and up or cancel releases it and sends key-up, both with the view id and tag. A
 * gesture detector fed every event turns a tap into a click callback. In toggle mode, set through
 * setClickType, successive presses alternate between holding and releasing the key.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.utils.StickUikitUtils;

public class RcKeyContainer extends FrameLayout implements IClickType {

    private IRcKeyEventListener listener;
    private GestureDetector gestureDetector;
    /**
     * Toggle mode only: true while the key is held between two presses.
     */
    private boolean toggled = false;
    private boolean toggleMode = false;
    /**
     * Active area size; 0 means derive it from the view size on the next touch.
     */
    protected int activeWidth;

    protected int activeHeight;
    /**
     * Scale applied to the view size when the active area is derived.
     */
    protected float activeRatio = 1.0f;

    public RcKeyContainer(Context context) {
        this(context, null);
    }

    public RcKeyContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RcKeyContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(false);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setActiveW(int width) {
        activeWidth = width;
    }

    public void setActiveH(int height) {
        activeHeight = height;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        // Returning true keeps the detector following the gesture so onSingleTapUp can fire.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != listener) {
                listener.onKeyClick(getId(), getTag());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        int action = event.getAction();

        // Derived once from the laid-out size: a 100x80 view with ratio 0.8 gets 80x64. A nonzero
        // value set through setActiveW or setActiveH is kept, and a still unsized view leaves 0 to
        // be derived again next time.
        if (activeWidth == 0) {
            activeWidth = (int) (getWidth() * (activeRatio));
        }

        if (activeHeight == 0) {
            activeHeight = (int) (getHeight() * (activeRatio));
        }

        if (action == MotionEvent.ACTION_DOWN && StickUikitUtils.isTouchPointInView(this, event.getX(), event.getY(), activeWidth, activeHeight)) {
            setPressed(true);
            if (toggleMode) {
                // In toggle mode a first press holds the key down, a second press releases it
                if (!toggled) {
                    toggled = true;
                    if (null != listener) {
                        listener.onKeyDown(getId(), getTag());
                    }
                } else {
                    toggled = false;
                }
            } else {

                if (null != listener) {
                    listener.onKeyDown(getId(), getTag());
                }
            }

        } else if (action == MotionEvent.ACTION_DOWN) {
            // A down outside the active area is declined, so neither its up nor a click reaches
            // this key.
            return false;
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // A toggled key stays pressed through the up of its first press; only the up after the
            // releasing press clears it and sends key-up.
            if (toggleMode) {
                if (!toggled) {
                    setPressed(false);
                    if (null != listener) {
                        listener.onKeyUp(getId(), getTag());
                    }
                }
            } else {
                setPressed(false);
                if (null != listener) {
                    listener.onKeyUp(getId(), getTag());
                }
            }

        }

        // Past a down outside the active area, the return value comes only from the detector.
        return gestureDetector.onTouchEvent(event);
    }

    public void setKeyEventListener(IRcKeyEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setClickType(int clickType) {
        // 1 selects toggle mode; any other value makes a plain press-and-release key.
        toggleMode = clickType == 1;
    }
}
