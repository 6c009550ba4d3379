/*
 * Converts a 0–100 brightness percentage to and from the linear SCREEN_BRIGHTNESS system setting
 * through a 0–1023 gamma space shaped like the HLG curve. setBrightness scales the percentage into
 * gamma space and maps it with convertGammaToLinear into the configured min..max range.
 * getBrightness runs the inverse path with convertLinearToGamma. Both public methods share the
 * static min and max cache.
 */
package android.os;

import android.content.Context;
import android.provider.Settings;
import android.util.MathUtils;

public class PiBrightnessUtils {

    public static final int GAMMA_SPACE_MAX = 1023;

    private static final float THRESHOLD = 0.5f;
    private static final float COEF_A = 0.17883277f;
    private static final float COEF_B = 0.28466892f;
    private static final float COEF_C = 0.5599107f;

    /**
     * Brightness range cache, -1 until either public method loads it from framework resources.
     */
    private static int min = -1;
    private static int max = -1;

    /**
     * Example: gamma 512 normalizes to about 0.5005, takes the exponential branch and gives about
     * 1.002, which lands about 8.3% of the way from min to max; gamma 1023 gives 12.0, which is
     * exactly max.
     */
    public static final int convertGammaToLinear(int val, int min, int max) {
        float normalizedVal = MathUtils.norm(0, GAMMA_SPACE_MAX, val);
        float ret;
        if (normalizedVal <= THRESHOLD) {
            ret = MathUtils.sq(normalizedVal / THRESHOLD);
        } else {
            ret = MathUtils.exp((normalizedVal - COEF_C) / COEF_A) + COEF_B;
        }
        // The HLG curve peaks at 12.0, so scale it into the min..max range
        // before quantizing:
        return Math.round(MathUtils.lerp(min, max, ret / 12.0f));
    }

    public static final int convertLinearToGamma(int val, int min, int max) {
        float ret;

        // Inverse mapping: max scales to 12.0, which the log branch returns to 1.0 and so to 1023,
        // while min maps to 0.
        float normalizedVal = MathUtils.norm(min, max, val) * 12.0f;
        if (normalizedVal <= 1.0f) {
            ret = MathUtils.sqrt(normalizedVal) * THRESHOLD;
        } else {
            ret = COEF_A * MathUtils.log(normalizedVal - COEF_B) + COEF_C;
        }
        // The gamma space range is 0-1023:
        return Math.round(MathUtils.lerp(0, GAMMA_SPACE_MAX, ret));
    }

    public static boolean setBrightness(Context c,int brightness) {
        try {
            if (c == null) {
                PiUtils.i("context null");
                return false;
            }

            // Out-of-range input is clamped, so 150 writes the same value as 100.
            if (brightness < 0) {
                brightness = 0;
            } else if (brightness > 100) {
                brightness = 100;
            }

            if (min == -1 || max == -1) {
                min = c.getResources().getInteger(com.android.internal.R.integer.config_screenBrightnessSettingMinimum);
                max = c.getResources().getInteger(com.android.internal.R.integer.config_screenBrightnessSettingMaximum);
            }

            // Example: 50 percent becomes round(511.5) = 512. Rounding here and in both
            // conversions means a later getBrightness may return a nearby value.
            int val = (int) Math.round(brightness * GAMMA_SPACE_MAX / 100.0);
            int linearVal = convertGammaToLinear(val, min, max);
            PiUtils.i("brightness " + brightness + " val " + val + " min " + min + " max " + max + " linearVal " + linearVal);
            Settings.System.putInt(c.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, linearVal);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getBrightness(Context c) {
        int brightness = 0;
        try {
            if (c == null) {
                PiUtils.i("context null");
                return 0;
            }

            // getInt without a default throws if the setting is absent, so the result stays 0.
            int val = Settings.System.getInt(c.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

            if (min == -1 || max == -1) {
                min = c.getResources().getInteger(com.android.internal.R.integer.config_screenBrightnessSettingMinimum);
                max = c.getResources().getInteger(com.android.internal.R.integer.config_screenBrightnessSettingMaximum);
            }

            int gammaVal = convertLinearToGamma(val, min, max);
            brightness = (int) Math.round(gammaVal * 100.0 / GAMMA_SPACE_MAX);
            PiUtils.i("val " + val + " gammaVal " + gammaVal + " min " + min + " max " + max + " brightness " + brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }
}
