/*
 * Packet that passes 30020 to BaseIdcPacket; its whole parameter body is the single string mJStr.
 * Length and encode cover only that string, and nothing is prepared beforehand, so the caller must
 * set mJStr before encoding. Decoding returns true only when the text parses as a JSON object, and
 * mJStr keeps the text even when the packet is rejected.
 */
package com.alibaba.cloudgame.joystick.client.idc.lib.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.server.packet.BaseIdcPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_Cmd_SendText extends BaseIdcPacket {
    private String tag() { return "IdcRawPacket_OpCmd_Key"; }

    public IdcRawPacket_Cmd_SendText() {
        super(30020);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Codec and convert

    public String mJStr;

    /**
     * Nothing is filled in, unlike the gamepad packet, so a null mJStr is not replaced.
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
        // Starts false so that any parse failure rejects the packet.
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
