/*
 * Asks for information about one file system path. The body holds two strings: the cmdReqID JSON
 * from IdcPacket_CmdReqBase, then {"path": value}. Encode and decode both run the base step before
 * their own, so the two strings are read back in the order they were written. param_preEncode
 * fills both strings and has to come before param_length and param_encode.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PathInfo_Req extends IdcPacket_CmdReqBase {
    public String mPath;

    /**
     * Separate from the base class's private mJStr, and holds only the path JSON.
     */
    private String mJStr;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcPacket_Cmd_PathInfo_Req() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PathInfo_Req);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("path", mPath);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        // The length covers both strings, and it matches the two writes in param_encode only when
        // param_preEncode has run.
        return super.param_length() + ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        super.param_encode(buf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        // Reads past the cmdReqID string so the buffer is positioned at the path string. Its
        // boolean result is not used.
        super.param_decode(buf);

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        boolean ret = false;
        do {
            try {
                JSONObject jObj = new JSONObject(mJStr);

                mPath = jObj.getString("path");
                if (!StrUtil.isValidStr(mPath)) {
                    // A missing path fails in getString, and a value that StrUtil.isValidStr
                    // rejects fails here. Either way ret stays false, while mCmdReqID may already
                    // be set.
                    throw new JSONException("null path");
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
        return super.param_toString() + ", path: " + mPath;
    }
}
