package com.alibaba.cloudgame.joystick.server.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

/**
 * Reads the fixed 16-byte packet header. It has no body, so the param_ methods do nothing and
 * param_decode reports failure.
 */
public final class IdcPacketHeader extends BaseIdcPacket {
    private String tag() { return LogEx.tag(this); }

    @Override
    public int param_length() {
        return 0;
    }

    @Override
    public void param_preEncode() {}

    @Override
    public void param_encode(ByteBuffer buf) {}

    /**
     * parse information for packet header from byte buffer; the header fields are read
     * with relative gets, so the position of the byte buffer advances
     *
     * @param buf byte buffer, usually content of external receive data buffer
     * @return length of packet
     * negative number if data still not enough for the header, or packet header error
     */
    public int decodeHeader(ByteBuffer buf) {
        // The header must start at position 0. After a successful read the position is 16, so a
        // second call without rewinding returns -1.
        if (buf == null || buf.position() > 0) {
            return -1;
        }

        // Four 4-byte ints: magic, key, packet ID and length.
        if (buf.remaining() < IDC_PACKET_HEADER_LENGTH) {
            return -1;
        }

        int magicNum = buf.getInt();
        if (magicNum != IDC_PACKET_MAGIC_NUMBER) {
            LogEx.e(tag(), "invalid magic number: " + magicNum);
            return -1;
        } else {
            int key = buf.getInt();
            setKey(key);
            int packetID = buf.getInt();
            setPacketID(packetID);
            int packetLen = buf.getInt();
            // The length includes the 16 header bytes, so a packet with an empty body reports 16.
            // Key and packet ID are already stored even when this check fails.
            if (packetLen >= IDC_PACKET_HEADER_LENGTH) {
                Log.e("shine", "decodeHeader magic=" + magicNum + "， key=" + key + ", packetId=" + packetID + ", len=" + packetLen);
                return packetLen;
            } else {
                LogEx.e(tag(), "invalid packet length: " + packetLen);
                return -1;
            }
        }
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        return false;
    }

    @Override
    public String param_toString() {
        return null;
    }
}
