/*
 * Carries a get flag, a property key and a property value in a JSON text. param_preEncode packs
 * all three into mJStr, and param_length and param_encode count it and write it after the base
 * request fields, so param_preEncode must run first. param_decode gives each field a default when
 * its key is absent.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_SysProp_Req extends IdcPacket_CmdReqBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_SysProp_Req() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_SysProp_Req);
    }

    /**
     * Decodes as true when the "is_get_prop" key is absent.
     */
    public boolean mIsGetProp;

    public String mPropKey;
    public String mPropVal;

    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("is_get_prop", mIsGetProp);
            // A null key or value drops that entry from the JSON, and the receiver then reads it
            // as the empty string.
            jo.put("prop_key", mPropKey);
            jo.put("prop_val", mPropVal);

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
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

    @Override
    public boolean param_decode(ByteBuffer in) {
        super.param_decode(in);
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);
        // Starts as true because every field has a default; only text that fails to parse sets it
        // to false.
        boolean decodeRet = true;

        try {
            JSONObject jo = new JSONObject(mJStr);
            mIsGetProp = jo.optBoolean("is_get_prop", true);
            mPropKey = jo.optString("prop_key", "");
            mPropVal = jo.optString("prop_val", "");

        } catch (JSONException e) {
            decodeRet = false;
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeRet;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", is get prop: " + mIsGetProp + ", key: " + mPropKey + ", val: " + mPropVal;
    }
}
