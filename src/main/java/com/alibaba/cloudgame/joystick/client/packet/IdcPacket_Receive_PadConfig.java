/*
 * Extends the command response packet with a game pad info string placed after the base fields.
 * Each stage delegates to the base class first and then handles the string. The body is therefore
 * the base layout followed by one encoded string, and decode reads them in that same order.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

public class IdcPacket_Receive_PadConfig extends IdcPacket_CmdRespBase
{
    /**
     * Set by the constructor or setGamePadInfo on the sending side, and by param_decode on the
     * receiving side.
     */
    private String mGamePadInfo;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public IdcPacket_Receive_PadConfig(final String gamePadInfo)
    {
        super(IdcPacketFactory.IDC_PACKET_ID_RECEIVE_PADCONFIG);

        this.mGamePadInfo = gamePadInfo;
    }

    public void setGamePadInfo(final String gamePadInfo)
    {
        this.mGamePadInfo = gamePadInfo;
    }

    @Override
    public void param_preEncode()
    {
        super.param_preEncode();
    }

    @Override
    public int param_length()
    {
        // Must match param_encode: the base size plus the encoded size of the string.
        return super.param_length() + ByteBufPacketUtil.getStringEncodeSize(mGamePadInfo);
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {
        super.param_encode(buf);
        ByteBufPacketUtil.encodeStringToByteBuffer(this.mGamePadInfo, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        // Reads the base fields before the pad info string; a failed base decode fails this one.
        if (!super.param_decode(buf)) {
            return false;
        }
        this.mGamePadInfo = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);
        return true;
    }

    @Override
    public String param_toString()
    {
        String detail = "gamePadInfo: " + this.mGamePadInfo;

        return super.param_toString() + "; " + detail;
    }
}
