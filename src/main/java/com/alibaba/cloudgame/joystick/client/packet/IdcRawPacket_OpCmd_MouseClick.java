/*
 * A packet with an empty payload: it writes no bytes, reports length 0 and always decodes
 * successfully, so only the packet id passed in the constructor tells it apart.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_MouseClick extends BaseIdcPacket {

    public IdcRawPacket_OpCmd_MouseClick() {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_MouseClick);
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        return 0;
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        return true;
    }

    @Override
    public String param_toString() {
        return "deprecated";
    }
}
