/*
 * Defines a Binder interface with three fire-and-forget requests, each carrying one int type code.
 * A caller gets an IPxrController through Stub.asInterface: a same-process object comes back as
 * is, and otherwise a Proxy marshals each call into a one-way transaction. On the serving side,
 * Stub.onTransact unpacks the parcel and calls the matching abstract method of the subclass.
 * Default supplies no-op methods. A default implementation registered through setDefaultImpl is
 * run by the Proxy when transact reports failure.
 */
package android.service.pxr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPxrController extends IInterface {
    void takePxrScreenShotAndNotify(int shotType) throws RemoteException;

    void takePxrScreenRecordAndNotify(int recordType) throws RemoteException;

    void takePxrScreenCastAndNotify(int castType) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to pass to another
     * process.
     */
    public static class Default implements IPxrController {
        @Override
        public void takePxrScreenShotAndNotify(int shotType) throws RemoteException {
        }

        @Override
        public void takePxrScreenRecordAndNotify(int recordType) throws RemoteException {
        }

        @Override
        public void takePxrScreenCastAndNotify(int castType) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IPxrController {
        private static final String DESCRIPTOR = "android.service.pxr.IPxrController";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION. Proxy and onTransact share
         * these constants, and a remote peer must use the same number for each method.
         */
        static final int TRANSACTION_takePxrScreenCastAndNotify = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_takePxrScreenRecordAndNotify = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_takePxrScreenShotAndNotify = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface in the same process finds
         * it and asInterface skips the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPxrController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit means the caller and the implementation share a process, so calls run
            // directly without parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPxrController) {
                return (IPxrController) iin;
            }
            return new Proxy(obj);
        }

        public static IPxrController getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and leave it
         * unchanged.
         */
        public static boolean setDefaultImpl(IPxrController impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a code to its method name, or to null for codes this interface does not define.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_takePxrScreenShotAndNotify:
                    return "takePxrScreenShotAndNotify";
                case TRANSACTION_takePxrScreenRecordAndNotify:
                    return "takePxrScreenRecordAndNotify";
                case TRANSACTION_takePxrScreenCastAndNotify:
                    return "takePxrScreenCastAndNotify";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return Stub.getDefaultTransactionName(transactionCode);
        }

        /**
         * Nothing is written to reply for the three methods because they are one-way. Unknown
         * codes go to Binder.onTransact, which returns false for codes it does not handle.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_takePxrScreenShotAndNotify: {
                    // enforceInterface checks the token Proxy wrote with writeInterfaceToken and
                    // throws if the caller used another descriptor.
                    data.enforceInterface(descriptor);
                    int shotType = data.readInt();
                    this.takePxrScreenShotAndNotify(shotType);
                    return true;
                }
                case TRANSACTION_takePxrScreenRecordAndNotify: {
                    data.enforceInterface(descriptor);
                    int recordType = data.readInt();
                    this.takePxrScreenRecordAndNotify(recordType);
                    return true;
                }
                case TRANSACTION_takePxrScreenCastAndNotify: {
                    data.enforceInterface(descriptor);
                    int castType = data.readInt();
                    this.takePxrScreenCastAndNotify(castType);
                    return true;
                }
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy
        implements IPxrController {
            /**
             * Shared across all proxies of this interface and set only through
             * Stub.setDefaultImpl.
             */
            public static IPxrController sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void takePxrScreenCastAndNotify(int castType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(castType);
                    // FLAG_ONEWAY: the call does not wait, the reply parcel is null, and
                    // exceptions thrown by the remote implementation never reach the caller.
                    boolean status = this.mRemote.transact(TRANSACTION_takePxrScreenCastAndNotify, parcel, null, IBinder.FLAG_ONEWAY);
                    // When transact reports failure by returning false and a default
                    // implementation is registered, that implementation runs locally in place of
                    // the remote call. When none is registered, the failure is silent.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().takePxrScreenCastAndNotify(castType);
                        return;
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    parcel.recycle();
                }
            }

            @Override
            public void takePxrScreenRecordAndNotify(int recordType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(recordType);
                    boolean status = this.mRemote.transact(TRANSACTION_takePxrScreenRecordAndNotify, parcel, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().takePxrScreenRecordAndNotify(recordType);
                        return;
                    }
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void takePxrScreenShotAndNotify(int shotType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(shotType);
                    boolean status = this.mRemote.transact(TRANSACTION_takePxrScreenShotAndNotify, parcel, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().takePxrScreenShotAndNotify(shotType);
                        return;
                    }
                } finally {
                    parcel.recycle();
                }
            }
        }
    }

}
