/*
 * Maps each integer packet ID of the protocol to a new packet object of the matching class, and
 * reports whether an ID is one that mapping knows. The ID constants are the values both methods
 * compare against. isRecognizedPacketID returns true for exactly the ID values createPacket has a
 * branch for, so checking it first keeps createPacket away from its fallback branch. A new ID has
 * to be added to both methods, or the two will disagree.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.idc.lib.packet.IdcPacket_Gamepad_Data;
import com.alibaba.cloudgame.joystick.client.idc.lib.packet.IdcRawPacket_Cmd_SendText;
import com.alibaba.cloudgame.joystick.client.idc.lib.packet.IdcRawPacket_OpCmd_Mouse;
import com.alibaba.cloudgame.joystick.server.socksvr.AssertEx;

public class IdcPacketFactory {
    /* packet IDs */
    public static final int IDC_PACKET_ID_LoginReq = 10000;
    public static final int IDC_PACKET_ID_LoginEncryptionResp = 10090;
    public static final int IDC_PACKET_ID_LoginResp = 10100;
    public static final int IDC_PACKET_ID_HeartBeat = 10200;
    public static final int IDC_RAWPACKET_ID_OpCmd_MouseClick = 10400;
    public static final int IDC_RAWPACKET_ID_OpCmd_Key = 10500;
    public static final int IDC_RAWPACKET_ID_OpCmd_AXIS = 10550;
    public static final int IDC_RAWPACKET_ID_Room_Toast = 10551;
    public static final int IDC_RAWPACKET_ID_Ime_StartInput = 10600;
    public static final int IDC_RAWPACKET_ID_Ime_FinishInput = 10700;
    public static final int IDC_RAWPACKET_ID_Ime_TextChange = 10800;
    public static final int IDC_RAWPACKET_ID_Ime_Action = 10900;
    public static final int IDC_RAWPACKET_ID_DevInfoUpdate_DevName = 11000;
    public static final int IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam = 11100;
    public static final int IDC_RAWPACKET_ID_OpCmd_Multitouch = 11200;
    public static final int IDC_PACKET_ID_ModuleAvailability = 20000;
    public static final int IDC_PACKET_ID_VConnData = 20100;
    public static final int IDC_PACKET_ID_VConnSyn = 20200;
    public static final int IDC_PACKET_ID_VConnFin = 20300;
    public static final int IDC_PACKET_ID_Cmd_LaunchSth = 20400;
    public static final int IDC_PACKET_ID_Cmd_PackageInfo_Req = 20500;
    public static final int IDC_PACKET_ID_Cmd_PackageInfo_Resp = 20600;
    public static final int IDC_PACKET_ID_Cmd_PathInfo_Req = 20700;
    public static final int IDC_PACKET_ID_Cmd_PathInfo_Resp = 20800;
    public static final int IDC_PACKET_ID_Cmd_ScreenShot_Req = 20900;
    public static final int IDC_PACKET_ID_Cmd_ScreenShot_Resp = 21000;
    public static final int IDC_PACKET_ID_Cmd_SysProp_Req = 21100;
    public static final int IDC_PACKET_ID_Cmd_SysProp_Resp = 21200;
    /**
     * RECEIVE_PADCONFIG and DATA are both 30000, OpCmd_MouseEvent and MOUSE are both 30010, and
     * OpCmd_TextInput and SENDTEXT are both 30020. Because they are equal ints, every comparison
     * treats each pair as one ID, and a switch may name only one member of each pair as a case.
     */
    public static final int IDC_PACKET_ID_RECEIVE_PADCONFIG = 30000;
    public static final int IDC_PACKET_ID_OpCmd_MouseEvent = 30010;
    public static final int IDC_PACKET_ID_OpCmd_TextInput = 30020;
    /**
     * 9999 is below every other ID here and is not among the cases of isRecognizedPacketID, so
     * that method returns false for it.
     */
    static final int IDC_PACKET_ID_INVALID = 9999;
    public static final int IDC_PACKET_ID_DATA = 30000;
    public static final int IDC_PACKET_ID_MOUSE = 30010;
    public static final int IDC_PACKET_ID_SENDTEXT = 30020;

    /**
     * Builds a fresh object on every call, with fields at their defaults. The caller then fills it
     * by param_decode, or sets it before encoding, so returned packets share no state.
     */
    public static BaseIdcPacket createPacket(int type) {
        Log.e("=====", "createPacket,type =" + type);

        BaseIdcPacket ret = null;
        // The branches are tested from top to bottom and the first equal constant wins. 30010
        // meets OpCmd_MouseEvent before MOUSE, so it yields IdcRawPacket_OpCmd_MouseEvent.
        // Likewise 30020 yields IdcRawPacket_OpCmd_TextInput, and 30000 reaches the DATA branch
        // because no earlier constant equals 30000.
        if (IDC_PACKET_ID_LoginReq == type) {
            ret = new IdcPacket_LoginReq();
        } else if (IDC_PACKET_ID_LoginEncryptionResp == type) {
            ret = new IdcPacket_LoginEncryptionResp();
        } else if (IDC_PACKET_ID_LoginResp == type) {
            ret = new IdcPacket_LoginResp();
        } else if (IDC_PACKET_ID_HeartBeat == type) {
            ret = new IdcPacket_HeartBeat();
        } else if (IDC_RAWPACKET_ID_OpCmd_MouseClick == type) {
            ret = new IdcRawPacket_OpCmd_MouseClick();
        } else if (IDC_RAWPACKET_ID_OpCmd_Key == type) {
            ret = new IdcRawPacket_OpCmd_Key();
        } else if (IDC_RAWPACKET_ID_OpCmd_AXIS == type) {
            // ID 10550 builds IdcRawPacket_OpHandle_Key and 10551 builds IdcRawPacket_OpCmd_Room.
            // The class names differ from the constant names, so trace these packets by their
            // value.
            ret = new IdcRawPacket_OpHandle_Key();
        } else if (IDC_RAWPACKET_ID_Room_Toast == type) {
            ret = new IdcRawPacket_OpCmd_Room();
        } else if (IDC_RAWPACKET_ID_Ime_StartInput == type) {
            ret = new IdcRawPacket_Ime_StartInput();
        } else if (IDC_RAWPACKET_ID_Ime_FinishInput == type) {
            ret = new IdcRawPacket_Ime_FinishInput();
        } else if (IDC_RAWPACKET_ID_Ime_TextChange == type) {
            ret = new IdcRawPacket_Ime_TextChange();
        } else if (IDC_RAWPACKET_ID_Ime_Action == type) {
            ret = new IdcRawPacket_Ime_Action();
        } else if (IDC_RAWPACKET_ID_DevInfoUpdate_DevName == type) {
            ret = new IdcRawPacket_DevInfoUpdate_DevName();
        } else if (IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam == type) {
            ret = new IdcRawPacket_DevInfoUpdate_DdhParam();
        } else if (IDC_RAWPACKET_ID_OpCmd_Multitouch == type) {
            ret = new IdcRawPacket_OpCmd_Multitouch();
        } else if (IDC_PACKET_ID_ModuleAvailability == type) {
            ret = new IdcPacket_ModuleAvailability();
        } else if (IDC_PACKET_ID_VConnData == type) {
            ret = new IdcPacket_VConnData();
        } else if (IDC_PACKET_ID_VConnSyn == type) {
            ret = new IdcPacket_VConnSyn();
        } else if (IDC_PACKET_ID_VConnFin == type) {
            ret = new IdcPacket_VConnFin();
        } else if (IDC_PACKET_ID_Cmd_LaunchSth == type) {
            ret = new IdcPacket_Cmd_LaunchSth();
        } else if (IDC_PACKET_ID_Cmd_PackageInfo_Req == type) {
            ret = new IdcPacket_Cmd_PackageInfo_Req();
        } else if (IDC_PACKET_ID_Cmd_PackageInfo_Resp == type) {
            ret = new IdcPacket_Cmd_PackageInfo_Resp();
        } else if (IDC_PACKET_ID_Cmd_PathInfo_Req == type) {
            ret = new IdcPacket_Cmd_PathInfo_Req();
        } else if (IDC_PACKET_ID_Cmd_PathInfo_Resp == type) {
            ret = new IdcPacket_Cmd_PathInfo_Resp();
        } else if (IDC_PACKET_ID_Cmd_ScreenShot_Req == type) {
            ret = new IdcPacket_Cmd_ScreenShot_Req();
        } else if (IDC_PACKET_ID_Cmd_ScreenShot_Resp == type) {
            ret = new IdcPacket_Cmd_ScreenShot_Resp();
        } else if (IDC_PACKET_ID_Cmd_SysProp_Req == type) {
            ret = new IdcPacket_Cmd_SysProp_Req();
        } else if (IDC_PACKET_ID_Cmd_SysProp_Resp == type) {
            ret = new IdcPacket_Cmd_SysProp_Resp();
        } else if (IDC_PACKET_ID_OpCmd_MouseEvent == type) {
            ret = new IdcRawPacket_OpCmd_MouseEvent();
        } else if (IDC_PACKET_ID_OpCmd_TextInput == type) {
            ret = new IdcRawPacket_OpCmd_TextInput();
        } else if (IDC_PACKET_ID_DATA == type) {
            Log.e("createPacket::", "IdcPacket_Gamepad_Data");
            // Gamepad data, mouse and send-text packets come from the client-side idc lib package,
            // not from this package.
            ret = new IdcPacket_Gamepad_Data();
        } else if (IDC_PACKET_ID_MOUSE == type) {
            ret = new IdcRawPacket_OpCmd_Mouse();
        } else if (IDC_PACKET_ID_SENDTEXT == type) {
            ret = new IdcRawPacket_Cmd_SendText();
        } else {
            // An ID with no branch goes to AssertEx.logic(false). If that call returns, ret is
            // still null and null is handed back, so callers must handle a null result or filter
            // with isRecognizedPacketID first.
            AssertEx.logic(false);
        }

        return ret;
    }

    /**
     * Answers from a fixed switch over the same values createPacket handles. For example, 20500
     * returns true, while 9999 or 12345 fall to default and return false. MOUSE, SENDTEXT and
     * RECEIVE_PADCONFIG are not listed by name, but their values 30010, 30020 and 30000 are
     * covered through the constants they share.
     */
    public static boolean isRecognizedPacketID(int type) {
        boolean ret = false;

        switch (type) {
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
                ret = true;
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }
}
