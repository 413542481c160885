/*
 * Stand-in for the iFlytek speech SDK's setup (com.iflytek.cloud), which is not served here: it
 * only records that the app set it up with an appid, which VoiceWakeuper needs.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    static SpeechUtility utility;

    /** Null unless the params name an appid. */
    public static SpeechUtility createUtility(Context context, String params) {
        if (params == null || !params.contains("appid=")) {
            return null;
        }
        utility = new SpeechUtility();
        return utility;
    }
}
