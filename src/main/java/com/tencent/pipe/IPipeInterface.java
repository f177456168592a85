/*
 * Declares a Binder interface with one call, and a Stub that receives it in the server process.
 * onTransact reads the caller's arguments in the order they were written, passes them to the
 * subclass's sendEvent, and writes the result map back to the caller. The caller must write the
 * descriptor first, then an int, then a map.
 */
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
        /**
         * The only transaction code this Stub handles; any other code goes to Binder's default
         * handling.
         */
        public static final int TRANSACTION_sendEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor, so a caller in the same process receives
            // it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendEvent) {
                // This throws SecurityException when the caller's descriptor differs from this
                // interface's.
                data.enforceInterface(DESCRIPTOR);
                int eventId = data.readInt();
                // The map is read with this class's loader so that values of app classes can be
                // rebuilt.
                Map params = data.readHashMap(getClass().getClassLoader());
                Map result = sendEvent(eventId, params);
                // The no-exception marker must come before the result, so the caller's check for
                // an exception passes and it can then read the map.
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
