/*
 * Checks how the phone side finds the TV server started in setUp and connects to it. It can be
 * found by an mDNS answer from Responder, by the sweep over 127.0.0.x, or by devices added by
 * hand, with the phone put on Wi-Fi. Tests that want only the mDNS path cancel the sweep right
 * after search. The listener records the list's size at each change, so a test can wait for the
 * size it expects. answer, record and name build raw DNS response messages that Responder sends
 * for each query it hears; tearDown closes it, ends the link, stops the TV and restores the saved
 * network.
 */
package com.alibaba.cloudgame.joystick.client.devmgr;

import static com.alibaba.cloudgame.RecordingHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.cloudgame.RecordingHost;
import com.alibaba.cloudgame.joystick.client.OTTConnectEntry;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrApiBu;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrPublic;
import com.alibaba.cloudgame.joystick.client.devmgr.api.IDevmgrApi;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.DNSBuffer;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.DNSQuestion;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.MDNSConstants;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.MDNSManager;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApp;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoCfg;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr;
import com.alibaba.cloudgame.joystick.client.idc.util.SharelibCtx;
import com.alibaba.cloudgame.joystick.server.packet.TvSettings;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job 7: the phone finds the TV server of this project on loopback (mDNS answer and LAN sweep) and
 * connects to it by uuid. The TV's mDNS part is played by {@link Responder}. The phone side, once
 * started, lives for the whole run (its connectivity receiver only on the first test's
 * application), so the device list may hold devices of earlier tests: search() drops them first.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {
    private static final int PORT = 18631;
    /**
     * Stored as the device name before the TV starts; the phone must report it as the found
     * device's name.
     */
    private static final String TV_NAME = "Living room TV";
    private static final String SERVICE = MDNSConstants.SERVICE_NAME;

    private Context ctx;
    private CGJoyStickServerProtocol tv;
    private IDevmgrApi devmgr;
    private NetworkInfo networkBefore;
    private Responder responder;
    /** The list's size at each onDevChange the listener hears. */
    private final List<Integer> heard = new ArrayList<>();
    /**
     * Runs on each onDevChange and keeps the list's size at that moment, so heard.contains(1)
     * means the list once held exactly one device.
     */
    private final DevmgrPublic.IDevMgrListener listener = () -> heard.add(devmgr.getDevList().size());

    @Before
    public void setUp() {
        // the phone's own address is on loopback: the sweep covers 127.0.0.x, mDNS stays on lo
        assertEquals("127.0.0.2", System.getProperty(ConnectivityMgr.PROP_LOOPBACK_ADDR));
        ctx = RuntimeEnvironment.getApplication();
        Settings.System.putString(ctx.getContentResolver(), "device_name", TV_NAME);
        RecordingHost host = new RecordingHost().register();
        tv = CloudGameService.getService(CGJoyStickServerProtocol.class);
        tv.setJoySticklistener(host);
        tv.init(ctx, PORT);
        OTTConnectEntry.getInstance().init(ctx);
        // Saved so tearDown can put back the network this test replaces.
        networkBefore = SharelibCtx.connMgr().getActiveNetworkInfo();
        // Search sends nothing off Wi-Fi, as offWifiSearchSendsNothing checks, so every test
        // starts on a Wi-Fi network.
        network(ConnectivityManager.TYPE_WIFI);
        devmgr = DevmgrApiBu.api();
        devmgr.registerDevMgrListener(listener);
        // Anything heard before the test's own actions, registration included, is dropped.
        heard.clear();
    }

    @After
    public void tearDown() {
        devmgr.unregisterDevMgrListener(listener);
        // The sweep and the link are ended before the responder and the TV. The final idle then
        // runs work they queued on the main looper.
        IdcApiBu.api().idcTraversal().cancelIf();
        IdcApiBu.api().idcComm().disconnectIf();
        if (responder != null) responder.close();
        tv.drestyoy();
        shadowOf(SharelibCtx.connMgr()).setActiveNetworkInfo(networkBefore);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFindsTheTvAndConnectsByUuid() throws Exception {
        responder = new Responder(answer(SERVICE, "127.0.0.3", PORT));
        devmgr.search();
        IdcApiBu.api().idcTraversal().cancelIf();
        until("tv found", () -> heard.contains(1));
        assertEquals(1, devmgr.getDevList().size());
        DevmgrPublic.DevInfo found = devmgr.getDevList().get(0);
        // the A record's address is detected; the TXT deviceid is kept as the mac
        assertEquals("127.0.0.3", found.ip);
        assertEquals("0a:1b:2c:3d:4e:5f", found.mac);
        assertEquals(TV_NAME, found.name);
        // The answer carries no uuid, yet the device has the TV's own, next to the ip and mac
        // taken from the answer.
        assertEquals(TvSettings.getDevUuid(), found.uuid);

        // Connecting by uuid reaches the TV. The list still holds one entry, now the current one
        // at index 0.
        devmgr.connect(found.uuid);
        until("connected", () -> IdcApiBu.api().idcComm().isEstablished() && tv.getClientCount() == 1);
        assertEquals(found.uuid, IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid);
        assertEquals(1, devmgr.getDevList().size());
        assertEquals(0, devmgr.getCurrentDevIdx());
    }

    @Test
    public void theSweepAloneFindsTheTv() throws Exception {
        devmgr.search();
        // search starts the sweep at once, before any result.
        assertTrue(IdcApiBu.api().idcTraversal().isTraversing());
        // the sweep starts a little below the phone's 127.0.0.2: 127.0.0.1 is probed first
        until("tv found", () -> devmgr.getDevList().size() == 1);
        DevmgrPublic.DevInfo found = devmgr.getDevList().get(0);
        assertEquals("127.0.0.1", found.ip);
        assertEquals(TV_NAME, found.name);
        assertEquals(TvSettings.getDevUuid(), found.uuid);
    }

    @Test
    public void anAnswerWithoutAnAddressTakesTheSenders() throws Exception {
        // With no address record the device's ip is the one the answer came from, the responder's
        // on loopback.
        responder = new Responder(answer(SERVICE, null, PORT));
        devmgr.search();
        IdcApiBu.api().idcTraversal().cancelIf();
        until("tv found", () -> devmgr.getDevList().size() == 1);
        assertEquals("127.0.0.1", devmgr.getDevList().get(0).ip);
    }

    @Test
    public void answersWithOnlyAnIpv6AddressOrForAnotherServiceFindNothing() throws Exception {
        // First an answer with only an AAAA record, then one naming another service in reply to a
        // query for SERVICE. Each is sent, as answered shows, and half a second later the list is
        // still empty.
        for (byte[] answer : new byte[][]{answer(SERVICE, "::1", PORT), answer("_other._tcp.local", "127.0.0.1", PORT)}) {
            responder = new Responder(answer);
            devmgr.search();
            IdcApiBu.api().idcTraversal().cancelIf();
            until("query answered", () -> responder.answered.get() > 0);
            idle(500);
            assertEquals(0, devmgr.getDevList().size());
            // Closed before the next round opens a new responder on port 5353.
            responder.close();
        }
    }

    @Test
    public void aCancelledSweepFindsNothing() throws Exception {
        devmgr.search();
        // Cancelling at once stops the sweep before anything is found, and with no responder mDNS
        // has nothing to answer.
        IdcApiBu.api().idcTraversal().cancelIf();
        assertFalse(IdcApiBu.api().idcTraversal().isTraversing());
        idle(500);
        assertEquals(0, devmgr.getDevList().size());
    }

    @Test
    public void offWifiSearchSendsNothing() throws Exception {
        responder = new Responder(answer(SERVICE, "127.0.0.1", PORT));
        // On a mobile network search neither sweeps nor sends a query, and the list keeps the
        // virtual device added before it.
        network(ConnectivityManager.TYPE_MOBILE);
        devmgr.addVirtualDevice(device("virtual-1", "127.0.0.9"));
        List<DevmgrPublic.DevInfo> before = devmgr.getDevList();
        devmgr.search();
        assertFalse(IdcApiBu.api().idcTraversal().isTraversing());
        idle(500);
        assertEquals(0, responder.queries.get());
        assertEquals(before, devmgr.getDevList());
    }

    @Test
    public void addVirtualDeviceListsWithoutConnecting() throws Exception {
        DevmgrPublic.DevInfo virtual = device("virtual-1", "127.0.0.1");
        // A virtual device is listed and the listener told, but 200 ms later nothing has connected
        // and the TV has no client.
        devmgr.addVirtualDevice(virtual);
        until("heard", () -> !heard.isEmpty());
        assertTrue(devmgr.getDevList().contains(virtual));
        idle(200);
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
        assertEquals(0, tv.getClientCount());
    }

    @Test
    public void addDeviceListsAndConnects() throws Exception {
        // With the TV's own uuid and a reachable ip, addDevice lists the device at once and goes
        // on to connect. The current index then points at it.
        DevmgrPublic.DevInfo dev = device(TvSettings.getDevUuid(), "127.0.0.1");
        devmgr.addDevice(dev);
        assertTrue(devmgr.getDevList().contains(dev));
        until("connected", () -> IdcApiBu.api().idcComm().isEstablished() && tv.getClientCount() == 1);
        assertEquals(dev.uuid, devmgr.getDevList().get(devmgr.getCurrentDevIdx()).uuid);
    }

    @Test
    public void searchAfterTheMdnsPartStoppedFindsTheTv() throws Exception {
        MDNSManager.getInstance().stopDiscover();
        responder = new Responder(answer(SERVICE, "127.0.0.3", PORT));
        devmgr.search();
        IdcApiBu.api().idcTraversal().cancelIf();
        until("tv found", () -> devmgr.getDevList().size() == 1);
        assertEquals("127.0.0.3", devmgr.getDevList().get(0).ip);
    }

    @Test
    public void thePhoneSideStopsWithAChangeQueuedAndStartsAgain() throws Exception {
        // Unregistered first, since the phone side is restarted and the listener is registered
        // again on the new api below.
        devmgr.unregisterDevMgrListener(listener);
        // Robolectric forgets receivers between tests: the phone side starts again in this test,
        // so that stopping it finds the receivers it registered
        LegoCfg cfg = new LegoCfg().setCtx((Application) AppContextHolder.get());
        LegoApp.init(cfg);
        // stopping empties the list, which queues a change; destroying follows before it runs
        LegoApp.freeIf();
        shadowOf(Looper.getMainLooper()).idle();
        LegoApp.init(cfg);
        // Looked up again after init; the sweep then finds the TV with no responder running.
        devmgr = DevmgrApiBu.api();
        devmgr.registerDevMgrListener(listener);
        devmgr.search();
        until("tv found", () -> devmgr.getDevList().size() == 1);
    }

    private static DevmgrPublic.DevInfo device(String uuid, String ip) {
        DevmgrPublic.DevInfo dev = new DevmgrPublic.DevInfo();
        dev.uuid = uuid;
        dev.ip = ip;
        // The name is the uuid, so a test gives only two values.
        dev.name = uuid;
        return dev;
    }

    /** The phone's active network becomes a connected one of this type. */
    private static void network(int type) {
        // Subtype 0 and available. The connectivity manager's shadow then reports this network as
        // the active one.
        shadowOf(SharelibCtx.connMgr()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The TV's mDNS answer: PTR (instance name), SRV (the TV's port), A or AAAA (the address, if
     * given) and TXT (deviceid, projectionPort).
     */
    private static byte[] answer(String service, String addr, int port) throws IOException {
        // Names are written out in full, without DNS compression.
        String instance = "TV." + service;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // id, flags (a response, authoritative), questions, answers, authority, additional
        for (int field : new int[]{0, 0x8400, 0, addr != null ? 4 : 3, 0, 0}) out.writeShort(field);
        // PTR record (type 12) under the service name, pointing at the instance name.
        record(out, service, 12, name(instance));
        ByteArrayOutputStream srv = new ByteArrayOutputStream();
        // SRV data: priority and weight written as one zero int, then the port and the target
        // name, here the instance itself.
        new DataOutputStream(srv).writeInt(0); // priority, weight
        new DataOutputStream(srv).writeShort(port);
        srv.write(name(instance));
        record(out, instance, 33, srv.toByteArray());
        // Type 28 (AAAA) for an address with a colon, 1 (A) otherwise. The data is the raw 16 or 4
        // address bytes.
        if (addr != null) record(out, instance, addr.contains(":") ? 28 : 1, InetAddress.getByName(addr).getAddress());
        ByteArrayOutputStream txt = new ByteArrayOutputStream();
        for (String s : new String[]{"deviceid=0a:1b:2c:3d:4e:5f", "projectionPort=" + port}) {
            // Each TXT string is prefixed by a length byte: deviceid=0a:1b:2c:3d:4e:5f takes 26
            // and projectionPort=18631 takes 20.
            txt.write(s.length());
            txt.write(s.getBytes(StandardCharsets.UTF_8));
        }
        // TXT record, type 16.
        record(out, instance, 16, txt.toByteArray());
        return bytes.toByteArray();
    }

    private static void record(DataOutputStream out, String name, int type, byte[] data) throws IOException {
        // Owner name, type, class, a TTL of 120 s, the data length and then the data, in DNS
        // resource record order.
        out.write(name(name));
        out.writeShort(type);
        out.writeShort(1); // class IN
        out.writeInt(120); // ttl
        out.writeShort(data.length);
        out.write(data);
    }

    private static byte[] name(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each dot-separated label gets a length byte, and a zero byte ends the name: TV.a.b
        // becomes 2 T V 1 a 1 b 0.
        for (String label : name.split("\\.")) {
            out.write(label.length());
            out.write(label.getBytes(StandardCharsets.UTF_8), 0, label.length());
        }
        out.write(0);
        return out.toByteArray();
    }

    /**
     * The TV's mDNS part on loopback: a socket on port 5353 joined to the group on lo that answers
     * each query for the service with the given message, sent to the group from port 5353.
     */
    private static class Responder extends Thread {
        public final AtomicInteger queries = new AtomicInteger();
        public final AtomicInteger answered = new AtomicInteger();
        private final MulticastSocket sock;
        private final InetSocketAddress group = new InetSocketAddress(MDNSConstants.MULTICAST_ADDRESS, 5353);
        private final byte[] answer;

        public Responder(byte[] answer) throws IOException {
            this.answer = answer;
            // Joined on the loopback interface, where the phone's mDNS queries are sent.
            NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
            sock = new MulticastSocket(5353);
            sock.setNetworkInterface(lo);
            sock.joinGroup(group, lo);
            // A daemon thread, so a responder never closed does not keep the JVM alive.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // One buffer is reused for every datagram; p.getLength bounds each parse.
            byte[] buf = new byte[2048];
            // The loop ends once close has been called: the blocked receive throws, the exception
            // is swallowed and isClosed is checked again.
            while (!sock.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    sock.receive(p);
                    DNSBuffer in = new DNSBuffer(p.getData(), 0, p.getLength());
                    // The id and the last three counts of the header are skipped; only the flags
                    // and the question count matter.
                    in.readShort();
                    int flags = in.readShort();
                    int questions = in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    // Responses carry the 0x8000 bit and are ignored, including the responder's
                    // own answers coming back through the group. Only a single question naming
                    // SERVICE is answered.
                    if ((flags & 0x8000) != 0 || questions != 1 || !SERVICE.equals(new DNSQuestion(in).name)) continue;
                    // queries counts before sending and answered after, so answered > 0 means an
                    // answer has left the socket.
                    queries.incrementAndGet();
                    sock.send(new DatagramPacket(answer, answer.length, group));
                    answered.incrementAndGet();
                } catch (IOException | RuntimeException e) {
                    // closed, or not a DNS message
                }
            }
        }

        public void close() {
            sock.close();
        }
    }

    /** Runs the main looper for about ms of real time, without moving its clock. */
    private static void idle(long ms) throws InterruptedException {
        // Unlike RecordingHost.idle, the looper clock never moves, so only tasks already due run.
        // Delayed ones stay queued while real time passes for the other threads.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
