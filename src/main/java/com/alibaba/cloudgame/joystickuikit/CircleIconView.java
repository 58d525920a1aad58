/*
 * Draws a clickable game key: background, icon and frame drawables stretched to the view, a
 * centred title, a subtitle near the bottom and, while pressed, a circular outline inset in a
 * centred square. applyAttributes reads XML attributes or dp defaults once and builds the three
 * paints. Setters change the fields and then either push them into the paints or only invalidate,
 * so onDraw picks up the new values. Touches become onKeyDown and onKeyUp calls on the listener,
 * either as a plain press or, after setClickType(1), as a latching toggle.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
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

import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;

/**
 * A clickable key view that draws background, icon and frame drawables, an optional
 * title and subtitle, and a circle outline while pressed.
 */
public class CircleIconView extends View implements ClickTypeListener {
    private static final String LOG_TAG = "CircleIconView";

    /**
     * Colours are ARGB ints; these defaults are opaque white, and the stroke default is opaque
     * cyan.
     */
    private final static int DEFAULT_TITLE_COLOR = 0xffffffff;
    private final static int DEFAULT_SUBTITLE_COLOR = 0xffffffff;
    private final static int SHADOW_COLOR = 0xFF000000;
    private final static String DEFAULT_TITLE_TEXT = "";
    private final static String DEFAULT_SUBTITLE_TEXT = "";
    private final static boolean DEFAULT_SHOW_TITLE = true;
    private final static boolean DEFAULT_SHOW_SUBTITLE = true;

    /**
     * These title, subtitle and stroke defaults are raw pixel values used when XML attributes
     * exist; the path without attributes sets dp-based sizes instead.
     */
    private final static float DEFAULT_TITLE_SIZE = 25;
    private final static float DEFAULT_SUBTITLE_SIZE = 20;
    private final static int DEFAULT_STROKE_COLOR = 0xff00ffff;
    private final static float DEFAULT_STROKE_WIDTH = 20;
    /**
     * Preferred side length in dp, handed to resolveSize in onMeasure.
     */
    private final static int DEFAULT_SIZE_DP = 96;

    // Paints
    private TextPaint titlePaint;
    private TextPaint subtitlePaint;
    private Paint strokePaint;

    private int titleColor = DEFAULT_TITLE_COLOR;
    private int subtitleColor = DEFAULT_SUBTITLE_COLOR;
    private int strokeColor = DEFAULT_STROKE_COLOR;

    private String titleText = DEFAULT_TITLE_TEXT;
    private String subtitleText = DEFAULT_SUBTITLE_TEXT;

    private float titleSize = DEFAULT_TITLE_SIZE;
    private float subtitleSize = DEFAULT_SUBTITLE_SIZE;
    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    private boolean showTitle = DEFAULT_SHOW_TITLE;
    private boolean showSubtitle = DEFAULT_SHOW_SUBTITLE;

    // View variables
    private RectF frameRect;
    private RectF pressedRect;
    private IRcKeyEventListener keyEventListener;
    private Drawable frameDrawable;
    private Drawable bgDrawable;
    /**
     * Side of the square that holds the pressed oval and the text; set in onMeasure to the smaller
     * measured dimension.
     */
    private int size;

    /**
     * Only changed in toggle mode, where it stays true from the first tap's down until the next
     * tap's down.
     */
    private boolean latched = false;
    private boolean toggleMode = false; //点击有两种模式 toggle mode 要区分

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        postInvalidate();
    }

    private Drawable iconDrawable;

    public CircleIconView(Context context) {
        super(context);
        applyAttributes(null, 0);
    }

    public CircleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public CircleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    /**
     * Creates the paints and rectangles that onDraw uses, so each constructor calls it before the
     * view can be drawn.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // Load the styled attributes and set their properties
        if (attrs != null) {
            // Texts and drawables missing from XML keep their field values; colours and sizes
            // missing from XML fall back to the DEFAULT_ constants.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CircleIconView, defStyle, 0);
            if (attributes.hasValue(R.styleable.CircleIconView_cv_titleText)) {
                titleText = attributes.getString(R.styleable.CircleIconView_cv_titleText);
            }
            if (attributes.hasValue(R.styleable.CircleIconView_big_circle_frame)) {
                frameDrawable = attributes.getDrawable(R.styleable.CircleIconView_big_circle_frame);
            }

            if (attributes.hasValue(R.styleable.CircleIconView_cv_big_circle_bg)) {
                bgDrawable = attributes.getDrawable(R.styleable.CircleIconView_cv_big_circle_bg);
            }

            if (attributes.hasValue(R.styleable.CircleIconView_cv_subtitleText)) {
                subtitleText = attributes.getString(R.styleable.CircleIconView_cv_subtitleText);
            }
            titleColor = attributes.getColor(R.styleable.CircleIconView_cv_titleColor, DEFAULT_TITLE_COLOR);
            titleSize = attributes.getDimension(R.styleable.CircleIconView_cv_titleSize, DEFAULT_TITLE_SIZE);

            subtitleColor = attributes.getColor(R.styleable.CircleIconView_cv_subtitleColor, DEFAULT_SUBTITLE_COLOR);
            strokeColor = attributes.getColor(R.styleable.CircleIconView_cv_strokeColorValue, DEFAULT_STROKE_COLOR);
            subtitleSize = attributes.getDimension(R.styleable.CircleIconView_cv_subtitleSize, DEFAULT_SUBTITLE_SIZE);
            strokeWidth = attributes.getDimension(R.styleable.CircleIconView_cv_strokeWidthSize, DEFAULT_STROKE_WIDTH);

            attributes.recycle();
        } else {
            // Without attributes, sizes come from dp; for example 2.5 dp at density 1.5 is 3.75 +
            // 0.5 = 4.25, truncated to 4 px. Colours keep their field defaults.
            strokeWidth = dpToPx(getContext(), 2.5f);
            subtitleSize = dpToPx(getContext(), 10.0f);
            titleSize = dpToPx(getContext(), 16.0f);
            titleText = "";
        }

        // Setup the title's text paint
        titlePaint = new TextPaint();
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Centre alignment makes the x passed to drawText the middle of the text, which onDraw
        // sets to the square's centre.
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);
        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleSize);
        titlePaint.setShadowLayer(2f, 0.0f, 0.5f, SHADOW_COLOR);

        // Setup the subtitle's text paint
        subtitlePaint = new TextPaint();
        subtitlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        subtitlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setLinearText(true);
        subtitlePaint.setColor(subtitleColor);
        subtitlePaint.setTextSize(subtitleSize);
        subtitlePaint.setShadowLayer(2f, 0.0f, 0.5f, SHADOW_COLOR);

        // Setup the stroke paint
        strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);

        frameRect = new RectF();
        pressedRect = new RectF();
    }

    /**
     * Adds a glow of the given colour around the stroke, radius 3 with no offset; it shows only
     * where the pressed oval is drawn.
     */
    public void setShadowLayer(int color) {
        strokePaint.setShadowLayer(3f, 0.0f, 0.0f, color);
        invalidate();
    }

    /**
     * Pushes the colours and sizes of both texts into their paints; the shadow and typeface set in
     * applyAttributes are kept.
     */
    private void updatePaints() {
        titlePaint.setColor(titleColor);
        subtitlePaint.setColor(subtitleColor);

        titlePaint.setTextSize(titleSize);
        subtitlePaint.setTextSize(subtitleSize);

        invalidate();
    }

    private void updateStrokePaint() {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view asks for 96 dp and lets the parent's spec limit or override it. For example, at
        // density 2 it wants 192 px, and an exact 300 by 200 spec gives width 300, height 200 and
        // size 200.
        int width = resolveSize(dpToPx(getContext(), DEFAULT_SIZE_DP), widthMeasureSpec);
        int height = resolveSize(dpToPx(getContext(), DEFAULT_SIZE_DP), heightMeasureSpec);
        size = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A disabled key returns false, so it takes no part in the gesture and sends no key
        // events.
        if (!isEnabled())
            return false;

        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean bHandled = true;
        int action = event.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            setPressed(true);
            // In toggle mode the first tap's down sends onKeyDown and latches, and its release
            // sends nothing, so the key stays pressed. The second tap's down only clears the
            // latch, and its release then unpresses the key and sends onKeyUp.
            if(toggleMode){
                //点击有两种模式 toggle模式>下面是toggle模式
                if (! latched) {
                    latched = true;
                    if(null != keyEventListener)
                        keyEventListener.onKeyDown(CircleIconView.this.getId(), CircleIconView.this.getTag());
                } else {
                    latched = false;
                }
            } else {
                //正常点击模式
                if(null != keyEventListener)
                    keyEventListener.onKeyDown(CircleIconView.this.getId(), CircleIconView.this.getTag());
            }
            invalidate();
        }

        // A cancel is handled like a lift, so a gesture taken over by a parent still releases the
        // key.
        if ((MotionEvent.ACTION_UP == action)
                || (MotionEvent.ACTION_CANCEL == action)) {
            if(toggleMode){
                //点击有两种模式 toggle模式>下面是toggle模式
                if (! latched) {
                    setPressed(false);
                    if(null != keyEventListener)
                        keyEventListener.onKeyUp(CircleIconView.this.getId(), CircleIconView.this.getTag());
                }
            } else {
                //正常点击模式
                setPressed(false);
                if(null != keyEventListener)
                    keyEventListener.onKeyUp(CircleIconView.this.getId(), CircleIconView.this.getTag());
            }
            invalidate();
        }
        Log.e(LOG_TAG,"bHandled" +bHandled + ",x=" + x + ",y="+y);
        // Always true after the enabled check, so once the view has the down it keeps receiving
        // the rest of the gesture.
        return bHandled;
    }

    /**
     * Adds 0.5 before truncating so positive values round to the nearest pixel; for example 36 dp
     * at density 2.625 is 94.5 + 0.5 = 95.
     */
    public static int dpToPx(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawables are layered as background, then icon, then frame, each stretched to the
        // measured size, so later ones paint over earlier ones.
        if(null != bgDrawable){
            bgDrawable.setBounds(0,0,getMeasuredWidth(),getMeasuredHeight());
            bgDrawable.draw(canvas);
        }
        if(null != iconDrawable){
            iconDrawable.setBounds(0,0,getMeasuredWidth(),getMeasuredHeight());
            iconDrawable.draw(canvas);
        }
        if(null != frameDrawable){
            frameDrawable.setBounds(0,0,getMeasuredWidth(),getMeasuredHeight());
            frameDrawable.draw(canvas);
        }

        // Builds a size-by-size square centred in the view; a 300 by 200 view with size 200 gets
        // the square from x 50 to 250.
        frameRect.set(0, 0, size, size);
        frameRect.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        float cx = frameRect.centerX();
        float cy = frameRect.centerY();
        float xPosition = cx;
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the text's height is centred on cy.
        float yPosition = cy - ((titlePaint.descent() + titlePaint.ascent()) / 2);
        if (isPressed()) {
            // Insetting by half the stroke width plus 3 px keeps the whole stroke inside the
            // square; with size 200 and stroke 20 the oval spans 13 to 187 before the offset.
            pressedRect.set(strokeWidth/2 + 3, strokeWidth/2 + 3, size - strokeWidth /2 - 3, size - strokeWidth /2 - 3);
            pressedRect.offset(frameRect.left, frameRect.top);
            canvas.drawOval(pressedRect, strokePaint);
        }

        if(showTitle && !TextUtils.isEmpty(titleText))
            canvas.drawText(titleText, (int) xPosition, (int) yPosition, titlePaint);

        if(showSubtitle && !TextUtils.isEmpty(subtitleText))
            canvas.drawText(subtitleText, (int) xPosition, (int) (size - getTextHeight(subtitlePaint) + 3), subtitlePaint);
    }

    /**
     * The expression reduces to -ascent - 1 - (bottom - descent), because ~n is -n - 1; for
     * example ascent -20, descent 5 and bottom 6 give 19 - 1 = 18.
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return (~fm.top) - ((~fm.top) - (~fm.ascent)) - (fm.bottom - fm.descent);
    }

    /**
     * @param bool Whether or not the title must be shown
     */
    public void setShowTitle(boolean bool) {
        showTitle = bool;
        invalidate();
    }

    /**
     * @param bool Whether or not the subtitle must be shown
     */
    public void setShowSubtitle(boolean bool) {
        showSubtitle = bool;
        invalidate();
    }

    /**
     * @return The text used in the title
     */
    public String getTitleText() {
        return titleText;
    }

    /**
     * @param titleText The text that must be used as title
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        invalidate();
    }

    /**
     * @return The text used as subtitle
     */
    public String getSubtitleText() {
        return subtitleText;
    }

    /**
     * @param subtitleText The text that must be used as subtitle
     */
    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return strokeColor;

    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateStrokePaint();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * onDraw reads this value for the pressed oval's inset.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * @return The size of the title
     */
    public float getTitleSize() {
        return titleSize;
    }

    /**
     * @param size The size of the title
     */
    public void setTitleSize(float size) {
        titleSize = size;
        updatePaints();
    }

    /**
     * The new frame shows on the next redraw, which this setter does not request itself.
     */
    public void setFrameDrawable(Drawable frameDrawable) {
        this.frameDrawable = frameDrawable;
    }

    public float getSubtitleSize() {
        return subtitleSize;
    }

    public void setSubtitleSize(float subtitleSize) {
        this.subtitleSize = subtitleSize;
        updatePaints();
    }

    /**
     * @return The color in int format, used by the title text
     */
    public int getTitleColor() {
        return titleColor;
    }

    /**
     * @param titleColor The desired color for the title text
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        updatePaints();
    }

    /**
     * The new background shows on the next redraw, which this setter does not request itself.
     */
    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    /**
     * @return The color in int format, used by the subtitle text
     */
    public int getSubtitleColor() {
        return subtitleColor;
    }

    /**
     * @param subtitleColor The desired color for the subtitle text
     */
    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
        updatePaints();
    }

    public void setKeyEventListener(IRcKeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    public void setStyle(int style) {
    }

    @Override
    public void setClickType(int type) {
        // Type 1 selects toggle mode; any other value selects the normal press mode.
        toggleMode = type == 1;
    }
}
