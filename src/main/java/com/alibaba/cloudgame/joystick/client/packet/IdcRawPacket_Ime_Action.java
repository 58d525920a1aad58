/*
 * Carries a single IME action ID as one 4-byte int, with no JSON and nothing to prepare before
 * encoding.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_Action extends BaseIdcPacket
{
    /**
     * Stays -1 until the sender or param_decode sets it.
     */
    public int mActionId = -1;

    public IdcRawPacket_Ime_Action()
    {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_Ime_Action);
    }

    @Override
    public void param_preEncode()
    {

    }

    @Override
    public int param_length()
    {
        // A fixed body size matching the single putInt in param_encode.
        return 4;
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {
        buf.putInt(this.mActionId);
    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        // Reads without checking remaining(), so a body shorter than 4 bytes makes getInt throw.
        this.mActionId = buf.getInt();
        return true;
    }

    @Override
    public String param_toString()
    {
        return "action id: " + this.mActionId;
    }
}
