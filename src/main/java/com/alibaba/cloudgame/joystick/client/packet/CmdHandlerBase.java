/*
 * Tracks the connection ID and request ID for one command being handled, and sends responses for
 * it through the IdcCmdFactory singleton. execute() records the request ID from the incoming
 * request packet, so getReqID() works only after it. cancelIf() sets both IDs to -1, after which
 * the getters and sendResp() fail their assertions.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcCmdFactory;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

public class CmdHandlerBase {
    private int mCid;
    private int mCmdReqID;

    public CmdHandlerBase(int vCid) {
        mCid = vCid;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public void execute(IdcPacket_CmdReqBase vCmdReq) {
        LogEx.i(tag(), "handler type: " + com.calbetra.agileplugin.redirect.Class.getSimpleName(getClass()));

        mCmdReqID = vCmdReq.mCmdReqID;
    }

    public void cancelIf() {
        LogEx.i(tag(), "handler type: " + com.calbetra.agileplugin.redirect.Class.getSimpleName(getClass()));

        // Any value of zero or less counts as closed in the checks below.
        mCid = -1;
        mCmdReqID = -1;
    }

    public final int getCid() {
        AssertEx.logic(
                "this handler has been closed",
                mCid > 0);

        return mCid;
    }

    public final int getReqID() {
        AssertEx.logic(
                "this handler has been closed",
                mCmdReqID > 0);

        return mCmdReqID;
    }

    /**
     * Passes this handler with the response so the factory can address it by connection.
     */
    final void sendResp(IdcPacket_CmdRespBase vCmdResp) {
        AssertEx.logic(vCmdResp != null);
        AssertEx.logic(
                "invalid cid, it has been closed",
                mCid > 0);

        IdcCmdFactory.getInst().sendResp(this, vCmdResp);
    }
}
