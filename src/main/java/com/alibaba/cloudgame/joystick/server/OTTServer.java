/*
 * Runs the joystick server side as one shared instance: init stores the TCP port, resets GLB,
 * keeps the context and creates the NIO and Idc managers, and drestyoy frees them again. Joystick
 * input goes to a listener through RControl, and gamepad configuration text is sent out with a
 * broadcast through IdcMgr.
 */
package com.alibaba.cloudgame.joystick.server;

import android.content.Context;
import android.util.Log;

import com.alibaba.cloudgame.joystick.JoystickContexttUtil;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Receive_PadConfig;
import com.alibaba.cloudgame.joystick.server.socksvr.GLB;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcBu;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConst;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcMgr;
import com.alibaba.cloudgame.joystick.client.socksvr.NioMgr;
import com.alibaba.cloudgame.joystick.server.socksvr.RControl;
import com.alibaba.cloudgame.service.plugin_protocol.CGReceiveListener;

public class OTTServer {
    boolean mInited = false;
    private OTTServer(){
    }
    public static OTTServer getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * The holder class builds the instance the first time getInstance touches it.
     */
    private static class SingletonHolder {
        static OTTServer instance = new OTTServer();
    }
    /**
     * A second call while the flag is set does nothing, so the port and context from the first
     * call stay in force until drestyoy runs.
     */
    public void init(Context context, int port){
        Log.e("CGJoyStickServerAdapter","mInited ="+mInited);
        if(mInited){
            return;
        }
        // The port goes into the shared IdcConst field before the managers are created.
        IdcConst.IDC_TCP_PORT = port;
        Log.e("CGJoyStickServerAdapter","init");
        mInited = true;
        GLB.reset();
        JoystickContexttUtil.setContext(context);
        NioMgr.createInst();
        IdcBu.create();
    }
    /**
     * Clears the flag first so that init can run again, then frees the managers and drops the
     * context. A server that is not running has nothing to free: the socket thread it would
     * release may be the phone side's.
     */
    public void drestyoy(){
        if(!mInited){
            return;
        }
        mInited = false;
        NioMgr.freeInstIf();
        IdcBu.freeIf();
        JoystickContexttUtil.setContext(null);
    }
    public void setJoySticklistener(CGReceiveListener listener){
        RControl.getInst().setJoySticklistener(listener);
    }
    /**
     * Returns false without sending anything when no IdcMgr instance exists; true only means the
     * packet was handed to broadcastPacket.
     */
    public boolean broadcastGamePadInfo(String gamepadInfo){

        if(IdcMgr.haveInst())
        {
            IdcPacket_Receive_PadConfig packet = new IdcPacket_Receive_PadConfig(gamepadInfo);
            IdcMgr.getInst().broadcastPacket(packet);
            return true;
        }
        return false;
    }
}
