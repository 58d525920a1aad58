/*
 * Keep-alive packet whose payload is a single int sequence number. It is written and read
 * directly, with no base fields and no JSON step.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import java.nio.ByteBuffer;

public class IdcPacket_HeartBeat extends BaseIdcPacket {
    public int mSeq;

    public IdcPacket_HeartBeat() {
        super(IdcPacketFactory.IDC_PACKET_ID_HeartBeat);
    }

    @Override
    public void param_preEncode() {

    }

    @Override
    public int param_length() {
        // Four bytes, matching the single putInt in param_encode.
        return 4;
    }

    @Override
    public void param_encode(ByteBuffer out) {
        out.putInt(mSeq);
        Log.e("idc_debug","param_EEecode mSeq = "+mSeq);
    }

    @Override
    public boolean param_decode(ByteBuffer in) {
        // Throws BufferUnderflowException if fewer than four bytes remain.
        mSeq = in.getInt();
        Log.e("idc_debug","param_DDecode mSeq = "+mSeq);
        return true;
    }

    @Override
    public String param_toString() {
        return "seq: " + mSeq;
    }
}
