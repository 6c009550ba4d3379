/*
 * Sends every IPxrSystemListener event through a Proxy over RemoteBinder and checks that the Stub
 * receives each one, with its arguments, in the order sent.
 */
package android.service.pxr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RemoteBinder;

@RunWith(RobolectricTestRunner.class)
public class IPxrSystemListenerTest {
    /**
     * Each event is recorded as text, so a single list comparison checks both the values and the
     * order.
     */
    private final List<String> mEvents = new ArrayList<>();

    /**
     * Every method only records; the Stub decodes the Parcel before calling them.
     */
    private final IPxrSystemListener.Stub mListener = new IPxrSystemListener.Stub() {
        @Override
        public void onScreenStateChanged(boolean isScreenOn) {
            mEvents.add("screen " + isScreenOn);
        }

        @Override
        public void onXrvdFocusAppChanged(int displayId, String focusedPkgName, String modeType, int vdType) {
            mEvents.add("focus " + displayId + " " + focusedPkgName + " " + modeType + " " + vdType);
        }

        @Override
        public void onTopFocusedDisplayChanged(int displayId) {
            mEvents.add("display " + displayId);
        }

        @Override
        public void onPmxPiKeyEvent(boolean isDown, boolean isLeft) {
            mEvents.add("key " + isDown + " " + isLeft);
        }
    };

    @Test
    public void eventsSentThroughTheProxyReachTheStub() throws RemoteException {
        IBinder remote = new RemoteBinder(mListener);
        IPxrSystemListener proxy = IPxrSystemListener.Stub.asInterface(remote);
        // Getting a Proxy rather than the local Stub proves that the calls are marshalled through
        // Parcels.
        assertTrue(proxy != mListener);
        proxy.onScreenStateChanged(true);
        proxy.onXrvdFocusAppChanged(2, "com.example.game", "vr", 1);
        proxy.onTopFocusedDisplayChanged(3);
        // Both boolean orders are sent, so swapped isDown and isLeft arguments would show.
        proxy.onPmxPiKeyEvent(true, false);
        proxy.onPmxPiKeyEvent(false, true);
        assertEquals(List.of("screen true", "focus 2 com.example.game vr 1", "display 3",
                "key true false", "key false true"), mEvents);
    }
}
