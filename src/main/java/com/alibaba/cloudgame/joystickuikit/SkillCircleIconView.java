/*
 * Draws a round skill button and turns a touch that starts on its inner circle into stick, key and
 * mouse output. onMeasure fixes the size and the knob's travel radius. onTouchEvent clamps the
 * finger offset to that radius and sends it through dispatchHat as scaled, curved axis values. The
 * same events go to key listeners, and moves also go to mouse listeners. On release, the
 * Scroller-driven computeScroll eases the offset back to zero while still dispatching. onDraw then
 * paints the pressed ring and the knob at the current offset. Listeners and the key model must be
 * set by the caller before touches arrive.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.alibaba.cloudgame.service.model.gamepad.CGKey;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;

import java.util.ArrayList;

public class SkillCircleIconView extends View {

    /**
     * Touch region for the current event: CENTER when it lands inside the inner circle, ARROWS
     * anywhere else.
     */
    private static enum TouchMode {
        ARROWS,
        CENTER
    }

    /**
     * Preferred width and height in pixels, passed to resolveSize when the parent leaves the size
     * open.
     */
    private static final int DEFAULT_SIZE = 96;
    private static final int MOVE_THRESHOLD = 1; //  满方向的1%
    private static final int SCROLL_DURATION = 150; // ms

    private Drawable iconDrawable;
    private Drawable bgDrawable;
    private Drawable frameDrawable;
    private Drawable pressedDrawable;
    private Drawable pressCircleDrawable;
    private TextPaint titlePaint, subtitlePaint;
    // title颜色
    private int titleColor = defaultTitleColor;
    /**
     * These instance defaults read static fields declared further down. Static initializers run
     * when the class loads, before any instance field, so they already hold their values here.
     */
    private int subtitleColor = defaultSubtitleColor;
    private int strokeColor = defaultStrokeColor;
    private String titleText = defaultTitleText;
    private String subtitleText = defaultSubtitleText;
    private float titleSize = defaultTitleSize;
    private float subtitleSize = defaultSubtitleSize;
    private float strokeWidth = defaultStrokeWidth;
    private boolean showTitle = defaultShowTitle;
    private boolean showSubtitle = defaultShowSubtitle;

    private static final int AXIS_RANGE = 100; // [-100 to +100]

    private static int defaultTitleColor = Color.WHITE;
    private static int defaultSubtitleColor = Color.WHITE;
    private static int defaultShadowColor = Color.BLACK;
    private static String defaultTitleText = "";
    private static String defaultSubtitleText = "";
    private static boolean defaultShowTitle = true;
    private static boolean defaultShowSubtitle = true;
    private static float defaultTitleSize = 25f;
    private static float defaultSubtitleSize = 20f;
    private static int defaultStrokeColor = Color.CYAN;
    private static float defaultStrokeWidth = 20f;

    private RectF circleRect, pressRect;
    /**
     * Scales curveAxis output, so with 0.5 the axis values sent stay within about -50 to 50.
     */
    private float curveScale = 0.5f;
    /**
     * Diameter of the inner circle in pixels. It is the hit area that starts a drag and the bounds
     * for the background, icon and frame drawables.
     */
    private int innerSize;
    /**
     * Side of the square drawing area, taken as the smaller measured dimension.
     */
    private int size;
    /**
     * Half-size of the pressed knob drawable. It is also subtracted from the radius so the knob
     * stays inside the view.
     */
    private int iconInset;
    private int centerX, centerY;
    private Scroller scroller;
    /**
     * Offset captured at release that the return animation shrinks to zero.
     */
    private int startX, startY;
    /**
     * Last axis values actually dispatched, used to suppress changes of one unit or less.
     */
    private int prevHatX, prevHatY;
    private int currentY;
    /**
     * Current knob offset from the center, in pixels. It is drawn by onDraw and updated by
     * dispatchHat.
     */
    private int currentX;
    private IRcKeyEventListener keyListener;
    private IRcMouseEventListener mouseListener;
    private IRcStickEventListener stickListener;
    private CGKeyModel keyModel;
    // 按下圆点的最大移动半径
    private int maxMovement;
    private Paint strokePaint;
    /**
     * Overwritten in initAttributes with 6dp converted to pixels, so this literal is replaced
     * before any use.
     */
    private int gapSize = 18;
    /**
     * Finger position at the last ACTION_DOWN or last forwarded mouse move, in view coordinates.
     */
    private Point lastTouch = new Point();
    /**
     * Latched true once a gesture touches the inner circle and cleared only on up or cancel, so
     * later moves may leave the circle and still drive the stick.
     */
    private boolean centerMode = false;
    TouchMode touchMode;

    public SkillCircleIconView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public SkillCircleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public SkillCircleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    public Drawable getIconDrawable() {
        return this.iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        this.postInvalidate();
    }

    /**
     * Reads styled attributes when inflated from XML and falls back to dp-based sizes otherwise.
     * It then builds the title, subtitle and stroke paints and loads the pressed drawables. The
     * Scroller is created first so it exists before any touch or computeScroll call.
     */
    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        if (null != attrs) {
            // The TypedArray must be recycled after reading, which happens once all attributes are
            // copied out.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleIconView, defStyleAttr, 0);
            if (a.hasValue(R.styleable.CircleIconView_cv_titleText)) {
                titleText = a.getString(R.styleable.CircleIconView_cv_titleText);
            }
            if (a.hasValue(R.styleable.CircleIconView_big_circle_frame)) {
                frameDrawable = a.getDrawable(R.styleable.CircleIconView_big_circle_frame);
            }
            if (a.hasValue(R.styleable.CircleIconView_cv_big_circle_bg)) {
                bgDrawable = a.getDrawable(R.styleable.CircleIconView_cv_big_circle_bg);
            }
            if (a.hasValue(R.styleable.CircleIconView_cv_subtitleText)) {
                subtitleText = a.getString(R.styleable.CircleIconView_cv_subtitleText);
            }
            titleColor = a.getColor(R.styleable.CircleIconView_cv_titleColor, defaultTitleColor);
            titleSize = a.getDimension(R.styleable.CircleIconView_cv_titleSize, defaultTitleSize);
            subtitleColor = a.getColor(R.styleable.CircleIconView_cv_subtitleColor, defaultSubtitleColor);
            strokeColor = a.getColor(R.styleable.CircleIconView_cv_strokeColorValue, defaultStrokeColor);
            subtitleSize = a.getDimension(R.styleable.CircleIconView_cv_subtitleSize, defaultSubtitleSize);
            strokeWidth = a.getDimension(R.styleable.CircleIconView_cv_strokeWidthSize, defaultStrokeWidth);
            a.recycle();
        } else {
            strokeWidth = dpToPx(getContext(), 2.5f);  // 2.5dp 描边大小
            subtitleSize = dpToPx(getContext(), 10); // 副文本字号
            titleSize = dpToPx(getContext(), 16); //主文本字号
            titleText = "";
        }
        titleText = "";
        innerSize = dpToPx(getContext(), 54);
        gapSize = dpToPx(getContext(), 6); // 滚轮与透明之间的gap

        titlePaint = new TextPaint(); //  主文本话笔
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        titlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);
        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleSize);
        titlePaint.setShadowLayer(2, 0, 0.5f, defaultShadowColor); // 主文本画笔阴影


        subtitlePaint = new TextPaint(); // 副文本画笔
        subtitlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setLinearText(true);
        subtitlePaint.setColor(subtitleColor);
        subtitlePaint.setTextSize(subtitleSize);
        subtitlePaint.setShadowLayer(2, 0, 0.5f, defaultShadowColor); // 副文本画笔阴影

        strokePaint = new Paint(); //描边笔
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth); // 描边笔宽度

        // 尺寸
        circleRect = new RectF();
        pressRect = new RectF();
        // 图
        pressedDrawable = getResources().getDrawable(R.drawable.stick_big_enable);
        pressCircleDrawable = getResources().getDrawable(R.drawable.stick_big_circle_press);
        iconInset = dpToPx(getContext(), 18); // 按下状态圆点的边距
    }

    public void setShadowLayer(int color) {
        strokePaint.setShadowLayer(3, 0, 0, color);
        invalidate();
    }

    private void updatePaints() {
        titlePaint.setColor(titleColor); //主文本颜色
        subtitlePaint.setColor(subtitleColor); // 副文本颜色
        titlePaint.setTextSize(titleSize); //主文本字号
        subtitlePaint.setTextSize(subtitleSize);//副 文本字号
        invalidate();
    }

    private void updateStrokeColor() {
        strokePaint.setColor(strokeColor);//描边笔颜色
        invalidate();
    }

    /**
     * Keeps the measured width and height but takes the smaller side as size. maxMovement is set
     * only on the first measure, while still 0. Example at density 1: size 96 and iconInset 18
     * give a radius of 96/2-18 = 30 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = DEFAULT_SIZE;
        int desiredHeight = DEFAULT_SIZE;
        int curW = resolveSize(desiredWidth, widthMeasureSpec);
        int curH = resolveSize(desiredHeight, heightMeasureSpec);
        size = Math.min(curW, curH);
        setMeasuredDimension(curW, curH);
        centerX = centerY = curW / 2;
        if (0 == maxMovement) {
            maxMovement = size / 2 - iconInset;
        }
    }

    /**
     * Runs each frame while the return animation is active. progress is the scroller's x divided
     * by 1000, so the offset shrinks linearly in progress. Example: startX 30 at progress 0.5
     * dispatches 15. A final dispatchHat(0, 0) makes sure the listener ends at rest.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            float progress = currX / 1000f;
            invalidate();
            dispatchHat(Math.round(startX * (1 - progress)), Math.round(startY * (1 - progress)));
            if (scroller.isFinished()) {
                Log.e("SkillCircleIconView", "computeScroll angle =" + "isFinished");
                stopScroll();
                dispatchHat(0, 0);
            }
        }
    }

    // 松手后圆点从 (x, y) 回到中心的动画
    private void startScroll(final int x, final int y) {
        startX = x;
        startY = y;
        // Only the scroller's x position is animated; it serves as a progress counter over
        // SCROLL_DURATION ms, and invalidate triggers the first computeScroll.
        scroller.startScroll(0, 0, Constants.SCROLLER_CONST, 0, SCROLL_DURATION);
        invalidate();
    }

    private void stopScroll() {
        scroller.forceFinished(true);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // 1. 计算处于圆心，还是处于上下左右
        int distX = (int) event.getX() - centerX;
        int distY = (int) event.getY() - centerY;
        int distance = (int) Math.sqrt(distX * distX + distY * distY);
        boolean iconClicked = distance < innerSize / 2;
        int action = event.getAction();

        // 计算x,y在的运行范围
        int x = (int) event.getX() - getWidth() / 2;
        int y = (int) event.getY() - getHeight() / 2;
        double atan = Math.atan2(y, x);
        if (x * x + y * y > maxMovement * maxMovement) {
            x = (int) (maxMovement * Math.cos(atan));
            y = (int) (maxMovement * Math.sin(atan));
        }

        if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action) {
            touchMode = null;
            if (iconClicked) {
                touchMode = TouchMode.CENTER;
            } else {
                touchMode = TouchMode.ARROWS;
            }
            if (TouchMode.CENTER == touchMode) {
                centerMode = true;
            }
            // A gesture that did not start in the inner circle is declined. When ACTION_DOWN
            // returns false, the view gets no further events of that gesture.
            if (!centerMode) {
                return false;
            }


            // Only the first contact vibrates, presses the view and sends key-down. Stopping a
            // running return animation keeps computeScroll from overwriting the new offset.
            if (MotionEvent.ACTION_DOWN == action) {
                if (null != stickListener) {
                    stickListener.vibrateIf();
                }
                setPressed(true);
                sendKeyEvents(true);
                stopScroll();
                invalidate();
            }

            // DOWN only records the anchor for mouse deltas; each MOVE forwards a relative mouse
            // movement from that anchor.
            if (MotionEvent.ACTION_DOWN == action) {
                lastTouch.x = (int) event.getX();
                lastTouch.y = (int) event.getY();
            } else {
                dispatchMouse(event);
            }
            dispatchHat(x, y);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            setPressed(false);
            centerMode = false;
            startScroll(x, y);
            sendKeyEvents(false);
            invalidate();
        }
        return true;
    }

    /**
     * Sends each key of the model as its own single-key model, down or up. Keys with event 185,
     * 184 or 0 are skipped; they are handled by dispatchHat or dispatchMouse instead.
     */
    private void sendKeyEvents(boolean isDown) {
        if (null == keyModel || null == keyModel.getKeys() || keyModel.getKeys().isEmpty())
            return;
        for (CGKey cgKey : keyModel.getKeys()) {
            if (cgKey.event == 185 || cgKey.event == 184 || cgKey.event == 0) {
                continue;
            } else {
                // 普通的按键直接发送指令
                CGKeyModel newKeyModel = new CGKeyModel();
                newKeyModel.setKeys(new ArrayList<CGKey>());
                newKeyModel.getKeys().add(cgKey);
                if (isDown) {
                    keyListener.onKeyDown(this.getId(), newKeyModel);
                } else {
                    keyListener.onKeyUp(this.getId(), newKeyModel);
                }
            }
        }
    }

    /**
     * 将dp转化成像素
     *
     * @param context  Context上下文
     * @param dipValue 需要转化的dp值
     * @return 像素
     */
    public static int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Stores the offset for drawing and converts it to [-100, 100] by its share of maxMovement.
     * Example: x 15 with maxMovement 30 gives 50. The value goes to the stick listener only for
     * keys with event 185, and only when an axis changed by more than one unit or both are zero,
     * so the rest position always gets through.
     */
    private void dispatchHat(int x, int y) {
        this.currentX = x;
        this.currentY = y;
        // 将偏移量换算为 [-AXIS_RANGE, AXIS_RANGE] 的摇杆值
        float ratioX = (float) x / maxMovement;
        float ratioY = (float) y / maxMovement;
        int hatX = (int) (ratioX * AXIS_RANGE);
        int hatY = (int) (ratioY * AXIS_RANGE);
        Log.e("SkillCircleIconView", "  tempx= " + ratioX + "tempy=" + ratioY);
        if (null != keyModel && null != keyModel.getKeys() && !keyModel.getKeys().isEmpty()) {
            for (CGKey cgKey : keyModel.getKeys()) {
                if (cgKey.event == 185) {
                    if ((Math.abs(hatX - prevHatX) > MOVE_THRESHOLD || Math.abs(hatY - prevHatY) > MOVE_THRESHOLD) || (hatX == 0 && hatY == 0)) {
                        prevHatX = hatX;
                        prevHatY = hatY;
                        Log.e("SkillCircleIconView", "200" + "mPrevHatX = " + prevHatX + "mPrevHatY = " + prevHatY + "mCurrentX =" + currentX + "mCurrenty =" + currentY + "hatX:" + hatX + "," + "hatY:" + hatY + "," + "mWheelCenterMaxMovement" + maxMovement);
                        if (null != stickListener) {
                            // Axis values pass through curveAxis, so the listener receives eased
                            // values, not the linear hat values.
                            stickListener.onUpdateAxis(this, curveAxis(hatX), curveAxis(hatY), true);
                        }
                    }
                } else {
                    continue;
                }
            }
        }
        this.invalidate();
    }

    /**
     * Forwards the move to dealMouseMove once for every key of mouse type with event 0 in the
     * model.
     */
    private void dispatchMouse(MotionEvent event) {
        if (null == keyModel || null == keyModel.getKeys() || keyModel.getKeys().isEmpty())
            return;
        for (CGKey cgKey : keyModel.getKeys()) {
            // 鼠标类型的按键
            if (cgKey.type == Constants.EventType.MOUSE && cgKey.event == 0) {
                dealMouseMove(event);
            } else {
                continue;
            }
        }
    }

    // 手指移动超过1像素时，按4倍位移发送鼠标事件
    public void dealMouseMove(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        if (null != mouseListener && (Math.abs(touchX - lastTouch.x) > MOVE_THRESHOLD || Math.abs(touchY - lastTouch.y) > MOVE_THRESHOLD)) {
            touchX = event.getX();
            touchY = event.getY();
            int dx = (int) touchX - lastTouch.x;
            int dy = (int) touchY - lastTouch.y;
            lastTouch.x = (int) event.getX();
            lastTouch.y = (int) event.getY();
            dx = (int) (dx * 4.0);
            dy = ((int) (dy * 4.0));
            Log.e("dealMouseMove", "  mousex= " + dx + ",tempy" + dy);
            mouseListener.onMouseEvent(RcTouchPanelView.EVENT_MOVE, event.getAction(), dx, dy, Constants.KEY_TYPE_MOUSE_SLIDE);
        }
    }

    /**
     * Ease-out curve on each side of zero: 1-(1-a)² for positive input and (a+1)²-1 for negative
     * input, then scaled by curveScale. Example: raw 50 gives 0.75, then 75*0.5 = 37. Raw 100
     * gives 50, and raw -50 gives -37 after truncation toward zero.
     */
    public int curveAxis(int raw) {
        float axis = raw / 100.f;
        double curve;
        if (raw < 0) {
            curve = (axis + 1) * (axis + 1) - 1;
        } else {
            curve = 1 - (1 - axis) * (1 - axis);
        }
        return (int) (curve * 100.0 * curveScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1. 画一个background，或者先画一个按下的特效
        if (isPressed() && null != pressedDrawable) {
            pressedDrawable.setBounds(0, 0, size, size);
            pressedDrawable.draw(canvas);
        }
        if (null != bgDrawable) {
            // Centers a square of side innerSize in the size-by-size area. Example: size 96 and
            // innerSize 54 give bounds 21 to 75 on both axes.
            bgDrawable.setBounds((size - innerSize) / 2, (size - innerSize) / 2, size - (size - innerSize) / 2, size - (size - innerSize) / 2);
            bgDrawable.draw(canvas);
        }

        if (null != iconDrawable) {
            iconDrawable.setBounds((size - innerSize) / 2, (size - innerSize) / 2, size - (size - innerSize) / 2, size - (size - innerSize) / 2);
            iconDrawable.draw(canvas);
        }

        if (null != frameDrawable) {
            frameDrawable.setBounds((size - innerSize) / 2, (size - innerSize) / 2, size - (size - innerSize) / 2, size - (size - innerSize) / 2);
            frameDrawable.draw(canvas);
        }

        circleRect.set(0, 0, size, size);
        circleRect.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        // 文本的绘制
        float xPos = circleRect.centerX();
        float yPos = circleRect.centerY();
        int textX = (int) xPos;
        // Moves the baseline by half of ascent plus descent so the title text is vertically
        // centered on the circle's center.
        float titleBaseline = yPos - (titlePaint.descent() + titlePaint.ascent()) / 2;
        int titleY = (int) titleBaseline;
        // 描边的绘制
        if (isPressed()) {
            // Insets the oval by 3 px plus half the stroke width from the inner square, so the
            // stroke is drawn fully inside innerSize.
            pressRect.set((size - innerSize) / 2 + 3 + strokeWidth / 2, (size - innerSize) / 2 + 3 + strokeWidth / 2, size - (size - innerSize) / 2 - strokeWidth / 2 - 3, size - (size - innerSize) / 2 - strokeWidth / 2 - 3);
            canvas.drawOval(pressRect, strokePaint);
        }

        if (isPressed() && null != pressCircleDrawable) {
            // The knob is a square of side 2*iconInset centered at the view center plus the
            // current offset. During the return animation it slides back with currentX and
            // currentY.
            int left = currentX + size / 2 - iconInset;
            int top = currentY + size / 2 - iconInset;
            int right = currentX + size / 2 + iconInset;
            int bottom = currentY + size / 2 + iconInset;
            pressCircleDrawable.setBounds(left, top, right, bottom);
            pressCircleDrawable.draw(canvas);
        }

        // 2. 画一个上面的文本
        if (showTitle && !TextUtils.isEmpty(titleText)) {
            canvas.drawText(titleText, textX, titleY, titlePaint);
        }

        if (showSubtitle && !TextUtils.isEmpty(subtitleText)) {
            // Baseline is placed near the bottom edge of the inner square, lifted by the text
            // height from getTextHeight.
            float subtitleBaseline = size - (size - innerSize) / 2 - getTextHeight(subtitlePaint) + 3; // 副文本在图片的底部
            int subtitleY = (int) subtitleBaseline;
            canvas.drawText(subtitleText, textX, subtitleY, subtitlePaint);
        }
    }

    // 根据字体度量计算文本的偏移
    public static int getTextHeight(Paint paint) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        return -fontMetricsInt.ascent - 1 - (fontMetricsInt.bottom
                - fontMetricsInt.descent);
    }

    // ------------------------ 对外方法 ----------------------------------------------------------

    public void setShowSubtitle(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
        invalidate();
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        invalidate();
    }

    public void setSubtitleText(String titleText) {
        this.subtitleText = titleText;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateStrokeColor();
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        updatePaints();
    }

    /**
     * Does not invalidate, so the new frame only appears on the next redraw.
     */
    public void setFrameDrawable(Drawable frameDrawable) {
        this.frameDrawable = frameDrawable;
    }

    public void setSubtitleSize(float subtitleSize) {
        this.subtitleSize = subtitleSize;
        updatePaints();
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        updatePaints();
    }

    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public void setKeyEventListener(IRcKeyEventListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setStickEventListener(IRcStickEventListener stickListener) {
        this.stickListener = stickListener;
    }

    public void setMouseEventListener(IRcMouseEventListener mouseListener) {
        this.mouseListener = mouseListener;
    }

    /**
     * The model decides which keys are sent by sendKeyEvents and whether dispatchHat and
     * dispatchMouse send anything; with a null or empty model all three return without output.
     */
    public void setKeyModel(CGKeyModel model) {
        this.keyModel = model;
    }

}
