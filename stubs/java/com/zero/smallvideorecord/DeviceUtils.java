/* Stand-in for the small-video-record library (a native FFmpeg module, not to be had here). */
package com.zero.smallvideorecord;

import android.os.Build;

public class DeviceUtils {

    public static boolean isZte() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("zte");
    }
}
