/*
 * Stand-in for the iFlytek resource path helper (com.iflytek.cloud.util), which is not served
 * here: it names a wake-up resource among the app's assets.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return "file:///android_asset/" + path;
    }
}
