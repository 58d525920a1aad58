/*
 * Carries axis input as a raw JSON string in mJStr, which callers set before encoding.
 * param_encode writes it unchanged, and param_decode keeps the decoded string while only checking
 * that it parses as a JSON object.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_Stick extends BaseIdcPacket {
    private String tag() {
        return "IdcRawPacket_OpCmd_Key";
    }

    public IdcRawPacket_OpCmd_Stick() {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_AXIS);
    }

    public String mJStr; //json

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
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
            // The parsed result is discarded. A failure only turns into a false return, and by
            // then mJStr has already been replaced.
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
