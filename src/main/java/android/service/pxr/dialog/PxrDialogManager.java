/*
 * Static entry points for showing and dismissing dialogs through the service registered as
 * pxr_dialog. Each method fetches the IPxrDialog from a lazily filled Singleton and forwards the
 * call. Against a remote service these calls are one-way, so they return without waiting for the
 * dialog. Any exception is caught and logged, so callers never see a failure.
 */
package android.service.pxr.dialog;

import android.graphics.drawable.Icon;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Singleton;

import java.util.ArrayList;

public class PxrDialogManager {
    public static final String SERVICE_NAME = "pxr_dialog";
    private static final String TAG = "PxrDialogManager";
    public final static int DEFAULT_DELAY_TIME = 5000;

    /**
     * Looked up on first use. If no service is registered, asInterface returns null, and the next
     * call throws NullPointerException, which the callers catch and log.
     */
    private static final Singleton<IPxrDialog> IPxrDialogSingleton = new Singleton<IPxrDialog>() {
        @Override
        protected IPxrDialog create() {
            IBinder binder = ServiceManager.getService(SERVICE_NAME);
            return IPxrDialog.Stub.asInterface(binder);
        }
    };

    private static IPxrDialog getService() {
        return IPxrDialogSingleton.get();
    }

    /**
     * Passes a null button and DEFAULT_DELAY_TIME, which is 5000.
     */
    public static void showNormalDialog(String title, String content) {
        showNormalDialog(title, content, null, DEFAULT_DELAY_TIME);
    }

    /**
     * Unlike the two-argument form, this one passes -1 as the delay.
     */
    public static void showNormalDialog(String title, String content, String buttonMessage) {
        showNormalDialog(title, content, buttonMessage, -1);
    }

    public static void showNormalDialog(String title,
                                        String content,
                                        String buttonMessage,
                                        int autoDismissDelayMs) {
        // Catching Exception covers both RemoteException and the NullPointerException from a
        // missing service.
        try {
            getService().showNormalDialog(title, content, buttonMessage, autoDismissDelayMs);
        } catch (Exception e) {
            Log.e(TAG, "showNormalDialog fail:" + e);
        }
    }

    public static void showNormalNotificationDialog(Icon icon, String title,
                                                    String description, String buttonMessage,
                                                    int autoDismissDelayMs) {
        try {
            getService().showNormalNotificationDialog(icon, title, description, buttonMessage, autoDismissDelayMs);
        } catch (Exception e) {
            Log.e(TAG, "showNormalNotificationDialog fail:" + e);
        }
    }

    /**
     * Passes -1 as the delay, as the three-argument showNormalDialog does.
     */
    public static void showActionDialog(String title,
                                        String content, ArrayList<PxrAction> actions) {
        showActionDialog(title, content, actions, -1);
    }

    public static void showActionDialog(String title,
                                        String content,
                                        ArrayList<PxrAction> actions,
                                        int autoDismissDelayMs) {
        try {
            getService().showActionDialog(title, content, actions, autoDismissDelayMs);
        } catch (Exception e) {
            Log.e(TAG, "showActionDialog fail:" + e);
        }
    }

    public static void dismissAllDialogs() {
        try {
            getService().dismissAllDialogs();
        } catch (Exception e) {
            Log.e(TAG, "dismissAllDialogs fail:" + e);
        }
    }

}
