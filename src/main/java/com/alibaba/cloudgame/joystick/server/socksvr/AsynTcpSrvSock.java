/*
 * A listening TCP socket on AsynSockBase. bind attaches it to an address, and each accept call
 * arms a single NIO accept. The result returns on the creating thread, where a successful device
 * is wrapped in a new AsynTcpSock and passed to ITcpSrvSockListener.onAccept. The listener must
 * call accept again to keep serving clients.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;

public class AsynTcpSrvSock extends AsynSockBase//base means in looper thread
{
    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////////////////////////////////////////////////
    // private members
    private AsynSockPublic.ITcpSrvSockListener mUserListener;

    /////////////////////////////////////////////////////////////////////////
    public AsynTcpSrvSock(AsynSockPublic.ITcpSrvSockListener listener) throws IOException {
        AssertEx.logic("no tcp server socket listener", listener != null);
        mUserListener = listener;
        dev().setName(mUserListener.toString());
    }

    /**
     * Throws IOException when the address cannot be bound. Acceptor relies on this to try the next
     * port.
     */
    public void bind(SocketAddress sockAddr) throws IOException {
        userThreadOpAssert("tcp server bind");
        dev().nioBind(sockAddr);
    }
    /**
     * Each call yields exactly one onAccept.
     */
    public void accept() {
        userThreadOpAssert("tcp server accept");
        dev().nioAccept();
    }

    /**
     * Gives the ServerSocket of the NIO channel. getLocalPort on it reports the port actually
     * bound.
     */
    final public ServerSocket getNativeServerSocket() {
        ServerSocketChannel sockChan = (ServerSocketChannel)dev().getNioChannel();
        return sockChan.socket();
    }

    /////////////////////////////////////////////////////////////////////////
    // protected part
    @Override
    NioDev createNioDev() throws IOException {
        return new NioTcpSrvDev();
    }

    @Override
    void onNioOpComplete_userThread(int op, NioDef.NioOpRet nor) {
        if (SelectionKey.OP_ACCEPT == op) {
            // A null data1 means the accept failed, and the listener then receives a null socket.
            NioTcpDev acceptedDev = nor.data1 != null ? (NioTcpDev)nor.data1 : null;
            // Created on the user thread, so the accepted socket's handler uses the same Looper as
            // this server socket.
            AsynTcpSock acceptedSock = acceptedDev != null ? new AsynTcpSock(acceptedDev) : null;
            mUserListener.onAccept(this, acceptedSock);
        } else {
            AssertEx.logic(false);
        }
    }

    /////////////////////////////////////////////////////////////////////////

    NioTcpSrvDev dev() { return (NioTcpSrvDev)getNioDev(); }
}
