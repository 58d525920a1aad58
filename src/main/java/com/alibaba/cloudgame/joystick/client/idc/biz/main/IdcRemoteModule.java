/*
 * Stands for one module on the remote side, reached over a virtual connection. Construction sends
 * a SYN packet with the module ID through the shared IDC channel, and closeObj() sends the
 * matching FIN. Incoming data packets are fanned out to registered listeners as raw byte arrays.
 * The key and properties are set once and cleared on close.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz.main;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcRemoteModule;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcVConnListener;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IdcModuleKey;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_VConnData;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_VConnFin;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_VConnSyn;

import java.util.LinkedList;

class IdcRemoteModule implements IIdcRemoteModule {
    private IdcModuleKey mKey;
    private IdcDef.IdcModuleProp mProp;

    private LinkedList<IIdcVConnListener> mListeners;

    IdcRemoteModule(IdcModuleKey key, IdcDef.IdcModuleProp prop) {
        Log.i(tag(), "module: " + key + ", prop: " + prop);
        mListeners = new LinkedList<>();
        mKey = key;
        mProp = prop;

        sendSyn();
    }

    void closeObj() {
        Log.i(tag(), "module: " + mKey);
        // The FIN must go out before mProp is cleared, since sendFin() reads the module ID from
        // it.
        sendFin();
        mKey = null;
        mProp = null;
        // Listeners still registered at close are logged as errors and then dropped.
        if (!mListeners.isEmpty()) {
            for (IIdcVConnListener item : mListeners) {
                Log.e(tag(), "remain virtual conn listener: " + item);
            }
            mListeners.clear();
        }
    }

    @Override
    public IdcModuleKey getKey() {
        return mKey;
    }

    @Override
    public int getVer() {
        return mProp.mVer;
    }

    @Override
    public String getExtProp() {
        return mProp.mExtProp;
    }

    @Override
    public void registerVConnListener(IIdcVConnListener listener) {
        // LinkedList allows duplicates, so a listener added twice receives each packet twice, and
        // remove() takes out only one occurrence.
        mListeners.add(listener);
    }

    @Override
    public void unregisterVConnListenerIf(IIdcVConnListener listener) {
        mListeners.remove(listener);
    }

    int getID() {
        return mProp.mID;
    }

    void handleDataPacket(IdcPacket_VConnData packet) {
        // Iterating over a copy lets a listener register or unregister during its callback without
        // breaking the loop.
        for (Object item : mListeners.toArray()) {
            ((IIdcVConnListener) item).onRecvPacket(packet.mUserDataBuf.array());
        }
    }

    private void sendSyn() {
        Log.i(tag(), "hit");
        IdcPacket_VConnSyn packet = new IdcPacket_VConnSyn();
        // Both SYN and FIN identify the module only by the ID from its properties.
        packet.mModuleID = mProp.mID;
        IdcApiBu.api().idcComm().sendPacket(packet);
    }

    private void sendFin() {
        Log.i(tag(), "hit");
        IdcPacket_VConnFin packet = new IdcPacket_VConnFin();
        packet.mModuleID = mProp.mID;
        IdcApiBu.api().idcComm().sendPacket(packet);
    }

    private String tag() {
        return "IdcRemoteModule";
    }
}
