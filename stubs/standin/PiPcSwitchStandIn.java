// Stand-in for the headset's native PC switch service "pipcswitch" (token android.os.IPiPcSwitch),
// which these machines lack. Its one ioctl (code 2) is a TextIoctl table.
package standin;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

public class PiPcSwitchStandIn extends Binder {
    public static final String SERVICE_NAME = "pipcswitch";
    private static final String TOKEN = "android.os.IPiPcSwitch";
    private static final int CMD_IOCTL = 2;
    private static PiPcSwitchStandIn sInstance;

    public final TextIoctl ioctl = new TextIoctl();

    /** Registers the stand-in with ServiceManager once per process, as the real service does. */
    public static synchronized PiPcSwitchStandIn register() {
        if (sInstance == null) {
            sInstance = new PiPcSwitchStandIn();
            ServiceManager.addService(SERVICE_NAME, sInstance);
        }
        return sInstance;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != CMD_IOCTL) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(TOKEN);
        reply.writeString(ioctl.handle(data.readString()));
        return true;
    }
}
