/*
 * Sends caller-supplied text as a single encoded string. There is no field-to-JSON step: the
 * caller assigns mJStr directly and param_preEncode does nothing, so the text is sent as given.
 * param_decode accepts the text only if it parses as a JSON object.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_Cmd_SendText extends BaseIdcPacket
{
    /**
     * Set by the sender before encoding; filled by param_decode on the receiving side.
     */
    public String mJStr;

    public IdcRawPacket_Cmd_SendText()
    {
        super(IdcPacketFactory.IDC_PACKET_ID_SENDTEXT);
    }

    @Override
    public void param_preEncode()
    {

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
            // only validates that the text is well-formed JSON
            new JSONObject(this.mJStr);

        } catch (JSONException e)
        {
            Log.e(tag(), "JSONException: " + e);
            return false;
        }

        return true;
    }

    @Override
    public String param_toString()
    {
        return " axis: " + mJStr;
    }

    private String tag()
    {
        return "IdcRawPacket_OpCmd_Key";
    }
}
