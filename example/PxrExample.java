/*
 * Runs each part of the library once in a Robolectric test and prints the results.
 * PiCtrlSvrStandIn, PiPcSwitchStandIn and PxrDialogStandIn are registered first, because they
 * answer the PiHalUtils and PxrDialogManager calls that follow. The test then covers brightness,
 * system flags, hardware, one action dialog, the controller service and a system listener, in that
 * order. The controller request reaches ExampleControllerService only after the main looper is
 * idled. The listener event goes through RemoteBinder, so it is marshalled as it would be between
 * processes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.os.PiBrightnessUtils;
import android.os.PiHalUtils;
import android.os.PiSysUtils;
import android.service.pxr.IPxrController;
import android.service.pxr.IPxrSystemListener;
import android.service.pxr.PxrControllerService;
import android.service.pxr.dialog.PxrAction;
import android.service.pxr.dialog.PxrDialogManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PiCtrlSvrStandIn;
import standin.PiPcSwitchStandIn;
import standin.PxrDialogStandIn;
import standin.RemoteBinder;

/**
 * The library's example: does the host's part under Robolectric (registers the stand-ins, binds
 * the controller service) and uses each job once. Run: mvn -B test -Dtest=PxrExample
 */
@RunWith(RobolectricTestRunner.class)
public class PxrExample {

    /** The system binds a subclass like this one; its handler gets the capture requests. */
    public static class ExampleControllerService extends PxrControllerService {
        /**
         * The three overrides run on the main looper's handler, not inside the binder call, so
         * their output appears only after the looper is idled below.
         */
        @Override
        public void takeScreenShotAndNotifyInternal(int displayType) {
            System.out.println("controller: screenshot of display type " + displayType);
        }

        @Override
        public void takeScreenRecordAndNotifyInternal(int displayType) {
            System.out.println("controller: record of display type " + displayType);
        }

        @Override
        public void takeScreenCastAndNotifyInternal(int displayType) {
            System.out.println("controller: cast of display type " + displayType);
        }
    }

    @Test
    public void run() throws Exception {
        // On later calls register() returns the object already registered and does not add it
        // again.
        PiCtrlSvrStandIn.register();
        PiPcSwitchStandIn.register();
        PxrDialogStandIn dialogs = PxrDialogStandIn.register();

        Context context = RuntimeEnvironment.getApplication();
        // 80 is a percent, kept in the framework's 10 to 255 setting, so the value read back can
        // be a step off: a set of 50 reads 49 in PiBrightnessUtilsTest.
        PiBrightnessUtils.setBrightness(context, 80);
        System.out.println("brightness: set 80, read " + PiBrightnessUtils.getBrightness(context));

        // A path under /system/priv-app-pc/ gives the PC app flag.
        System.out.println("sys: in VR mode " + PiSysUtils.PMX_IN_VR_MODE
                + ", app flag of /system/priv-app-pc/Desk " + PiSysUtils.getPmxAppFlag("/system/priv-app-pc/Desk"));

        System.out.println("hal: LED set " + PiHalUtils.setLedColor(0x00ff00)
                + ", thermal mode set " + PiHalUtils.setCpuThermalMode(PiHalUtils.PI_CTRL_CPU_THERMAL_MODE_HIGH_PERFORMANCE)
                + ", read " + PiHalUtils.getCpuThermalMode());
        // While the motor is closed, moves return false and leave the position as it was.
        PiHalUtils.motorOpen();
        // 63.5 mm rounds to 6350 steps, which lies inside 5800 to 7200, so the next line prints
        // 6350 steps and 63.5 mm.
        PiHalUtils.motorMoveToPosition(63.5);
        System.out.println("hal: motor at " + PiHalUtils.getMotorPositionCur() + " steps, "
                + PiHalUtils.getMotorPositionInMm(0) + " mm");
        byte[] block = PiHalUtils.pmxRsaEncode("hello headset");
        System.out.println("hal: RSA block of " + block.length + " bytes decodes to \"" + PiHalUtils.pmxRsaDecode2Str(block) + "\"");
        PiHalUtils.controllerPair(0);
        // Pairing id 0 just above makes this connect-status query answer 1.
        System.out.println("hal: controller 0 connected " + PiHalUtils.controllerQueryInfo(PiHalUtils.PI_CONTROLLER_CMD_QUERY_CONNECT_STATUS + " 0"));

        ArrayList<PxrAction> actions = new ArrayList<>();
        // Pressing the button calls this Runnable back in this process through the action's
        // IPxrAction binder.
        actions.add(new PxrAction("Restart", () -> System.out.println("dialog: Restart pressed, the caller's Runnable ran")));
        PxrDialogManager.showActionDialog("Update ready", "Restart now?", actions);
        System.out.println("dialog: shown " + dialogs.shown().size() + ", \"" + dialogs.shown().get(0).title + "\"");
        dialogs.press("Restart");
        PxrDialogManager.dismissAllDialogs();

        ExampleControllerService service = Robolectric.buildService(ExampleControllerService.class).create().get();
        IPxrController controller = IPxrController.Stub.asInterface(service.onBind(null));
        // The request is only posted, and the subclass prints only once the idle below runs it.
        controller.takePxrScreenShotAndNotify(1);
        shadowOf(Looper.getMainLooper()).idle();

        IPxrSystemListener.Stub listener = new IPxrSystemListener.Stub() {
            @Override
            public void onScreenStateChanged(boolean isScreenOn) {
                System.out.println("listener: screen on " + isScreenOn);
            }

            @Override
            public void onXrvdFocusAppChanged(int displayId, String focusedPkgName, String modeType, int vdType) {
                System.out.println("listener: display " + displayId + " focused " + focusedPkgName);
            }

            @Override
            public void onTopFocusedDisplayChanged(int displayId) {
                System.out.println("listener: top display " + displayId);
            }

            @Override
            public void onPmxPiKeyEvent(boolean isDown, boolean isLeft) {
                System.out.println("listener: key down " + isDown + " left " + isLeft);
            }
        };
        // The system holds the listener's binder from another process; this forwarding binder
        // stands for that, so the event crosses the interface's wire format.
        IBinder remote = new RemoteBinder(listener);
        // Here asInterface gives a Proxy, so the four arguments are written to a Parcel and read
        // back before the Stub prints.
        IPxrSystemListener.Stub.asInterface(remote).onXrvdFocusAppChanged(2, "com.example.game", "vr", 1);
    }
}
