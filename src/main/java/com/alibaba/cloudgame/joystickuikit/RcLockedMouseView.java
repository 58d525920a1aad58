/*
 * Turns finger drags into relative mouse moves. A down records the start point, and each move
 * sends the change since the last point, multiplied by per-axis factors, to the mouse listener
 * before the point is advanced. setData takes those factors from a key model and uses a default
 * read from a system property when a factor is zero or negative. Every event also goes to a
 * GestureDetector, whose single-tap and double-tap callbacks here only log.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;
import com.alibaba.cloudgame.utils.StickUikitUtils;

public class RcLockedMouseView extends FrameLayout implements GestureDetector.OnDoubleTapListener,GestureDetector.OnGestureListener {
    private static final String LOG_TAG = "RcLockedMouseView";
    private static final int DEFAULT_FLAGS = 0;
    private Point lastPoint = new Point();
    private IRcMouseEventListener mouseEventListener;

    /**
     * setData passes the current xScale back in, so only yScale takes the model's heightRate.
     */
    public float xScale = 1.0f;
    public float yScale = 1.0f;
    private GestureDetector gestureDetector;
    float maxVelocity ;// 未设置偏移倍数时使用的默认值，可通过系统属性 debug.lock.max.value 调整
    float xVelocity;// 鼠标的偏移倍数
    float yVelocity;// 鼠标的偏移倍数
    public RcLockedMouseView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context,this);
        loadMaxVelocity();
    }

    public RcLockedMouseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        gestureDetector = new GestureDetector(context,this);
        loadMaxVelocity();
    }

    public RcLockedMouseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context,this);
        loadMaxVelocity();
    }

    private void loadMaxVelocity() {
        // Float.parseFloat throws NumberFormatException for text that is not a number, and that
        // exception would leave the constructor.
        maxVelocity = Float.parseFloat(StickUikitUtils.getSystemProperty("debug.lock.max.value", "4.0"));
    }

    public void setData(CGKeyModel keyModel) {
        // A zero heightRate leaves yScale unchanged, because setScale ignores a zero on either
        // axis.
        setScale(xScale, keyModel.heightRate);
        // 传递过来的是偏移倍数
        xVelocity = keyModel.xvelocity;
        yVelocity = keyModel.yvelocity;

        // 过小 或者为负数 则按最大值处理
        if (xVelocity <= 0.0f) xVelocity = maxVelocity;
        if (yVelocity <= 0.0f) yVelocity = maxVelocity;

        Log.d(LOG_TAG, "setDatamXvelocity=" + xVelocity + "mYvelocity=" + yVelocity);
    }

    private void setScale(float xScale, float yScale) {
        if (xScale == 0 || yScale == 0) {
            return;
        }
        this.xScale = xScale;
        this.yScale = yScale;
    }

    private int dpToPx(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Masking drops the pointer-index bits so that multi-finger actions such as
        // ACTION_POINTER_UP match their cases.
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionCode){
            case MotionEvent.ACTION_DOWN:
                lastPoint.x = (int) event.getX();
                lastPoint.y = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the first finger lifts, index 0 is the next finger from the next event on,
                // so lastPoint moves to that finger.
                if (event.getActionIndex() == 0) {
                    lastPoint.x = (int) event.getX(1);
                    lastPoint.y = (int) event.getY(1);
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps the whole gesture here, whether or not the detector acts on
        // it.
        return true;
    }

    public void setMouseEventListener(IRcMouseEventListener mouseEventListener) {
        this.mouseEventListener = mouseEventListener;
    }
    public void handleMove(MotionEvent event) {
        // getX and getY read the pointer at index 0, so only that finger steers the mouse.
        if(mouseEventListener != null
                && (Math.abs(event.getX() - lastPoint.x) > 0
                || Math.abs(event.getY() - lastPoint.y) > 0)) {
            int dx = (int) event.getX() - lastPoint.x;
            int dy = (int) event.getY() - lastPoint.y;
            lastPoint.x = (int) event.getX();
            lastPoint.y = (int) event.getY();
            // The scaled delta is truncated toward zero; dx 3 at factor 1.5 gives 4, and dx -3
            // gives -4.
            int moveX = (int) (dx * xVelocity);
            int moveY = (int) (dy * yVelocity);
            Log.d(LOG_TAG,  "滑动屏幕-移动鼠标" + "11" + "xx=" +dx+ "yy=" +dy+ "tempx=" +moveX+ "tempy=" +moveY);
            // The listener receives scaled deltas, not absolute positions, tagged with the
            // mouse-slide key type.
            mouseEventListener.onMouseEvent(RcTouchPanelView.EVENT_MOVE, event.getAction(), moveX, moveY, Constants.KEY_TYPE_MOUSE_SLIDE);
        }
    }

    public void onSingleClick(MotionEvent event) {
        Log.d(LOG_TAG, "单击屏幕-左键单击");
    }
    public void onDoubleClick(MotionEvent event) {
        Log.d(LOG_TAG, "单指双击-左键双击");
    }
    public void onLongPressBegin(MotionEvent event) {
        Log.d(LOG_TAG, "单指长按 begin");
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        onSingleClick(event);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        onDoubleClick(event);
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return false;
    }
}
