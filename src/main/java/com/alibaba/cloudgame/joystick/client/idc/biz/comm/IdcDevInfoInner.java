/*
 * Holds the connect parameters and the device details for one IDC link. The constructor records
 * the address and port and fixes the type to LAN. setLoginResp copies the device fields from the
 * login response and sets the flag that isEstablished reports, which IdcComm uses as its
 * established test.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz.comm;

import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginResp;

public class IdcDevInfoInner extends IdcPublic.IdcDevInfo {
    public IdcDevInfoInner(String devAddr, int devPort){
        super.mDevAddr = devAddr;
        super.mDevPort = devPort;
        super.mDevType = IdcPublic.IdcDevType.LAN;
    }

    public void setLoginResp(IdcPacket_LoginResp loginResp){
        mIsEstablished = true;

        super.mVer = loginResp.mVer;
        super.mDevName = loginResp.mDevName;
        super.mDevModel = loginResp.mDevModel;
        super.mDevUuid = loginResp.mDevUuid;
        super.mDevOs = loginResp.mDevOs;
        super.mDevOsVer = loginResp.mDevOsVer;
        super.mDdhParams = loginResp.mDdhParams;
    }

    public boolean isEstablished(){
        return mIsEstablished;
    }


    public IdcPacket_LoginReq.IdcLoginType mLoginType;
    /**
     * Extra connect arguments; for QR-code login the first element is the magic number.
     */
    public Object[] mArgs;


    private boolean mIsEstablished;


}
