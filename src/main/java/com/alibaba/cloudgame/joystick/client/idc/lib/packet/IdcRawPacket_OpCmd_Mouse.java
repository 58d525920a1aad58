/*
 * Packet that passes 30010 to BaseIdcPacket, carrying one string, mJStr, as its entire body.
 * param_length and param_encode handle only that string, and preEncode adds nothing, so mJStr must
 * be set first. On decode the string is stored and then parsed as a JSON object, and only a
 * successful parse returns true; rejected text still stays in mJStr.
 */
package com.alibaba.cloudgame.joystick.client.idc.lib.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.server.packet.BaseIdcPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_Mouse extends BaseIdcPacket{
    private String tag() {
        return "IdcRawPacket_OpCmd_Key";
    }

    public IdcRawPacket_OpCmd_Mouse() {
        super(30010);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Codec and convert

    public String mJStr;

    /**
     * Empty, so a null mJStr reaches length and encode as is.
     */
    @Override
    public void param_preEncode() {

    }

    @Override
    public int param_length() {
        int ret = ByteBufPacketUtil.getStringEncodeSize(mJStr);
        return ret;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr,buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        // Stays false unless the JSON parse below succeeds.
        boolean ret = false;
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        // only valid JSON payloads are accepted
        try {
            new JSONObject(mJStr);
            ret = true;
        } catch (JSONException e) {
            Log.e(tag(), "JSONException: " + e);
        }

        return ret;
    }

    @Override
    public String param_toString() {
        return " axis: " + mJStr;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
}
