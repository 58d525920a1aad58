/*
 * Process-wide dispatcher for command packets from clients, created by createInst and released by
 * freeInstIf with the same pattern as IdcClientsMgr. It keeps a set of CmdHandlerBase objects,
 * handleSpecialCmdReq routes the launch packet by its ID, and teardown cancels every handler still
 * in the set.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.CmdHandlerBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdReqBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_CmdRespBase;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Cmd_LaunchSth;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;

import java.util.HashSet;

public class IdcCmdFactory {
    private static IdcCmdFactory mInst;

    /**
     * A HashSet holds each handler at most once; addHandler asserts that the add succeeded, so
     * adding a duplicate fails.
     */
    private HashSet<CmdHandlerBase> mHandlers = new HashSet<>();

    private String tag() {
        return LogEx.tag(IdcCmdFactory.this);
    }

    public static void createInst() {
        if (null == mInst) {
            mInst = new IdcCmdFactory();
        }
    }

    public static void freeInstIf() {
        if (null != mInst) {
            IdcCmdFactory tmpObj = mInst;
            // mInst is cleared before closing, so haveInst is already false while handlers are
            // being removed; IdcClient checks it before reporting client errors.
            mInst = null;
            tmpObj.closeObj();
        }
    }

    public static IdcCmdFactory getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private IdcCmdFactory() {
        super();
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        removeAll();
    }

    public void handleCmdReq(int clientID, IdcPacket_CmdReqBase cmdReq) {
    }

    public void handleSpecialCmdReq(int clientID, BaseIdcPacket pkt) {
        int pktID = pkt.getPacketID();
        // IdcClient calls this only for the launch packet ID; any other ID fails the assertion.
        if (IdcPacketFactory.IDC_PACKET_ID_Cmd_LaunchSth == pktID) {
            launchSth((IdcPacket_Cmd_LaunchSth) pkt);
        } else {
            AssertEx.logic(false);
        }
    }

    public void handleClientError(int clientID) {
    }

    private void launchSth(IdcPacket_Cmd_LaunchSth pkt) {
    }

    public void sendResp(CmdHandlerBase handler, IdcPacket_CmdRespBase resp) {
    }

    private void addHandler(CmdHandlerBase handler) {
        AssertEx.logic(null != handler);
        AssertEx.logic(mHandlers.add(handler));
    }

    private boolean removeHandlerIf(CmdHandlerBase handler) {
        AssertEx.logic(null != handler);

        // cancelIf runs only when the handler was actually in the set, so removing a handler twice
        // cancels it once.
        boolean rc = mHandlers.remove(handler);
        if (rc) {
            handler.cancelIf();
        }
        return rc;
    }

    private void removeAll() {
        LogEx.i(tag(), "hit");

        // Iterates over a copy because removeHandlerIf modifies the set; the assertion afterwards
        // checks that every handler was removed.
        Object[] cache = mHandlers.toArray();
        for (Object objItem : cache) {
            removeHandlerIf((CmdHandlerBase) objItem);
        }
        AssertEx.logic(mHandlers.isEmpty());
    }
}
