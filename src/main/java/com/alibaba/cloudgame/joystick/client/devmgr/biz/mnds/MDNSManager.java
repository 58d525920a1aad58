/*
 * Runs mDNS discovery through one process-wide instance, which owns one multicast socket on port
 * 5353 joined to the MDNSConstants group. startDiscover starts a send thread that multicasts a
 * query built by DNSMessage, and starts a receive thread if none is running. The receive thread
 * parses each reply into a DnsDevInfo and passes it to the registered IDevListener. stopDiscover
 * sets the stop flag, then leaves the group and closes the socket; the closed socket ends the
 * receive thread, and a later startDiscover reopens it. The stop flag, socket fields, listener and
 * found-address list are shared by the caller and both threads without locks.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MDNSManager {

    /**
     * Read by the receive thread on each parsed reply; while it is null, replies are parsed but
     * neither reported nor recorded.
     */
    private IDevListener nsdDevListener;
    /**
     * Checked once per loop pass by both threads; deInit sets it to true, and startDiscover sets
     * it back to false before starting threads.
     */
    private Boolean stopReceiveMdns = false;
    private static volatile MDNSManager instance = null;
    private MulticastSocket recvSocket = null;
    private MulticastSocket searchSocket = null;
    private InetAddress group;
    private Thread receiveThread = null;

    /**
     * IP strings of reported devices, at most one entry per IP; deInit clears it only when a
     * socket was open.
     */
    private List<String> deviceFounded = new ArrayList<>();

    /**
     * The next getInstance then builds a new instance and runs init on it.
     */
    public static void freeInst() {
        instance = null;
    }

    /**
     * The instance is created and init() run at most once under the class lock, and published only
     * after init(). freeInst only drops the reference and does not close its sockets.
     */
    public static MDNSManager getInstance() {
        if (instance == null) {
            synchronized (MDNSManager.class) {
                if (instance == null) {
                    MDNSManager inst = new MDNSManager();
                    inst.init();
                    instance = inst;
                }
            }
        }
        return instance;
    }

    private MDNSManager() {}

    private void init() {
        try {
            group = InetAddress.getByName(MDNSConstants.MULTICAST_ADDRESS);
            recvSocket = new MulticastSocket(5353);
            // Loopback setting: queries go out, and the group is joined, on the loopback
            // interface only. Set before searchSocket, so a failure here leaves nothing to send.
            boolean loopback = System.getProperty(ConnectivityMgr.PROP_LOOPBACK_ADDR) != null;
            NetworkInterface lo = loopback ? NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()) : null;
            if (loopback) {
                recvSocket.setNetworkInterface(lo);
            }
            // Both fields hold the same socket, so queries leave from port 5353 and closing
            // recvSocket also closes searchSocket. Any exception here is printed and can leave
            // the sockets null.
            searchSocket = recvSocket;
            if (loopback) {
                recvSocket.joinGroup(new InetSocketAddress(group, 5353), lo);
            } else {
                recvSocket.joinGroup(group);
            }
            recvSocket.setReuseAddress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set first so both loops stop on their next check. If leaveGroup throws, close
     * and the nulling are skipped and recvSocket stays non-null, so a later startDiscover will not
     * call init. searchSocket is not nulled, but it is the same closed socket, so the send loop's
     * isClosed check skips it.
     */
    private void deInit() {
        stopReceiveMdns = true;
        if (recvSocket != null) {
            try {
                recvSocket.leaveGroup(group);
                recvSocket.close();
                recvSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceFounded.clear();
        }
    }

    public void registerMdnsListener(IDevListener nsdDevListener) {
        this.nsdDevListener = nsdDevListener;
    }

    public void unregisterMdnsListener() {
        this.nsdDevListener = null;
    }

    /**
     * Every call starts a new send thread, even while an earlier one is still sending; only the
     * receive thread is limited to one per open socket.
     */
    public void startDiscover() {
        stopReceiveMdns = false;
        // After stopDiscover the socket is opened again with a new receive thread; closing ended
        // the old one.
        if (recvSocket == null) {
            init();
            receiveThread = null;
        }
        Thread mdnsSearchThread = new SearchThread();
        mdnsSearchThread.setName("MDNS Send Thread");
        mdnsSearchThread.start();
        if (receiveThread == null) {
            receiveThread = new ReceiveThread();
            receiveThread.setName("MDNS Receive Thread");
            receiveThread.start();
        }
    }

    public void stopDiscover() {
        deInit();
    }

    /**
     * True for null or the empty string, false for any other string.
     */
    private Boolean checkNull(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }

    private String getIpFromSocketAddr(String socketAddr) {
        if (checkNull(socketAddr)) {
            return null;
        }
        if (socketAddr.startsWith("/") && socketAddr.endsWith(":5353")) {
            return socketAddr.substring(1, socketAddr.length() - 6 + 1);
        }
        return null;
    }

    /**
     * Linear scan using equals on each entry; returns false on an empty list.
     */
    private Boolean checkDevExist(String addr) {
        for (int i = 0; i < deviceFounded.size(); i++) {
            if (deviceFounded.get(i).equals(addr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses one 2048-byte buffer and one packet, and receive blocks until data arrives. When the
     * socket is closed, receive throws, the outer catch swallows the exception, and the thread
     * ends.
     */
    class ReceiveThread extends Thread {
        @Override
        public void run() {
            try {
                byte[] buffer = new byte[2048];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                while (!stopReceiveMdns) {
                    if (recvSocket.isClosed()) {
                        break;
                    }
                    // Clears bytes left over from the previous packet before the buffer is reused.
                    Arrays.fill(buffer, (byte) 0);
                    recvSocket.receive(packet);
                    try {
                        String address = getIpFromSocketAddr(packet.
                                getSocketAddress().toString());
                        if (address == null) {
                            continue;
                        }
                        // Only lengths from 180 to 2047 are parsed. A reply that fills the whole
                        // 2048-byte buffer may have been truncated, so it is skipped.
                        if (packet.getLength() < 180 || packet.getLength() >= 2048) {
                            continue;
                        }

                        DNSMessage dnsMessage;
                        dnsMessage = new DNSMessage(packet.getData(), packet.getOffset(),
                                packet.getLength(),
                                address);
                        DnsDevInfo dnsDevInfo = dnsMessage.getNsdDevInfo();
                        // A reply is kept only if parsing produced info with a non-empty IP and a
                        // non-empty name.
                        if (dnsDevInfo == null || checkNull(dnsDevInfo.getIp()) || checkNull(dnsDevInfo.getName())) {
                            continue;
                        }
                        // The address is recorded once, only while a listener is registered. The
                        // listener gets a new DnsDevInfo built from the parsed fields.
                        if (nsdDevListener != null) {
                            nsdDevListener.onDevAdded(new DnsDevInfo(dnsDevInfo.getName(),
                                    dnsDevInfo.getIp(), dnsDevInfo.getMac(), dnsDevInfo.getPort(), dnsDevInfo.getProjectionPort()));
                            if (!checkDevExist(dnsDevInfo.getIp())) {
                                deviceFounded.add(dnsDevInfo.getIp());
                            }
                        }
                    } catch (Exception e) {
                        // A failure while handling one packet is printed, and the loop goes on to
                        // the next receive.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private String tag() {
        return "MDNSManager";
    }

    /**
     * Serializes one query for MDNSConstants.SERVICE_NAME and sends it up to MDNS_SEARCH_COUNT
     * times, sleeping MDNS_SEARCH_INTERVAL after each send. A pass still counts when the socket is
     * null or closed and nothing is sent. An IOException from send, or an interrupt, ends the
     * thread early.
     */
    class SearchThread extends Thread {
        @Override
        public void run() {
            DatagramPacket searchPacket = null;

            DNSMessage q = new DNSMessage(MDNSConstants.SERVICE_NAME);
            byte[] data = q.serialize();
            try {
                searchPacket = new DatagramPacket(data, data.length,
                        InetAddress.getByName(MDNSConstants.MULTICAST_ADDRESS), 5353);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // If the group address cannot be resolved, no packet exists and the thread sends
            // nothing.
            if (searchPacket == null) {
                return;
            }
            try {
                int count = 0;
                while (!stopReceiveMdns && count < MDNSConstants.MDNS_SEARCH_COUNT) {
                    if (searchSocket != null && !searchSocket.isClosed()) {
                        searchSocket.send(searchPacket);
                    }
                    sleep(MDNSConstants.MDNS_SEARCH_INTERVAL);
                    count++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
