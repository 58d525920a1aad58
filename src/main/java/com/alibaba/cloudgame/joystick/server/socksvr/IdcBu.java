/*
 * create and freeIf are meant to be paired. RControl is created on every create but is never freed
 * by freeIf.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

/**
 * Creates the TV side's managers in order, the acceptor last so that no phone comes in before the
 * rest exists, and frees them in reverse.
 */
public class IdcBu {

    public static void create() {
        IdcMgr.createInst();
        IdcClientsMgr.createInst();
        IdcCmdFactory.createInst();
        RInput.createInst();
        RControl.createInst();
        Acceptor.createInst();
    }

    /**
     * RControl stays: it holds the host's listener, which init does not set again.
     */
    public static void freeIf() {
        // Acceptor is freed first, so no new phone arrives while the other managers are freed.
        Acceptor.freeInstIf();
        RInput.freeInstIf();
        IdcCmdFactory.freeInstIf();
        IdcClientsMgr.freeInstIf();
        IdcMgr.freeInstIf();
    }
}
