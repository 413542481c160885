/*
 * Stand-in for the iFlytek wake-up result (com.iflytek.cloud), which is not served here: the app
 * reads nothing from it, only that the wake word was heard.
 */
package com.iflytek.cloud;

public class WakeuperResult {

    WakeuperResult() {
    }
}
