/*
 * Plain data types shared through the device-manager API: the fields that describe one device and
 * a change callback.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.api;

import java.util.Map;

public class DevmgrPublic {
    /**
     * 设备基本信息
     */
    public static class DevInfo {
        public String name;
        public String ip;
        public String mac;
        public String uuid;
        public int projectionPort;
        public String deviceModel;
        public int loginMagicNumber;
        public boolean handworkUuid;
        /**
         * ddh通讯参数
         */
        public Map<String, byte[]> ddhParams;
    }

    /**
     * The callback carries no arguments, so a listener reads the current state, for example
     * through getDevList, after it fires.
     */
    public interface IDevMgrListener {
        void onDevChange();
    }
}
