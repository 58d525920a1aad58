/*
 * Keeps the arguments of the current connect, send and receive in fields that the NIO thread
 * reads. One op of each kind may be pending, because a second call overwrites the stored argument.
 * onReady carries each op on in steps: finishConnect until the connection completes, write until
 * the send buffer is drained, and read until the receive is done. opData returns the send or
 * receive buffer along with the result.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * TCP connection: connect, send until the buffer is drained, receive one read (or until the
 * buffer is full). The end of the stream fails a receive.
 */
class NioTcpDev extends NioDev {
    private SocketAddress mConnAddr;
    private ByteBuffer mSendBuf;
    private ByteBuffer mRecvBuf;
    private boolean mRecvFull;

    NioTcpDev() throws IOException {
        super(SocketChannel.open());
    }

    /**
     * Wraps a channel taken by NioTcpSrvDev's accept.
     */
    NioTcpDev(SocketChannel acceptedChannel) throws IOException {
        super(acceptedChannel);
    }

    private SocketChannel chan() {
        return (SocketChannel) getNioChannel();
    }

    void nioConnect(SocketAddress sockAddr) {
        mConnAddr = sockAddr;
        startOp(SelectionKey.OP_CONNECT);
    }

    void nioSend(ByteBuffer buffer) {
        mSendBuf = buffer;
        startOp(SelectionKey.OP_WRITE);
    }

    void nioRecv(ByteBuffer buffer, boolean recvFull) {
        mRecvBuf = buffer;
        mRecvFull = recvFull;
        startOp(SelectionKey.OP_READ);
    }

    @Override
    Boolean onStart(int op) throws IOException {
        // a connect on loopback may finish at once
        if (SelectionKey.OP_CONNECT == op && chan().connect(mConnAddr)) {
            return true;
        }
        return null;
    }

    @Override
    Boolean onReady(int op) throws IOException {
        if (SelectionKey.OP_CONNECT == op) {
            // false means the connect is still in progress. A refused connection throws, and
            // NioMgr turns that into a failure.
            return chan().finishConnect() ? Boolean.TRUE : null;
        } else if (SelectionKey.OP_WRITE == op) {
            chan().write(mSendBuf);
            // A partial write keeps the op pending. Example: with 100 bytes and 60 written, the
            // remaining 40 wait for the next write readiness.
            return mSendBuf.hasRemaining() ? null : Boolean.TRUE;
        } else {
            int len = chan().read(mRecvBuf);
            if (len < 0) {
                return false; // peer closed
            }
            // Done when the buffer is full. Otherwise, with recvFull set it waits for more;
            // without it, any bytes read end the receive. Example: with a 16-byte buffer and 10
            // bytes read, it is done at 10 bytes without recvFull, and waits for 6 more with it. A
            // zero-byte read keeps waiting in both cases.
            return mRecvBuf.hasRemaining() && (mRecvFull || len == 0) ? null : Boolean.TRUE;
        }
    }

    @Override
    Object opData(int op) {
        if (SelectionKey.OP_WRITE == op) {
            return mSendBuf;
        }
        return SelectionKey.OP_READ == op ? mRecvBuf : null;
    }
}
