/*
 * Abstract framing contract for Ib packets: encode produces a buffer, and decode reports through
 * ParseResult whether more bytes are needed, the packet is complete, or it failed.
 */
package com.alibaba.cloudgame.joystick.client.idc.ib.packet;

import java.nio.ByteBuffer;

public abstract class BaseIbPacket {
    /**
     * Package-private, so only classes in this package can extend it.
     */
    BaseIbPacket() {
    }

    public enum ParseState {
        PARSE_HEADER,
        PARSE_BODY
    }

    public enum ParseResult {
        PARSE_GO_ON,
        PARSE_DONE,
        PARSE_ERROR
    }

    public abstract ByteBuffer encode();

    public abstract ParseResult decode(ByteBuffer buffer);

    public abstract int getBodyLength();

    public abstract int getHeaderLength();

    public abstract int getType();

    public abstract int getMaginNumber();
}
