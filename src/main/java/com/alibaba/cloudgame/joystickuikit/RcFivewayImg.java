/*
 * Adds an image child to the five-way pad and mirrors each pad state onto it: the state attribute
 * passed to onStateChanged becomes the image's drawable state, so a state-list image can show the
 * pressed direction. The image comes from the fiveway_img attribute or setImageResource, and each
 * newly set image starts in the normal state.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RcFivewayImg extends RcFivewayView {

    private int imageRes;
    private ImageView imageView;

    public RcFivewayImg(Context context) {
        this(context, null);
    }

    public RcFivewayImg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RcFivewayImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RcFivewayImg);
            imageRes = a.getResourceId(R.styleable.RcFivewayImg_fiveway_img, -1);
            a.recycle();
        } else {
            // -1 fails the positive check below, so no image is loaded.
            imageRes = -1;
        }
        // Added during construction, before any inflated children, so index 0 is this image.
        addView(new ImageView(getContext()));
        imageView = (ImageView) getChildAt(0);
        if (imageRes > 0) {
            setImageResource(imageRes);
        }
    }

    public void setImageResource(int res){
        imageRes=res;
        if(imageRes>0){
            imageView.setImageResource(imageRes);
            setImgWay(R.attr.state_5way_normal);
        }
    }

    public void setImgWay(int value){
        if(imageView!=null){
            int[] states=new int[]{value};

            // Replaces the image's drawable state with the single given attribute instead of
            // merging it.
            imageView.setImageState(states,false);
        }
    }

    @Override
    protected void onStateChanged(int oldState, int newState) {
        super.onStateChanged(oldState, newState);
        setImgWay(newState);
    }
}
