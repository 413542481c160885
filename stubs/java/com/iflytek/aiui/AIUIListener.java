/*
 * Stand-in for the iFlytek AIUI listener (com.iflytek.aiui), which is not served here; see
 * AIUIAgent.
 */
package com.iflytek.aiui;

public interface AIUIListener {

    void onEvent(AIUIEvent event);
}
