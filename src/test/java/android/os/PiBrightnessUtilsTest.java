/*
 * Checks PiBrightnessUtils against the Settings.System SCREEN_BRIGHTNESS value it writes: the
 * stored value, the percent read back, clamping at both ends, and refusal of a null context.
 */
package android.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PiBrightnessUtilsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private int stored() throws Exception {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    @Test
    public void percentIsStoredInFrameworkRangeAndReadBack() throws Exception {
        assertTrue(PiBrightnessUtils.setBrightness(mContext, 50));
        // 50 percent is stored as 30 and reads back as 49, so the round trip is not exact and the
        // test pins both numbers.
        assertEquals(30, stored());
        assertEquals(49, PiBrightnessUtils.getBrightness(mContext));
    }

    @Test
    public void percentIsClampedToTheFrameworkMinAndMax() throws Exception {
        // Out-of-range percents clamp: -5 stores the minimum 10 and reads 0, and 150 stores the
        // maximum 255 and reads 100.
        PiBrightnessUtils.setBrightness(mContext, -5);
        assertEquals(10, stored());
        assertEquals(0, PiBrightnessUtils.getBrightness(mContext));
        PiBrightnessUtils.setBrightness(mContext, 150);
        assertEquals(255, stored());
        assertEquals(100, PiBrightnessUtils.getBrightness(mContext));
    }

    @Test
    public void nullContextIsRefused() {
        assertFalse(PiBrightnessUtils.setBrightness(null, 50));
        assertEquals(0, PiBrightnessUtils.getBrightness(null));
    }
}
