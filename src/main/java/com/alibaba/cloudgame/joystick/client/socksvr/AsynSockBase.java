/*
 * Base of the asynchronous sockets: it owns one NioDev, whose completions are reported on an NIO
 * thread, and moves each completion onto the thread that built the socket before handing it to the
 * subclass through onNioOpComplete_userThread. The hop goes through an Android Handler bound to
 * the constructing thread's Looper, so sockets must be built on a thread that has a Looper.
 * Subclasses supply the device via createNioDev or pass an existing one, and public operations are
 * expected on that same thread, which userThreadOpAssert compares against. closeObj drops the
 * device and any queued completions.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ThreadUtil;

import java.io.IOException;

abstract class AsynSockBase {
    /**
     * The only message code posted to the handler; handleMessage expects it and closeObj removes
     * queued messages by it.
     */
    private static final int THREAD_SWITCH_MSG_WHAT = 1;
    private NioDev mDev;
    private ThreadSwitchHandler mThreadSwitchHandler;
    /**
     * Captures the constructing thread so userThreadOpAssert can compare later callers against it.
     */
    private ThreadUtil.SameThreadUtil mThreadUtil;
    private NioDef.INioDevListener mNioDevListener;

    private static class ThreadSwitchHandler extends Handler {
        private AsynSockBase owner;

        public ThreadSwitchHandler(AsynSockBase sockBaseOwner) {
            this.owner = sockBaseOwner;
        }

        @Override
        public void handleMessage(Message msg) {
            AssertEx.logic(THREAD_SWITCH_MSG_WHAT == msg.what);
            super.handleMessage(msg);
            // A completion still queued when closeObj cleared mDev is logged and dropped instead
            // of reaching the subclass.
            if (this.owner.mDev == null) {
                LogEx.d(this.owner.tag(), "the socket has been closed");
                return;
            }
            NioThreadSwitchItem nioItem = (NioThreadSwitchItem) msg.obj;
            this.owner.onNioOpComplete_userThread(nioItem.mOp, nioItem.mNor);
        }
    }

    abstract void onNioOpComplete_userThread(int op, NioDef.NioOpRet nor);

    abstract NioDev createNioDev() throws IOException;

    private class NioThreadSwitchItem {
        public NioDef.NioOpRet mNor;
        public int mOp;

        private NioThreadSwitchItem() {
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    AsynSockBase() throws IOException {
        this.mThreadUtil = ThreadUtil.createSameThreadUtil();
        this.mThreadSwitchHandler = new ThreadSwitchHandler(this);
        this.mNioDevListener = new NioDef.INioDevListener() {
            @Override
            public void onNioOpComplete_nioThread(int op, NioDef.NioOpRet nor) {
                NioThreadSwitchItem nioItem = new NioThreadSwitchItem();
                nioItem.mOp = op;
                nioItem.mNor = nor;
                Message msg = AsynSockBase.this.mThreadSwitchHandler.obtainMessage(THREAD_SWITCH_MSG_WHAT, nioItem);
                AsynSockBase.this.mThreadSwitchHandler.sendMessage(msg);
            }
        };
        // createNioDev runs inside this superclass constructor, before subclass fields are
        // initialised, so implementations must not depend on them.
        initDev(createNioDev());
    }

    /**
     * Wraps an already existing device, as for accepted connections, instead of creating one.
     */
    AsynSockBase(NioDev dev) {
        this.mThreadUtil = ThreadUtil.createSameThreadUtil();
        this.mThreadSwitchHandler = new ThreadSwitchHandler(this);
        this.mNioDevListener = new NioDef.INioDevListener() {
            @Override
            public void onNioOpComplete_nioThread(int op, NioDef.NioOpRet nor) {
                NioThreadSwitchItem nioItem = new NioThreadSwitchItem();
                nioItem.mOp = op;
                nioItem.mNor = nor;
                Message msg = AsynSockBase.this.mThreadSwitchHandler.obtainMessage(THREAD_SWITCH_MSG_WHAT, nioItem);
                AsynSockBase.this.mThreadSwitchHandler.sendMessage(msg);
            }
        };
        initDev(dev);
    }

    private void initDev(NioDev dev) {
        AssertEx.logic(dev != null);
        AssertEx.logic("asyn socket should only be created in a looped thread", Looper.myLooper() != null);
        this.mDev = dev;
        this.mDev.setNioDevListener(this.mNioDevListener);
        this.mDev.associateToMgr();
    }

    /**
     * A second call finds mDev null and only clears the queue again; completions still waiting in
     * the queue are discarded.
     */
    public final void closeObj() {
        userThreadOpAssert("socket close");
        if (this.mDev != null) {
            this.mDev.closeObj();
            this.mDev = null;
        }
        this.mThreadSwitchHandler.removeMessages(THREAD_SWITCH_MSG_WHAT);
    }

    public final void setTimeout(int timeout) {
        userThreadOpAssert("set timeout");
        this.mDev.setTimeout(timeout);
    }

    final NioDev getNioDev() {
        userThreadOpAssert("get nio dev");
        AssertEx.logic(this.mDev != null);
        return this.mDev;
    }

    public final void userThreadOpAssert(String sOpInfo) {
        if (!this.mThreadUtil.isSameThread()) {
            AssertEx.logic(sOpInfo + " can only be called in the same thread as the socket created", false);
        }
    }
}
