/*
 * Client-side asynchronous TCP socket on AsynSockBase: connect, send and recv start NIO operations
 * on its NioTcpDev, and their results return on the creating thread as listener calls. A socket is
 * either built with a listener, which creates a new device, or wraps a device handed over by the
 * server socket, and then setAcceptedSocketListener must supply the listener before any result
 * arrives.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class AsynTcpSock extends AsynSockBase {
    private AsynSockPublic.ITcpSockListener mUserListener;
    /**
     * True only for sockets wrapped around an accepted device; setAcceptedSocketListener expects
     * it.
     */
    private boolean mIsAccepted;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The implicit super() call has already created the device through createNioDev, so dev() is
     * usable here; the device is named after the listener's toString.
     */
    public AsynTcpSock(AsynSockPublic.ITcpSockListener listener) throws IOException {
        AssertEx.logic("no tcp socket listener", listener != null);
        this.mUserListener = listener;
        dev().setName(this.mUserListener.toString());
    }

    /**
     * The listener stays null until setAcceptedSocketListener is called.
     */
    AsynTcpSock(NioTcpDev dev) {
        super(dev);
        this.mIsAccepted = true;
    }

    public void setAcceptedSocketListener(AsynSockPublic.ITcpSockListener listener) {
        AssertEx.logic("no accepted tcp socket listener", listener != null);
        AssertEx.logic("not an accepted socket", this.mIsAccepted);
        AssertEx.logic("duplicated call", this.mUserListener == null);
        this.mUserListener = listener;
        dev().setName(this.mUserListener.toString());
    }

    public void connect(SocketAddress endpoint) {
        userThreadOpAssert("tcp connect");
        dev().nioConnect(endpoint);
    }

    public void send(ByteBuffer bb) {
        userThreadOpAssert("tcp send");
        dev().nioSend(bb);
    }

    public void recv(ByteBuffer bb, boolean bRecvAll) {
        userThreadOpAssert("tcp recv");
        dev().nioRecv(bb, bRecvAll);
    }

    public final Socket getNativeSocket() {
        // Goes through getNioDev, so it too is expected on the creating thread; the channel is
        // cast to SocketChannel to reach its java.net.Socket.
        return ((SocketChannel) dev().getNioChannel()).socket();
    }

    @Override
    NioDev createNioDev() throws IOException {
        return new NioTcpDev();
    }

    NioTcpDev dev() {
        return (NioTcpDev) getNioDev();
    }

    /**
     * Maps the SelectionKey op code to a listener call: OP_CONNECT to onConnect, OP_WRITE to
     * onSend and OP_READ to onRecv, the last two passing nor.data1 as the buffer; any other code
     * goes to AssertEx.logic(false).
     */
    @Override
    void onNioOpComplete_userThread(int op, NioDef.NioOpRet nor) {
        if (SelectionKey.OP_CONNECT == op) {
            this.mUserListener.onConnect(this, nor.isOpSucc());
        } else if (SelectionKey.OP_WRITE == op) {
            this.mUserListener.onSend(this, nor.isOpSucc(), (ByteBuffer) nor.data1);
        } else if (SelectionKey.OP_READ == op) {
            this.mUserListener.onRecv(this, nor.isOpSucc(), (ByteBuffer) nor.data1);
        } else {
            AssertEx.logic(false);
        }
    }
}
