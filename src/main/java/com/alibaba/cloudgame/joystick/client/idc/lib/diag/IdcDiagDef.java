/*
 * Plain data holders for a diagnostic record. The record carries version, magic and conn numbers,
 * Wi-Fi access point details, and a map from integer keys to connection properties (own and
 * gateway MAC and IP, plus a port).
 */
package com.alibaba.cloudgame.joystick.client.idc.lib.diag;

import java.util.Map;

public class IdcDiagDef {
    public static class WifiApDo {
        public boolean enabled;
        public String ssid;
        public String bssid;
    }

    public static class ConnPropDo {
        public String mac;
        public String ip;
        public int port;

        public String gwMac;
        public String gwIp;
    }

    public static class IdcDiagDo {
        public int ver;
        public int magic;
        public int conn;

        public WifiApDo wifiAp;
        public String ssid;
        public String bssid;

        public Map<Integer, ConnPropDo> props;
    }
}
