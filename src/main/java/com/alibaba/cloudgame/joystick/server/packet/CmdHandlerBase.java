/*
 * Serves as the base for command handlers: execute records the request id of the incoming packet,
 * sendResp passes a response for this handler to the IdcCmdFactory instance, and cancelIf marks
 * the handler closed.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.server.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcCmdFactory;

public class CmdHandlerBase {
    private String tag() {
        return LogEx.tag(this);
    }

    private int mCmdReqID;
    private int mCid;

    public CmdHandlerBase(int cid) {
        mCid = cid;
    }

    public void execute(IdcPacket_CmdReqBase pkt) {
        LogEx.i(tag(), "handler type: " + com.calbetra.agileplugin.redirect.Class.getSimpleName(getClass()));

        mCmdReqID = pkt.mCmdReqID;
    }

    /**
     * Setting both ids to -1 closes the handler, after which getCid, getReqID and sendResp fail
     * their positive-id assertions.
     */
    public void cancelIf() {
        LogEx.i(tag(), "handler type: " + com.calbetra.agileplugin.redirect.Class.getSimpleName(getClass()));

        mCid = -1;
        mCmdReqID = -1;
    }

    final public int getCid() {
        AssertEx.logic("this handler has been closed", mCid > 0);
        return mCid;
    }

    /**
     * Before execute has run, the id is still 0, which also fails this assertion.
     */
    final public int getReqID() {
        AssertEx.logic("this handler has been closed", mCmdReqID > 0);
        return mCmdReqID;
    }

    final void sendResp(IdcPacket_CmdRespBase pkt) {
        AssertEx.logic(pkt != null);
        AssertEx.logic("invalid cid, it has been closed", mCid > 0);
        IdcCmdFactory.getInst().sendResp(this, pkt);
    }
}
