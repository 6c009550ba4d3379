// Stand-in: a Robolectric shadow of android.os.ServiceManager. Robolectric's own ignores
// addService and serves only its table; this one keeps what addService registers (the device's
// services and the dialog service stand-ins) and falls back to Robolectric's table for the rest.
package standin;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowRegisteringServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> sServices = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        sServices.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder service = sServices.get(name);
        return service != null ? service : ShadowServiceManager.getService(name);
    }
}
