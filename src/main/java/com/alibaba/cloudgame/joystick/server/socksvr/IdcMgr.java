/*
 * Keeps a lazily created singleton that maps client ids to IdcClient objects.
 * handleClientConnected stores a client under the next id, handleClientDisconnected removes it,
 * and broadcastPacket sends to every stored client. Ids only rise within one instance and are
 * never reused.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.util.SparseArray;

import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

/**
 * Gives each logged-in phone a client id (1, 2, ...) and reaches them all.
 */
public class IdcMgr {
    private static IdcMgr mInst = null;

    private final SparseArray<IdcClient> mClients = new SparseArray<>();
    /**
     * Only ever grows. A freed and recreated instance starts again from 0, so its first id is 1
     * again.
     */
    private int mLastClientID = 0;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // A second createInst keeps the existing instance and its ids.
        if (mInst == null) {
            mInst = new IdcMgr();
        }
    }

    public static void freeInstIf() {
        if (mInst != null) {
            IdcMgr tmp = mInst;
            // mInst is cleared before the close, so getInst asserts during teardown.
            mInst = null;
            tmp.closeObj();
        }
    }

    public static IdcMgr getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private void closeObj() {
        LogEx.i(tag(), "hit, remain client count: " + mClients.size());
        // Drops only the references; the clients themselves are not closed here.
        mClients.clear();
    }

    /**
     * @return the new client id
     */
    public int handleClientConnected(IdcClient client) {
        // Pre-increment: the first client gets 1 and the next gets 2, so 0 is never handed out.
        int clientID = ++mLastClientID;
        mClients.put(clientID, client);
        LogEx.i(tag(), "client id: " + clientID);
        return clientID;
    }

    public void handleClientDisconnected(int clientID) {
        LogEx.i(tag(), "client id: " + clientID);
        // Removing an unknown id does nothing.
        mClients.remove(clientID);
    }

    public boolean isExistedClientID(int clientID) {
        return mClients.indexOfKey(clientID) >= 0;
    }

    /**
     * Sends pkt to every logged-in phone, each time with that phone's key.
     */
    public void broadcastPacket(BaseIdcPacket pkt) {
        // Walks in index order, which in a SparseArray is ascending id order.
        for (int i = 0; i < mClients.size(); i++) {
            mClients.valueAt(i).sendPacket(pkt);
        }
    }
}
