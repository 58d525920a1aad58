/*
 * A key whose active touch area is scaled by the rckey_ctiveratio attribute, defaulting to 1; a
 * key built without attributes keeps the container's 1.0.
 */
package com.alibaba.cloudgame.joystickuikit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class RcKey extends RcKeyContainer {


    public RcKey(Context context) {
        super(context);
        readAttributes(null);
    }

    public RcKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public RcKey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RcKey);
            activeRatio = a.getFloat(R.styleable.RcKey_rckey_ctiveratio, 1);
            a.recycle();
        }
    }
}
