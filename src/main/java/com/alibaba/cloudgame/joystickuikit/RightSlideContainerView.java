/*
 * Turns touches inside this frame into a virtual analog stick whose values go to an
 * IRcStickEventListener. A press fixes the stick centre at the touch point. Each later offset from
 * that centre is clamped to a circle of radius mWheelCenterMaxMovement, scaled to -100..100,
 * shaped by updateValue and sent through onUpdateAxis. On release or cancel, startSprintback arms
 * a Scroller, and computeScroll walks the last offset back to zero, ending with a (0,0) report.
 * When isTest is set, an image in the parent marks the centre.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;

public class RightSlideContainerView extends FrameLayout {

    private Context mContext;
    /**
     * Last raw values that were reported; updateWheelPos compares new values against them to drop
     * small changes.
     */
    private int mPrevHatX;
    private int mPrevHatY;
    private static final int MIN_HAT_THRESHHOLD = 10;
    private static final int SPRING_BACK_DURATION = 150;
    /**
     * Clamped offset at release, which computeScroll scales down toward zero.
     */
    private int mSprintbackX;
    private int mSprintbackY;
    private IRcStickEventListener mStickEvtListener;
    /**
     * Radius in px of the stick circle, half of rc_left_stick_w; an offset of this length maps to
     * 100.
     */
    private int mWheelCenterMaxMovement;
    private FrameLayout.LayoutParams params;
    private Scroller mScroller;
    private static final int IB_MAX_HAT = 100;
    int mPreX;
    int mPreY;
    int mWidth;
    int mHeight;

    float mCenterY;
    float mCenterX;

    private ImageView mTouchTipView;
    /**
     * init reads this during construction, so it must already be true then for the tip view to be
     * created.
     */
    boolean isTest = false;

    public RightSlideContainerView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RightSlideContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public RightSlideContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    private void init() {
        mScroller = new Scroller(mContext, new DecelerateInterpolator());
        if (isTest) {
            mTouchTipView = new ImageView(getContext());
            mTouchTipView.setImageResource(R.drawable.stick_big_circle_press);
            mTouchTipView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Size of the tip view, 48 dp.
        mWidth = mHeight = RouletteMenuView.dpToPx(getContext(), 48);
        mWheelCenterMaxMovement = (int) (mContext.getResources().getDimension(R.dimen.rc_left_stick_w)) / 2;
    }

    public void applyKeyModel(CGKeyModel mapping) {
    }

    private void updateTouchTipViewPos() {
        if (!isTest) {
            return;
        }
        if (mTouchTipView != null) {
            if (mTouchTipView.getParent() == null) {
                FrameLayout.LayoutParams params = new LayoutParams(mWidth, mHeight);
                // Puts the tip view's bottom-right corner at the touch centre, shifted by
                // getLeft() because the view lives in the parent's coordinates.
                params.leftMargin = (int) ((mCenterX - mWidth)) + getLeft();
                params.topMargin = (int) (mCenterY - mHeight);
                setBoundaries(params);
                if (getParent() != null) {
                    ((FrameLayout) getParent()).addView(mTouchTipView, params);
                }
            } else {
                LayoutParams params = (LayoutParams) mTouchTipView.getLayoutParams();
                params.leftMargin = (int) ((mCenterX - mWidth)) + getLeft();
                params.topMargin = (int) (mCenterY - mHeight);
                setBoundaries(params);
                mTouchTipView.setLayoutParams(params);
            }
        }
    }

    /**
     * Clamps the margins so the tip view stays inside this view's rectangle as seen in parent
     * coordinates.
     */
    private void setBoundaries(LayoutParams params) {
        if (params.leftMargin < getLeft()) {
            params.leftMargin = getLeft();
        } else if (params.leftMargin > (getRight() - mWidth)) {
            params.leftMargin = getRight() - mWidth;
        }
        if (params.topMargin < (getTop())) {
            params.topMargin = getTop();
        } else if (params.topMargin > (getBottom() - mHeight)) {
            params.topMargin = getBottom() - mHeight;
        }
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            // val runs from 0 to 1 as the scroller's X goes from 0 to SCROLLER_CONST; with val
            // 0.25 and a release at (40,-20), the reported offset is (30,-15).
            float val = ((float) (mScroller.getCurrX())) / Constants.SCROLLER_CONST;
            this.invalidate();
            updateWheelPos(Math.round(this.mSprintbackX * (1.0f - val)), Math.round(this.mSprintbackY * (1.0f - val)));
            if (mScroller.isFinished()) {
                // The explicit (0,0) makes the stick end centred, and the threshold filter always
                // lets an all-zero value through.
                finishSpringbackIf();
                updateWheelPos(0, 0);
            }
        }
    }

    private void finishSpringbackIf() {
        mScroller.forceFinished(true);
    }

    private void updateWheelPos(int x, int y) {
        int rawHatX;
        int rawHatY;

        // Example with a radius of 200: x=100 gives 100*100/200 = 50.
        rawHatX = (x * IB_MAX_HAT / mWheelCenterMaxMovement);
        rawHatY = (y * IB_MAX_HAT / mWheelCenterMaxMovement);

        // Reports only when an axis moved by 10 or more since the last report, or when both axes
        // are zero, so a return to centre is never dropped.
        if (Math.abs(rawHatX - mPrevHatX) >= MIN_HAT_THRESHHOLD
                || Math.abs(rawHatY - mPrevHatY) >= MIN_HAT_THRESHHOLD || (rawHatX == 0 && rawHatY == 0)) {
            mPrevHatX = rawHatX;
            mPrevHatY = rawHatY;
            int hatX = updateValue(rawHatX);
            int hatY = updateValue(rawHatY);
            if (mStickEvtListener != null) {
                mStickEvtListener.onUpdateAxis(this, hatX, hatY, false);
            }
        }
    }

    /**
     * Ease-out curve that keeps the sign: 50 gives 1-0.5² = 0.75, so 75; -50 gives -75; 0 and ±100
     * stay unchanged.
     */
    public int updateValue(int hat) {
        float percent = (float) hat / IB_MAX_HAT;
        double curve;

        if (hat < 0) {
            curve = -1 + Math.pow(percent + 1, 2);
        } else {
            curve = 1 - Math.pow(1 - percent, 2);
        }

        return (int) (curve * IB_MAX_HAT);
    }

    private void startSprintback(int x, int y) {
        mSprintbackX = x;
        mSprintbackY = y;
        // The scroller only serves as a timer running X from 0 to SCROLLER_CONST over 150 ms; the
        // offsets come from mSprintbackX/Y.
        mScroller.startScroll(0, 0, Constants.SCROLLER_CONST, 0, SPRING_BACK_DURATION);
        this.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        // getAction also carries pointer-index bits, so these comparisons match only plain
        // single-pointer actions.
        if (MotionEvent.ACTION_DOWN == action) {
            if (mStickEvtListener != null) {
                mStickEvtListener.vibrateIf();
            }
            mCenterX = event.getX();
            mCenterY = event.getY();
            updateTouchTipViewPos();
            // Stops a running spring-back so its frames do not override reports from the new
            // touch.
            finishSpringbackIf();
        }
        int tX = (int) event.getX();
        int tY = (int) event.getY();
        int diffX = (int) (tX - mCenterX);
        int diffY = (int) (tY - mCenterY);
        // Keeps the unclamped offset, before the circle clamp below.
        mPreX = diffX;
        mPreY = diffY;
        // Example with a radius of 100: an offset of (300,400) has length 500, and atan2 gives cos
        // 0.6 and sin 0.8, so the offset becomes (60,80).
        if (diffX * diffX + diffY * diffY > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
            double r = Math.atan2(diffY, diffX);
            diffX = (int) (mWheelCenterMaxMovement * Math.cos(r));
            diffY = (int) (mWheelCenterMaxMovement * Math.sin(r));
        }
        if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action) {
            updateWheelPos(diffX, diffY);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            startSprintback(diffX, diffY);
        }

        // Consumes every event while enabled so the following move and up events reach this view.
        return true;
    }

    public void setStickEventListener(IRcStickEventListener listener) {
        mStickEvtListener = listener;
    }
}
