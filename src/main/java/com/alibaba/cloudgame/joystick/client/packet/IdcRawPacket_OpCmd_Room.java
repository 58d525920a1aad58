/*
 * Carries one 4-byte int, showAction, under the room-toast packet id; encoding and decoding write
 * and read just that value.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_Room extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpCmd_Room() {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_Room_Toast);
    }

    public int showAction;

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        return 4;
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
        byteBuffer.putInt(showAction);
        Log.e("shine","param_EEncode showAction="+showAction);
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        // Any int value is accepted, since no range is checked here.
        showAction = byteBuffer.getInt();
        Log.e("shine","param_DDecode showAction="+showAction);
        return true;
    }

    @Override
    public String param_toString() {
        return "showAction : " + showAction;
    }


}
