/*
 * A single instance, made by createInst and dropped by freeInstIf, keeps a receiver for the
 * connectivity broadcast registered on the app context for as long as it lives. On each broadcast
 * it reads the active network, maps it to a ConnectivityType, and tells every listener, but only
 * when that type differs from the last one reported. createInst and getInst assert the lifecycle,
 * so a second createInst, or getInst with no instance, fails its assertion.
 */
package com.alibaba.cloudgame.joystick.client.idc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr.ConnectivityType;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr.IConnectivityListener;
import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

import java.util.LinkedList;

/**
 * Watches the connectivity broadcast and tells listeners when the type of the active network
 * changes. getCurrentConnectivity reads the active network on each call.
 */
class _ConnMonitor {
    private static _ConnMonitor mInst;

    /**
     * Listeners are kept in the order they were registered, each once.
     */
    private LinkedList<IConnectivityListener> mListeners = new LinkedList<>();
    /**
     * The type last reported; null until the first broadcast, which therefore always reports.
     */
    private ConnectivityType mLastType;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; the state is read fresh each time. Two
            // broadcasts in a row that both map to the same type report only once.
            ConnectivityType type = getCurrentConnectivity();
            LogEx.i(tag(), "connectivity: " + mLastType + " -> " + type);
            if (type != mLastType) {
                mLastType = type;
                // A copy lets listeners unregister inside their callbacks.
                for (Object listener : mListeners.toArray()) {
                    ((IConnectivityListener) listener).onConnectivityChanged(type);
                }
            }
        }
    };

    static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new _ConnMonitor();
    }

    static void freeInstIf() {
        if (mInst != null) {
            // mInst is cleared before closing, so getInst during the close fails its assertion,
            // and a second freeInstIf does nothing.
            _ConnMonitor inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    static _ConnMonitor getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    private _ConnMonitor() {
        // The receiver is live as soon as createInst returns, and only closeObj unregisters it.
        AppContextHolder.getContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void closeObj() {
        AppContextHolder.getContext().unregisterReceiver(mReceiver);
        // Listeners are dropped along with the monitor, so a new instance starts with none.
        mListeners.clear();
    }

    void registerListener(IConnectivityListener listener) {
        // A duplicate registration is ignored, so each listener hears each change once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void unregisterListenerIf(IConnectivityListener listener) {
        // Removing a listener that is not registered does nothing.
        mListeners.remove(listener);
    }

    /**
     * NONE when no network is active and connected, or when its sdk type has no ConnectivityType.
     */
    ConnectivityType getCurrentConnectivity() {
        // Without a ConnectivityManager, the result is NONE.
        NetworkInfo info = SharelibCtx.connMgr() != null ? SharelibCtx.connMgr().getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            for (ConnectivityType type : ConnectivityType.values()) {
                // NONE is skipped so that its own sdk value never matches. The first type in
                // declaration order that matches wins.
                if (type != ConnectivityType.NONE && type.param().mSdkVal == info.getType()) {
                    return type;
                }
            }
        }
        return ConnectivityType.NONE;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
