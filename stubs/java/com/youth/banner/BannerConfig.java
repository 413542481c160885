/* Stand-in for the Banner library's constants (com.youth.banner, not served here). */
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {

    public static final int CIRCLE_INDICATOR = 1;
    public static final int RIGHT = Gravity.RIGHT;
}
