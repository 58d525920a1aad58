/*
 * Drives the phone side through a real loopback link to the TV server started in setUp and checks
 * what reaches the recording host: connect events, key, stick, mouse and text input, gamepad info
 * flowing back, and the link ending from either end. Other tests play the TV themselves with a
 * ServerSocket and PacketPeer, checking the login, the heartbeat echo and packet decoding frame by
 * frame. Results travel through the main looper, so every wait goes through until. Each test must
 * end with the phone disconnected and the TV server stopped, as tearDown does.
 */
package com.alibaba.cloudgame.joystick.client;

import static com.alibaba.cloudgame.RecordingHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.alibaba.cloudgame.RecordingHost;
import com.alibaba.cloudgame.joystick.JoyStickDefaultInit;
import com.alibaba.cloudgame.joystick.PacketPeer;
import com.alibaba.cloudgame.joystick.client.idc.RcUtil;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Cmd_PathInfo_Resp;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_HeartBeat;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginResp;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Receive_PadConfig;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 5: the phone side connects to this project's TV server on loopback, as the host calls it
 * (CGJoyStickProtocol), and sends input through RcUtil. The phone side's singletons live on from
 * test to test: each test ends disconnected, with the TV server stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneConnectTest {
    /**
     * The TV listens here. PORT + 1 is left without a listener for failed connects, and PORT + 2
     * and PORT + 3 are taken by tests that play the TV themselves.
     */
    private static final int PORT = 18651;

    private Context ctx;
    private RecordingHost host;
    private CGJoyStickServerProtocol tv;
    private CGJoyStickProtocol phone;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        host = new RecordingHost().register();
        tv = CloudGameService.getService(CGJoyStickServerProtocol.class);
        tv.setJoySticklistener(host);
        tv.init(ctx, PORT);
        phone = CloudGameService.getService(CGJoyStickProtocol.class);
        OTTConnectEntry.getInstance().init(ctx);
    }

    @After
    public void tearDown() throws Exception {
        // Disconnect first, then stop the server, so the next test starts with no link and no
        // server.
        phone.disconnect();
        tv.drestyoy();
    }

    @Test
    public void connectSendsInputAndTakesGamepads() throws Exception {
        phone.connectWithIp(ctx, "127.0.0.1", "" + PORT);
        // Waits for both the connect event reaching the host and the TV counting the client, so
        // the input below has somewhere to go.
        until("connected", () -> !host.startingWith("event").isEmpty() && tv.getClientCount() == 1);
        // Exactly one event, with code 3001010, is reported when the connect succeeds.
        assertEquals(Arrays.asList("event 300 3001010"), host.startingWith("event"));
        assertTrue(IdcApiBu.api().idcComm().isEstablished());
        // The TV names its client by this key, and it comes back in the meta and player fields of
        // the recorded input.
        String key = tv.getClientList().get(0);

        // Down then up give actions 0 and 1 for keycode 96.
        RcUtil.getInst().sendKeyEvent(96, true, false);
        RcUtil.getInst().sendKeyEvent(96, false, false);
        RcUtil.getInst().sendStickEventIf(true, 50, -50, 100, true);
        // The mouse position is given as fractions of the screen: 0.5 and 0.25 arrive as
        // widthPixels / 2 and heightPixels / 4, e.g. 240 and 200 on a 480 x 800 display.
        RcUtil.getInst().sendMouseEvent(0, 2, 0.5f, 0.25f);
        RcUtil.getInst().sendText("abc");
        // Text is sent last, and the assertion below demands call order, so its line arriving
        // means all earlier input is in.
        until("input", () -> !host.startingWith("text").isEmpty());
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        List<String> got = new ArrayList<>(host.calls);
        // state and event lines come from the link itself, not the input, and are left out of the
        // comparison.
        got.removeIf(c -> c.startsWith("state") || c.startsWith("event"));
        assertEquals(Arrays.asList("key 96 action=0 meta=" + key, "key 96 action=1 meta=" + key,
                "stick 0 action=2 x=50 y=-50 player=" + key,
                "tvmouse 0 action=2 x=" + dm.widthPixels / 2 + " y=" + dm.heightPixels / 4, "text abc"), got);

        // the TV's gamepads: kept by the link and told to the pad listener
        List<String> pads = new ArrayList<>();
        IdcApiBu.api().idcComm().setCustomPadListener(pads::add);
        CGGamepad pad = new CGGamepad();
        pad.id = 21;
        pad.type = 2;
        host.gamePads.add(pad);
        tv.broadcastGamePadInfo();
        // Earlier broadcasts may already have landed, so only the last message is checked for the
        // pad's id 21. The link keeps that same string.
        until("gamepads", () -> !pads.isEmpty() && pads.get(pads.size() - 1).contains("\"id\":21"));
        assertEquals(pads.get(pads.size() - 1), IdcApiBu.api().idcComm().getGamePadJonStr());

        // After disconnect the TV drops the client, the link reports not established, and sending
        // text returns false instead of throwing.
        phone.disconnect();
        until("phone gone", () -> tv.getClientCount() == 0);
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
        assertFalse(IdcApiBu.api().rc().sendText("late"));
    }

    @Test
    public void noTvOrBadPort() throws Exception {
        // Nothing listens on PORT + 1: the failure is reported once, as 3002020, and no link is
        // made.
        phone.connectWithIp(ctx, "127.0.0.1", "" + (PORT + 1));
        until("event", () -> !host.startingWith("event").isEmpty());
        assertEquals(Arrays.asList("event 300 3002020"), host.startingWith("event"));
        assertFalse(IdcApiBu.api().idcComm().isEstablished());

        // a port that is no number: Integer.parseInt throws, nothing else happens
        try {
            // parseInt throws straight out of connectWithIp, so the event count stays at 1.
            phone.connectWithIp(ctx, "127.0.0.1", "p18651");
            fail("no exception");
        } catch (NumberFormatException expected) {
        }
        assertEquals(1, host.startingWith("event").size());
    }

    @Test
    public void emptyPortUsesTheDetectPort() throws Exception {
        // An empty port string still connects, and the established device info records the port
        // 18275 rather than PORT.
        phone.connectWithIp(ctx, "127.0.0.1", "");
        until("connected", () -> !host.startingWith("event").isEmpty() && tv.getClientCount() == 1);
        assertEquals(Arrays.asList("event 300 3001010"), host.startingWith("event"));
        assertEquals(18275, IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevPort);
    }

    @Test
    public void tvGoingAwayEndsTheLink() throws Exception {
        phone.connectWithIp(ctx, "127.0.0.1", "" + PORT);
        until("connected", () -> IdcApiBu.api().idcComm().isEstablished() && tv.getClientCount() == 1);
        // Stopping the server ends the link on the phone side, after which sending a key returns
        // false.
        tv.drestyoy();
        until("link ended", () -> !IdcApiBu.api().idcComm().isEstablished());
        assertFalse(IdcApiBu.api().rc().sendKeyEvent(96, true));
        // Restarted so tearDown stops a running server, as in the other tests.
        tv.init(ctx, PORT);
    }

    @Test
    public void heartbeatsEchoTheirSeq() throws Exception {
        try (ServerSocket fakeTv = new ServerSocket(PORT + 2, 1, InetAddress.getByName("127.0.0.1"))) {
            PacketPeer peer = loginTo(fakeTv, 77);
            // the first heartbeat follows the login; each echoed one brings the next 20 s later
            IdcPacket_HeartBeat beat = peer.await(10200);
            assertEquals(0, beat.mSeq);
            assertTrue(IdcApiBu.api().idcComm().isEstablished());
            peer.send(beat);
            RecordingHost.idle(200);
            // An echo does not bring the next beat at once: 200 ms of real time, with the looper
            // clock moved only as far, leave nothing to read.
            assertNull(peer.next());
            // Moving the looper clock 20 s fires the next beat, with seq 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            beat = peer.await(10200);
            assertEquals(1, beat.mSeq);
            // a wrong echo ends the link
            beat.mSeq = 5;
            peer.send(beat);
            until("link ended", () -> !IdcApiBu.api().idcComm().isEstablished());
            peer.sock.close();
        }
    }

    /** The phone side logs in to a fake TV on the given socket; returns the TV's end of the link. */
    private static PacketPeer loginTo(ServerSocket fakeTv, int key) throws Exception {
        // connect does not wait for the link. accept blocks until the phone side's socket arrives,
        // and the first packet expected is the login request (id 10000), of the NORMAL type.
        IdcApiBu.api().idcComm().connect("127.0.0.1", fakeTv.getLocalPort(), IdcPacket_LoginReq.IdcLoginType.NORMAL);
        PacketPeer peer = new PacketPeer(fakeTv.accept(), key);
        IdcPacket_LoginReq req = peer.await(10000);
        assertEquals(IdcPacket_LoginReq.IdcLoginType.NORMAL, req.mLoginType);
        // The reply grants key, which the peer also stamps on every later packet, with version 1
        // and device uuid tv.
        IdcPacket_LoginResp resp = new IdcPacket_LoginResp();
        resp.mConnKey = key;
        resp.mVer = 1;
        resp.mDevUuid = "tv";
        peer.send(resp);
        return peer;
    }

    @Test
    public void pathInfoOfARootKeepsTheLink() throws Exception {
        try (ServerSocket fakeTv = new ServerSocket(PORT + 3, 1, InetAddress.getByName("127.0.0.1"))) {
            PacketPeer peer = loginTo(fakeTv, 78);
            until("established", () -> IdcApiBu.api().idcComm().isEstablished());
            List<String> pads = new ArrayList<>();
            IdcApiBu.api().idcComm().setCustomPadListener(pads::add);

            // the root has no parent: the response carries no parent key and still decodes
            File root = new File("/");
            IdcPacket_Cmd_PathInfo_Resp info = new IdcPacket_Cmd_PathInfo_Resp();
            info.mPath = root.getPath();
            info.exists = info.isDirectory = info.isAbsolute = true;
            // new File("/").getParent() is null, so the packet goes out with no parent.
            info.parent = root.getParent();
            info.absolutePath = info.canonicalPath = root.getPath();
            peer.send(info);
            peer.send(new IdcPacket_Receive_PadConfig("[{\"id\":21}]"));
            // The pad config sent after the path info arrives, with the link still up, so the
            // earlier frame was consumed whole.
            until("gamepads after the path info", () -> pads.contains("[{\"id\":21}]"));
            assertTrue(IdcApiBu.api().idcComm().isEstablished());
            peer.sock.close();
        }
    }

    @Test
    public void aSecondConnectBeforeTheFirstReports() throws Exception {
        // Runs once with the phone service from setUp and once after JoyStickDefaultInit registers
        // its default one, which replaces the phone reference.
        for (boolean defaultAdapter : new boolean[]{false, true}) {
            if (defaultAdapter) {
                JoyStickDefaultInit.registerService();
                phone = CloudGameService.getService(CGJoyStickProtocol.class);
            }
            host.calls.clear();
            phone.connectWithIp(ctx, "127.0.0.1", "" + (PORT + 1));
            // The second connect is made before the first has reported. The events must still come
            // in call order: the failure to PORT + 1, then the success to PORT.
            phone.connectWithIp(ctx, "127.0.0.1", "" + PORT);
            until("connected", () -> host.startingWith("event").size() >= 2 && tv.getClientCount() == 1);
            // Extra time for any late third event, which the exact list below would catch.
            RecordingHost.idle(100);
            assertEquals(Arrays.asList("event 300 3002020", "event 300 3001010"), host.startingWith("event"));
            phone.disconnect();
            // Each round ends with the TV having dropped the client, so the next round's count of
            // 1 is its own.
            until("phone gone", () -> tv.getClientCount() == 0);
        }
    }
}
