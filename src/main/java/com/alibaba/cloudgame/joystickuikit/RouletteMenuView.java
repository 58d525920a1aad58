/*
 * Draws a circular pop-up menu: a fixed-size central button made from drawable resources with a
 * label, and, while expanded, a ring split into equal sectors, one for each sub-key loaded by
 * setMenuModel. onMeasure fixes the shared geometry (size, center, radii), and every onDraw
 * rebuilds the paints from keyModels before drawing sectors, dividers, ring borders and labels.
 * Touching the center circle expands the menu. Moving over the ring while expanded picks a sector
 * by angle. Release or cancel sends the picked key model to the listener as onKeyDown, then
 * onKeyUp 20 ms later, and collapses the menu.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.model.gamepad.CGSubKey;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;

import java.util.ArrayList;
import java.util.List;

public class RouletteMenuView extends View {


    /**
     * CENTER is chosen when the touch lies inside insideCircleRadius, ARROWS when it lies anywhere
     * outside it.
     */
    private enum TouchMode {
        ARROWS, CENTER;
    }

    private int size;               // 整体大小
    private int outerRadius;        // 外环半径
    private int textRadius;        // 文字半径
    /**
     * Also the inner edge of the ring and the radius used for the center hit test.
     */
    int insideCircleRadius;        // 内部圆圈半径

    /**
     * Both defaults are overwritten by initPaints from keyModels.size() on every draw.
     */
    private int itemCount = 6;      // Item个数
    private float sweepAngle = 60;  // 每一个Item所占的角度

    /**
     * Field initializers run after the super constructor, so getContext() is available here;
     * loadAttributes then overwrites the value.
     */
    private float itemTextSize = spToPx(getContext(), 10); // Item文字大小
    private int itemTextColor;      // Item文字颜色
    private Paint itemTextPaint;    // Item文字画笔

    private float centerTextSize = spToPx(getContext(), 12); // 中心文字大小
    private int centerTextColor;      // 中心文字颜色
    private Paint centerTextPaint;    // 中心文字画笔
    private String centerText;           // 中心文字

    private int itemBackgroundColor;// Item背景颜色
    private Paint arcPaint;         // 画笔

    /**
     * Fill and border colors used only for the sector at selectedIndex.
     */
    private int pressBgColor = 0;
    private int pressStrokeColor = 0;

    // 分割线颜色
    private int strokeColor;
    private float strokeWidth;
    private Paint strokePaint;

    /**
     * Thickness of the ring, used as the stroke width of the background arcs.
     */
    private int ringWidth = 0;
    private int centerX;

    private int centerY;

    /**
     * Set by a touch on the center and cleared on up or cancel; it gates menu drawing and sector
     * selection.
     */
    private boolean expanded = false;
    private int pendingIndex = 0;

    private Drawable backgroundDrawable;
    private Drawable pressDrawable;
    private IRcKeyEventListener keyEventListener;
    /**
     * One entry per sector, numbered clockwise from the start angle used by the draw methods.
     */
    List<CGKeyModel> keyModels = new ArrayList();
    /**
     * -1 means no sector is selected.
     */
    int selectedIndex = -1;
    TouchMode touchMode;

    public RouletteMenuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
        loadAttributes(context, attributeSet);

    }

    public RouletteMenuView(Context context) {
        super(context,null);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
        loadAttributes(context, null);
    }

    /**
     * XML inflation reads styled attributes with fallbacks; code construction uses color
     * resources, dp-based text sizes and a fixed center label instead.
     */
    private void loadAttributes(Context context, AttributeSet attributeSet) {
        if (null != attributeSet) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RouletteMenuView);
            itemBackgroundColor = typedArray.getColor(R.styleable.RouletteMenuView_menu_item_background, getResources().getColor(android.R.color.white));
            itemTextSize = typedArray.getDimension(R.styleable.RouletteMenuView_menu_text_size, spToPx(getContext(), 10));
            itemTextColor = typedArray.getColor(R.styleable.RouletteMenuView_menu_text_color, getResources().getColor(android.R.color.black));
            strokeColor = typedArray.getColor(R.styleable.RouletteMenuView_rm_stroke_color, getResources().getColor(R.color.default_stroke_color));
            strokeWidth = typedArray.getDimension(R.styleable.RouletteMenuView_rm_stroke_width, dpToPx(context, 2));
            pressStrokeColor = typedArray.getColor(R.styleable.RouletteMenuView_press_stroke_color, getResources().getColor(android.R.color.black));
            pressBgColor = typedArray.getColor(R.styleable.RouletteMenuView_press_bg_color, getResources().getColor(android.R.color.black));
            centerText = typedArray.getString(R.styleable.RouletteMenuView_center_text);
            centerTextSize = typedArray.getDimension(R.styleable.RouletteMenuView_center_text_size, spToPx(getContext(), 12));
            centerTextColor = typedArray.getColor(R.styleable.RouletteMenuView_center_text_color, getResources().getColor(android.R.color.black));
            insideCircleRadius = (int) typedArray.getDimension(R.styleable.RouletteMenuView_inside_cirle_radius, dpToPx(context, 33));
            typedArray.recycle();
        } else {
            itemBackgroundColor = context.getResources().getColor(R.color.menu_item_background);
            itemTextSize = dpToPx(context, 10);
            itemTextColor = context.getResources().getColor(R.color.menu_text_color);
            centerTextColor = context.getResources().getColor(R.color.center_text_color);
            centerTextSize = dpToPx(context, 12);
            centerText = "菜单";
            pressBgColor = context.getResources().getColor(R.color.press_bg_color);
            pressStrokeColor = context.getResources().getColor(R.color.press_stroke_color);
            strokeColor = context.getResources().getColor(R.color.default_stroke_color);
            strokeWidth = dpToPx(context, 0.5f);
            insideCircleRadius = dpToPx(context, 33);
        }
        // Both branches load the same two drawables for the central button.
        backgroundDrawable = getContext().getResources().getDrawable(R.drawable.rc_roulette_bg);
        pressDrawable = getContext().getResources().getDrawable(R.drawable.rc_roulette_press);
    }

    /**
     * Runs at the start of every onDraw, so it relies on outerRadius having been set by onMeasure.
     * For example, 6 items give sweepAngle 60 and 4 items give 90.
     */
    private void initPaints() {
        //菜单数
        itemCount = keyModels.size();
        sweepAngle = (float) 360 / itemCount;
        itemTextPaint = new Paint();
        itemTextPaint.setAntiAlias(true);
        itemTextPaint.setDither(true);
        itemTextPaint.setColor(itemTextColor);
        itemTextPaint.setStyle(Paint.Style.FILL);
        itemTextPaint.setTextSize(itemTextSize);
        itemTextPaint.setTextAlign(Paint.Align.CENTER);

        centerTextPaint = new Paint();
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setDither(true);
        centerTextPaint.setColor(centerTextColor);
        centerTextPaint.setStyle(Paint.Style.FILL);
        centerTextPaint.setTextSize(centerTextSize);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);


        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        // Example: size 200 px gives outerRadius 100; with insideCircleRadius 66, ringWidth is 34.
        ringWidth = outerRadius - insideCircleRadius;
        arcPaint = new Paint();
        arcPaint.setColor(itemBackgroundColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(ringWidth);
        arcPaint.setAntiAlias(true);
    }


    /**
     * 绘制菜单项
     *
     * @param canvas
     */
    private void drawMenu(Canvas canvas) {
        // Backgrounds go first so that dividers and borders stay visible on top, and labels are
        // drawn last so nothing covers them.
        drawItemBackgrounds(canvas);
        drawDividers(canvas);
        drawRings(canvas);
        drawItemTexts(canvas);
    }

    /**
     * With top 0 and bottom h, this returns h/2 plus (|ascent| - descent)/2. Callers subtract h/2
     * first, which leaves the baseline at center + (|ascent| - descent)/2 and centers the glyphs
     * on the point. Example: ascent -20, descent 5, h 28 gives -5 + 12.5 + 14 = 21.5.
     */
    public static float getTextCenterOffset(Paint paint, float top, float bottom) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return -fontMetrics.descent + (fontMetrics.descent + Math.abs(fontMetrics.ascent)) / 2 + (top + bottom / 2);
    }

    /**
     * 绘制Item的文字，围绕圆心
     *
     * @param canvas
     */
    private void drawItemTexts(Canvas canvas) {

        // Angles here run clockwise from 12 o'clock (x uses sin, y uses minus cos), while the
        // sectors start at canvas 270°, which is also 12 o'clock. Adding half a sweep therefore
        // places each label at the middle of its sector. Example with 6 items: i=1 gives 90°, the
        // 3 o'clock point, which is the middle of the sector that spans canvas 330°–30°.
        for (int i = 0; i < itemCount; i++) {
            // 位置有偏移量
            float angle = 0;
            float offset = sweepAngle / 2;

            // With 4 items the sectors start at canvas 225°, so sector 0 is already centered on 12
            // o'clock and needs no extra offset.
            if (itemCount == 4) {
                offset = 0;
            }
            angle = sweepAngle * i + offset;
            angle = (float) (angle * Math.PI / 180);

            Paint.FontMetrics fm = itemTextPaint.getFontMetrics();
            float itemTextHeight = fm.bottom - fm.top;
            String text = String.valueOf(keyModels.get(i).name);
            if (TextUtils.isEmpty(text)) {
                continue;
            }

            float x = (float) ((centerX) + textRadius * Math.sin(angle));
            float y = (float) ((centerY - itemTextHeight / 2) - textRadius * Math.cos(angle) + getTextCenterOffset(itemTextPaint, 0, itemTextHeight));
            canvas.drawText(text, x, y, itemTextPaint);
        }

    }


    /**
     * 绘制中心文字
     */
    private void drawCenterText(Canvas canvas) {
        // Centers the label on the view center using the same baseline math as the item labels.
        Paint.FontMetrics fm = centerTextPaint.getFontMetrics();
        float itemTextHeight = fm.bottom - fm.top;
        float x = centerX;
        float y = (centerY - itemTextHeight / 2) + getTextCenterOffset(centerTextPaint, 0, itemTextHeight);
        if (!TextUtils.isEmpty(centerText)) {
            canvas.drawText(centerText, x, y, centerTextPaint);
        }
    }

    /**
     * 绘制环形边框，先绘RO外层的圆环边框，再绘制RI内层的边框
     *
     * @param canvas
     */
    private void drawRings(Canvas canvas) {
        drawOuterArcs(canvas);
        drawInnerArcs(canvas);
    }


    /**
     * 绘制环形边框
     *
     * @param canvas
     */
    private void drawInnerArcs(Canvas canvas) {
        // Canvas arc angles run clockwise from 3 o'clock, so 270 is 12 o'clock. For 4 items, 225
        // puts the dividers on the diagonals so the sectors face up, right, down and left.
        float startAngle = 270;

        if (itemCount == 4) {
            startAngle = 225;
        }

        // Each sector's inner edge is drawn as its own arc so the selected one can take the press
        // color.
        RectF rectF = new RectF(centerX - insideCircleRadius, centerY - insideCircleRadius, centerX + insideCircleRadius, centerY + insideCircleRadius);
        for (int i = 0; i < itemCount; i++) {
            if (i == selectedIndex) {
                strokePaint.setColor(pressStrokeColor);
            } else {
                strokePaint.setColor(strokeColor);
            }
            canvas.drawArc(rectF, startAngle + i * sweepAngle, sweepAngle, false, strokePaint);
        }
    }

    /**
     * 绘制环形边框
     *
     * @param canvas
     */
    private void drawOuterArcs(Canvas canvas) {
        float startAngle = 270;

        if (itemCount == 4) {
            startAngle = 225;
        }

        // The oval is inset by half the stroke width so the outer border stays inside the view
        // bounds.
        float halfStrokeWidth = 0.5f * strokeWidth;
        RectF rectF = new RectF(halfStrokeWidth, halfStrokeWidth,
                size - halfStrokeWidth, size - halfStrokeWidth);
        for (int i = 0; i < itemCount; i++) {
            if (i == selectedIndex) {
                strokePaint.setColor(pressStrokeColor);
            } else {
                strokePaint.setColor(strokeColor);
            }
            canvas.drawArc(rectF, startAngle + i * sweepAngle, sweepAngle, false, strokePaint);
        }
    }

    /**
     * 绘制圆环背景
     *
     * @param canvas
     */
    private void drawItemBackgrounds(Canvas canvas) {
        float startAngle = 270;

        if (itemCount == 4) {
            startAngle = 225;
        }

        // The arc runs on a circle of radius size/2 - ringWidth/2 with stroke width ringWidth, so
        // the fill covers insideCircleRadius to outerRadius. Example: size 200, ringWidth 34 gives
        // offset 17, a radius of 83, and a fill from 66 to 100.
        int offset = ringWidth / 2;
        RectF rectF = new RectF(offset, offset, size - offset,
                size - offset);
        for (int i = 0; i < itemCount; i++) {
            if (i == selectedIndex) {
                arcPaint.setColor(pressBgColor);
            } else {
                arcPaint.setColor(itemBackgroundColor);
            }
            // Keeps the start angle below 360. Example: 4 items, i=3 gives 225 + 270 = 495, which
            // becomes 135.
            canvas.drawArc(rectF, (startAngle + i * sweepAngle) % 360, sweepAngle, false, arcPaint);
        }
    }

    /**
     * 绘制分割线
     *
     * @param canvas
     */
    private void drawDividers(Canvas canvas) {
        int startAngle = 270;

        if (itemCount == 4) {
            startAngle = 225;
        }
        // Divider i is the leading edge of sector i, so a selected sector is bounded by dividers s
        // and (s + 1) % itemCount, and both get the press color. Example: 6 items with
        // selectedIndex 5 highlights dividers 5 and 0.
        for (int i = 0; i < itemCount; i++) {
            if (selectedIndex != -1) {
                if (i != selectedIndex) {
                    if ((selectedIndex + 1) % itemCount != i) {
                        strokePaint.setColor(strokeColor);
                    } else {
                        strokePaint.setColor(pressStrokeColor);
                    }
                } else {
                    strokePaint.setColor(pressStrokeColor);
                }
            } else {
                strokePaint.setColor(strokeColor);
            }


            double angle = sweepAngle * i + startAngle;
            angle = (float) (angle * Math.PI / 180);

            // cos and sin are used directly because the angle follows the canvas convention
            // (clockwise from 3 o'clock, y down).
            float startX = (float) (centerX + insideCircleRadius * Math.cos(angle));
            float startY = (float) (centerY + insideCircleRadius * Math.sin(angle));

            float stopX = (float) (centerX + outerRadius * Math.cos(angle));
            float stopY = (float) (centerY + outerRadius * Math.sin(angle));

            canvas.drawLine(startX, startY, stopX, stopY, strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is forced square on its smaller measured side, and the center and outer radius
        // are both half of that side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        //取宽高中较小的一边
        size = width > height ? height : width;
        //外环半径
        outerRadius = size / 2;
        //中心x坐标
        centerX = size / 2;
        //中心y坐标
        centerY = size / 2;
        //文字的半径
        textRadius = insideCircleRadius + (outerRadius - insideCircleRadius) / 2;
        // The reported height is 3 px taller than the width, while the drawing still uses the size
        // × size square.
        setMeasuredDimension(size, size+3);
    }

    public void setKeyEventListener(IRcKeyEventListener listener) {
        keyEventListener = listener;
    }


    /**
     * Sets the center label even when there are no sub-keys. It then appends one item for each
     * sub-key that has keys, without clearing, so a second call adds more items after the existing
     * ones.
     */
    public void setMenuModel(CGKeyModel cgKeyModel) {
        if (cgKeyModel == null) {
            return;
        }
        centerText = cgKeyModel.name;

        if (cgKeyModel.getSub() == null) {
            return;
        }

        if (cgKeyModel.getSub() != null && cgKeyModel.getSub().isEmpty()) {
            return;
        }

        for (CGSubKey cgSubKey : cgKeyModel.getSub()) {
            if (cgSubKey == null) continue;
            if (cgSubKey.getKeys() == null) continue;
            if (cgSubKey.getKeys().isEmpty()) continue;

            CGKeyModel cgKeyModelNew = new CGKeyModel();
            cgKeyModelNew.name = cgSubKey.name;
            cgKeyModelNew.type = cgSubKey.type;
            cgKeyModelNew.setKeys(cgSubKey.getKeys());
            keyModels.add(cgKeyModelNew);
        }
    }


    /**
     * Returns the angle in [0, 2π), clockwise from +x in screen coordinates (y down), which
     * matches canvas arc angles. acos gives 0..π; points above the center (y ≤ 0) are mirrored to
     * 2π - rad. Example: (0, -10) gives π/2 → 3π/2, which is 270°, straight up. The origin is
     * never passed here because it always counts as a center touch.
     */
    private static double angleOf(float x ,float y) {
        double radius = Math.sqrt(x * x + y * y);
        double cos = x / radius;
        double rad = Math.acos(cos);
        return y > 0 ? rad : Math.PI * 2 - rad;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before layout the view has no size, so the touch is declined.
        final int viewSize = Math.max(getWidth(), getHeight());

        if (viewSize <= 0) {
            return false;
        } else {
            // Coordinates are made relative to the center computed in onMeasure.
            final int userInputX = ((int) ev.getX() - centerX);
            final int userInputY = ((int) ev.getY() - centerY);

            Log.e("onTouchEvent", "action:" + ev.getAction() + "x" + userInputX + "y" + userInputY);
            boolean touchCenterCircle = (int) Math.sqrt(userInputX * userInputX + userInputY * userInputY) < insideCircleRadius;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    // The mode is recomputed on every down and move, so the finger can pass
                    // between the center and the ring within one gesture.
                    touchMode  = null;
                    if (touchCenterCircle)
                    {
                        touchMode = TouchMode.CENTER;
                    }
                    else
                    {
                        touchMode = TouchMode.ARROWS;
                    }

                    // 点击中心圆圈，显示菜单
                    if (TouchMode.CENTER == touchMode) {
                        expanded = true;
                        postInvalidate();
                    }
                    // 菜单展开时在圆环上滑动，按角度更新选中项
                    else if (TouchMode.ARROWS == touchMode && expanded) {
                        float startAnglef = 270;

                        if (itemCount == 4) {
                            startAnglef = 225;
                        }

                        // Example with 6 items: a touch at (50, 0) gives 0°; 0 - 270 = -270, which
                        // wraps to 90, and 90 / 60 selects sector 1. With 4 items, a touch
                        // straight up gives 270 - 225 = 45, and 45 / 90 selects sector 0.
                        double selectedRadians = angleOf(userInputX,userInputY);
                        double selectedDegrees = (selectedRadians * 180.0) / Math.PI;
                        selectedDegrees = selectedDegrees - startAnglef;
                        if (selectedDegrees < 0) {
                            selectedDegrees += 360.0;
                        }
                        updateSelection((int) (selectedDegrees / sweepAngle));
                    }
                    else
                    {
                        // This is reached by a ring touch while the menu is collapsed. Returning
                        // false on ACTION_DOWN means the rest of that gesture is not delivered to
                        // this view.
                        return false;
                    }

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Fires only if the menu is expanded and a sector has been selected. Lifting
                    // over the center after visiting the ring still sends the last selected
                    // sector.
                    if (expanded && null != keyEventListener && -1 != selectedIndex ) {
                        if (keyModels != null && !keyModels.isEmpty()) {
                            int upmClickIdx = selectedIndex;
                            Log.e("onKeyDown", "upmClickIdx=" + upmClickIdx);
                            // The model is captured as final so the delayed key-up sends the same
                            // item even though the selection is cleared right below.
                            final CGKeyModel cgKeyModel = keyModels.get(upmClickIdx);
                            keyEventListener.onKeyDown(getId(), cgKeyModel);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (keyEventListener != null && keyModels != null) {
                                        keyEventListener.onKeyUp(getId(), cgKeyModel);
                                    }
                                }
                            }, 20);
                        }
                    }
                    // Every up or cancel collapses the menu and clears the selection, whether or
                    // not a key was sent.
                    expanded = false;
                    updateSelection(-1);
                    break;
                }
                default: {
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Only logs when the index changes, but always requests a redraw.
     */
    private void updateSelection(int newIndex) {
        if (selectedIndex != newIndex) {
            if (selectedIndex != -1 && touchMode != TouchMode.CENTER)
            {
                Log.e("updaDate", "upmClickIdx=" + selectedIndex);
            }
            if (touchMode != TouchMode.CENTER)
            {
                Log.e("updaDate", "downmClickIdx=" + selectedIndex + ",index=" + newIndex);
            }
            selectedIndex = newIndex;
        }
        postInvalidate();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints and sector counts are rebuilt on each frame, so changes to keyModels show up on
        // the next invalidate.
        initPaints();
        if (expanded) {
            drawMenu(canvas);
        }

        // The button is a fixed 66 dp square around the center, independent of insideCircleRadius.
        // The bottom uses centerX, which equals centerY because both are size/2.
        Rect rect = new Rect(0,0,0,0);
        rect.left = centerX - dpToPx(getContext(), 33);
        rect.top = centerY - dpToPx(getContext(), 33);
        rect.right = centerX + dpToPx(getContext(), 33);
        rect.bottom = centerX + dpToPx(getContext(), 33);
        backgroundDrawable.setBounds(rect);
        backgroundDrawable.draw(canvas);
        if (expanded) {
            pressDrawable.setBounds(rect);
            pressDrawable.draw(canvas);
        }
        drawCenterText(canvas);
    }

    /**
     * Rounds to the nearest pixel. Example: 33 dp at density 2.75 gives 90.75 + 0.5, which
     * truncates to 91.
     */
    public static int dpToPx(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);

    }

    /**
     * Same rounding as dpToPx, but it uses scaledDensity so the result follows the user's font
     * scale.
     */
    private int spToPx(Context context, float spVal) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spVal * fontScale + 0.5f);
    }

}
