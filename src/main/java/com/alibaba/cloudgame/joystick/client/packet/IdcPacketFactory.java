/*
 * Maps numeric packet IDs, the header's third int, to the packet classes that parse them.
 * createPacket() builds an empty packet for an ID, ready for decode(), and isRecognizedPacketID()
 * reports whether an ID has a branch there. Several constants share a value, so one ID can have
 * two names here. An unknown ID takes an asserting path that leaves the result null.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;

/**
 * 数据包工厂类，用于解析各种数据包
 */
public class IdcPacketFactory {
    /**
     * Marks a packet with no ID yet: BaseIdcPacket starts with it, setPacketID() refuses it, and
     * neither method below accepts it.
     */
    static final int IDC_PACKET_ID_INVALID = 9999;
    /**
     * Login and heartbeat IDs; each maps to its own class in createPacket().
     */
    public static final int IDC_PACKET_ID_LoginReq = 10000;//登录
    public static final int IDC_PACKET_ID_LoginEncryptionResp = 10090;//登录回复
    public static final int IDC_PACKET_ID_LoginResp = 10100;//登录
    public static final int IDC_PACKET_ID_HeartBeat = 10200;//心跳应答
    /**
     * The RAWPACKET prefix does not change how createPacket() treats an ID; these are matched the
     * same way as the others.
     */
    public static final int IDC_RAWPACKET_ID_OpCmd_MouseClick = 10400;
    public static final int IDC_RAWPACKET_ID_OpCmd_Key = 10500;
    public static final int IDC_RAWPACKET_ID_OpCmd_AXIS = 10550;
    /**
     * Sits one above the axis ID, unlike the steps of 100 used by most IDs.
     */
    public static final int IDC_RAWPACKET_ID_Room_Toast = 10551;//房间相关Toast消息

    public static final int IDC_RAWPACKET_ID_Ime_StartInput = 10600;
    public static final int IDC_RAWPACKET_ID_Ime_FinishInput = 10700;
    public static final int IDC_RAWPACKET_ID_Ime_TextChange = 10800;
    public static final int IDC_RAWPACKET_ID_Ime_Action = 10900;


    public static final int IDC_RAWPACKET_ID_DevInfoUpdate_DevName = 11000; // 实例设备名变更通知

    public static final int IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam = 11100;

    /**
     * Multitouch is built by IdcRawPacket_OpCmd_Multitouch.
     */
    public static final int IDC_RAWPACKET_ID_OpCmd_Multitouch = 11200; // 多指操作

    public static final int IDC_PACKET_ID_ModuleAvailability = 20000; // 模块可用性通知

    /**
     * Data, open and close packets: 20100, 20200 and 20300.
     */
    public static final int IDC_PACKET_ID_VConnData = 20100; // 发送数据包
    public static final int IDC_PACKET_ID_VConnSyn = 20200; // 连接建立
    public static final int IDC_PACKET_ID_VConnFin = 20300; // 连接断开

    public static final int IDC_PACKET_ID_Cmd_LaunchSth = 20400; // 启动应用（启动activity或启动service）

    /**
     * Each request and its response are 100 apart: 20500/20600, 20700/20800, 20900/21000 and
     * 21100/21200.
     */
    public static final int IDC_PACKET_ID_Cmd_PackageInfo_Req = 20500;
    public static final int IDC_PACKET_ID_Cmd_PackageInfo_Resp = 20600;

    public static final int IDC_PACKET_ID_Cmd_PathInfo_Req = 20700;
    public static final int IDC_PACKET_ID_Cmd_PathInfo_Resp = 20800;
    public static final int IDC_PACKET_ID_Cmd_ScreenShot_Req = 20900;
    public static final int IDC_PACKET_ID_Cmd_ScreenShot_Resp = 21000;
    public static final int IDC_PACKET_ID_Cmd_SysProp_Req = 21100;
    public static final int IDC_PACKET_ID_Cmd_SysProp_Resp = 21200;



    /**
     * DATA and RECEIVE_PADCONFIG both equal 30000, and MOUSE and SENDTEXT equal the command IDs
     * 30010 and 30020 below, so either name matches the same wire ID.
     */
    public static final int IDC_PACKET_ID_DATA = 30000;//接收到手柄的数据
    public static final int IDC_PACKET_ID_RECEIVE_PADCONFIG= 30000;
    public static final int IDC_PACKET_ID_MOUSE= 30010;//接收到鼠标的数据
    public static final int IDC_PACKET_ID_SENDTEXT= 30020;//接收到键盘文本的数据

    // 命令包
    public static final int IDC_PACKET_ID_OpCmd_MouseEvent = 30010;//鼠标数据
    public static final int IDC_PACKET_ID_OpCmd_TextInput = 30020;//键盘文本的数据

    /**
     * 创建数据包
     * @param id 数据包id
     * @return 数据包入口
     */
    public static BaseIdcPacket createPacket(int id) {
        Log.e("=====" ,"createPacket,type =" + id);
        BaseIdcPacket rPacket = null;

        // Branches are tried from the top and the first equal constant wins, so for an ID with two
        // names the earlier branch picks the class.
        if (IDC_PACKET_ID_LoginReq == id) {
            rPacket = new IdcPacket_LoginReq();
        } else if (IDC_PACKET_ID_LoginEncryptionResp == id) {
            rPacket = new IdcPacket_LoginEncryptionResp();
        } else if (IDC_PACKET_ID_LoginResp == id) {
            rPacket = new IdcPacket_LoginResp();
        } else if (IDC_PACKET_ID_HeartBeat == id) {
            rPacket = new IdcPacket_HeartBeat();
        } else if (IDC_RAWPACKET_ID_OpCmd_MouseClick == id) {
            rPacket = new IdcRawPacket_OpCmd_MouseClick();
        } else if (IDC_RAWPACKET_ID_OpCmd_Key == id) {
            rPacket = new IdcRawPacket_OpCmd_Key();
        } else if (IDC_RAWPACKET_ID_OpCmd_AXIS == id){
            // ID 10550 builds IdcRawPacket_OpHandle_Key.
            rPacket = new IdcRawPacket_OpHandle_Key();
        } else if (IDC_RAWPACKET_ID_Room_Toast == id){
            // ID 10551 builds IdcRawPacket_OpCmd_Room.
            rPacket = new IdcRawPacket_OpCmd_Room();
        } else if (IDC_RAWPACKET_ID_Ime_StartInput == id) {
            rPacket = new IdcRawPacket_Ime_StartInput();
        } else if (IDC_RAWPACKET_ID_Ime_FinishInput == id) {
            rPacket = new IdcRawPacket_Ime_FinishInput();
        } else if (IDC_RAWPACKET_ID_Ime_TextChange == id) {
            rPacket = new IdcRawPacket_Ime_TextChange();
        } else if (IDC_RAWPACKET_ID_Ime_Action == id) {
            rPacket = new IdcRawPacket_Ime_Action();
        } else if (IDC_RAWPACKET_ID_DevInfoUpdate_DevName == id) {
            rPacket = new IdcRawPacket_DevInfoUpdate_DevName();
        } else if (IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam == id) {
            rPacket = new IdcRawPacket_DevInfoUpdate_DdhParam();
        } else if (IDC_RAWPACKET_ID_OpCmd_Multitouch == id) {
            rPacket = new IdcRawPacket_OpCmd_Multitouch();
        } else if (IDC_PACKET_ID_ModuleAvailability == id) {
            rPacket = new IdcPacket_ModuleAvailability();
        } else if (IDC_PACKET_ID_VConnData == id) {
            rPacket = new IdcPacket_VConnData();
        } else if (IDC_PACKET_ID_VConnSyn  == id) {
            rPacket = new IdcPacket_VConnSyn();
        } else if (IDC_PACKET_ID_VConnFin == id) {
            rPacket = new IdcPacket_VConnFin();
        } else if (IDC_PACKET_ID_Cmd_LaunchSth == id) {
            rPacket = new IdcPacket_Cmd_LaunchSth();
        } else if (IDC_PACKET_ID_Cmd_PackageInfo_Req == id) {
            rPacket = new IdcPacket_Cmd_PackageInfo_Req();
        } else if (IDC_PACKET_ID_Cmd_PackageInfo_Resp == id) {
            rPacket = new IdcPacket_Cmd_PackageInfo_Resp();
        } else if (IDC_PACKET_ID_Cmd_PathInfo_Req == id) {
            rPacket = new IdcPacket_Cmd_PathInfo_Req();
        } else if (IDC_PACKET_ID_Cmd_PathInfo_Resp == id) {
            rPacket = new IdcPacket_Cmd_PathInfo_Resp();
        } else if (IDC_PACKET_ID_Cmd_ScreenShot_Req == id) {
            rPacket = new IdcPacket_Cmd_ScreenShot_Req();
        } else if (IDC_PACKET_ID_Cmd_ScreenShot_Resp == id) {
            rPacket = new IdcPacket_Cmd_ScreenShot_Resp();
        } else if (IDC_PACKET_ID_Cmd_SysProp_Req == id) {
            rPacket = new IdcPacket_Cmd_SysProp_Req();
        } else if (IDC_PACKET_ID_Cmd_SysProp_Resp == id) {
            rPacket = new IdcPacket_Cmd_SysProp_Resp();
        } else if (IDC_PACKET_ID_OpCmd_MouseEvent == id) {
            rPacket = new IdcRawPacket_OpCmd_MouseEvent();
        } else if (IDC_PACKET_ID_OpCmd_TextInput == id) {
            rPacket = new IdcRawPacket_OpCmd_TextInput();
        }
        else if (IDC_PACKET_ID_DATA == id) {
            Log.e("createPacket::","IdcPacket_Gamepad_Data");
            rPacket = new IdcPacket_Gamepad_Data();
        }
        else if (IDC_PACKET_ID_MOUSE == id) {
            rPacket = new IdcRawPacket_OpCmd_Mouse();
        }
        else if (IDC_PACKET_ID_SENDTEXT == id){
            rPacket = new IdcRawPacket_Cmd_SendText();
        } else {
            // Every other ID, including 9999, asserts; if that call returns, null is returned, and
            // checking isRecognizedPacketID() first keeps callers off this path.
            AssertEx.logic(false);
        }

        return rPacket;
    }

    /**
     * Returns true for exactly the values that createPacket() has a branch for; the second names
     * for shared values need no case of their own. For example 30010 is true through
     * IDC_PACKET_ID_OpCmd_MouseEvent, while 9999 and any unlisted value return false.
     */
    public static boolean isRecognizedPacketID(int id) {
        switch (id) {
            case IDC_PACKET_ID_LoginReq:
            case IDC_PACKET_ID_LoginEncryptionResp:
            case IDC_PACKET_ID_LoginResp:
            case IDC_PACKET_ID_HeartBeat:
            case IDC_RAWPACKET_ID_OpCmd_MouseClick:
            case IDC_RAWPACKET_ID_OpCmd_Key:
            case IDC_RAWPACKET_ID_OpCmd_AXIS:
            case IDC_RAWPACKET_ID_Room_Toast:
            case IDC_RAWPACKET_ID_Ime_StartInput:
            case IDC_RAWPACKET_ID_Ime_FinishInput:
            case IDC_RAWPACKET_ID_Ime_TextChange:
            case IDC_RAWPACKET_ID_Ime_Action:
            case IDC_RAWPACKET_ID_DevInfoUpdate_DevName:
            case IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam:
            case IDC_RAWPACKET_ID_OpCmd_Multitouch:
            case IDC_PACKET_ID_ModuleAvailability:
            case IDC_PACKET_ID_VConnData:
            case IDC_PACKET_ID_VConnSyn:
            case IDC_PACKET_ID_VConnFin:
            case IDC_PACKET_ID_Cmd_LaunchSth:
            case IDC_PACKET_ID_Cmd_PackageInfo_Req:
            case IDC_PACKET_ID_Cmd_PackageInfo_Resp:
            case IDC_PACKET_ID_Cmd_PathInfo_Req:
            case IDC_PACKET_ID_Cmd_PathInfo_Resp:
            case IDC_PACKET_ID_Cmd_ScreenShot_Req:
            case IDC_PACKET_ID_Cmd_ScreenShot_Resp:
            case IDC_PACKET_ID_Cmd_SysProp_Req:
            case IDC_PACKET_ID_Cmd_SysProp_Resp:
            case IDC_PACKET_ID_OpCmd_MouseEvent:
            case IDC_PACKET_ID_OpCmd_TextInput:
            case IDC_PACKET_ID_DATA:
                return true;
        }

        return false;
    }
}
