/*
 * Asks for a screenshot with resize and compression settings, sent as a JSON text. param_preEncode
 * writes all four int fields into mJStr, and param_length and param_encode then count it and
 * append it after the base request fields, so param_preEncode has to run first. param_decode is
 * lenient: a missing key becomes 0 and an out-of-range quality is reset to 100, so only text that
 * is not JSON makes it fail.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_ScreenShot_Req extends IdcPacket_CmdReqBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_ScreenShot_Req() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_ScreenShot_Req);
    }

    /**
     * The resize values are passed through as given. Decode applies no range check to them, and a
     * missing key reads as 0.
     */
    public int mResizeRatio;
    public int mResizeW;
    public int mResizeH;

    /**
     * On decode this always ends up as a value from 1 to 100.
     */
    public int mCompressQuality;

    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("resize_ratio", mResizeRatio);
            jo.put("resize_w", mResizeW);
            jo.put("resize_h", mResizeH);
            jo.put("compress_quality", mCompressQuality);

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
        boolean decodeRet = false;

        try {
            JSONObject jo = new JSONObject(mJStr);
            mResizeRatio = jo.optInt("resize_ratio");
            mResizeW = jo.optInt("resize_w");
            mResizeH = jo.optInt("resize_h");

            mCompressQuality = jo.optInt("compress_quality");

            // Anything outside 1..100 is taken as full quality. A missing key gives 0, which
            // becomes 100; 150 also becomes 100; 80 is kept as it is.
            if (mCompressQuality <= 0 || mCompressQuality > 100)
                mCompressQuality = 100;

            decodeRet = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeRet;
    }

    @Override
    public String param_toString() {
        String ret = super.param_toString() + ", resize ratio: " + mResizeRatio
                + ", resize to: " + mResizeW + " * " + mResizeH + ", compress_quality: " + mCompressQuality;

        return ret;
    }
}
