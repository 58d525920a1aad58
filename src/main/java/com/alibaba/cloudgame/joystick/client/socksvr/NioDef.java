/*
 * Carries a completion report from a NioDev to the code that started the op: the op code, plus a
 * NioOpRet holding the success flag and op-specific data.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

/**
 * Types shared by the NIO devices and the sockets above them. An op code is the SelectionKey
 * value of the operation: OP_ACCEPT, OP_CONNECT, OP_WRITE or OP_READ.
 */
class NioDef {

    interface INioDevListener {
        /**
         * Runs on the NIO thread once an operation has completed or failed.
         */
        void onNioOpComplete_nioThread(int op, NioOpRet nor);
    }

    static class NioOpRet {
        /**
         * Read through isOpSucc. data1 is filled even when the op failed; for example, a failed
         * send still carries its buffer.
         */
        private final boolean mSucc;
        /**
         * The ByteBuffer of a send or receive, the accepted NioTcpDev of an accept (null if it
         * failed), null for a connect.
         */
        public final Object data1;

        NioOpRet(boolean succ, Object data) {
            mSucc = succ;
            data1 = data;
        }

        public boolean isOpSucc() {
            return mSucc;
        }
    }
}
