// Stand-in for the system's dialog service "pxr_dialog", another program of the system that these
// machines lack. It keeps each dialog it is asked to show until dismissAllDialogs clears them,
// logs what it would show, draws nothing, and can press a dialog's action by its text.
package standin;

import android.graphics.drawable.Icon;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.service.pxr.dialog.IPxrDialog;
import android.service.pxr.dialog.PxrAction;
import android.service.pxr.dialog.PxrDialogManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PxrDialogStandIn extends IPxrDialog.Stub {
    private static final String TAG = "PxrDialogStandIn";
    private static PxrDialogStandIn sInstance;

    /** A dialog as it was asked for. */
    public static class Dialog {
        public final String kind;
        public final Icon icon;
        public final String title;
        public final String content;
        public final String button;
        public final int delay;
        public final List<PxrAction> actions;

        Dialog(String kind, Icon icon, String title, String content, String button, int delay, List<PxrAction> actions) {
            this.kind = kind;
            this.icon = icon;
            this.title = title;
            this.content = content;
            this.button = button;
            this.delay = delay;
            this.actions = actions;
        }
    }

    private final List<Dialog> mDialogs = new ArrayList<>();

    /** Registers the stand-in with ServiceManager once per process, as the real service does. */
    public static synchronized PxrDialogStandIn register() {
        if (sInstance == null) {
            sInstance = new PxrDialogStandIn();
            ServiceManager.addService(PxrDialogManager.SERVICE_NAME, sInstance);
        }
        return sInstance;
    }

    public synchronized List<Dialog> shown() {
        return new ArrayList<>(mDialogs);
    }

    /** Presses the action with this text on a shown dialog; false when no dialog has it. */
    public boolean press(String text) throws RemoteException {
        for (Dialog dialog : shown()) {
            for (PxrAction action : dialog.actions == null ? List.<PxrAction>of() : dialog.actions) {
                if (action.getText().equals(text)) {
                    action.getAction().action();
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void show(Dialog dialog) {
        Log.i(TAG, "show " + dialog.kind + " \"" + dialog.title + "\" \"" + dialog.content + "\" button "
                + dialog.button + " delay " + dialog.delay
                + " actions " + (dialog.actions == null ? 0 : dialog.actions.size()));
        mDialogs.add(dialog);
    }

    @Override
    public void showNormalDialog(String title, String content, String button, int dismissDelay) {
        show(new Dialog("normal", null, title, content, button, dismissDelay, null));
    }

    @Override
    public void showNormalNotificationDialog(Icon icon, String title, String description, String button, int dismissDelay) {
        show(new Dialog("notification", icon, title, description, button, dismissDelay, null));
    }

    @Override
    public void showActionDialog(String title, String content, List<PxrAction> actions, int dismissDelay) {
        show(new Dialog("action", null, title, content, null, dismissDelay, actions));
    }

    @Override
    public synchronized void dismissAllDialogs() {
        Log.i(TAG, "dismiss " + mDialogs.size() + " dialogs");
        mDialogs.clear();
    }
}
