/*
 * Lets code check which thread it runs on. isMainThread compares Loopers, and SameThreadUtil
 * records the id of the thread that created it so that later isSameThread calls can compare
 * against that id.
 */
package com.alibaba.cloudgame.joystick.commonutil;

import android.os.Looper;

public class ThreadUtil
{

    private String tag() { return LogEx.tag(this); }

    /**
     * 判断是否当前处于主线程工作
     */
    public static boolean isMainThread()
    {
        // A thread without a Looper gets null from myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static SameThreadUtil createSameThreadUtil()
    {
        return new SameThreadUtil();
    }

    public static class SameThreadUtil
    {
        private long mThreadId;

        private SameThreadUtil()
        {
            // ---绑定到当前线程---
            mThreadId = Thread.currentThread().getId();
        }

        /**
         * @return 若当前是创建时的线程工作，则返回true, 否则false
         */
        public boolean isSameThread()
        {
            return Thread.currentThread().getId() == mThreadId;
        }
    }

}
