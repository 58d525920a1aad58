/*
 * Finds, for a connectivity type, the first running network interface whose name the type's
 * parameters accept, then reads either its IPv4 address or its hardware address. One instance is
 * held statically. createInst must run before getInst, and freeInstIf drops the instance so that
 * createInst may run again. Neither getter returns null: a missing interface, an interface with no
 * fitting address, or an enumeration error all give "".
 */
package com.alibaba.cloudgame.joystick.client.idc.util;

import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr.ConnectivityType;
import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Reads the address and the MAC of the network interface that belongs to a connectivity type,
 * matched by interface name prefix. Both are "" when there is none.
 */
class _ConnProp {
    /**
     * The single instance. It is null before createInst and after freeInstIf.
     */
    private static _ConnProp mInst;

    static void createInst() {
        // Calling createInst twice without freeInstIf in between trips the assertion.
        AssertEx.logic(mInst == null);
        mInst = new _ConnProp();
    }

    static void freeInstIf() {
        mInst = null;
    }

    static _ConnProp getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    /**
     * The first IPv4 address of the interface. The loopback setting, when given, is the address
     * for every type.
     */
    String getIPAddress(ConnectivityType type) {
        String loopbackAddr = System.getProperty(ConnectivityMgr.PROP_LOOPBACK_ADDR);
        if (StrUtil.isValidStr(loopbackAddr)) {
            return loopbackAddr;
        }
        NetworkInterface ni = findInterface(type);
        if (ni != null) {
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                // IPv6 and loopback addresses are skipped, so an interface that has only those
                // gives "".
                if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                    return addr.getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * Lower-case hex pairs joined by colons, e.g. "0a:1b:2c:3d:4e:5f".
     */
    String getMacAddress(ConnectivityType type) {
        String mac = "";
        try {
            NetworkInterface ni = findInterface(type);
            // getHardwareAddress gives null when the interface has no hardware address or it
            // cannot be read, and mac then stays "".
            byte[] hw = ni != null ? ni.getHardwareAddress() : null;
            if (hw != null) {
                mac = StrUtil.formatMacAddress(hw);
            }
        } catch (SocketException e) {
            LogEx.e(tag(), e.toString());
        }
        return mac;
    }

    private NetworkInterface findInterface(ConnectivityType type) {
        try {
            // getNetworkInterfaces gives null when the machine has no interface.
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            if (all != null) {
                for (NetworkInterface ni : Collections.list(all)) {
                    // Only interfaces that are up count. With two matching interfaces, the one the
                    // platform lists first wins.
                    if (ni.isUp() && type.param().isNetworkInterfaceNameMatch(ni.getName())) {
                        return ni;
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while listing the interfaces or calling isUp is logged and treated as no
            // match.
            LogEx.e(tag(), e.toString());
        }
        return null;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
