/*
 * Keeps the connected IdcClient sessions and the listeners told when a client logs in or leaves,
 * as a process-wide instance made by createInst and torn down by freeInstIf. addAcceptedSock
 * replaces any client from the same peer address with a new one. closeClientIf removes a client,
 * notifies listeners and closes it. Both report a connected state to the joystick listener through
 * RControl. The client list is static, so getClientCount and getClientList work without an
 * instance and count only logged-in clients.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.socksvr.IdcSockBase;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IdcClientsMgr {
    private static IdcClientsMgr mInst;

    /**
     * Static, so it is not reset by freeInstIf itself; the instance's closeObj empties it through
     * closeClientIf.
     */
    private static LinkedList<IdcClient> mClients = new LinkedList<IdcClient>();

    private LinkedList<IdcSrvDef.IRcsClientListener> mListeners = new LinkedList<IdcSrvDef.IRcsClientListener>();

    private String tag() {
        return LogEx.tag(IdcClientsMgr.this);
    }

    public static void createInst() {
        if (null == mInst) {
            mInst = new IdcClientsMgr();
        }
        Log.e("IdcClientsMgr", "create");
    }

    public static void freeInstIf() {
        if (null != mInst) {
            IdcClientsMgr tmpObj = mInst;
            // mInst is cleared before closing, so haveInst reports false while the remaining
            // clients are being closed.
            mInst = null;
            tmpObj.closeObj();
        }
    }

    public static IdcClientsMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    private IdcClientsMgr() {
        super();
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit, remain client count: " + mClients.size());
        // Iterates over a copy because closeClientIf removes entries from mClients.
        Object[] cache = mClients.toArray();
        for (Object objItem : cache) {
            closeClientIf((IdcClient) objItem);
        }
    }

    public void addAcceptedSock(IdcSockBase sock) {
        AssertEx.logic(null != sock);
        LogEx.i(tag(), "accepted sock: " + sock.getPeerAddr());
        // drop any existing client from the same peer address
        Iterator<IdcClient> iterator = mClients.iterator();
        while (iterator.hasNext()) {
            IdcClient item = iterator.next();
            // A client is matched by peer address string, so a reconnect from the same address
            // evicts the old client. Listeners are told it left before it is closed.
            if (item.getPeerAddr().equals(sock.getPeerAddr())) {
                LogEx.w(tag(), "remove existed client: " + item);
                for (Object objItem : mListeners.toArray()) {
                    ((IdcSrvDef.IRcsClientListener) objItem).onRcsClientLeave(item);
                }
                item.closeObj();
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing through the list mid-loop would throw.
                iterator.remove();
            }
        }
        IdcClient client = new IdcClient(sock);
        LogEx.i(tag(), "new client: " + client.toString());
        mClients.add(client);
        // Reported for every accepted socket, before any login has happened.
        updateState(true);
    }

    private void updateState(boolean state) {
        // Nothing is reported if RControl or its joystick listener is missing.
        if (RControl.getInst() != null && RControl.getInst().getJoySticklistener() != null) {
            RControl.getInst().getJoySticklistener().updateState(state);
        }
    }

    public static int getClientCount() {
        int count = 0;
        for (int i = 0; i < mClients.size(); i++) {
            // Only logged-in clients have a positive key; with three sockets of which one has
            // logged in, this returns 1.
            if (mClients.get(i).key > 0) {
                count++;
            }
        }
        return count;
    }

    public static LinkedList<IdcClient> getClientList() {
        LinkedList<IdcClient> clients = new LinkedList<>();
        for (IdcClient client : mClients) {
            if (client.key > 0) {
                clients.add(client);
            }
        }
        return clients;
    }

    public void notifyClientLogin(IdcClient client) {
        AssertEx.logic(null != client);
        AssertEx.logic(client.isLogined());
        LogEx.i(tag(), "client: " + client.toString());

        // Iterates over a copy so a listener can unregister itself during the callback.
        Object[] cache = mListeners.toArray();
        for (Object objItem : cache) {
            ((IdcSrvDef.IRcsClientListener) objItem).onRcsClientLogin(client);
        }
    }

    public void closeClientIf(IdcClient client) {
        AssertEx.logic(null != client);
        LogEx.i(tag(), "client: " + client.toString());

        // The contains check makes repeat calls harmless; a later error on an already-removed
        // client does nothing here.
        if (mClients.contains(client)) {
            mClients.remove(client);

            Object[] cache = mListeners.toArray();
            for (Object objItem : cache) {
                ((IdcSrvDef.IRcsClientListener) objItem).onRcsClientLeave(client);
            }

            client.closeObj();
            updateState(false);
        }

    }

    @NonNull
    public List<IdcClient> clients() {
        // A read-only view of the live list, so later adds and removes show through it.
        return Collections.unmodifiableList(mClients);
    }

    public void registerClientListener(IdcSrvDef.IRcsClientListener rcsClientListener) {
        AssertEx.logic(null != rcsClientListener);
        // Registering the same listener twice fails this assertion.
        AssertEx.logic("duplicated registered", !mListeners.contains(rcsClientListener));

        mListeners.add(rcsClientListener);
    }

    public void unregisterClientListenerIf(IdcSrvDef.IRcsClientListener rcsClientListener) {
        AssertEx.logic(null != rcsClientListener);

        mListeners.remove(rcsClientListener);
    }
}
