/*
 * Sends a text string wrapped as {"text": ...}. param_preEncode builds that JSON into mJStr, which
 * param_length and param_encode use, so it has to run after mText is set. Decoding keeps the raw
 * JSON in mInputTextParams and extracts the text from it.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_TextInput extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpCmd_TextInput() {
        super(IdcPacketFactory.IDC_PACKET_ID_OpCmd_TextInput);
    }

    private String mJStr;
    public String mInputTextParams;
    public String mText;

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            // With a null mText, org.json's put removes the key, so the result is {}.
            jObj.put("text", mText);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }
        mJStr = jObj.toString();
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
        // This is assigned before parsing, so the raw string is kept even when the JSON is
        // invalid.
        mInputTextParams = mJStr;
        try {
            JSONObject jObj = new JSONObject(mJStr);
            // A missing text key yields an empty string rather than a failure.
            mText = jObj.optString("text");
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }
        return true;
    }

    @Override
    public String param_toString() {
        return "text:" + mText;
    }


}
