/*
 * Carries an encryption algorithm version number and a detail string as a JSON text, which makes
 * up the whole payload because this class extends BaseIdcPacket and calls no super methods.
 * param_preEncode builds mJStr from the two fields, and param_length and param_encode then count
 * and write it, so param_preEncode must come first. param_decode reads the string back and fills
 * both fields from it.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_LoginEncryptionResp extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public int mEncryptionAlgorithmVer;
    /**
     * Left out of the JSON when null, and then read back as "" rather than null.
     */
    public String mEncryptionAlgorithmDetail;
    private String mJStr;

    public IdcPacket_LoginEncryptionResp() {
        super(IdcPacketFactory.IDC_PACKET_ID_LoginEncryptionResp);
    }

    @Override
    public void param_preEncode() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("encryption_algorithm_ver", mEncryptionAlgorithmVer);
            jo.put("encryption_algorithm_detail", mEncryptionAlgorithmDetail);
        } catch (final JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jo.toString();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer out) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, out);
    }

    /**
     * An empty string, as judged by StrUtil, returns false before parsing. Missing keys
     * do not fail: optInt gives 0 and optString gives "". Only text that is not valid JSON is
     * rejected.
     */
    @Override
    public boolean param_decode(ByteBuffer in) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);

        if (StrUtil.isValidStr(mJStr)) {

            try {
                JSONObject jo = new JSONObject(mJStr);

                mEncryptionAlgorithmVer = jo.optInt("encryption_algorithm_ver");
                mEncryptionAlgorithmDetail = jo.optString("encryption_algorithm_detail");

                return true;
            } catch (JSONException e) {
                LogEx.e(tag(), "JSONException: " + e);
                return false;
            }

        }
        else {
            return false;
        }
    }

    @Override
    public String param_toString() {
        // Before any successful decode on a new packet, the fields print as 0 and null.
        return "encryption ver: " + mEncryptionAlgorithmVer + ", encryption detail: " + mEncryptionAlgorithmDetail;
    }
}
