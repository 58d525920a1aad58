/*
 * A listening channel. nioBind binds at once on the calling thread, while each nioAccept becomes
 * an OP_ACCEPT on the NIO thread, whose result carries the new NioTcpDev.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Listening TCP channel. Each nioAccept takes one connection.
 */
class NioTcpSrvDev extends NioDev {
    private NioTcpDev mAcceptedDev;

    NioTcpSrvDev() throws IOException {
        super(ServerSocketChannel.open());
    }

    private ServerSocketChannel chan() {
        return (ServerSocketChannel) getNioChannel();
    }

    /**
     * Throws when the address cannot be bound, e.g. when another socket listens on the port.
     */
    void nioBind(SocketAddress sockAddr) throws IOException {
        // SO_REUSEADDR is set before the bind, so a port still in TIME_WAIT can be bound again.
        chan().socket().setReuseAddress(true);
        chan().socket().bind(sockAddr);
    }

    void nioAccept() {
        startOp(SelectionKey.OP_ACCEPT);
    }

    @Override
    Boolean onReady(int op) throws IOException {
        SocketChannel accepted = chan().accept();
        if (accepted == null) {
            // No connection is waiting yet, so the accept stays pending.
            return null;
        }
        mAcceptedDev = new NioTcpDev(accepted);
        return true;
    }

    @Override
    Object opData(int op) {
        NioTcpDev dev = mAcceptedDev;
        // The device is handed over once and then cleared, so a failed accept reports null rather
        // than an earlier device.
        mAcceptedDev = null;
        return dev;
    }
}
