/*
 * Base for channels run by NioMgr. A subclass stores the op's arguments and calls startOp. NioMgr
 * then calls onStart, and onReady on each readiness, until one of them gives a result; complete
 * then reports that result to the listener. Each op code has its own deadline, so different ops
 * can be pending on one device at once. associateToMgr must run before startOp or closeObj, since
 * both use mMgr.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.util.HashMap;

/**
 * A non-blocking channel driven by NioMgr. Operations are started from the socket's thread and
 * carried out on the NIO thread, which reports each result to the listener.
 */
abstract class NioDev {
    private final SelectableChannel mChannel;
    private String mName;
    private NioDef.INioDevListener mListener;
    /**
     * Fixed when associateToMgr is called; a later NioMgr instance is not picked up unless it is
     * called again.
     */
    private NioMgr mMgr;
    /**
     * In seconds; 0 lets operations wait for ever.
     */
    private volatile int mTimeout;
    /**
     * Deadline in ms of each pending op, touched on the NIO thread only.
     */
    private final HashMap<Integer, Long> mDeadlines = new HashMap<>();

    private String tag() {
        return LogEx.tag(this);
    }

    NioDev(SelectableChannel channel) throws IOException {
        mChannel = channel;
        // A channel must be non-blocking before it can be registered with a selector, so every
        // device sets this here.
        mChannel.configureBlocking(false);
    }

    final void setName(String name) {
        mName = name;
    }

    final void setNioDevListener(NioDef.INioDevListener listener) {
        mListener = listener;
    }

    /**
     * Binds the device to the current NioMgr, which then runs all its operations.
     */
    final void associateToMgr() {
        mMgr = NioMgr.getInst();
    }

    final void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    final SelectableChannel getNioChannel() {
        return mChannel;
    }

    /**
     * Closes the channel. The NIO thread is woken so that it lets go of the channel at once; a
     * pending op may still report a failure, which the socket drops. A registered channel's socket
     * closes only when the NIO thread lets go of it, so this waits for that (a port is free again
     * on return).
     */
    final void closeObj() {
        try {
            mChannel.close();
        } catch (IOException e) {
            LogEx.w(tag(), mName + " close: " + e);
        }
        // Wakes the selector so that the next select drops the cancelled key.
        mMgr.wakeup();
        // Polls up to 1000 times, 1 ms apart, so the wait lasts about a second at most. An
        // interrupt ends it early and sets the interrupt flag again.
        for (int i = 0; i < 1000 && mChannel.isRegistered(); i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    final void startOp(final int op) {
        // The op starts on the NIO thread, which is the only thread that touches the selector keys
        // and mDeadlines.
        mMgr.post(new Runnable() {
            @Override
            public void run() {
                mMgr.startOp(NioDev.this, op);
            }
        });
    }

    /**
     * NIO thread: the op waits for readiness from now until the timeout.
     */
    final void watch(int op) {
        // Example: a timeout of 5 at now=1000 gives a deadline of 6000. A timeout of 0 gives
        // Long.MAX_VALUE, which no time ever exceeds. The 1000L keeps the multiplication in long
        // arithmetic.
        mDeadlines.put(op, mTimeout > 0 ? System.currentTimeMillis() + mTimeout * 1000L : Long.MAX_VALUE);
    }

    final boolean isTimedOut(int op, long now) {
        Long deadline = mDeadlines.get(op);
        // An op with no entry never times out, and a time equal to the deadline is not yet late.
        return deadline != null && now > deadline;
    }

    /**
     * NIO thread: ends the op and reports it.
     */
    final void complete(int op, boolean succ) {
        // The deadline is removed before the listener runs, so the listener may start the same op
        // again and get a fresh deadline.
        mDeadlines.remove(op);
        if (!succ) {
            LogEx.w(tag(), mName + " op failed: " + op);
        }
        mListener.onNioOpComplete_nioThread(op, new NioDef.NioOpRet(succ, opData(op)));
    }

    /**
     * NIO thread: the first step of an op; non-null when the op is already done (its success).
     */
    Boolean onStart(int op) throws IOException {
        // By default there is no immediate result, so the op is registered and waits for
        // readiness.
        return null;
    }

    /**
     * NIO thread: the op's channel is ready; returns null while the op goes on, else its success.
     */
    abstract Boolean onReady(int op) throws IOException;

    /**
     * The data1 of the op's result.
     */
    Object opData(int op) {
        return null;
    }
}
