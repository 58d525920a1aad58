/*
 * Turns activity resume and pause events into debounced app foreground and background
 * notifications for registered listeners. Both lifecycle callbacks set mHaveTopActivity and
 * reschedule a single delayed check. When that check runs, it reports only when the state differs
 * from the last one reported. The singleton registers with the Application on construction and
 * unregisters on freeInstIf.
 */
package com.alibaba.cloudgame.joystick.client.idc.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

import java.util.LinkedList;

public class AppStatObserver {
    /**
     * A pause waits far longer than a resume, so switching activities does not report background.
     * For example, a pause at 0 ms schedules a check at 3000 ms. A resume at 300 ms replaces it
     * with a check at 400 ms, which still sees a top activity.
     */
    private static final int DELAY_CHECK_FG_DURATION = 100;
    private static final int DELAY_CHECK_BG_DURATION = 3000;
    private LinkedList<IAppStatListener> mListeners = new LinkedList<>();
    private Handler mHandler = new Handler();
    /**
     * Stays null until the first delayed check has run, meaning the state is not yet known.
     */
    private Boolean mIsForeground;
    private boolean mHaveTopActivity;
    private Application.ActivityLifecycleCallbacks mActivityLifeCb = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mHaveTopActivity = true;
            mHandler.removeCallbacks(mDelayCheckRunnable);
            mHandler.postDelayed(mDelayCheckRunnable, DELAY_CHECK_FG_DURATION);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mHaveTopActivity = false;
            mHandler.removeCallbacks(mDelayCheckRunnable);
            mHandler.postDelayed(mDelayCheckRunnable, DELAY_CHECK_BG_DURATION);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    /**
     * Listeners are copied to an array first, so one can unregister during its callback.
     * Foreground goes to listeners in registration order, background in reverse order.
     */
    private Runnable mDelayCheckRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isForeground = mHaveTopActivity;
            boolean isChanged = false;
            if (mIsForeground == null || mIsForeground != isForeground) {
                isChanged = true;
            }
            mIsForeground = isForeground;
            if (isChanged) {
                if (mIsForeground) {
                    Object[] ls = mListeners.toArray();
                    for (Object l : ls) {
                        ((IAppStatListener) l).onAppForeground();
                    }
                } else {
                    Object[] ls = mListeners.toArray();
                    for (int i = ls.length - 1; i >= 0; --i) {
                        ((IAppStatListener) ls[i]).onAppBackground();
                    }
                }
            }
        }
    };
    private static AppStatObserver mInst;

    public static void createInst() {
        mInst = new AppStatObserver();
    }

    public static void freeInstIf() {
        if (mInst != null) {
            AppStatObserver inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static AppStatObserver getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private String tag() {
        return "AppStatObserver";
    }

    /**
     * AppContextHolder's context must be the Application object for this cast. The mHandler field
     * binds to the Looper of the constructing thread.
     */
    private AppStatObserver() {
        Application app = (Application) AppContextHolder.getAppContext();
        app.registerActivityLifecycleCallbacks(mActivityLifeCb);
    }

    private void closeObj() {
        mHandler.removeCallbacks(mDelayCheckRunnable);
        Application app = (Application) AppContextHolder.getAppContext();
        app.unregisterActivityLifecycleCallbacks(mActivityLifeCb);
    }

    /**
     * A new listener immediately receives the current state, unless no check has run yet.
     */
    public void registerListener(IAppStatListener l) {
        mListeners.add(l);
        if (mIsForeground != null) {
            if (mIsForeground) {
                l.onAppForeground();
            } else {
                l.onAppBackground();
            }
        }
    }

    public void unregisterListenerIf(IAppStatListener l) {
        mListeners.remove(l);
    }

    /**
     * Reports false until the first check has run.
     */
    public boolean isAppForeground() {
        if (mIsForeground != null) {
            return mIsForeground;
        }
        return false;
    }

    public interface IAppStatListener {
        void onAppForeground();

        void onAppBackground();
    }
}
