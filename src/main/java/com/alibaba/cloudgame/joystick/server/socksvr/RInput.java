/*
 * Tracks an input-method state for each connected client id, kept in a SparseArray guarded by a
 * private lock. A client must be entered with handleClientEnter before handleClientLeave, and each
 * id may be entered only once at a time. processPacket and finishRemoteInput take the same lock
 * but change no state.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.util.SparseArray;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;

public class RInput {

    private static RInput mInst = null;

    /**
     * Client id to ImeStatus; a key being present means that client is connected, and every entry
     * starts as idle.
     */
    private SparseArray<ImeStatus> mUsers = new SparseArray<ImeStatus>();

    private final Object mLock_RInput = new Object();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        if (mInst == null) {
            mInst = new RInput();
        }
    }

    public static void freeInstIf() {
        if (mInst != null) {
            RInput tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static RInput getInst() {
        if (mInst == null) {
            mInst = new RInput();
        }
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private RInput() {

    }

    private void closeObj() {

    }

    public void handleClientEnter(int cid) {
        synchronized (mLock_RInput) {
            // Entering an id that is already present trips the assertion instead of resetting its
            // state.
            AssertEx.logic(mUsers.indexOfKey(cid) < 0);
            mUsers.put(cid, ImeStatus.idle);
        }
    }

    public void handleClientLeave(int cid) {
        synchronized (mLock_RInput) {
            // 所有远程的输入连接都必须处理完clientLeave
            AssertEx.logic(mUsers.indexOfKey(cid) >= 0);
            mUsers.remove(cid);
        }
    }

    public void processPacket(BaseIdcPacket packet) {
        synchronized (mLock_RInput) {
            packet.getPacketID();
        }
    }

    public void finishRemoteInput() {
        LogEx.i(tag(), "hit");
        synchronized (mLock_RInput) {

        }
    }

    private enum ImeStatus {
        idle,
        editing,
    }

}
