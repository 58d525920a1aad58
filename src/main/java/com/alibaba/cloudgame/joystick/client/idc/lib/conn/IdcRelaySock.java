/*
 * Adapts a relay plugin to the IdcSockBase socket interface, so callers can connect, send and
 * receive through the plugin instead of a direct socket. A call to send or recv only records the
 * request in a context object and posts a message, so the work runs later on the handler's thread.
 * Connect results, incoming data and channel-idle signals arrive through the onRelay* callbacks.
 * Each pending operation keeps one context, and that context arms and disarms its own timeout
 * message. Every outcome reaches mIdcSockListener through onConnect, onSend or onRecv.
 */
package com.alibaba.cloudgame.joystick.client.idc.lib.conn;

import android.os.Handler;
import android.os.Message;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcSockBase;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class IdcRelaySock extends IdcSockBase {
    /**
     * The two request codes make send and recv run after the caller returns. Each timeout code
     * belongs to one operation kind and is removed by that kind's context closeObj.
     */
    private static final int MSG_WHAT_SEND_REQ = 1;
    private static final int MSG_WHAT_RECV_REQ = 2;
    private static final int MSG_WHAT_CONN_TIMEOUT = 10;
    private static final int MSG_WHAT_SEND_TIMEOUT = 20;
    private static final int MSG_WHAT_RECV_TIMEOUT = 30;
    /**
     * Created with no Looper argument, so the handler binds to the Looper of the thread that
     * constructs this socket. All posted work and timeouts run on that thread.
     */
    private Handler mHandler = new MyHandler(this);
    private IRelayPlugin mPlugin;
    /**
     * Each context is non-null only while an operation of its kind is pending. The asserts in
     * connect, send and recv use this to reject overlapping operations of the same kind.
     */
    private SendCtx mSendCtx;
    private RecvCtx mRecvCtx;
    private ConnCtx mConnCtx;
    /**
     * Holds bytes from the plugin that have not yet been delivered to a recv buffer. Its position
     * stays 0 and remaining equals capacity, which the merge and split code both depend on.
     */
    private ByteBuffer mLocalRecvBuf;
    private String mPeerAddr;
    private boolean mIsAccepted;
    /**
     * Timeout in milliseconds. A value of 0 means the context constructors arm no timer.
     */
    private int mTimeout;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRelaySock(IRelayPlugin plugin, String peerAddr, boolean isAccepted) {
        AssertEx.logic(plugin != null);
        AssertEx.logic(StrUtil.isValidStr(peerAddr));
        LogEx.i(tag(), "peer: " + peerAddr + ", is accepted: " + isAccepted);
        mPlugin = plugin;
        mPeerAddr = peerAddr;
        mIsAccepted = isAccepted;
    }

    @Override
    public void closeInnerSocketIf() {
        LogEx.i(tag(), "hit");
        mPeerAddr = null;
        mIsAccepted = false;
        mTimeout = 0;
        if (mSendCtx != null) {
            SendCtx sendCtx = mSendCtx;
            mSendCtx = null;
            sendCtx.closeObj();
        }
        if (mRecvCtx != null) {
            RecvCtx recvCtx = mRecvCtx;
            mRecvCtx = null;
            recvCtx.closeObj();
        }
        mHandler.removeMessages(MSG_WHAT_SEND_REQ);
        mHandler.removeMessages(MSG_WHAT_RECV_REQ);
        mHandler.removeMessages(MSG_WHAT_CONN_TIMEOUT);
        mHandler.removeMessages(MSG_WHAT_SEND_TIMEOUT);
        mHandler.removeMessages(MSG_WHAT_RECV_TIMEOUT);
        // 最后再释放对象
        if (mPlugin != null) {
            IRelayPlugin plugin = mPlugin;
            mPlugin = null;
            plugin.doRelayDisconnectIf();
        }
    }

    @Override
    public boolean isAccepted() {
        return mIsAccepted;
    }

    @Override
    public void setTimeout(int timeoutInSecond) {
        LogEx.i(tag(), "timeout: " + timeoutInSecond);
        AssertEx.logic(timeoutInSecond > 0);
        mTimeout = timeoutInSecond * 1000;
    }

    @Override
    public void connect() {
        AssertEx.logic("overlapped op", mConnCtx == null);
        mConnCtx = new ConnCtx();
        mPlugin.doRelayConnect(this);
    }

    @Override
    public void send(ByteBuffer buf) {
        AssertEx.logic("invalid buf", buf != null && buf.remaining() > 0);
        AssertEx.logic("overlapped op", mSendCtx == null);
        mSendCtx = new SendCtx();
        mSendCtx.buf = buf;
        mHandler.sendEmptyMessage(MSG_WHAT_SEND_REQ);
    }

    @Override
    public void recv(ByteBuffer buf, boolean isRecvAll) {
        AssertEx.logic("invalid buf", buf != null && buf.remaining() > 0);
        AssertEx.logic("overlapped op", mRecvCtx == null);
        mRecvCtx = new RecvCtx();
        mRecvCtx.buf = buf;
        mRecvCtx.bRecvAll = isRecvAll;
        mHandler.sendEmptyMessage(MSG_WHAT_RECV_REQ);
    }

    @Override
    public String getPeerAddr() {
        AssertEx.logic(StrUtil.isValidStr(mPeerAddr));
        return mPeerAddr;
    }

    //
    // plugin
    //
    public void onRelayConnectResult(boolean isSuccess) {
        AssertEx.logic(mConnCtx != null);
        ConnCtx ctx = mConnCtx;
        mConnCtx = null;
        ctx.closeObj();
        mIdcSockListener.onConnect(this, isSuccess);
    }

    public void onRelayRecvData(byte[] data) {
        // Appends the data to any undelivered bytes. For example, 3 buffered bytes plus 5 new ones
        // give a fresh 8-byte buffer rewound to position 0. It then tries to satisfy a pending
        // recv.
        AssertEx.logic(data != null && data.length > 0);
        if (mLocalRecvBuf == null) {
            mLocalRecvBuf = ByteBuffer.wrap(data);
        } else {
            ByteBuffer newBuf = ByteBuffer.allocate(mLocalRecvBuf.capacity() + data.length);
            newBuf.put(mLocalRecvBuf.array());
            newBuf.put(data);
            ((Buffer) newBuf).rewind();
            mLocalRecvBuf = newBuf;
        }
        AssertEx.logic(mLocalRecvBuf.remaining() == mLocalRecvBuf.capacity());
        performRecvOpIf();
    }

    /**
     * Resumes a send that stopped because the channel was busy, continuing from the buffer's
     * current position.
     */
    public void onRelayChannelIdle() {
        if (mSendCtx != null && mSendCtx.bWaitingIdle) {
            mSendCtx.bWaitingIdle = true;
            performSendOp();
        }
    }

    //
    // send
    //
    private void performSendOp() {
        AssertEx.logic(mSendCtx != null);
        boolean isSuccess = true;
        int ret = 0;
        while (mSendCtx.buf.remaining() > 0) {
            int len = Math.min(mSendCtx.buf.remaining(),
                    4096);
            ret = mPlugin.doRelaySend(
                    mSendCtx.buf.array(),
                    mSendCtx.buf.position(),
                    len);
            if (ret == 0) {
                // 这里要注意更新position
                ((Buffer) mSendCtx.buf).position(
                        mSendCtx.buf.position() + len);
            } else if (-2 == ret) {
                // channel busy, wait for idle
                isSuccess = false;
                LogEx.i(tag(), "busy now"
                        + ", total len: " + mSendCtx.buf.capacity()
                        + ", cur pos: " + mSendCtx.buf.position());
                mSendCtx.bWaitingIdle = true;
                break;
            } else {
                isSuccess = false;
                LogEx.e(tag(), "send failed"
                        + ", total len: " + mSendCtx.buf.capacity()
                        + ", cur pos: " + mSendCtx.buf.position());
                break;
            }
        }
        // On busy, mSendCtx stays pending with its timeout still armed, waiting for
        // onRelayChannelIdle or the timeout.
        if (-2 != ret) {
            onRelaySendResult(isSuccess);
        }
    }

    private void onRelaySendResult(boolean isSuccess) {
        AssertEx.logic(mSendCtx != null);
        SendCtx ctx = mSendCtx;
        ByteBuffer buf = ctx.buf;
        mSendCtx = null;
        ctx.closeObj();
        mIdcSockListener.onSend(this, isSuccess, buf);
    }

    // recv
    //
    private void performRecvOpIf() {
        boolean isReady = mRecvCtx != null && mLocalRecvBuf != null;
        if (isReady) {
            AssertEx.logic(mLocalRecvBuf.position() == 0);
            if (mRecvCtx.buf.remaining() >= mLocalRecvBuf.remaining()) {
                mRecvCtx.buf.put(mLocalRecvBuf);
                mLocalRecvBuf = null;
            } else {
                // 注意更新position
                ((Buffer) mLocalRecvBuf).position(mRecvCtx.buf.remaining());
                mRecvCtx.buf.put(mLocalRecvBuf.array(), 0, mLocalRecvBuf.position());
                ByteBuffer newBuf = ByteBuffer.allocate(mLocalRecvBuf.remaining());
                newBuf.put(mLocalRecvBuf);
                ((Buffer) newBuf).rewind();
                mLocalRecvBuf = newBuf;
            }
            boolean isOK = true;
            // For a receive-all request that is not yet full, the context stays pending and later
            // data calls this method again.
            if (mRecvCtx.buf.remaining() > 0) {
                if (mRecvCtx.bRecvAll) {
                    isOK = false;
                }
            }
            if (isOK) {
                onRelayRecvResult(true);
            }
        }
    }

    private void onRelayRecvResult(boolean isSuccess) {
        AssertEx.logic(mRecvCtx != null);
        RecvCtx ctx = mRecvCtx;
        ByteBuffer buf = ctx.buf;
        mRecvCtx = null;
        ctx.closeObj();
        mIdcSockListener.onRecv(this, isSuccess, buf);
    }

    //
    // inner classes
    //
    private class SendCtx {
        public ByteBuffer buf;
        public boolean bWaitingIdle;

        public SendCtx() {
            if (mTimeout > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SEND_TIMEOUT, mTimeout);
            }
        }

        public void closeObj() {
            mHandler.removeMessages(MSG_WHAT_SEND_TIMEOUT);
        }
    }

    private class RecvCtx {
        public ByteBuffer buf;
        public boolean bRecvAll;

        public RecvCtx() {
            if (mTimeout > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_RECV_TIMEOUT, mTimeout);
            }
        }

        public void closeObj() {
            mHandler.removeMessages(MSG_WHAT_RECV_TIMEOUT);
        }
    }

    private class ConnCtx {
        public ConnCtx() {
            if (mTimeout > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CONN_TIMEOUT, mTimeout);
            }
        }

        public void closeObj() {
            mHandler.removeMessages(MSG_WHAT_CONN_TIMEOUT);
        }
    }

    private static class MyHandler extends Handler {
        /**
         * Static nested class holding an explicit reference to the socket. It routes request codes
         * to the perform methods and timeout codes to the result methods with failure.
         */
        private IdcRelaySock mThis;

        public MyHandler(IdcRelaySock realThis) {
            mThis = realThis;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_WHAT_SEND_REQ == msg.what) {
                mThis.performSendOp();
            } else if (MSG_WHAT_RECV_REQ == msg.what) {
                mThis.performRecvOpIf();
            } else if (MSG_WHAT_CONN_TIMEOUT == msg.what) {
                LogEx.e(mThis.tag(), "relay connect timeout");
                mThis.onRelayConnectResult(false);
            } else if (MSG_WHAT_SEND_TIMEOUT == msg.what) {
                LogEx.e(mThis.tag(), "relay send timeout");
                mThis.onRelaySendResult(false);
            } else if (MSG_WHAT_RECV_TIMEOUT == msg.what) {
                LogEx.e(mThis.tag(), "relay recv timeout");
                mThis.onRelayRecvResult(false);
            }
        }
    }

    /**
     * performSendOp reads 0 from doRelaySend as a chunk accepted and -2 as channel busy. After
     * doRelayConnect, the plugin is expected to call onRelayConnectResult on the socket.
     */
    public interface IRelayPlugin {
        void doRelayConnect(IdcRelaySock sock);

        int doRelaySend(byte[] data, int dataOffset, int dataLen);

        void doRelayDisconnectIf();
    }
}
