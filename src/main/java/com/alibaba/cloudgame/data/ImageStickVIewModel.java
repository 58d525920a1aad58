/*
 * Supplies a stick knob as one 36 dp ImageView whose background swaps between a normal and a
 * pressed circle drawable. The view is built in the constructor, attached with addViewToContainer,
 * centred with initDefaultPosisiton, and then moved by updateWheelPos. updateWheelPos shows the
 * pressed look while touched and shifts the view by translation, so the centred margins stay its
 * resting position.
 */
package com.alibaba.cloudgame.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.cloudgame.joystickuikit.CircleIconView;
import com.alibaba.cloudgame.joystickuikit.R;
import com.alibaba.cloudgame.service.model.gamepad.BaseStickViewModel;

import java.io.Serializable;

public class ImageStickVIewModel extends BaseStickViewModel implements Serializable {
	View defaultView;
	private Drawable mPressDrawable;
	private Drawable mDefaultDrawable;
	private Drawable mCurrendCircleDrawable;
	private Drawable mBgBackGround;
	public FrameLayout.LayoutParams params;
	public ImageStickVIewModel(Context context){
		ImageView imageView = new ImageView(context);

		mPressDrawable = context.getResources().getDrawable(R.drawable.stick_big_circle_press);
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.stick_big_circle_normal);

		defaultView = imageView;
		// Starts in the normal look; updateWheelPos compares against this reference to tell which
		// look is current.
		mCurrendCircleDrawable = mDefaultDrawable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			defaultView.setBackground(mCurrendCircleDrawable);
		} else {
			defaultView.setBackgroundDrawable(mCurrendCircleDrawable);
		}

		mBgBackGround = context.getResources().getDrawable(R.drawable.ic_stick_default_selector);
		// Square side in pixels; at density 2.0 each side is 72 px.
		params = new FrameLayout.LayoutParams(
				CircleIconView.dpToPx(context,36.0f),
				CircleIconView.dpToPx(context,36.0f));
	}

	@Override
	public void addViewToContainer(FrameLayout container) {
		container.addView(defaultView, params);
	}

	@Override
	public void initDefaultPosisiton(int centreWidth, int centreHeight) {
		// The cast reads the params set by addViewToContainer, so that call must come first.
		// Example: a 200 px wide area and a 72 px knob give leftMargin (200 - 72) / 2 = 64.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) defaultView.getLayoutParams();
		lp.leftMargin = (centreWidth - lp.width) / 2;
		lp.topMargin = (centreHeight - lp.height) / 2;
		defaultView.setLayoutParams(lp);
	}

	public void onDetachedFromWindow() {
	}

	@Override
	public void updateWheelPos(boolean isTouching, int offsetX, int offsetY) {
		// The reference checks change the background only when the knob switches between touched
		// and released, not on every move.
		if(isTouching){
			if(mCurrendCircleDrawable != mPressDrawable){
				mCurrendCircleDrawable = mPressDrawable;
				defaultView.setBackground(mCurrendCircleDrawable);
			}
		}else{
			if(mCurrendCircleDrawable !=  mDefaultDrawable){
				mCurrendCircleDrawable = mDefaultDrawable;
				defaultView.setBackground(mCurrendCircleDrawable);
			}
		}
		// Offsets are added on top of the centred margins, so (0, 0) returns the knob to the
		// centre.
		defaultView.setTranslationX(offsetX);
		defaultView.setTranslationY(offsetY);
	}

	@Override
	public Drawable getBgDrawable() {
		return mBgBackGround;
	}
}
