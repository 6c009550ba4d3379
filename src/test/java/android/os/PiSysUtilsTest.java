/*
 * Checks how PiSysUtils classifies apps by code path, which flags are disabled or count as project
 * apps in VR mode, the GMS package and uid checks, and that the mode-changing property is read on
 * every call.
 */
package android.os;

import static android.os.PiSysUtils.PMX_FLAG_APP_COMMON;
import static android.os.PiSysUtils.PMX_FLAG_APP_IGN;
import static android.os.PiSysUtils.PMX_FLAG_APP_PC;
import static android.os.PiSysUtils.PMX_FLAG_APP_VR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the default properties: no project name, VR work mode. */
@RunWith(RobolectricTestRunner.class)
public class PiSysUtilsTest {

    @Test
    public void appFlagFollowsTheCodePath() {
        // A path containing /priv-app/ counts as common even below /system/priv-app-pc/. Only the
        // pc and vr folders give their own flags, and any other path, null or empty gives IGN.
        assertEquals(PMX_FLAG_APP_COMMON, PiSysUtils.getPmxAppFlag("/system/priv-app/Settings"));
        assertEquals(PMX_FLAG_APP_COMMON, PiSysUtils.getPmxAppFlag("/system/priv-app-pc/x/priv-app/y"));
        assertEquals(PMX_FLAG_APP_PC, PiSysUtils.getPmxAppFlag("/system/priv-app-pc/Desk"));
        assertEquals(PMX_FLAG_APP_VR, PiSysUtils.getPmxAppFlag("/system/priv-app-vr/Shell"));
        assertEquals(PMX_FLAG_APP_IGN, PiSysUtils.getPmxAppFlag("/data/app/Game"));
        assertEquals(PMX_FLAG_APP_IGN, PiSysUtils.getPmxAppFlag(null));
        assertEquals(PMX_FLAG_APP_IGN, PiSysUtils.getPmxAppFlag(""));
    }

    @Test
    public void inVrModeOnlyPcAppsAreDisabled() {
        // PMX_IN_VR_MODE is true under the default properties. In that mode only PC apps must be
        // disabled, while both VR and PC flags count as project apps.
        assertTrue(PiSysUtils.PMX_IN_VR_MODE);
        assertTrue(PiSysUtils.isNeedDisableAppFlag(PMX_FLAG_APP_PC));
        assertFalse(PiSysUtils.isNeedDisableAppFlag(PMX_FLAG_APP_VR));
        assertFalse(PiSysUtils.isNeedDisableAppFlag(PMX_FLAG_APP_COMMON));
        assertTrue(PiSysUtils.isProjAppFlag(PMX_FLAG_APP_VR));
        assertTrue(PiSysUtils.isProjAppFlag(PMX_FLAG_APP_PC));
        assertFalse(PiSysUtils.isProjAppFlag(PMX_FLAG_APP_COMMON));
    }

    @Test
    public void gmsPackagesAndUids() {
        assertTrue(PiSysUtils.isGmsPkgName("com.google.android.gms"));
        assertTrue(PiSysUtils.isGmsPkgName("com.google.uid.shared"));
        assertTrue(PiSysUtils.isGmsPkgName("com.android.vending"));
        // Package names must match exactly, so a name that only begins with com.android.vending
        // fails. Uids from 14000 to 14400 count, with both ends included.
        assertFalse(PiSysUtils.isGmsPkgName("com.android.vending.billing"));
        assertFalse(PiSysUtils.isGmsPkgName(null));
        assertFalse(PiSysUtils.isGmsUid(13999));
        assertTrue(PiSysUtils.isGmsUid(14000));
        assertTrue(PiSysUtils.isGmsUid(14400));
        assertFalse(PiSysUtils.isGmsUid(14401));
    }

    @Test
    public void modeChangingIsReadLive() {
        assertFalse(PiSysUtils.isPimaxModeChanging());
        // Setting the property after the class has loaded still changes the answer.
        SystemProperties.set(PiSysUtils.PPROP_NAME_PMX_MODE_CHANGING, "true");
        assertTrue(PiSysUtils.isPimaxModeChanging());
    }
}
