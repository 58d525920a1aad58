/*
 * Stands in for Toast.makeText. In plugin mode the toast is built from the host Application and
 * the given context is ignored; otherwise the call passes straight through.
 */
package com.calbetra.agileplugin.redirect;

import android.content.Context;
import android.content.res.Resources;

public class Toast {

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        if (Redirect.isPluginMode()) {
            return android.widget.Toast.makeText(Redirect.getHostApplication(), text,
                    duration);
        } else {
            return android.widget.Toast.makeText(context, text, duration);
        }
    }

    /**
     * In plugin mode the resource id is resolved against the host application's resources, so an
     * id missing there throws Resources.NotFoundException.
     */
    public static android.widget.Toast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        if (Redirect.isPluginMode()) {
            return android.widget.Toast.makeText(Redirect.getHostApplication(), resId, duration);
        } else {
            return android.widget.Toast.makeText(context, resId, duration);
        }
    }
}
