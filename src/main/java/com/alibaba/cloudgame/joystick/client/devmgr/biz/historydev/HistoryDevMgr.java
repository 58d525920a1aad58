/*
 * Looks up records of previously connected devices in a JSON array of HistoryDevBean, matching
 * either the current Wi-Fi SSID or a given uuid, and reports whether any record exists. One shared
 * instance is kept in a public static field: getInst creates it when absent, createInst replaces
 * it, and freeInst clears the field and then calls closeObj.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.historydev;

import com.alibaba.cloudgame.joystick.client.util.WifiUtil;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.fastjson.JSON;

import java.util.List;

public class HistoryDevMgr {

    /* log tag */
    private String TAG = LogEx.tag(this);
    /* 实例 */
    public static HistoryDevMgr mInst;

    /**
     * 静态函数 用于创建实例
     */
    public static void createInst(){
        // Overwrites any existing instance without calling closeObj on it.
        mInst = new HistoryDevMgr();
    }

    /**
     * 静态函数 获取单例
     */
    public static HistoryDevMgr  getInst(){
        if (mInst == null){
            mInst = new HistoryDevMgr();
        }
        return mInst;
    }

    public static boolean haveInst(){
        return mInst != null;
    }

    /**
     * 静态函数 形式释放实例
     */
    public static void freeInst(){
        if (mInst != null){
            // The field is cleared before closeObj, so a getInst call made after this point builds
            // a fresh instance and never returns the one being closed.
            HistoryDevMgr tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * 释放实例
     */
    public void closeObj(){

    }

    /**
     * 获取历史连接设备 借助于当前连接的ssid
     */
    public HistoryDevBean getLastConnectDevBySSID(){
        // Without a valid current SSID there is nothing to match, so the lookup stops before any
        // JSON is parsed.
        String curSSID = WifiUtil.getSSID();
        if (!StrUtil.isValidStr(curSSID)){
            LogEx.e(TAG,"device current connect device ssid is null");
            return null;
        }
        String historyDeviceJson = "";
        if (!StrUtil.isValidStr(historyDeviceJson)){
            return null;
        }
        List<HistoryDevBean> historyDevList = JSON.parseArray(historyDeviceJson, HistoryDevBean.class);
        // The first record whose ssid equals the current SSID wins, and records with an invalid
        // ssid are skipped.
        for (HistoryDevBean bean : historyDevList){
            if (StrUtil.isValidStr(bean.ssid) && bean.ssid.equals(curSSID)){
                return bean;
            }
        }
        return null;
    }

    /**
     * 获取历史连接设备 借助于当前连接的uuid
     */
    public HistoryDevBean getLastConnectDevByUUID(String uuid){
        if (!StrUtil.isValidStr(uuid)){
            return null;
        }
        String historyDeviceJson = "";
        if (!StrUtil.isValidStr(historyDeviceJson)){
            return null;
        }
        List<HistoryDevBean> historyDevList = JSON.parseArray(historyDeviceJson, HistoryDevBean.class);
        // The first record with an equal, valid uuid is returned; no match gives null.
        for (HistoryDevBean bean : historyDevList){
            if (StrUtil.isValidStr(bean.uuid) && bean.uuid.equals(uuid)){
                return bean;
            }
        }
        return null;
    }

    public boolean haveWifiConnectRecord(){
        String historyDeviceJson = "";
        if (!StrUtil.isValidStr(historyDeviceJson)){
            return false;
        }
        List<HistoryDevBean> historyDevList = JSON.parseArray(historyDeviceJson, HistoryDevBean.class);
        // A null parse result and an empty array both count as no record.
        if (historyDevList != null && historyDevList.size() > 0){
            return true;
        }else {
            return false;
        }
    }
}
