/*
 * Holds device-wide feature switches and helpers that classify apps by code path string, package
 * name and uid. Most switches are resolved once, when the class initializes, from fixed values and
 * system properties, so those switches never see later property changes. isPimaxModeChanging is
 * the one helper that reads a property on every call. The project name and work mode decide which
 * app flags isNeedDisableAppFlag reports.
 */
package android.os;

public class PiSysUtils {
    public static final int PMX_WORK_MODE_VR = 0;
    public static final int PMX_WORK_MODE_PC_WIRED = 1;
    public static final int PMX_WORK_MODE_PC_WIRELESS = 2;
    public static final int PMX_WORK_MODE_2D = 3;

    /**
     * App flags returned by getPmxAppFlag. PMX_FLAG_APP_VR is 4, not 3, and each call returns
     * exactly one of these values.
     */
    public static final int PMX_FLAG_APP_IGN = 0;
    public static final int PMX_FLAG_APP_COMMON = 1;
    public static final int PMX_FLAG_APP_PC = 2;
    public static final int PMX_FLAG_APP_VR = 1 << 2;

    public static final String TAG_PMX_PROJ_NAME_ALPS = "alps";
    public static final String TAG_PMX_PROJ_NAME_FUJI = "fuji";
    public static final String TAG_PMX_PRIV_APP_PC = "priv-app-pc";
    public static final String TAG_PMX_PRIV_APP_VR = "priv-app-vr";
    public static final String TAG_PMX_PRIV_APP_COMMON = "priv-app/";
    public static final String TAG_PMX_SYSTEM_VR = "system_vr";
    public static final String TAG_PMX_SYSTEM_PC = "system_pc";
    public static final String TAG_PMX_SYSTEM_ALPS = "system_alps";
    public static final String TAG_PMX_SYSTEM_FUJI = "system_fuji";
    public static final String TAG_PMX_LAUNCHER_VRSHELL = "com.pimax.vrshell";
    public static final String TAG_PMX_LAUNCHER_VRWIREDMODE = "com.pimax.vrwiredmode";
    public static final String TAG_PMX_IME_DEFAULT = "com.pimax.inputmethod/.services.Ime";

    public static final String PROP_NAME_PMX_PROJ_NAME = "ro.pmx.proj.name";
    public static final String PROP_NAME_PMX_FORCE_LANDSCAPE = "ro.pmx.force.landscape";
    public static final String PPROP_NAME_SYS_PMX = "persist.sys.pmx.";
    public static final String PPROP_NAME_PMX_DBG = "persist.sys.pmx.dbg.";
    public static final String PPROP_NAME_PMX_PXR_SVC_ENABLE = "persist.sys.pmx.pxrsvc.enable";
    public static final String PPROP_NAME_PMX_MODE_CHANGING = "persist.sys.pmx.mode.changing";
    public static final String PPROP_NAME_PMX_VR_WORK_MODE = "persist.sys.pmx.vr.workmode";
    public static final String PPROP_NAME_PMX_MTP_DEFAULT_ENABLE = "persist.sys.pmx.mtp.default";
    public static final String PPROP_NAME_PMX_DEVICE_LOCK = "persist.sys.pmx.dev.lock";
    public static final String PPROP_NAME_PMX_DBG_HWSVR = "persist.sys.pmx.dbg.hwsvr";

    public static final int PMX_DBG_LEVEL_ERR = 0;
    public static final int PMX_DBG_LEVEL_WARN = 1;
    public static final int PMX_DBG_LEVEL_INFO = 2;
    public static final int PMX_DBG_LEVEL_VERBOSE = 3;

    /**
     * These reads happen during class initialization, so each value is fixed for the life of the
     * process. An unset project name becomes the empty string, which matches neither project tag.
     */
    public static final String PROP_VAL_PMX_PROJ_NAME = SystemProperties.get(PROP_NAME_PMX_PROJ_NAME, "");
    public static final String PROP_VAL_FORCE_LANDSCAPE = SystemProperties.get(PROP_NAME_PMX_FORCE_LANDSCAPE, "0");
    public static final String PROP_VAL_PMX_PXR_SVC_ENABLE = SystemProperties.get(PPROP_NAME_PMX_PXR_SVC_ENABLE, "true");
    public static final int PROP_VAL_PMX_WORK_MODE = PiUtils.toInt(SystemProperties.get(PPROP_NAME_PMX_VR_WORK_MODE, "0"));
    public static final int PROP_VAL_PMX_DEVICE_LOCK = PiUtils.toInt(SystemProperties.get(PPROP_NAME_PMX_DEVICE_LOCK, "0"));


    public static final boolean PMX_IS_ALPS = PROP_VAL_PMX_PROJ_NAME.equals(TAG_PMX_PROJ_NAME_ALPS);
    public static final boolean PMX_IS_FUJI = PROP_VAL_PMX_PROJ_NAME.equals(TAG_PMX_PROJ_NAME_FUJI);
    public static final boolean PMX_PATCH_ENABLE = true;
    public static final boolean PMX_LONGPRESS_SHUTDOWN = false;
    public static final boolean PMX_ADB_AUTH_DIALOG_ENABLE = false;
    public static final boolean PMX_FAKE_BOOT_TIME_ENABLE = false;
    public static final boolean PMX_GMS_UID_OFFSET_ENABLE = PMX_IS_FUJI;
    public static final boolean PMX_VPN_CONSENT_DIALOG_DISABLE = true;
    public static final boolean PMX_UNUSED_FEATURE_ENABLE = false;
    public static final boolean PMX_BRIGHTNESS_PATCH_ENABLE = true;
    public static final boolean PMX_INTERACTIVE_TIMEOUT_ENABLE = true;
    public static final boolean PMX_APP_ANIMATION_DISABLE = true;
    public static final boolean PMX_HW_SVR_ENABLE = true;
    public static final boolean PMX_PKMS_SEPARATE_ENABLE = true;
    public static final boolean PMX_PXR_SVR_ENABLE = PROP_VAL_PMX_PXR_SVC_ENABLE.equals("true");
    /**
     * Only the low four bits of the work-mode value count, so a parsed value of 17 is read as 1,
     * PMX_WORK_MODE_PC_WIRED.
     */
    public static final int PMX_VR_WORK_MODE = PROP_VAL_PMX_WORK_MODE & 0xf;
    public static final boolean PMX_IN_VR_MODE = (PMX_VR_WORK_MODE == PMX_WORK_MODE_VR);
    public static final boolean PMX_SCREEN_OFF_TIMEOUT_ENABLE = PMX_IS_ALPS || PMX_IN_VR_MODE;
    /**
     * True only when the project is not alps and the work mode is anything other than
     * PMX_WORK_MODE_VR.
     */
    public static final boolean PMX_SECURE_KEYGUARD_SHOWING = !PMX_IS_ALPS && (PMX_VR_WORK_MODE != PMX_WORK_MODE_VR);
    public static final boolean PMX_USB_MTP_DEFAULT_ENABLE = (SystemProperties.getInt(PPROP_NAME_PMX_MTP_DEFAULT_ENABLE, 0) == 1);
    public static final boolean PMX_DISALLOW_SAFE_BOOT = true;
    /**
     * Always true on user builds. On userdebug builds it also needs the device-lock property set
     * to 1, and on any other build type it is false.
     */
    public static final boolean PMX_DEVICE_LOCK_ENABLE = (Build.IS_USERDEBUG && (PROP_VAL_PMX_DEVICE_LOCK == 1)) || Build.IS_USER;
    public static final boolean PMX_MOTOR_ENABLE = PMX_IS_ALPS;
    public static final boolean PMX_PC_SWITCH_ENABLE = PMX_IS_ALPS;
    /**
     * Requires both the alps project and work mode 1; any other combination keeps PMX_FLAG_APP_VR
     * apps enabled in isNeedDisableAppFlag.
     */
    public static final boolean PMX_VR_IN_PC_WIRED = (PMX_IS_ALPS && (PMX_VR_WORK_MODE == PMX_WORK_MODE_PC_WIRED));
    public static final boolean PMX_FORCE_LANDSCAPE_ENABLE = PROP_VAL_FORCE_LANDSCAPE.equals("1");

    /* GMS相关常量 */
    public static final int PMX_GMS_UID_OFFSET = 4000;
    public static final int PMX_GMS_APP_CNT = 400;
    public static final int PMX_GMS_UID_START = 14000;
    /**
     * Equals 14400, and isGmsUid accepts both ends, so it covers 14000 through 14400.
     */
    public static final int PMX_GMS_UID_END = PMX_GMS_UID_START + PMX_GMS_APP_CNT;


    /**
     * Unlike the constants above, this reads the property on every call, so it reflects changes
     * made after startup.
     */
    public static final boolean isPimaxModeChanging() {
        return SystemProperties.getBoolean(PPROP_NAME_PMX_MODE_CHANGING, false);
    }

    /**
     * Matching is by substring, and the order of checks decides ties. "priv-app/" is tested first,
     * so "/system/priv-app/Foo" is common, while "/x/priv-app-pc/Foo" contains no "priv-app/" and
     * falls through to the PC check. Null, empty or unmatched paths give PMX_FLAG_APP_IGN.
     */
    public static int getPmxAppFlag(String codePath) {
        int flag = PMX_FLAG_APP_IGN;

        if ((codePath == null) || codePath.isEmpty()) {
            return PMX_FLAG_APP_IGN;
        }

        if (codePath.contains(TAG_PMX_PRIV_APP_COMMON)) {
            flag = PMX_FLAG_APP_COMMON;
        } else if (codePath.contains(TAG_PMX_PRIV_APP_PC)) {
            flag = PMX_FLAG_APP_PC;
        } else if (codePath.contains(TAG_PMX_PRIV_APP_VR)) {
            flag = PMX_FLAG_APP_VR;
        }

        return flag;
    }

    /**
     * Alps in wired PC mode disables PMX_FLAG_APP_VR apps, and VR work mode disables
     * PMX_FLAG_APP_PC apps. Common and ignored flags, and work modes 2 and 3, never produce true
     * here.
     */
    public static boolean isNeedDisableAppFlag(int flag) {
        return ((PMX_VR_IN_PC_WIRED && flag == PMX_FLAG_APP_VR) ||
                    (PMX_IN_VR_MODE && flag == PMX_FLAG_APP_PC));
    }

    public static boolean isProjAppFlag(int flag) {
        return (flag == PMX_FLAG_APP_VR) || (flag == PMX_FLAG_APP_PC);
    }

    /**
     * The two prefix checks use contains, so any name holding "com.google.android." anywhere
     * matches, while "com.android.vending" must match exactly.
     */
    public static boolean isGmsPkgName(String pkgName) {
        if ((pkgName == null) || pkgName.isEmpty()) {
            return false;
        }
        if (pkgName.contains("com.google.android.")
            || pkgName.contains("com.google.uid.")
            || pkgName.equals("com.android.vending")) {
            return true;
        }
        return false;
    }

    public static boolean isGmsUid(int uid) {
        return (uid >= PMX_GMS_UID_START) && (uid <= PMX_GMS_UID_END);
    }
}
