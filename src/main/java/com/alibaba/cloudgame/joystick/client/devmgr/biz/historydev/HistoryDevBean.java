/*
 * Plain record of a previously connected device, parsed from JSON by HistoryDevMgr.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.historydev;

public class HistoryDevBean {
    /** 设备ip地址 */
    public String ip;
    /** 设备端口号 */
    public int port;
    /** 设备标识 */
    public String uuid;
    /** 设备wifi热点 */
    public String ssid;
}
