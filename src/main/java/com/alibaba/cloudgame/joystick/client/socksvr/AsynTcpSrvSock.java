/*
 * Listening TCP socket on AsynSockBase: bind and accept start operations on a NioTcpSrvDev, and
 * each accept completion arrives on the creating thread, where its device is wrapped as an
 * AsynTcpSock and handed to the listener.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;

public class AsynTcpSrvSock extends AsynSockBase {
    private AsynSockPublic.ITcpSrvSockListener mUserListener;

    private String tag() {
        return LogEx.tag(this);
    }

    public AsynTcpSrvSock(AsynSockPublic.ITcpSrvSockListener listener) throws IOException {
        AssertEx.logic("no tcp server socket listener", listener != null);
        this.mUserListener = listener;
        dev().setName(this.mUserListener.toString());
    }

    public void bind(SocketAddress local) throws IOException {
        userThreadOpAssert("tcp server bind");
        dev().nioBind(local);
    }

    public void accept() {
        userThreadOpAssert("tcp server accept");
        dev().nioAccept();
    }

    public final ServerSocket getNativeServerSocket() {
        return ((ServerSocketChannel) dev().getNioChannel()).socket();
    }

    @Override
    NioDev createNioDev() throws IOException {
        return new NioTcpSrvDev();
    }

    NioTcpSrvDev dev() {
        return (NioTcpSrvDev) getNioDev();
    }

    @Override
    void onNioOpComplete_userThread(int op, NioDef.NioOpRet nor) {
        // When the completion carries no device, onAccept still fires, with a null socket; a
        // non-null socket still needs its own listener through setAcceptedSocketListener before
        // its results can be delivered.
        AsynTcpSock newSock = null;
        if (SelectionKey.OP_ACCEPT == op) {
            NioTcpDev dev = (NioTcpDev) nor.data1;
            if (dev != null) {
                newSock = new AsynTcpSock(dev);
            }
            this.mUserListener.onAccept(this, newSock);
            return;
        }
        // Any op code other than OP_ACCEPT reaches this assertion.
        AssertEx.logic(false);
    }
}
