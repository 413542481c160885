/*
 * Stand-in for the iFlytek speech SDK's init callback (com.iflytek.cloud), which is not served
 * here; VoiceWakeuper calls it with 0 once built.
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
