/*
 * A key container that inflates a text layout into itself and keeps its TextView. The container
 * starts with a fixed gray background, and setters change the label, width, active size and text
 * style.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextViewKey extends RcKeyContainer {

    private Context context;
    TextView textView;
    private View rootView;

    public TextViewKey(Context context) {
        // The shorter constructors pass null attributes and a zero style into the three-argument
        // one, so init always runs once.
        this(context,null);
    }

    public TextViewKey(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TextViewKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        setBackgroundColor(context.getResources().getColor(R.color.joystick_uikit_color_8E8E93));
    }

    private void init() {
        // Passing this as the parent attaches the inflated layout to the container, so rootView is
        // the container itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.text_key_layout, this);
        textView = rootView.findViewById(R.id.rotate_textview);
    }

    /**
     * Casting to FrameLayout.LayoutParams requires the text view's parent in the layout to be a
     * FrameLayout; the text stays centered at the new width.
     */
    public void setTextWid(int wid) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
        lp.width = wid;
        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
    }

    public void setActive(int wid, int hei) {
        setActiveW(wid);
        setActiveH(hei);
    }

    public void setName(String name) {
        if (textView!=null){
            textView.setText(name);
        }
    }

    public void setStyle(int style) {
        if (null != textView) {
            // Below API 23 only the Context overload of setTextAppearance exists, so the branch
            // picks the overload for the running platform.
            if (Build.VERSION.SDK_INT < 23) {
                textView.setTextAppearance(context,style);
            } else {
                textView.setTextAppearance(style);
            }
        }
    }
}
