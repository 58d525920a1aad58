/*
 * Encodes and decodes the Ib frame, a 20-byte header of five ints followed by a body. For sending,
 * the four-argument constructor fills the header and encode writes the header with a freshly
 * computed checksum, then the body. For receiving, the no-arg constructor starts in PARSE_HEADER,
 * and decode is called first with a header-sized buffer and then, if size is positive, with a
 * body-sized buffer.
 */
package com.alibaba.cloudgame.joystick.client.idc.ib.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class IbPacket extends BaseIbPacket {
    private static final int IB_PACKET_MAGIC_NUMBER = 0x11228899;
    /**
     * Five 4-byte ints in order: magic, size, type, reserve, checksum.
     */
    private static final int IB_PACKET_HEADER_LENGTH = 20;

    /**
     * Set only by the no-arg constructor, and it moves from header to body on the first successful
     * decode.
     */
    private ParseState state;
    private byte[] body = new byte[0];
    private Header header = new Header();
    private int helloId;

    @Override
    public ByteBuffer encode() {
        ByteBuffer buffer = ByteBuffer.allocate(getHeaderLength() + body.length);
        buffer.putInt(getMaginNumber());
        buffer.putInt(header.size);
        buffer.putInt(header.type);
        buffer.putInt(header.reserve);
        // checksum: (size + reserve) xor helloId
        header.checkSum = (header.size + header.reserve) ^ helloId;
        buffer.putInt(header.checkSum);
        buffer.put(body);
        return buffer;
    }

    @Override
    public ParseResult decode(ByteBuffer byteBuffer) {
        // Needs at least 20 bytes; ByteBuffer reads ints big-endian by default, matching encode.
        if (state == ParseState.PARSE_HEADER && byteBuffer.remaining() >= getHeaderLength()) {
            header.magicNum = byteBuffer.getInt();
            if (header.magicNum != getMaginNumber()) {
                LogEx.e(tag(), String.format("wrong magic number %s.", header.magicNum));
                return ParseResult.PARSE_ERROR;
            }

            header.size = byteBuffer.getInt();
            header.type = byteBuffer.getInt();
            header.reserve = byteBuffer.getInt();
            header.checkSum = byteBuffer.getInt();
            state = ParseState.PARSE_BODY;
            // A size of zero or less completes the packet with the empty default body.
            if (header.size <= 0) {
                return ParseResult.PARSE_DONE;
            }
            else {
                return ParseResult.PARSE_GO_ON;
            }
        }
        else if (state == ParseState.PARSE_BODY && byteBuffer.remaining() >= header.size) {
            // Copies from the start of the backing array for the remaining count; IbConn allocates
            // a buffer of exactly the body length and rewinds it, so this is the whole body.
            body = Arrays.copyOf(byteBuffer.array(), byteBuffer.remaining());
            return ParseResult.PARSE_DONE;
        }
        else {
            LogEx.e(tag(), String.format("decode error."));
            return ParseResult.PARSE_ERROR;
        }
    }

    @Override
    public int getBodyLength() {
        return header.size;
    }

    @Override
    public int getType() {
        return header.type;
    }

    @Override
    public int getHeaderLength() {
        return IB_PACKET_HEADER_LENGTH;
    }

    @Override
    public int getMaginNumber() {
        return IB_PACKET_MAGIC_NUMBER;
    }

    public byte[] getBody() {
        return body;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private class Header {
        int magicNum = IB_PACKET_MAGIC_NUMBER;
        int size;
        int checkSum;
        int type;
        int reserve;
    }

    public IbPacket() {
        state = ParseState.PARSE_HEADER;

    }

    /**
     * For outgoing packets: size comes from the body and the checksum is filled in by encode.
     * state is left unset, so decode on such a packet returns PARSE_ERROR.
     */
    public IbPacket(int type, int reserve, int helloId, byte[] body) {
        header.size = body.length;
        header.checkSum = 0;
        header.reserve = reserve;
        header.type = type;
        header.magicNum = IB_PACKET_MAGIC_NUMBER;
        this.body = body;
        this.helloId = helloId;
    }
}
