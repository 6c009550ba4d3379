/*
 * Delivers four one-way notifications over Binder to a listener: screen state, a focused-app
 * change carrying a display id, package name, mode string and type code, the top focused display,
 * and onPmxPiKeyEvent with two flags. A caller wraps a listener's binder with Stub.asInterface and
 * calls the returned Proxy, which packs the arguments and sends them without waiting. The listener
 * subclasses Stub, whose onTransact unpacks the arguments in the same order and invokes its own
 * method.
 */
package android.service.pxr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPxrSystemListener extends IInterface {
    void onScreenStateChanged(boolean isScreenOn) throws RemoteException;

    void onXrvdFocusAppChanged(int displayId, String focusedPkgName, String modeType, int vdType) throws RemoteException;

    void onTopFocusedDisplayChanged(int displayId) throws RemoteException;

    void onPmxPiKeyEvent(boolean isDown, boolean isLeft) throws RemoteException;

    /**
     * Every method does nothing, and asBinder returns null, so an instance has no binder to pass
     * to another process.
     */
    public static class Default implements IPxrSystemListener {
        @Override
        public void onScreenStateChanged(boolean isScreenOn) throws RemoteException {
        }

        @Override
        public void onXrvdFocusAppChanged(int displayId, String focusedPkgName, String modeType, int vdType) throws RemoteException {
        }

        @Override
        public void onTopFocusedDisplayChanged(int displayId) throws RemoteException {
        }

        @Override
        public void onPmxPiKeyEvent(boolean isDown, boolean isLeft) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IPxrSystemListener {
        private static final String DESCRIPTOR = "android.service.pxr.IPxrSystemListener";
        /**
         * Codes follow the declaration order of the methods, zero through three past
         * FIRST_CALL_TRANSACTION. Sender and receiver must agree on every number, so renumbering
         * one side alone misroutes calls.
         */
        static final int TRANSACTION_onPmxPiKeyEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onScreenStateChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onTopFocusedDisplayChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onXrvdFocusAppChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * attachInterface lets asInterface in the same process return this object itself, so local
         * calls bypass parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the listener lives in the caller's
         * process, or else a new Proxy. Each call with a remote binder allocates a fresh Proxy.
         */
        public static IPxrSystemListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPxrSystemListener) {
                return (IPxrSystemListener) iin;
            }
            return new Proxy(obj);
        }

        public static IPxrSystemListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * First non-null wins: once set, the default cannot be replaced or cleared through this
         * method, which then returns false.
         */
        public static boolean setDefaultImpl(IPxrSystemListener impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_onScreenStateChanged:
                    return "onScreenStateChanged";
                case TRANSACTION_onXrvdFocusAppChanged:
                    return "onXrvdFocusAppChanged";
                case TRANSACTION_onTopFocusedDisplayChanged:
                    return "onTopFocusedDisplayChanged";
                case TRANSACTION_onPmxPiKeyEvent:
                    return "onPmxPiKeyEvent";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return Stub.getDefaultTransactionName(transactionCode);
        }

        /**
         * Each case reads its arguments in the exact order the matching Proxy method wrote them.
         * No reply is written because the calls are one-way.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_onScreenStateChanged: {
                    data.enforceInterface(descriptor);
                    // Booleans travel as ints, and any non-zero value reads as true, so a peer
                    // sending 2 still means the screen is on.
                    boolean isScreenOn = 0 != data.readInt();
                    this.onScreenStateChanged(isScreenOn);
                    return true;
                }
                case TRANSACTION_onXrvdFocusAppChanged: {
                    data.enforceInterface(descriptor);
                    int displayId = data.readInt();
                    // readString returns null when the sender wrote a null string, so in that case
                    // the package name and mode type reach the listener as null.
                    String focusedPkgName = data.readString();
                    String modeType = data.readString();
                    int vdType = data.readInt();
                    this.onXrvdFocusAppChanged(displayId, focusedPkgName, modeType, vdType);
                    return true;
                }
                case TRANSACTION_onTopFocusedDisplayChanged: {
                    data.enforceInterface(descriptor);
                    int displayId = data.readInt();
                    this.onTopFocusedDisplayChanged(displayId);
                    return true;
                }
                case TRANSACTION_onPmxPiKeyEvent: {
                    data.enforceInterface(descriptor);
                    // isDown is read before isLeft, matching the write order in
                    // Proxy.onPmxPiKeyEvent; swapping the order on either side would exchange the
                    // two flags.
                    boolean isDown = 0 != data.readInt();
                    boolean isLeft = 0 != data.readInt();
                    this.onPmxPiKeyEvent(isDown, isLeft);
                    return true;
                }
                // Lets the framework query which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                default: {
                    // Binder.onTransact returns false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy
        implements IPxrSystemListener {
            /**
             * A single static slot for the whole process, read by every Proxy of this interface as
             * the fallback when transact returns false.
             */
            public static IPxrSystemListener sDefaultImpl;
            /**
             * The listener's binder; asBinder returns this remote binder, not the Proxy itself.
             */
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
            public void onPmxPiKeyEvent(boolean isDown, boolean isLeft) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, and the receiving side turns these back
                    // into booleans.
                    parcel.writeInt(isDown ? 1 : 0);
                    parcel.writeInt(isLeft ? 1 : 0);
                    // FLAG_ONEWAY: this returns before the listener runs, and listener
                    // exceptions are not reported back.
                    boolean status = this.mRemote.transact(TRANSACTION_onPmxPiKeyEvent, parcel, null, IBinder.FLAG_ONEWAY);
                    // The fallback runs locally and synchronously, unlike the one-way remote call,
                    // and only when transact reports false and a default is registered.
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPmxPiKeyEvent(isDown, isLeft);
                        return;
                    }
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onScreenStateChanged(boolean isScreenOn) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(isScreenOn ? 1 : 0);
                    // Same one-way pattern as onPmxPiKeyEvent: no reply parcel, and the default
                    // implementation runs only on a false status.
                    boolean status = this.mRemote.transact(TRANSACTION_onScreenStateChanged, parcel, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onScreenStateChanged(isScreenOn);
                        return;
                    }
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onTopFocusedDisplayChanged(int displayId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(displayId);
                    // displayId is passed through unchanged; neither Proxy nor onTransact checks
                    // its range.
                    boolean status = this.mRemote.transact(TRANSACTION_onTopFocusedDisplayChanged, parcel, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTopFocusedDisplayChanged(displayId);
                        return;
                    }
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public void onXrvdFocusAppChanged(int displayId, String focusedPkgName, String modeType, int vdType) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    // The write order must match the reads in onTransact.
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(displayId);
                    parcel.writeString(focusedPkgName);
                    parcel.writeString(modeType);
                    parcel.writeInt(vdType);
                    boolean status = this.mRemote.transact(TRANSACTION_onXrvdFocusAppChanged, parcel, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onXrvdFocusAppChanged(displayId, focusedPkgName, modeType, vdType);
                        return;
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool on every path, including
                    // when transact throws.
                    parcel.recycle();
                }
            }
        }
    }

}
