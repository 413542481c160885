/*
 * Stand-in for the iFlytek wake-up listener (com.iflytek.cloud), which is not served here; see
 * VoiceWakeuper.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface WakeuperListener {

    void onBeginOfSpeech();

    void onResult(WakeuperResult result);

    void onError(SpeechError error);

    void onEvent(int eventType, int isLast, int arg2, Bundle obj);

    void onVolumeChanged(int volume);
}
