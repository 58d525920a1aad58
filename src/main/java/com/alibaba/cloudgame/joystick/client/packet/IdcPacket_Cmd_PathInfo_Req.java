/*
 * Wraps a file-system path in a request packet as a one-key JSON text. param_preEncode builds
 * mJStr, which param_length counts and param_encode writes after the base request fields; both of
 * them read it, so param_preEncode runs first. param_decode reads the base fields and then the
 * string, and parses mPath back out of it.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PathInfo_Req extends IdcPacket_CmdReqBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PathInfo_Req() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PathInfo_Req);
    }

    /**
     * Sent under "path". A null path leaves the key out of the JSON, so the receiver's decode
     * returns false.
     */
    public String mPath;
    /**
     * Holds the JSON text shared by the encode steps and filled again by param_decode.
     */
    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("path", mPath);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // Encoding stops with an unchecked exception, and mJStr keeps its earlier value.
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
     * Returns false and logs when the text is not JSON, "path" is missing, or StrUtil
     * rejects the path. Nothing is thrown.
     */
    @Override
    public boolean param_decode(ByteBuffer in) {
        super.param_decode(in);
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);
        boolean decodeRet = false;

        try {
            JSONObject jo = new JSONObject(mJStr);
            mPath = jo.getString("path");

            if (!StrUtil.isValidStr(mPath)) {
                throw new JSONException("null path");
            }

            decodeRet = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeRet;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", path: " + mPath;
    }
}
