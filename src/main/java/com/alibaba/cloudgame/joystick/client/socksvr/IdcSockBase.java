/*
 * Transport under IdcConnection: subclasses carry out connect, send and receive. Each completion
 * comes back through the single listener, with the buffer that was given to the op. closeObj is
 * final and only calls closeInnerSocketIf, so subclasses put all of their closing work there.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import java.nio.ByteBuffer;

/**
 * A socket that IdcConnection runs on. At most one connect, one send and one receive are pending
 * at a time; each result goes to mIdcSockListener on the thread that created the socket.
 */
public abstract class IdcSockBase {

    public interface IIdcSockListener {
        void onConnect(IdcSockBase sock, boolean isOpSucc);

        void onSend(IdcSockBase sock, boolean isOpSucc, ByteBuffer buf);

        void onRecv(IdcSockBase sock, boolean isOpSucc, ByteBuffer buf);
    }

    /**
     * The only receiver of results. Setting it again replaces the previous listener.
     */
    protected IIdcSockListener mIdcSockListener;

    public void setIdcSockListener(IIdcSockListener listener) {
        mIdcSockListener = listener;
    }

    public final void closeObj() {
        closeInnerSocketIf();
    }

    public abstract void closeInnerSocketIf();

    public abstract boolean isAccepted();

    public abstract void setTimeout(int timeoutInSecond);

    public abstract void connect();

    public abstract void send(ByteBuffer buf);

    /**
     * isRecvAll: completes only once buf is full, else after any data.
     */
    public abstract void recv(ByteBuffer buf, boolean isRecvAll);

    public abstract String getPeerAddr();
}
