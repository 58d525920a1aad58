/*
 * Singleton that receives command packets tagged with a connection ID and tracks a set of command
 * handlers. freeInstIf clears the singleton before closeObj, which removes every registered
 * handler and cancels each one. handleSpecialCmdReq dispatches on the packet ID: only the launch
 * packet ID is routed, and any other goes to AssertEx.logic(false).
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.CmdHandlerBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdReqBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdRespBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Cmd_LaunchSth;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.util.HashSet;

public class IdcCmdFactory {
    private static IdcCmdFactory mInst = null;
    /**
     * A HashSet holds each handler at most once; the boolean results of add and remove tell
     * duplicates and absent handlers apart.
     */
    private HashSet<CmdHandlerBase> mHandlers = new HashSet<>();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // A second call keeps the existing instance instead of replacing it.
        if (mInst == null) {
            mInst = new IdcCmdFactory();
        }
    }

    public static void freeInstIf() {
        if (mInst != null) {
            // The static field is cleared before closeObj, so haveInst already reports false while
            // handlers are being cancelled.
            IdcCmdFactory _inst = mInst;
            mInst = null;
            _inst.closeObj();
        }
    }

    public static IdcCmdFactory getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private IdcCmdFactory() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        removeAll();
    }

    public void handleCmdReq(int connID, IdcPacket_CmdReqBase packet) {
    }

    public void handleSpecialCmdReq(int connID, BaseIdcPacket packet) {
        // The packet is cast to IdcPacket_Cmd_LaunchSth only after its ID matches.
        if (IdcPacketFactory.IDC_PACKET_ID_Cmd_LaunchSth == packet.getPacketID()) {
            launchSth((IdcPacket_Cmd_LaunchSth) packet);
        } else {
            AssertEx.logic(false);
        }
    }

    private void launchSth(IdcPacket_Cmd_LaunchSth packet) {
    }

    public void sendResp(CmdHandlerBase handler, IdcPacket_CmdRespBase resp) {
    }

    private void addHandler(CmdHandlerBase handler) {
        AssertEx.logic(handler != null);
        // add returns false when the handler is already present, and that result is what gets
        // asserted.
        AssertEx.logic(this.mHandlers.add(handler));
    }

    private boolean removeHandlerIf(CmdHandlerBase handler) {
        AssertEx.logic(handler != null);
        // cancelIf runs only when the handler was actually in the set, so removing the same
        // handler twice cancels it once.
        boolean succ = this.mHandlers.remove(handler);
        if (succ) {
            handler.cancelIf();
        }
        return succ;
    }

    private void removeAll() {
        LogEx.i(tag(), "hit");
        // Iterates over an array copy because removeHandlerIf removes from the set; walking the
        // set itself would throw ConcurrentModificationException.
        for (Object item : this.mHandlers.toArray()) {
            removeHandlerIf((CmdHandlerBase) item);
        }
        AssertEx.logic(this.mHandlers.isEmpty());
    }

    public void handleClientError(int errorCode) {
    }
}
