/*
 * Sends command requests over the shared IDC communication channel and routes each response back
 * to the handler registered for it. One process-wide instance is created lazily by getInst or
 * explicitly by createInst, and it registers a comm listener when it is constructed. sendCmdReq
 * stamps each packet with the next request ID and stores its handler under that ID. The listener's
 * onRawPacket looks the ID up when a command response arrives. Launch commands are sent without a
 * handler, and freeInstIf must be called to unregister the listener.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz.cmds;

import android.util.Log;
import android.util.SparseArray;

import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcCmdRespHandler;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcCmds;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcCommListenerEx;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdReqBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdRespBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Cmd_LaunchSth;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

public class IdcCmds implements IIdcCmds {
    private static IdcCmds mInst;
    public static void createInst(){
        mInst = new IdcCmds();
    }

    /**
     * Clears the static reference before closing, so haveInst returns false during teardown and a
     * later getInst builds a fresh instance.
     */
    public static void freeInstIf(){
        if(mInst != null) {
            final IdcCmds tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static IdcCmds getInst() {
        if(mInst == null){
            mInst = new IdcCmds();
        }
        return mInst;
    }

    public static boolean haveInst(){
        return mInst != null;
    }


    private int mNextIdcCmdReqID;
    private SparseArray<IIdcCmdRespHandler> mRespHandlers;
    private IdcCmds(){
        Log.i(tag(), "hit");
        mRespHandlers = new SparseArray<>();
        // The starting ID is random in 1..9999: Math.random() lies in [0,1), so the product
        // truncates to 0..9998 before one is added.
        mNextIdcCmdReqID = (int)(Math.random()*9999)+1;

        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);

    }


    private void closeObj(){
        Log.i(tag(), "hit");
        // Handlers still pending are only logged, never called; they are dropped along with this
        // instance.
        if(mRespHandlers.size() != 0){
            for(int i = mRespHandlers.size()-1;i >= 0;i--){
                final Object item = mRespHandlers.valueAt(i);
                Log.e(tag(), "remain cmd resp: " + String.valueOf(item));
            }
        }

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
    }

    @Override
    public void cancelReqIf(int cmdReqID) {
        mRespHandlers.remove(cmdReqID);
    }

    @Override
    public int cancelReqIf(IIdcCmdRespHandler handler) {
        int count = 0;

        while(true) {
            final int pos = mRespHandlers.indexOfValue(handler);
            if(pos >= 0){
                final int reqID = mRespHandlers.keyAt(pos);
                mRespHandlers.remove(reqID);
                count++;
                continue;
            }
            return count;
        }

    }

    @Override
    public void launchRemoteService(String startAction, String extra){
        launchRemoteSth(startAction, extra, IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.service);
    }

    @Override
    public void launchRemoteActivity(String startAction, String extra){
        final IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
        // Activity launches are sent only when the connected device reports at least this version;
        // for older devices the call does nothing.
        if(devInfo.mVer >= 2100200600){
            launchRemoteSth(startAction, extra, IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType.activity_new);
        }

    }


    @Override
    public void sendCmdReq(IdcPacket_CmdReqBase cmdPkt, IIdcCmdRespHandler handler){
        // The handler must be non-null, because its class is logged here.
        Log.i(tag(), "send cmd: " + String.valueOf(cmdPkt.getClass()) + ", handler: " + String.valueOf(handler.getClass()));

        // Post-increment: this packet gets the current ID and the next request gets ID+1. The
        // handler is stored under that ID before the packet goes out.
        cmdPkt.mCmdReqID = mNextIdcCmdReqID++;
        mRespHandlers.put(cmdPkt.mCmdReqID, handler);

        IdcApiBu.api().idcComm().sendPacket(cmdPkt);
    }

    private IIdcCommListenerEx mCommListenerEx = new IIdcCommListenerEx() {
        @Override
        public void onEstablished() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onToConnectDevInfo(String devAddr, IdcPublic.IdcDevType devType) {

        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr idcCommErr) {

        }

        @Override
        public void onRawPacket(BaseIdcPacket pkt) {
            if(pkt instanceof IdcPacket_CmdRespBase){
                final IdcPacket_CmdRespBase cmdResp = (IdcPacket_CmdRespBase)pkt;
                // Responses whose ID has no handler, because it was cancelled or never registered,
                // are ignored. The entry is removed before onResp, so each handler fires at most
                // once per request and may send a new request from inside onResp.
                final IIdcCmdRespHandler handler = mRespHandlers.get(cmdResp.mCmdReqID);
                if(handler != null) {
                    mRespHandlers.remove(cmdResp.mCmdReqID);
                    handler.onResp(cmdResp);
                }
            }
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem updatedItem) {

        }
    };

    private void launchRemoteSth(String startAction, String extra, IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType type){
        Log.i(tag(), "act: " + startAction + ", extra: " + extra + ", launch type: " + type);
        // An invalid extra string is sent as empty rather than passed through.
        if(!StrUtil.isValidStr(extra)){
            extra = "";
        }
        IdcPacket_Cmd_LaunchSth pkt = new IdcPacket_Cmd_LaunchSth();
        pkt.mAction = startAction;
        pkt.mExtraStr = extra;
        pkt.mLaunchType = type;
        // No handler is registered and no request ID is assigned, so no response to a launch
        // command is routed to a caller.
        IdcApiBu.api().idcComm().sendPacket(pkt);
    }


    private String tag(){
        return "IdcCmds";
    }
}
