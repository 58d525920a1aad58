package com.alibaba.cloudgame.joystick.server.socksvr;

import java.nio.ByteBuffer;

public class AsynSockPublic
{
    public interface ITcpSockListener {
        void onConnect(AsynTcpSock asynTcpSock, boolean isOpSucc);
        void onSend(AsynTcpSock asynTcpSock, boolean isOpSucc, ByteBuffer buffer);
        void onRecv(AsynTcpSock asynTcpSock, boolean isOpSucc, ByteBuffer buffer);
    }

    public interface ITcpSrvSockListener {
        /**
         * acceptedSock is null when the accept failed. Callbacks run on the creating thread.
         */
        void onAccept(AsynTcpSrvSock sock, AsynTcpSock acceptedSock);
    }

}
