/*
 * Builds the on-screen gamepad controls for a key layout and adds them to a FrameLayout. Each key
 * model's integer type selects one of the nested builder classes. The builder's invoke() creates
 * the view, copies tag, rotation, alpha and other key-model values onto it, and fills
 * FrameLayout.LayoutParams. The size comes from dimension resources or from screen ratios, and the
 * margins are the model's fractional x and y times the screen size. The caller must construct the
 * builder and call invoke() before reading its view and params getters, which return null until
 * then. createViewAndAddViewGroup then attaches the listeners suited to that control type and adds
 * the view.
 */
package com.alibaba.cloudgame.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.joystickuikit.CircleIconView;
import com.alibaba.cloudgame.joystickuikit.IClickType;
import com.alibaba.cloudgame.joystickuikit.R;
import com.alibaba.cloudgame.joystickuikit.RcEightwayImg;
import com.alibaba.cloudgame.joystickuikit.RcFivewayImg;
import com.alibaba.cloudgame.joystickuikit.RcLockedMouseView;
import com.alibaba.cloudgame.joystickuikit.RcStickView;
import com.alibaba.cloudgame.joystickuikit.RcTouchPanelView;
import com.alibaba.cloudgame.joystickuikit.RcVirualMouseView;
import com.alibaba.cloudgame.joystickuikit.RightSlideContainerView;
import com.alibaba.cloudgame.joystickuikit.RouletteMenuView;
import com.alibaba.cloudgame.joystickuikit.SkillCircleIconView;
import com.alibaba.cloudgame.joystickuikit.TextViewKey;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.BaseStickViewModel;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.CGImageLoaderProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.IRcInputEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IStickViewConfigFactory;

import java.util.List;

/**
 * Holds no fields of its own. Each control gets a fresh builder object, so building one key never
 * affects another.
 */
public class KeyViewFactory
{

    /**
     * Walks the key model list in list order and builds each entry independently. FrameLayout
     * draws later children above earlier ones, so later entries overlap earlier ones where they
     * intersect. An empty list adds nothing. A null data object or a null list throws
     * NullPointerException before any view is added. Listeners and screen size are passed
     * unchanged to every element.
     */
    public static void fillGamePadContent(CGKeyBoardData data, FrameLayout mRcBackgroundLayer
            , Context mContext, int mScreenW, int mScreenH, IRcKeyEventListener keyEventListener, IRcStickEventListener stickEventListener, IRcMouseEventListener mouseEventListener,
                                          IRcInputEventListener inputEventListener)
    {
        List<CGKeyModel> list = data.getKeyModelList();
        for (CGKeyModel keyModel : list) {
            createViewAndAddViewGroup(keyModel, mRcBackgroundLayer, mContext, mScreenW, mScreenH, keyEventListener, stickEventListener, mouseEventListener, inputEventListener);
        }
    }

    /**
     * Builds one control and adds it to frameLayout, wiring only the listener kinds that control
     * type accepts. Types 2 and 3 get stick and key listeners. Type 6 gets mouse and input
     * listeners, types 7 and 11 get only the mouse listener, type 8 only the stick listener, and
     * type 10 all three. A type with no case, for example 12 or a negative value, matches nothing,
     * so no view is created or added. mContext is not checked here.
     */
    public  static void createViewAndAddViewGroup(CGKeyModel keyModel, FrameLayout frameLayout, Context mContext, int mScreenW, int mScreenH, IRcKeyEventListener keyEventListener, IRcStickEventListener stickEventListener, IRcMouseEventListener mouseEventListener, IRcInputEventListener inputEventListener)
    {
        // Every margin and every ratio-based size is the screen dimension times a fraction. A zero
        // width or height would therefore place or size every control at 0, so the element is
        // skipped silently instead.
        if (keyModel == null || frameLayout == null || mScreenW == 0 || mScreenH == 0 ) {
            return;
        }

        // The case order does not matter in a switch. Case 11 sits between 7 and 8 but is reached
        // only when type equals 11, and each case ends in break so nothing falls through.
        switch (keyModel.type) {
            case 0: // 正常圆形按键
            {
                // Type 0 goes through NewCircleView, which builds the icon-capable circle view
                // rather than the text-only circle view.
                NewCircleView newCircleView = new NewCircleView(keyModel, mContext, mScreenW, mScreenH).invoke();
                CircleIconView circleIconView = newCircleView.getCircleIconView();
                circleIconView.setKeyEventListener(keyEventListener);
                frameLayout.addView(circleIconView, newCircleView.getParams());
            }
            break;
            case 1:
            {
                // Type 1 is the oval text key. Only the key listener is attached because the oval
                // view only reports key presses here.
                OvalView ovalView = new OvalView(keyModel, mContext, mScreenW, mScreenH).invoke();
                TextViewKey textViewKey = ovalView.getTextViewKey();
                textViewKey.setKeyEventListener(keyEventListener);
                frameLayout.addView(textViewKey, ovalView.getParams());
                break;
            }
            case 2:
            // Types 2 and 3 share one builder. StickView.invoke() tells them apart only by the
            // view id it assigns.
            case 3:
            {
                StickView stickView = new StickView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RcStickView stick = stickView.getStick();
                stick.setStickEventListener(stickEventListener);
                stick.setKeyEventListener(keyEventListener);
                frameLayout.addView(stick, stickView.getParams());
                break;
            }
            case 4:
            {
                // The five-way pad picks its big or small image and size from keyModel.size inside
                // DirectionView.
                DirectionView directionView = new DirectionView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RcFivewayImg fivewayImg = directionView.getFivewayImg();
                fivewayImg.setKeyEventListener(keyEventListener);
                frameLayout.addView(fivewayImg, directionView.getParams());
                break;
            }
            case 5:
            {
                // The eight-way pad always uses one fixed square size, whatever keyModel.size
                // holds.
                EightDirectionView eightDirectionView = new EightDirectionView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RcEightwayImg eightwayImg = eightDirectionView.getEightwayImg();
                eightwayImg.setKeyEventListener(keyEventListener);
                frameLayout.addView(eightwayImg, eightDirectionView.getParams());
                break;
            }
            case 6:
            {
                VirualMouseView virualMouseView = new VirualMouseView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RcVirualMouseView mouseView = virualMouseView.getMouseView();
                // This is the only control that receives the input event listener in addition to
                // the mouse listener.
                mouseView.setMouseEventListener(mouseEventListener);
                mouseView.setInputEventListener(inputEventListener);
                frameLayout.addView(mouseView, virualMouseView.getParams());
                break;
            }
            case 7:
            {
                // The touch panel is sized by screen ratios, not by a resource dimension, and gets
                // only the mouse listener.
                TouchPanelView touchPanelView = new TouchPanelView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RcTouchPanelView panelView = touchPanelView.getTouchPanelView();
                panelView.setMouseEventListener(mouseEventListener);
                frameLayout.addView(panelView, touchPanelView.getParams());
                break;
            }
            case 11:
            {
                // Type 11 builds the locked mouse area, which is sized by widthRate and heightRate
                // like the touch panel.
                LockedMouseView lockedMouseView = new LockedMouseView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RcLockedMouseView mouseView = lockedMouseView.getMouseView();
                mouseView.setMouseEventListener(mouseEventListener);
                frameLayout.addView(mouseView, lockedMouseView.getParams());
                break;
            }
            case 8:
            {
                // Type 8 produces a half-screen-wide, full-height slide container that reports
                // through the stick listener only.
                LockedRightView rightView = new LockedRightView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RightSlideContainerView slideView = rightView.getRightView();
                slideView.setStickEventListener(stickEventListener);
                frameLayout.addView(slideView, rightView.getParams());
                break;
            }
            case 9:
            {
                // The roulette menu receives only the key listener. Its menu content is taken from
                // the key model inside RouletteView.
                RouletteView rouletteView = new RouletteView(keyModel, mContext, mScreenW, mScreenH).invoke();
                RouletteMenuView rouletteMenuView = rouletteView.getRouletteMenuView();
                rouletteMenuView.setKeyEventListener(keyEventListener);
                frameLayout.addView(rouletteMenuView, rouletteView.getParams());
                break;
            }

            case 10: {
                SkillFireView skillFireView = new SkillFireView(keyModel, mContext, mScreenW, mScreenH).invoke();
                SkillCircleIconView rcSkillView = skillFireView.getRcSkillView();
                rcSkillView.setKeyEventListener(keyEventListener);
                rcSkillView.setStickEventListener(stickEventListener);
                // The skill view is the only control wired to key, stick and mouse listeners at
                // once.
                rcSkillView.setMouseEventListener(mouseEventListener);

                frameLayout.addView(rcSkillView, skillFireView.getParams());
                break;
            }
        }
    }

    /**
     * Builder for the skill button. The constructor only stores its four inputs. mSkillView and
     * params stay null until invoke() runs, so the getters must be read after it.
     */
    private static class SkillFireView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private SkillCircleIconView mSkillView;
        private FrameLayout.LayoutParams params;

        public SkillFireView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public SkillCircleIconView getRcSkillView() {
            return mSkillView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        /**
         * Configures the view, then fixes its size and position. Example: on a 1920x1080 screen
         * with xaxis 0.25 and yaxis 0.5, leftMargin is 480 and topMargin is 540. The int cast
         * truncates, so xaxis 0.3333 gives 639.936 and a margin of 639.
         */
        public SkillFireView invoke() {
            mSkillView = new SkillCircleIconView(mContext);
            mSkillView.setRotation(keyModel.rotate);
            mSkillView.setKeyModel(keyModel);
            mSkillView.setTag(keyModel);
            mSkillView.setAlpha(keyModel.transparent);
            // The WRAP_CONTENT values are placeholders. Width and height are overwritten with the
            // fixed dimensions near the end of invoke().
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // Every skill view built here gets this same id, whatever the key model holds.
            mSkillView.setId(R.id.rc_stick_fire);

            mSkillView.setStrokeColor(mSkillView.getContext().getResources().getColor(R.color.stroke_color_frame));
            mSkillView.setShadowLayer(mSkillView.getContext().getResources().getColor(R.color.stroke_shader_color_frame));
            // getDimension returns a float pixel value, and the casts truncate it. The result
            // serves both as the view size and as the requested size for the icon load below.
            int textW;
            int textH;
            textW = (int) mContext.getResources().getDimension(R.dimen.rc_left_stick_w);
            textH = (int) mContext.getResources().getDimension(R.dimen.rc_left_stick_h);
            // Title size, subtitle size and background are always the middle-size variants.
            // keyModel.size is not consulted for the skill view.
            mSkillView.setTitleSize(mSkillView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_middle_titleSize));
            mSkillView.setSubtitleSize(mSkillView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_middle_subtitleSize));
            mSkillView.setBgDrawable(mSkillView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_bg));


            // btnType selects the content. 0 shows a title, 1 shows a subtitle and an optional
            // loaded icon, and 2 shows title and subtitle. Any other value leaves text and frame
            // drawable unset.
            if (keyModel.btnType == 0) {
                mSkillView.setTitleText(keyModel.name);
                mSkillView.setFrameDrawable(mSkillView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_frame));
            } else if (keyModel.btnType == 1) {
                mSkillView.setFrameDrawable(mSkillView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_frame_subtitle));
                mSkillView.setSubtitleText(keyModel.subName);

                // The icon is requested only when an image loader service is registered and
                // keyModel.icon is neither null nor zero-length. Otherwise the button shows its
                // subtitle and frame with no icon.
                CGImageLoaderProtocol cgImageLoaderProtocol = CloudGameService.getService( CGImageLoaderProtocol.class);
                if (cgImageLoaderProtocol != null && !TextUtils.isEmpty(keyModel.icon)) {
                    cgImageLoaderProtocol.loadImage(keyModel.icon, textW, textH, true, new CGImageLoaderProtocol.ImageLoadListener() {
                        @Override
                        public void onLoadingSuccess(Drawable drawable) {
                            // The icon is applied only when the loader hands back a drawable. A
                            // null result leaves the view as configured above.
                            if (drawable != null) {
                                mSkillView.setIconDrawable(drawable);
                            }
                        }

                        // A failed load is ignored, so the view keeps no icon and no error is
                        // surfaced.
                        @Override
                        public void onLoadingFail(int error) {

                        }
                    });
                }
            } else if (keyModel.btnType == 2) {
                mSkillView.setTitleText(keyModel.name);
                mSkillView.setSubtitleText(keyModel.subName);
                mSkillView.setFrameDrawable(mSkillView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_frame_subtitle));
            }
            // These assignments replace the WRAP_CONTENT placeholders. The button ends up exactly
            // textW by textH pixels before it is positioned.
            params.width = textW;
            params.height = textH;
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }


    /**
     * Builder for the eight-direction pad. Its view and params are null until invoke() runs.
     * Unlike the five-way pad, it has no size variants.
     */
    private static class EightDirectionView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RcEightwayImg eightwayImg;
        private FrameLayout.LayoutParams params;

        public EightDirectionView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RcEightwayImg getEightwayImg() {
            return eightwayImg;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        /**
         * The key model is applied to the view first, then tag, rotation and alpha. After that, a
         * square size is taken from one dimension resource and the position from the model's
         * fractions.
         */
        public EightDirectionView invoke() {
            eightwayImg = new RcEightwayImg(mContext);
            eightwayImg.applyKeyModel(keyModel);
            eightwayImg.setTag(keyModel);
            eightwayImg.setRotation(keyModel.rotate);
            eightwayImg.setAlpha(keyModel.transparent);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The selector drawable is set after applyKeyModel, so this image is the one the view
            // shows.
            eightwayImg.setImageResource(R.drawable.rc_motionpad_8way_selector);
            int textW;
            int textH;
            // Width and height both come from the same dimension, so the pad is always square.
            textW = (int) eightwayImg.getContext().getResources().getDimension(R.dimen.rc_8direction_big);
            textH = (int) eightwayImg.getContext().getResources().getDimension(R.dimen.rc_8direction_big);
            params.width = textW;
            params.height = textH;
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for the roulette menu. Its view and params are null until invoke() runs.
     */
    private static class RouletteView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RouletteMenuView rouletteMenuView;
        private FrameLayout.LayoutParams params;

        public RouletteView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RouletteMenuView getRouletteMenuView() {
            return rouletteMenuView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        /**
         * The menu model, tag, rotation and alpha come from the key model. The size is a square
         * whose side is the roulette width dimension.
         */
        public RouletteView invoke() {
            rouletteMenuView = new RouletteMenuView(mContext);
            rouletteMenuView.setMenuModel(keyModel);
            rouletteMenuView.setTag(keyModel);
            rouletteMenuView.setRotation(keyModel.rotate);
            rouletteMenuView.setAlpha(keyModel.transparent);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            int textW;
            int textH;
            textW = (int) rouletteMenuView.getContext().getResources().getDimension(R.dimen.rc_roulette_wid);
            // Height copies the width, so the roulette area is always square.
            textH = textW;
            params.width = textW;
            params.height = textH;
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for the touch panel. Unlike the resource-sized builders, it applies no rotation or
     * alpha to the view.
     */
    private static class TouchPanelView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RcTouchPanelView touchPanelView;
        private FrameLayout.LayoutParams params;

        public TouchPanelView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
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
            touchPanelView = new RcTouchPanelView(mContext);
            touchPanelView.setTag(keyModel);
            // The view receives the raw ratios in addition to the pixel size computed next.
            touchPanelView.setRatio(keyModel.widthRate, keyModel.heightRate);
            // Example: widthRate 0.5 and heightRate 0.25 on a 1920x1080 screen give a 960x270
            // panel. Truncation means a ratio of 0.3333 on 1080 yields 359, not 360.
            int width = (int) (mScreenW * keyModel.widthRate);
            int height = (int) (mScreenH * keyModel.heightRate);
            params = new FrameLayout.LayoutParams(width,
                    height);
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for the slide container used by type 8. It sets alpha, id and tag but does not pass
     * the key model to the view beyond its tag, and it applies no rotation.
     */
    public static class LockedRightView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RightSlideContainerView slideView;
        private FrameLayout.LayoutParams params;

        public LockedRightView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RightSlideContainerView getRightView() {
            return slideView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public LockedRightView invoke() {
            slideView = new RightSlideContainerView(mContext);
            slideView.setAlpha(keyModel.transparent);
            slideView.setId(R.id.rc_stick_right_slide_test);
            slideView.setTag(keyModel);

            // The width is half the screen width truncated, so 1921 gives 960. The height is the
            // full screen height. Because topMargin is added on top of that height, any nonzero
            // yaxis places part of the container below mScreenH.
            int width = (int) (mScreenW * 0.5f);
            int height = mScreenH;
            params = new FrameLayout.LayoutParams(width,
                    height);
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for the locked mouse area. The full key model goes to the view through setData as
     * well as through the tag. No rotation is applied.
     */
    public static class LockedMouseView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RcLockedMouseView mouseView;
        private FrameLayout.LayoutParams params;

        public LockedMouseView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RcLockedMouseView getMouseView() {
            return mouseView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public LockedMouseView invoke() {
            mouseView = new RcLockedMouseView(mContext);
            mouseView.setAlpha(keyModel.transparent);
            mouseView.setTag(keyModel);
            mouseView.setData(keyModel);

            // Sized by the model's ratios of the screen, the same way as the touch panel. For
            // example, widthRate 1.0 and heightRate 1.0 cover the whole screen.
            int width = (int) (mScreenW * keyModel.widthRate);
            int height = (int) (mScreenH * keyModel.heightRate);
            params = new FrameLayout.LayoutParams(width,
                    height);
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for the virtual mouse area. It is sized and positioned exactly like the touch panel,
     * and it also passes the ratios to the view through setRatio.
     */
    private static class VirualMouseView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RcVirualMouseView mouseView;
        private FrameLayout.LayoutParams params;

        public VirualMouseView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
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
            mouseView = new RcVirualMouseView(mContext);
            mouseView.setTag(keyModel);
            mouseView.setRatio(keyModel.widthRate, keyModel.heightRate);
            // Width and height are each the screen dimension times its ratio, truncated toward
            // zero.
            int width = (int) (mScreenW * keyModel.widthRate);
            int height = (int) (mScreenH * keyModel.heightRate);
            params = new FrameLayout.LayoutParams(width,
                    height);
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for the five-direction pad. Its view and params are null until invoke() runs.
     */
    private static class DirectionView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RcFivewayImg fivewayImg;
        private FrameLayout.LayoutParams params;

        public DirectionView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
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
            fivewayImg = new RcFivewayImg(mContext);
            fivewayImg.applyKeyModel(keyModel);
            fivewayImg.setTag(keyModel);
            fivewayImg.setRotation(keyModel.rotate);
            fivewayImg.setAlpha(keyModel.transparent);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only size 2 selects the big image and dimension. Sizes 0 and 1, and any other value,
            // fall into the small branch.
            if (keyModel.size == 2) {
                fivewayImg.setImageResource(R.drawable.rc_motionpad_5way_selector);
                int textW;
                int textH;
                textW = (int) fivewayImg.getContext().getResources().getDimension(R.dimen.rc_direction_big);
                textH = (int) fivewayImg.getContext().getResources().getDimension(R.dimen.rc_direction_big);
                params.width = textW;
                params.height = textH;
            } else {
                fivewayImg.setImageResource(R.drawable.rc_motionpad_5way_small_selector);
                int textW;
                int textH;
                textW = (int) fivewayImg.getContext().getResources().getDimension(R.dimen.rc_direction_small);
                textH = (int) fivewayImg.getContext().getResources().getDimension(R.dimen.rc_direction_small);
                params.width = textW;
                params.height = textH;
            }
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for a right-side slide container. It has the same half-width, full-height geometry
     * as LockedRightView. It differs in the view id it sets and in passing the key model to the
     * view through applyKeyModel.
     */
    public static class SlideStickView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RightSlideContainerView slideView;
        private FrameLayout.LayoutParams params;

        public SlideStickView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public RightSlideContainerView getSlideView() {
            return slideView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public SlideStickView invoke() {
            slideView = new RightSlideContainerView(mContext);
            slideView.setTag(keyModel);
            slideView.setAlpha(keyModel.transparent);
            slideView.setId(R.id.rc_stick_right_slide);
            slideView.applyKeyModel(keyModel);

            // Half the screen width, truncated, with the full screen height. Position comes from
            // the model's fractions.
            int width = (int) (mScreenW * 0.5f);
            int height = mScreenH;
            params = new FrameLayout.LayoutParams(width,
                    height);
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }


    /**
     * Builder for the analog stick used by types 2 and 3. Its view and params are null until
     * invoke() runs.
     */
    public static class StickView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private RcStickView stick;
        private FrameLayout.LayoutParams params;

        public StickView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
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
            stick = new RcStickView(mContext);

            // An optional stick config factory, looked up from the service registry, can supply a
            // config model for the stick. The lookup happens on every invoke(), so each stick gets
            // its own model.
            IStickViewConfigFactory lottieStickFactory = CloudGameService.getService(IStickViewConfigFactory.class);
            if (lottieStickFactory != null) {
                Log.e("StickView","create lottie ");
                BaseStickViewModel stickViewModel = lottieStickFactory.createView(mContext);
                stick.setStickConfigModel(stickViewModel);
                // The model's alpha is applied only when there is no config model or when
                // isShowOutside() is false. When isShowOutside() is true, the view keeps its
                // default alpha of 1.
                if (stickViewModel == null || !stickViewModel.isShowOutside()) {
                    stick.setAlpha(keyModel.transparent);
                }
            } else {
                // With no factory registered, the stick is configured from the key model alone and
                // always takes the model's transparency.
                Log.e("StickView","create lottie null ");
                stick.setAlpha(keyModel.transparent);
            }
            stick.setRotation(keyModel.rotate);
            stick.setTag(keyModel);
            stick.initKeyModel(keyModel);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Type 2 gets the left-stick id. Any other type, which from the switch can only be 3,
            // gets the right-stick id.
            stick.setId((keyModel.type == 2) ? R.id.rc_stick_left : R.id.rc_stick_right);
            int textW;
            int textH;

            // Both left and right sticks use the left-stick dimensions, so they are always the
            // same size.
            textW = (int) mContext.getResources().getDimension(R.dimen.rc_left_stick_w);
            textH = (int) mContext.getResources().getDimension(R.dimen.rc_left_stick_h);
            params.width = textW;
            params.height = textH;

            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            return this;
        }
    }

    /**
     * Builder for the oval text key. Its view and params are null until invoke() runs.
     */
    private static class OvalView {
        private CGKeyModel keyModel;
        private Context mContext;
        private int mScreenW;
        private int mScreenH;
        private TextViewKey textViewKey;
        private FrameLayout.LayoutParams params;

        public OvalView(CGKeyModel keyModel, Context mContext, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.mContext = mContext;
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
            textViewKey = new TextViewKey(mContext);
            textViewKey.setName(keyModel.name);
            textViewKey.setTag(keyModel);
            // clickType is applied only when the view implements IClickType.
            if (textViewKey instanceof IClickType) {
                textViewKey.setClickType(keyModel.clickType);
            }
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The zero defaults matter when size is neither 0 nor 2, for example 1. Then params
            // stay WRAP_CONTENT, no style or background is applied, and setActive receives 0 for
            // both values.
            int textW = 0, textH = 0;
            int activeW = 0, activeH = 0;
            // Each size branch reads four dimensions. Two set the view's own size, and two set the
            // active size passed to setActive below.
            if (keyModel.size == 2) {
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_big_w);
                textH = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_big_h);
                activeW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_big_active_w);
                activeH = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_big_active_h);
                params.width = textW;
                params.height = textH;
                textViewKey.setStyle(R.style.Key_Oval_big);
                textViewKey.setBackgroundResource(R.drawable.ic_oval_big_selector);
            } else if (keyModel.size == 0) {
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_small_w);
                textH = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_small_h);
                activeW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_small_active_w);
                activeH = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_oval_small_active_h);
                params.width = textW;
                params.height = textH;
                textViewKey.setStyle(R.style.Key_Oval_small);
                textViewKey.setBackgroundResource(R.drawable.ic_oval_small_selector);
            }
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            textViewKey.setRotation(keyModel.rotate);
            // Rotation, active size and alpha are applied after layout sizing. For an unhandled
            // size, the active size is 0x0.
            textViewKey.setActive(activeW, activeH);
            textViewKey.setAlpha(keyModel.transparent);
            return this;
        }
    }

    /**
     * Builder for a text-only circle key with small, middle and big variants. Inside invoke(),
     * textW is reused: it first holds the outer size and then the text width.
     */
    private static class CircleView {
        private CGKeyModel keyModel;
        private Context context;
        private int mScreenW;
        private int mScreenH;
        private TextViewKey textViewKey;
        private FrameLayout.LayoutParams params;

        public CircleView(CGKeyModel keyModel, Context context, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.context = context;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public TextViewKey getTextViewKey() {
            return textViewKey;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public CircleView invoke() {
            textViewKey = new TextViewKey(context);
            textViewKey.setName(keyModel.name);
            textViewKey.setTag(keyModel);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            int textW = 0, textH = 0;
            int activeW = 0, activeH = 0;
            // Size 2 selects the big variant and size 1 the middle one. Every other value,
            // including 0 and anything out of range, gets the small variant in the else branch.
            if (keyModel.size == 2) {
                textViewKey.setStyle(R.style.Key_Circle_big);
                textViewKey.setBackgroundResource(R.drawable.ic_circle_big_selector);
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_big);
                textH = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_big);
                params.width = textW;
                params.height = textH;
                // params.width has already captured the outer size, so textW can be reassigned
                // here to the text width passed to setTextWid. Active width and height come from
                // one dimension, so the active area is square.
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_big_txt_w);
                activeW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_big_active);
                activeH = activeW;
            } else if (keyModel.size == 1) {
                textViewKey.setStyle(R.style.Key_Circle_middle);
                textViewKey.setBackgroundResource(R.drawable.ic_circle_middle_selector);
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_middle);
                textH = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_middle);
                params.width = textW;
                params.height = textH;
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_middle_txt_w);
                activeW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_middle_active);
                activeH = activeW;
            } else {
                textViewKey.setStyle(R.style.Key_Circle_small);
                textViewKey.setBackgroundResource(R.drawable.ic_circle_small_selector);
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_small);
                textH = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_small);
                params.width = textW;
                params.height = textH;
                textW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_small_txt_w);
                activeW = (int) textViewKey.getContext().getResources().getDimension(R.dimen.rc_circle_small_active);
                activeH = activeW;
            }
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            // textW now holds the text width from the chosen branch, not the outer size that went
            // into params.
            textViewKey.setTextWid(textW);
            textViewKey.setActive(activeW, activeH);
            textViewKey.setRotation(keyModel.rotate);
            textViewKey.setAlpha(keyModel.transparent);
            return this;
        }
    }

    /**
     * Builder for the circle key with title, subtitle and optional icon. Its view and params are
     * null until invoke() runs. A size then a content pass determines the look, and the key name
     * can assign a fixed id.
     */
    private static class NewCircleView {
        private CGKeyModel keyModel;
        private Context context;
        private int mScreenW;
        private int mScreenH;
        private CircleIconView mCircleIconView;
        private FrameLayout.LayoutParams params;

        public NewCircleView(CGKeyModel keyModel, Context context, int mScreenW, int mScreenH) {
            this.keyModel = keyModel;
            this.context = context;
            this.mScreenW = mScreenW;
            this.mScreenH = mScreenH;
        }

        public CircleIconView getCircleIconView() {
            return mCircleIconView;
        }

        public FrameLayout.LayoutParams getParams() {
            return params;
        }

        public NewCircleView invoke() {
            mCircleIconView = new CircleIconView(context);
            mCircleIconView.setTag(keyModel);
            mCircleIconView.setStrokeColor(mCircleIconView.getContext().getResources().getColor(R.color.stroke_color_frame));
            mCircleIconView.setShadowLayer(mCircleIconView.getContext().getResources().getColor(R.color.stroke_shader_color_frame));
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            int textW = 0, textH = 0;
            // As in the oval key, clickType is applied only through IClickType.
            if (mCircleIconView instanceof IClickType) {
                mCircleIconView.setClickType(keyModel.clickType);
            }
            // Each size branch sets the same four things: square side, title size, subtitle size
            // and background. Size 2 is big, size 1 is middle, and every other value falls to the
            // small variant.
            if (keyModel.size == 2) {
                textW = (int) mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_big);
                textH = textW;
                mCircleIconView.setTitleSize(mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_big_titleSize));
                mCircleIconView.setSubtitleSize(mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_big_subtitleSize));
                params.width = textW;
                params.height = textH;
                mCircleIconView.setBgDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_big_circle_bg));
            } else if (keyModel.size == 1) {
                textW = (int) mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_middle);
                textH = textW;
                mCircleIconView.setTitleSize(mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_middle_titleSize));
                mCircleIconView.setSubtitleSize(mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_middle_subtitleSize));
                mCircleIconView.setBgDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_bg));
                params.width = textW;
                params.height = textH;
            } else {
                textW = (int) mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_small);
                textH = textW;
                mCircleIconView.setBgDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_small_circle_bg));
                mCircleIconView.setTitleSize(mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_small_titleSize));
                mCircleIconView.setSubtitleSize(mCircleIconView.getContext().getResources().getDimension(R.dimen.rc_icon_circle_small_subtitleSize));
                params.width = textW;
                params.height = textH;
            }

            // The frame drawable depends on both btnType and size. The inner checks test size 0
            // explicitly, so a size outside 0 to 2 gets the small dimensions from above but no
            // frame at all. For example, size 3 with btnType 0 yields a small titled circle
            // without a frame.
            if (keyModel.btnType == 0) {
                mCircleIconView.setTitleText(keyModel.name);
                if (keyModel.size == 2) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_big_circle_frame));
                } else if (keyModel.size == 1) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_frame));
                } else if (keyModel.size == 0) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_small_circle_frame));
                }
            } else if (keyModel.btnType == 1) {
                if (keyModel.size == 2) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_big_circle_frame_subtitle));
                } else if (keyModel.size == 1) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_frame_subtitle));
                } else if (keyModel.size == 0) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_small_circle_frame_subtitle));
                }
                mCircleIconView.setSubtitleText(keyModel.subName);
                // The icon is requested at the final square size already stored in params. It is
                // loaded only when a loader is registered and the icon string is neither null nor
                // zero-length.
                CGImageLoaderProtocol cgImageLoaderProtocol = CloudGameService.getService( CGImageLoaderProtocol.class);
                if (cgImageLoaderProtocol != null && !TextUtils.isEmpty(keyModel.icon)) {
                    cgImageLoaderProtocol.loadImage(keyModel.icon, params.width, params.height, true, new CGImageLoaderProtocol.ImageLoadListener() {
                        @Override
                        public void onLoadingSuccess(Drawable drawable) {
                            // The icon is set only for a non-null drawable. A failed load is
                            // ignored below, leaving just the subtitle and frame.
                            if (drawable != null) {
                                mCircleIconView.setIconDrawable(drawable);
                            }

                        }

                        @Override
                        public void onLoadingFail(int error) {

                        }
                    });
                }
            } else if (keyModel.btnType == 2) {
                mCircleIconView.setTitleText(keyModel.name);
                mCircleIconView.setSubtitleText(keyModel.subName);
                if (keyModel.size == 2) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_big_circle_frame_subtitle));
                } else if (keyModel.size == 1) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_middle_circle_frame_subtitle));
                } else if (keyModel.size == 0) {
                    mCircleIconView.setFrameDrawable(mCircleIconView.getContext().getResources().getDrawable(R.drawable.ic_small_circle_frame_subtitle));
                }
            }

            // TextUtils.equals compares case-sensitively and returns false when only one side is
            // null. Only names exactly A, B, X or Y receive a dedicated id, and other names, such
            // as a lower-case a, keep the view's default id.
            if (TextUtils.equals(keyModel.name, "A")) {
                mCircleIconView.setId(R.id.rc_circle_A);
            } else if (TextUtils.equals(keyModel.name, "B")) {
                mCircleIconView.setId(R.id.rc_circle_B);
            } else if (TextUtils.equals(keyModel.name, "X")) {
                mCircleIconView.setId(R.id.rc_circle_X);
            } else if (TextUtils.equals(keyModel.name, "Y")) {
                mCircleIconView.setId(R.id.rc_circle_Y);
            }

            // Position is applied last, from the model's fractions of the screen. For example,
            // xaxis 0.8 on a width of 2400 gives a leftMargin of 1920.
            params.leftMargin = (int) (mScreenW * keyModel.xaxis);
            params.topMargin = (int) (mScreenH * keyModel.yaxis);
            mCircleIconView.setRotation(keyModel.rotate);
            mCircleIconView.setAlpha(keyModel.transparent);
            return this;
        }
    }
}
