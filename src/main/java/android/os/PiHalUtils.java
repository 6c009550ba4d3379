/*
 * Wraps every call to the "pictrlsvr" system service, plus one call to the "pipcswitch" service,
 * behind static helpers for motors, LEDs, batteries, controllers, module updates, keymaps, display
 * and a security chip. Each call takes a Parcel pair from the pool and writes the interface token,
 * then any arguments. It makes a synchronous transaction under a fixed code and reads a typed
 * reply. Both parcels are recycled in a finally block. A handful of generic senders (int, double,
 * string, no return) do most of the work, and the public feature methods mostly just pick a
 * transaction code and format the argument. The only shared state is the two lazily cached service
 * binders.
 */
package android.os;

public class PiHalUtils {

    public static final boolean DEBUG = false;
    public static final boolean DEBUG_V = false;
    /**
     * DEBUG_MOTOR is a compile-time constant that follows DEBUG_V, which is false here, so it is
     * false as well.
     */
    public static final boolean DEBUG_MOTOR = false || DEBUG_V;
    /**
     * Returned by piCtrlBinderTransCmdStr when the transaction did not succeed. It is non-empty,
     * so callers that treat any non-empty reply as an error, such as controllerPair, report
     * failure on it.
     */
    public static final String FAIL_BINDER_TRANSACT = "fail binder transact";
    /* identity for command */
    private final static int BINDER_TRANSACT_PICTRL_CMD_RET_NONE = IBinder.FIRST_CALL_TRANSACTION + 0;//no return
    /**
     * Together with the constant above, these are FIRST_CALL_TRANSACTION plus 0 to 3, that is
     * codes 1 to 4. They carry a free-text command string, and the code alone selects the reply
     * type that piCtrlCmd, piCtrlCmdRetInt, getCtrlCmdStr and getCtrlCmdDouble read back.
     */
    private final static int BINDER_TRANSACT_PICTRL_CMD_RET_INT = IBinder.FIRST_CALL_TRANSACTION + 1;// INT return
    private final static int BINDER_TRANSACT_PICTRL_CMD_RET_STR = IBinder.FIRST_CALL_TRANSACTION + 2;// CHAR * return
    private final static int BINDER_TRANSACT_PICTRL_CMD_RET_DOUBLE = IBinder.FIRST_CALL_TRANSACTION + 3;//double return

    /* identity for motor */
    private final static int BINDER_TRANSACT_PICTRL_MOTOR_OPEN = 10;
    private final static int BINDER_TRANSACT_PICTRL_MOTOR_CLOSE = 11;
    private final static int BINDER_TRANSACT_PICTRL_MOTOR_MOVE = 12;
    private final static int BINDER_TRANSACT_PICTRL_MOTOR_GET_POS = 13;
    private final static int BINDER_TRANSACT_PICTRL_MOTOR_GET_POS_MM = 14;
    private final static int BINDER_TRANSACT_PICTRL_MOTOR_MOVE_TO_POS_MM = 15;

    /* identity for hw control */
    private static final int BINDER_TRANSACT_PICTRL_LED_COLOR_SET = 20;
    private static final int BINDER_TRANSACT_PICTRL_ADC_GET_TEMPRATURE = 21;
    private static final int BINDER_TRANSACT_PICTRL_VR_WORK_MODE_SET = 22;
    private static final int BINDER_TRANSACT_PICTRL_VR_WORK_MODE_GET = 23;
    private static final int BINDER_TRANSACT_PICTRL_HWBTN_STATUS_GET = 24;

    /* identity for sub battery */
    private final static int BINDER_TRANSACT_PICTRL_SUB_BATTERY_OPEN = 30;
    private final static int BINDER_TRANSACT_PICTRL_SUB_BATTERY_SET = 31;
    private final static int BINDER_TRANSACT_PICTRL_SUB_BATTERY_GET = 32;
    private final static int BINDER_TRANSACT_PICTRL_SUB_BATTERY_CLOSE = 33;

    /* identity for HW Key */
    private static final int BINDER_TRANSACT_PICTRL_INPUT_HWKEY = 40;

    /* identity for controller */
    private static final int BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL = 50;

    /**
     * Command words for the controller ioctl code. Callers pass them verbatim to
     * controllerQueryInfo or controllerIoctl. The setter helpers below append space-separated
     * arguments, for example PI_CONTROLLER_CMD_SET_PAIR with id 1 becomes "wPair 1".
     */
    public final static String PI_CONTROLLER_CMD_QUERY_CONNECT_STATUS = "rConnect";
    public final static String PI_CONTROLLER_CMD_QUERY_BUTTON_LED_STATUS = "rBtnLed";
    public final static String PI_CONTROLLER_CMD_QUERY_CONFIG_INFO = "rCfg";
    public final static String PI_CONTROLLER_CMD_QUERY_BATTERY_LEVEL = "rBattery";
    public final static String PI_CONTROLLER_CMD_QUERY_BATTERY_STATUS = "rCharge";
    public final static String PI_CONTROLLER_CMD_QUERY_SW_VERSION = "rSwVer";
    public final static String PI_CONTROLLER_CMD_QUERY_HW_VERSION = "rHwVer";
    public final static String PI_CONTROLLER_CMD_QUERY_SERIAL_NO = "rSerialNo";
    public final static String PI_CONTROLLER_CMD_QUERY_VIBRATE_INFO = "rVibrate";
    public final static String PI_CONTROLLER_CMD_QUERY_WORK_MODE = "rWorkMode";
    public final static String PI_CONTROLLER_CMD_QUERY_PLUG_STATUS= "rPlug";
    public final static String PI_CONTROLLER_CMD_SET_PAIR = "wPair";
    public final static String PI_CONTROLLER_CMD_SET_UNPAIR = "wUnPair";
    public final static String PI_CONTROLLER_CMD_SET_CONFIG_INFO = "wCfg";


    public final static String PI_CONTROLLER_CMD_SET_VIBRATE_INFO = "wVibrate";
    public final static String PI_CONTROLLER_CMD_SET_VIBRATE_CMD = "wVbrCmd";
    public final static String PI_CONTROLLER_CMD_SET_IR_EXPOSURE_INFO = "wIrExp";
    public final static String PI_CONTROLLER_CMD_SET_OTA_BY_FILE = "wOtaFile";
    public final static String PI_CONTROLLER_CMD_SET_STANDBY = "wStandby";
    public final static String PI_CONTROLLER_CMD_SET_POWEROFF = "wPoweroff";
    public final static String PI_CONTROLLER_CMD_PM_CTRL = "wPmCtl";
    public final static String PI_CONTROLLER_CMD_FORCE_NO_SLEEP = "wNoSleep";
    public final static String PI_CONTROLLER_CMD_RW_XY_PARAM = "rwXyParam";

    public final static int PI_CONTROLLER_CMD_VIBRATE_PATAM_STRENGTH = 0;
    public final static int PI_CONTROLLER_CMD_VIBRATE_PATAM_EFFECTIVE_TIME = 1;
    public final static int PI_CONTROLLER_CMD_VIBRATE_PATAM_IDLE_TIME = 2;
    public final static int PI_CONTROLLER_CMD_VIBRATE_PATAM_TOTAL_TIME = 3;
    public final static int PI_CONTROLLER_CMD_VIBRATE_PATAM_RUN = 4;
    public final static int PI_CONTROLLER_CMD_IR_EXPOSURE_PATAM_SYNC_MODE = 0;
    public final static int PI_CONTROLLER_CMD_IR_EXPOSURE_PATAM_SYNC_HZ = 1;
    public final static int PI_CONTROLLER_CMD_IR_EXPOSURE_PATAM_SYNC_GAIN = 2;
    public final static int PI_CONTROLLER_CMD_IR_EXPOSURE_PATAM_SYNC_ACTIVE = 3;

    /* identity for sub module ota */
    private static final int BINDER_TRANSACT_PICTRL_SUBMOUDLE_OTA_IOCTL = 60;
    /**
     * Device ids that the subModuleOta* methods put into the command text after the command word.
     */
    public final static int PI_CTRL_SUBMOUDLE_OTA_DEVICE_STATION = 0;
    public final static int PI_CTRL_SUBMOUDLE_OTA_DEVICE_CONTROLLER0 = 1;
    public final static int PI_CTRL_SUBMOUDLE_OTA_DEVICE_CONTROLLER1 = 2;
    /**
     * Command words for the module OTA code. subModuleOtaQuery takes any of the read words and
     * appends the device id to it.
     */
    public final static String PI_SUBMOUDLE_OTA_CMD_START = "wStart";
    public final static String PI_SUBMOUDLE_OTA_CMD_RELEASE = "wRls";
    public final static String PI_SUBMOUDLE_OTA_CMD_READ_HW_VERSION = "rHwVer";
    public final static String PI_SUBMOUDLE_OTA_CMD_READ_SW_VERSION = "rSwVer";
    public final static String PI_SUBMOUDLE_OTA_CMD_READ_CONNECT_STATUS = "rConnect";
    public final static String PI_SUBMOUDLE_OTA_CMD_READ_OTA_STATUS = "rOtaStatus";
    public final static String PI_SUBMOUDLE_OTA_CMD_READ_PROGRESS = "rOtaProgress";

    /* identity for pmx serial num */
    private static final int BINDER_TRANSACT_PICTRL_GET_PMX_SN = 70;

    /* identity for keymap */
    private static final int BINDER_TRANSACT_PICTRL_KEYMAP_IOCTL = 80;
    /**
     * Keymap command words that keyMapIoctl forwards unchanged under the keymap code.
     */
    public final static String PI_KEYMAP_IOCTL_CMD_SET_MODE = "setMode";
    public final static String PI_KEYMAP_IOCTL_CMD_SET_ENABLE = "setEnable";
    public final static String PI_KEYMAP_IOCTL_CMD_SET_FILEPATH = "setPath";
    public final static String PI_KEYMAP_IOCTL_CMD_GET_MODE = "getMode";
    public final static String PI_KEYMAP_IOCTL_CMD_GET_ENABLE = "getEnable";
    public final static String PI_KEYMAP_IOCTL_CMD_GET_FILEPATH = "getPath";
    public final static String PI_KEYMAP_IOCTL_CMD_GET_JOYXY_TYPE = "getJoyxyType";
    public final static String PI_KEYMAP_IOCTL_CMD_SET_JOYXY_TYPE = "setJoyxyType";

    /* identity for System Cmd */
    private static final int BINDER_TRANSACT_PICTRL_EXEC_SYSTEM_CMD = 90;
    private static final int BINDER_TRANSACT_PICTRL_EXEC_SH_CMD = 91;

    /* identity for Cpu Thermal Mode */
    public final static int PI_CTRL_CPU_THERMAL_MODE_BALANCE = 0;
    public final static int PI_CTRL_CPU_THERMAL_MODE_HIGH_PERFORMANCE = 1;
    public final static int PI_CTRL_CPU_THERMAL_MODE_POWER_SAVE = 2;
    public final static int PI_CTRL_CPU_THERMAL_MODE_UNKNOWN = -1;
    private static final int BINDER_TRANSACT_PICTRL_CPU_THERMAL_MODE_SET = 100;
    private static final int BINDER_TRANSACT_PICTRL_CPU_THERMAL_MODE_GET = 101;

    /* identity for Display config */
    private static final int BINDER_TRANSACT_PICTRL_DISPLAY_CFG_IOCTL = 110;
    public final static String PI_DISPLAY_CFG_CMD_SET_PANEL= "setPanel";
    public final static String PI_DISPLAY_CFG_CMD_GET_PANEL= "getPanel";

    /* identity for battery config */
    private static final int BINDER_TRANSACT_PICTRL_BATTERY_HW_CHECK_ENABLE = 120;

    /* identity for LCD backlight */
    private static final int BINDER_TRANSACT_PICTRL_LCD_BACKLIGHT_MODE_IOCTL = 130;

    /* identity for lens level read */
    private static final int BINDER_TRANSACT_PICTRL_LENS_LEVEL_GET = 140;

    /* identity for common cmd */
    private static final int BINDER_TRANSACT_PICTRL_COMMON_TRANSACT = 200;
    /**
     * Exact input length that pmxRsaDecode2Byte, pmxRsaDecode2Str and pmxRsaSetActiveSignature
     * require. pmxRsaEncode accepts any non-empty length instead.
     */
    public final static int PMX_RSA_DECODE_BLOCK_SIZE = 256;
    /**
     * Sub-command ids for the common code 200. They are written as the first int after the
     * interface token, and any payload for the sub-command follows them in the same parcel.
     */
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_ENCODE_BYTE = 1;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_DECODE_BYTE = 2;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_DECODE_TO_STR = 5;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_VERSION = 7;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_DEV_SN = 8;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_ACTIVE_STATE = 9;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_SET_ACTIVE_STATE = 10;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_KEY_CHECK = 11;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_TYPE = 12;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_ACTIVE_SIGNATURE = 13;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_SET_ACTIVE_SIGNATURE = 14;
    private static final int BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_TOBII_EYE_ENABLE = 20;

    /**
     * Transaction code sent to the "pipcswitch" service with its own interface token. Its numeric
     * value overlaps a pictrlsvr code, but the two go to different binders.
     */
    private static final int BINDER_TRANSACT_PI_PC_SWITCH_CMD_IOCTL = 2;

    /**
     * Cached service binders. A lookup that returns null is not stored, so the next call tries
     * ServiceManager again.
     */
    private static IBinder piCtrlBinder = null;
    private static IBinder pcSwitchBinder = null;

    /**
     * Looks up "pictrlsvr" once and reuses the binder afterwards. Every pictrlsvr helper starts
     * here and does nothing when it returns null.
     */
    private static IBinder getPiCtrlBinder(){
        if(piCtrlBinder == null){
            piCtrlBinder = ServiceManager.getService("pictrlsvr");
        }
        return piCtrlBinder;
    }

    private static IBinder getPcSwitchBinder(){
        if(pcSwitchBinder == null){
            pcSwitchBinder = ServiceManager.getService("pipcswitch");
        }
        return pcSwitchBinder;
    }

    /**
     * Sends an argument-free transaction under an explicit code and reads one int reply. It yields
     * -1 when the binder is missing or an exception is thrown, so feature methods that test for 0
     * treat both cases as failure.
     */
    public static int piCtrlBinderTransCmdInt(int transCmd) {
        int ret = -1;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // The token must come first in the parcel, because the service checks it against its
            // descriptor before it reads any arguments.
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            try {
                // Flag 0 makes this a two-way call, so the method blocks until the service has
                // filled the reply.
                bRet = binder.transact(transCmd, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + transCmd);
                }
                // The reply is read even when transact returned false, so this path only logs the
                // failure and does not replace the value.
                ret = reply.readInt();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + transCmd + " except " + ex.toString());
                ret = -1;
            } finally {
                // Recycling in finally returns both parcels to the pool on every path. Neither
                // parcel may be touched after this point.
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }

    /**
     * Same as the no-argument form, but writes one int argument after the token. Most hardware
     * setters and getters, for example setLedColor and getMotorPositionCur, go through this path.
     */
    public static int piCtrlBinderTransCmdInt(int transCmd, int params) {
        int ret = -1;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            try {
                data.writeInt(params);
                bRet = binder.transact(transCmd, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + transCmd + " params " + params);
                }
                ret = reply.readInt();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + transCmd + " except " + ex.toString());
                ret = -1;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }


    /**
     * Reads a double reply for an argument-free code. The result stays 0.0 when the binder is
     * missing or an exception is thrown.
     */
    public static double piCtrlBinderTransCmdDouble(int transCmd){
        double ret = 0.0;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            try {
                bRet = binder.transact(transCmd, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + transCmd
                        + " cmd " + transCmd);
                }
                ret = reply.readDouble();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + transCmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }

    /**
     * Double reply with one int argument, used for the millimetre position and the ADC
     * temperature. It yields 0.0 with no binder, but -1 after an exception.
     */
    public static double piCtrlBinderTransCmdDouble(int transCmd, int params){
        double ret = 0.0;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            try {
                data.writeInt(params);
                bRet = binder.transact(transCmd, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + transCmd
                        + " params " + params);
                }
                ret = reply.readDouble();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("transCmd " + transCmd + " except " + ex.toString());
                ret = -1;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }

    /**
     * Sends a command string under a caller-chosen code and returns the service's string reply.
     * Any path where transact did not return true, including a missing binder or a throw inside
     * transact, ends with FAIL_BINDER_TRANSACT instead of the reply.
     */
    public static String piCtrlBinderTransCmdStr(int transCmd, String cmd) {
        String ret = "";
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            // The string goes into the parcel before the try, so only the transaction and the
            // reply read are covered by the catch.
            data.writeString(cmd);
            try {
                bRet = binder.transact(transCmd, data, reply, 0);
                ret = reply.readString();
                PiUtils.v("transCmd " + transCmd
                            + " cmd "+ cmd
                            + " ret " + ret);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("transCmd "+ transCmd + "cmd "+ transCmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        // bRet stays false both when no binder was found and when the transaction failed, so both
        // cases map to the same failure string. If the exception comes after a successful
        // transact, ret keeps its initial empty string instead.
        if (!bRet) {
            PiUtils.e("" + transCmd
                    + " cmd "+ cmd
                    + " ret " + ret);
            ret = FAIL_BINDER_TRANSACT;
        }
        return ret;
    }

    /**
     * For commands whose outcome is only the transaction status. It writes the string, ignores the
     * reply parcel, and returns whether transact succeeded.
     */
    public static boolean piCtrlBinderTransCmdStrNoRet(int transCmd, String cmd) {
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeString(cmd);
            try {
                bRet = binder.transact(transCmd, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + transCmd
                            + " cmd "+ cmd);
                }
                PiUtils.v("transCmd " + transCmd
                + " cmd "+ cmd
                + " ret " + bRet);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("transCmd "+ transCmd + "cmd "+ transCmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return bRet;
    }

    /**
     * Fire-and-forget text command under the RET_NONE code. Failures are only logged and the
     * caller gets no status.
     */
    public static void piCtrlCmd(String cmd) {
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeString(cmd);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_CMD_RET_NONE, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + cmd);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + cmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
    }

    /**
     * Text command under the RET_INT code. The default is 0 rather than -1, so a missing binder or
     * an exception produces 0.
     */
    public static int piCtrlCmdRetInt(String cmd) {
        int ret = 0;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeString(cmd);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_CMD_RET_INT, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + cmd);
                }
                ret = reply.readInt();
                PiUtils.v("cmd " + cmd + " ret " + ret);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + cmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }

    /**
     * Text command under the RET_STR code. It returns an empty string, not FAIL_BINDER_TRANSACT,
     * when the binder is missing or the call throws.
     */
    public static String getCtrlCmdStr(String cmd) {
        String ret = "";
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeString(cmd);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_CMD_RET_STR, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + cmd);
                }
                ret = reply.readString();
                PiUtils.v("cmd " + cmd + " ret " + ret);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + cmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }

    /**
     * Text command under the RET_DOUBLE code. Any failure path leaves 0.0.
     */
    public static double getCtrlCmdDouble(String cmd) {
        double ret = 0.0f;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeString(cmd);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_CMD_RET_DOUBLE, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + cmd);
                }
                ret = reply.readDouble();
                PiUtils.v("cmd " + cmd + " ret " + ret);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + cmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }

    /**
     * The service answers 0 on success. Any other int, including -1 from a missing binder, becomes
     * false after it is logged.
     */
    public static boolean setLedColor(int rgbColor) {

        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_LED_COLOR_SET, rgbColor);
        if (ret != 0) {
            PiUtils.e("set color " + rgbColor + " ret " + ret);
            return false;
        }
        return true;
    }

    /**
     * Same 0-means-success check as setLedColor, with the mode sent as the single int argument.
     */
    public static boolean setVrWorkMode(int mode) {
        int ret = piCtrlBinderTransCmdInt(
                BINDER_TRANSACT_PICTRL_VR_WORK_MODE_SET, mode);
        if (ret != 0) {
            PiUtils.e("set mode " + mode + " ret " + ret);
            return false;
        }
        return true;
    }

    /**
     * Passes the raw int reply through, so -1 from a missing binder or an exception reaches the
     * caller unchanged.
     */
    public static int getVrWorkMode() {

        return piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_VR_WORK_MODE_GET);
    }

    /**
     * btnFlag is forwarded as the single int argument, and the raw reply int is returned
     * unchanged.
     */
    public static int getHwBtnStatus(int btnFlag) {
        return piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_HWBTN_STATUS_GET, btnFlag);
    }

    /**
     * Raw access to the controller code. The caller gets the reply text or FAIL_BINDER_TRANSACT
     * and must interpret it.
     */
    public static String controllerIoctl(String cmd) {
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
    }

    /* motor control */
    public static boolean motorOpen() {
        // Succeeds only when the reply int is 0. The -1 from a missing binder or an exception
        // therefore returns false.
        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_MOTOR_OPEN);
        if (ret != 0) {
            PiUtils.e("open motor fail");
            return false;
        }
        return true;
    }

    public static boolean motorClose() {
        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_MOTOR_CLOSE);
        if (ret != 0) {
            PiUtils.e("open motor fail");
            return false;
        }
        return true;
    }

    /**
     * Builds its own parcel because it needs two int arguments, offset first and then flag, and
     * the service reads them in that order.
     */
    public static boolean motorMove(int offset, int flag){
        int ret = -1;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            try {
                data.writeInt(offset);
                data.writeInt(flag);
                // The boolean from transact is not checked. Success depends only on the reply int
                // being 0, and ret stays -1 when no binder exists, which gives false.
                binder.transact(BINDER_TRANSACT_PICTRL_MOTOR_MOVE, data, reply, 0);
                ret = reply.readInt();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
                ret = -1;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        if (ret != 0) {
            PiUtils.e("move motor fail");
            return false;
        }
        return true;
    }

    /**
     * The three position getters share one code and differ only in the selector argument: 0 for
     * current, 1 for min, 2 for max.
     */
    public static int getMotorPositionCur(){
        return piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_MOTOR_GET_POS, 0 /*CUR*/);
    }

    public static int getMotorPositionMin(){
        return piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_MOTOR_GET_POS, 1/*MIN*/);
    }

    public static int getMotorPositionMax(){
        return piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_MOTOR_GET_POS, 2/*MAX*/);
    }

    /**
     * type is sent unchanged as the selector, and the reply is a double. On failure the result is
     * 0.0 without a binder, or -1 after an exception.
     */
    public static double getMotorPositionInMm(int type){
        return piCtrlBinderTransCmdDouble(BINDER_TRANSACT_PICTRL_MOTOR_GET_POS_MM, type);
    }


    /**
     * Sends the target as a double, in contrast to motorMove's two ints. As in motorMove, only a
     * reply int of 0 counts as success, whatever transact returned.
     */
    public static boolean motorMoveToPosition(double dstPositionInMm){
        int ret = -1;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            try {
                data.writeDouble(dstPositionInMm);
                binder.transact(BINDER_TRANSACT_PICTRL_MOTOR_MOVE_TO_POS_MM, data, reply, 0);
                ret = reply.readInt();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
                ret = -1;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        if (ret != 0) {
            PiUtils.e("move motor fail");
            return false;
        }
        return true;
    }

    /**
     * deviceId selects the sensor. The double reply is returned as is, so failures show up as 0.0
     * or -1, the same as in piCtrlBinderTransCmdDouble.
     */
    public static double getAdcTemprature(int deviceId){
        return piCtrlBinderTransCmdDouble(BINDER_TRANSACT_PICTRL_ADC_GET_TEMPRATURE, deviceId);
    }

    /**
     * The sub-battery open, set and close calls all treat a reply of 0 as success and anything
     * else as failure.
     */
    public static boolean slaveBatteryOpen() {
        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_SUB_BATTERY_OPEN);
        if (ret != 0) {
            PiUtils.e("open sub battery " + ret);
            return false;
        }
        return true;
    }

    public static boolean slaveBatteryChargeEnable(boolean bEnable) {
        // The boolean is sent as the int 1 or 0.
        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_SUB_BATTERY_SET, bEnable ? 1 : 0);
        if (ret != 0) {
            PiUtils.e("set sub battery status " + ret);
            return false;
        }
        return true;
    }

    /**
     * Returns the raw status int, or -1 when the binder is missing or the call throws.
     */
    public static int slaveBatteryStatusQuery() {
        return piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_SUB_BATTERY_GET);
    }

    public static boolean slaveBatteryClose() {
        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_SUB_BATTERY_CLOSE);
        if (ret != 0) {
            PiUtils.e("open sub battery " + ret);
            return false;
        }
        return true;
    }

    /**
     * Builds "wPair <id>", for example "wPair 0". The service signals success with an empty reply.
     */
    public static boolean controllerPair(int id) {
        String cmd = PI_CONTROLLER_CMD_SET_PAIR + " " + id;
        String res = piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
        // Any text counts as failure, including FAIL_BINDER_TRANSACT when the transaction itself
        // failed.
        if (!res.isEmpty()){
            PiUtils.e("controller " + cmd + " res " + res);
            return false;
        }
        return true;
    }

    public static boolean controllerUnPair(int id) {
        String cmd = PI_CONTROLLER_CMD_SET_UNPAIR + " " + id;
        String res = piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
        if (!res.isEmpty()){
            PiUtils.e("controller " + cmd + " res " + res);
            return false;
        }
        return true;
    }

    public static boolean controllerSetStandby() {
        String cmd = PI_CONTROLLER_CMD_SET_STANDBY;
        String res = piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
        if (!res.isEmpty()){
            PiUtils.e("controller " + cmd + " res " + res);
            return false;
        }
        return true;
    }

    /**
     * Joins the five ints in parameter order with single spaces. For example, (0, 3, 100, 50, 5)
     * sends "wVbrCmd 0 3 100 50 5", and only an empty reply counts as success.
     */
    public static boolean controllerVibrate(int deviceId,int strengthLevel, int effectTimeMs, int idleTimeMs, int totalCnt) {
        String cmd = PI_CONTROLLER_CMD_SET_VIBRATE_CMD
                + " "+ deviceId + " " + strengthLevel
                + " " + effectTimeMs + " " + idleTimeMs + " " + totalCnt;
        String res = piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
        if (!res.isEmpty()){
            PiUtils.e(cmd + " res " + res);
            return false;
        }
        return true;
    }

    /**
     * The path is appended after one space exactly as given, so the service receives it inside the
     * same command text.
     */
    public static boolean controllerSetOtaByFile(String path) {
        String cmd = PI_CONTROLLER_CMD_SET_OTA_BY_FILE + " "+ path;
        String res = piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
        if (!res.isEmpty()){
            PiUtils.e("controller " + cmd + " res " + res);
            return false;
        }
        return true;
    }

    /**
     * Sends "wIrExp <time>". As with the other controller setters, an empty reply means success.
     */
    public static boolean controllerSetIRExposeInfo(int time) {
        String cmd = PI_CONTROLLER_CMD_SET_IR_EXPOSURE_INFO + " "+ time;
        String res = piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
        if (!res.isEmpty()){
            PiUtils.e("controller " + cmd + " res " + res);
            return false;
        }
        return true;
    }

    /**
     * Null or empty commands are rejected locally with the non-empty text "invalid param", and
     * nothing is sent. Otherwise the service's reply or FAIL_BINDER_TRANSACT comes back.
     */
    public static String controllerQueryInfo(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return "invalid param";
        }
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_CONTROLLER_IOCTL, cmd);
    }

    /**
     * The device id comes before the path, for example deviceId 1 and "/a.bin" send "wStart 1
     * /a.bin". The reply text is returned without interpretation.
     */
    public static String subModuleOtaStart(int deviceId, String filepath) {
        String cmd = PI_SUBMOUDLE_OTA_CMD_START + " "+ deviceId + " " + filepath;
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_SUBMOUDLE_OTA_IOCTL, cmd);
    }

    /**
     * The device id goes after the command word, for example ("rOtaProgress", 2) sends
     * "rOtaProgress 2".
     */
    public static String subModuleOtaQuery(int deviceId, String strCmd) {
        String cmd = strCmd + " " + deviceId;
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_SUBMOUDLE_OTA_IOCTL, cmd);
    }

    /**
     * Sends "wRls <deviceId>" and returns the reply text unchanged.
     */
    public static String subModuleOtaRelease(int deviceId) {
        String cmd = PI_SUBMOUDLE_OTA_CMD_RELEASE + " "+ deviceId;
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_SUBMOUDLE_OTA_IOCTL, cmd);
    }

    /**
     * The type travels as its decimal text, for example 3 becomes "3", because this code takes a
     * string argument.
     */
    public static String getPmxSerialNo(int type) {
        String cmd = ""+ type;
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_GET_PMX_SN, cmd);
    }

    /**
     * Same local null/empty guard as controllerQueryInfo. Valid commands are forwarded unchanged
     * under the keymap code.
     */
    public static String keyMapIoctl(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return "invalid param";
        }
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_KEYMAP_IOCTL, cmd);
    }

    /**
     * Null or empty input returns false without a call. Otherwise the result is only whether the
     * transaction succeeded, because no reply value is read.
     */
    public static boolean execSystemCmd(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return false;
        }
        return piCtrlBinderTransCmdStrNoRet(BINDER_TRANSACT_PICTRL_EXEC_SYSTEM_CMD, cmd);
    }

    /**
     * Unlike execSystemCmd, this goes through the string path, so the caller gets the service's
     * text reply, "invalid param", or FAIL_BINDER_TRANSACT.
     */
    public static String execShCmd(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return "invalid param";
        }
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_EXEC_SH_CMD, cmd);
    }

    /**
     * Every negative reply collapses to PI_CTRL_CPU_THERMAL_MODE_UNKNOWN, which includes the -1
     * from a missing binder or an exception. Non-negative values pass through unchanged.
     */
    public static int getCpuThermalMode() {
        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_CPU_THERMAL_MODE_GET);
        if (ret < 0) {
            PiUtils.e(" fail to get mode " + ret);
            ret = PI_CTRL_CPU_THERMAL_MODE_UNKNOWN;
        }
        return ret;
    }

    /**
     * mode is sent as the int argument, and only a reply of 0 yields true.
     */
    public static boolean setCpuThermalMode(int mode) {
        boolean bRet = true;
        int ret = piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_CPU_THERMAL_MODE_SET, mode);
        if (ret != 0) {
            PiUtils.e("set mode " + mode + " ret " + ret);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Display, battery-check and backlight commands all share the same pattern: a local guard
     * against null or empty, then the text is forwarded under their own codes.
     */
    public static String displayCfgIoctl(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return "invalid param";
        }
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_DISPLAY_CFG_IOCTL, cmd);
    }

    public static String enableBatteryHwCheck(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return "invalid param";
        }
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_BATTERY_HW_CHECK_ENABLE, cmd);
    }

    public static String setLcdBacklightMode(String cmd) {
        if (cmd == null || cmd.isEmpty()) {
            return "invalid param";
        }
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_LCD_BACKLIGHT_MODE_IOCTL, cmd);
    }

    /**
     * Sends the fixed text "0" on the same code that setLcdBacklightMode uses and returns the
     * reply unchanged.
     */
    public static String getLcdBacklightMode() {
        return piCtrlBinderTransCmdStr(BINDER_TRANSACT_PICTRL_LCD_BACKLIGHT_MODE_IOCTL, "0");
    }

    /**
     * Returns the raw int from the lens code, or -1 on a missing binder or exception.
     */
    public static int getLensType() {
        return piCtrlBinderTransCmdInt(BINDER_TRANSACT_PICTRL_LENS_LEVEL_GET);
    }

    /**
     * Maps a small selector onto a common sub-command, sends it under code 200, and reads a status
     * int and then, for most sub-commands, a value int. It returns -1 for an unknown selector, a
     * failed transact, a non-zero status or an exception.
     */
    public static int getRsaChipInfo(int cmd) {
        int result = -1;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean bRet;
            try {
                data.writeInterfaceToken("android.os.IPiCtrlSvr");
                int flag = 0;
                // Selector mapping: 0 reads the version, 1 the type, 2 the active state and 3 runs
                // the key check. Any other selector is logged and returns -1.
                if (cmd == 0) {
                    flag = BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_VERSION;
                }
                else if (cmd == 1)  {
                    flag = BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_TYPE;
                }
                else if (cmd == 2) {
                    flag = BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_ACTIVE_STATE;
                }
                else if (cmd == 3) {
                    flag = BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_KEY_CHECK;
                }
                else {
                    // This early return happens after both parcels were obtained. The finally
                    // block still recycles them.
                    PiUtils.e("invalid param " + cmd);
                    return result;
                }
                data.writeInt(flag);

                // Only the sub-command int follows the token, because none of these four queries
                // carries a payload.
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

                if (!bRet) {
                    PiUtils.e("ret " + bRet);
                    return result;
                }

                int ret = reply.readInt();
                if (ret != 0) {
                    PiUtils.e(" res " + ret);
                    return result;
                }
                // the key check only answers with the result code
                if (flag == BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_KEY_CHECK) {
                    return ret;
                }

                // For the other three queries the reply holds a second int after the status, and
                // that int is the answer.
                result = reply.readInt();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return result;
    }


    /**
     * Selector 2 returns the active state read from the chip, or -1 on any failure.
     */
    public static int getDeviceActiveStateFromRsaChip(){
        return getRsaChipInfo(2);
    }

    /**
     * Selector 3 returns the status, 0, only on success, and -1 otherwise, so this is true exactly
     * when the key check answered 0.
     */
    public static boolean isRsaChipReady(){
        return getRsaChipInfo(3) == 0;
    }

    /**
     * Reply layout is a status int followed by a string. An empty string comes back on a missing
     * binder, a failed transact, a non-zero status or an exception.
     */
    public static String getRsaChipDeviceSn(){
        String res = "";
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean bRet;
            try {
                data.writeInterfaceToken("android.os.IPiCtrlSvr");
                data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_DEV_SN);
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

                if (!bRet) {
                    PiUtils.e("ret " + bRet);
                    return res;
                }

                int ret = reply.readInt();
                if (ret != 0) {
                    PiUtils.e(" res " + ret);
                    return res;
                }
                res = reply.readString();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return res;
    }

    /**
     * Sends the set-active-state sub-command and succeeds only when transact returns true and the
     * status int is 0.
     */
    public static boolean setDeviceActiveStateInRsaChip(int state){
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("android.os.IPiCtrlSvr");
                data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_SET_ACTIVE_STATE);
                // Only the low 8 bits of state are sent, because it is written as a single byte.
                // For example, 257 arrives as 1.
                data.writeByte((byte)state);
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

                if (!bRet) {
                    PiUtils.e("ret " + bRet);
                    return false;
                }

                int ret = reply.readInt();
                if (ret != 0) {
                    PiUtils.e(" res " + ret);
                    bRet = false;
                } else {
                    bRet = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return bRet;
    }

    /**
     * Sends the enable sub-command followed by the boolean. The result is true only when transact
     * succeeded and the status int is 0.
     */
    public static boolean setTobiiEyeDeviceEnable(boolean bEnable){
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_TOBII_EYE_ENABLE);
            data.writeBoolean(bEnable);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

                if (!bRet) {
                    PiUtils.e("ret " + bRet);
                    return false;
                }

                int ret = reply.readInt();
                if (ret == 0){
                    bRet = true;
                }
                else {
                    PiUtils.e("bEnable " + bEnable + " res " + ret);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return bRet;
    }

    /**
     * Any non-empty input is accepted. The reply carries a status int, a size int, then a byte
     * array, and null is returned on any failure along the way.
     */
    public static byte[] pmxRsaEncode(byte []input) {
        byte [] outData = null;
        if (input == null || input.length == 0) {
            PiUtils.e("invalid param " + ((input == null) ? "null" : input.length));
            return outData;
        }

        int errCode = -1;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_ENCODE_BYTE);
            data.writeByteArray(input);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

                if (!bRet) {
                    PiUtils.e("ret " + bRet);
                    return outData;
                }
                errCode = reply.readInt();
                if (errCode != 0) {
                    PiUtils.e("errCode " + errCode);
                    return outData;
                }
                // The size read here is a separate int that comes before the byte array's own
                // length prefix, and a zero or negative size rejects the reply.
                int size = reply.readInt();
                if (size <= 0) {
                    PiUtils.e("read size " + size);
                    return outData;
                }
                // Guards the array read. The remaining reply must hold the array's 4-byte length
                // prefix plus size bytes, passed through PiUtils.align4. For example, size 256
                // requires at least the result of align4(260).
                int available = reply.dataAvail();
                if (available < PiUtils.align4(size+4)) {
                    PiUtils.e("read size " + size + " available " + available);
                    return outData;
                }
                // readByteArray fills an array that the caller preallocated. It expects the array
                // length written by the service to match size.
                outData = new byte[size];
                reply.readByteArray(outData);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return outData;
    }

    /**
     * Converts the string with the platform default charset and then follows the byte-array path.
     */
    public static byte[] pmxRsaEncode(String input) {
        return pmxRsaEncode(input.getBytes());
    }

    //input byte data, from pmx, encode by RSA
    //output byte data decoded
    public static byte[] pmxRsaDecode2Byte(byte []input) {
        // The input must be exactly one 256-byte block. Otherwise null is returned without any
        // call.
        byte [] outData = null;
        if (input == null || input.length != PMX_RSA_DECODE_BLOCK_SIZE) {
            PiUtils.e("invalid param " + ((input == null) ? "null" : input.length));
            return outData;
        }

        int errCode = -1;
        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_DECODE_BYTE);
            data.writeByteArray(input);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

                if (!bRet) {
                    PiUtils.e("ret " + bRet);
                    return outData;
                }
                errCode = reply.readInt();
                if (errCode != 0) {
                    PiUtils.e("code " + errCode);
                    return outData;
                }
                int size = reply.readInt();
                if (size <= 0) {
                    PiUtils.e("read size " + size);
                    return outData;
                }
                int available = reply.dataAvail();
                if (available < PiUtils.align4(size+4)) {
                    PiUtils.e("read size " + size + " available " + available);
                    return outData;
                }
                outData = new byte[size];
                reply.readByteArray(outData);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return outData;
    }

    /**
     * The reply has the same status, size and array layout as pmxRsaEncode, but the request
     * carries only the sub-command.
     */
    public static byte[]pmxRsaGetActiveSignature(){
        byte[]outData = null;
        int errCode = -1;
        // The parcels are obtained before the binder lookup, so the finally block also recycles
        // them when no binder exists and the method returns null early.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = getPiCtrlBinder();
            if(binder == null ){
                return outData;
            }
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_GET_ACTIVE_SIGNATURE);
            boolean bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

            if (!bRet) {
                PiUtils.e("ret " + bRet);
                return null;
            }
            errCode = reply.readInt();
            if (errCode != 0) {
                PiUtils.e("code " + errCode);
                return null;
            }
            int size = reply.readInt();
            if (size <= 0) {
                PiUtils.e("read size " + size);
                return null;
            }
            int available = reply.dataAvail();
            if (available < PiUtils.align4(size+4)) {
                PiUtils.e("read size " + size + " available " + available);
                return null;
            }
            outData = new byte[size];
            reply.readByteArray(outData);
        }catch (Exception ex) {
            ex.printStackTrace();
            PiUtils.e(" except " + ex.toString());
        } finally {
            data.recycle();
            reply.recycle();
        }
        return outData;
    }

    /**
     * Requires a 256-byte input and sends it after the sub-command. It returns true only when
     * transact succeeds and the status int is 0.
     */
    public static boolean pmxRsaSetActiveSignature(byte[] input){
        int errCode = -1;
        boolean bRet = false;
        if(input == null || input.length != PMX_RSA_DECODE_BLOCK_SIZE){
            PiUtils.e("invalid param " + ((input == null) ? "null" : input.length));
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = getPiCtrlBinder();
            if(binder == null ){
                return bRet;
            }
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_SET_ACTIVE_SIGNATURE);
            data.writeByteArray(input);
            boolean ret = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

            if (!ret) {
                PiUtils.e("ret " + ret);
                return false;
            }
            errCode = reply.readInt();
            if (errCode != 0) {
                PiUtils.e("code " + errCode);
                return false;
            }
            bRet = true;
        }catch (Exception ex) {
            ex.printStackTrace();
            PiUtils.e(" except " + ex.toString());
            errCode = -1;
        } finally {
            data.recycle();
            reply.recycle();
        }
        return bRet;
    }


    //input byte data, from pmx, encode by RSA
    //output decode data str
    public static String pmxRsaDecode2Str(byte []input) {
        // Like pmxRsaDecode2Byte, this requires a single 256-byte block, but the service answers
        // with a status int followed by a string. Any failure yields an empty string.
        String res = "";
        if (input == null || input.length != PMX_RSA_DECODE_BLOCK_SIZE) {
            PiUtils.e("invalid param " + ((input == null) ? "null" : input.length));
            return res;
        }

        boolean bRet = false;
        IBinder binder = getPiCtrlBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiCtrlSvr");
            data.writeInt(BINDER_TRANSACT_PICTRL_COMMON_SUBCMD_RSA_DECODE_TO_STR);
            data.writeByteArray(input);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PICTRL_COMMON_TRANSACT, data, reply, 0);

                if (!bRet) {
                    PiUtils.e("ret " + bRet);
                    return res;
                }
                int errCode = reply.readInt();
                if (errCode != 0) {
                    PiUtils.e("code " + errCode);
                    return res;
                }
                res = reply.readString();
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e(" except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return res;
    }

    /**
     * Whatever PiUtils.hexStr2Bytes produces must be exactly 256 bytes long. Otherwise
     * pmxRsaDecode2Str rejects it and the result is an empty string.
     */
    public static String pmxRsaDecodeHexStr2Str(String hexStr) {
        byte []inData = PiUtils.hexStr2Bytes(hexStr);
        return pmxRsaDecode2Str(inData);
    }

    /**
     * Targets the separate "pipcswitch" service with its own token and code. A missing binder or
     * an exception yields an empty string here, not FAIL_BINDER_TRANSACT.
     */
    public static String piPcSwicthIoctl(String cmd) {
        String ret = "";
        boolean bRet = false;
        IBinder binder = getPcSwitchBinder();
        if (binder != null) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.os.IPiPcSwitch");
            data.writeString(cmd);
            try {
                bRet = binder.transact(BINDER_TRANSACT_PI_PC_SWITCH_CMD_IOCTL, data, reply, 0);
                if (!bRet) {
                    PiUtils.e("" + cmd);
                }
                ret = reply.readString();
                PiUtils.v("cmd " + cmd + " ret " + ret);
            } catch (Exception ex) {
                ex.printStackTrace();
                PiUtils.e("cmd " + cmd + " except " + ex.toString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return ret;
    }
}
