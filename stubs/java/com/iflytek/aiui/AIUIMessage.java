/*
 * Stand-in for the iFlytek AIUI message (com.iflytek.aiui), which is not served here: a command
 * for AIUIAgent.sendMessage.
 */
package com.iflytek.aiui;

public class AIUIMessage {

    final int msgType;
    final int arg1;
    final int arg2;
    final String params;
    final byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.params = params;
        this.data = data;
    }
}
