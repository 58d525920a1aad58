/*
 * One entry of a DNS question section, built from a type and a name for sending, or read back from
 * a DNSBuffer when parsing.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

/**
 * DNSQuestion
 */
public class DNSQuestion extends DNSComponent {
    public Type type;
    public String name;

    public DNSQuestion(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public DNSQuestion(DNSBuffer dnsBuffer) {
        parse(dnsBuffer);
    }

    @Override
    public int length() {
        // Adds 5 bytes to the encoded name length; the type and class written below account for 4
        // of them.
        return DNSBuffer.nameByteLength(name) + 5;
    }

    @Override
    public void serialize(DNSBuffer dnsBuffer) {
        // Checks that the whole question fits before any byte is written.
        dnsBuffer.checkRemaining(length());
        dnsBuffer.writeName(name);
        dnsBuffer.writeShort(type.qtype);
        // qclass IN
        dnsBuffer.writeShort(1);
    }

    private void parse(DNSBuffer dnsBuffer) {
        name = dnsBuffer.readName();
        // The class value is read only to move the buffer past it.
        type = Type.getType(dnsBuffer.readShort());
        dnsBuffer.readShort(); // qclass
    }

    @Override
    public String toString() {
        return type.toString() + "? " + name;
    }

}
