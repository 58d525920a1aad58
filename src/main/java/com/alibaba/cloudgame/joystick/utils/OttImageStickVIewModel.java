/*
 * Shows a joystick as one ImageView whose background switches between a default and a pressed
 * drawable. The constructor builds the view and its size; addViewToContainer must run before
 * initDefaultPosisiton, which reads back the layout params that adding the view sets and centers
 * it in the container. updateWheelPos then moves it by translation from that centered spot. The
 * background drawable is only stored and handed out by getBgDrawable.
 */
package com.alibaba.cloudgame.joystick.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.cloudgame.service.model.gamepad.BaseStickViewModel;

public class OttImageStickVIewModel extends BaseStickViewModel {

    View defaultView;

    /**
     * The drawable now on the view, compared by reference so setBackground runs only when the
     * pressed state actually changes.
     */
    private Drawable mCurrendCircleDrawable;
    private Drawable mDefaultDrawable;
    private Drawable mPressDrawable;
    private Drawable mBgBackGround;

    /**
     * Holds the width and height given to the constructor and is applied to the view when it is
     * added to the container.
     */
    public FrameLayout.LayoutParams params;

    public OttImageStickVIewModel(Context context, int width, int height, Drawable defaultDrawable, Drawable pressDrawable, Drawable bgBackGround) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mDefaultDrawable = defaultDrawable;
        mPressDrawable = pressDrawable;
        defaultView = imageView;
        mCurrendCircleDrawable = mDefaultDrawable;
        defaultView.setBackground(mCurrendCircleDrawable);//设置背景
        mBgBackGround = bgBackGround;

        params = new FrameLayout.LayoutParams(width, height);

    }

    @Override
    public void addViewToContainer(FrameLayout container) {
        container.addView(defaultView, params);
    }

    @Override
    public void initDefaultPosisiton(int containerWidth, int containerHeight) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) defaultView.getLayoutParams();
        // Centers the view: a container 1080 wide and a view 200 wide give leftMargin (1080 - 200)
        // / 2 = 440.
        layoutParams.leftMargin = (containerWidth - layoutParams.width) / 2;
        layoutParams.topMargin = (containerHeight - layoutParams.height) / 2;
        defaultView.setLayoutParams(layoutParams);
    }

    @Override
    public void updateWheelPos(boolean isDown, int x, int y) {
        if (isDown) {
            if (mCurrendCircleDrawable != mPressDrawable){
                mCurrendCircleDrawable  = mPressDrawable;
                defaultView.setBackground(mCurrendCircleDrawable);
            }
        } else {
            if (mCurrendCircleDrawable != mDefaultDrawable){
                mCurrendCircleDrawable = mDefaultDrawable;
                defaultView.setBackground(mCurrendCircleDrawable);
            }
        }
        // x and y are offsets added to the centered margin position, not absolute container
        // coordinates.
        defaultView.setTranslationX(x);
        defaultView.setTranslationY(y);
    }

    @Override
    public Drawable getBgDrawable() {
        return mBgBackGround;
    }

    public void onDetachedFromWindow() {

    }
}
