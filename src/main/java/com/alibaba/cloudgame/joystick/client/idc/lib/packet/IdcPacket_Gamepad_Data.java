/*
 * Packet that passes 30000 to IdcPacket_CmdRespBase and adds one JSON string after the base
 * fields. Each codec method calls the base first, so the base fields come before the string on the
 * wire and the length is the base length plus the string's encoded size. param_preEncode must run
 * before param_length and param_encode so a null string has been replaced.
 */
package com.alibaba.cloudgame.joystick.client.idc.lib.packet;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.server.packet.IdcPacket_CmdRespBase;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class IdcPacket_Gamepad_Data extends IdcPacket_CmdRespBase {
    private String tag() { return "IdcPacket_Gamepad_Data"; }

    public IdcPacket_Gamepad_Data() {
        super(30000);
    }

    /**
     * JSON text; decoding stores whatever string was read, with no JSON check.
     */
    public String mJStr;

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Codec and convert

    @Override
    public void param_preEncode() {
        // An unset mJStr goes out as an empty object, "{}".
        super.param_preEncode();
        JSONObject valueObj = new JSONObject();
        if (mJStr == null) {
            mJStr = valueObj.toString();
        }
    }

    @Override
    public int param_length() {
        // Must match the bytes param_encode writes: the base part plus the encoded string.
        int ret = super.param_length();
        ret += ByteBufPacketUtil.getStringEncodeSize(mJStr);
        return ret;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        super.param_encode(buf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr,buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        // Unlike the raw packets, this accepts any string; only the base fields can fail it.
        if (!super.param_decode(buf)) {
            return false;
        }
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        return true;
    }

    @Override
    public String param_toString() {
        // Appends the raw string to the base description.
        return super.param_toString() + ", val: " + mJStr;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
}
