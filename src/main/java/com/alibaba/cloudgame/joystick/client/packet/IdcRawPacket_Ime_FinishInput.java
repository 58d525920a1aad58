/*
 * Carries an empty body: nothing is prepared, encoded or read, and decoding always succeeds.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_FinishInput extends BaseIdcPacket
{
    public IdcRawPacket_Ime_FinishInput()
    {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_Ime_FinishInput);
    }

    @Override
    public void param_preEncode()
    {

    }

    @Override
    public int param_length()
    {
        // param_encode writes nothing, so the length must stay 0 to match.
        return 0;
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {

    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        return true;
    }

    @Override
    public String param_toString()
    {
        return null;
    }
}
