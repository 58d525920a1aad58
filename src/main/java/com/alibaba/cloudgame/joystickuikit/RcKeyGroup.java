/*
 * Treats a set of child views as keys and routes one finger across them. setKeyIds registers the
 * keys by id, onLayout caches each key's rectangle in this group's coordinates, and onTouchEvent
 * finds the key under the finger on every event. When the key under the finger changes, the old
 * key gets onKeyUp and the new key gets onKeyDown, so sliding from key to key switches keys
 * without lifting.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.utils.StickUikitUtils;

import java.util.ArrayList;

public class RcKeyGroup extends FrameLayout {
    /**
     * Order matters: findKeyAt returns the first region that contains the point, so an earlier key
     * wins where rectangles overlap.
     */
    private ArrayList<KeyRegion> regions = new ArrayList<>();
    private View pressedView;
    private Point touchPoint = new Point();
    private IRcKeyEventListener keyEventListener;

    public RcKeyGroup(Context context) {
        super(context);
        init();
    }

    public RcKeyGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RcKeyGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are refreshed only on a changed layout, so keys registered later keep empty
        // bounds and match no touch until the size or position changes again.
        if (changed) {
            for (KeyRegion keyRegion : regions) {
                touchPoint.x = 0;
                touchPoint.y = 0;
                // Maps the key's local origin (0, 0) into this group's coordinates to get its
                // top-left corner.
                Point leftTop = StickUikitUtils.convertViewCoordinate_up(touchPoint, keyRegion.view, this);
                keyRegion.bounds.left = leftTop.x;
                keyRegion.bounds.top = leftTop.y;
                keyRegion.bounds.right = leftTop.x + keyRegion.view.getWidth();
                keyRegion.bounds.bottom = leftTop.y + keyRegion.view.getHeight();
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getAction();

        touchPoint.x = (int) event.getX();
        touchPoint.y = (int) event.getY();

        View touchedView = findKeyAt(touchPoint);
        boolean bHandled = false;
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning false for a down outside every key lets the touch pass on, and this group
            // then receives none of the rest of that gesture.
            if (touchedView == null) {
                bHandled = false;
            } else {
                bHandled = true;
            }
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            bHandled = true;
            // Lifting or a cancel clears the target, so the pressed key gets its key-up below.
            touchedView = null;
        } else {
            bHandled = true;
        }

        if(bHandled &&pressedView != touchedView){
            if(null != pressedView){
                pressedView.setPressed(false);
                if(null != keyEventListener)
                keyEventListener.onKeyUp(pressedView.getId(), pressedView.getTag());
            }

            if(null != touchedView){
                touchedView.setPressed(true);
                if(null != keyEventListener)
                keyEventListener.onKeyDown(touchedView.getId(), touchedView.getTag());
            }

            pressedView = touchedView;
        }

        return bHandled;
    }

    public void setKeyIds(int... keys) {
        for (int key : keys) {
            KeyRegion region = new KeyRegion();
            // findViewById returns null for an id not found in this group's hierarchy, so the keys
            // must already be inflated; onLayout reads each region's view.
            region.view = findViewById(key);
            regions.add(region);
        }
    }

    public void setKeyEventListener(IRcKeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    private View findKeyAt(Point point) {
        View result = null;
        for (KeyRegion keyRegion: regions) {
            if (keyRegion.bounds.contains(point.x, point.y)) {
                result = keyRegion.view;
                break;
            }
        }
        return result;
    }

    private class KeyRegion {
        public View view;
        public Rect bounds = new Rect();
        public KeyRegion() {
        }
    }
}
