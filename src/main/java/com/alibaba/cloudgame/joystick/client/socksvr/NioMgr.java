/*
 * Runs one selector thread, shared through a reference count: createInst and freeInstIf must be
 * paired, and the last free stops the thread and waits for it. Other threads hand work in through
 * post, which queues a Runnable and wakes the selector. Each loop pass runs all queued tasks,
 * selects for up to a second, then checks every key for every op: ready ops are carried on, and
 * watched ops past their deadline fail. A key's interest bits record which ops are pending, and
 * each bit is cleared before its op is reported.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns the selector thread that carries out the operations of every NioDev. Results are reported
 * on this thread; AsynSockBase passes them on to the thread that created the socket.
 */
public class NioMgr {
    /**
     * The order in which the ops of one key are examined on each pass.
     */
    private static final int[] OPS = {SelectionKey.OP_ACCEPT, SelectionKey.OP_CONNECT,
            SelectionKey.OP_WRITE, SelectionKey.OP_READ};

    private static NioMgr mInst = null;
    /**
     * The sides that created it and have not freed it yet: the TV server and the phone side may
     * share it in one process.
     */
    private static int mUsers = 0;

    private final Selector mSelector;
    private final ConcurrentLinkedQueue<Runnable> mTasks = new ConcurrentLinkedQueue<>();
    private final Thread mThread;
    private volatile boolean mQuit;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // The count goes up even when an instance already exists, so every caller must call
        // freeInstIf once.
        mUsers++;
        if (mInst == null) {
            mInst = new NioMgr();
        }
    }

    /**
     * Once the last user frees it, stops the thread and closes the selector; the devices' channels
     * stay open until their sockets are closed.
     */
    public static void freeInstIf() {
        // Extra frees do not drive the count below zero.
        if (mUsers > 0) {
            mUsers--;
        }
        if (mInst != null && mUsers == 0) {
            NioMgr tmp = mInst;
            // mInst is cleared before the close, so getInst asserts instead of handing out a
            // stopping instance.
            mInst = null;
            tmp.closeObj();
        }
    }

    public static NioMgr getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    private NioMgr() {
        try {
            mSelector = Selector.open();
        } catch (IOException e) {
            // A selector that cannot be opened surfaces as an unchecked exception from createInst.
            throw new RuntimeException(e);
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "NioMgr");
        mThread.start();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        mQuit = true;
        // Makes a blocked select return, so the loop sees mQuit without waiting out its one-second
        // select.
        mSelector.wakeup();
        try {
            // Waits until the loop has closed the selector. An interrupt ends the wait early and
            // restores the flag.
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void post(Runnable task) {
        mTasks.add(task);
        mSelector.wakeup();
    }

    void wakeup() {
        // Skipped once mQuit is set; post does no such check.
        if (!mQuit) {
            mSelector.wakeup();
        }
    }

    /**
     * NIO thread: starts the op, then waits for the channel to be ready for it.
     */
    void startOp(NioDev dev, int op) {
        Boolean done;
        try {
            done = dev.onStart(op);
            if (done == null) {
                // A channel keeps one key, so several ops may be pending on it at once, each as
                // its own interest bit.
                SelectionKey key = dev.getNioChannel().keyFor(mSelector);
                if (key == null) {
                    // The device is stored as the key's attachment, which handleOp reads back.
                    key = dev.getNioChannel().register(mSelector, 0, dev);
                }
                // Adds this op's bit without clearing the bits of other pending ops.
                key.interestOps(key.interestOps() | op);
                dev.watch(op);
            }
        } catch (IOException | RuntimeException e) {
            // also a closed device, or an address that did not resolve
            LogEx.w(tag(), "start op " + op + ": " + e);
            // The failure is reported through the same complete call as a normal result.
            done = false;
        }
        if (done != null) {
            dev.complete(op, done);
        }
    }

    private void loop() {
        while (!mQuit) {
            for (Runnable task = mTasks.poll(); task != null; task = mTasks.poll()) {
                task.run();
            }
            try {
                // Returns after 1000 ms even when nothing is ready, so deadlines are checked about
                // once a second and a timeout can fire up to a second late.
                mSelector.select(1000);
            } catch (IOException e) {
                LogEx.e(tag(), "select: " + e);
                break;
            }
            long now = System.currentTimeMillis();
            // Every key is visited, not just the selected ones, so that idle channels are checked
            // for timeouts too.
            for (SelectionKey key : mSelector.keys()) {
                boolean selected = mSelector.selectedKeys().contains(key);
                for (int op : OPS) {
                    handleOp(key, op, selected, now);
                }
            }
            // The selector never removes keys from the selected set itself; without this, a key
            // would look ready again on the next pass.
            mSelector.selectedKeys().clear();
        }
        try {
            mSelector.close();
        } catch (IOException e) {
            LogEx.e(tag(), "close: " + e);
        }
    }

    /**
     * NIO thread: carries a watched op on when its channel is ready, or fails it on timeout.
     */
    private void handleOp(SelectionKey key, int op, boolean selected, long now) {
        NioDev dev = (NioDev) key.attachment();
        Boolean done = null;
        try {
            // This op is not pending on this key.
            if ((key.interestOps() & op) == 0) {
                return;
            }
            // Readiness is checked before the timeout. A ready op whose onReady returns null keeps
            // waiting with its original deadline.
            if (selected && (key.readyOps() & op) != 0) {
                done = dev.onReady(op);
            } else if (dev.isTimedOut(op, now)) {
                done = false;
            }
        } catch (IOException e) {
            // An I/O error during the op fails it, the same as a timeout.
            done = false;
        } catch (CancelledKeyException e) {
            return; // the device was closed
        }
        if (done != null) {
            try {
                // The bit is cleared first so that the op is no longer selected and a new op of
                // the same kind can set it again.
                key.interestOps(key.interestOps() & ~op);
            } catch (CancelledKeyException e) {
                // closed meanwhile: the socket drops the result
            }
            dev.complete(op, done);
        }
    }
}
