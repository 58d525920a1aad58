package com.alibaba.cloudgame.joystick.client.idc.lego;

// module stat def for app
public class LegoAppDef {
    //
    // data
    //
    public enum LegoModStat {
        // none
        NONE(false, false),

        // available
        AVAIL(true, false),

        // available and need init
        AVAIL_AND_NEEDINIT(true, true);

        public final boolean mAvailable;
        /**
         * Going by the constants, mNeedInit is true only when mAvailable is also true.
         */
        public final boolean mNeedInit;

        LegoModStat(boolean avail, boolean need_init) {
            mAvailable = avail;
            mNeedInit = need_init;
        }
    }

    public enum LegoAppEnv {
        DAILY,
        PREPARE,
        ONLINE
    }
}
