/*
 * Keeps one asynchronous TCP connection that sends IbPacket frames and reads incoming ones.
 * connect moves the state to connecting, and the socket's onConnect callback either starts the
 * receive cycle or records an error before telling the single IIbOnConnect listener. Reads
 * alternate between a header-sized buffer and a body-sized buffer driven by IbPacket.decode, and
 * each finished packet goes to every registered IIbConnListener. Sends are serialized through a
 * queue so only one buffer is handed to the socket at a time. Any send, receive or parse failure
 * marks the state as error, calls onError once per listener and drops all listeners.
 */
package com.alibaba.cloudgame.joystick.client.idc.ib.comm;

import com.alibaba.cloudgame.joystick.client.idc.ib.packet.BaseIbPacket;
import com.alibaba.cloudgame.joystick.client.idc.ib.packet.IbPacket;
import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.client.socksvr.AsynSockPublic;
import com.alibaba.cloudgame.joystick.client.socksvr.AsynTcpSock;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IbConn {
    /**
     * Moves idle to connecting in connect, then to connected or error in onConnect, connected to
     * error in notifyConnErr, and back to idle in closeObj.
     */
    private IbConnStat mConnStat = IbConnStat.idle;
    private AsynTcpSock mSock;
    private LinkedList<IIbConnListener> mConnListeners = new LinkedList<>();
    private IIbOnConnect mOnConnectListener;
    private String mSrvIp;
    private int mSrvPort;
    /**
     * The head is the packet currently being sent; it stays queued until onSend succeeds, so the
     * queue size also shows whether a send is in flight.
     */
    private Queue<BaseIbPacket> packetQueue = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by the encoded byte[]; arrays hash by identity, so the lookup in onSend only matches
     * when the socket hands back the same buffer whose array was stored.
     */
    private Map<byte[], IbPacket> bufferIbPacketMap = new ConcurrentHashMap<>();

    private String tag() { return LogEx.tag(this); }

    private AsynSockPublic.ITcpSockListener mTcpSockListener = new AsynSockPublic.ITcpSockListener() {
        // The packet being assembled across its header and body reads; replaced by a fresh
        // IbPacket after each one completes.
        private IbPacket packet;

        @Override
        public void onConnect(AsynTcpSock sock, boolean success) {
            if (success) {
                mConnStat = IbConnStat.connected;
                // The timeout of 6 used while connecting is raised to 40 once connected.
                mSock.setTimeout(40);
                LogEx.i(tag(), String.format("connected to %s:%d", mSrvIp, mSrvPort));

                packet = new IbPacket();
                // The first read is exactly one header (20 bytes for IbPacket), which starts the
                // header-then-body cycle handled in onRecv.
                mSock.recv(ByteBuffer.allocate(packet.getHeaderLength()), true);
            }
            else {
                mConnStat = IbConnStat.error;
                LogEx.e(tag(), String.format("connect to %s:%d error", mSrvIp, mSrvPort));;
            }

            // Called for both outcomes, using the listener stored by connect.
            mOnConnectListener.onConnect(success);
        }

        @Override
        public void onSend(AsynTcpSock sock, boolean success, ByteBuffer buffer) {
            AssertEx.logic(IbConnStat.connected == mConnStat);
            if (success) {
                // Drops the head that was just written, then doSend starts the next queued packet,
                // keeping exactly one send outstanding.
                packetQueue.poll();
                IbPacket ibPacket = bufferIbPacketMap.remove(buffer.array());
                doSend();
                if (ibPacket == null) {
                    LogEx.e(tag(), "send packet success, but we can not found the packet.");
                }
            }
            else {
                LogEx.e(tag(), "send packet failed");
                notifyConnErr();
            }
        }

        @Override
        public void onRecv(AsynTcpSock sock, boolean success, ByteBuffer buffer) {
            ((Buffer) buffer).rewind();
            if (!success) {
                LogEx.e(tag(), String.format("connection to %s:%d is closed.", mSrvIp, mSrvPort));
                notifyConnErr();
                return;
            }

            // Example cycle: a header with size 12 returns PARSE_GO_ON, so a 12-byte body read
            // follows, and that decode returns PARSE_DONE; listeners get the packet and a new
            // header read begins. A header with size 0 returns PARSE_DONE at once.
            BaseIbPacket.ParseResult parseResult = packet.decode(buffer);
            if (parseResult == BaseIbPacket.ParseResult.PARSE_ERROR) {
                LogEx.e(tag(), "onRecv decode error.");
                notifyConnErr();
            }
            else if (parseResult == BaseIbPacket.ParseResult.PARSE_DONE){
                notifyRecvPacket(packet);
                packet = new IbPacket();
                mSock.recv(ByteBuffer.allocate(packet.getHeaderLength()), true);
            }
            else if (parseResult == BaseIbPacket.ParseResult.PARSE_GO_ON) {
                mSock.recv(ByteBuffer.allocate(packet.getBodyLength()), true);
            }
            else {
                LogEx.e(tag(), "unknown parse result.");
                notifyConnErr();
            }
        }
    };

    public interface IIbOnConnect {
        void onConnect(boolean success);
    }

    public interface IIbConnListener {
        void onRecvPacket(BaseIbPacket packet);
        void onError();
    }

    private enum IbConnStat {
        idle, // 空闲状态，未连接，未连接失败
        connecting, // 正在连接
        connected, // 已连接
        error // 连接错误
    }

    /**
     * The socket is created once here with the shared listener and released only by closeObj.
     */
    public IbConn() throws IOException {
        mSock = new AsynTcpSock(mTcpSockListener);
    }

    public void closeObj() {
        LogEx.i(tag(), "close IbConn");
        if (mSock != null) {
            mSock.closeObj();
            mSock = null;
        }

        mConnStat = IbConnStat.idle;
        mConnListeners.clear();
        mOnConnectListener = null;
    }

    public void registerConnListener(IIbConnListener listener) {
        // A listener already registered is ignored, so each one is notified once per event.
        if (!mConnListeners.contains(listener)) {
            mConnListeners.addLast(listener);
        }
    }

    public boolean unregisterConnectionListenerIf(IIbConnListener listener) {
        AssertEx.logic(listener != null);
        return mConnListeners.remove(listener);
    }

    public void connect(String srvIp, int srvPort, IIbOnConnect listener) {
        AssertEx.logic(StrUtil.isValidStr(srvIp));
        AssertEx.logic(listener != null);

        // Returns only when already connected; from idle, connecting or error a new connect
        // attempt is started.
        if (mConnStat == IbConnStat.connected) {
            LogEx.w(tag(), "connection is connected. call connect is useless.");
            return;
        }

        mOnConnectListener = listener;
        mSrvIp = srvIp;
        mSrvPort = srvPort;
        mSock.setTimeout(6);
        mSock.connect(new InetSocketAddress(srvIp, srvPort));
        LogEx.i(tag(), String.format("connecting to %s:%d...", mSrvIp, mSrvPort));
        mConnStat = IbConnStat.connecting;
    }

    public boolean isConnected() {
        return IbConnStat.connected == mConnStat;
    }

    public void sendPacket(BaseIbPacket packet) {
        if (IbConnStat.connected != mConnStat) {
            LogEx.e(tag(), "connection is not connected.");
            return;
        }

        if (packet == null) {
            LogEx.e(tag(), "packet is null.");
            return;
        }
        packetQueue.add(packet);
        // A size of 1 after adding means the queue was empty and nothing is in flight; otherwise
        // the packet waits until onSend chains to it.
        if (packetQueue.size() <= 1) {
            doSend();
        }
    }

    private void doSend() {
        if (packetQueue.size() <= 0) {
            return;
        }

        BaseIbPacket packet = packetQueue.peek();
        // encode leaves the position after the written bytes, so the rewind is needed for send to
        // start at byte 0.
        ByteBuffer byteBuffer = packet.encode();
        ((Buffer) byteBuffer).rewind();
        mSock.send(byteBuffer);
        // The cast requires every queued packet to be an IbPacket.
        bufferIbPacketMap.put(byteBuffer.array(), (IbPacket) packet);
    }

    private void notifyRecvPacket(BaseIbPacket packet) {
        // Iterates a snapshot so a listener can unregister itself during its callback without
        // disturbing the loop.
        Object[] listeners = mConnListeners.toArray();
        for (Object listener : listeners) {
            ((IIbConnListener) listener).onRecvPacket(packet);
        }
    }

    /**
     * Valid only while connected, as the assertion checks; every listener hears onError once and
     * all are then dropped, so callers must register again after reconnecting.
     */
    private void notifyConnErr() {
        AssertEx.logic(IbConnStat.connected == mConnStat);
        LogEx.i(tag(), "notify connection error.");
        mConnStat = IbConnStat.error;
        for (IIbConnListener listener : mConnListeners.toArray(new IIbConnListener[mConnListeners.size()])) {
            listener.onError();
        }

        mConnListeners.clear();
        AssertEx.logic("all connection listener should be removed when error occurred", mConnListeners.isEmpty());
    }
}
