/*
 * Adds one ImageView child to the eight-way stick view and shows the stick's direction through
 * drawable states. Each state change reported to onStateChanged sets the image's state to the
 * triggered state, so a state-list image can show a different picture for each direction.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 提供带固定图片的摇杆
 */
public class RcEightwayImg extends RcEightwayView {
    private int imageResId;
    private ImageView imageView;

    public RcEightwayImg(Context context) {
        this(context, null);
    }

    public RcEightwayImg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RcEightwayImg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RcEightwayImg);
            // -1 marks no image; only positive ids are applied.
            imageResId = a.getResourceId(R.styleable.RcEightwayImg_eightway_img, -1);
            a.recycle();
        } else {
            imageResId = -1;
        }

        ImageView imageView = new ImageView(getContext());
        addView(imageView);
        this.imageView = (ImageView) getChildAt(0);
        if (imageResId > 0) {
            setImageResource(imageResId);
        }
    }

    public void setImageResource(int imageResId) {
        this.imageResId = imageResId;
        if (this.imageResId > 0) {
            imageView.setImageResource(imageResId);
            // Each newly set image starts in the normal state.
            setImgWay(R.attr.state_8way_normal);
        }
    }

    public void setImgWay(int imgWay) {
        if (imageView != null) {
            // With merge false, this one state replaces the image's whole extra state set instead
            // of being added to it.
            imageView.setImageState(new int[]{imgWay}, false);
        }
    }

    @Override
    protected void onStateChanged(int state, int triggeredState) {
        super.onStateChanged(state, triggeredState);
        setImgWay(triggeredState);
    }

}
