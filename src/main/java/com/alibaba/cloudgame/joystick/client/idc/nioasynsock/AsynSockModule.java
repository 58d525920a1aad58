/*
 * Static entry points that create and free the NioMgr singleton, plus a process-wide flag, only
 * set to true here, that package code reads through fullLog().
 */
package com.alibaba.cloudgame.joystick.client.idc.nioasynsock;

import com.alibaba.cloudgame.joystick.client.socksvr.NioMgr;

public class AsynSockModule {
    private static boolean mFullLog;

    public static void initModule() {
        NioMgr.createInst();
    }

    public static void freeModule() {
        NioMgr.freeInstIf();
    }

    public static void requireFullLog() {
        mFullLog = true;
    }

    static boolean fullLog() {
        return mFullLog;
    }
}
