// Stand-in for a binder held from another process: it forwards each transaction to a binder of
// this process but attaches no interface, so an interface's asInterface wraps it in its Proxy and
// every call crosses the interface's wire format.
package standin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteBinder extends Binder {
    private final IBinder mTarget;

    public RemoteBinder(IBinder target) {
        mTarget = target;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Runs synchronously on the caller's thread even for FLAG_ONEWAY, unlike a real remote
        // binder.
        return mTarget.transact(code, data, reply, flags);
    }
}
