/*
 * Carries a mouse payload as a single JSON string that callers set directly in mJStr. Encoding
 * writes that string as it is; decoding keeps the raw string and only checks that it parses as a
 * JSON object.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鼠标
 */
public class IdcRawPacket_OpCmd_Mouse extends BaseIdcPacket {
    private String tag() {
        return "IdcRawPacket_OpCmd_Key";
    }

    public IdcRawPacket_OpCmd_Mouse() {
        super(IdcPacketFactory.IDC_PACKET_ID_MOUSE);
    }

    public String mJStr;

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        // The whole payload is this one encoded string.
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, byteBuffer);
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(byteBuffer);
        try {
            // The parsed object is discarded because it serves only as a check, and mJStr keeps
            // the raw text even when the check fails.
            new JSONObject(mJStr);
            return true;
        } catch (JSONException e) {
            Log.e(tag(), "JSONException: " + e);
            return false;
        }
    }

    @Override
    public String param_toString() {
        return " axis: " + mJStr;
    }


}
