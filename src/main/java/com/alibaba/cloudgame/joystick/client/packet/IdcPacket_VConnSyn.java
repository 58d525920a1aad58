/*
 * Carries only a module ID, serialized as the JSON string {"mid": id}. param_preEncode builds
 * mJStr, which param_length and param_encode read, so it must run first. param_decode parses the
 * string back and fails when "mid" is missing or not an integer.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_VConnSyn extends BaseIdcPacket
{
    public int mModuleID;
    private String mJStr;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public IdcPacket_VConnSyn()
    {
        super(IdcPacketFactory.IDC_PACKET_ID_VConnSyn);
    }

    @Override
    public void param_preEncode()
    {
        JSONObject jj = new JSONObject();

        try
        {
            jj.put("mid", this.mModuleID);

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
            // getInt makes "mid" required; when parsing fails, mModuleID keeps its previous value.
            this.mModuleID = jj.getInt("mid");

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
        // Used for logging; reports only the module ID.
        return "syn to module ID: " + this.mModuleID;
    }
}
