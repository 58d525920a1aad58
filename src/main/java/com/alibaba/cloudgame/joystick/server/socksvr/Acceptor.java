/*
 * Runs a single shared TCP listener that hands every accepted connection to IdcClientsMgr, wrapped
 * in an IdcTcpSock. createInst builds the instance, and the constructor binds at once. It tries
 * IdcConst.IDC_TCP_PORT first, then 18123, then a port chosen by the system. mPort records the
 * port that was actually bound, and getRcsPort reads it under mLocker. freeInstIf closes every
 * listening socket that is still open.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.socksvr.AsynSockPublic;
import com.alibaba.cloudgame.joystick.client.socksvr.AsynTcpSock;
import com.alibaba.cloudgame.joystick.client.socksvr.AsynTcpSrvSock;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConst;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcTcpSock;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.io.IOException;
import java.net.InetSocketAddress;

public class Acceptor implements RcsPublic.IRcsAcceptor
{
    private String tag() {
        return LogEx.tag(this);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // static part
    private static Acceptor mInst = null;

    /**
     * Does nothing when an instance already exists, so a repeat call never binds twice.
     */
    public static void createInst() {
        if (mInst == null)
            mInst = new Acceptor();
    }
    public static void freeInstIf() {
        if (mInst != null) {
            // The static field is cleared before closing, so haveInst already reports false while
            // the sockets are shutting down.
            Acceptor tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }
    /**
     * Callers should check haveInst first, because with no instance this returns null.
     */
    public static Acceptor getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }
    public static boolean haveInst() { return mInst != null; }

    /////////////////////////////////////////////////////////////////////////////////////
    // object part
    private AsynTcpSrvSock mTcpSrvSock_main = null;
    private AsynTcpSrvSock mTcpSrvSock_detect = null;
    /**
     * Stays -1 until startAcceptor binds the main socket, and stays -1 if every bind attempt
     * fails.
     */
    private int mPort = -1;
    /**
     * The lock is static, so it is shared by all instances. It guards mPort between startAcceptor
     * and getRcsPort.
     */
    private static final Object mLocker = new Object();

    private Acceptor() {
        LogEx.i(tag(), "hit");
        startAcceptor();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        closeAcceptorIf();
    }

    @Override
    public int getRcsPort() {
        synchronized (mLocker) {
            return mPort;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    private void startAcceptor()
    {
        // Each failed bind returns null and falls through to the next port. For example, if
        // IDC_TCP_PORT and 18123 are both taken, bind(0) runs and the system picks a free port.
        mTcpSrvSock_main      = bind(IdcConst.IDC_TCP_PORT);
        if (mTcpSrvSock_main != null)
            mTcpSrvSock_detect = bind(18275);
        if (mTcpSrvSock_main == null) {
            mTcpSrvSock_main = bind(18123);
            if (mTcpSrvSock_main == null)
                mTcpSrvSock_main = bind(0); //this will bind to a port by system (0 means random)
        }

        if (mTcpSrvSock_main != null) {
            synchronized (mLocker) {
                // The local port is read back from the real socket, so after bind(0) mPort holds
                // the port the system assigned rather than 0.
                mPort = mTcpSrvSock_main.getNativeServerSocket().getLocalPort();
                LogEx.w(tag(), "bind to port: " + mPort);
                Log.e("shine", "startAcceptor bind to port: " + mPort);
            }
        }
    }

    /**
     * Each field is nulled after it is closed, so a second call finds nothing left to close.
     */
    private void closeAcceptorIf()
    {
        if (mTcpSrvSock_main != null) {
            LogEx.i(tag(), "close main socket");
            mTcpSrvSock_main.closeObj();
            mTcpSrvSock_main = null;
        }

        if (mTcpSrvSock_detect != null) {
            LogEx.i(tag(), "close detect socket");
            mTcpSrvSock_detect.closeObj();
            mTcpSrvSock_detect = null;
        }
    }

    /**
     * Returns null if any step throws IOException. A socket that was created but failed to bind is
     * closed before returning.
     */
    @Nullable
    private AsynTcpSrvSock bind(int port) {
        AsynTcpSrvSock asynTcpSrvSock = null;
        try {
            asynTcpSrvSock = new AsynTcpSrvSock(mSrvListener);
            asynTcpSrvSock.bind(new InetSocketAddress(port));
            // Arms a single accept. onAccept must call accept again to take the next client.
            asynTcpSrvSock.accept();
        } catch (IOException ex) {
            LogEx.e(tag(), "IOException on start acceptor: " + ex.toString());
            if (asynTcpSrvSock != null) {
                asynTcpSrvSock.closeObj();
                asynTcpSrvSock = null;
            }
        }
        return asynTcpSrvSock;
    }

    /**
     * This one listener serves both the main and the detect server sockets. The sock argument
     * tells the callback which one fired.
     */
    private AsynSockPublic.ITcpSrvSockListener mSrvListener = new AsynSockPublic.ITcpSrvSockListener() {
        @Override
        public void onAccept(AsynTcpSrvSock sock, AsynTcpSock acceptedSock) {
            if (acceptedSock != null) {
                IdcClientsMgr.getInst().addAcceptedSock(new IdcTcpSock(acceptedSock));
                sock.accept(); //wait for next client to accept
            } else {
                LogEx.e(tag(), "socket accept failed");
                // A failed accept closes only the server socket it came from. No further clients
                // are accepted on it, and mPort is not reset.
                sock.closeObj();
            }
        }
    };
}
