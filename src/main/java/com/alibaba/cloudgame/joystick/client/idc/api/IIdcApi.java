/*
 * Entry points of the IDC module: the live link, one-shot detectors, LAN traversal and remote
 * control, all reached through one api object.
 */
package com.alibaba.cloudgame.joystick.client.idc.api;

import com.alibaba.cloudgame.joystick.client.idc.ib.IbPublic;

/**
 * IDC operations, reached through IdcApiBu.api(), which resolves the IdcBizBu bundle.
 */
public interface IIdcApi {
    /**
     * 与设备的连接
     */
    IdcPublic.IIdcComm idcComm();

    /**
     * 探测一个地址上的设备; the detector reports once and is then freed with freeDetectorIf
     */
    IdcPublic.IIdcDetector createDetector(String ip, int port, IdcPublic.IIdcDetectorListener listener);

    /**
     * Every detector from createDetector should be passed here once it has reported. Null is
     * accepted.
     */
    void freeDetectorIf(IdcPublic.IIdcDetector detector);

    /**
     * 局域网遍历
     */
    IdcPublic.IIdcTraversal idcTraversal();

    /**
     * 遥控: keys, sticks, mouse and text sent to the connected device
     */
    IbPublic.IIbRc rc();
}
