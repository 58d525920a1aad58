/*
 * Carries the request ID a response belongs to as the JSON object {"cmdReqID":n}, written as one
 * encoded string. param_preEncode() builds that string and param_length() and param_encode() reuse
 * it, so they depend on encode() running it first.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令响应编解码 父类
 *
 */
public class IdcPacket_CmdRespBase extends BaseIdcPacket {
    /**
     * Set from the request being answered; 7 is sent as {"cmdReqID":7}.
     */
    public int mCmdReqID;

    private String mJStr;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcPacket_CmdRespBase(int packetId) {
        super(packetId);
    }

    @Override
    public void param_preEncode() {
        JSONObject tJObj = new JSONObject();

        try {
            tJObj.put("cmdReqID", mCmdReqID);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);

            throw new RuntimeException(e);
        }

        mJStr = tJObj.toString();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer vBuffer) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, vBuffer);
    }

    @Override
    public boolean param_decode(ByteBuffer vBuffer) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(vBuffer);

        try {
            JSONObject tJObj = new JSONObject(mJStr);

            // A missing or non-integer cmdReqID throws JSONException, which makes decode fail.
            mCmdReqID = tJObj.getInt("cmdReqID");
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);

            return false;
        }

        return true;
    }

    @Override
    public String param_toString() {
        return "cmd ID: " + mCmdReqID;
    }
}
