package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * Packet with code 30000 whose payload is one string in mJStr. It is passed through without
 * parsing.
 */
public class IdcPacket_Gamepad_Data extends IdcPacket_CmdRespBase {
    public String mJStr;

    public IdcPacket_Gamepad_Data() {
        super(IdcPacketFactory.IDC_PACKET_ID_DATA);
    }

    /**
     * Sets an unset mJStr to an empty JSON object, "{}"; a value set before this call is kept.
     */
    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();

        if (mJStr == null) {
            mJStr = jo.toString();
        }
    }

    @Override
    public int param_length() {
        return super.param_length()
                + ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer out) {
        super.param_encode(out);

        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, out);
    }

    /**
     * Fails only with the base fields. The string is neither parsed nor checked.
     */
    @Override
    public boolean param_decode(ByteBuffer in) {
        if (!super.param_decode(in)) {
            return false;
        }

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);

        return true;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", val: " + mJStr;
    }

    private String tag() {
        return "IdcPacket_Gamepad_Data";
    }
}
