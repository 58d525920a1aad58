/*
 * Shows short messages as one reused, custom-styled Toast and cancels toasts from any thread.
 * postToast moves to the main thread, through the Activity or through a Handler on the context's
 * main looper, and runs a ToastRunnable there. On first use that runnable builds the shared
 * currentToast; on later posts it only swaps the text and duration before showing it again. The
 * static currentToast is also read by cancelCurrentToast, which cancels it on the main thread and
 * posts there when called from another thread.
 */
package com.alibaba.cloudgame.joystick.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class CGToastUtil {

    /**
     * The one Toast reused by every post. ToastRunnable creates it lazily on the main thread, and
     * this class never sets it back to null, so after the first post cancelCurrentToast always has
     * a toast to cancel.
     */
    private static Toast currentToast;

    /**
     * 显示Toast
     */
    public static void showToast(Toast toast) {
        // A null toast is ignored; unlike postToast, show is called on the caller's own thread.
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * 自定义Toast
     */
    public static void postToast(final Context context, final CharSequence text, final int duration) {
        // A null context returns before any runnable is created, so nothing is shown.
        if (context == null) {
            return;
        }
        ToastRunnable toastRunnable = new ToastRunnable(context, text, duration);
        // An Activity runs the toast on its UI thread, at once if already there, and a finishing
        // Activity drops the message silently. Any other context posts to its main looper, so the
        // toast appears later and never synchronously.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(toastRunnable);
            }
        } else {
            new Handler(context.getMainLooper()).post(toastRunnable);
        }
    }

    /**
     * Shorthand for postToast with Toast.LENGTH_SHORT as the duration.
     */
    public static void postToastDefault(final Context context, final CharSequence text) {
        postToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 取消Toast
     */
    public static void cancelToast(final Toast toast) {
        if (toast == null) {
            return;
        }
        // Toast.cancel is called on the main thread. When the caller is already there it runs
        // directly; otherwise it goes through a Handler post and happens after this method
        // returns.
        Looper mainLooper = Looper.getMainLooper();
        Thread currentThread = Thread.currentThread();
        if (mainLooper.getThread() == currentThread) {
            toast.cancel();
        } else {
            Handler handler = new Handler(mainLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            });
        }
    }

    public static void cancelCurrentToast() {
        // The null check runs on the caller's thread, so if no ToastRunnable has run yet there is
        // nothing to cancel.
        if (currentToast == null) {
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        Thread currentThread = Thread.currentThread();
        if (mainLooper.getThread() == currentThread) {
            currentToast.cancel();
        } else {
            Handler handler = new Handler(mainLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the posted task runs, so this cancels whatever toast
                    // is shared at that moment.
                    currentToast.cancel();
                }
            });
        }
    }

    /**
     * 收集当前线程中从 printStack 开始的堆栈信息
     */
    private static void collectStackTrace() {
        StringBuilder exceptionBuilder = new StringBuilder();
        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        if (allStackTraces != null) {
            StackTraceElement[] stackTrace = allStackTraces.get(Thread.currentThread());
            if (stackTrace != null) {
                for (StackTraceElement info : stackTrace) {
                    if (info.toString().contains("printStack") || exceptionBuilder.toString().contains("printStack")) {
                        exceptionBuilder.append(info.toString() + "\n");
                    }
                }
                String stackString = exceptionBuilder.toString();
                String[] spilts = stackString.split("\n");
                String className = "";
                if (spilts != null && spilts.length > 1) {
                    className = spilts[1];
                }

                Map<String, String> exceptionTypeInfo = new HashMap<>(16);
                exceptionTypeInfo.put("exception", exceptionBuilder.toString());
            }
        }
    }

    /**
     * 判断是否为 Android 7.0 或 7.1
     */
    private static boolean isNougatVersion() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.N;
    }

    /**
     * Carries one post's context, text and duration to the main thread, where run creates or
     * updates the shared toast.
     */
    private static class ToastRunnable implements Runnable {

        private Context context;
        private CharSequence text;
        private int duration;

        public ToastRunnable(Context context, CharSequence text, int duration) {
            this.context = context;
            this.text = text;
            this.duration = duration;
        }

        @Override
        public void run() {
            // The first run builds the styled toast. Later runs keep its view and replace only the
            // text, and only while that view is still a TextView, so the styling is built once.
            if (currentToast == null) {
                currentToast = createToast(context, text);
                currentToast.setDuration(duration);
            } else {
                View view = currentToast.getView();
                if (view instanceof TextView) {
                    ((TextView) view).setText(text);
                }
                currentToast.setDuration(duration);
            }
            // Both paths end here, so each post shows the same Toast object again with the latest
            // text and duration.
            currentToast.show();
        }

        /**
         * Builds a centered Toast whose view is a white, 14sp TextView of at most two lines that
         * ends in an ellipsis, on a rounded translucent background. The toast and the view are
         * created from the application context, not from the passed one.
         */
        private Toast createToast(Context context, CharSequence text) {
            final Toast toast = new Toast(context.getApplicationContext());
            final TextView textView = new TextView(context.getApplicationContext());
            textView.setText(text);
            textView.setTextColor(0xffffffff);
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setBackground(createBackGroud(context.getApplicationContext()));
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Padding is 20dp horizontal and 9dp vertical, and the width stays between 150dp and
            // 275dp. At density 2.0 that gives 40px and 18px padding and a 300px to 550px width
            // range, so long text wraps and anything past two lines ends in an ellipsis.
            textView.setPadding(dp2px(context, 20), dp2px(context, 9), dp2px(context, 20), dp2px(context, 9));
            textView.setMinWidth(dp2px(context, 150));
            textView.setMaxWidth(dp2px(context, 275));
            textView.setLayoutParams(params);
            toast.setView(textView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            return toast;
        }

        /**
         * A rectangle with a 29dp corner radius, filled with 0xcc000000: black at alpha 204 of
         * 255, about 80% opaque.
         */
        private Drawable createBackGroud(Context context) {
            float corners = dp2px(context, 29);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(corners);
            drawable.setColor(0xcc000000);
            return drawable;
        }

        /**
         * Scales dp by the display density and truncates toward zero; for example, 9dp at density
         * 1.5 gives 13.5, returned as 13.
         */
        int dp2px(Context context, int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * 捕获系统 Toast 分发消息时抛出的异常
     */
    private static class SafeToastHandler extends Handler {

        private Handler wrapped;

        public SafeToastHandler(Handler handler) {
            this.wrapped = handler;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Log.e("ToastUtil", "Catch system toast exception:" + e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (wrapped != null) {
                wrapped.handleMessage(msg);
            }
        }
    }
}
