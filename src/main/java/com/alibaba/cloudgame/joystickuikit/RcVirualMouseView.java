/*
 * Turns drags on the pad into relative cursor moves and short taps into a left click, both sent
 * through the mouse listener. It also forwards the top text field's contents through the input
 * listener. A gesture keeps its state in downPoint, lastPoint and moved, which ACTION_DOWN resets,
 * so each gesture starts fresh. The static touch-tip helpers are shared with RcTouchPanelView.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.cloudgame.service.plugin_protocol.IRcInputEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;

/**
 * Virtual mouse pad (mouse mode 6). Drags move the cursor relatively (event 0): the deltas are
 * divided by the pad's share of the screen, so a drag across the whole pad crosses the whole
 * screen. A tap that does not move past the touch slop clicks the left button (event 1) where
 * the cursor is. A text field at the top reports its whole text on every change.
 */
public class RcVirualMouseView extends FrameLayout {
    static final int MOUSE_MODE = Constants.KEY_TYPE_VITUAL_MOUSE;

    private IRcMouseEventListener mouseEventListener;
    private IRcInputEventListener inputEventListener;
    private float widthRate = 1.0f;
    private float heightRate = 1.0f;
    private Point downPoint = new Point();
    private Point lastPoint = new Point();
    private boolean moved;
    private int touchSlop;
    private ImageView touchTipView;
    private EditText editText;

    public RcVirualMouseView(@NonNull Context context) {
        super(context);
        // The platform's slop for this display, in pixels; movement within it from the down point
        // still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing the field, reports the full current text; edits
                // made while no listener is set are not reported later.
                if (inputEventListener != null) {
                    inputEventListener.onTextChanged(s.toString());
                }
            }
        });
        // Added first, so it lies under a tip image added later; it spans the pad's width at the
        // top.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setMouseEventListener(IRcMouseEventListener mouseEventListener) {
        this.mouseEventListener = mouseEventListener;
    }

    public void setInputEventListener(IRcInputEventListener inputEventListener) {
        this.inputEventListener = inputEventListener;
    }

    /**
     * A rate of 0 or less counts as 1, so the drag is sent unscaled.
     */
    public void setRatio(float widthRate, float heightRate) {
        this.widthRate = widthRate > 0 ? widthRate : 1.0f;
        this.heightRate = heightRate > 0 ? heightRate : 1.0f;
    }

    /**
     * Shows this image under the finger while it touches the pad.
     */
    public void setTouchTipRes(int res) {
        touchTipView = addTouchTip(this, res);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x, y);
                lastPoint.set(x, y);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down point, not the last point, and once moved is true
                // it stays true until the next down.
                if (Math.abs(x - downPoint.x) > touchSlop || Math.abs(y - downPoint.y) > touchSlop) {
                    moved = true;
                }
                // Until the slop is passed, lastPoint stays at the down point, so the first sent
                // delta covers the whole way from it. With rates 0.5, a move from (100, 100) to
                // (150, 120) gives dx 100 and dy 40.
                int dx = (int) ((x - lastPoint.x) / widthRate);
                int dy = (int) ((y - lastPoint.y) / heightRate);
                if (moved && (dx != 0 || dy != 0)) {
                    // lastPoint advances only when a delta is sent. So with rate 2, a 1 px move
                    // gives 0 and is held back, and the next 1 px move sends 1.
                    lastPoint.set(x, y);
                    send(RcTouchPanelView.EVENT_MOVE, MotionEvent.ACTION_MOVE, dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The click carries (0, 0): a press and release wherever the cursor already is. An
                // ACTION_CANCEL sends nothing.
                if (!moved) {
                    send(RcTouchPanelView.EVENT_LEFT, MotionEvent.ACTION_DOWN, 0, 0);
                    send(RcTouchPanelView.EVENT_LEFT, MotionEvent.ACTION_UP, 0, 0);
                }
                break;
        }
        moveTouchTip(touchTipView, event);
        return true;
    }

    private void send(int mouseEvent, int action, int x, int y) {
        if (mouseEventListener != null) {
            mouseEventListener.onMouseEvent(mouseEvent, action, x, y, MOUSE_MODE);
        }
    }

    /**
     * The tip starts hidden and, added last, draws above the pad's earlier children, including the
     * text field.
     */
    static ImageView addTouchTip(FrameLayout parent, int res) {
        ImageView tip = new ImageView(parent.getContext());
        tip.setImageResource(res);
        tip.setVisibility(View.GONE);
        parent.addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tip;
    }

    /**
     * Centres the tip on the finger while it is down and hides it on release.
     */
    static void moveTouchTip(ImageView tip, MotionEvent event) {
        // Null when setTouchTipRes was never called, so the pads work without a tip.
        if (tip == null) {
            return;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        tip.setVisibility(up ? View.GONE : View.VISIBLE);
        // Uses the tip's laid-out size, so the tip's centre lands on the first pointer's position.
        tip.setTranslationX(event.getX() - tip.getWidth() / 2f);
        tip.setTranslationY(event.getY() - tip.getHeight() / 2f);
    }
}
