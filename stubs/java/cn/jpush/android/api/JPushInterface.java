/*
 * Stand-in for the JPush push service (not to be had here): it keeps the alias the app
 * registers and whether pushes are stopped. A push is the host's part: the run sends the
 * broadcast JPush would send, and the app's JpushReceiver takes it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias;
    private static boolean debugMode;
    private static boolean stopped;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }
}
