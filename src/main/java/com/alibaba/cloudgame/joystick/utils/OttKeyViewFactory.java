/*
 * Turns one CGKeyModel into an on-screen controller view and adds it to a FrameLayout. The static
 * entry method picks a private builder by keyModel.type. Each builder's invoke() creates the view,
 * styles it from resources chosen by keyModel.size, and builds FrameLayout.LayoutParams whose
 * margins place it at a fraction of the screen. The entry method then reads the view and params
 * through getters, attaches the listeners and adds the view. Each builder is used once, and
 * invoke() must run before its getters, which return null until it has. Types 6 and 7 also add a
 * tiled background layer under the input view, using the same params.
 */
package com.alibaba.cloudgame.joystick.utils;

import android.widget.FrameLayout;

import com.alibaba.cloudgame.joystick.R;
import com.alibaba.cloudgame.joystickuikit.RcEightwayImg;
import com.alibaba.cloudgame.joystickuikit.RcFivewayImg;
import com.alibaba.cloudgame.joystickuikit.RcStickView;
import com.alibaba.cloudgame.joystickuikit.RcTouchPanelView;
import com.alibaba.cloudgame.joystickuikit.RcVirualMouseView;
import com.alibaba.cloudgame.joystickuikit.RouletteMenuView;
import com.alibaba.cloudgame.joystickuikit.TextViewKey;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcInputEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;

public class OttKeyViewFactory {
    /**
     * Each handled type adds one child, or two for types 6 and 7, at the end of frameLayout's
     * child list, so later elements draw above earlier ones. The listeners are passed on without
     * any null check here.
     */
    public static void createViewAndAddViewGroup(CGKeyModel keyModel,
                                                 FrameLayout frameLayout,
                                                 int screenWidth, int screenHeight,
                                                 IRcKeyEventListener keyEventListener,
                                                 IRcStickEventListener stickEventListener,
                                                 IRcMouseEventListener mouseEventListener,
                                                 IRcInputEventListener inputEventListener) {
        // Negative screen sizes are not rejected; only null arguments and zero sizes end the call
        // without adding anything.
        if (keyModel == null
                || frameLayout == null
                || screenWidth == 0
                || screenHeight == 0) {
            return;
        }

        // Type codes map to builders: 0 circle key, 1 oval key, 2 and 3 stick, 4 five-way pad, 5
        // eight-way pad, 6 virtual mouse, 7 touch panel. Any other value falls to default and adds
        // nothing.
        switch (keyModel.type) {
            case 0:
                // invoke() fills the builder's view and params fields; calling the getters before
                // it would return null and make setKeyEventListener throw.
                CircleView circleView = new CircleView(keyModel, frameLayout, screenWidth, screenHeight).invoke();
                TextViewKey textViewKey = circleView.getTextViewKey();
                textViewKey.setKeyEventListener(keyEventListener);
                frameLayout.addView(textViewKey, circleView.getParams());
                break;
            case 1:
                // Wired the same way as the circle key; only the builder and its resources differ.
                OvalView ovalView = new OvalView(keyModel, frameLayout, screenWidth, screenHeight).invoke();
                TextViewKey ovalKey = ovalView.getTextViewKey();
                ovalKey.setKeyEventListener(keyEventListener);
                frameLayout.addView(ovalKey, ovalView.getParams());

                break;
            case 2:
            case 3:
                // Types 2 and 3 share one builder, which reads keyModel.type itself to choose the
                // wheel radius and the view id.
                StickView stickView = new StickView(keyModel, frameLayout, screenWidth, screenHeight).invoke();
                RcStickView stick = stickView.getStick();
                // The stick is the only view here that gets a stick listener, and it takes the key
                // listener as well.
                stick.setStickEventListener(stickEventListener);
                stick.setKeyEventListener(keyEventListener);
                frameLayout.addView(stick, stickView.getParams());
                break;
            case 4:
                DirectionView directionView = new DirectionView(keyModel, frameLayout, screenWidth, screenHeight).invoke();
                RcFivewayImg fivewayImg = directionView.getFivewayImg();
                fivewayImg.setKeyEventListener(keyEventListener);
                frameLayout.addView(fivewayImg, directionView.getParams());
                break;
            case 5:
                EightDirectionView eightDirectionView = new EightDirectionView(keyModel, frameLayout, screenWidth, screenHeight).invoke();
                RcEightwayImg eightwayImg = eightDirectionView.getEightwayImg();
                eightwayImg.setKeyEventListener(keyEventListener);
                frameLayout.addView(eightwayImg, eightDirectionView.getParams());
                break;
            case 6:
                // background layer, laid out with the same params as the mouse view
                FrameLayout background = new FrameLayout(frameLayout.getContext());
                // The background is created before the builder runs but added only after invoke(),
                // because its position and size come from the params that invoke() computes.
                background.setBackground(frameLayout.getContext().getResources()
                        .getDrawable(R.drawable.rc_touchpad_bg_repeat));
                VirualMouseView virualMouseView = new VirualMouseView(keyModel, frameLayout, screenWidth, screenHeight).invoke();
                RcVirualMouseView mouseView = virualMouseView.getMouseView();
                //虚拟触摸鼠标
                mouseView.setMouseEventListener(mouseEventListener);
                mouseView.setInputEventListener(inputEventListener);
                // Order matters: the background goes in first so the mouse view, as the later
                // child, draws above it and gets touch events first. Swapping these two calls
                // would cover the mouse view with the background.
                frameLayout.addView(background, virualMouseView.getParams());
                frameLayout.addView(mouseView, virualMouseView.getParams());
                break;
            case 7:
                // background layer, laid out with the same params as the touch panel
                FrameLayout panelBackground = new FrameLayout(frameLayout.getContext());
                panelBackground.setBackground(frameLayout.getContext().getResources()
                        .getDrawable(R.drawable.rc_touchpad_bg_repeat));
                TouchPanelView touchPanelView = new TouchPanelView(keyModel, frameLayout, screenWidth, screenHeight).invoke();
                RcTouchPanelView panelView = touchPanelView.getTouchPanelView();
                //触屏板
                panelView.setMouseEventListener(mouseEventListener);
                // Same layering as type 6: background first, panel above it, both children sharing
                // one params object. The panel gets only the mouse listener, with no input
                // listener.
                frameLayout.addView(panelBackground, touchPanelView.getParams());
                frameLayout.addView(panelView, touchPanelView.getParams());
                break;
            default:
        }
    }

    /**
     * Builds a round TextViewKey and keeps the view and its params for the getters to return after
     * invoke().
     */
    private static class CircleView {
        private CGKeyModel keyModel;
        private FrameLayout viewGroup;
        private int mScreenW;
        private int mScreenH;
        private TextViewKey textViewKey;
        private FrameLayout.LayoutParams params;

        public CircleView(CGKeyModel keyModel, FrameLayout viewGroup, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.viewGroup = viewGroup;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public TextViewKey getTextViewKey() {
            return textViewKey;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        /**
         * Size 2 picks the big style, size 1 the middle style, and every other value, including 0
         * or any out-of-range number, the small style. So a circle key always gets a concrete
         * size. In each branch the width and the height read the same dimension, which makes the
         * frame square. getDimension returns pixels as a float, and the int cast truncates it.
         */
        public CircleView invoke() {
            textViewKey = new TextViewKey(viewGroup.getContext());
            textViewKey.setName(keyModel.name);
            textViewKey.setTag(keyModel);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // circle becomes the active-area size, passed as both width and height to setActive,
            // and txt_w becomes the text width. Both start at 0, and every branch overwrites them.
            int circle = 0;
            int txt_w = 0;
            if (keyModel.size == 2) {
                textViewKey.setStyle(R.style.Circle_big_ott);
                textViewKey.setBackgroundResource(R.drawable.ic_circle_big_selector_ott);
                int layoutW = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_big_ott);
                int layoutH = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_big_ott);

                params.width = layoutW;
                params.height = layoutH;

                txt_w = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_big_txt_w);
                circle = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_big_active_ott);
            } else if (keyModel.size == 1) {
                textViewKey.setStyle(R.style.Circle_middle_ott);
                textViewKey.setBackgroundResource(R.drawable.ic_circle_middle_selector_ott);
                int layoutW = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_middle_ott);
                int layoutH = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_middle_ott);
                params.width = layoutW;
                params.height = layoutH;
                txt_w = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_middle_txt_w);
                circle = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_middle_active_ott);
            } else {
                textViewKey.setStyle(R.style.Circle_small_ott);
                textViewKey.setBackgroundResource(R.drawable.ic_circle_small_selector_ott);
                int layoutW = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_small_ott);
                int layoutH = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_small_ott);
                txt_w = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_small_txt_w);
                circle = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_circle_small_active);
                params.width = layoutW;
                params.height = layoutH;
            }
            // Turns the model's fractional position into pixel margins from the container's
            // top-left. For example, xaxis 0.25 on a 1920-wide screen gives leftMargin 480, and
            // yaxis 0.333 on a 1080-high screen gives 359.64, which truncates to 359.
            params.leftMargin = (int) (keyModel.xaxis * mScreenW);
            params.topMargin = (int) (keyModel.yaxis * mScreenH);

            textViewKey.setTextWid(txt_w);
            textViewKey.setActive(circle, circle);
            // View rotation is in degrees around the view's pivot, by default its centre, so it
            // does not move the margin-placed layout box. Alpha follows View semantics: 0 is
            // invisible and 1 is opaque.
            textViewKey.setRotation(keyModel.rotate);
            textViewKey.setAlpha(keyModel.transparent);
            return this;
        }
    }

    /**
     * Builds an oval TextViewKey whose active area has its own width and height, unlike the
     * circle's square active area.
     */
    private static class OvalView {
        private CGKeyModel keyModel;
        private FrameLayout viewGroup;
        private int mScreenW;
        private int mScreenH;
        private TextViewKey textViewKey;
        private FrameLayout.LayoutParams params;

        public OvalView(CGKeyModel keyModel, FrameLayout viewGroup, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.viewGroup = viewGroup;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public TextViewKey getTextViewKey() {
            return textViewKey;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public OvalView invoke() {
            textViewKey = new TextViewKey(viewGroup.getContext());
            textViewKey.setName(keyModel.name);
            textViewKey.setTag(keyModel);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only sizes 2 and 0 have oval resources. Any other size skips both branches, which
            // leaves params at WRAP_CONTENT, the view without an oval style or background, and an
            // active area of 0 by 0.
            int layoutW = 0;
            int layoutH = 0;
            int ovalActiveW = 0;
            int ovalActiveH = 0;
            if (keyModel.size == 2) {
                layoutW = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_big_w_ott);
                layoutH = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_big_h_ott);
                ovalActiveW = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_big_active_w_ott);
                ovalActiveH = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_big_active_h_ott);
                params.width = layoutW;
                params.height = layoutH;
                textViewKey.setStyle(R.style.Key_Oval_big);
                textViewKey.setBackgroundResource(R.drawable.ic_oval_big_selector_ott);
            } else if (keyModel.size == 0) {
                layoutW = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_small_w_ott);
                layoutH = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_small_h_ott);
                ovalActiveW = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_small_active_w_ott);
                ovalActiveH = (int) textViewKey.getContext().getResources()
                        .getDimension(R.dimen.rc_oval_small_active_h_ott);
                params.width = layoutW;
                params.height = layoutH;
                textViewKey.setStyle(R.style.Key_Oval_small);
                textViewKey.setBackgroundResource(R.drawable.ic_oval_small_selector_ott);
            }

            // Position uses the same fraction-to-pixel margins as the circle key: xaxis times
            // screen width, truncated.
            params.leftMargin = (int) (keyModel.xaxis * mScreenW);
            params.topMargin = (int) (keyModel.yaxis * mScreenH);
            textViewKey.setRotation(keyModel.rotate);
            textViewKey.setActive(ovalActiveW, ovalActiveH);
            textViewKey.setAlpha(keyModel.transparent);
            return this;
        }
    }

    /**
     * Builds an RcStickView for types 2 and 3. Its size and config model come from keyModel.size,
     * and its radius and id come from keyModel.type.
     */
    private static class StickView {
        private CGKeyModel keyModel;
        private FrameLayout viewGroup;
        private int mScreenW;
        private int mScreenH;
        private RcStickView stick;
        private FrameLayout.LayoutParams params;

        public StickView(CGKeyModel keyModel, FrameLayout viewGroup, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.viewGroup = viewGroup;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RcStickView getStick() {
            return stick;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public StickView invoke() {
            stick = new RcStickView(viewGroup.getContext());

            // The wheel radius is 58 for type 2 and 48 for any other type reaching this builder
            // (type 3), passed through RouletteMenuView.dpToPx with the container's context.
            int r = RouletteMenuView.dpToPx(viewGroup.getContext(), 2 == keyModel.type ? 58 : 48);
            int w = 0;
            int h = 0;

            // The choice follows size, not type, despite the left and right in the dimension
            // names. Size 2 uses the big stick dimensions and 134 for the config model; size 0
            // uses the small ones and 106. Any other size leaves w and h at 0 and sets no config
            // model, so the stick is added with zero width and height.
            if (keyModel.size == 2) {
                w = (int) viewGroup.getContext().getResources()
                        .getDimension(R.dimen.rc_left_stick_w_ott);
                h = (int) viewGroup.getContext().getResources()
                        .getDimension(R.dimen.rc_left_stick_h_ott);
                // The config model gets the same converted value for both of its size arguments,
                // plus normal, pressed and selector drawables loaded from the stick's context.
                stick.setStickConfigModel(new OttImageStickVIewModel(viewGroup.getContext(), RouletteMenuView.dpToPx(viewGroup.getContext(), 134), RouletteMenuView.dpToPx(viewGroup.getContext(), 134),
                        stick.getContext().getResources().getDrawable(R.drawable.stick_big_circle_normal_ott),
                        stick.getContext().getResources().getDrawable(R.drawable.stick_big_circle_press_ott),
                        stick.getContext().getResources().getDrawable(R.drawable.ic_stick_big_selector_ott)));
            } else if (keyModel.size == 0) {
                w = (int) viewGroup.getContext().getResources()
                        .getDimension(R.dimen.rc_right_stick_w_ott);
                h = (int) viewGroup.getContext().getResources()
                        .getDimension(R.dimen.rc_right_stick_h_ott);
                stick.setStickConfigModel(new OttImageStickVIewModel(viewGroup.getContext(), RouletteMenuView.dpToPx(viewGroup.getContext(), 106), RouletteMenuView.dpToPx(viewGroup.getContext(), 106),
                        stick.getContext().getResources().getDrawable(R.drawable.stick_small_circle_normal_ott),
                        stick.getContext().getResources().getDrawable(R.drawable.stick_small_circle_press_ott),
                        stick.getContext().getResources().getDrawable(R.drawable.ic_stick_small_selector_ott)));
            }

            stick.setRotation(keyModel.rotate);
            // Unlike the key builders, the stick receives the model through initKeyModel, and
            // setTag is not called on it.
            stick.initKeyModel(keyModel);
            stick.setAlpha(keyModel.transparent);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Type 2 gets the rc_stick_left id; type 3 gets rc_stick_right.
            if (keyModel.type == 2) {
                stick.setId(R.id.rc_stick_left);

            } else {
                stick.setId(R.id.rc_stick_right);
            }
            stick.setWheelR(r);

            // The width and height come from the size branch, overriding the WRAP_CONTENT given at
            // construction; margins use the usual fraction-of-screen rule.
            params.width = w;
            params.height = h;
            params.leftMargin = (int) (keyModel.xaxis * mScreenW);
            params.topMargin = (int) (keyModel.yaxis * mScreenH);
            return this;
        }
    }

    /**
     * Builds an RcFivewayImg pad, square in shape, sized by keyModel.size.
     */
    private static class DirectionView {
        private CGKeyModel keyModel;
        private FrameLayout viewGroup;
        private int mScreenW;
        private int mScreenH;
        private RcFivewayImg fivewayImg;
        private FrameLayout.LayoutParams params;

        public DirectionView(CGKeyModel keyModel, FrameLayout viewGroup, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.viewGroup = viewGroup;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RcFivewayImg getFivewayImg() {
            return fivewayImg;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public DirectionView invoke() {
            fivewayImg = new RcFivewayImg(viewGroup.getContext());
            // The model is given to the view both through applyKeyModel and as its tag before the
            // image and size are set.
            fivewayImg.applyKeyModel(keyModel);
            fivewayImg.setTag(keyModel);
            fivewayImg.setRotation(keyModel.rotate);
            fivewayImg.setAlpha(keyModel.transparent);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);


            // Both branches set the same five-way drawable. Size 2 picks the big square dimension,
            // and every other size the small one, so only the layout size differs.
            if (keyModel.size == 2) {
                fivewayImg.setImageResource(R.drawable.rc_motionpad_5way_selector_ott);
                int layoutW = (int) fivewayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_direction_big_ott);
                int layoutH = (int) fivewayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_direction_big_ott);
                params.width = layoutW;
                params.height = layoutH;
            } else {
                fivewayImg.setImageResource(R.drawable.rc_motionpad_5way_selector_ott);
                int layoutW = (int) fivewayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_direction_small_ott);
                int layoutH = (int) fivewayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_direction_small_ott);
                params.width = layoutW;
                params.height = layoutH;
            }
            params.leftMargin = (int) (keyModel.xaxis * mScreenW);
            params.topMargin = (int) (keyModel.yaxis * mScreenH);
            return this;
        }
    }

    /**
     * Builds the virtual mouse area. Unlike the key builders, its size is a fraction of the screen
     * rather than a dimension resource.
     */
    private static class VirualMouseView {
        private CGKeyModel keyModel;
        private FrameLayout viewGroup;
        private int mScreenW;
        private int mScreenH;
        private com.alibaba.cloudgame.joystickuikit.RcVirualMouseView mouseView;
        private FrameLayout.LayoutParams params;

        public VirualMouseView(CGKeyModel keyModel, FrameLayout viewGroup, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.viewGroup = viewGroup;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RcVirualMouseView getMouseView() {
            return mouseView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public VirualMouseView invoke() {
            mouseView = new RcVirualMouseView(viewGroup.getContext());
            mouseView.setBackground(mouseView.getContext().getResources().getDrawable(R.drawable.cg_touchpad_fore_bg));
            // The same width and height rates go to the view here and are used below for its
            // layout size.
            mouseView.setRatio(keyModel.widthRate, keyModel.heightRate);

            mouseView.setTouchTipRes(R.drawable.cg_touchpad_pointer);

            // Width and height come from the model's rates. For example, widthRate 0.5 and
            // heightRate 0.4 on a 1920 by 1080 screen give a 960 by 432 area, each truncated
            // toward zero. A rate of 0 gives a zero-sized area.
            params = new FrameLayout.LayoutParams(
                    (int) (mScreenW * keyModel.widthRate),
                    (int) (mScreenH * keyModel.heightRate));
            params.leftMargin = (int) (keyModel.xaxis * mScreenW);
            params.topMargin = (int) (keyModel.yaxis * mScreenH);
            return this;
        }
    }

    /**
     * Set up like the virtual mouse builder, with the same foreground drawable, pointer resource
     * and rate-based params, but it builds an RcTouchPanelView.
     */
    private static class TouchPanelView {
        private CGKeyModel keyModel;
        private FrameLayout viewGroup;
        private int mScreenW;
        private int mScreenH;
        private RcTouchPanelView touchPanelView;
        private FrameLayout.LayoutParams params;

        public TouchPanelView(CGKeyModel keyModel, FrameLayout viewGroup, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.viewGroup = viewGroup;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RcTouchPanelView getTouchPanelView() {
            return touchPanelView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public TouchPanelView invoke() {
            touchPanelView = new RcTouchPanelView(viewGroup.getContext());
            touchPanelView.setBackground(touchPanelView.getContext().getResources().getDrawable(R.drawable.cg_touchpad_fore_bg));
            touchPanelView.setTouchTipRes(R.drawable.cg_touchpad_pointer);
            touchPanelView.setRatio(keyModel.widthRate, keyModel.heightRate);
            params = new FrameLayout.LayoutParams(
                    (int) (mScreenW * keyModel.widthRate),
                    (int) (mScreenH * keyModel.heightRate));
            // The margins use the same fraction-to-pixel rule as every other builder, so a panel
            // with xaxis 0 and widthRate 1 fills the full width from the left edge.
            params.leftMargin = (int) (keyModel.xaxis * mScreenW);
            params.topMargin = (int) (keyModel.yaxis * mScreenH);
            return this;
        }
    }

    /**
     * Builds an RcEightwayImg pad, sized and styled by keyModel.size.
     */
    private static class EightDirectionView {
        private CGKeyModel keyModel;
        private FrameLayout viewGroup;
        private int mScreenW;
        private int mScreenH;
        private RcEightwayImg eightwayImg;
        private FrameLayout.LayoutParams params;

        public EightDirectionView(CGKeyModel keyModel, FrameLayout viewGroup, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.viewGroup = viewGroup;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RcEightwayImg getEightwayImg() {
            return eightwayImg;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public EightDirectionView invoke() {
            eightwayImg = new RcEightwayImg(viewGroup.getContext());
            eightwayImg.applyKeyModel(keyModel);
            eightwayImg.setTag(keyModel);
            eightwayImg.setRotation(keyModel.rotate);
            eightwayImg.setAlpha(keyModel.transparent);
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);


            // Unlike the five-way builder, the two sizes use different drawables as well as
            // different square dimensions. Size 2 is big, and any other size is small.
            if (keyModel.size == 2) {
                eightwayImg.setImageResource(R.drawable.rc_motionpad_8way_selector_ott);

                int layoutW = (int) eightwayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_8direction_big_ott);
                int layoutH = (int) eightwayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_8direction_big_ott);

                params.width = layoutW;
                params.height = layoutH;
            } else {
                eightwayImg.setImageResource(R.drawable.rc_motionpad_8way_small_selector_ott);
                int layoutW = (int) eightwayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_8direction_small_ott);
                int layoutH = (int) eightwayImg.getContext().getResources()
                        .getDimension(R.dimen.rc_8direction_small_ott);
                params.width = layoutW;
                params.height = layoutH;
            }
            params.leftMargin = (int) (keyModel.xaxis * mScreenW);
            params.topMargin = (int) (keyModel.yaxis * mScreenH);
            return this;
        }
    }
}
