/*
 * Starts the joystick server on a fixed loopback port under Robolectric, then acts as phones that
 * are plain socket clients speaking the packet protocol, and checks what the server reports and
 * what it hands to the recording host. setUp registers a RecordingHost, gives it three gamepads
 * and makes it the server's listener before the server starts. Every test opens Phone sockets that
 * log in first, because the login response supplies the connection key that later packets carry.
 * The clients list and host.calls are the shared records the assertions read. tearDown closes
 * every phone socket before stopping the server, so the port is free for the next test.
 */
package com.alibaba.cloudgame.joystick.server;

import static com.alibaba.cloudgame.RecordingHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.DisplayMetrics;

import com.alibaba.cloudgame.RecordingHost;
import com.alibaba.cloudgame.joystick.PacketPeer;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_Gamepad_Data;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginResp;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_Key;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_MouseClick;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_Room;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_MouseEvent;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_Stick;
import com.alibaba.cloudgame.joystick.client.packet.IdcRawPacket_OpCmd_TextInput;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcClient;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcClientsMgr;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcSrvDef;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The TV joystick server on loopback, with phones played over plain sockets. */
@RunWith(RobolectricTestRunner.class)
public class TvServerTest {
    /**
     * Phones connect to this port. drestyoyClosesThePorts expects a connect to it to be refused
     * once the server is stopped.
     */
    private static final int PORT = 18611;

    private RecordingHost host;
    private CGJoyStickServerProtocol server;
    /**
     * Login and leave events with device names, in arrival order, filled by the listener that
     * startServer registers.
     */
    private final List<String> clients = new ArrayList<>();
    /**
     * Every Phone adds itself here, so tearDown can close its socket even when a test fails
     * partway.
     */
    private final List<Phone> phones = new ArrayList<>();

    @Before
    public void setUp() {
        host = new RecordingHost().register();
        // The pads have types 2, 3 and 5. loginGetsKeyAndGamepads expects the pushed list to hold
        // ids 21 and 51 but not 31, so the server sends only some types.
        host.gamePads.add(gamepad(21, 2));
        host.gamePads.add(gamepad(31, 3));
        host.gamePads.add(gamepad(51, 5));
        server = CloudGameService.getService(CGJoyStickServerProtocol.class);
        server.setJoySticklistener(host);
        startServer();
    }

    @After
    public void tearDown() throws IOException {
        for (Phone phone : phones) phone.sock.close();
        server.drestyoy();
    }

    @Test
    public void loginGetsKeyAndGamepads() throws Exception {
        Phone phone = new Phone("127.0.0.1");
        IdcPacket_LoginResp resp = phone.login("Pixel");
        assertTrue(resp.mConnKey > 0);
        assertTrue(resp.mVer > 0);
        assertEquals(Arrays.asList("login Pixel"), clients);
        assertEquals(1, server.getClientCount());
        // The client list holds connection keys as strings, so one phone gives one entry equal to
        // the key from its login response.
        assertEquals(Arrays.asList("" + resp.mConnKey), server.getClientList());
        // The custom gamepad info is a flat map with a count and per-phone fields numbered from 1,
        // filled from the login request's name, version code, client type and device name.
        HashMap<String, String> info = server.getCustomGamePadInfo();
        assertEquals("1", info.get("cus_gamepad_count"));
        assertEquals("Pixel", info.get("cus_gamepad_name_1"));
        assertEquals("com.example.phone", info.get("cus_gamepad_pkg_1"));
        assertEquals("7", info.get("cus_gamepad_vercode_1"));
        assertEquals("android", info.get("cus_gamepad_type_1"));
        // Once a phone is logged in, the host hears a connect state of true.
        assertTrue(host.calls.contains("state true"));

        // After login the server pushes a Gamepad_Data packet with the gamepads as JSON text. The
        // type-2 and type-5 pads are in it; the type-3 pad is not.
        String pads = phone.<IdcPacket_Gamepad_Data>await(30000).mJStr;
        assertTrue(pads, pads.contains("\"id\":21") && pads.contains("\"id\":51") && !pads.contains("\"id\":31"));
        // resetGamePadInfo pushes the list again, this time as an empty string.
        server.resetGamePadInfo();
        assertEquals("", phone.<IdcPacket_Gamepad_Data>await(30000).mJStr);

        // the detect port listens too
        new Socket("127.0.0.1", 18275).close();
    }

    @Test
    public void inputReachesHost() throws Exception {
        Phone phone = new Phone("127.0.0.1");
        // The key becomes the meta value of every phone-sent key call expected below.
        int key = phone.login("Pixel").mConnKey;

        // The host records packets in the order they were sent, so the expected list below depends
        // on order. Key codes are not always passed through unchanged: 153 arrives as 106, while
        // 20 stays 20.
        IdcRawPacket_OpCmd_Key down = new IdcRawPacket_OpCmd_Key();
        down.keyCode = 153;
        down.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyDown;
        phone.send(down);
        IdcRawPacket_OpCmd_Key up = new IdcRawPacket_OpCmd_Key();
        up.keyCode = 20;
        up.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyUp;
        phone.send(up);
        // Mouse values are fractions of the display. 0.5 and 0.25 arrive as half the width and a
        // quarter of the height in pixels, matching the expected tvmouse entry.
        IdcRawPacket_OpCmd_MouseEvent mouse = new IdcRawPacket_OpCmd_MouseEvent();
        mouse.mEvent = 1;
        mouse.mAction = 2;
        mouse.mXValue = 0.5;
        mouse.mYValue = 0.25;
        phone.send(mouse);
        IdcRawPacket_OpCmd_TextInput text = new IdcRawPacket_OpCmd_TextInput();
        text.mText = "hello";
        phone.send(text);
        // Axis 0 and axis 1 of the JSON become x=100 and y=-50 of a single stick 0 call, tagged
        // with the connection key as player.
        IdcRawPacket_OpCmd_Stick stick = new IdcRawPacket_OpCmd_Stick();
        stick.mJStr = "[{\"axis\":0,\"value\":100},{\"axis\":1,\"value\":-50}]";
        phone.send(stick);
        // A mouse click packet with no fields set becomes a key 23 down-and-up pair.
        phone.send(new IdcRawPacket_OpCmd_MouseClick());
        IdcRawPacket_OpCmd_Room room = new IdcRawPacket_OpCmd_Room();
        room.showAction = 1;
        phone.send(room);
        // The room packet was sent last, so seeing room means every earlier packet has reached the
        // host.
        until("input", () -> host.calls.contains("room"));
        // This key is injected on the server side rather than by a phone. Code 154 arrives as 107,
        // and the meta is the 9 passed in, not a connection key.
        server.injectKeyCmd(154, 1, 9);

        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        List<String> expected = Arrays.asList("key 106 action=0 meta=" + key, "key 20 action=1 meta=" + key,
                "tvmouse 1 action=2 x=" + dm.widthPixels / 2 + " y=" + dm.heightPixels / 4, "text hello",
                "stick 0 action=2 x=100 y=-50 player=" + key, "key 23 action=0 meta=" + key, "key 23 action=1 meta=" + key,
                "room", "key 107 action=1 meta=9");
        List<String> got = new ArrayList<>(host.calls);
        // Connect-state calls are removed because their position among the input calls is not what
        // this test checks.
        got.removeIf(c -> c.startsWith("state"));
        assertEquals(expected, got);
    }

    @Test
    public void phonesComeAndGo() throws Exception {
        Phone first = new Phone("127.0.0.1");
        // Binding to a second loopback address gives the server a different source address, so it
        // counts as another phone instead of replacing the first.
        Phone second = new Phone("127.0.0.2");
        int key1 = first.login("one").mConnKey;
        int key2 = second.login("two").mConnKey;
        assertNotEquals(key1, key2);
        assertEquals(2, server.getClientCount());

        // an unknown packet is skipped, the link stays
        ByteBuffer unknown = ByteBuffer.allocate(20).putInt(BaseIdcPacket.IDC_PACKET_MAGIC_NUMBER).putInt(key2)
                .putInt(12345).putInt(20).putInt(7);
        // Five ints, 20 bytes: the packet magic, the second phone's key, then 12345, 20 and 7. The
        // server must skip this packet and keep reading the stream.
        second.sock.getOutputStream().write(unknown.array());
        IdcRawPacket_OpCmd_Key key = new IdcRawPacket_OpCmd_Key();
        key.keyCode = 30;
        key.op = IdcRawPacket_OpCmd_Key.KeyCmdOp.keyDown;
        second.send(key);
        // The key sent after the unknown packet still arrives, which shows the stream stayed
        // aligned and the link was kept.
        until("key after unknown packet", () -> host.calls.contains("key 30 action=0 meta=" + key2));

        second.sock.close();
        until("phone dropped", () -> server.getClientCount() == 1);
        // Dropping a phone reports a connect state of false as the host's latest call.
        assertEquals("state false", host.calls.get(host.calls.size() - 1));

        // the same phone again: its old link gives way
        Phone again = new Phone("127.0.0.1");
        int key3 = again.login("one").mConnKey;
        assertEquals(Arrays.asList("login one", "login two", "leave two", "leave one", "login one"), clients);
        // Only the new key is listed; the replaced link's key is gone.
        assertEquals(Arrays.asList("" + key3), server.getClientList());
        again.sock.close();
        until("all dropped", () -> server.getClientCount() == 0);
    }

    @Test
    public void drestyoyClosesThePorts() throws Exception {
        // After drestyoy a connect must be refused. The later startServer shows the server can
        // start again on the same port.
        server.drestyoy();
        try {
            new Socket("127.0.0.1", PORT).close();
            fail("port still open");
        } catch (ConnectException expected) {
        }
        startServer();
        assertTrue(new Phone("127.0.0.1").login("Pixel").mConnKey > 0);
    }

    /**
     * Each start registers a fresh listener with the IdcClientsMgr singleton, and it does so after
     * init.
     */
    private void startServer() {
        server.init(RuntimeEnvironment.getApplication(), PORT);
        IdcClientsMgr.getInst().registerClientListener(new IdcSrvDef.IRcsClientListener() {
            @Override public void onRcsClientLogin(IdcClient client) {
                clients.add("login " + client.getDevName(""));
            }
            @Override public void onRcsClientLeave(IdcClient client) {
                clients.add("leave " + client.getDevName(""));
            }
        });
    }

    /**
     * Only id and type are set; all other fields keep their defaults.
     */
    private static CGGamepad gamepad(int id, int type) {
        CGGamepad pad = new CGGamepad();
        pad.id = id;
        pad.type = type;
        return pad;
    }

    /** A phone: the project's packets over a plain socket. */
    private class Phone extends PacketPeer {
        Phone(String ip) throws IOException {
            // The phone starts with the unassigned key. login swaps in the server's connection key
            // so that later packets carry it.
            super(new Socket(), BaseIdcPacket.IDC_PACKET_UNASSIGNED_KEY);
            // Port 0 picks a free local port. The bound address is what tells phones apart on the
            // server.
            sock.bind(new InetSocketAddress(ip, 0));
            sock.connect(new InetSocketAddress("127.0.0.1", PORT));
            phones.add(this);
        }

        IdcPacket_LoginResp login(String devName) throws Exception {
            IdcPacket_LoginReq req = new IdcPacket_LoginReq();
            req.mName = "com.example.phone";
            req.mAppVerCode = 7;
            req.mClientType = "android";
            req.mDevName = devName;
            req.mLoginType = IdcPacket_LoginReq.IdcLoginType.NORMAL;
            send(req);
            IdcPacket_LoginResp resp = await(10100);
            // Stored on the peer so every later send uses this connection's key.
            key = resp.mConnKey;
            return resp;
        }
    }
}
