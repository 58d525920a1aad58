/*
 * Implements IIdcApi as a bundle whose create and destroy hooks own three singletons: IdcComm,
 * IdcTraversal and IdcCmds. They are created in that order and freed in reverse, so IdcCmds is
 * gone before IdcComm. createDetector makes a new detector on every call. rc returns the one IdcRc
 * held for the bundle's life.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz;

import com.alibaba.cloudgame.joystick.client.idc.api.IIdcApi;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.idc.biz.cmds.IdcCmds;
import com.alibaba.cloudgame.joystick.client.idc.biz.comm.IdcComm;
import com.alibaba.cloudgame.joystick.client.idc.biz.detect.IdcDetector;
import com.alibaba.cloudgame.joystick.client.idc.biz.traverse.IdcTraversal;
import com.alibaba.cloudgame.joystick.client.idc.ib.IbPublic;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoBundle;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

/**
 * The IDC bundle behind IdcApiBu.api(): creates the connection, the LAN traversal and the command
 * channel on create, and frees them in reverse on destroy. The getters read the singletons, so a
 * cached api stays valid across bundle reloads.
 */
class IdcBizBu extends LegoBundle implements IIdcApi {
    /**
     * IdcRc keeps no state and looks up the link on each send.
     */
    private IdcRc mRc = new IdcRc();

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        LogEx.i(tag(), "hit");
        // IdcCmds registers with IdcComm, so IdcComm comes first.
        IdcComm.createInst();
        IdcTraversal.createInst();
        IdcCmds.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        LogEx.i(tag(), "hit");
        // Freeing in reverse of creation lets IdcCmds let go of IdcComm while IdcComm still
        // exists.
        IdcCmds.freeInstIf();
        IdcTraversal.freeInstIf();
        IdcComm.freeInstIf();
    }

    @Override
    public IdcPublic.IIdcComm idcComm() {
        return IdcComm.getInst();
    }

    @Override
    public IdcPublic.IIdcDetector createDetector(String ip, int port, IdcPublic.IIdcDetectorListener listener) {
        // The caller owns the new detector and frees it with freeDetectorIf.
        return new IdcDetector(ip, port, listener);
    }

    /**
     * Closes the detector's connection; null, or a detector freed before, is fine.
     */
    @Override
    public void freeDetectorIf(IdcPublic.IIdcDetector detector) {
        if (detector != null) {
            ((IdcDetector) detector).closeObj();
        }
    }

    @Override
    public IdcPublic.IIdcTraversal idcTraversal() {
        return IdcTraversal.getInst();
    }

    @Override
    public IbPublic.IIbRc rc() {
        return mRc;
    }
}
