/*
 * Singleton front for connectivity queries. It delegates change tracking and the current
 * connectivity type to the _ConnMonitor instance, and IP and MAC lookups to the _ConnProp
 * instance. It also keeps a per-type table of the Android ConnectivityManager type value and
 * network-interface name prefixes. The constructor builds the table and then creates both helpers,
 * and closeObj frees them in reverse order. ConnectivityType.param() reads the table through
 * getInst(), so it requires a live instance.
 */
package com.alibaba.cloudgame.joystick.client.idc.util;

import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.util.HashMap;
import java.util.Locale;

public class ConnectivityMgr {
    /**
     * Loopback setting (system property), e.g. "127.0.0.2": when set, it is the phone's own
     * address for every connectivity type (so the LAN sweep covers 127.0.0.x), and the mDNS socket
     * joins its group and sends on the loopback interface. Nothing then leaves this machine.
     */
    public static final String PROP_LOOPBACK_ADDR = "idc.loopback.addr";
    /**
     * Filled once in the constructor with one entry per type other than NONE.
     */
    private HashMap<ConnectivityType, ConnectivityParam> mParams = new HashMap<>();
    private static ConnectivityMgr mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Asserts that no instance exists yet. freeInstIf must run before a second createInst.
        AssertEx.logic(mInst == null);
        Log.e("=====", "ConnectivityMgrcreateInst");
        mInst = new ConnectivityMgr();
    }

    public static void freeInstIf() {
        Log.e("=====", "freeInstIf");
        if (mInst != null) {
            ConnectivityMgr inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static ConnectivityMgr getInst() {
        // If the assertion does not stop execution, a missing instance is created here instead.
        AssertEx.logic(mInst != null);
        if (mInst == null) {
            mInst = new ConnectivityMgr();
        }
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private ConnectivityMgr() {
        LogEx.i(tag(), "hit");
        initConnectivityItems();
        _ConnMonitor.createInst();
        _ConnProp.createInst();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        _ConnProp.freeInstIf();
        _ConnMonitor.freeInstIf();
    }

    public void registerConnectivityListener(IConnectivityListener listener) {
        _ConnMonitor.getInst().registerListener(listener);
    }

    public void unregisterConnectivityListenerIf(IConnectivityListener listener) {
        _ConnMonitor.getInst().unregisterListenerIf(listener);
    }

    public ConnectivityType getCurrentConnectivity() {
        return _ConnMonitor.getInst().getCurrentConnectivity();
    }

    public boolean haveConnectivty() {
        return getCurrentConnectivity() != ConnectivityType.NONE;
    }

    public String getIPAddress(ConnectivityType type) {
        return _ConnProp.getInst().getIPAddress(type);
    }

    public String getIPAddressOfCurrentConnectivity() {
        // Returns an empty string when there is no connectivity, rather than querying _ConnProp.
        String ip = "";
        ConnectivityType type = getCurrentConnectivity();
        if (type != ConnectivityType.NONE) {
            ip = getIPAddress(type);
        }
        return ip;
    }

    public String getMacAddress(ConnectivityType type) {
        return _ConnProp.getInst().getMacAddress(type);
    }

    private void initConnectivityItems() {
        mParams.put(ConnectivityType.ETHERNET, new ConnectivityParam(ConnectivityManager.TYPE_ETHERNET, "eth"));
        mParams.put(ConnectivityType.WIFI, new ConnectivityParam(ConnectivityManager.TYPE_WIFI, "wlan"));
        mParams.put(ConnectivityType.MOBILE, new ConnectivityParam(ConnectivityManager.TYPE_MOBILE, "rmnet", "ccmni"));
        // The PPPOE value is -1 when the TYPE_PPPOE lookup fails.
        mParams.put(ConnectivityType.PPPOE, new ConnectivityParam(getPppoeSdkVal(), "ppp"));
    }

    private int getPppoeSdkVal() {
        // Reads TYPE_PPPOE by reflection from the class of the connectivity manager returned by
        // SharelibCtx. The value stays -1 when that manager is null or the field is absent or
        // inaccessible.
        int val = -1;
        try {
            if (SharelibCtx.connMgr() != null) {
                val = ReflectUtil.getInt(SharelibCtx.connMgr(), SharelibCtx.connMgr().getClass(), "TYPE_PPPOE");
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            LogEx.d(tag(), "get TYPE_PPPOE failed");
        }
        LogEx.i(tag(), "pppoe sdk value is: " + val);
        return val;
    }

    public enum ConnectivityType {
        NONE,
        ETHERNET,
        WIFI,
        MOBILE,
        PPPOE;

        @NonNull
        public ConnectivityParam param() {
            // NONE has no table entry, so asking for its parameters fails the first assert.
            AssertEx.logic(this != NONE);
            ConnectivityParam param = getInst().mParams.get(this);
            AssertEx.logic("invalid type: " + this, param != null);
            return param;
        }
    }

    public static class ConnectivityParam {
        public final int mSdkVal;
        private final String[] mNiNamePrefixes;

        ConnectivityParam(int sdkVal, String... niNamePrefixes) {
            mSdkVal = sdkVal;
            mNiNamePrefixes = niNamePrefixes;
        }

        @Override
        public String toString() {
            String s = "";
            for (String prefix : mNiNamePrefixes) {
                s += prefix + " ";
            }
            return "[sdk val: " + mSdkVal + ", interface name: " + s + "]";
        }

        public boolean isNetworkInterfaceNameMatch(String niName) {
            // 仅在网络接口名中匹配
            boolean isOK = false;
            if (StrUtil.isValidStr(niName)) {
                for (String ifNamePrefix : mNiNamePrefixes) {
                    if (niName.toLowerCase(Locale.US).startsWith(ifNamePrefix)) {
                        isOK = true;
                        break;
                    }
                }
            }
            return isOK;
        }
    }

    public interface IConnectivityListener {
        void onConnectivityChanged(ConnectivityType newType);
    }
}
