/*
 * Reads one resource record from an mDNS response into its name, type and the value that the
 * device search uses. The constructor starts reading at the buffer's current position and leaves
 * it just past the record, so answers can be read one after another through a message. Answers are
 * only read: length and serialize throw.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource record. errorCode is -1 for a record of a type read here (A, AAAA, PTR, SRV, TXT)
 * whose data was read: extraData then holds the address text (A, AAAA), the name pointed to
 * (PTR) or the port as an Integer (SRV), and txtRecord the key=value strings (TXT). Any other
 * record keeps its wire type code in errorCode and its data unread.
 */
public class DNSAnswer extends DNSComponent {
    public String name;
    public Type type;
    public Object extraData;
    public Map<String, String> txtRecord;
    public int errorCode;

    /**
     * This throws DNSException when the record is cut short or malformed, leaving the buffer's
     * position somewhere inside the record.
     */
    public DNSAnswer(DNSBuffer dnsBuffer) {
        parse(dnsBuffer);
    }

    /**
     * The phone only reads answers; it writes none.
     */
    @Override
    public int length() {
        throw new UnsupportedOperationException("answers are only read");
    }

    @Override
    public void serialize(DNSBuffer dnsBuffer) {
        throw new UnsupportedOperationException("answers are only read");
    }

    private void parse(DNSBuffer dnsBuffer) {
        name = dnsBuffer.readName();
        // Masking gives the unsigned code; for example, a raw short of -1 becomes 65535.
        int typeCode = dnsBuffer.readShort() & 0xffff;
        dnsBuffer.readShort(); // class, with the mDNS cache-flush bit
        dnsBuffer.readInt(); // ttl
        int dataLength = dnsBuffer.readShort() & 0xffff;
        // The whole data has to fit before any of it is read, so a cut-short record fails here and
        // not halfway through.
        dnsBuffer.checkRemaining(dataLength);
        int dataEnd = dnsBuffer.position() + dataLength;
        // An unlisted code gives a null type, which falls through to the last branch.
        type = Type.getType(typeCode);
        errorCode = -1;
        // An A or AAAA record whose length is not 4 or 16 is not read. It falls to the last branch
        // and keeps 1 or 28 in errorCode.
        if ((type == Type.A && dataLength == 4) || (type == Type.AAAA && dataLength == 16)) {
            try {
                extraData = InetAddress.getByAddress(dnsBuffer.readBytes(dataLength)).getHostAddress();
            } catch (UnknownHostException e) {
                throw new DNSException(e);
            }
        } else if (type == Type.PTR) {
            extraData = dnsBuffer.readName();
        } else if (type == Type.SRV) {
            dnsBuffer.readShort(); // priority
            dnsBuffer.readShort(); // weight
            // The port is read unsigned, so bytes 0x1F 0x90 give 8080.
            extraData = dnsBuffer.readShort() & 0xffff;
            dnsBuffer.readName(); // target
        } else if (type == Type.TXT) {
            txtRecord = new LinkedHashMap<>();
            // Each TXT string is a length byte followed by that many bytes. A zero-length string
            // reads nothing and is skipped.
            while (dnsBuffer.position() < dataEnd) {
                String text = new String(dnsBuffer.readBytes(dnsBuffer.readByte()), StandardCharsets.UTF_8);
                int eq = text.indexOf('=');
                if (!text.isEmpty()) {
                    // "a=b" gives a -> b, "flag" gives flag -> "", and "a=" gives a -> "". A
                    // repeated key keeps the last value.
                    txtRecord.put(eq < 0 ? text : text.substring(0, eq), eq < 0 ? "" : text.substring(eq + 1));
                }
            }
        } else {
            errorCode = typeCode;
        }
        // Reading more than dataLength is an error. Reading less, including not reading at all, is
        // allowed because the position then jumps to dataEnd.
        if (dnsBuffer.position() > dataEnd) {
            throw new DNSException("record data longer than its length: " + name);
        }
        dnsBuffer.position(dataEnd);
    }

    @Override
    public String toString() {
        // For types that are not read, extraData is null.
        return type + " " + name + ": " + (type == Type.TXT ? txtRecord : extraData);
    }
}
