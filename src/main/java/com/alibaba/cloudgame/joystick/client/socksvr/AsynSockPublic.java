/*
 * Callback interfaces for the asynchronous sockets: AsynTcpSock reports connect, send and receive
 * results with the buffer involved, and AsynTcpSrvSock reports each accepted connection.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import java.nio.ByteBuffer;

public class AsynSockPublic {

    public interface ITcpSockListener {
        void onConnect(AsynTcpSock asynTcpSock, boolean isOpSucc);

        void onRecv(AsynTcpSock asynTcpSock, boolean isOpSucc, ByteBuffer byteBuffer);

        void onSend(AsynTcpSock asynTcpSock, boolean isOpSucc, ByteBuffer byteBuffer);
    }

    public interface ITcpSrvSockListener {
        void onAccept(AsynTcpSrvSock asynTcpSrvSock, AsynTcpSock asynTcpSock);
    }

}
