package com.tencent.pipe;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the sandbox pipe: one call, sendEvent(eventId, params) -> result map, in
 * the layout an AIDL compiler gives it.
 */
public interface IPipeInterface extends IInterface {

    Map sendEvent(int eventId, Map params) throws RemoteException;

    abstract class Stub extends Binder implements IPipeInterface {

        public static final String DESCRIPTOR = "com.tencent.pipe.IPipeInterface";
        public static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPipeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPipeInterface) {
                return (IPipeInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendEvent) {
                data.enforceInterface(DESCRIPTOR);
                int eventId = data.readInt();
                Map params = data.readHashMap(getClass().getClassLoader());
                Map result = sendEvent(eventId, params);
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPipeInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Map sendEvent(int eventId, Map params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(eventId);
                    data.writeMap(params);
                    mRemote.transact(TRANSACTION_sendEvent, data, reply, 0);
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
