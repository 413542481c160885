/*
 * Stand-in for the iFlytek voice wake-up (com.iflytek.cloud), which is not served here: there is
 * no microphone. The run says words with VoiceWakeuper.say(words); while listening, words holding
 * the wake word reach the listener's onResult on the main looper, and other words nothing.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class VoiceWakeuper {

    /** The wake word: the name the app gives its voice assistant (ShengKongActivity's title). */
    public static final String WAKE_WORD = "声控助手";

    private static VoiceWakeuper wakeuper;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private WakeuperListener listener;

    /** Test hook: the user says these words; true when they woke the listener. */
    public static boolean say(String words) {
        VoiceWakeuper w = wakeuper;
        if (w == null || w.listener == null || words == null || !words.contains(WAKE_WORD)) {
            return false;
        }
        WakeuperListener l = w.listener;
        if (!"1".equals(w.params.get("keep_alive"))) {
            w.listener = null;
        }
        w.main.post(() -> l.onResult(new WakeuperResult()));
        return true;
    }

    /** Null until SpeechUtility is set up; one wake-up at a time. */
    public static VoiceWakeuper createWakeuper(Context context, InitListener initListener) {
        if (SpeechUtility.utility == null) {
            return null;
        }
        if (wakeuper == null) {
            wakeuper = new VoiceWakeuper();
        }
        wakeuper.main.post(() -> initListener.onInit(0));
        return wakeuper;
    }

    public static VoiceWakeuper getWakeuper() {
        return wakeuper;
    }

    /** "params" with null clears all parameters. */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    /** Without a wake-up resource path there is nothing to listen with: an error instead. */
    public void startListening(WakeuperListener listener) {
        if (params.get("ivw_res_path") == null) {
            this.listener = null;
            main.post(() -> listener.onError(new SpeechError("未设置唤醒资源")));
            return;
        }
        this.listener = listener;
    }

    public void stopListening() {
        listener = null;
    }

    public void destroy() {
        listener = null;
        if (wakeuper == this) {
            wakeuper = null;
        }
    }
}
