/*
 * Wraps a NioDev so that its completions, reported on an NIO thread, reach the thread that created
 * the socket. mNioDevListener packs each completion into a Message. ThreadSwitchHandler, bound to
 * the creating thread's Looper, then calls the subclass's onNioOpComplete_userThread. closeObj
 * nulls mDev and removes queued messages, and the handler drops any message that arrives after
 * close. Public operations are meant to run on the creating thread, and userThreadOpAssert checks
 * this.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ThreadUtil;

import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////
abstract class AsynSockBase
{
    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////////////////////////////////////////////////
    // private members
    private NioDev mDev;
    /**
     * Remembers the creating thread, so userThreadOpAssert can compare a later calling thread
     * against it.
     */
    private ThreadUtil.SameThreadUtil mThreadUtil = ThreadUtil.createSameThreadUtil();

    /////////////////////////////////////////////////////////////////////////
    // constants
    private static final int THREAD_SWITCH_MSG_WHAT = 1; //for thread switch

    /////////////////////////////////////////////////////////////////////////
    // private types
    private class NioThreadSwitchItem {
        public int      mOp;
        public NioDef.NioOpRet mNor;
    }
    /**
     * A static nested class holding an explicit back reference to its socket, so it needs no
     * implicit outer instance.
     */
    private static class ThreadSwitchHandler extends Handler {
        private AsynSockBase mThis;
        public ThreadSwitchHandler(AsynSockBase callerObj) {
            mThis = callerObj;
        }
        @Override
        public void handleMessage(Message msg) {
            AssertEx.logic(THREAD_SWITCH_MSG_WHAT == msg.what);
            super.handleMessage(msg);
            // Covers completions posted by the NIO thread after closeObj has already nulled mDev
            // and cleared the queue.
            if (mThis.mDev == null) { //dev maybe be closed
                LogEx.w(mThis.tag(), "the socket has been closed");
                return;
            }

            NioThreadSwitchItem switchItem = (NioThreadSwitchItem)msg.obj;
            mThis.onNioOpComplete_userThread(switchItem.mOp, switchItem.mNor);
        }
    }
    /**
     * Built in a field initializer, which runs on the constructing thread. new Handler() attaches
     * to that thread's Looper, and Android throws if the thread has none.
     */
    private ThreadSwitchHandler mThreadSwitchHandler = new ThreadSwitchHandler(this);

    /////////////////////////////////////////////////////////////////////////
    // protected part
    AsynSockBase() throws IOException {
        AsynSockBase_constructor(createNioDev());
    }

    /**
     * Used to wrap an existing device, such as one produced by an accept.
     */
    AsynSockBase(NioDev dev) {
        AsynSockBase_constructor(dev);
    }

    private void AsynSockBase_constructor(NioDev dev) {
        AssertEx.logic(dev != null);
        AssertEx.logic("asyn socket should only be created in a looped thread", Looper.myLooper() != null);
        mDev = dev;
        // The listener is attached before the device is associated with its manager.
        mDev.setNioDevListener(mNioDevListener);
        mDev.associateToMgr();
    }

    final public void closeObj() {
        userThreadOpAssert("socket close");
        if (mDev != null) {
            mDev.closeObj();
            mDev = null;
        }
        // Drops completions already queued, so the subclass is not called back after close.
        mThreadSwitchHandler.removeMessages(THREAD_SWITCH_MSG_WHAT);
    }

    final public void setTimeout(int timeMS) {
        userThreadOpAssert("set timeout");
        mDev.setTimeout(timeMS);
    }

    final NioDev getNioDev() {
        userThreadOpAssert("get nio dev");
        AssertEx.logic(mDev != null);
        return mDev;
    }

    final public void userThreadOpAssert(String opName) {
        if (!mThreadUtil.isSameThread()) {
            AssertEx.logic(opName + " can only be called in the same thread as the socket created", false);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // abstract interface
    abstract NioDev createNioDev() throws IOException;
    /**
     * Always invoked from ThreadSwitchHandler, on the thread that created the socket.
     */
    abstract void onNioOpComplete_userThread(int op, NioDef.NioOpRet nor);

    //////////////////////////////////////////////////////////////////////////////
    private NioDef.INioDevListener mNioDevListener = new NioDef.INioDevListener() {
        @Override
        public void onNioOpComplete_nioThread(int op, NioDef.NioOpRet nor) {
            NioThreadSwitchItem switchItem = new NioThreadSwitchItem();
            switchItem.mOp = op;
            switchItem.mNor = nor;
            Message msg = mThreadSwitchHandler.obtainMessage(THREAD_SWITCH_MSG_WHAT, switchItem);
            mThreadSwitchHandler.sendMessage(msg); //switch to user thread
        }
    };
}
