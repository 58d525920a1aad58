/*
 * Returns a property's key and value as a JSON text placed after the base response fields.
 * param_preEncode builds mJStr, and param_length and param_encode count and write it, so
 * param_preEncode must come first. param_decode reads the string back, treating the key as
 * required and the value as optional.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_SysProp_Resp extends IdcPacket_CmdRespBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_SysProp_Resp() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_SysProp_Resp);
    }

    public String mPropKey;
    public String mPropVal;
    /**
     * Holds the JSON text shared by the encode steps and filled again by param_decode.
     */
    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("prop_key", mPropKey);
            jo.put("prop_val", mPropVal);
        }
        catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // Encoding stops with an unchecked exception, and mJStr is not updated.
            throw new RuntimeException(e);
        }

        mJStr = jo.toString();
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
     * prop_key is required here, while the request uses defaults for it. A missing one makes the
     * decode return false and log. A null value is sent as no prop_val key, read back as null.
     */
    @Override
    public boolean param_decode(ByteBuffer in) {
        super.param_decode(in);
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);
        boolean decodeRet = false;

        try {
            JSONObject jo = new JSONObject(mJStr);
            mPropKey = jo.getString("prop_key");
            mPropVal = jo.optString("prop_val", null);

            decodeRet = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeRet;
    }

    @Override
    public String param_toString() {
        // An absent value prints as "null", not as an empty string.
        return super.param_toString() + ", key: " + mPropKey + ", val: " + mPropVal;
    }
}
