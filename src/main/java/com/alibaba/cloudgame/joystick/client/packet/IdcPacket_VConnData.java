/*
 * Carries a block of raw user data for one module: a JSON string holding the module ID, followed
 * by the bytes of mUserDataBuf with no length prefix. param_preEncode builds the JSON and rewinds
 * the data buffer, and param_length and param_encode rely on both. Because param_encode drains the
 * buffer, preEncode has to run again before any re-send. On decode, everything after the JSON is
 * taken as user data.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_VConnData extends BaseIdcPacket
{
    public int mModuleID;
    public ByteBuffer mUserDataBuf;
    private String mJStr;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public IdcPacket_VConnData()
    {
        super(IdcPacketFactory.IDC_PACKET_ID_VConnData);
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

        ((Buffer) this.mUserDataBuf).rewind();
    }

    @Override
    public int param_length()
    {
        // The data has no length field on the wire, so the receiver finds its end only from the
        // end of the body.
        return ByteBufPacketUtil.getStringEncodeSize(this.mJStr) + this.mUserDataBuf.remaining();
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {
        ByteBufPacketUtil.encodeStringToByteBuffer(this.mJStr, buf);

        buf.put(this.mUserDataBuf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        boolean rc = true;

        this.mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        try
        {
            JSONObject jj = new JSONObject(this.mJStr);
            this.mModuleID = jj.getInt("mid");

        } catch (JSONException e)
        {
            LogEx.e(tag(), "JSONException: " + e);
            rc = false;
        }

        if (rc)
        {
            this.mUserDataBuf = ByteBuffer.allocate(buf.remaining());

            // Copies straight from the backing array, so buf must be array-backed; everything from
            // its current position to the limit becomes user data.
            System.arraycopy(buf.array(), buf.position(), this.mUserDataBuf.array(), 0, this.mUserDataBuf.capacity());

            // A body with no bytes after the JSON is rejected.
            if (this.mUserDataBuf.remaining() <= 0)
            {
                rc = false;
                LogEx.e(tag(), "empty user data buf");
                return rc;
            }

            ((Buffer) buf).position(buf.position() + this.mUserDataBuf.remaining());
        }

        return rc;
    }

    @Override
    public String param_toString()
    {
        final int len = (this.mUserDataBuf != null) ? (this.mUserDataBuf.remaining()) : (-1);

        return "Module ID: " + this.mModuleID + ", data len: " + len;
    }
}
