/*
 * Fills the fields every login request shares: the app's package name, a fixed version code, the
 * client type "Android", and a device name built as MANUFACTURER-MODEL from android.os.Build.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz;

import android.os.Build;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

public class IdcUtils {
    public static void setLoginReqCommonProp(IdcPacket_LoginReq loginReq){
        AssertEx.logic(loginReq != null);
        loginReq.mName = AppContextHolder.get().getPackageName();
        loginReq.mAppVerCode = 2100500018;
        loginReq.mClientType = "Android";
        loginReq.mDevName = Build.MANUFACTURER + "-" + Build.MODEL;
    }

    private String tag(){
        return "IdcUtils";
    }
}
