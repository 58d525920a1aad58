/*
 * Returns screenshot image bytes after the base response fields. The JSON text carries only one
 * constant key, but param_preEncode must still build it, because param_length and param_encode
 * write it ahead of the byte array. param_decode reads the string first and then the bytes, in
 * that same order.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_ScreenShot_Resp extends IdcPacket_CmdRespBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_ScreenShot_Resp() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_ScreenShot_Resp);
    }

    /**
     * The image payload. param_toString treats null and a zero-length array alike, as no image
     * data.
     */
    public byte[] mImgData;

    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("dummy", 0);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jo.toString();
    }

    @Override
    public int param_length() {
        int ret = super.param_length()
                + ByteBufPacketUtil.getStringEncodeSize(mJStr)
                + ByteBufPacketUtil.getByteArrEncodeSize(mImgData);

        return ret;
    }

    @Override
    public void param_encode(ByteBuffer out) {
        super.param_encode(out);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, out);
        ByteBufPacketUtil.encodeByteArrToByteBuffer(mImgData, out);
    }

    @Override
    public boolean param_decode(ByteBuffer in) {
        super.param_decode(in);
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);
        // The string is kept but never parsed, and decode returns true whatever it holds.
        mImgData = ByteBufPacketUtil.decodeByteArrFromByteBuffer(in);

        return true;
    }

    @Override
    public String param_toString() {
        String ret = super.param_toString();

        if (mImgData!=null && mImgData.length>0) {
            ret += ", img data size: " + mImgData.length;
        }
        else {
            ret += ", null img data";
        }

        return ret;
    }
}
