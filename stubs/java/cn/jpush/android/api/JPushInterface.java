/*
 * Stand-in for the JPush push service (not to be had here): registering, the alias and stopping
 * or resuming pushes have nothing to act on. A push is the host's part: the run sends the
 * broadcast JPush would send, and the app's JpushReceiver takes it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
