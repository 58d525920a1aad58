/*
 * Turns touches, or hat values passed in from outside, into a wheel offset from the view centre
 * that is clamped to a circle. With no key model set, it reports the offset as axis values between
 * -100 and 100 to an IRcStickEventListener. Once initKeyModel has set up a sub key, it reports
 * eight-way key down and up events to an IRcKeyEventListener instead. onMeasure makes the view
 * square and fixes the clamp radius, and onTouchEvent feeds offsets to updateWheelPos and
 * updateWheelKey. On release a Scroller spring-back, animated by computeScroll, returns the wheel
 * to the centre, and a BaseStickViewModel draws the wheel from each offset.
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
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alibaba.cloudgame.data.ImageStickVIewModel;
import com.alibaba.cloudgame.service.model.gamepad.BaseStickViewModel;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.model.gamepad.CGSubKey;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;
import com.alibaba.cloudgame.utils.StickUikitUtils;

import java.util.ArrayList;

public class RcStickView extends FrameLayout {
    private static final String TAG = "RcStickView";
    private Drawable mDrawable;
    private Drawable mCircleNormal;
    private Drawable mCirclePress;
    private Scroller mScroller;
    /**
     * Offset where the spring-back starts; computeScroll shrinks it toward zero.
     */
    private int mSprintbackX;
    private int mSprintbackY;
    private Point mPtToWheelCenter;
    /**
     * Last reported hat values before the right-stick curve, used for the change threshold in
     * updateWheelPos.
     */
    private int mPrevHatX;
    private int mPrevHatY;

    private IRcStickEventListener mStickEvtListener;
    /**
     * Largest distance the wheel centre may move from the view centre, set once at the first
     * measure that finds it 0.
     */
    private int mWheelCenterMaxMovement;
    boolean isOnKeyDown;
    boolean mSupportKeyEvent = false;
    /**
     * Current eight-way direction attr; -1 until the first key update, and state_8way_normal after
     * each release.
     */
    private int mWayId = -1;
    private CGKeyModel mUp;
    private CGKeyModel mDown;
    private CGKeyModel mLeft;
    private CGKeyModel mRight;
    private CGKeyModel mUpLeft;
    private CGKeyModel mUpRight;
    private CGKeyModel mDownLeft;
    private CGKeyModel mDownRight;
    private IRcKeyEventListener mKeyListener;
    /**
     * Passed to onUpdateAxis; true on the first report, then false until a delayed task sets it
     * back after STICK_DURATION.
     */
    private boolean mRecordUt = true;
    Context mContext;
    ImageStickVIewModel defaultModel;
    BaseStickViewModel aniStickVIewModel;
    private int mWheelR;

    private static final int SPRING_BACK_DURATION = 150;
    /**
     * Hat value for full deflection; offsets at mWheelCenterMaxMovement map to plus or minus this.
     */
    private static final int IB_MAX_HAT = 100;
    private static final int MIN_HAT_THRESHHOLD = 10;

    public RcStickView(Context context) {
        super(context);
        mContext = context;
        construct(null);
    }

    public RcStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        construct(attrs);
    }


    /**
     * A null argument keeps the current model. When a model is present, its views replace all
     * children and its background drawable replaces mDrawable. The default selector is used only
     * when there is no model and no drawable yet.
     */
    public void setStickConfigModel(BaseStickViewModel stickViewModel){
        if (stickViewModel != null) {
            aniStickVIewModel = stickViewModel;
        }
        if (mDrawable == null) {
            mDrawable = mContext.getResources().getDrawable(R.drawable.ic_stick_default_selector);
        }
        if (aniStickVIewModel != null) {
            removeAllViews();
            aniStickVIewModel.addViewToContainer(this);
            mDrawable = aniStickVIewModel.getBgDrawable();
        }
        setBackground(mDrawable);
    }

    public RcStickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        construct(attrs);
    }

    /**
     * Clears key support first, so a null or empty model switches reporting back to axis mode. Any
     * non-null sub key, even one of an unknown type, turns key mode on. Direction fields from an
     * earlier call stay unless a sub key of the same type replaces them, and for duplicate types
     * the last one wins.
     */
    public void initKeyModel(CGKeyModel model) {
        mSupportKeyEvent = false;
        if (model == null || model.sub == null || model.sub.isEmpty()) {
            Log.e(TAG, "22mSupportKeyEvent = " + mSupportKeyEvent);
            return;
        }
        Log.e(TAG, "mSupportKeyEvent = " + mSupportKeyEvent);
        for (CGSubKey subModel : model.sub) {
            if (subModel != null) {
                mSupportKeyEvent = true;
                switch (subModel.type) {
                    case Constants.KeyDirect.UP: {
                        mUp = new CGKeyModel();
                        initKeyModel(mUp, subModel, Constants.KeyDirect.UP);
                        break;
                    }
                    case Constants.KeyDirect.DOWN: {
                        mDown = new CGKeyModel();
                        initKeyModel(mDown, subModel, Constants.KeyDirect.DOWN);
                        break;
                    }
                    case Constants.KeyDirect.LEFT: {
                        mLeft = new CGKeyModel();
                        initKeyModel(mLeft, subModel, Constants.KeyDirect.LEFT);
                        break;
                    }
                    case Constants.KeyDirect.RIGHT: {
                        mRight = new CGKeyModel();
                        initKeyModel(mRight, subModel, Constants.KeyDirect.RIGHT);
                        break;
                    }
                    case Constants.KeyDirect.LEFT_UP: {
                        mUpLeft = new CGKeyModel();
                        initKeyModel(mUpLeft, subModel, Constants.KeyDirect.LEFT_UP);
                        break;
                    }
                    case Constants.KeyDirect.RIGHT_UP: {
                        mUpRight = new CGKeyModel();
                        initKeyModel(mUpRight, subModel, Constants.KeyDirect.RIGHT_UP);
                        break;
                    }

                    case Constants.KeyDirect.LEFT_DOWN: {
                        mDownLeft = new CGKeyModel();
                        initKeyModel(mDownLeft, subModel, Constants.KeyDirect.LEFT_DOWN);
                        break;
                    }
                    case Constants.KeyDirect.RIGHT_DOWN: {
                        mDownRight = new CGKeyModel();
                        initKeyModel(mDownRight, subModel, Constants.KeyDirect.RIGHT_DOWN);
                        break;
                    }

                }
            }
        }

    }

    /**
     * Copies the sub key's list into a new ArrayList, so adding to or removing from the sub key's
     * list later does not change destModel. subModel.keys must be non-null, because
     * ArrayList.addAll throws on null.
     */
    private void initKeyModel(CGKeyModel destModel, CGSubKey subModel, int type) {
        destModel.name = subModel.name;
        destModel.subType = type;
        destModel.keys = new ArrayList<>();
        destModel.keys.addAll(subModel.keys);

    }

    /**
     * The XML background is read first, but setStickConfigModel then replaces it with the default
     * model's background, since defaultModel is never null here.
     */
    private void construct(AttributeSet attrs) {
        mScroller = new Scroller(mContext, new DecelerateInterpolator());
        if (attrs != null) {
            TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RcStickView);
            mDrawable = a.getDrawable(R.styleable.RcStickView_rc_stick_bg);
            mCircleNormal = a.getDrawable(R.styleable.RcStickView_rc_stick_normal);
            mCirclePress = a.getDrawable(R.styleable.RcStickView_rc_stick_press);
            a.recycle();
        }
        // mWheelR must be set before the first measure, because onMeasure derives the clamp radius
        // from it.
        mWheelR = getResources().getDimensionPixelOffset(R.dimen.rc_stick_wheel_r);
        defaultModel = new ImageStickVIewModel(mContext);
        setStickConfigModel(defaultModel);

    }

    /**
     * Values of 0 or below are ignored. A new radius changes the clamp only if it is set before
     * the first measure has fixed mWheelCenterMaxMovement.
     */
    public void setWheelR(int r) {
        if (r > 0) {
            mWheelR = r;
        }
    }

    public void setDrawable(Drawable drawable, Drawable circleNormal, Drawable circlePress, int wheelr) {
        mDrawable = drawable;
        mCircleNormal = circleNormal;
        mCirclePress = circlePress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e(TAG, "onDetachedFromWindow");

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e(TAG, "onAttachedToWindow");

    }

    /**
     * Hands the model the pressed state and the offset, so the wheel is drawn before any threshold
     * in updateWheelPos can drop the report.
     */
    private void showPressAni(int x, int y) {
        if (null != aniStickVIewModel) {
            aniStickVIewModel.updateWheelPos(isOnKeyDown, x, y);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Packs the children into rows that fit the width left after padding and keeps the widest
        // row, which sets the width when the spec is not EXACTLY.
        int childCount = getChildCount();
        int lineWidth = 0;
        int maxWidth = 0;
        for (int i = 0; i < childCount; ++i) {
            View item = getChildAt(i);
            measureChild(item, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
            int itemWidth = item.getMeasuredWidth() + params.leftMargin + params.rightMargin;

            if (lineWidth + itemWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                maxWidth = Math.max(maxWidth, lineWidth);
                lineWidth = itemWidth;
            } else {
                lineWidth = lineWidth + itemWidth;
            }

            if (i == childCount - 1) {
                maxWidth = Math.max(maxWidth, lineWidth);
            }
        }

        int width = modeWidth == MeasureSpec.EXACTLY ? widthSize : maxWidth + getPaddingLeft() + getPaddingRight();
        // Height copies width, so the view is always square and the clamp circle fits both axes.
        int height = width;
        setMeasuredDimension(width, height);
        // Example: width 300 and mWheelR 40 give 300/2 - 40 = 110 pixels of travel. This runs only
        // while the value is 0, so a later size change keeps the first radius.
        if (mWheelCenterMaxMovement == 0) {
            mWheelCenterMaxMovement = width / 2 - mWheelR;
        }
        if (aniStickVIewModel != null) {
            aniStickVIewModel.initDefaultPosisiton(width, height);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw. invalidate keeps frames coming while the Scroller is active.
        super.computeScroll();
        if (mScroller.isFinished()) {
            return;
        }
        mScroller.computeScrollOffset();
        // The ratio grows as the Scroller advances, so the offset moves from mSprintbackX and
        // mSprintbackY toward zero.
        float ratio = mScroller.getCurrX() / 1000.0f;

        invalidate();
        updateWheelPos(Math.round(mSprintbackX * (1 - ratio)), Math.round(mSprintbackY * (1 - ratio)));

        // Once the scroll ends, the wheel snaps exactly to (0, 0) so rounding cannot leave a small
        // offset.
        if (mScroller.isFinished()) {
            finishSpringbackIf();
            updateWheelPos(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // disable事直接不接收事件
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        int ptX;
        int ptY;
        if (MotionEvent.ACTION_DOWN == action) {
            // 通知上层按下了
            if (null != mStickEvtListener) {
                mStickEvtListener.vibrateIf();
            }
            setPressed(true);
            // Stops a running spring-back, so computeScroll cannot pull the wheel toward the
            // centre while the finger is down.
            finishSpringbackIf();
            mPtToWheelCenter = convertPtToWheelCenter(event);
        }

        // 计算新的位置
        ptX = (int) event.getX() - getWidth() / 2;
        ptY = (int) event.getY() - getHeight() / 2;
        // Points outside the circle are moved back onto it along the same angle. Example: max 110
        // and touch offset (150, 0) clamp to (110, 0), which reports a hat of 100.
        if (ptX * ptX + ptY * ptY > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
            double angle = Math.atan2(ptY, ptX);
            ptX = (int) (mWheelCenterMaxMovement * Math.cos(angle));
            ptY = (int) (mWheelCenterMaxMovement * Math.sin(angle));
        }

        if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action) {
            if (!isOnKeyDown) {
                isOnKeyDown = true;
                updateWheelBg();
            }
            updateWheelPos(ptX, ptY);

            if (mSupportKeyEvent) {
                updateWheelKey(ptX, ptY, -1);
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // The spring-back starts from the clamped release point. The key update with
            // state_8way_normal sends key up for the held direction without any key down.
            startSprintback(ptX, ptY);
            if (isOnKeyDown) {
                isOnKeyDown = false;
                updateWheelBg();
            }
            setPressed(false);
            if (mSupportKeyEvent) {
                updateWheelKey(ptX, ptY, R.attr.state_8way_normal);
            }
            // Resetting mWayId lets the next press send key down even for the same direction, and
            // resetting mRecordUt makes the next axis report carry true.
            mWayId = R.attr.state_8way_normal;
            mRecordUt = true;
        }
        return true;
    }

    public void setStickEventListener(IRcStickEventListener listener) {
        mStickEvtListener = listener;
    }

    private Point convertPtToWheelCenter(MotionEvent event) {
        Point pt = new Point();
        pt.x = (int) event.getX();
        pt.y = (int) event.getY();
        pt = StickUikitUtils.convertViewCoordinate_down(pt, this, this);
        pt.x -= getWidth() / 2;
        pt.y -= getHeight() / 2;
        return pt;
    }

    private void startSprintback(int finalWheelX, int finalWheelY) {
        mSprintbackX = finalWheelX;
        mSprintbackY = finalWheelY;

        mScroller.startScroll(0, 0, Constants.SCROLLER_CONST, 0, SPRING_BACK_DURATION);
        invalidate();
    }

    private void finishSpringbackIf() {
        mScroller.forceFinished(true);
    }

    /**
     * Takes hat values scaled so that 1 means half the view size. Example: width 300 and hatx 1
     * give 150, which clamps to 110. Both values 0 count as a release: the pressed flag is cleared
     * and the wheel is centred without a spring-back.
     */
    public void updateWheelposition(float hatx, float haty) {
        if (!isOnKeyDown) {
            isOnKeyDown = true;
            updateWheelBg();
        }
        if (hatx == 0 && haty == 0) {
            isOnKeyDown = false;
            updateWheelPos(0, 0);
            return;
        }
        // 计算新的位置
        int ptX;
        int ptY;
        ptX = (int) (getWidth() * hatx / 2.0f);
        ptY = (int) (getHeight() * haty / 2.0f);

        Log.e("updateWheelPos", "2222x=" + hatx + "y=" + haty + ",positionx=" + ptX + "::positiony" + ptY + "mWheel" + mWheelR);
        if (ptX * ptX + ptY * ptY > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
            double angle = Math.atan2(ptY, ptX);
            ptX = (int) (mWheelCenterMaxMovement * Math.cos(angle));
            ptY = (int) (mWheelCenterMaxMovement * Math.sin(angle));
        }
        updateWheelPos(ptX, ptY);
        invalidate();
    }


    /**
     * Reports nothing while mWheelCenterMaxMovement is 0 (before the first measure, or when half
     * the width equals mWheelR). Example: pt 55 with max 110 gives 50. Integer division truncates
     * toward zero.
     */
    private void updateWheelPos(int ptX, int ptY) {
        showPressAni(ptX, ptY);
        Log.e("updateWheelPos", "11111x=" + ptX + "y=" + ptY + ",mWheelCenterMaxMovement=" + mWheelCenterMaxMovement + "::" + getWidth() / 2 + "mWheel" + mWheelR);
        if (mWheelCenterMaxMovement == 0) {
            return;
        }
        int hatX = ptX * IB_MAX_HAT / mWheelCenterMaxMovement;
        int hatY = ptY * IB_MAX_HAT / mWheelCenterMaxMovement;

        if (Math.abs(hatX - mPrevHatX) < MIN_HAT_THRESHHOLD && Math.abs(hatY - mPrevHatY) < MIN_HAT_THRESHHOLD
                && (hatX != 0 || hatY != 0)) {
            return;
        }
        // The stored previous values are pre-curve, as the threshold compares them with raw ones.
        mPrevHatX = hatX;
        mPrevHatY = hatY;
        // Only the two right-stick ids pass their values through the updateValue curve; other
        // sticks report linear values.
        if (getId() == R.id.rc_stick_right || getId() == R.id.rc_stick_right_slide) {

            hatX = updateValue(hatX);
            hatY = updateValue(hatY);
        }
        Log.e("updateWheelposition", "x=" + ptX + "y=" + ptY + "hatX=" + hatX + ",hatY=" + hatY + "mWheelCenterMaxMovement" + mWheelCenterMaxMovement + " ,hatX:" + updateValue(hatX) + ",hatY=" + updateValue(hatY));
        // In key mode no axis values are sent; updateWheelKey reports the direction instead.
        if (!mSupportKeyEvent) {
            if (null != mStickEvtListener) {
                mStickEvtListener.onUpdateAxis(this, hatX, hatY, mRecordUt);

                if (mRecordUt) {
                    mRecordUt = false;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecordUt = true;
                        }
                    }, Constants.STICK_DURATION);
                }
            }
        }
    }


    /**
     * Eases the response: small moves grow quickly and the value flattens near full deflection,
     * while 0 and plus or minus 100 stay fixed. Example: 50 gives 1 - 0.25 = 0.75, so 75, and -50
     * gives 0.25 - 1, so -75. The int cast truncates toward zero.
     */
    public int updateValue(int hatValue) {
        double resultValue = 0;

        double x = (float) hatValue / IB_MAX_HAT;

        // y = (x + 1)2 - 1    x < 0
        // y = 1 - (1 - x)2    x >= 0
        if (hatValue < 0) {
            resultValue = ((x + 1) * (x + 1)) - 1;
        } else {
            resultValue = 1 - ((1 - x) * (1 - x));
        }

        return (int) (resultValue * IB_MAX_HAT);
    }

    /**
     * A wayId of -1 means the direction is computed from the point; any other value is used as
     * given.
     */
    private void updateWheelKey(int ptX, int ptY, int wayId) {
        if (wayId == -1) {
            // 通过点的坐标转换成角度
            double angle = Math.atan2(ptY, ptX) * 180 / Math.PI;
            if (angle < 0) {
                angle += 360;
            }
            if (angle <= 22.5) {
                wayId = R.attr.state_8way_pressed_right;
            } else if (angle <= 67.5) {
                wayId = R.attr.state_8way_pressed_down_right;
            } else if (angle <= 112.5) {
                wayId = R.attr.state_8way_pressed_down;
            } else if (angle <= 157.5) {
                wayId = R.attr.state_8way_pressed_down_left;
            } else if (angle <= 202.5) {
                wayId = R.attr.state_8way_pressed_left;
            } else if (angle <= 247.5) {
                wayId = R.attr.state_8way_pressed_up_left;
            } else if (angle <= 292.5) {
                wayId = R.attr.state_8way_pressed_up;
            } else if (angle <= 337.5) {
                wayId = R.attr.state_8way_pressed_up_right;
            } else if (angle <= 360) {
                wayId = R.attr.state_8way_pressed_right;
            }
        }
        // Nothing is sent while the direction stays the same. On a change, key up goes out for the
        // old direction before key down for the new one, and normal is never sent as a key event.
        if (wayId != -1 && mWayId != wayId) {
            if (mWayId != -1 && mWayId != R.attr.state_8way_normal) {
                if (mKeyListener != null) {
                    mKeyListener.onKeyUp(mWayId, getKeyModel(mWayId));
                }
            }

            if (wayId != R.attr.state_8way_normal) {
                if (mKeyListener != null)
                    mKeyListener.onKeyDown(wayId, getKeyModel(wayId));
            }
            mWayId = wayId;
        }
    }


    /**
     * Returns the model that initKeyModel built for that direction. It returns null for normal,
     * for unknown ids and for directions with no sub key.
     */
    public Object getKeyModel(int wayId) {
        if (wayId == R.attr.state_8way_pressed_left) {
            return mLeft;
        } else if (wayId == R.attr.state_8way_pressed_right) {
            return mRight;
        } else if (wayId == R.attr.state_8way_pressed_up) {
            return mUp;
        } else if (wayId == R.attr.state_8way_pressed_down) {
            return mDown;
        } else if (wayId == R.attr.state_8way_pressed_down_left) {
            return mDownLeft;
        } else if (wayId == R.attr.state_8way_pressed_up_left) {
            return mUpLeft;
        } else if (wayId == R.attr.state_8way_pressed_up_right) {
            return mUpRight;
        } else if (wayId == R.attr.state_8way_pressed_down_right) {
            return mDownRight;
        }
        return null;
    }

    private void updateWheelBg() {

    }

    public void setKeyEventListener(IRcKeyEventListener listener) {
        mKeyListener = listener;
    }
}
