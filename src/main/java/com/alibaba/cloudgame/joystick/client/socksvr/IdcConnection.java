/*
 * Frames IDC packets over one IdcSockBase. A receive fills a header-sized buffer, decodes the
 * frame length from it, then reads the rest of the frame into a buffer that already starts with
 * the header bytes; the decoded packet goes out to the listeners. A send keys and encodes the
 * packet and queues it, with at most one socket send in flight; each successful completion pops
 * the queue and starts the next send. The first failed send or receive, bad header or failed
 * decode sets mHasError. After that, sends are dropped and no new receive is started.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacketHeader;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * One IDC link over an IdcSockBase: receives packets frame by frame (the 16-byte header, then the
 * rest) and hands each one to the supreme listener, then to the registered ones; sends packets one
 * after another, each stamped with the connection key. Runs on the thread that made the socket.
 */
public class IdcConnection {

    public interface IIdcConnectionListener {
        void onRecvPacket(IdcConnection conn, BaseIdcPacket pkt);

        void onError(IdcConnection conn);
    }

    public interface IIdcOnConnect {
        void onConnect(IdcConnection conn, boolean isOk);
    }

    private IdcSockBase mSock;
    private IIdcOnConnect mOnConnect;
    private IIdcConnectionListener mSupremeListener;
    /**
     * Told after the supreme listener on receive, and before it on error. Callbacks iterate over a
     * snapshot, so a listener may register or unregister during one.
     */
    private final LinkedList<IIdcConnectionListener> mListeners = new LinkedList<>();
    /**
     * Encoded frames waiting to go out. The head is the frame being sent, and it stays queued
     * until its onSend reports success.
     */
    private final LinkedList<ByteBuffer> mSendQueue = new LinkedList<>();
    /**
     * True while the head of mSendQueue is with the socket. It keeps a second send from starting,
     * because the socket allows one pending send.
     */
    private boolean mSending;
    /**
     * Stamped into every outgoing packet by sendPacket. It stays the unassigned key until
     * assignConnectionKey is called.
     */
    private int mConnKey = BaseIdcPacket.IDC_PACKET_UNASSIGNED_KEY;
    /**
     * The header being received.
     */
    private ByteBuffer mHeaderBuf;
    /**
     * Set once by triggerConnError and never cleared. It blocks further sends and stops onRecv
     * from starting a new receive.
     */
    private boolean mHasError;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcConnection(IdcSockBase sock) {
        AssertEx.logic(sock != null);
        mSock = sock;
        // Every socket result comes back through mSockListener, so it is attached before any
        // socket op can run.
        mSock.setIdcSockListener(mSockListener);
    }

    public void connect(IIdcOnConnect onConnect) {
        // The socket's connect result is passed on to this callback, together with this
        // connection.
        mOnConnect = onConnect;
        mSock.connect();
    }

    public void closeObj() {
        LogEx.i(tag(), "hit");
        if (mSock != null) {
            mSock.closeObj();
            // A null mSock makes later sendPacket calls drop their packet and keeps onRecv from
            // asking for another header.
            mSock = null;
        }
        mSendQueue.clear();
        mListeners.clear();
        mSupremeListener = null;
    }

    public IdcSockBase getIdcSock() {
        return mSock;
    }

    /**
     * Packets go in the clear: no packet secret key is ever set.
     */
    public boolean isEncrypted() {
        return false;
    }

    public void assignConnectionKey(int key) {
        mConnKey = key;
    }

    public void setSupremeConnectionListener(IIdcConnectionListener listener) {
        mSupremeListener = listener;
    }

    public void clearSupremeConnectionListenerIf() {
        mSupremeListener = null;
    }

    public void registerConnectionListener(IIdcConnectionListener listener) {
        // Registering the same listener twice trips the assertion. The supreme listener is held
        // apart and is not checked here.
        AssertEx.logic("duplicated registered", !mListeners.contains(listener));
        mListeners.add(listener);
    }

    public void unregisterConnectionListenerIf(IIdcConnectionListener listener) {
        mListeners.remove(listener);
    }

    public void startRecvPacket() {
        // A new header buffer is allocated each time. onRecv tells a header completion from a body
        // completion by comparing the completed buffer with this one.
        mHeaderBuf = ByteBuffer.allocate(BaseIdcPacket.IDC_PACKET_HEADER_LENGTH);
        mSock.recv(mHeaderBuf, true);
    }

    public void sendPacket(BaseIdcPacket pkt) {
        if (mSock == null || mHasError) {
            LogEx.w(tag(), "connection closed, drop: " + pkt);
            return;
        }
        // The key is set on the packet object just before encoding. When the same packet is sent
        // on several connections, each encoded frame carries that connection's key.
        pkt.setKey(mConnKey);
        ByteBuffer buf = pkt.encode(null);
        // A failed encode drops only this packet; the connection stays usable.
        if (buf == null) {
            LogEx.e(tag(), "encode failed: " + pkt);
            return;
        }
        mSendQueue.add(buf);
        // Starts sending at once only if nothing is in flight; otherwise onSend picks this frame
        // up later.
        sendNextIf();
    }

    /**
     * Tells the registered listeners, then the supreme one; only the first error is told.
     */
    public void triggerConnError() {
        if (mHasError) {
            return;
        }
        mHasError = true;
        LogEx.w(tag(), "connection error");
        // A snapshot is used so that a listener may unregister itself inside onError.
        for (Object listener : mListeners.toArray()) {
            ((IIdcConnectionListener) listener).onError(this);
        }
        if (mSupremeListener != null) {
            mSupremeListener.onError(this);
        }
    }

    private void sendNextIf() {
        if (!mSending && !mSendQueue.isEmpty()) {
            // The frame is only peeked, not removed. onSend removes it after success, so a failed
            // send leaves it at the head.
            mSending = true;
            mSock.send(mSendQueue.peek());
        }
    }

    /**
     * A whole frame is in buf: builds the packet and hands it on. An unknown packet id is skipped.
     */
    private void onFrame(int packetID, ByteBuffer buf) {
        // Sets the position back to 0 so that decoding starts at the header.
        buf.rewind();
        // An unknown id is not an error. The whole frame has already been read, so the stream
        // stays in step and receiving goes on.
        if (!IdcPacketFactory.isRecognizedPacketID(packetID)) {
            LogEx.w(tag(), "skip unknown packet: " + packetID);
            return;
        }
        BaseIdcPacket pkt = IdcPacketFactory.createPacket(packetID);
        if (!pkt.decode(buf, null)) {
            LogEx.e(tag(), "decode failed: " + packetID);
            // A known id whose frame fails to decode fails the whole connection.
            triggerConnError();
            return;
        }
        if (mSupremeListener != null) {
            mSupremeListener.onRecvPacket(this, pkt);
        }
        for (Object listener : mListeners.toArray()) {
            ((IIdcConnectionListener) listener).onRecvPacket(this, pkt);
        }
    }

    private IdcSockBase.IIdcSockListener mSockListener = new IdcSockBase.IIdcSockListener() {
        @Override
        public void onConnect(IdcSockBase sock, boolean isOpSucc) {
            mOnConnect.onConnect(IdcConnection.this, isOpSucc);
        }

        @Override
        public void onSend(IdcSockBase sock, boolean isOpSucc, ByteBuffer buf) {
            if (!isOpSucc) {
                // mSending stays true and the frame stays queued, so no later send starts on this
                // connection.
                triggerConnError();
                return;
            }
            mSendQueue.poll();
            mSending = false;
            sendNextIf();
        }

        @Override
        public void onRecv(IdcSockBase sock, boolean isOpSucc, ByteBuffer buf) {
            if (!isOpSucc) {
                triggerConnError();
                return;
            }
            // An identity check: the header buffer means a header just arrived, and any other
            // buffer is a whole frame.
            if (buf == mHeaderBuf) {
                buf.rewind();
                IdcPacketHeader header = new IdcPacketHeader();
                // The result is the whole frame length including the header, or a negative value
                // for a bad header.
                int len = header.decodeHeader(buf);
                if (len < 0) {
                    LogEx.e(tag(), "invalid packet header");
                    triggerConnError();
                    return;
                }
                // Example: a length of 40 allocates 40 bytes, copies in the 16 header bytes, and
                // asks for the remaining 24. A 16-byte frame has no body and goes straight to
                // onFrame from the header buffer.
                if (len > BaseIdcPacket.IDC_PACKET_HEADER_LENGTH) {
                    // the rest of the frame goes into a buffer that starts with this header
                    ByteBuffer frame = ByteBuffer.allocate(len);
                    // Copying the full header array leaves frame's position at the header length,
                    // so the receive fills only the body.
                    frame.put(buf.array());
                    mSock.recv(frame, true);
                    return;
                }
            }
            // The packet id is the int at byte offset 8. It is read by absolute index, whatever
            // the buffer's position.
            onFrame(buf.getInt(8), buf);
            // a listener may have closed the connection or failed it
            if (mSock != null && !mHasError) {
                // The next header is requested only after the current frame has been handled, so
                // at most one receive is ever pending.
                startRecvPacket();
            }
        }
    };
}
