/*
 * Probes one device address: it opens a TCP connection, sends a login request of the detect type,
 * and reports to a single listener either the filled device info or null. The connect callback,
 * the packet listener and the posted error runnable share mIdcConn and mDevInfo. Each of them ends
 * in handleDetectResult, which releases the connection before notifying. Call detect() once after
 * construction; closeObj() drops the connection, the device info and the listener.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz.detect;

import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.idc.biz.IdcUtils;
import com.alibaba.cloudgame.joystick.client.idc.biz.comm.IdcDevInfoInner;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApp;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginResp;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConnection;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcTcpSock;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.InetSocketAddress;

public class IdcDetector implements IdcPublic.IIdcDetector {
    private enum Stat {
        IDLE, INITED, DETECTING,
    }

    /**
     * Goes from IDLE to INITED in the constructor, to DETECTING in detect(), and back to IDLE on
     * every reset().
     */
    private Stat mStat;

    private IdcDevInfoInner mDevInfo;
    private IdcPublic.IIdcDetectorListener mListener;
    private IdcConnection mIdcConn;

    /**
     * Posted rather than called directly, so a socket creation failure reaches the listener only
     * after detect() has returned. reset() removes it if it is still pending.
     */
    private Runnable mConnErrRunnable = new Runnable() {
        @Override
        public void run() {
            mOnConnect.onConnect(mIdcConn, false);
        }
    };

    private IdcConnection.IIdcOnConnect mOnConnect = new IdcConnection.IIdcOnConnect() {
        @Override
        public void onConnect(IdcConnection conn, boolean succ) {
            if (succ) {
                // The listener is installed before receiving starts and before the login request
                // is sent, so the login response cannot arrive while no listener is set.
                mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
                mIdcConn.startRecvPacket();
                loginToServer();
            } else {
                handleDetectResult(null);
            }
        }
    };

    private IdcConnection.IIdcConnectionListener mSupremeConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket packet) {
            // 10100: login response packet
            if (IdcPacketFactory.IDC_PACKET_ID_LoginResp == packet.getPacketID()) {
                IdcPacket_LoginResp resp = (IdcPacket_LoginResp) packet;
                // A key or version of zero or less counts as a failed login. It goes down the
                // connection error path instead of producing a result.
                if (resp.mConnKey > 0 && resp.mVer > 0) {
                    // Detaches first, so later packets on this connection stop reaching the
                    // detector, then keeps the key the server issued on the connection.
                    mIdcConn.unregisterConnectionListenerIf(this);
                    mIdcConn.assignConnectionKey(resp.mConnKey);

                    // The device info handed to the listener carries this login response.
                    mDevInfo.setLoginResp(resp);
                    handleDetectResult(mDevInfo);
                } else {
                    mIdcConn.triggerConnError();
                }
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            handleDetectResult(null);
        }
    };

    public IdcDetector(String devAddr, int devPort, IdcPublic.IIdcDetectorListener listener) {
        mStat = Stat.IDLE;
        mDevInfo = new IdcDevInfoInner(devAddr, devPort);
        mListener = listener;

        mStat = Stat.INITED;
    }

    public void closeObj() {
        reset();
        mDevInfo = null;
        mListener = null;
    }

    @Override
    public String toString() {
        return "[stat: " + mStat + ", dev: " + mDevInfo.toString() + ", listener: " + mListener + "]";
    }

    @Override
    public void detect() {
        Log.e("unexpected stat: " + mStat, "" + mStat);

        mStat = Stat.DETECTING;
        try {
            mIdcConn = new IdcConnection(new IdcTcpSock(new InetSocketAddress(mDevInfo.mDevAddr, mDevInfo.mDevPort)));
        } catch (IOException e) {
            LogEx.e(tag(), e.toString());

            // report the failure asynchronously through the connect callback
            LegoApp.handler().post(mConnErrRunnable);
            // Clearing the field skips the connect step below, and the posted runnable then
            // reports a failure with a null connection.
            mIdcConn = null;
        }
        if (null != mIdcConn) {
            mIdcConn.connect(mOnConnect);
        }
    }

    @Override
    public String getToDetectIp() {
        return mDevInfo.mDevAddr;
    }

    private void reset() {
        // Cancels a pending error post so it cannot fire after the detector has been reset or
        // closed.
        LegoApp.handler().removeCallbacks(mConnErrRunnable);
        mStat = Stat.IDLE;
        // After this block mIdcConn is null until the next detect().
        if (null != mIdcConn) {
            mIdcConn.clearSupremeConnectionListenerIf();
            mIdcConn.closeObj();
            mIdcConn = null;
        }
    }

    private void handleDetectResult(@Nullable IdcPublic.IdcDevInfo devInfo) {
        if (null != devInfo) {
            LogEx.c(tag(), "dev detected: " + devInfo.toString());
        }
        // Resets before notifying, because the listener may free this detector inside the
        // callback. By then the connection is already released.
        reset();
        mListener.onDetectResult(this, devInfo);
    }

    private void loginToServer() {
        IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        // The shared helper fills the common fields; only the login type is specific to a probe.
        IdcUtils.setLoginReqCommonProp(req);
        req.mLoginType = IdcPacket_LoginReq.IdcLoginType.DETECT;
        mIdcConn.sendPacket(req);
    }

    private String tag() {
        return "IdcDetector";
    }
}
