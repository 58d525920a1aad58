/*
 * Turns touches into joystick input by moving the first child view, the wheel, with translations
 * clamped to a circle whose radius is fixed on the first measure pass. Each touch or normalized
 * position goes through moveWheel, which scales the offset to -100..100 and either sends it as an
 * axis update to the stick listener or, when upKey is set, maps it to one of eight directions sent
 * as key down and up events. On release, a Scroller drives computeScroll to step the wheel back to
 * the centre, and each frame again goes through moveWheel.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;
import com.alibaba.cloudgame.utils.StickUikitUtils;

public class RightSlideView extends FrameLayout {

    /**
     * True between the first down or move and the next up or cancel, and also after
     * setNormalizedPosition.
     */
    boolean touching;
    /**
     * The wheel is child 0 of the inflated circle layout, and only its translation changes, never
     * its layout position.
     */
    private View wheelView;
    Context context;
    private Scroller scroller;

    private IRcKeyEventListener keyEventListener;
    private IRcStickEventListener stickEventListener;

    private Drawable pressDrawable;
    private int circleResId;

    /**
     * Comes from the rc_stick_wheel_r dimension unless setWheelR overrides it. It only counts
     * while wheelCenterMaxMovement is still zero.
     */
    private int wheelR;
    /**
     * Largest distance from the view centre that the wheel may move. It is set once in onMeasure
     * and stays zero until then.
     */
    private int wheelCenterMaxMovement;

    /**
     * Offset the wheel held on release; computeScroll shrinks it toward zero.
     */
    private int returnStartX;
    private int returnStartY;
    /**
     * Flag passed with each axis update. It is cleared after a flagged update and set again after
     * Constants.STICK_DURATION or on release.
     */
    private boolean axisUpdateReady = true;
    private Point downOffset;
    private static final int RETURN_DURATION_MS = 150;

    /**
     * Last direction state sent to the key listener; -1 means none has been sent yet.
     */
    private int currentKeyState = -1;
    private CGKeyModel upKey;
    private CGKeyModel downKey;
    private CGKeyModel leftKey;
    private CGKeyModel rightKey;
    private CGKeyModel upLeftKey;
    private CGKeyModel upRightKey;
    private CGKeyModel downLeftKey;
    private CGKeyModel downRightKey;

    /**
     * Full-deflection hat value: the clamped offset maps to -100..100.
     */
    private static final int HAT_SCALE = 100;
    /**
     * Minimum change on either axis before a new hat value is reported.
     */
    private static final int HAT_THRESHOLD = 10;
    /**
     * Last reported hat values, kept before the response curve, for the threshold test.
     */
    private int lastHatX ;
    private int lastHatY ;
    public RightSlideView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public RightSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public RightSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        this.scroller = new Scroller(this.context, new DecelerateInterpolator());
        if (attrs != null) {
            // Reads the press drawable and the layout resource of the circle; a circleResId of 0
            // means no wheel is inflated here.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RcStickView);
            this.pressDrawable = a.getDrawable(R.styleable.RcStickView_rc_stick_press);
            this.circleResId = a.getResourceId(R.styleable.RcStickView_rc_stick_circle, 0);
            a.recycle();
        }
        if (this.circleResId > 0) {
            inflate(context, this.circleResId, this);
            wheelView = this.getChildAt(0);
        }
        this.wheelR = getResources().getDimensionPixelOffset(R.dimen.rc_stick_wheel_r);
    }

    /**
     * 设置轮盘半径
     */
    public void setWheelR(int wheelR) {
        if (wheelR > 0) {
            this.wheelR = wheelR;
        }
    }


    /**
     * Replaces every child with the given circle layout. The press drawable is stored, and the
     * other two drawables are not used here.
     */
    public void setDrawable(Drawable normalBg, Drawable thumb, Drawable press, int circleId) {
        this.pressDrawable = press;
        this.circleResId = circleId;
        // The new circle replaces one inflated from XML, so it is child 0, the moved wheel.
        removeAllViews();
        inflate(context, this.circleResId, this);
        wheelView = this.getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // 宽度值
        int widthsize = MeasureSpec.getSize(widthMeasureSpec);
        int heightsize = MeasureSpec.getSize(heightMeasureSpec);
        // 子View的个数
        int count = getChildCount();
        // 用于保存每一行宽度和
        int lineWidth = 0;
        // 用于保存子View中最宽的
        int maxLineWidth = 0;
        // Sums child widths, margins included, into lines that wrap when they pass the inner
        // width, keeping the widest line. That width is used only when the width mode is not
        // EXACTLY.
        for (int i = 0; i < count; i++) {
            // 得到子View
            View childView = getChildAt(i);
            // 对子View测量一下，整个ViewMeasure
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            // 得到布局参数
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth()
                    + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;

            if ((lineWidth + childWidth) > widthsize - getPaddingLeft()
                    - getPaddingRight()) {
                // 比较最大的行宽
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                lineWidth = childWidth;

            } else {
                lineWidth = lineWidth + childWidth;
            }
            // 如果已经是最后一个View
            if (i == count - 1) {
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
            }
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthsize : maxLineWidth
                + getPaddingLeft() + getPaddingRight();
        // Example: width 300 and wheelR 70 give 300 / 2 - 70 = 80. Because this runs only while
        // the value is zero, later size changes or setWheelR calls do not move the limit.
        if (wheelCenterMaxMovement == 0) {
            wheelCenterMaxMovement = width / 2 - wheelR;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (wheelView != null) {
            wheelView.setEnabled(enabled);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            // The scroller runs its x from 0 to SCROLLER_CONST, so this gives the elapsed fraction
            // 0..1. Example: start (60, -40) at 0.25 moves the wheel to (45, -30).
            float interpolatedTime = (float) scroller.getCurrX() / Constants.SCROLLER_CONST;
            // 持续刷新，直到回弹动画结束
            invalidate();
            moveWheel(Math.round(returnStartX * (1.0F - interpolatedTime)), Math.round(returnStartY * (1.0F - interpolatedTime)));
            // The last frame forces (0, 0), so a zero hat value always gets past the threshold.
            if (scroller.isFinished()) {
                stopScroll();
                moveWheel(0, 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            if (stickEventListener != null) {
                stickEventListener.vibrateIf();
            }
            setPressed(true);
            // Cancels any return animation still running, so the finger, not the scroller, owns
            // the wheel.
            stopScroll();
            downOffset = getTouchOffset(event);
        }

        // Offset of the touch from the view centre, in pixels.
        int x = (int) event.getX() - getWidth() / 2;
        int y = (int) event.getY() - getHeight() / 2;

        // Outside the limit, the point is pulled onto the circle along the same angle. Example:
        // (120, 160) with a limit of 80 becomes (48, 64).
        if (x * x + y * y > wheelCenterMaxMovement * wheelCenterMaxMovement) {
            double angle = Math.atan2(y, x);
            x = (int) (wheelCenterMaxMovement * Math.cos(angle));
            y = (int) (wheelCenterMaxMovement * Math.sin(angle));
        }

        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Animates from the clamped release point, not from the raw touch.
                startReturnScroll(x, y);

                if (touching) {
                    touching = false;
                    onStateChanged();
                }
                setPressed(false);
                // Passing the normal state releases any held direction key and sends no key down.
                updateDirectionKey(x, y, R.attr.state_8way_normal);
                // The first axis update of the next touch is sent with the flag set.
                axisUpdateReady = true;
            }

        } else {

            if (!touching) {
                touching = true;
                onStateChanged();
            }
            // Both down and move place the wheel under the finger, so a tap reports a value at
            // once.
            moveWheel(x, y);
        }
        return true;
    }

    public void setStickEventListener(IRcStickEventListener stickEventListener) {
        this.stickEventListener = stickEventListener;
    }

    private Point getTouchOffset(MotionEvent event) {
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();

        // The result is made relative to the view centre in the same way as the offsets in
        // onTouchEvent.
        Point retPoint = StickUikitUtils.convertViewCoordinate_down(point, this, this);
        retPoint.x = retPoint.x - getWidth() / 2;
        retPoint.y = retPoint.y - getHeight() / 2;
        return retPoint;
    }


    //move -> up scroller
    private void startReturnScroll(int x, int y) {
        this.returnStartX = x;
        this.returnStartY = y;
        // Only x animates, as a clock from 0 to SCROLLER_CONST over 150 ms; the real path is
        // worked out in computeScroll.
        scroller.startScroll(0, 0, Constants.SCROLLER_CONST, 0, RETURN_DURATION_MS);
        invalidate();
    }

    private void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * Moves the wheel to a position given as fractions of the view size.
     */
    public void setNormalizedPosition(float xRatio, float yRatio) {
        // Marks the stick as touched but starts no return animation; the caller must place it
        // again to centre it.
        if (!touching) {
            touching = true;
            onStateChanged();
        }
        // Example: xRatio 0.75 on a 200 px width gives 150 - 100 = 50.
        int x = (int) (xRatio * getWidth()) - getWidth() / 2;
        int y = (int) (yRatio * getHeight()) - getHeight() / 2;
        if (x * x + y * y > wheelCenterMaxMovement * wheelCenterMaxMovement) {
            double angle = Math.atan2(y, x);
            x = (int) (wheelCenterMaxMovement * Math.cos(angle));
            y = (int) (wheelCenterMaxMovement * Math.sin(angle));
        }
        moveWheel(x, y);
        invalidate();

    }

    /**
     * Needs wheelView to have been inflated by init or setDrawable.
     */
    private void moveWheel(int x, int y) {
        wheelView.setTranslationX(x);
        wheelView.setTranslationY(y);
        Log.e("RightSlideView", "11111x=" + x + "y=" + y + ",mWheelCenterMaxMovement=" + wheelCenterMaxMovement + "::" + getWidth() / 2 + "mWheel" + wheelR);
        // Scale the offset to -100..100: x = 40 with a maximum of 80 gives 50. Nothing is reported
        // before the first measure pass or when half the width equals wheelR.
        if (wheelCenterMaxMovement == 0) {
            return;
        }
        // Integer division truncates toward zero: x = 79 with a limit of 80 gives 98.
        int hatX = x * HAT_SCALE / wheelCenterMaxMovement;
        int hatY = y * HAT_SCALE / wheelCenterMaxMovement;
        // Add a small threshold to avoid a lot of jitter. Do it only if we're not
        // dropping to zero on this tick.
        if (Math.abs(hatX - lastHatX) >= HAT_THRESHOLD ||
                Math.abs(hatY - lastHatY) >= HAT_THRESHOLD ||
                (hatX == 0 && hatY == 0)) {
            lastHatX = hatX;
            lastHatY = hatY;
            // The response curve is used only for views with these ids.
            if (getId() == R.id.rc_stick_right || getId() == R.id.rc_stick_right_slide) {
                hatX = applyResponseCurve(hatX);
                hatY = applyResponseCurve(hatY);
            }
            Log.e("RightSlideView", "x=" + x + "y=" + y + "hatX=" + hatX + ",hatY=" + hatY + "mWheelCenterMaxMovement" + wheelCenterMaxMovement + " ,hatX:" + applyResponseCurve(hatX) + ",hatY=" + applyResponseCurve(hatY));
            if (upKey == null) {
                if (stickEventListener != null) {
                    // The last argument tells the listener whether this update is the flagged one;
                    // later updates carry false until the delayed task runs.
                    stickEventListener.onUpdateAxis(this, hatX, hatY, axisUpdateReady);
                    if (axisUpdateReady) {
                        axisUpdateReady = false;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                axisUpdateReady = true;
                            }
                        }, Constants.STICK_DURATION);
                    }
                }
            } else {
                // Raw pixel offsets are enough here, since only the angle matters.
                updateDirectionKey(x, y, -1);
            }

        }

    }

    /**
     * Ease-out curve for each half: 50 gives 1 - 0.5² = 0.75, so 75, and -50 gives -75. The ends
     * stay at ±100 and 0 stays at 0. Small inputs grow faster than large ones.
     */
    public int applyResponseCurve(int value) {
        float input = value / (float) HAT_SCALE;
        // A bit of a sigmoid-based response curve.
        double output;
        if (value < 0) {
            output = -1d + (1d + input) * (1d + input);
        } else {
            output = 1d - (1d - input) * (1d - input);
        }
        return (int) (output * HAT_SCALE);
    }

    /**
     * state == -1 means derive the state from the angle; any other value is used as is. The previous
     * pressed key is released before the new one is pressed, and nothing is sent when the state is
     * unchanged.
     */
    private void updateDirectionKey(int x, int y, int state) {
        if (state == -1) {

            // Screen y grows downward, so positive angles point down. Example: (0, 50) is 90
            // degrees, which is down, and (-30, -30) is -135 plus 360, which is 225, which is
            // up-left.
            double deg = 180 * (Math.atan2(y, x)) / Math.PI;
            if (deg < 0) deg += 360;//将角度范围更改为0-360

            // Each 45-degree sector is centred on its direction, and right takes both ends of the
            // range.
            if (deg <= 22.5)
                state = R.attr.state_8way_pressed_right;
            else if (deg <= 67.5)
                state = R.attr.state_8way_pressed_down_right;
            else if (deg <= 112.5)
                state = R.attr.state_8way_pressed_down;
            else if (deg <= 157.5)
                state = R.attr.state_8way_pressed_down_left;
            else if (deg <= 202.5)
                state = R.attr.state_8way_pressed_left;
            else if (deg <= 247.5)
                state = R.attr.state_8way_pressed_up_left;
            else if (deg <= 292.5)
                state = R.attr.state_8way_pressed_up;
            else if (deg <= 337.5)
                state = R.attr.state_8way_pressed_up_right;
            else if (deg <= 360)
                state = R.attr.state_8way_pressed_right;
        }
        if (state != -1) {
            // A repeated state sends nothing, so held keys do not repeat while the finger stays in
            // one sector.
            if (currentKeyState != state) {
                if (currentKeyState != -1 && currentKeyState != R.attr.state_8way_normal) {
                    if (keyEventListener != null) {
                        keyEventListener.onKeyUp(currentKeyState, getKeyModel(currentKeyState));
                    }
                }
                if (state != R.attr.state_8way_normal) {
                    if (keyEventListener != null) {
                        keyEventListener.onKeyDown(state, getTag(state));
                    }
                }
                currentKeyState = state;
            }
        }
    }

    /**
     * Maps each of the eight pressed states to its key model; any other value gets the view's own
     * tag.
     */
    public Object getKeyModel(int currentKeyState) {

        if (currentKeyState == R.attr.state_8way_pressed_left) {
            return leftKey;
        } else
            if (currentKeyState == R.attr.state_8way_pressed_right) {
                return rightKey;
            } else
                if (currentKeyState == R.attr.state_8way_pressed_up) {
                    return upKey;
                } else
                    if (currentKeyState == R.attr.state_8way_pressed_down) {
                        return downKey;
                    } else if (currentKeyState == R.attr.state_8way_pressed_down_left) {
                        return downLeftKey;
                    } else if (currentKeyState == R.attr.state_8way_pressed_up_left) {
                        return upLeftKey;
                    } else if (currentKeyState == R.attr.state_8way_pressed_up_right) {
                        return upRightKey;
                    } else if (currentKeyState == R.attr.state_8way_pressed_down_right) {
                        return downRightKey;
                    } else {
                        return super.getTag();
                    }
    }

    private void onStateChanged() {

    }


    /**
     * Gets key events only when upKey is set or on release, where updateDirectionKey is called.
     */
    public void setKeyEventListener(IRcKeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }
}
