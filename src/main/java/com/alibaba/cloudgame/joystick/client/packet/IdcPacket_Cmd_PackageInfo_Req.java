/*
 * Carries a package name inside a request packet as a one-key JSON text. param_preEncode builds
 * that text into mJStr, and param_length and param_encode then size it and write it after the base
 * request fields, so param_preEncode must run before either of them. param_decode reads the base
 * fields and then the string in that same order, and parses the name back into mPkg.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PackageInfo_Req extends IdcPacket_CmdReqBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PackageInfo_Req() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PackageInfo_Req);
    }

    /**
     * Sent under the "pkg" key. A null name leaves the key out of the JSON, so the receiver's
     * decode then returns false.
     */
    public String mPkg;
    /**
     * Holds the JSON text built by param_preEncode or read by param_decode; param_length and
     * param_encode use it as it stands.
     */
    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("pkg", mPkg);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // Encoding stops here with an unchecked exception, and mJStr is not updated.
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
     * Returns false and logs when the text is not JSON, "pkg" is missing, or StrUtil
     * rejects the name. Nothing is thrown.
     */
    @Override
    public boolean param_decode(ByteBuffer in) {
        super.param_decode(in);
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);
        boolean decodeRet = false;

        try {
            JSONObject jo = new JSONObject(mJStr);
            mPkg = jo.getString("pkg");

            if (!StrUtil.isValidStr(mPkg)) {
                throw new JSONException("null package");
            }

            decodeRet = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeRet;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", package: " + mPkg;
    }
}
