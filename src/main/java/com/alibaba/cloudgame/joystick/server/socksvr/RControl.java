/*
 * Lazily created singleton that turns control packets from the peer into local input. Key and
 * click packets become down/up key commands on EventInjector, while mouse-event and text-input
 * packets are passed to a CGReceiveListener set from outside. Building the instance creates the
 * EventInjector instance and freeing it frees EventInjector, so createInst or getInst and
 * freeInstIf bracket the injector's lifetime.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.util.Log;

import com.alibaba.cloudgame.joystick.server.CGUIHelper;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_Key;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_MouseEvent;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_TextInput;
import com.alibaba.cloudgame.service.plugin_protocol.CGReceiveListener;

/**
 * 远程控制处理
 * <p>
 * 实现对端发来的各种控制的互动包的解析和注入。
 */
public class RControl {

    /**
     * The one instance; null until createInst or getInst runs, and null again after freeInstIf.
     */
    private static RControl mInst = null;

    /**
     * Receives mouse and text events; while it is null those packets are dropped without notice.
     */
    CGReceiveListener mJoySticklistener;

    public static void createInst() {
        if (mInst == null) {
            mInst = new RControl();
        }
    }

    public static void freeInstIf() {
        if (mInst != null) {
            RControl tmp = mInst;
            // The static field is cleared before closeObj, so haveInst already reports false while
            // EventInjector is being freed.
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Creates the instance on demand, so a call after freeInstIf brings back a new instance and
     * with it a new EventInjector.
     */
    public static RControl getInst() {
        if (mInst == null) {
            mInst = new RControl();
        }
        return mInst;
    }

    public CGReceiveListener getJoySticklistener() {
        return mJoySticklistener;
    }

    public void setJoySticklistener(CGReceiveListener listener) {
        this.mJoySticklistener = listener;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private RControl() {
        EventInjector.createInst();
    }

    private void closeObj() {
        EventInjector.freeInstIf();
    }

    /**
     * Dispatches on the packet ID, and the packet's key value is passed through as the third
     * argument of every key injection. Any ID not handled here, or a key op other than the three
     * below, trips AssertEx.logic(false).
     */
    public void processPacket(BaseIdcPacket packet) {
        int pktId = packet.getPacketID();
        int key = packet.getKey();

        if (IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_MouseClick == pktId) {
            // key code 23, down (0) then up (1)
            EventInjector.getInst().injectKeyCmd(23, 0, key);
            EventInjector.getInst().injectKeyCmd(23, 1, key);
        } else if (IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Key == pktId) {
            IdcRawPacket_OpCmd_Key content = (IdcRawPacket_OpCmd_Key) packet;
            // keyClick sends down (0) then up (1) at once, while keyDown and keyUp send a single
            // edge, so a held key can span two packets.
            if (content.op == IdcRawPacket_OpCmd_Key.KeyCmdOp.keyClick) {
                EventInjector.getInst().injectKeyCmd(content.keyCode, 0, key);
                EventInjector.getInst().injectKeyCmd(content.keyCode, 1, key);
            } else if (content.op == IdcRawPacket_OpCmd_Key.KeyCmdOp.keyDown) {
                EventInjector.getInst().injectKeyCmd(content.keyCode, 0, key);
            } else if (content.op == IdcRawPacket_OpCmd_Key.KeyCmdOp.keyUp) {
                EventInjector.getInst().injectKeyCmd(content.keyCode, 1, key);
            } else {
                AssertEx.logic(false);
            }
        } else if (IdcPacketFactory.IDC_PACKET_ID_OpCmd_MouseEvent == pktId) {
            IdcRawPacket_OpCmd_MouseEvent mouseEvent = (IdcRawPacket_OpCmd_MouseEvent) packet;

            // mXValue and mYValue are scaled by the screen size, so they are fractions of the
            // screen: 0.5 on a 1920-pixel-wide screen gives x = 960, and the int cast drops any
            // fractional pixel.
            int x = (int) (mouseEvent.mXValue * CGUIHelper.getScreenWidth());
            int y = (int) (mouseEvent.mYValue * CGUIHelper.getScreenHeight());
            Log.e("RcVirualMouseView", "processPacket mouseEvent:,x=" + x + ",y=" + y + ",mEvent"+mouseEvent.mEvent);
            if(mJoySticklistener != null){
                mJoySticklistener.sendCustomMouseEvent(mouseEvent.mEvent, mouseEvent.mAction, x, y);
            }
        } else if (IdcPacketFactory.IDC_PACKET_ID_OpCmd_TextInput == pktId) {
            Log.i("shine", "processPacket textInput:" + packet.toString());
            IdcRawPacket_OpCmd_TextInput textInputEvent = (IdcRawPacket_OpCmd_TextInput) packet;
            if(mJoySticklistener != null){
                mJoySticklistener.customSendText(textInputEvent.mText);
            }
        } else {
            AssertEx.logic(false);
        }
    }

}
