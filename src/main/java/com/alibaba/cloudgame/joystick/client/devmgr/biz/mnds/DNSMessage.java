/*
 * Builds outgoing DNS query packets and parses received responses into a DnsDevInfo that describes
 * one device. The name constructor creates a single ANY question with a new id. serialize writes
 * the header and then each question and answer into a DNSBuffer sized by length(). The parsing
 * constructors fill the device info from SRV (port), A/AAAA (ip), PTR (name) and TXT (mac,
 * projection port) records, and set it to null when the packet identifies no device.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

import java.util.LinkedList;

/**
 * DNSMessage
 */
public class DNSMessage {
    /**
     * Counter shared by every name-built message; each one takes the current value and then
     * increments it, and as a short it wraps from 32767 to -32768.
     */
    private static short nextMessageId = 0;

    /**
     * After parsing, null means the packet gave no usable device.
     */
    private DnsDevInfo nsdDevInfo = new DnsDevInfo();

    private short messageId;
    private LinkedList<DNSQuestion> questions = new LinkedList<>();
    private LinkedList<DNSAnswer> answers = new LinkedList<>();

    public DNSMessage(String name) {
        messageId = nextMessageId++;
        questions.add(new DNSQuestion(DNSComponent.Type.ANY, name));
    }

    /**
     * No ip is preset here, so any ip comes only from an A or AAAA record.
     */
    public DNSMessage(byte[] data) {
        parse(data, 0, data.length);
    }

    public DNSMessage(byte[] data, int offset, int length, String ip) {
        nsdDevInfo.setIp(ip);
        parse(data, offset, length);
    }

    public DnsDevInfo getNsdDevInfo() {
        return nsdDevInfo;
    }

    public void setNsdDevInfo(DnsDevInfo nsdDevInfo) {
        this.nsdDevInfo = nsdDevInfo;
    }

    public int length() {
        // 12 bytes is the fixed DNS header: id, flags and four section counts, at two bytes each.
        int length = 12;
        for (DNSQuestion q : questions) {
            length += q.length();
        }
        for (DNSAnswer a : answers) {
            length += a.length();
        }
        return length;
    }

    public byte[] serialize() {
        DNSBuffer dnsBuffer = new DNSBuffer(length());
        dnsBuffer.writeShort(messageId);
        // Flags 0 mark a plain query; the authority and additional counts are 0 because those
        // sections are never written.
        dnsBuffer.writeShort(0);
        dnsBuffer.writeShort(questions.size());
        dnsBuffer.writeShort(answers.size());
        dnsBuffer.writeShort(0);
        dnsBuffer.writeShort(0);
        for (DNSQuestion q : questions) {
            q.serialize(dnsBuffer);
        }
        for (DNSAnswer a : answers) {
            a.serialize(dnsBuffer);
        }
        return dnsBuffer.bytes;
    }

    private void parse(byte[] data, int offset, int length) {
        DNSBuffer dnsBuffer = new DNSBuffer(data, offset, length);
        messageId = dnsBuffer.readShort();
        dnsBuffer.readShort(); // flags
        short questionsNumber = dnsBuffer.readShort();
        short answersNumber = dnsBuffer.readShort();
        // A packet with no answers cannot describe a device, so parsing stops after the counts and
        // the questions are left unread.
        if (answersNumber == 0) {
            this.nsdDevInfo = null;
            return;
        }
        dnsBuffer.readShort(); // authority RRs
        dnsBuffer.readShort(); // additional RRs
        int i;
        questions.clear();
        for (i = 0; i < questionsNumber; i++) {
            questions.add(new DNSQuestion(dnsBuffer));
        }
        answers.clear();
        DNSAnswer dnsAnswer = null;
        for (i = 0; i < answersNumber; i++) {
            dnsAnswer = new DNSAnswer(dnsBuffer);
            // Only answers whose errorCode is -1 are used; any other value skips that record.
            if (dnsAnswer.errorCode != -1) {
                continue;
            }
            DNSComponent.Type type = dnsAnswer.type;
            if (type.equals(DNSComponent.Type.SRV)) {
                int port = (Integer) dnsAnswer.extraData;
                this.nsdDevInfo.setPort(port);
            } else if (type.equals(DNSComponent.Type.A) || type.equals(DNSComponent.Type.AAAA)) {
                if (dnsAnswer.extraData != null) {
                    this.nsdDevInfo.setIp((String) dnsAnswer.extraData);
                }
            } else if (type.equals(DNSComponent.Type.PTR)) {
                if (dnsAnswer.extraData == null) {
                    this.nsdDevInfo = null;
                    break;
                }
                String value = (String) dnsAnswer.extraData;
                // For example, "Living Room._alitv_remote_control._tcp.local" gives index 12, and
                // substring(0, 11) yields "Living Room", dropping the dot. An index of -1 (service
                // missing) or 0 (empty name) discards the device and ends the loop.
                int index = value.indexOf(MDNSConstants.SERVICE_NAME);
                if (index <= 0) {
                    this.nsdDevInfo = null;
                    break;
                }
                this.nsdDevInfo.setName(value.substring(0, index - 1));
            } else if (type.equals(DNSComponent.Type.TXT)) {
                if (dnsAnswer.txtRecord == null) {
                    continue;
                }
                // The TXT key deviceid supplies the MAC address; empty values leave it unchanged.
                String mac = dnsAnswer.txtRecord.get("deviceid");
                if (mac != null && mac.length() > 0) {
                    this.nsdDevInfo.setMac(mac);
                }
                mac = dnsAnswer.txtRecord.get("projectionPort");
                if (mac != null && mac.length() > 0) {
                    // A non-numeric projectionPort is ignored and leaves any earlier value in
                    // place.
                    try {
                        int projectionPort = Integer.parseInt(mac);
                        this.nsdDevInfo.setProjectionPort(projectionPort);
                    } catch (NumberFormatException e) {
                        ;
                    }
                }
            }
        }
        // Only the last answer read is kept in answers, and only when a device was identified.
        if (dnsAnswer == null || this.nsdDevInfo == null) {
            this.nsdDevInfo = null;
        } else {
            answers.add(dnsAnswer);
        }
    }

}
