/*
 * Turns IIbRc's key, stick, mouse and text calls into IDC packets and sends them over the link
 * that IdcApiBu.api().idcComm() provides. Each method fills one packet and hands it to sendIf,
 * which checks the link and sends. Because it keeps no state, the one instance serves every
 * caller.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz;

import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.ib.IbPublic;
import com.alibaba.cloudgame.joystick.client.packet.AxisKey;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_Key;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_MouseEvent;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_Stick;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_TextInput;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

/**
 * Remote control over the IDC link: each call sends one packet to the connected TV (key 10500,
 * stick 10550, mouse 30010, text 30020). While the link is not established nothing is sent and
 * the call returns false.
 */
class IdcRc implements IbPublic.IIbRc {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * keyid is an Android key code; down sends a key down, otherwise a key up.
     */
    @Override
    public boolean sendKeyEvent(int keyid, boolean down) {
        IdcRawPacket_OpCmd_Key pkt = new IdcRawPacket_OpCmd_Key();
        pkt.keyCode = keyid;
        pkt.op = down ? IdcRawPacket_OpCmd_Key.KeyCmdOp.keyDown : IdcRawPacket_OpCmd_Key.KeyCmdOp.keyUp;
        return sendIf(pkt);
    }

    /**
     * Sends the key's Android value; a null key (a view without a key) sends nothing.
     */
    @Override
    public boolean sendKeyEventIf(IbPublic.IbKey key, boolean down) {
        // The && stops a null key before sendKeyEvent, and the call then returns false.
        return key != null && sendKeyEvent(key.mAndroidVal, down);
    }

    /**
     * x and y go as axes 0/1 for the left stick and 2/5 for the right one, e.g.
     * [{"axis":0,"value":50},{"axis":1,"value":-50}]. triggerAxisNum and force are not sent.
     */
    @Override
    public boolean sendStickEventIf(boolean isLeft, int x, int y, int triggerAxisNum, boolean force) {
        AxisKey xAxis = new AxisKey();
        // For example, the right stick with x=30 and y=-20 gives axis 2 with value 30 and axis 5
        // with value -20.
        xAxis.axis = isLeft ? 0 : 2;
        xAxis.value = x;
        AxisKey yAxis = new AxisKey();
        yAxis.axis = isLeft ? 1 : 5;
        yAxis.value = y;
        IdcRawPacket_OpCmd_Stick pkt = new IdcRawPacket_OpCmd_Stick();
        // The JSON array is built from each AxisKey's text form, joined in brackets.
        pkt.mJStr = "[" + xAxis + "," + yAxis + "]";
        return sendIf(pkt);
    }

    /**
     * x and y are parts of the screen (0..1); the TV scales them to its size.
     */
    @Override
    public boolean sendMouseEvent(int btn, int action, float x, float y) {
        IdcRawPacket_OpCmd_MouseEvent pkt = new IdcRawPacket_OpCmd_MouseEvent();
        // btn and action are passed on unchanged.
        pkt.mEvent = btn;
        pkt.mAction = action;
        pkt.mXValue = x;
        pkt.mYValue = y;
        return sendIf(pkt);
    }

    @Override
    public boolean sendText(String text) {
        IdcRawPacket_OpCmd_TextInput pkt = new IdcRawPacket_OpCmd_TextInput();
        pkt.mText = text;
        return sendIf(pkt);
    }

    private boolean sendIf(BaseIdcPacket pkt) {
        // true means only that the packet was handed to sendPacket; it says nothing about whether
        // the TV received it.
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            LogEx.d(tag(), "not established, packet dropped");
            return false;
        }
        IdcApiBu.api().idcComm().sendPacket(pkt);
        return true;
    }
}
