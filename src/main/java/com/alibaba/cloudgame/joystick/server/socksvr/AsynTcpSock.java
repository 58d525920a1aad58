/*
 * An asynchronous TCP client or connection socket built on AsynSockBase. connect, send and recv
 * pass straight to the underlying NioTcpDev. Their completions come back on the creating thread
 * and are routed by SelectionKey op to onConnect, onSend or onRecv of an ITcpSockListener. A
 * socket produced by an accept starts with no listener and must be given one through
 * setAcceptedSocketListener.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

//////////////////////////////////////////////////////////////////////////////
public class AsynTcpSock extends AsynSockBase//base means running in looper thread

{
    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////////////////////////////////////////////////
    // private members
    private AsynSockPublic.ITcpSockListener mUserListener;
    /**
     * True only for sockets built around an accepted device. It gates setAcceptedSocketListener.
     */
    private boolean mIsAccepted;

    /////////////////////////////////////////////////////////////////////////
    public AsynTcpSock(AsynSockPublic.ITcpSockListener userListener) throws IOException {
        AssertEx.logic("no tcp socket listener", userListener != null);
        mUserListener = userListener;
        dev().setName(mUserListener.toString());
    }

    /////////////////////////////////////////////////////////////////////////
    // protected part
    AsynTcpSock(NioTcpDev acceptedDev) {
        super(acceptedDev);
        mIsAccepted = true;
    }

    /////////////////////////////////////////////////////////////////////////
    // public part
    public void setAcceptedSocketListener(AsynSockPublic.ITcpSockListener tcpSockListener) {
        AssertEx.logic("no accepted tcp socket listener", tcpSockListener != null);
        AssertEx.logic("not an accepted socket", mIsAccepted);
        AssertEx.logic("duplicated call", mUserListener == null);
        mUserListener = tcpSockListener;
        dev().setName(mUserListener.toString());
    }

    public void connect(SocketAddress sockAddr) {
        userThreadOpAssert("tcp connect");
        dev().nioConnect(sockAddr);
    }

    public void send(ByteBuffer buffer) {
        userThreadOpAssert("tcp send");
        dev().nioSend(buffer);
    }

    /**
     * recvFull is passed unchanged to nioRecv.
     */
    public void recv(ByteBuffer buffer, boolean recvFull) {
        userThreadOpAssert("tcp recv");
        dev().nioRecv(buffer, recvFull);
    }

    final public Socket getNativeSocket() {
        // Through dev(), this too goes through getNioDev's thread check.
        SocketChannel socketChannel = (SocketChannel)dev().getNioChannel();
        return socketChannel.socket();
    }

    /////////////////////////////////////////////////////////////////////////
    // override functions
    @Override
    NioDev createNioDev() throws IOException {
        return new NioTcpDev();
    }

    /**
     * Every device access passes through getNioDev, so each operation is checked against the
     * creating thread.
     */
    NioTcpDev dev() { return (NioTcpDev)getNioDev(); }

    @Override
    void onNioOpComplete_userThread(int op, NioDef.NioOpRet nor) {
        if (SelectionKey.OP_CONNECT == op) {
            mUserListener.onConnect(this, nor.isOpSucc());
        } else if (SelectionKey.OP_WRITE == op) {
            mUserListener.onSend(this, nor.isOpSucc(), (ByteBuffer)nor.data1);
        } else if (SelectionKey.OP_READ == op) {
            mUserListener.onRecv(this, nor.isOpSucc(), (ByteBuffer)nor.data1);
        } else {
            AssertEx.logic(false);
        }
    }
}
