/*
 * Shortcuts that build and show a two-button CGDialog and return it, with the left text and click
 * handler as the cancel button and the right ones as the confirm button.
 */
package com.alibaba.cloudgame.joystick.ui.widget;

import android.content.Context;
import android.view.View;

public class CGDiaglogUtil {


    /**
     * Short form that passes false for both isCancelable and isCancelOutside.
     */
    public static CGDialog showDoubleAlertDialog(Context context, boolean isGame, Integer drawableId, String title, String message, String leftText, View.OnClickListener leftClick, String rightText, View.OnClickListener rightClick) {
        return showDoubleAlertDialog(context, isGame, drawableId, title, message, leftText, leftClick, rightText, rightClick, false, false);
    }


    /**
     * drawableId is an Integer and goes straight to setDrawableId, so a null is passed on
     * unchanged.
     */
    public static CGDialog showDoubleAlertDialog(Context context, boolean isGame, Integer drawableId, String title, String message, String leftText, View.OnClickListener leftClick, String rightText, View.OnClickListener rightClick, boolean isCancelable, boolean isCancelOutside) {
        return new CGDialog.Builder(context).
                setCancelable(isCancelable).setCanceledOnTouchOutside(isCancelOutside).
                setSingleStyle(false).
                setIsGame(isGame).
                setDrawableId(drawableId).
                setTitle(title).
                setMessage(message).
                setCancleButton(leftText, leftClick).
                setConfirmButton(rightText, rightClick).show();
    }
}
