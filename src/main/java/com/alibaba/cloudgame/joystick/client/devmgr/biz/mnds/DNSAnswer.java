package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

    private int ttl = 120;
    private String srvTarget;
    private byte[] rawData;

    /**
     * A record to write; for TXT, fill txtRecord. An SRV record's target is its own name.
     */
    public DNSAnswer(String name, Type type, Object extraData) {
        this.name = name;
        this.type = type;
        this.extraData = extraData;
        this.errorCode = -1;
        if (type == Type.TXT) {
            txtRecord = new LinkedHashMap<>();
        }
    }

    public DNSAnswer(DNSBuffer dnsBuffer) {
        parse(dnsBuffer);
    }

    @Override
    public int length() {
        // name, zero byte, type, class, ttl, data length, data
        return DNSBuffer.nameByteLength(name) + 11 + dataLength();
    }

    @Override
    public void serialize(DNSBuffer dnsBuffer) {
        dnsBuffer.checkRemaining(length());
        dnsBuffer.writeName(name);
        dnsBuffer.writeShort(errorCode == -1 ? type.qtype : errorCode);
        // class IN
        dnsBuffer.writeShort(1);
        dnsBuffer.writeInt(ttl);
        dnsBuffer.writeShort(dataLength());
        if (errorCode != -1) {
            dnsBuffer.writeBytes(rawData);
        } else if (type == Type.A || type == Type.AAAA) {
            dnsBuffer.writeBytes(addressBytes());
        } else if (type == Type.PTR) {
            dnsBuffer.writeName((String) extraData);
        } else if (type == Type.SRV) {
            // priority, weight, port, target
            dnsBuffer.writeShort(0);
            dnsBuffer.writeShort(0);
            dnsBuffer.writeShort((Integer) extraData);
            dnsBuffer.writeName(srvTarget != null ? srvTarget : name);
        } else if (type == Type.TXT) {
            for (byte[] text : txtStrings()) {
                dnsBuffer.writeByte(text.length);
                dnsBuffer.writeBytes(text);
            }
            // TXT data holds at least one string, so an empty record is one empty string.
            if (txtRecord.isEmpty()) {
                dnsBuffer.writeByte(0);
            }
        }
    }

    private void parse(DNSBuffer dnsBuffer) {
        name = dnsBuffer.readName();
        int typeCode = dnsBuffer.readShort() & 0xffff;
        dnsBuffer.readShort(); // class, with the mDNS cache-flush bit
        ttl = dnsBuffer.readInt();
        int dataLength = dnsBuffer.readShort() & 0xffff;
        dnsBuffer.checkRemaining(dataLength);
        int dataEnd = dnsBuffer.position() + dataLength;
        type = Type.getType(typeCode);
        errorCode = -1;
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
            extraData = dnsBuffer.readShort() & 0xffff;
            srvTarget = dnsBuffer.readName();
        } else if (type == Type.TXT) {
            txtRecord = new LinkedHashMap<>();
            while (dnsBuffer.position() < dataEnd) {
                String text = new String(dnsBuffer.readBytes(dnsBuffer.readByte()), StandardCharsets.UTF_8);
                int eq = text.indexOf('=');
                if (!text.isEmpty()) {
                    txtRecord.put(eq < 0 ? text : text.substring(0, eq), eq < 0 ? "" : text.substring(eq + 1));
                }
            }
        } else {
            errorCode = typeCode;
            rawData = dnsBuffer.readBytes(dataLength);
        }
        if (dnsBuffer.position() > dataEnd) {
            throw new DNSException("record data longer than its length: " + name);
        }
        dnsBuffer.position(dataEnd);
    }

    private int dataLength() {
        int length = 0;
        if (errorCode != -1) {
            length = rawData.length;
        } else if (type == Type.A || type == Type.AAAA) {
            length = addressBytes().length;
        } else if (type == Type.PTR) {
            length = DNSBuffer.nameByteLength((String) extraData) + 1;
        } else if (type == Type.SRV) {
            length = 6 + DNSBuffer.nameByteLength(srvTarget != null ? srvTarget : name) + 1;
        } else if (type == Type.TXT) {
            for (byte[] text : txtStrings()) {
                length += 1 + text.length;
            }
            length = Math.max(length, 1);
        }
        return length;
    }

    /**
     * Only address literals are taken (an IPv6 one has a colon), so no name is ever looked up.
     */
    private byte[] addressBytes() {
        String addr = (String) extraData;
        if (type == Type.A) {
            String[] parts = addr.split("\\.");
            if (parts.length != 4) {
                throw new DNSException("not an IPv4 address: " + addr);
            }
            byte[] bytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                bytes[i] = (byte) Integer.parseInt(parts[i]);
            }
            return bytes;
        }
        if (!addr.contains(":")) {
            throw new DNSException("not an IPv6 address: " + addr);
        }
        try {
            return InetAddress.getByName(addr).getAddress();
        } catch (UnknownHostException e) {
            throw new DNSException(e);
        }
    }

    private List<byte[]> txtStrings() {
        List<byte[]> texts = new ArrayList<>();
        for (Map.Entry<String, String> entry : txtRecord.entrySet()) {
            texts.add((entry.getKey() + "=" + entry.getValue()).getBytes(StandardCharsets.UTF_8));
        }
        return texts;
    }

    @Override
    public String toString() {
        return type + " " + name + ": " + (type == Type.TXT ? txtRecord : extraData);
    }
}
