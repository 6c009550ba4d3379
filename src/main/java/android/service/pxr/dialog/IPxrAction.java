/*
 * Binder interface with a single call, action(). asInterface picks the Stub itself when the binder
 * is in this process and otherwise wraps it in a Proxy. The Proxy writes the interface token and
 * sends the call one-way, and the Stub's onTransact checks that token before running action().
 */
package android.service.pxr.dialog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback behind a PxrAction. The dialog service calls action() one-way, and the Stub runs
 * it in the process that created the action.
 */
public interface IPxrAction extends IInterface {
   void action() throws RemoteException;

   public static abstract class Stub extends Binder implements IPxrAction {
      private static final String DESCRIPTOR = "android.service.pxr.dialog.IPxrAction";

      static final int TRANSACTION_action = IBinder.FIRST_CALL_TRANSACTION;

      public Stub() {
         // Registers this object under the descriptor, so queryLocalInterface in asInterface finds
         // it and callers in this process skip the Proxy.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns the local object when the binder lives in this process; otherwise it wraps the
       * binder in a Proxy. A null binder gives null.
       */
      public static IPxrAction asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         }
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         if (iin != null && iin instanceof IPxrAction) {
            return (IPxrAction)iin;
         }
         return new Proxy(obj);
      }

      @Override public IBinder asBinder()  { return this; }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code) {
            case INTERFACE_TRANSACTION: {
               reply.writeString(DESCRIPTOR);
               return true;
            }
            case TRANSACTION_action: {
               // If the parcel's token is not this descriptor, enforceInterface throws
               // SecurityException and action() never runs.
               data.enforceInterface(DESCRIPTOR);
               this.action();
               // Nothing is written to reply, which matches the Proxy: it sends no reply parcel.
               return true;
            }
            default:
               break;
         }
         return super.onTransact(code, data, reply, flags);
      }

      private static class Proxy implements IPxrAction {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            mRemote = remote;
         }

         @Override public IBinder asBinder()  { return mRemote; }

         @Override
         public void action() throws RemoteException {
            // Only a data parcel is obtained, since a one-way call gets no reply; it is recycled
            // even when transact throws.
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // FLAG_ONEWAY: the dialog service does not wait for the action to run.
               mRemote.transact(TRANSACTION_action, data, null, IBinder.FLAG_ONEWAY);
            } finally {
               data.recycle();
            }
         }
      }
   }
}
