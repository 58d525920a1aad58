/*
 * Plays the other end of an IDC link over a raw socket in tests. send stamps the peer's key on a
 * packet and writes its encoded bytes. next buffers whatever bytes have arrived and cuts off one
 * complete frame at a time. await polls next through RecordingHost.until, so it also runs the main
 * looper, and it drops frames whose id differs.
 */
package com.alibaba.cloudgame.joystick;

import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static com.alibaba.cloudgame.RecordingHost.until;
import static org.junit.Assert.assertTrue;

/** One end of an IDC link played over a plain socket: the project's packets, framed as on the wire. */
public class PacketPeer {
    public final Socket sock;
    /**
     * Stamped into every packet sent; public so a test can change it.
     */
    public int key;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public PacketPeer(Socket sock, int key) {
        this.sock = sock;
        this.key = key;
    }

    public void send(BaseIdcPacket pkt) throws IOException {
        pkt.setKey(key);
        sock.getOutputStream().write(pkt.encode(null).array());
    }

    /** The next packet with this id; others are skipped. */
    @SuppressWarnings("unchecked")
    public <T extends BaseIdcPacket> T await(int packetID) throws Exception {
        // A one-slot array lets the lambda hand the decoded packet out.
        BaseIdcPacket[] pkt = new BaseIdcPacket[1];
        until("packet " + packetID, () -> {
            pkt[0] = next();
            return pkt[0] != null && pkt[0].getPacketID() == packetID;
        });
        return (T) pkt[0];
    }

    /** A whole frame received so far, decoded, or null. */
    public BaseIdcPacket next() throws IOException {
        InputStream in = sock.getInputStream();
        while (in.available() > 0) received.write(in.read());
        byte[] data = received.toByteArray();
        // The header is at least 16 bytes, with the frame length at offset 12 and the packet id at
        // offset 8. For example, 40 bytes buffered with a length of 24 yield one 24-byte frame and
        // keep the other 16 for the next call.
        if (data.length < 16 || data.length < ByteBuffer.wrap(data).getInt(12)) return null;
        int len = ByteBuffer.wrap(data).getInt(12);
        // Only one frame leaves per call; the rest goes back into the buffer.
        received.reset();
        received.write(data, len, data.length - len);
        ByteBuffer frame = ByteBuffer.wrap(Arrays.copyOf(data, len));
        BaseIdcPacket pkt = IdcPacketFactory.createPacket(frame.getInt(8));
        // A frame that fails to decode fails the test.
        assertTrue(pkt.decode(frame, null));
        return pkt;
    }
}
