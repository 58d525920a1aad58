/*
 * Reads only the 16-byte header, so a stream can be checked and the full packet length learned
 * before the rest arrives. param_decode() always returns false, so decode() on this class always
 * fails; decodeHeader() is the method that parses.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

public final class IdcPacketHeader extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean param_decode(ByteBuffer vBuffer) {
        return false;
    }

    @Override
    public void param_encode(ByteBuffer vBuffer) {
    }

    @Override
    public int param_length() {
        return 0;
    }

    /**
     * @return -1 if decode failed or else the packet length
     */
    public int decodeHeader(ByteBuffer vBuffer) {
        // Requires an unread buffer, since the magic number must be the first int.
        if (vBuffer == null || vBuffer.position() > 0) {
            return -1;
        }

        if (vBuffer.remaining() < IDC_PACKET_HEADER_LENGTH) {
            return -1;
        }

        int tMagicNumber = vBuffer.getInt();

        if (tMagicNumber != IDC_PACKET_MAGIC_NUMBER) {
            LogEx.e(tag(), "invalid magic number: " + tMagicNumber);

            return -1;
        }

        int tKey = vBuffer.getInt();

        // Key and packet ID are stored before the length check, so they keep the new values even
        // when -1 is returned; an ID of 9999 trips setPacketID()'s assertion.
        setKey(tKey);

        int tPacketID = vBuffer.getInt();

        setPacketID(tPacketID);

        int tLength = vBuffer.getInt();

        // The length includes the header, so anything under 16 is impossible; a return of 26 means
        // 10 parameter bytes follow.
        if (tLength < IDC_PACKET_HEADER_LENGTH) {
            LogEx.e(tag(), "invalid packet length: " + tLength);

            return -1;
        }

        Log.e("shine", "decodeHeader magic=" +  tMagicNumber + "， key="+ tKey + ", packetId=" + tPacketID + ", len=" + tLength);

        return tLength;
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public String param_toString() {
        return null;
    }
}
