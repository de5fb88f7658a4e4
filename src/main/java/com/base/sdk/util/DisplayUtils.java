/*
 * Converts density-independent pixels to screen pixels.
 */
package com.base.sdk.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Scales by the display density, so 16dp on a density-2.0 screen gives 32.0f, unrounded.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
