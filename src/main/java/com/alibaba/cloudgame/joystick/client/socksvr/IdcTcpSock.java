/*
 * Adapts AsynTcpSock to IdcSockBase. The anonymous listener forwards each connect, send and
 * receive result to mIdcSockListener, with this IdcTcpSock as the socket. There are two modes: an
 * outgoing socket built from a device address to connect to, and a wrapper around an already
 * accepted AsynTcpSock, which stores no address of its own.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * IdcSockBase over an AsynTcpSock: one that connects to a device, or one a server socket accepted.
 */
public class IdcTcpSock extends IdcSockBase {
    private AsynTcpSock mSock;
    /**
     * Null for an accepted socket; getPeerAddr then reads the address from the native socket
     * instead.
     */
    private final InetSocketAddress mDevAddr;
    private final boolean mIsAccepted;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcTcpSock(InetSocketAddress devAddr) throws IOException {
        mDevAddr = devAddr;
        mIsAccepted = false;
        // An IOException from creating the AsynTcpSock passes out of the constructor.
        mSock = new AsynTcpSock(mTcpSockListener);
    }

    public IdcTcpSock(AsynTcpSock acceptedSock) {
        mDevAddr = null;
        mIsAccepted = true;
        mSock = acceptedSock;
        // An accepted socket exists already, so its results are routed here by setting its
        // listener rather than passing one at creation.
        mSock.setAcceptedSocketListener(mTcpSockListener);
    }

    @Override
    public void closeInnerSocketIf() {
        if (mSock != null) {
            mSock.closeObj();
            // Nulling mSock makes a second close do nothing. setTimeout, connect, send and recv
            // use mSock directly, so they must not follow a close.
            mSock = null;
        }
    }

    @Override
    public boolean isAccepted() {
        return mIsAccepted;
    }

    @Override
    public void setTimeout(int timeoutInSecond) {
        mSock.setTimeout(timeoutInSecond);
    }

    @Override
    public void connect() {
        LogEx.i(tag(), "connect to " + mDevAddr);
        mSock.connect(mDevAddr);
    }

    @Override
    public void send(ByteBuffer buf) {
        mSock.send(buf);
    }

    @Override
    public void recv(ByteBuffer buf, boolean isRecvAll) {
        mSock.recv(buf, isRecvAll);
    }

    /**
     * The peer's IP, e.g. "192.168.1.5"; "" once an accepted socket is closed.
     */
    @Override
    public String getPeerAddr() {
        // An outgoing socket answers from its stored address even after it is closed. An accepted
        // socket needs its live native socket.
        InetAddress addr = mIsAccepted
                ? (mSock != null ? mSock.getNativeSocket().getInetAddress() : null)
                : mDevAddr.getAddress();
        // getAddress is null for an unresolved InetSocketAddress, which also gives "".
        return addr != null ? addr.getHostAddress() : "";
    }

    /**
     * Each callback is passed straight on, with this IdcTcpSock put in place of the AsynTcpSock.
     */
    private AsynSockPublic.ITcpSockListener mTcpSockListener = new AsynSockPublic.ITcpSockListener() {
        @Override
        public void onConnect(AsynTcpSock asynTcpSock, boolean isOpSucc) {
            mIdcSockListener.onConnect(IdcTcpSock.this, isOpSucc);
        }

        @Override
        public void onRecv(AsynTcpSock asynTcpSock, boolean isOpSucc, ByteBuffer buffer) {
            mIdcSockListener.onRecv(IdcTcpSock.this, isOpSucc, buffer);
        }

        @Override
        public void onSend(AsynTcpSock asynTcpSock, boolean isOpSucc, ByteBuffer buffer) {
            mIdcSockListener.onSend(IdcTcpSock.this, isOpSucc, buffer);
        }
    };
}
