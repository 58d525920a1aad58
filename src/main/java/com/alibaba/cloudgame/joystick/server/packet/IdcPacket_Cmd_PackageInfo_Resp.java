/*
 * Answers a package query with the package name, whether it exists and, if it does, its version
 * code and version name. The body is the cmdReqID string from IdcPacket_CmdRespBase followed by
 * one JSON string with the keys pkg, existed, vercode and vername. Each method runs the base step
 * first, so the reader consumes the strings in the order they were written. param_preEncode must
 * precede param_length and param_encode.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PackageInfo_Resp extends IdcPacket_CmdRespBase {
    public String mPkg;
    /**
     * Decides whether mVersionCode and mVersionName are read on decode and shown by
     * param_toString.
     */
    public boolean mExisted;
    public int mVersionCode;
    public String mVersionName;

    private String mJStr;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcPacket_Cmd_PackageInfo_Resp() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PackageInfo_Resp);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pkg", mPkg);
            // All four keys are written whatever mExisted is. With mExisted true, mVersionName
            // must be non-null, because org.json drops a null value and the reader's
            // getString("vername") would then fail.
            jObj.put("existed", mExisted);
            jObj.put("vercode", mVersionCode);
            jObj.put("vername", mVersionName);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        return super.param_length() + ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        super.param_encode(buf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        // The base call's result is ignored, so a bad cmdReqID string alone does not make this
        // method return false.
        super.param_decode(buf);

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        boolean ret = false;
        do {
            try {
                JSONObject jObj = new JSONObject(mJStr);

                mPkg = jObj.getString("pkg");
                if (!StrUtil.isValidStr(mPkg)) {
                    throw new JSONException("null package");
                }
                mExisted = jObj.getBoolean("existed");
                // When existed is false the version keys are not read, so mVersionCode and
                // mVersionName keep their earlier values, 0 and null on a new object. For example,
                // {"pkg":"p","existed":false} decodes to true.
                if (!mExisted) {
                    LogEx.i(tag(), "package not existed");
                } else {
                    mVersionCode = jObj.getInt("vercode");
                    mVersionName = jObj.getString("vername");
                }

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
        String resStr = "package: " + mPkg + ", existed: " + mExisted;
        // Version fields are appended only for an existing package, since otherwise they may hold
        // values left from earlier use.
        if (mExisted) {
            resStr += ", ver code: " + mVersionCode + ", ver name: " + mVersionName;
        }

        return super.param_toString() + "; " + resStr;
    }
}
