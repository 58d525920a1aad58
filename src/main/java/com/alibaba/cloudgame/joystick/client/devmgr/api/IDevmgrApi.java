/*
 * Operations callers reach through DevmgrApiBu.api(): searching for and connecting to devices,
 * reading the device list and the current index, adding real or virtual devices, and adding or
 * removing change listeners.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.api;

import java.util.List;

public interface IDevmgrApi {
    /**
     * 搜索设备
     */
    void search();

    /**
     * 连接某个设备
     */
    void connect(String uuid);

    /**
     * 获取当前使用的设备
     */
    int getCurrentDevIdx();

    /**
     * 添加监听
     */
    void registerDevMgrListener(DevmgrPublic.IDevMgrListener listener);

    /**
     * 删除监听
     */
    void unregisterDevMgrListener(DevmgrPublic.IDevMgrListener listener);

    /**
     * 获取当前设备列表
     */
    List<DevmgrPublic.DevInfo> getDevList();

    /**
     * 添加一个设备
     */
    void addDevice(DevmgrPublic.DevInfo device);
    /**
     * 添加一个虚拟设备
     */
    void addVirtualDevice(DevmgrPublic.DevInfo device);
}
