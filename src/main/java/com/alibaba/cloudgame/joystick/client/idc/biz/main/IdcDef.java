/*
 * Holds the record kept for each module the TV announces over the IDC link.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz.main;

/**
 * Definitions for the remote modules the TV announces.
 */
class IdcDef {
    /**
     * One module as announced: its id on the link, version and extended properties.
     */
    static class IdcModuleProp {
        int mID;
        int mVer;
        String mExtProp;

        @Override
        public String toString() {
            // Used for logging; for example, "[id: 3, ver: 1, ext prop: null]".
            return "[id: " + mID + ", ver: " + mVer + ", ext prop: " + mExtProp + "]";
        }
    }
}
