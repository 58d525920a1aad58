/*
 * Maps each touch on the panel to one absolute mouse report and moves an optional tip image under
 * the finger. The listener and the rates can be changed at any time. With no listener, touches are
 * still consumed and the tip still moves, but nothing is sent.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;

/**
 * Absolute touch pad (mouse mode 7). The panel covers widthRate x heightRate of the screen, so a
 * touch point divided by the rates is the screen point: on a 1920 px screen with widthRate 0.5,
 * x 480 on the panel is 960. Down and up press and release the left button (event 1) there, and
 * moves send the point as a move (event 0).
 */
public class RcTouchPanelView extends FrameLayout {
    static final int MOUSE_MODE = Constants.KEY_TYPE_TOUCH_PANEL;
    static final int EVENT_MOVE = 0;
    static final int EVENT_LEFT = 1;

    private IRcMouseEventListener mouseEventListener;
    private float widthRate = 1.0f;
    private float heightRate = 1.0f;
    private ImageView touchTipView;

    public RcTouchPanelView(@NonNull Context context) {
        super(context);
    }

    public void setMouseEventListener(IRcMouseEventListener mouseEventListener) {
        this.mouseEventListener = mouseEventListener;
    }

    /**
     * A rate of 0 or less counts as 1, so the panel point is sent unscaled.
     */
    public void setRatio(float widthRate, float heightRate) {
        // The guard also keeps onTouchEvent from dividing by zero.
        this.widthRate = widthRate > 0 ? widthRate : 1.0f;
        this.heightRate = heightRate > 0 ? heightRate : 1.0f;
    }

    /**
     * Shows this image under the finger while it touches the panel.
     */
    public void setTouchTipRes(int res) {
        touchTipView = RcVirualMouseView.addTouchTip(this, res);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the test, rates 0.5 and a touch at (100, 50) give (200, 100); the int cast truncates
        // toward zero.
        int x = (int) (event.getX() / widthRate);
        int y = (int) (event.getY() / heightRate);
        // The mask drops the pointer index, and a second finger's down or up matches no case, so
        // extra fingers press and release nothing.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                send(EVENT_LEFT, MotionEvent.ACTION_DOWN, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                send(EVENT_MOVE, MotionEvent.ACTION_MOVE, x, y);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is reported as an up, so the left button is not left held.
            case MotionEvent.ACTION_CANCEL:
                send(EVENT_LEFT, MotionEvent.ACTION_UP, x, y);
                break;
        }
        RcVirualMouseView.moveTouchTip(touchTipView, event);
        // Returning true, including on ACTION_DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    private void send(int mouseEvent, int action, int x, int y) {
        if (mouseEventListener != null) {
            mouseEventListener.onMouseEvent(mouseEvent, action, x, y, MOUSE_MODE);
        }
    }
}
