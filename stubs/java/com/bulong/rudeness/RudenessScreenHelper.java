/*
 * Stand-in for RudenessScreenHelper (com.bulong.rudeness, not served here): sets the context's
 * xdpi so that designWidth pt fill the screen width (1 pt = xdpi / 72 px).
 */
package com.bulong.rudeness;

import android.content.Context;
import android.util.DisplayMetrics;

public class RudenessScreenHelper {

    public static void resetDensity(Context context, float designWidth) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.xdpi = metrics.widthPixels / designWidth * 72f;
    }
}
