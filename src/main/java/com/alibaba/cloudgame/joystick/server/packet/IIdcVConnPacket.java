/*
 * Declares a packet interface whose four methods can be called across processes through Android
 * Binder. The Stub runs on the serving side and turns each incoming transaction code back into a
 * method call. The Proxy runs on the calling side: it packs each call into a Parcel, sends it with
 * transact and unpacks the reply. asInterface chooses between the two, so callers use the same
 * interface whether the object is local or remote.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIdcVConnPacket extends IInterface {
    public abstract void pre_encode() throws RemoteException;

    public abstract int length() throws RemoteException;

    public abstract void encode(byte[] buf) throws RemoteException;

    public abstract boolean decode(byte[] buf) throws RemoteException;

    public abstract class Stub extends Binder implements IIdcVConnPacket {

        /**
         * The Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket";

        /**
         * A caller and a server in different processes must agree on these numbers, because
         * onTransact picks the method by its code alone.
         */
        static final int TRANSACTION_pre_encode = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_length = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_encode = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_decode = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Registers this object as the local implementation for the descriptor, which is what
         * queryLocalInterface finds in asInterface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a binder in the same process, the object itself is returned and calls run directly;
         * otherwise a Proxy wraps the binder. A null binder gives null.
         */
        public static IIdcVConnPacket asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (IIdcVConnPacket.class.isInstance(iin)))) {
                return ((IIdcVConnPacket) iin);
            }
            return new IIdcVConnPacket.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_pre_encode: {
                    data.enforceInterface(DESCRIPTOR);
                    pre_encode();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_length: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = length();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // The array travels both ways: the incoming copy is handed to encode, and its
                // possibly changed contents are written back into the reply.
                case TRANSACTION_encode: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    encode(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_decode: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    boolean _result = decode(_arg0);
                    reply.writeNoException();
                    // A boolean is sent as an int, 1 for true and 0 for false, and the Proxy reads
                    // any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIdcVConnPacket {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void pre_encode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_pre_encode, _data, _reply, 0);
                    // Rethrows any exception the serving side reported in the reply;
                    // writeNoException on the Stub side marks the normal case.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int length() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_length, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void encode(byte[] buf) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(buf);
                    mRemote.transact(Stub.TRANSACTION_encode, _data, _reply, 0);
                    _reply.readException();
                    // Copies the returned bytes into the caller's own array, so buf must keep the
                    // length it was sent with for this read to succeed.
                    _reply.readByteArray(buf);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean decode(byte[] buf) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(buf);
                    mRemote.transact(Stub.TRANSACTION_decode, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
