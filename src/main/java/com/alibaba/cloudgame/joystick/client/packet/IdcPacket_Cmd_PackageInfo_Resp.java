/*
 * Answers a package query with a JSON text holding the name and whether the package exists, plus
 * its version code and name. param_preEncode fills mJStr from the public fields, and param_length
 * and param_encode append that string after the base response fields, so param_preEncode has to
 * come first. param_decode reads the same layout back and checks the name before it reads the
 * existence flag.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PackageInfo_Resp extends IdcPacket_CmdRespBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PackageInfo_Resp() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PackageInfo_Resp);
    }

    public boolean mExisted;
    // valid if existed is true
    public int mVersionCode;
    /**
     * Must be non-null whenever mExisted is true: a null name sends no "vername" key, and
     * getString on the receiver then makes the decode return false.
     */
    public String mVersionName;
    public String mPkg;
    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("pkg", mPkg);
            // All four keys are written whatever mExisted holds; the receiver decides which ones
            // to read.
            jo.put("existed", mExisted);
            jo.put("vercode", mVersionCode);
            jo.put("vername", mVersionName);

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
            mPkg = jo.getString("pkg");

            if (!StrUtil.isValidStr(mPkg)) {
                throw new JSONException("null package");
            }

            mExisted = jo.getBoolean("existed");

            // For a missing package the version keys are not read, so mVersionCode and
            // mVersionName keep their earlier values, which are 0 and null on a new packet.
            if (!mExisted) {
                LogEx.w(tag(), "package not existed");
            } else {
                mVersionCode = jo.getInt("vercode");
                mVersionName = jo.getString("vername");
            }

            decodeRet = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeRet;
    }

    @Override
    public String param_toString() {

        String packageFullInfo = "package: " + mPkg + ", existed: " + mExisted;

        // Version details are printed only for an existing package, the same case in which decode
        // fills them in.
        if (mExisted) {
            packageFullInfo += ", ver code: " + mVersionCode + ", ver name: " + mVersionName;
        }

        return super.param_toString() + "; " + packageFullInfo;
    }
}
