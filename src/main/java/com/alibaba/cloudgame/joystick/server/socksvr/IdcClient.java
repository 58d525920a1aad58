/*
 * Wraps one accepted socket as a remote-control client session. The constructor builds an
 * IdcConnection with one supreme listener and four ordinary listeners, and each listener picks out
 * the packet IDs it handles from every received packet. The assist listener runs the one-time
 * login: it stores the peer's app and device details, issues a random connection key and registers
 * with IdcMgr to get the client ID. The raw-packet listener routes input through onRawPacket to
 * RControl or RInput, and the command listener hands requests to IdcCmdFactory. A connection error
 * reaches the supreme listener, which asks IdcClientsMgr to close the client, and closeObj
 * detaches everything and releases the ID.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.cloudgame.joystick.JoystickContexttUtil;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConnection;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcSockBase;
import com.alibaba.cloudgame.joystick.commonutil.JoystickUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdReqBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_HeartBeat;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginResp;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_VConnData;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_VConnFin;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_VConnSyn;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_Room;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpHandle_Key;
import com.alibaba.cloudgame.joystick.server.packet.TvSettings;

import java.security.SecureRandom;

public class IdcClient {
    /**
     * One generator shared by all clients supplies the connection keys handed out at login.
     */
    private static final SecureRandom sKeyRandom = new SecureRandom();
    /**
     * Stays -1 until a login request is accepted; IdcClientsMgr counts and lists only clients
     * whose key is above zero, so a connected client that has not logged in is left out of both.
     */
    public int key = -1;
    private IdcConnection mIdcConn;
    private String mAppName;
    private int mAppVerCode;
    private String mClientType;
    private String mDevName;
    private IdcPacket_LoginReq.IdcLoginType mLoginType;
    private int mLoginMagicNumber;
    /**
     * Zero until login, then the ID returned by IdcMgr; isLogined tests that it is above zero, and
     * it is passed to the raw-packet and command handlers.
     */
    private int mClientID;
    /**
     * Reacts only to errors; its onRecvPacket does nothing, so all packet handling happens in the
     * ordinary listeners.
     */
    private IdcConnection.IIdcConnectionListener mSupremeConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pkt) {
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.i(tag(), "hit");
            // Going through the manager also drops this client from its list and tells the
            // manager's listeners it left; closeClientIf does nothing if the client was already
            // removed.
            IdcClientsMgr.getInst().closeClientIf(IdcClient.this);
        }
    };
    private IdcConnection.IIdcConnectionListener mAssistListener = new IdcConnection.IIdcConnectionListener() {
        // Per-connection flag that lets the handshake run at most once; a second login request is
        // only logged, so the key is never regenerated and IdcMgr never sees a second
        // registration.
        private boolean mHasLoginReq;

        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pkt) {
            int pktID = pkt.getPacketID();
            if (IdcPacketFactory.IDC_PACKET_ID_LoginReq == pktID) {
                if (mHasLoginReq) {
                    LogEx.w(tag(), "duplicated login req");
                } else {
                    // The flag is set before the encryption check, so a request rejected there
                    // also blocks any later login request on this connection.
                    mHasLoginReq = true;
                    IdcPacket_LoginReq req = (IdcPacket_LoginReq) pkt;
                    if (processEncryption(req)) {
                        handlePacket_loginReq(req);
                    }
                }
            } else if (IdcPacketFactory.IDC_PACKET_ID_HeartBeat == pktID) {
                handlePacket_heartBeat((IdcPacket_HeartBeat) pkt);
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            // Each ordinary listener only unregisters itself on error; tearing down the client is
            // left to the supreme listener.
            mIdcConn.unregisterConnectionListenerIf(this);
        }

        private boolean processEncryption(IdcPacket_LoginReq req) {
            boolean ok = true;
            // Only algorithm versions 0 and 1 pass; a request with version 2 sets ok to false and
            // triggers a connection error, which reaches the supreme listener and closes this
            // client.
            if (0 != req.mEncryptionAlgorithmVer && 1 != req.mEncryptionAlgorithmVer) {
                LogEx.e(tag(), "unknown encryption algorithm");
                ok = false;
            }
            if (!ok) {
                mIdcConn.triggerConnError();
            }
            return ok;
        }

        private void handlePacket_loginReq(IdcPacket_LoginReq req) {
            LogEx.i(tag(), "hit");

            IdcPacket_LoginResp resp = new IdcPacket_LoginResp();

            mAppName = req.mName;
            mAppVerCode = req.mAppVerCode;
            mClientType = req.mClientType;
            mDevName = req.mDevName;
            mLoginType = req.mLoginType;
            mLoginMagicNumber = req.mLoginMagicNumber;

            // nextInt(1000000) returns 0 to 999999, so adding one gives a key from 1 to 1000000;
            // the key is therefore always positive, which is what IdcClientsMgr tests to tell
            // logged-in clients apart.
            key = sKeyRandom.nextInt(1000000) + 1;
            LogEx.i(tag(), "key generated: " + key);
            // The key is assigned to the connection before the response carrying it is sent.
            mIdcConn.assignConnectionKey(key);

            resp.mVer = JoystickUtil.getVersionCode(JoystickContexttUtil.getContext());
            resp.mConnKey = key;
            resp.mUdpPort = -1;
            resp.mDevName = TvSettings.getDevName();
            resp.mDevModel = TvSettings.getDevModel();
            resp.mDevUuid = TvSettings.getDevUuid();
            resp.mDevOs = "android";
            // The OS version is reported as the numeric API level, for example "30", not a release
            // name.
            resp.mDevOsVer = String.valueOf(Build.VERSION.SDK_INT);

            mIdcConn.sendPacket(resp);
            // The client ID must be set before notifyClientLogin, because IdcClientsMgr asserts
            // isLogined there, which needs mClientID above zero.
            mClientID = IdcMgr.getInst().handleClientConnected(IdcClient.this);
            IdcClientsMgr.getInst().notifyClientLogin(IdcClient.this);
        }

        private void handlePacket_heartBeat(IdcPacket_HeartBeat beat) {
            // The heartbeat is echoed back as the same packet object.
            mIdcConn.sendPacket(beat);
        }
    };
    private IdcConnection.IIdcConnectionListener mRawPacketListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pkt) {
            int pktID = pkt.getPacketID();
            // only these packet IDs are forwarded to onRawPacket
            switch (pktID) {
                case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_MouseClick:
                case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Key:
                case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_AXIS:
                case IdcPacketFactory.IDC_RAWPACKET_ID_Room_Toast:
                case IdcPacketFactory.IDC_RAWPACKET_ID_Ime_TextChange:
                case IdcPacketFactory.IDC_RAWPACKET_ID_Ime_Action:
                case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Multitouch:
                case IdcPacketFactory.IDC_PACKET_ID_OpCmd_MouseEvent:
                case IdcPacketFactory.IDC_PACKET_ID_OpCmd_TextInput:
                    // Raw packets are forwarded whether or not login has completed; before login
                    // the ID passed is still 0.
                    onRawPacket(pkt, mClientID);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            mIdcConn.unregisterConnectionListenerIf(this);
        }
    };
    private IdcConnection.IIdcConnectionListener mVConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pkt) {
            int pktID = pkt.getPacketID();
            switch (pktID) {
                case IdcPacketFactory.IDC_PACKET_ID_VConnSyn:
                    handlePacket_vConnSyn((IdcPacket_VConnSyn) pkt);
                    break;
                case IdcPacketFactory.IDC_PACKET_ID_VConnData:
                    handlePacket_vConnData((IdcPacket_VConnData) pkt);
                    break;
                case IdcPacketFactory.IDC_PACKET_ID_VConnFin:
                    handlePacket_vConnFin((IdcPacket_VConnFin) pkt);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            mIdcConn.unregisterConnectionListenerIf(this);
        }

        private void handlePacket_vConnSyn(IdcPacket_VConnSyn syn) {
        }

        private void handlePacket_vConnData(IdcPacket_VConnData data) {
        }

        private void handlePacket_vConnFin(IdcPacket_VConnFin fin) {
        }
    };
    private IdcConnection.IIdcConnectionListener mCmdListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pkt) {
            int pktID = pkt.getPacketID();
            // The type test comes first: any IdcPacket_CmdReqBase goes to handleCmdReq whatever
            // its ID, and only other packets are matched against the LaunchSth ID.
            if (pkt instanceof IdcPacket_CmdReqBase) {
                IdcCmdFactory.getInst().handleCmdReq(mClientID, (IdcPacket_CmdReqBase) pkt);
            } else if (IdcPacketFactory.IDC_PACKET_ID_Cmd_LaunchSth == pktID) {
                IdcCmdFactory.getInst().handleSpecialCmdReq(mClientID, pkt);
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            LogEx.i(tag(), "cmd listener error, client id: " + mClientID);
            mIdcConn.unregisterConnectionListenerIf(this);
            // The factory may already have been freed during shutdown, and getInst would then fail
            // its assertion.
            if (IdcCmdFactory.haveInst()) {
                IdcCmdFactory.getInst().handleClientError(mClientID);
            }
        }
    };

    /**
     * Only code in this package creates clients, as IdcClientsMgr.addAcceptedSock does. Each
     * accepted socket gets its own IdcConnection, and all four ordinary listeners see every packet
     * and filter by ID themselves.
     */
    IdcClient(IdcSockBase sock) {
        super();
        AssertEx.logic(null != sock);

        mIdcConn = new IdcConnection(sock);
        mIdcConn.startRecvPacket();
        mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
        mIdcConn.registerConnectionListener(mAssistListener);
        mIdcConn.registerConnectionListener(mRawPacketListener);
        mIdcConn.registerConnectionListener(mVConnListener);
        mIdcConn.registerConnectionListener(mCmdListener);
    }

    private String tag() {
        return LogEx.tag(IdcClient.this);
    }

    public void closeObj() {
        // mIdcConn is cleared first so a repeated call skips the teardown. Listeners are removed
        // in reverse of their registration order, then the supreme listener, and only then is the
        // connection closed.
        if (null != mIdcConn) {
            IdcConnection conn = mIdcConn;
            mIdcConn = null;
            {
                conn.unregisterConnectionListenerIf(mCmdListener);
                conn.unregisterConnectionListenerIf(mVConnListener);
                conn.unregisterConnectionListenerIf(mRawPacketListener);
                conn.unregisterConnectionListenerIf(mAssistListener);
                conn.clearSupremeConnectionListenerIf();
                conn.closeObj();
            }
        }

        // The ID is released only if IdcMgr still knows it; resetting it to 0 makes isLogined
        // false and turns a second call into a no-op here.
        if (IdcMgr.getInst().isExistedClientID(mClientID)) {
            IdcMgr.getInst().handleClientDisconnected(mClientID);
            mClientID = 0;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Used in the manager's logs; before login the stored fields print as null or 0, and a
        // missing peer address prints as "NULL".
        String result = super.toString();
        String peerAddr = getPeerAddr();
        if (!StrUtil.isValidStr(peerAddr)) {
            peerAddr = "NULL";
        }
        result += " | app name: " + mAppName + ", ver: " + mAppVerCode
                + ", client type: " + mClientType + ", dev name: " + mDevName
                + ", login type: " + mLoginType + ", login magic number: " + mLoginMagicNumber
                + ", peer addr: " + peerAddr;
        return result;
    }

    public int getClientId() {
        return mClientID;
    }

    public boolean isLogined() {
        return (mClientID > 0);
    }

    /**
     * Returns defVal whenever StrUtil rejects the stored name, for example before login.
     */
    public String getAppName(String defVal) {
        return StrUtil.isValidStr(mAppName) ? mAppName : defVal;
    }

    public int getAppVerCode() {
        return mAppVerCode;
    }

    public String getClientType(String defVal) {
        return StrUtil.isValidStr(mClientType) ? mClientType : defVal;
    }

    public String getDevName(String defVal) {
        return StrUtil.isValidStr(mDevName) ? mDevName : defVal;
    }

    public IdcPacket_LoginReq.IdcLoginType getLoginType() {
        return mLoginType;
    }

    public int getLoginMagicNumber() {
        return mLoginMagicNumber;
    }

    public boolean isEncrypted() {
        return mIdcConn.isEncrypted();
    }

    public String getPeerAddr() {
        // Returns an empty string once closeObj has cleared the connection.
        return (null != mIdcConn) ? mIdcConn.getIdcSock().getPeerAddr() : "";
    }

    public void sendPacket(BaseIdcPacket pkt) {
        AssertEx.logic(null != pkt);
        AssertEx.logic(null != mIdcConn);

        mIdcConn.sendPacket(pkt);
    }

    /**
     * Second dispatch stage: key, click, mouse and text packets go to RControl, IME packets go to
     * RInput, and axis and room-toast packets go to RControl's joystick listener when one is set.
     * Multitouch packets are accepted and dropped.
     */
    public void onRawPacket(BaseIdcPacket pkt, int clientID) {
        int pktID = pkt.getPacketID();
        switch (pktID) {
            case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_MouseClick:
            case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Key:
            case IdcPacketFactory.IDC_PACKET_ID_OpCmd_MouseEvent:
            case IdcPacketFactory.IDC_PACKET_ID_OpCmd_TextInput:
                RControl.getInst().processPacket(pkt);
                break;
            case IdcPacketFactory.IDC_RAWPACKET_ID_Ime_TextChange:
            case IdcPacketFactory.IDC_RAWPACKET_ID_Ime_Action:
                RInput.getInst().processPacket(pkt);
                break;
            case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Multitouch:
                break;
            case IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_AXIS:
                IdcRawPacket_OpHandle_Key axisPacket = (IdcRawPacket_OpHandle_Key) pkt;
                Log.e("shine", "onRawPacket id=" + pktID);
                // The packet's key value is passed as the last argument to processStick, as the
                // player joystick id.
                int playerJoyStickId = axisPacket.getKey();
                // axisKeyType 0 or 1 selects the first argument passed to processStick; any other
                // type is ignored.
                if (axisPacket.axisKeyType == 0) {
                    if (RControl.getInst() != null && RControl.getInst().getJoySticklistener() != null) {
                        RControl.getInst().getJoySticklistener().processStick(0, 2, axisPacket.axisKeyX.value, axisPacket.axisKeyY.value, playerJoyStickId);
                    }
                } else if (axisPacket.axisKeyType == 1) {
                    if (RControl.getInst() != null && RControl.getInst().getJoySticklistener() != null) {
                        RControl.getInst().getJoySticklistener().processStick(1, 2, axisPacket.axisKeyX.value, axisPacket.axisKeyY.value, playerJoyStickId);
                    }
                }
                break;
            case IdcPacketFactory.IDC_RAWPACKET_ID_Room_Toast:
                IdcRawPacket_OpCmd_Room opCmdRoom = (IdcRawPacket_OpCmd_Room) pkt;
                Log.e("shine", "onRawPacket id=" + pktID + ", OpCmdRoom = " + opCmdRoom);
                // Only showAction 1 shows the room number; any other value does nothing.
                if (opCmdRoom.showAction == 1) {
                    if (RControl.getInst() != null && RControl.getInst().getJoySticklistener() != null) {
                        RControl.getInst().getJoySticklistener().showRoomNumber();
                    }
                }
                break;
            default:
                // The raw-packet listener forwards only the IDs listed here, so this branch is
                // reached only by a direct call with some other ID.
                LogEx.e(tag(), "unknown: " + pktID);
                break;
        }
    }

}
