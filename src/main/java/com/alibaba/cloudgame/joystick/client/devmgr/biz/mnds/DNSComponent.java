/*
 * Base for the parts of a DNS message, with the record type codes that both the query writer and
 * the answer reader use.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

/**
 * A part of a DNS message (question or answer): length() is the number of bytes serialize
 * writes, so a message can size its buffer first.
 */
public abstract class DNSComponent {
    /**
     * Record types by their wire code.
     */
    public enum Type {
        A(1),
        PTR(12),
        TXT(16),
        AAAA(28),
        SRV(33),
        ANY(255);

        public final int qtype;

        Type(int qtype) {
            this.qtype = qtype;
        }

        /**
         * The code is read as unsigned 16 bits; a code not listed gives null.
         */
        public static Type getType(int qtype) {
            for (Type type : values()) {
                // Because of the mask, a value passed straight from readShort matches just as its
                // unsigned form would; for example, 12 gives PTR.
                if (type.qtype == (qtype & 0xffff)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * This must equal the exact number of bytes that serialize writes, or writing the buffer
     * overruns or leaves bytes unwritten.
     */
    public abstract int length();

    public abstract void serialize(DNSBuffer dnsBuffer);
}
