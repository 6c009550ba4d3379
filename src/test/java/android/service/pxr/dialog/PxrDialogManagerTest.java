/*
 * Checks PxrDialogManager's calls against PxrDialogStandIn: what each dialog records, how the
 * delay follows the button, that a pressed action runs its Runnable, that PxrAction survives a
 * Parcel, and that each IPxrDialog call works through a Proxy. Every test starts with the dialogs
 * dismissed, because register() hands back the same service each time.
 */
package android.service.pxr.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PxrDialogStandIn;
import standin.RemoteBinder;

@RunWith(RobolectricTestRunner.class)
public class PxrDialogManagerTest {
    private PxrDialogStandIn mService;
    /**
     * Counts presses of the OK action; each test gets a new test object, so it starts at 0.
     */
    private final AtomicInteger mPressed = new AtomicInteger();

    @Before
    public void registerStandIn() {
        mService = PxrDialogStandIn.register();
        PxrDialogManager.dismissAllDialogs();
    }

    private PxrDialogStandIn.Dialog onlyDialog() {
        List<PxrDialogStandIn.Dialog> shown = mService.shown();
        // Exactly one dialog must be open, so anything left over from an earlier call fails here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private ArrayList<PxrAction> actions() {
        ArrayList<PxrAction> actions = new ArrayList<>();
        actions.add(new PxrAction("OK", mPressed::incrementAndGet));
        return actions;
    }

    @Test
    public void normalDialogDelayDependsOnTheButton() {
        PxrDialogManager.showNormalDialog("Title", "Body");
        PxrDialogStandIn.Dialog dialog = onlyDialog();
        assertEquals("normal", dialog.kind);
        assertEquals("Body", dialog.content);
        assertNull(dialog.button);
        // The delay depends only on whether a button is given: DEFAULT_DELAY_TIME without one, and
        // -1 with one.
        assertEquals(PxrDialogManager.DEFAULT_DELAY_TIME, dialog.delay);
        PxrDialogManager.dismissAllDialogs();
        PxrDialogManager.showNormalDialog("Title", "Body", "Close");
        assertEquals("Close", onlyDialog().button);
        assertEquals(-1, onlyDialog().delay);
    }

    @Test
    public void notificationDialogCarriesItsIcon() {
        Icon icon = Icon.createWithBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        PxrDialogManager.showNormalNotificationDialog(icon, "Battery", "Low", null, 3000);
        // In this process the Icon is passed as the same object, so assertSame holds. The proxy
        // test below compares the resource id instead, because its icon has been through a Parcel.
        assertSame(icon, onlyDialog().icon);
        assertEquals("notification", onlyDialog().kind);
    }

    @Test
    public void pressedActionRunsTheRunnableAndDismissClears() throws RemoteException {
        PxrDialogManager.showActionDialog("Update", "Install now?", actions());
        assertTrue(mService.press("OK"));
        assertEquals(1, mPressed.get());
        PxrDialogManager.dismissAllDialogs();
        assertTrue(mService.shown().isEmpty());
    }

    @Test
    public void actionSurvivesAParcel() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        // The parcel is written, then rewound to position 0 before createFromParcel. That reads
        // back the text and the action's binder, and calling the action in this process still runs
        // the Runnable.
        actions().get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PxrAction back = PxrAction.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("OK", back.getText());
        back.getAction().action();
        assertEquals(1, mPressed.get());
    }

    @Test
    public void everyCallThroughTheProxyReachesTheService() throws RemoteException {
        IBinder remote = new RemoteBinder(mService);
        IPxrDialog proxy = IPxrDialog.Stub.asInterface(remote);
        assertTrue(proxy != mService);
        proxy.showNormalDialog("T", "C", "B", 42);
        PxrDialogStandIn.Dialog dialog = onlyDialog();
        // Joining the fields checks all four arguments in one comparison; 42 is the delay.
        assertEquals("T|C|B|42", dialog.title + "|" + dialog.content + "|" + dialog.button + "|" + dialog.delay);
        proxy.dismissAllDialogs();
        assertTrue(mService.shown().isEmpty());
        Icon icon = Icon.createWithResource("android", android.R.drawable.ic_dialog_info);
        proxy.showNormalNotificationDialog(icon, "T", "D", null, 7);
        assertEquals(android.R.drawable.ic_dialog_info, onlyDialog().icon.getResId());
        assertEquals("D", onlyDialog().content);
        proxy.dismissAllDialogs();
        // 9 is the delay. The action list crosses the Parcel, and its button still runs the
        // Runnable in this process.
        proxy.showActionDialog("T", "C", actions(), 9);
        assertEquals(9, onlyDialog().delay);
        assertEquals("OK", onlyDialog().actions.get(0).getText());
        assertTrue(mService.press("OK"));
        assertEquals(1, mPressed.get());
    }
}
