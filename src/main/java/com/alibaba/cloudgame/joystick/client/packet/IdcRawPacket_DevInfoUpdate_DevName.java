/*
 * Sends a device name update as the JSON string {"dev_name": name}. param_preEncode builds mJStr
 * for param_length and param_encode, so it must run before them. param_decode reads the string and
 * returns false when dev_name is missing or the JSON does not parse.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_DevInfoUpdate_DevName extends BaseIdcPacket
{
    public String mDevName;
    private String mJStr;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public IdcRawPacket_DevInfoUpdate_DevName()
    {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_DevInfoUpdate_DevName);
    }

    @Override
    public void param_preEncode()
    {
        JSONObject jj = new JSONObject();

        try
        {
            jj.put("dev_name", this.mDevName);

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
        return ByteBufPacketUtil.getStringEncodeSize(this.mJStr);
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {
        ByteBufPacketUtil.encodeStringToByteBuffer(this.mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        this.mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        try
        {
            JSONObject jj = new JSONObject(this.mJStr);
            // An empty name is accepted; only an absent key fails the decode, and then mDevName
            // keeps its previous value.
            this.mDevName = jj.getString("dev_name");

        } catch (JSONException e)
        {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }

        return true;
    }

    @Override
    public String param_toString()
    {
        return "dev name: " + this.mDevName;
    }
}
