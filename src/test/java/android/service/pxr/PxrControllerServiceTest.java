/*
 * Checks that IPxrController requests reach PxrControllerService's three internal methods, but
 * only once the main looper runs. Also checks that raw transactions carrying the wrong interface
 * token are refused. RecordingService records each call as text.
 */
package android.service.pxr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PxrControllerServiceTest {

    public static class RecordingService extends PxrControllerService {
        final List<String> calls = new ArrayList<>();

        @Override
        public void takeScreenShotAndNotifyInternal(int displayType) {
            calls.add("shot " + displayType);
        }

        @Override
        public void takeScreenRecordAndNotifyInternal(int displayType) {
            calls.add("record " + displayType);
        }

        @Override
        public void takeScreenCastAndNotifyInternal(int displayType) {
            calls.add("cast " + displayType);
        }
    }

    /**
     * JUnit makes a new test object for each test, so each test gets its own service and binder.
     */
    private final RecordingService mService = Robolectric.buildService(RecordingService.class).create().get();
    private final IBinder mBinder = mService.onBind(null);

    @Test
    public void requestsReachTheirInternalMethodOnTheHandler() throws Exception {
        IPxrController controller = IPxrController.Stub.asInterface(mBinder);
        controller.takePxrScreenShotAndNotify(1);
        controller.takePxrScreenRecordAndNotify(2);
        controller.takePxrScreenCastAndNotify(3);
        // Nothing has run yet: the requests are posted to the main looper, and idle() runs them in
        // the order sent.
        assertTrue(mService.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("shot 1", "record 2", "cast 3"), mService.calls);
    }

    /** Sends a raw transaction and reads its reply, which carries what the binder threw. */
    private void transact(String token, int code, int displayType) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token and then the display type are written, the order the Stub reads them in.
            data.writeInterfaceToken(token);
            data.writeInt(displayType);
            assertTrue(mBinder.transact(code, data, reply, 0));
            // Rethrows here, so a wrong token surfaces as a SecurityException that assertThrows
            // can catch.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void rawTransactionsNeedTheInterfaceToken() throws Exception {
        transact("android.service.pxr.IPxrController", IPxrController.Stub.TRANSACTION_takePxrScreenCastAndNotify, 4);
        transact("android.service.pxr.IPxrController", IPxrController.Stub.TRANSACTION_takePxrScreenShotAndNotify, 5);
        // The wrong token is refused before anything is posted, so display type 6 never appears in
        // calls.
        assertThrows(SecurityException.class, () -> transact("android.service.pxr.IOther", IPxrController.Stub.TRANSACTION_takePxrScreenShotAndNotify, 6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cast 4", "shot 5"), mService.calls);
    }
}
