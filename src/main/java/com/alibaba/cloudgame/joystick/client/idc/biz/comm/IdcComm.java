/*
 * Owns the single link to a LAN device. connect opens a TCP connection and sends a login request,
 * and only after a valid login response does the link count as established and heartbeats start.
 * Three connection listeners split the work: the login listener waits for the login response, the
 * runtime listener handles heartbeats, device-name updates and gamepad data, and the supreme
 * listener forwards packets to registered comm listeners once established and turns errors into a
 * reset. State lives in mDevInfo and mIdcConn. reset tears both down and is used by connect,
 * disconnect, failures and loss of network, and it chooses between a disconnected callback and an
 * error callback. Timers run on LegoApp's handler.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz.comm;

import com.alibaba.cloudgame.joystick.client.devmgr.api.CustomPadListener;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcComm;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcCommListener;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcCommListenerEx;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IdcCommErr;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IdcDevInfo;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IdcDevType;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IdcDevUpdatedItem;
import com.alibaba.cloudgame.joystick.client.idc.biz.IdcUtils;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApp;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr.ConnectivityType;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Gamepad_Data;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_HeartBeat;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq.IdcLoginType;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginResp;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_DevInfoUpdate_DevName;
import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConnection;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConnection.IIdcConnectionListener;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConnection.IIdcOnConnect;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcTcpSock;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;

// 运行流程
// connect，建立到远程的连接
// 发送LoginReq，验证身份
// 收到LoginResp，成功后方完全发挥作用

// 使用流程
// 1）connect
// 2）如果失败，则收到onConnectDevErr回调
// 3）如果收到onEstablished回调，则连接建立了，可收发包，更新界面等
// 4）如果收到onDisconnected回调，则连接已断开

public class IdcComm implements IIdcComm {
    private String tag(){
        return LogEx.tag(this);
    }


    private static IdcComm mInst;
    public static void createInst(){
        // Creation is explicit: createInst must run once before getInst, which asserts that an
        // instance exists.
        AssertEx.logic(mInst == null);
        mInst = new IdcComm();
    }

    public static void freeInstIf(){
        if(mInst != null) {
            final IdcComm tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static IdcComm getInst() {
        AssertEx.logic(mInst != null);
        if(mInst == null){
            mInst = new IdcComm();
        }
        return mInst;
    }

    public static boolean haveInst(){
        return mInst != null;
    }


    private IdcComm(){
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
    }

    private void closeObj(){
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);

        reset(null);

        // reset(null) above has already sent onDisconnected to listeners if a link was up. Any
        // listener still registered here is logged, cleared and reported through the assertion,
        // because owners are expected to unregister before teardown.
        if(!mListeners.isEmpty()){
            String errMsg = "";
            for(final IIdcCommListener listener : mListeners){
                LogEx.e(tag(), "remain item: " + listener);
                errMsg += (listener + ";");
            }
            mListeners.clear();
            AssertEx.logic("should unregister all comm listener: " + errMsg, false);
        }
    }


    @Override
    public void registerCommListener(IIdcCommListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);

        // A listener that registers while the link is already up gets onEstablished at once, so it
        // sees the same established/disconnected pairing as earlier listeners.
        if(isEstablished()){
            listener.onEstablished();
        }
    }

    @Override
    public void unregisterCommListenerIf(IIdcCommListener listener) {
        AssertEx.logic(listener != null);
        // Only a listener that was actually registered gets a closing onDisconnected, which keeps
        // its callbacks balanced.
        if(mListeners.remove(listener)) {
            if (isEstablished()) {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public void connect(String devAddr, int devPort, IdcLoginType idcLoginType, Object... args) {
        AssertEx.logic(StrUtil.isValidStr(devAddr));
        // The port must lie in 1..65534.
        AssertEx.logic(devPort > 0 && devPort < 65535);
        AssertEx.logic(idcLoginType != null);
        LogEx.i(tag(), "dev addr: " + devAddr + "@" + devPort + ", login type: " + idcLoginType);

        // Any previous link is torn down first. Because the error is null, an attempt that never
        // became established is dropped silently, while an established link reports
        // onDisconnected.
        reset(null);

        AssertEx.logic(mDevInfo == null);
        mDevInfo = new IdcDevInfoInner(devAddr, devPort);
        mDevInfo.mLoginType = idcLoginType;
        mDevInfo.mArgs = args;

        try {
            IdcTcpSock usedTcpSock = null;

            // IdcDevInfoInner always sets LAN, so the other branch only triggers the assertion.
            if(IdcDevType.LAN == mDevInfo.mDevType){
                usedTcpSock = new IdcTcpSock(new InetSocketAddress(mDevInfo.mDevAddr, mDevInfo.mDevPort));
            }else{
                AssertEx.logic(false);
            }

            AssertEx.logic(mIdcConn == null);
            mIdcConn = new IdcConnection(usedTcpSock);
        }catch(IOException ex){
            LogEx.e(tag(), ex.toString());
            // The failure is posted rather than reported inline, so onConnectDevErr reaches
            // listeners after connect returns. reset cancels this post if another connect or a
            // disconnect comes first.
            LegoApp.handler().post(mConnErrRunnable);
            mIdcConn = null;
        }

        if(mIdcConn != null){
            // Listeners hear onToConnectDevInfo only when the socket object was created; the
            // actual outcome arrives later through mOnConnect.
            notifyToConnectDevInfo(mDevInfo.mDevAddr, mDevInfo.mDevType);

            mIdcConn.connect(mOnConnect);
        }

        LogEx.i(tag(), "end of connect: " + mDevInfo.mDevAddr);
    }

    @Override
    public void disconnectIf() {
        LogEx.i(tag(), "hit");
        reset(null);
    }

    @Override
    public boolean isEstablished() {
        return mDevInfo != null && mDevInfo.isEstablished();
    }

    @Override
    public IdcDevInfo getEstablishedDevInfo() {
        // Callers must check isEstablished first; before login completes, mDevInfo is either null
        // or lacks the login response fields.
        AssertEx.logic(isEstablished());
        return mDevInfo;
    }

    @Override
    public void setCustomPadListener(CustomPadListener listener){
        mCustomPadListener = listener;
    }





    private CustomPadListener mCustomPadListener;
    private int mHeartbeatSeq;
    private IdcDevInfoInner mDevInfo;
    private IdcConnection mIdcConn;
    private LinkedList<IIdcCommListener> mListeners = new LinkedList<>();
    private boolean mInReset;



    // **外部可调用 getGamePadJonStr() 获取手柄数据
    private String mGamePadJonStr = "";

    /**
     * Keeps the latest gamepad JSON string and pushes it to the custom pad listener if one is set.
     * reset clears the listener but not the stored string, so getGamePadJonStr returns the last
     * value across reconnects.
     */
    public void receiveGamepad(String JonStr) {
        mGamePadJonStr = JonStr;
        if(mCustomPadListener != null) {
            mCustomPadListener.onChangePadData(mGamePadJonStr);
        }
    }
    @Override
    public String getGamePadJonStr(){
        return mGamePadJonStr;
    }





    @Override
    public void sendPacket(BaseIdcPacket pkt){
        AssertEx.logic(pkt != null);
        // While reset is notifying listeners, mDevInfo is already null. Packets that listeners
        // send from onDisconnected therefore land in the middle branch and are discarded instead
        // of failing the assertion.
        if(isEstablished()){
            mIdcConn.sendPacket(pkt);
        }else if(mInReset){
            LogEx.d(tag(), "packet will be discard because comm is in reset");
        }else{
            AssertEx.logic("cannot send packet because comm is not established", false);
        }

    }






    // ==============================================================================================================
    // connectivity listener
    // ==============================================================================================================
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityType type) {
            // Only loss of all connectivity tears the link down; other connectivity changes are
            // ignored.
            if(ConnectivityType.NONE == type){
                reset(IdcCommErr.NO_NETWORK);
            }
        }
    };


    // ==============================================================================================================
    // init connection
    // ==============================================================================================================
    private Runnable mConnErrRunnable = new Runnable() {
        @Override
        public void run() {
            LogEx.i(tag(), "hit");
            // After the IOException mIdcConn is null here, and the false result leads to
            // reset(CONNECT_FAILED).
            mOnConnect.onConnect(mIdcConn, false);
        }
    };

    private IIdcOnConnect mOnConnect = new IIdcOnConnect() {
        @Override
        public void onConnect(IdcConnection idcConn, boolean isOk) {
            LogEx.i(tag(), "connect result: " + isOk);
            // The supreme listener is attached before receiving starts and before the login
            // request is sent. The link is not established until mLoginConnListener accepts the
            // response.
            if(isOk){
                mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
                mIdcConn.startRecvPacket();
                loginToServer();
            }else{
                reset(IdcCommErr.CONNECT_FAILED);
            }
        }
    };

    private IIdcConnectionListener mSupremeConnListener = new IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection idcConn, BaseIdcPacket pkt) {
            // Until the login response is accepted, mDevInfo reports not established, so packets
            // received before then are not passed to comm listeners.
            if(isEstablished()){
                notifyRawPacket(pkt);
            }

        }

        @Override
        public void onError(IdcConnection idcConn) {
            LogEx.e(tag(), "hit");
            // reset with CONNECTION_ERR reports onDisconnected if the link was established,
            // otherwise onConnectDevErr.
            reset(IdcCommErr.CONNECTION_ERR);
        }
    };



    // ==============================================================================================================
    // init connection - login
    // ==============================================================================================================
    private IIdcConnectionListener mLoginConnListener = new IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection idcConn, BaseIdcPacket pkt) {
            final int packetID = pkt.getPacketID();
            // login response
            if(IdcPacketFactory.IDC_PACKET_ID_LoginResp == packetID){
                final IdcPacket_LoginResp loginResp = (IdcPacket_LoginResp)pkt;
                // A response with a non-positive connection key or version is rejected by forcing
                // a connection error. On acceptance the login listener is swapped for the runtime
                // one and the key is assigned. The first heartbeat is sent, and only then does
                // notifyEstablished mark the device established and tell listeners.
                if(loginResp.mConnKey > 0 && loginResp.mVer > 0){
                    mIdcConn.unregisterConnectionListenerIf(this);
                    mIdcConn.assignConnectionKey(loginResp.mConnKey);
                    mIdcConn.registerConnectionListener(mRuntimeListener);
                    sendHeartbeat();
                    notifyEstablished(loginResp);
                }else{
                    mIdcConn.triggerConnError();
                }
            }
        }

        @Override
        public void onError(IdcConnection idcConn) {
            mIdcConn.unregisterConnectionListenerIf(this);
        }
    };

    private void loginToServer(){
        final IdcPacket_LoginReq loginReq = new IdcPacket_LoginReq();

        IdcUtils.setLoginReqCommonProp(loginReq);
        loginReq.mLoginType = mDevInfo.mLoginType;

        // For QR-code login the first connect argument must be an Integer, because it is cast to
        // int as the magic number; other login types ignore the arguments.
        if(IdcLoginType.QRCODE.equals(mDevInfo.mLoginType)){
            AssertEx.logic(mDevInfo.mArgs != null && mDevInfo.mArgs.length >= 1);
            loginReq.mLoginMagicNumber = (int)mDevInfo.mArgs[0];
            LogEx.i(tag(), "qrcode login, magic number: " + loginReq.mLoginMagicNumber);
        }else{
            LogEx.i(tag(), "login type: " + loginReq.mLoginType);
        }

        mIdcConn.sendPacket(loginReq);

        mIdcConn.registerConnectionListener(mLoginConnListener);
    }



    // ==============================================================================================================
    // established
    // ==============================================================================================================
    private IIdcConnectionListener mRuntimeListener = new IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection idcConn, BaseIdcPacket pkt) {
            final int packetID = pkt.getPacketID();

            // heartbeat
            if(IdcPacketFactory.IDC_PACKET_ID_HeartBeat == packetID){
                final IdcPacket_HeartBeat heartbeat = (IdcPacket_HeartBeat)pkt;
                // Each heartbeat reply must echo the current sequence number. For example, seq 0
                // is sent after login; a reply of 0 bumps the counter to 1 and schedules the next
                // send 20 s later with seq 1. Any other value forces a connection error.
                if(heartbeat.mSeq == mHeartbeatSeq){
                    mHeartbeatSeq++;
                    LegoApp.handler().postDelayed(mHeartbeatRunnable, CFG_HEARTBEAT_INTERVAL);
                }else{
                    LogEx.e(tag(), "invalid heartbeat seq");
                    mIdcConn.triggerConnError();
                }
            }else if(IdcPacketFactory.IDC_RAWPACKET_ID_DevInfoUpdate_DevName == packetID){
                // device name update
                final IdcRawPacket_DevInfoUpdate_DevName raw = (IdcRawPacket_DevInfoUpdate_DevName)pkt;
                // Device-name updates are valid only after login, since mDevInfo must already hold
                // the login response.
                AssertEx.logic(mDevInfo.isEstablished());
                mDevInfo.mDevName = raw.mDevName;
                notifyDevInfoUpdate(IdcDevUpdatedItem.DEV_NAME);
            }else if(IdcPacketFactory.IDC_PACKET_ID_DATA == packetID){
                // gamepad data
                final IdcPacket_Gamepad_Data raw = (IdcPacket_Gamepad_Data)pkt;
                receiveGamepad(raw.mJStr);
            }
        }

        @Override
        public void onError(IdcConnection idcConn) {
            // The runtime listener only detaches itself here; on error, the reset is done by the
            // supreme listener.
            mIdcConn.unregisterConnectionListenerIf(this);
        }
    };


    private Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };

    /**
     * Sends on mIdcConn directly rather than through sendPacket, so the first heartbeat goes out
     * before the link is marked established.
     */
    private void sendHeartbeat(){
        LogEx.i(tag(), "hit, current seq: " + mHeartbeatSeq);
        final IdcPacket_HeartBeat heartbeat = new IdcPacket_HeartBeat();
        heartbeat.mSeq = mHeartbeatSeq;
        mIdcConn.sendPacket(heartbeat);
    }





    // ==============================================================================================================
    // reset
    // ==============================================================================================================
    private void reset(IdcCommErr idcCommErr){
        // The custom pad listener is dropped on every reset, including the one at the start of
        // connect, so it must be set again after reconnecting.
        mCustomPadListener = null;
        // Whether the link was up is captured before mDevInfo is cleared, because that decides
        // which callback is sent at the end.
        final boolean isEstablished = isEstablished();
        LogEx.i(tag(), "hit, err: " + idcCommErr + ", established: " + isEstablished);
        // Pending connect-error posts and heartbeat timers are cancelled, so none fire against a
        // torn-down or newer connection.
        LegoApp.handler().removeCallbacks(mConnErrRunnable);
        LegoApp.handler().removeCallbacks(mHeartbeatRunnable);

        mDevInfo = null;
        if(mIdcConn != null){
            final IdcConnection tmp = mIdcConn;
            mIdcConn = null;

            tmp.unregisterConnectionListenerIf(mLoginConnListener);
            tmp.unregisterConnectionListenerIf(mRuntimeListener);

            tmp.clearSupremeConnectionListenerIf();

            tmp.closeObj();
        }

        // The heartbeat sequence restarts at 0 for the next connection.
        mHeartbeatSeq = 0;

        // mInReset is raised only around onDisconnected. A reset of an attempt that never became
        // established reports onConnectDevErr, and only when an error was given.
        if(isEstablished){
            mInReset = true;
            notifyDisconnected();
            mInReset = false;
        }else{
            if(idcCommErr != null){
                notifyConnectDevErr(idcCommErr);
            }
        }

    }

    private void notifyEstablished(IdcPacket_LoginResp loginResp){
        AssertEx.logic(loginResp != null);
        AssertEx.logic(mDevInfo != null);
        mDevInfo.setLoginResp(loginResp);
        LogEx.i(tag(), "established dev: " + mDevInfo.toString());

        // Listeners are copied to an array before they are called, so a listener may register or
        // unregister from inside its callback without disturbing the loop.
        final Object[] listeners = mListeners.toArray();
        for(final Object listener : listeners){
            ((IIdcCommListener)listener).onEstablished();
        }

        if(IdcLoginType.QRCODE.equals(mDevInfo.mLoginType)){

        }
        LogEx.i(tag(), "done");
    }

    private void notifyDisconnected(){
        LogEx.i(tag(), "listener count: " + mListeners.size());
        final Object[] listeners = mListeners.toArray();
        // Disconnection is reported in reverse registration order, the opposite of onEstablished.
        for(int i = listeners.length-1;i >= 0;i--){
            ((IIdcCommListener) listeners[i]).onDisconnected();
        }
        LogEx.i(tag(), "done");
    }

    private void notifyRawPacket(BaseIdcPacket pkt){
        AssertEx.logic(pkt != null);

        final Object[] listeners = mListeners.toArray();
        for(final Object listener : listeners){
            // Raw packets, device-info updates, connect attempts and connect errors go only to
            // listeners implementing IIdcCommListenerEx; plain listeners get just established and
            // disconnected.
            if(listener instanceof IIdcCommListenerEx){
                ((IIdcCommListenerEx)listener).onRawPacket(pkt);
            }
        }
    }

    private void notifyDevInfoUpdate(IdcDevUpdatedItem item){
        LogEx.i(tag(), "updated item: " + item);

        final Object[] listeners = mListeners.toArray();
        for(final Object listener : listeners){
            if(listener instanceof IIdcCommListenerEx){
                ((IIdcCommListenerEx)listener).onDevInfoUpdate(item);
            }
        }
    }

    private void notifyToConnectDevInfo(String devAddr, IdcDevType devType){
        LogEx.i(tag(), "to connect dev addr: " + devAddr + ", dev type: " + devType);

        final Object[] listeners = mListeners.toArray();
        for(final Object listener : listeners){
            if(listener instanceof IIdcCommListenerEx){
                ((IIdcCommListenerEx)listener).onToConnectDevInfo(devAddr, devType);
            }
        }
    }

    private void notifyConnectDevErr(IdcCommErr err){
        LogEx.i(tag(), "err: " + err);

        final Object[] listeners = mListeners.toArray();
        for(final Object listener : listeners){
            if(listener instanceof IIdcCommListenerEx){
                ((IIdcCommListenerEx) listener).onConnectDevErr(err);
            }
        }
    }





    /**
     * 20 seconds, in milliseconds, between a heartbeat reply and the next heartbeat.
     */
    private static final int CFG_HEARTBEAT_INTERVAL = 20*1000;

}
