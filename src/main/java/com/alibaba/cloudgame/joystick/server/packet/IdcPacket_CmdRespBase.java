/*
 * Response base holding a single cmdReqID integer, written as one JSON string under the same key
 * as IdcPacket_CmdReqBase, so request and response bodies begin with the same first string.
 * param_preEncode must run before param_length and param_encode, since both use the string it
 * builds.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_CmdRespBase extends BaseIdcPacket {
    public int mCmdReqID;
    /**
     * Set only by param_preEncode or param_decode. Subclasses keep their own JSON in a separate
     * field of the same name.
     */
    private String mJStr;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcPacket_CmdRespBase(int packetID) {
        super(packetID);
    }

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("cmdReqID", mCmdReqID);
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
    public void param_encode(ByteBuffer buf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        boolean ret = false;
        // On a JSONException, break leaves ret false. For example, {"cmdReqID":"x"} fails getInt,
        // and mCmdReqID keeps its old value.
        do {
            try {
                JSONObject jObj = new JSONObject(mJStr);
                mCmdReqID = jObj.getInt("cmdReqID");

                ret = true;
            } catch (JSONException e) {
                LogEx.e(tag(), "JSONException: " + e);
                break;
            }
        } while (false);

        return ret;
    }

    @Override
    public String param_toString() {
        return "cmd ID: " + mCmdReqID;
    }
}
