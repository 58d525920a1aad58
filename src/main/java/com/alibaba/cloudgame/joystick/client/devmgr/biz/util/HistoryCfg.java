/*
 * Holds one public, non-final static string, SP_HISTORY_DEV, set to "history_dev_info".
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.util;

public class HistoryCfg {
    public static String SP_HISTORY_DEV = "history_dev_info";
}
