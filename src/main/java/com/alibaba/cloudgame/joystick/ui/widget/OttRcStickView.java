/*
 * Draws a thumbstick whose knob follows a touch, or an external normalized position, clamped to a
 * circle around the view center, and reports the offset as axis values from -100 to 100.
 * onTouchEvent and updateWheelposition both funnel into updateWheelPos. That method moves the
 * knob, rotates the frame toward the offset and, when the values changed enough, calls the
 * IRcStickEventListener; right-stick ids first pass through the updateValue curve. On release a
 * Scroller drives computeScroll to slide the knob back to center over SPRING_BACK_DURATION. The
 * travel radius is fixed in onMeasure from the width and setWheelR, so the radius must be set
 * before the first measure.
 */
package com.alibaba.cloudgame.joystick.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alibaba.cloudgame.joystick.R;
import com.alibaba.cloudgame.joystickuikit.Constants;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;
import com.alibaba.cloudgame.utils.StickUikitUtils;

/**
 * 摇杆ui控件
 */
public class OttRcStickView extends FrameLayout {
    private Scroller mScroller;
    /**
     * Full-scale axis value reported at maximum travel in either direction.
     */
    private static final int IB_MAX_HAT = 100;
    /**
     * Minimum change on either axis, in axis units, before a new report goes out.
     */
    private static final int MIN_HAT_THRESHHOLD = 10;

    /**
     * Spring-back length in milliseconds, passed to the Scroller as its duration.
     */
    private static final int SPRING_BACK_DURATION = 150;

    /**
     * Last reported axis values, taken before the right-stick curve; both start at 0.
     */
    private int mPrevHatX;
    private int mPrevHatY;
    /**
     * Knob offset at release, the starting point of the spring-back.
     */
    private int mSprintbackX;
    private int mSprintbackY;
    private int mWheelR;    // 摇杆的半径
    /**
     * Set once in onMeasure and never reset. Zero means "not yet measured", and updateWheelPos
     * divides by this value only when it is nonzero.
     */
    private int mWheelCenterMaxMovement;       // 摇杆中心点的最大移动距离

    /**
     * Passed unchanged to onUpdateAxis as recordUt; reset to true when a touch ends.
     */
    private boolean mRecordUt = true;

    private IRcStickEventListener mStickEvtListener;
    private int mWayId = -1;
    private View joystick_center;
    private View ott_joystick_frame;

    Context mContext;

    public OttRcStickView(Context context) {
        super(context);
        mContext = context;
        constructor(null);
    }

    public OttRcStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        constructor(attrs);
    }

    public OttRcStickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        constructor(attrs);
    }

    /**
     * Keeps the knob and frame views for later translation and rotation, and creates the Scroller
     * with a decelerating curve for the spring-back.
     */
    private void constructor(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View viewSample = inflater.inflate(R.layout.ott_stickview_layout, null);
        joystick_center = viewSample.findViewById(R.id.joystick_center);
        ott_joystick_frame = viewSample.findViewById(R.id.ott_joystick_frame);
        addView(viewSample,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mScroller = new Scroller(mContext, new DecelerateInterpolator());
    }

    public void setWheelR(int r) {
        // Non-positive radii are ignored, leaving the previous value (0 if never set).
        if (r > 0) mWheelR = r;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("RcStickView", "onDetachedFromWindow");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("RcStickView", "onAttachedToWindow");
    }

    /**
     * Moves the knob by translation only, so layout is untouched, then aims the frame at the same
     * offset.
     */
    private void showPressAni(int x, int y) {
        if (joystick_center != null) {
            joystick_center.setTranslationX(x);
            joystick_center.setTranslationY(y);
        }
        rotationImage(0, x,y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // 存储每行的宽度,和当前行的宽度
        int lineWidth = 0;
        int maxLineWidth = 0;

        int childCount = getChildCount();

        // 循环测量每一个子View的宽度
        for(int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // 获取子视图进行测量,此处会对子视图进行测量
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            // 得到子View的LayoutParams布局参数信息
            MarginLayoutParams mLayoutParams = (MarginLayoutParams) childView.getLayoutParams();

            // 得到子View的有Margin的宽度
            int realViewWidth = mLayoutParams.leftMargin + childView.getMeasuredWidth() + mLayoutParams.rightMargin;
            if (lineWidth + realViewWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                // 判断是否需要换行,当前的宽度已经超过最大宽度,需要换行,此处就直接换行
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                lineWidth = realViewWidth;
            } else {
                lineWidth += realViewWidth;
            }
            // 如果是最后一个View,最后更新最大宽度
            if (i == childCount - 1) {
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
            }
        }

        // 进行判断最大的宽度,如果是包裹内容类型,最大宽度就是计算出来的最大宽度
        int realWidth = widthMode != MeasureSpec.EXACTLY ? maxLineWidth + getPaddingLeft() + getPaddingRight() : widthSize;
        if (mWheelCenterMaxMovement == 0) {
            // Example: a realWidth of 200 px and mWheelR of 30 px give a travel of 70 px. A result
            // of 0 is recomputed on the next measure.
            mWheelCenterMaxMovement = realWidth / 2 - mWheelR; // 摇杆的中心点的最大移动范围
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs on each frame while the spring-back is active, and the invalidate call keeps the
        // frames coming.
        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            final float percent = mScroller.getCurrX() / 1000.0F;
            invalidate();
            // The release offset is scaled by 1 - currX/1000. For a release at (40, -20) and currX
            // 500, the knob is drawn at (20, -10).
            updateWheelPos(Math.round(mSprintbackX * (1 - percent)), Math.round(mSprintbackY * (1 - percent)));
            if (mScroller.isFinished()) {
                // Once the scroll ends the knob is forced to (0, 0). A zero offset always passes
                // the report threshold in updateWheelPos, so the listener hears the return to
                // center.
                finishSpringbackIf();
                updateWheelPos(0, 0); // to avoid numerical accuracy not to zero.
            }
        }
    }

    /**
     * True while the knob is held or driven off center; it selects the frame background.
     */
    boolean isOnKeyDown;

    /**
     * Rotates the frame toward the offset in 12-degree steps, with straight up (negative y) as 0.
     * For (0, 10), pointing down, the angle is 90 degrees, minus 270 wraps to 180, and 15 steps
     * give 180. A zero offset resets the rotation, which also keeps getAngleByPoint from dividing
     * by a zero length.
     */
    void rotationImage(int way, int translationX, int translationY) {
        if (translationX == 0 && translationY == 0){
            ott_joystick_frame.setRotation(0);
        }else {
            double rotate =getAngleByPoint(translationX,translationY);
            rotate=rotate * 180 / Math.PI;
            Log.e("rotationImage","getAngleByPoint" + rotate + ",x=" + translationX + ",y=" + translationY);
           // Degrees are truncated to int before the shift and the step division floors. For (10,
           // 0) the angle is 360, shifted to 90, and 7 steps give 84.
           int shiftedDeg = (int) rotate - 270;
            if (shiftedDeg < 0){
                shiftedDeg = shiftedDeg + 360;
            }
           int steps = shiftedDeg / 12;
            ott_joystick_frame.setRotation(steps * 12);
        }
    }

    /**
     * 根据x,y坐标点获取该点距离中心点的弧度
     *
     * @param x x坐标点
     * @param y y坐标点
     * @return 该点距离中心点的弧度
     */
    private static double getAngleByPoint(float x, float y) {

        // 斜边长度
        double hypotenuse = Math.sqrt(x * x + y * y);

        // cos = 相邻边 / 斜边
        double cos = x / hypotenuse;
        // 求弧度
        double radian = Math.acos(cos);

        // 使用的是平面直角坐标系
        // y 不大于 0 时取 2π 减去该弧度
        if (!(y > 0)) {
            // Points with y <= 0 land in [π, 2π], so (10, 0) yields 2π rather than 0; in view
            // coordinates y grows downward.
            radian = 2 * Math.PI - radian;
        }
        return radian;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) {
            // Reports the touch as unhandled, so a disabled stick neither moves nor sends values.
            return false;
        }
        int motionAction = event.getAction();
        if (MotionEvent.ACTION_DOWN == motionAction) {
            if (mStickEvtListener != null) {
                mStickEvtListener.vibrateIf();
            }
            setPressed(true);
            // A new touch stops any running spring-back, so computeScroll does not pull the knob
            // away from the finger.
            finishSpringbackIf();
        }

        // Wheel center follow the motion event.
        int xInWheelCenter = (int) event.getX() - getWidth() / 2;
        int yInWheelCenter = (int) event.getY() - getHeight() / 2;
        // Offsets beyond the travel radius are pulled back onto the circle in the same direction.
        // With a radius of 50, a touch at (60, 80) becomes about (30, 40). Before the first
        // measure the radius is 0, and every offset collapses to (0, 0).
        if (xInWheelCenter * xInWheelCenter + yInWheelCenter * yInWheelCenter > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
            double radian = Math.atan2(yInWheelCenter, xInWheelCenter);
            xInWheelCenter = (int) (mWheelCenterMaxMovement * Math.cos(radian));
            yInWheelCenter = (int) (mWheelCenterMaxMovement * Math.sin(radian));
        }

        if (MotionEvent.ACTION_DOWN == motionAction || MotionEvent.ACTION_MOVE == motionAction) {
            // The background switches only on the first down or move of a touch.
            if (!isOnKeyDown) {
                isOnKeyDown = true;
                updateWheelBg();
            }
            updateWheelPos(xInWheelCenter, yInWheelCenter);

        } else if (MotionEvent.ACTION_UP == motionAction || MotionEvent.ACTION_CANCEL == motionAction) {
            // Spring-back starts from the clamped release point, not from the raw touch.
            startSprintback(xInWheelCenter, yInWheelCenter);
            if (isOnKeyDown) {
                isOnKeyDown = false;
                updateWheelBg();
            }
            setPressed(false);
            mWayId = com.alibaba.cloudgame.joystickuikit.R.attr.state_8way_normal;
            mRecordUt = true;
        }
        // Every event is consumed, so move and up events keep arriving.
        return true;
    }

    private void updateWheelBg() {
        ott_joystick_frame.setBackgroundResource(isOnKeyDown ? R.drawable.ott_stick_frame_focus : R.drawable.ott_stick_frame_normal);
    }

    public void setStickEventListener(IRcStickEventListener l) {
        mStickEvtListener = l;
    }

    /**
     * Gives the same center-relative offset as onTouchEvent. The point is first mapped through
     * StickUikitUtils with this view as both source and target.
     */
    private Point convertPtToWheelCenter(MotionEvent ev) {
        Point result = new Point();
        result.x = (int) ev.getX();
        result.y = (int) ev.getY();
        result = StickUikitUtils.convertViewCoordinate_down(result, this, this);
        result.x -= getWidth() / 2;
        result.y -= getHeight() / 2;
        return result;
    }

    private void startSprintback(int currentX, int currentY) {
        mSprintbackX = currentX;
        mSprintbackY = currentY;
        // The Scroller runs x from 0 to Constants.SCROLLER_CONST, and computeScroll turns its
        // progress into the knob offset.
        mScroller.startScroll(0, 0, Constants.SCROLLER_CONST, 0, SPRING_BACK_DURATION);
        invalidate();
    }

    private void finishSpringbackIf() {
        // Stopping the Scroller makes computeScroll skip any further spring-back frames.
        mScroller.forceFinished(true);
    }
    
    
    /**
     * Drives the knob from outside touch handling, with tx and ty as fractions of half the width
     * and height. For a width of 200 and tx of 0.5, the offset is 50 px before clamping.
     */
    public void updateWheelposition(float tx, float ty) {
        /* 设置按下的image */
        if (!isOnKeyDown) {
            isOnKeyDown = true;
            updateWheelBg();
        }
        // An exact (0, 0) clears the pressed look and centers the knob at once, without a
        // spring-back; any other input leaves the knob pressed.
        if (tx ==0.0 && ty ==0.0){
            isOnKeyDown = false;
            updateWheelBg();
            updateWheelPos(0, 0);
            return ;
        }
        int xInWheelCenter =(int)( getWidth() * tx / 2);
        int yInWheelCenter = (int)(getHeight() * ty / 2);
        Log.e("updateWheelPos","2222x="+tx+"y="+ty+",positionx="+ xInWheelCenter+"::positiony"+yInWheelCenter + "mWheel"+mWheelR);
        if (xInWheelCenter * xInWheelCenter + yInWheelCenter * yInWheelCenter > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
            double radian = Math.atan2(yInWheelCenter, xInWheelCenter);
            xInWheelCenter = (int) (mWheelCenterMaxMovement * Math.cos(radian));
            yInWheelCenter = (int) (mWheelCenterMaxMovement * Math.sin(radian));
        }
        updateWheelPos(xInWheelCenter, yInWheelCenter);
        invalidate();
    }
    
    //点击更新摇杆
    private void updateWheelPos(int wheelCenterX, int wheelCenterY) {
        // 距离中心点的偏移距离
        showPressAni(wheelCenterX, wheelCenterY);
        Log.e("updateWheelPos","11111x="+wheelCenterX+"y="+wheelCenterY + ",mWheelCenterMaxMovement=" + mWheelCenterMaxMovement+"::"+getWidth()/2+"mWheel"+mWheelR);
        // Scales to the -100..100 range. For example, 25px of a 50px travel gives 50. Nothing is
        // reported before the first measure or when half the width equals mWheelR.
        if (mWheelCenterMaxMovement == 0) {
            return;
        }
        int hatX = wheelCenterX * IB_MAX_HAT / mWheelCenterMaxMovement;
        int hatY = wheelCenterY * IB_MAX_HAT / mWheelCenterMaxMovement;
        // A report goes out when either axis moved at least 10 since the last report, or when both
        // are 0, so a return to center is never dropped. From a last value of 20, a new 27 is
        // skipped but 30 is sent.
        if (Math.abs(hatX - mPrevHatX) >= MIN_HAT_THRESHHOLD
                || Math.abs(hatY - mPrevHatY) >= MIN_HAT_THRESHHOLD
                || (hatX == 0 && hatY == 0)) {

            /**
             * 由于右摇杆的轴向映射是非线性关系，因此使用x，y反推传给后端的x，y
             */
            // The previous values stay pre-curve, as the threshold compares them with raw ones.
            mPrevHatX = hatX;
            mPrevHatY = hatY;
            // Only views whose id is one of the two uikit right-stick ids get the curve; other
            // views report linear values.
            if (getId() == com.alibaba.cloudgame.joystickuikit.R.id.rc_stick_right || getId() == com.alibaba.cloudgame.joystickuikit.R.id.rc_stick_right_slide) {
              hatX =  updateValue(hatX);
              hatY = updateValue(hatY);
            }
            Log.e("updateWheelposition", "x=" + wheelCenterX + "y=" + wheelCenterY + "hatX=" + hatX + ",hatY=" + hatY + "mWheelCenterMaxMovement" + mWheelCenterMaxMovement+" ,hatX:"+(updateValue(hatX) + ",hatY="+ updateValue(hatY)));
            if (mStickEvtListener != null) {
                mStickEvtListener.onUpdateAxis(this, hatX, hatY, mRecordUt);
            }
        }
    }

    //给hatX，hatY换算，方便手游映射
    public  int  updateValue(int hat){
        float scale = hat/100.f;
        double ret = 0;
        if(hat < 0){
           ret = -1 + (1 + (double) scale) * (1 + (double) scale);
        }else{
           ret = 1 - (1 - (double) scale) * (1 - (double) scale);
       }
        return (int) (ret * 100);
    }
}
