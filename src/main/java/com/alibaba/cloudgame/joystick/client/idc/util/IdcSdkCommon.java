package com.alibaba.cloudgame.joystick.client.idc.util;

/**
 * Key names for a module's full name and its extended properties.
 */
public class IdcSdkCommon {
    public static final String IDC_MODULE_FULLNAME_name = "name";
    public static final String IDC_MODULE_FULLNAME_category = "category";

    public static final String IDC_MODULE_EXTPROP_pid = "pid";
    // 包名
    public static final String IDC_MODULE_EXTPROP_package = "package";

}
