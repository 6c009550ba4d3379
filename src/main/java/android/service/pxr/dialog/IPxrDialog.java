/*
 * Defines a dialog interface carried over binder. A client gets an IPxrDialog from
 * Stub.asInterface: inside the same process that is the service object itself, and otherwise a
 * Proxy that writes the arguments into a Parcel and sends a one-way transaction. On the service
 * side, Stub.onTransact checks the interface token, reads the arguments back in the same order and
 * calls the abstract method. A default implementation can be set at most once; it receives a call
 * when transact reports that the call was not delivered.
 */
package android.service.pxr.dialog;

import android.graphics.drawable.Icon;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IPxrDialog extends IInterface {
   void showNormalDialog(String title, String content, String button, int dismissDelay) throws RemoteException;
   void showNormalNotificationDialog(Icon icon, String title, String description, String button, int dismissDelay) throws RemoteException;
   void showActionDialog(String title, String content, List<PxrAction> actions, int dismissDelay) throws RemoteException;
   void dismissAllDialogs() throws RemoteException;

   /**
    * No-op implementation: every method does nothing and asBinder returns null, so there is no
    * binder to send.
    */
   public static class Default implements IPxrDialog {
      @Override public void showNormalDialog(String title, String content, String button, int dismissDelay) throws RemoteException {}
      @Override public void showNormalNotificationDialog(Icon icon, String title, String description, String button, int dismissDelay) throws RemoteException {}
      @Override public void showActionDialog(String title, String content, List<PxrAction> actions, int dismissDelay) throws RemoteException {}
      @Override public void dismissAllDialogs() throws RemoteException {}
      @Override public IBinder asBinder()  { return null; }
   }

   /**
    * Service side: a subclass implements the four methods and is handed out as a binder; the
    * constructor registers it under DESCRIPTOR so queryLocalInterface can find it within the
    * process.
    */
   public static abstract class Stub extends Binder implements IPxrDialog {
      private static final String DESCRIPTOR = "android.service.pxr.dialog.IPxrDialog";

      /**
       * Codes follow declaration order from FIRST_CALL_TRANSACTION; Proxy and onTransact must use
       * the same code for each method, so reordering these changes the protocol on both sides.
       */
      static final int TRANSACTION_showNormalDialog = IBinder.FIRST_CALL_TRANSACTION;
      static final int TRANSACTION_showNormalNotificationDialog = (IBinder.FIRST_CALL_TRANSACTION + 1);
      static final int TRANSACTION_showActionDialog = (IBinder.FIRST_CALL_TRANSACTION + 2);
      static final int TRANSACTION_dismissAllDialogs = (IBinder.FIRST_CALL_TRANSACTION + 3);

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for a null binder, the local object when the binder lives in this process
       * under this descriptor, and otherwise a new Proxy around the binder.
       */
      public static IPxrDialog asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         }
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         // In-process case: no parceling happens, and calls run directly on the caller's thread.
         if (iin != null && iin instanceof IPxrDialog) {
            return (IPxrDialog)iin;
         }

         return new Proxy(obj);
      }

      @Override public IBinder asBinder()  { return this; }

      /**
       * Maps a code to its method name, for example FIRST_CALL_TRANSACTION + 2 to
       * showActionDialog; any other code yields null.
       */
      public static String getDefaultTransactionName(int transactionCode) {
         switch (transactionCode) {
            case TRANSACTION_showNormalDialog: return "showNormalDialog";
            case TRANSACTION_showNormalNotificationDialog: return "showNormalNotificationDialog";
            case TRANSACTION_showActionDialog: return "showActionDialog";
            case TRANSACTION_dismissAllDialogs: return "dismissAllDialogs";
            default: return null;
         }
      }

      public String getTransactionName(int transactionCode) { return getDefaultTransactionName(transactionCode); }

      /**
       * Reads each field in exactly the order Proxy wrote it, since a mismatch would shift every
       * later read. Nothing is written to the reply for the four dialog calls, matching the
       * one-way sends that pass a null reply.
       */
      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         final String descriptor = DESCRIPTOR;
         switch (code) {
            // Descriptor query, answered by writing the descriptor into the reply.
            case INTERFACE_TRANSACTION: {
               reply.writeString(descriptor);
               return true;
            }
            case TRANSACTION_showNormalDialog: {
               // Throws SecurityException if the parcel's token is not this descriptor, so a
               // parcel meant for another interface is rejected before any argument is read.
               data.enforceInterface(descriptor);
               String title = data.readString();
               String content = data.readString();
               String button = data.readString();
               int finishDelay = data.readInt();
               this.showNormalDialog(title, content, button, finishDelay);
               return true;
            }
            case TRANSACTION_showNormalNotificationDialog: {
               data.enforceInterface(descriptor);
               Icon icon;
               // An int flag comes before the icon: 0 means null, and any other value means an
               // Icon parcel follows, as Proxy.showNormalNotificationDialog writes it.
               if ((0!=data.readInt())) {
                  icon = Icon.CREATOR.createFromParcel(data);
               } else {
                  icon = null;
               }
               String title = data.readString();
               String content = data.readString();
               String button = data.readString();
               int finishDelay = data.readInt();
               this.showNormalNotificationDialog(icon, title, content, button, finishDelay);
               return true;
            }
            case TRANSACTION_showActionDialog: {
               data.enforceInterface(descriptor);
               String title = data.readString();
               String description = data.readString();
               // Rebuilds the list with PxrAction.CREATOR, so each action's callback arrives as a
               // binder proxy back to the sender's object; a null list from the sender comes back
               // as null.
               List<PxrAction> actions =data.createTypedArrayList(PxrAction.CREATOR);
               int finishDelay = data.readInt();
               this.showActionDialog(title, description, actions, finishDelay);
               return true;
            }
            case TRANSACTION_dismissAllDialogs: {
               data.enforceInterface(descriptor);
               this.dismissAllDialogs();
               return true;
            }
            default:
               break;
         }
         // Unknown codes fall through to Binder's own handling.
         return super.onTransact(code, data, reply, flags);
      }

      /**
       * Client side: holds the remote binder and turns each method call into one transaction.
       */
      private static class Proxy implements IPxrDialog {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            mRemote = remote;
         }

         @Override public IBinder asBinder()  { return mRemote; }

         public String getInterfaceDescriptor() { return DESCRIPTOR; }

         @Override
         public void showNormalDialog(String title, String content, String button, int finishDelay) throws RemoteException {
            // Write order is token, title, content, button, delay; onTransact reads the same
            // sequence.
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(title);
               data.writeString(content);
               data.writeString(button);
               data.writeInt(finishDelay);
               // FLAG_ONEWAY with a null reply, so this does not wait for the service.
               // The default implementation is used only when transact returns false.
               boolean status = mRemote.transact(TRANSACTION_showNormalDialog, data, null, IBinder.FLAG_ONEWAY);
               if (!status && IPxrDialog.Stub.getDefaultImpl() != null) {
                  IPxrDialog.Stub.getDefaultImpl().showNormalDialog( title, content, button, finishDelay);
                  return;
               }
            } finally {
               // Recycled in finally so the pooled parcel is returned even when transact throws.
               data.recycle();
            }
         }

         @Override
         public void showNormalNotificationDialog(Icon icon, String title, String description, String button, int finishDelay) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Writes 1 and then the icon, or 0 alone for null, so the reader knows whether an
               // Icon follows.
               if ((icon!=null)) {
                  data.writeInt(1);
                  icon.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }
               data.writeString(title);
               data.writeString(description);
               data.writeString(button);
               data.writeInt(finishDelay);
               boolean status = mRemote.transact(TRANSACTION_showNormalNotificationDialog, data, null, IBinder.FLAG_ONEWAY);
               if (!status && IPxrDialog.Stub.getDefaultImpl() != null) {
                  IPxrDialog.Stub.getDefaultImpl().showNormalNotificationDialog( icon, title, description, button, finishDelay);
                  return;
               }
            } finally {
               data.recycle();
            }
         }

         @Override
         public void showActionDialog(String title, String content, List<PxrAction> actions, int finishDelay) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(title);
               data.writeString(content);
               // Each action is flattened by PxrAction.writeToParcel, which sends its text and its
               // callback binder.
               data.writeTypedList(actions);
               data.writeInt(finishDelay);
               boolean status = mRemote.transact(TRANSACTION_showActionDialog, data, null, IBinder.FLAG_ONEWAY);
               if (!status && IPxrDialog.Stub.getDefaultImpl() != null) {
                  IPxrDialog.Stub.getDefaultImpl().showActionDialog(title, content, actions, finishDelay);
                  return;
               }
            } finally {
               data.recycle();
            }
         }

         @Override
         public void dismissAllDialogs() throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // Only the token is sent, because this call has no arguments.
               boolean status = mRemote.transact(TRANSACTION_dismissAllDialogs, data, null, IBinder.FLAG_ONEWAY);
               if (!status && IPxrDialog.Stub.getDefaultImpl() != null) {
                  IPxrDialog.Stub.getDefaultImpl().dismissAllDialogs();
                  return;
               }
            } finally {
               data.recycle();
            }
         }

         /**
          * Fallback shared by every Proxy when a transaction is not delivered; it stays null until
          * setDefaultImpl succeeds.
          */
         public static IPxrDialog sDefaultImpl;
      }

      /**
       * Succeeds only for the first non-null value; it returns false for null or when a default is
       * already set, leaving the existing one in place.
       */
      public static boolean setDefaultImpl(IPxrDialog impl) {
         if (Proxy.sDefaultImpl == null && impl != null) {
            Proxy.sDefaultImpl = impl;
            return true;
         }
         return false;
      }

      public static IPxrDialog getDefaultImpl() {
         return Proxy.sDefaultImpl;
      }
   }
}
