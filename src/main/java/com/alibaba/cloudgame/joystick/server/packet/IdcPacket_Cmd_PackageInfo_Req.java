/*
 * Asks for information about one package. The body holds two strings in a row: first the cmdReqID
 * JSON written by IdcPacket_CmdReqBase, then this class's {"pkg": name} JSON. Each method calls
 * the base version before handling its own string, so the encode order and the decode order match.
 * param_preEncode fills both strings and must come before param_length and param_encode.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PackageInfo_Req extends IdcPacket_CmdReqBase {
    public String mPkg;

    /**
     * Separate from the base class's private mJStr, and holds only the pkg JSON.
     */
    private String mJStr;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcPacket_Cmd_PackageInfo_Req() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PackageInfo_Req);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pkg", mPkg);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        // The total is the encoded size of both strings, matching the two writes in param_encode.
        return super.param_length() + ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        super.param_encode(buf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        // Consumes the first string and sets mCmdReqID. Its boolean result is not kept, so the
        // value returned here depends only on parsing the pkg string.
        super.param_decode(buf);

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        boolean ret = false;
        do {
            try {
                JSONObject jObj = new JSONObject(mJStr);

                mPkg = jObj.getString("pkg");
                // getString already fails when pkg is absent. This check also rejects any value
                // StrUtil.isValidStr refuses.
                if (!StrUtil.isValidStr(mPkg)) {
                    throw new JSONException("null package");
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
        return super.param_toString() + ", package: " + mPkg;
    }
}
