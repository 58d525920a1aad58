/*
 * Sends one keyed binary parameter: a JSON string naming the key, followed by the parameter bytes
 * as a separate encoded block. param_preEncode builds the JSON from mKey, and param_length and
 * param_encode both need it, so it runs first. param_decode reads the two parts in that order. It
 * fails if the key is missing or empty, or if no byte block is decoded.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_DevInfoUpdate_DdhParam extends BaseIdcPacket
{
    public String mKey;
    public byte[] mParam;
    private String mJStr;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public IdcRawPacket_DevInfoUpdate_DdhParam()
    {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_DevInfoUpdate_DdhParam);
    }

    @Override
    public void param_preEncode()
    {
        JSONObject jj = new JSONObject();

        try
        {
            jj.put("ddhparamkey", this.mKey);

        } catch (JSONException e)
        {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        this.mJStr = jj.toString();
    }

    @Override
    public int param_length()
    {
        // Must agree with param_encode: the encoded JSON size plus the encoded size of mParam.
        return ByteBufPacketUtil.getStringEncodeSize(this.mJStr) + ByteBufPacketUtil.getByteArrEncodeSize(this.mParam);
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {
        ByteBufPacketUtil.encodeStringToByteBuffer(this.mJStr, buf);
        ByteBufPacketUtil.encodeByteArrToByteBuffer(this.mParam, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        this.mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        try
        {
            JSONObject jj = new JSONObject(this.mJStr);
            this.mKey = jj.getString("ddhparamkey");

            // Rejects a key that is present but empty, which getString alone would accept.
            if (!StrUtil.isValidStr(this.mKey))
            {
                LogEx.e(tag(), "null ddh param key");
                return false;
            }

        } catch (JSONException e)
        {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }

        // The byte block is read only after the key checks pass, so a rejected key leaves the
        // block unread in buf.
        this.mParam = ByteBufPacketUtil.decodeByteArrFromByteBuffer(buf);

        if (this.mParam == null)
        {
            LogEx.e(tag(), "null ddh param");
            return false;
        }

        return true;
    }

    @Override
    public String param_toString()
    {
        final int len = (this.mParam != null) ? (this.mParam.length) : (-1);

        return "key:" + this.mKey + ", param len: " + len;
    }
}
