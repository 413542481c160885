/*
 * Stand-in for the iFlytek AIUI agent (com.iflytek.aiui), which is not served here: there is no
 * microphone or voice cloud. The run says the words with AIUIAgent.speak(words); a recording hears
 * them and answers with a dictation result (iat) of the words and a semantic result (nlp) whose
 * intent comes from the words by a small keyword table for the device skill. Speech output
 * completes at once. Events reach the listener on the main looper, never inside sendMessage.
 *
 * Messages: 7 wakeup, 22 start record, 23 stop record, 27 speech (arg1 1 = start).
 * Events: 1 result, 3 state (arg1 3 = working), 4 wakeup, 6 voice activity (arg1 0 begin,
 * 1 volume, 2 end, 3 no speech), 11/12 recording started/stopped, 15 speech (arg1 1 begin,
 * 5 completed).
 */
package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AIUIAgent {

    /** The device skill's service name, as the app reads it. */
    private static final String SERVICE = "JR1.lslr_control";
    /** A recording that hears nothing for this long reports "no speech". */
    private static final long NO_SPEECH_MS = 5000;

    /** Slot name, word heard, slot value; tried in this order (longer words first). */
    private static final String[][] WORDS = {
            {"time", "十五分钟", "time15"}, {"time", "15分钟", "time15"},
            {"time", "十分钟", "time10"}, {"time", "10分钟", "time10"},
            {"time", "五分钟", "time5"}, {"time", "5分钟", "time5"},
            {"mode", "音乐", "music"}, {"mode", "睡眠", "sleep"}, {"mode", "恢复", "restore"},
            {"model", "加热和震动", "hot_shock"}, {"model", "加热震动", "hot_shock"},
            {"model", "加热", "hot"}, {"model", "震动", "shock"},
            {"level", "关闭", "level_0"}, {"level", "一档", "level_1"}, {"level", "二档", "level_2"},
            {"level", "两档", "level_2"}, {"level", "三档", "level_3"}, {"level", "四档", "level_4"},
            {"level", "五档", "level_5"},
    };

    /** Words said while no recording was on, heard by the next one. */
    private static final List<String> said = new ArrayList<>();
    private static AIUIAgent current;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AIUIListener listener;
    private boolean recording;
    private final Runnable noSpeech = () -> {
        recording = false;
        event(6, 3, 0, null, null);
    };

    /** Test hook: the user says these words; the recording on now, or the next one, hears them. */
    public static void speak(String words) {
        if (current != null && current.recording) {
            current.hear(words);
        } else {
            said.add(words);
        }
    }

    /** Null when the config is not JSON, as the app expects when it cannot be built. */
    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        try {
            new JSONObject(params);
        } catch (Exception e) {
            return null;
        }
        current = new AIUIAgent();
        current.listener = listener;
        return current;
    }

    public void sendMessage(AIUIMessage msg) {
        switch (msg.msgType) {
            case 7:
                event(4, 0, 0, null, null);
                event(3, 3, 0, null, null);
                break;
            case 22:
                if (recording) {
                    break;
                }
                recording = true;
                event(11, 0, 0, null, null);
                if (said.isEmpty()) {
                    main.postDelayed(noSpeech, NO_SPEECH_MS);
                }
                while (!said.isEmpty()) {
                    hear(said.remove(0));
                }
                break;
            case 23:
                if (recording) {
                    recording = false;
                    main.removeCallbacks(noSpeech);
                    event(12, 0, 0, null, null);
                }
                break;
            case 27:
                if (msg.arg1 == 1) {
                    event(15, 1, 0, null, null);
                    event(15, 5, 0, null, null);
                }
                break;
        }
    }

    public void destroy() {
        main.removeCallbacks(noSpeech);
        recording = false;
        listener = null;
        said.clear();
        if (current == this) {
            current = null;
        }
    }

    private void hear(String words) {
        main.removeCallbacks(noSpeech);
        event(6, 0, 0, null, null);
        event(6, 1, 10, null, null);
        event(6, 2, 0, null, null);
        result("iat", "{\"text\":{\"sn\":1,\"pgs\":\"apd\",\"ws\":[{\"cw\":[{\"w\":"
                + JSONObject.quote(words) + "}]}]}}");
        result("nlp", "{\"intent\":" + intent(words) + "}");
    }

    /** The semantic result: the device skill's intent and slots, rc 4 (not understood) if none fits, {} if no words. */
    private static String intent(String words) {
        Map<String, String[]> slots = new LinkedHashMap<>();
        for (String[] w : WORDS) {
            if (!slots.containsKey(w[0]) && words.contains(w[1])) {
                slots.put(w[0], w);
            }
        }
        String intent = slots.containsKey("time") ? "control_time"
                : slots.containsKey("mode") ? "control_mode"
                : slots.containsKey("level") ? "control_device" : null;
        if (intent == null) {
            return words.trim().isEmpty() ? "{}" : "{\"rc\":4}";
        }
        StringBuilder json = new StringBuilder();
        for (String[] w : slots.values()) {
            if (intent.equals(intentOf(w[0]))) {
                json.append(json.length() == 0 ? "" : ",").append("{\"name\":\"").append(w[0])
                        .append("\",\"value\":\"").append(w[1]).append("\",\"normValue\":\"")
                        .append(w[2]).append("\"}");
            }
        }
        return "{\"rc\":0,\"service\":\"" + SERVICE + "\",\"text\":" + JSONObject.quote(words)
                + ",\"semantic\":[{\"intent\":\"" + intent + "\",\"slots\":[" + json + "]}]}";
    }

    private static String intentOf(String slot) {
        return slot.equals("time") ? "control_time" : slot.equals("mode") ? "control_mode" : "control_device";
    }

    /** A result event: info names the kind and the content id; data holds the UTF-8 JSON under it. */
    private void result(String sub, String content) {
        Bundle data = new Bundle();
        data.putByteArray("0", content.getBytes(StandardCharsets.UTF_8));
        event(1, 0, 0, "{\"data\":[{\"params\":{\"sub\":\"" + sub + "\"},\"content\":[{\"cnt_id\":\"0\"}]}]}", data);
    }

    private void event(int type, int arg1, int arg2, String info, Bundle data) {
        AIUIEvent event = new AIUIEvent(type, arg1, arg2, info, data == null ? new Bundle() : data);
        main.post(() -> {
            if (listener != null) {
                listener.onEvent(event);
            }
        });
    }
}
