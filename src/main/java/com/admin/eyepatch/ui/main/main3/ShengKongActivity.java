/*
 * Runs a voice assistant screen. It greets with a random sound and chat bubble, records speech
 * through an AIUI agent, shows the live dictation text and speaks replies back. Results arrive in
 * one shared listener, where a semantic result either becomes a spoken answer or, for the
 * JR1.lslr_control service, is parsed into device, mode or timer fields. Those fields are acted on
 * only when the spoken reply finishes playing. At that point they become ControlService calls or a
 * switch to the music scene, chosen by Globals.X_flag and Globals.mode. A local broadcast receiver
 * watches device data, re-sends a timer of 900 when the reported value falls outside 1 to 900, and
 * closes the screen when the device disconnects.
 */
package com.admin.eyepatch.ui.main.main3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.ControlService;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.ble.api.DataUtil;
import com.bumptech.glide.Glide;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one voice session per screen. The agent, the chat list and the last parsed command live in
 * fields shared by the listener callbacks, so each new command overwrites the previous one.
 */
public class ShengKongActivity extends AppCompatActivity {
    private static final String TAG = "ShengKongActivity";
    /**
     * The music, restore and sleep strings equal the normValue values matched in the control_mode
     * branch of the listener.
     */
    public static final String restore_mode = "restore";
    public static final String music_mode = "music";
    public static final String sleep_mode = "sleep";
    public static final String close_mode = "close_mode";
    public static final String close_device = "close_device";
    public static final String refresh_pager = "refresh";

    /**
     * Rows shown by the adapter. Every change here is followed by notifyDataSetChanged and a
     * scroll to the end of the list.
     */
    private List<Msg> msgList;
    private RecyclerView mRecyclerView;
    private ShengKongRecyclerAdapter adapter;
    /**
     * msg and sb hold the utterance being dictated. sb collects the recognized words, and msg is
     * the list row that shows them. For a device command, the same row is later rewritten with the
     * command text.
     */
    private Msg msg;
    private StringBuilder sb;
    /**
     * Set only for a parsed device, mode or timer command. It gates the command dispatch that runs
     * when speech playback completes.
     */
    private boolean isSend = false;
    /**
     * Guards onDestroy so the receiver is unregistered only once, and only if it was registered.
     */
    private boolean isRegister;
    private MyBroadcastReceiver myBroadcastReceiver;
    private AIUIAgent mAIUIAgent = null;
    /**
     * Last state reported by the state event. The value 3 makes startVoiceNlp skip its wake-up
     * message.
     */
    private int mAIUIState = 1;
    private ImageView lslr_iv;
    /**
     * controlIntent through level keep the parsed command until the reply has been spoken.
     * controlIntent picks the dispatch branch, model and level drive device output, modes names
     * the target scene and time holds the timer slot.
     */
    private String controlIntent;
    private String model;
    private int modes;
    private String time;
    private String level;
    private SoundPool soundPool;
    /**
     * Id of the most recently loaded greeting sample. The load listener plays this field, not the
     * sample id it is handed.
     */
    private int startId;
    /**
     * Cleared when recording starts. If it is set when playback completes, recording restarts and
     * no command is dispatched.
     */
    private boolean isGreet;

    private int unrecognizedCount = 0; //无法解析次数

    /**
     * Two greeting sounds. Index 0 pairs with the bubble "在呢。" and index 1 with "你好。".
     */
    private int[] greet = new int[]{R.raw.start_1, R.raw.start_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sheng_kong);
        Utils.changeStatusBarTextColor(this, true);
        registerBroadcast();
        init();
        setToolBar();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isHotWakeup = intent.getBooleanExtra("wakeup", false);
        if (isHotWakeup) {
            //打断当前的语音播报
            AIUIMessage ttsMsg = new AIUIMessage(27, 2, 0, null, null);
            mAIUIAgent.sendMessage(ttsMsg);

            Glide.with(ShengKongActivity.this).load(R.mipmap.lslr_wake).into(lslr_iv);
            int greetIndex = Utils.getNum(greet.length);
            startId = soundPool.load(ShengKongActivity.this, greet[greetIndex], 1);
            // The load listener is replaced on each wake-up. Because it plays startId, a late
            // completion of an earlier load still plays the newest greeting.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    soundPool.play(startId, 1, 1, 1, 0, 1);
                }
            });
            if (greetIndex == 0) {
                msgList.add(new Msg("在呢。", 0));
            } else if (greetIndex == 1) {
                msgList.add(new Msg("你好。", 0));
            }

            adapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(msgList.size());

            // A no-op when the agent already exists. It only matters if the agent was cleared, and
            // if creation fails the screen finishes.
            createAgent();
            new Handler().postDelayed(() -> startVoiceNlp(), 400);
        }
    }

    private void init() {
        // One pool serves the whole screen. It allows up to 5 simultaneous streams with default
        // audio attributes.
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(5);
        builder.setAudioAttributes(new AudioAttributes.Builder().build());
        soundPool = builder.build();
    }

    private void setToolBar() {
        // Does nothing without a toolbar in the layout. The built-in title is blanked so the
        // custom titleText shows, the up arrow finishes the screen, and the help icon opens
        // ShengKongHelpActivity.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            TextView titleTv = findViewById(R.id.titleText);
            titleTv.setText("声控助手");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(v -> finish());
            ImageView iv = toolbar.findViewById(R.id.toolbar_iv);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_help);
            iv.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ShengKongHelpActivity.class);
                startActivity(intent);
            });
        }
    }

    private void registerBroadcast() {
        // Listens for the disconnect and data actions through LocalBroadcastManager, so only
        // senders in this process reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        filter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");

        myBroadcastReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, filter);
        isRegister = true;
    }

    private void initView() {
        // msgList and the adapter are set up before createAgent, so rows added by listener
        // callbacks find them in place.
        lslr_iv = findViewById(R.id.lslr_iv);
        Glide.with(ShengKongActivity.this).load(R.mipmap.lslr_listen).into(lslr_iv);

        mRecyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        msgList = new ArrayList<>();
        adapter = new ShengKongRecyclerAdapter(msgList);
        mRecyclerView.setAdapter(adapter);

        createAgent();

        // The shown greeting is tied to the sound chosen here, as in onNewIntent.
        int greetIndex = Utils.getNum(greet.length);
        startId = soundPool.load(ShengKongActivity.this, greet[greetIndex], 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                soundPool.play(startId, 1, 1, 1, 0, 1);
            }
        });
        if (greetIndex == 0) {
            msgList.add(new Msg("在呢。", 0));
        } else if (greetIndex == 1) {
            msgList.add(new Msg("你好。", 0));
        }

        adapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(msgList.size());

        // Recording starts 500 ms after the greeting is queued. onNewIntent uses 400 ms for the
        // same step.
        new Handler().postDelayed(() -> startVoiceNlp(), 500);
    }

    private void createAgent() {
        // Creates the agent at most once per screen, using parameters read from the asset config
        // and the shared listener.
        if (null == mAIUIAgent) {
            mAIUIAgent = AIUIAgent.createAgent(this, getAIUIParams(), mAIUIListener);
        }

        // A null agent after creation means the agent cannot be used, so the error is logged and
        // the screen closes.
        if (null == mAIUIAgent) {
            Log.e(TAG, "语音助手启动失败，请尝试重新唤醒");
            finish();
        }
    }

    /**
     * 开始录音
     */
    private void startVoiceNlp() {
        if (null == mAIUIAgent) {         //初始化录音之前创建agent
            Log.e(TAG, "AIUIAgent为空，请先创建");
            ToastUtil.showMsg("AIUI语音异常");
            finish();
            return;
        }

        // closeWakeup is broadcast before each recording starts. Its counterpart openWakeup is
        // sent when speech playback starts and in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("closeWakeup"));

        if (3 != this.mAIUIState) {   //唤醒之后不再需要唤醒
            AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
            mAIUIAgent.sendMessage(wakeupMsg);
        }

        // The recording message asks for 16000 Hz audio data. unrecognizedCount restarts at 0
        // whenever recording starts, so only consecutive empty semantic results within one
        // recording run add up.
        AIUIMessage startRecordMsg = new AIUIMessage(22, 0, 0,
                "sample_rate=16000,data_type=audio,pers_param={\"uid\":\"\"},tag=audio-tag",
                null);
        unrecognizedCount = 0;
        mAIUIAgent.sendMessage(startRecordMsg);
    }

    /**
     * 停止录音
     */
    private void stopVoiceNlp() {
        // Called when a semantic result arrives and again on the stop-record event. With no agent
        // there is nothing to stop, so the screen closes.
        if (null == mAIUIAgent) {
            finish();
            return;
        }
        AIUIMessage stopMsg = new AIUIMessage(23, 0, 0, "sample_rate=16000,data_type=audio", null);
        mAIUIAgent.sendMessage(stopMsg);
    }

    /**
     * Routes every agent event by eventType. Device commands are not sent here when they are
     * parsed; they are only stored in fields and sent from the playback-complete case.
     */
    private AIUIListener mAIUIListener = new AIUIListener() {
        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                //唤醒事件
                case 4:
                    Log.e(TAG, "进入识别状态");
                    break;

                //语音活动检测
                case 6:
                    // Only arg1 values 1 and 3 change anything. 1 switches to the listening image,
                    // and 3 shows a toast and closes the screen. The other values are only logged.
                    if (1 == event.arg1) {
                        try {
                            // A Glide failure here is printed and ignored, so a load error cannot
                            // stop event handling.
                            Glide.with(ShengKongActivity.this).load(R.mipmap.lslr_listen).into(lslr_iv);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (0 == event.arg1) {
                        Log.i("ShengKongActivity", "VAD_BOS 0");
                    } else if (2 == event.arg1) {
                        Log.i("ShengKongActivity", "VAD_EOS 2");
                    } else if (3 == event.arg1) {
                        ToastUtil.showMsg("未检测到声音");
                        finish();
                    } else {
                        Log.i("ShengKongActivity", "onEvent: " + event.arg2);
                    }
                    break;

                //识别和语义结果
                case 1: {
                    try {
                        // event.info is JSON whose data[0].content[0].cnt_id names a key into
                        // event.data. The byte array at that key holds the UTF-8 result, and
                        // data[0].params.sub tells dictation from semantics.
                        JSONObject bizParamJson = new JSONObject(event.info);
                        JSONArray data = bizParamJson.getJSONArray("data");
                        JSONObject params = data.getJSONObject(0).getJSONObject("params");
                        JSONArray content = data.getJSONObject(0).getJSONArray("content");

                        if (content.getJSONObject(0).has("cnt_id")) {
                            String cnt_id = content.getJSONObject(0).getString("cnt_id");

                            String cntStr = new String(event.data.getByteArray(cnt_id), "utf-8");

                            // Empty result text closes the screen rather than leaving an empty
                            // bubble.
                            if (TextUtils.isEmpty(cntStr)) {
                                finish();
                                return;
                            }

                            // 结果类型：iat 为听写，nlp 为语义
                            String sub = params.optString("sub");
                            if ("iat".equals(sub)) {
                                JSONObject jsonObj = new JSONObject(cntStr);
                                Log.e(TAG, "iat: " + jsonObj);
                                JSONObject text = jsonObj.optJSONObject("text");

                                // sn equal to 1 starts a new utterance with a fresh builder and a
                                // new type-1 row. Later chunks keep appending to the same sb and
                                // msg.
                                if (text.optInt("sn") == 1) {
                                    sb = new StringBuilder();
                                    msg = new Msg(sb.toString(), 1);
                                    msgList.add(msg);
                                }

                                String pgs = text.optString("pgs");
                                JSONArray ws = text.optJSONArray("ws");
                                // "apd" appends the first word of the first ws entry. "rpl"
                                // rebuilds sb from the first word of every ws entry. Example: sn 1
                                // with apd "打开" shows "打开", then sn 2 with apd "加热" shows "打开加热".
                                if (pgs.equals("apd")) {
                                    String w = ws.optJSONObject(0).optJSONArray("cw").optJSONObject(0).optString("w");
                                    sb.append(w);
                                }
                                if (pgs.equals("rpl")) {
                                    sb = new StringBuilder();
                                    for (int i = 0; i < ws.length(); i++) {
                                        String w = ws.optJSONObject(i).optJSONArray("cw").optJSONObject(0).optString("w");
                                        sb.append(w);
                                    }
                                }
                                msg.setContent(sb.toString());
                                // Removing the last row and adding msg back keeps the dictation
                                // row at the end of the list. This relies on msg being the last
                                // row.
                                msgList.remove(msgList.size() - 1);
                                msgList.add(msg);

                                adapter.notifyDataSetChanged();
                                mRecyclerView.smoothScrollToPosition(msgList.size());
                            }

                            if ("nlp".equals(sub)) {
                                // Recording is stopped as soon as a semantic result arrives,
                                // before it is parsed.
                                stopVoiceNlp();

                                JSONObject nlp = new JSONObject(cntStr);
                                // The intent field is itself a JSON string and is parsed a second
                                // time. An empty object counts as unrecognized. The first one is
                                // dropped silently, and the second in a row shows a toast and
                                // closes the screen.
                                String semantic = nlp.optString("intent");

                                JSONObject jsonObject = new JSONObject(semantic);
                                Log.e(TAG, "解析得到语义结果" + semantic);

                                if (jsonObject.length() <= 0) {
                                    unrecognizedCount++;
                                    if (unrecognizedCount >= 2) {
                                        ToastUtil.showMsg("无法识别到语音指令");
                                        finish();
                                    }
                                    // This break leaves the event switch, so nothing is spoken for
                                    // an empty semantic result.
                                    break;
                                }

                                String response = "";
                                // Only a device command of this result is run after its reply.
                                isSend = false;
                                // An rc other than 0 falls to the else branch at the end and is
                                // answered with a random Globals.NoAnswer reply.
                                int rc = jsonObject.optInt("rc");
                                if (rc == 0) {
                                    String service = jsonObject.optString("service");
                                    switch (service) {
                                        case "weather":
                                            // Weather and joke replies are built by JsonFactory
                                            // from the whole semantic string.
                                            response = JsonFactory.getWeatherJson(semantic);
                                            break;
                                        case "joke":
                                            response = JsonFactory.getJokeJson(semantic);
                                            break;
                                        case "JR1.lslr_control":
                                            LeProxy instance = LeProxy.getInstance();
                                            // A command needs at least one connected device.
                                            // Without one, the reply asks the user to connect and
                                            // isSend stays false, so nothing is dispatched later.
                                            if (instance.getConnectedDevices().size() <= 0) {
                                                response = "请先连接蓝牙设备。";
                                                isSend = false;
                                                break;
                                            }
                                            // Only the first semantic entry is read. Its intent
                                            // selects the command kind and is kept in
                                            // controlIntent for the dispatch at playback end.
                                            JSONArray semanticArray = new JSONObject(semantic).optJSONArray("semantic");
                                            JSONObject semanticJson = semanticArray.optJSONObject(0);
                                            String intent = semanticJson.optString("intent");
                                            controlIntent = intent;
                                            switch (intent) {
                                                case "control_device":
                                                    // The spoken reply starts as a random entry of
                                                    // Globals.Answer. Only level_0 replaces it with a
                                                    // fixed closing reply.
                                                    String reply = Globals.Answer[Utils.getNum(Globals.Answer.length)];
                                                    JSONArray slots1 = semanticJson.optJSONArray("slots");
                                                    for (int i = 0; i < slots1.length(); i++) {
                                                        JSONObject slot = slots1.optJSONObject(i);
                                                        if (slot.optString("name").equals("model")) {
                                                            model = slot.optString("normValue");
                                                        }
                                                        if (slot.optString("name").equals("level")) {
                                                            String levels = slot.optString("normValue");
                                                            // Maps each level slot to the string stored in
                                                            // Globals.s4 or s5 and to the displayed level word.
                                                            // A level value not listed leaves level and response
                                                            // unchanged.
                                                            switch (levels) {
                                                                case "level_0":
                                                                    level = "00";
                                                                    reply = "好的，已关闭。";
                                                                    response = "关闭";
                                                                    break;
                                                                case "level_1":
                                                                    level = "20";
                                                                    response = "一档。";
                                                                    break;
                                                                case "level_2":
                                                                    level = "28";
                                                                    response = "二档。";
                                                                    break;
                                                                case "level_3":
                                                                    level = "3c";
                                                                    response = "三档。";
                                                                    break;
                                                                case "level_4":
                                                                    level = "50";
                                                                    response = "四档。";
                                                                    break;
                                                                case "level_5":
                                                                    level = "63";
                                                                    response = "五档。";
                                                                    break;
                                                            }
                                                        }
                                                    }

                                                    // target starts as the dictated text and keeps it
                                                    // for a model value none of the cases below match.
                                                    String target = sb.toString();
                                                    switch (model) {
                                                        case "hot": // gen-2 heat is its second byte: s5, but s4 in the music scene
                                                            if (Globals.X_flag == 2 && Globals.mode != 1) {
                                                                Globals.s5 = level;
                                                            } else {
                                                                Globals.s4 = level;
                                                            }
                                                            target = "加热";
                                                            break;
                                                        // For shock the byte choice is the reverse of hot:
                                                        // X_flag 2 writes s4, and any other X_flag writes
                                                        // s5.
                                                        case "shock":
                                                            if (Globals.X_flag == 2) {
                                                                Globals.s4 = level;
                                                            } else {
                                                                Globals.s5 = level;
                                                            }
                                                            target = "震动";
                                                            break;
                                                        case "hot_shock":
                                                            // hot_shock writes the same level to both bytes,
                                                            // whatever the device or mode.
                                                            Globals.s4 = level;
                                                            Globals.s5 = level;
                                                            target = "加热和震动";
                                                            break;
                                                    }

                                                    isSend = true;
                                                    // The displayed text puts the level word first only
                                                    // when closing. Example: hot with level_3 shows
                                                    // "加热三档。", while hot with level_0 shows "关闭加热。" and
                                                    // speaks "好的，已关闭。".
                                                    if (level.equals("00")) {
                                                        msg.setContent(response + target + "。");
                                                    } else {
                                                        msg.setContent(target + response);
                                                    }
                                                    msgList.remove(msgList.size() - 1);
                                                    msgList.add(msg);
                                                    adapter.notifyDataSetChanged();
                                                    mRecyclerView.smoothScrollToPosition(msgList.size());
                                                    // 展示的是指令内容，播报的是应答语
                                                    response = reply;
                                                    break;
                                                case "control_mode":
                                                    // Reads the mode slot into modes: music is 1,
                                                    // restore is 4 and sleep is 3. An unlisted mode
                                                    // leaves modes and the empty response as they were,
                                                    // but isSend is still set.
                                                    JSONArray slots2 = semanticJson.optJSONArray("slots");
                                                    String mode = "";
                                                    for (int i = 0; i < slots2.length(); i++) {
                                                        JSONObject slot = slots2.optJSONObject(i);
                                                        if (slot.optString("name").equals("mode")) {
                                                            mode = slot.optString("normValue");
                                                        }
                                                    }
                                                    switch (mode) {
                                                        case "music":
                                                            response = "好的，设置音乐模式。";
                                                            modes = 1;
                                                            break;
                                                        case "restore":
                                                            response = "好的，设置恢复模式。";
                                                            modes = 4;
                                                            break;
                                                        case "sleep":
                                                            response = "好的，设置睡眠模式。";
                                                            modes = 3;
                                                            break;
                                                    }
                                                    isSend = true;
                                                    break;
                                                case "control_time":
                                                    response = "好的，定时成功。";
                                                    // time is cleared before the slots are scanned, so a
                                                    // result without a time slot cannot reuse the
                                                    // previous timer.
                                                    time = "";
                                                    JSONArray slots = semanticJson.optJSONArray("slots");
                                                    for (int i = 0; i < slots.length(); i++) {
                                                        JSONObject slot = slots.optJSONObject(i);
                                                        if (slot.optString("name").equals("time")) {
                                                            time = slot.optString("normValue");
                                                        }
                                                    }
                                                    isSend = true;
                                                    break;
                                            }
                                    }

                                    // For the three handled services the response is spoken as
                                    // built, even when empty. Other services fall back to
                                    // JsonFactory.getDefaultJson, then to a random
                                    // Globals.NoAnswer entry.
                                    if (service.equals("joke") || service.equals("weather")
                                            || service.equals("JR1.lslr_control")) {
                                        records(response);
                                    } else {
                                        if (response.equals("")) {
                                            response = JsonFactory.getDefaultJson(semantic);
                                            if (response.equals("")) {
                                                response = Globals.NoAnswer[Utils.getNum(Globals.NoAnswer.length)];
                                            }
                                        }
                                        records(response);
                                    }
                                } else {
                                    response = Globals.NoAnswer[Utils.getNum(Globals.NoAnswer.length)];
                                    records(response);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure is only printed. No reply is spoken and no command is
                        // stored for that result.
                        e.printStackTrace();
                    }
                }
                break;

                //错误事件：AIUI错误或者网络错误
                case 2: {
                    // Agent or network errors close the screen. A new wake-up is needed to start
                    // again.
                    ToastUtil.showMsg("语音助手错误，请尝试重新唤醒。");
                    finish();
                }
                break;

                //开始录音
                case 11: {
                    isGreet = false;
                }
                break;

                //停止录音
                case 12: {
                    Log.e(TAG, "已停止录音");
                    // The stop-record event sends a stop message back to the agent through
                    // stopVoiceNlp.
                    stopVoiceNlp();
                }
                break;

                //连接事件，判断AIUI服务是否连接成功
                case 13: {
                    // Only logged. No request waits on this event.
                    Log.e(TAG, "已连接服务器");
                }
                break;

                //与服务器断开连接
                case 14: {
                    ToastUtil.showMsg("与服务器断连");
                    finish();
                }
                break;

                //tts事件
                case 15: {
                    switch (event.arg1) {
                        //开始播放
                        case 1:
                            Log.e(TAG, "开始播放");
                            Glide.with(ShengKongActivity.this).load(R.mipmap.lslr_speak).into(lslr_iv);
                            // Sent at the start of every spoken reply, pairing with closeWakeup
                            // from startVoiceNlp.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("openWakeup"));
                            break;
                        //暂停播放
                        case 2:
                            Log.i(TAG, "暂停播放");
                            break;
                        //恢复播放
                        case 3:
                            Log.i(TAG, "恢复播放");
                            break;
                        //播放完成
                        case 5: {
                            // The parsed command runs here, after the reply has been fully spoken,
                            // so the device changes only after the user hears the answer.
                            Glide.with(getApplicationContext()).load(R.mipmap.lslr_wait).into(lslr_iv);
                            Log.e(TAG, "播放完成");
                            if (isGreet) {
                                startVoiceNlp();
                                break;
                            }
                            // Both isSend and a stored controlIntent are required. An intent
                            // outside the three listed cases sends nothing.
                            if (isSend && controlIntent != null) {
                                switch (controlIntent) {
                                    case "control_device":
                                        switch (model) {
                                            case "hot_shock":
                                                // Closing both outputs skips the timed commands and
                                                // the time read. It closes the music scene if it is
                                                // active, then sends the close call matching X_flag
                                                // 1 or 2.
                                                if (level.equals("00")) {
                                                    if (Globals.mode == 1) {
                                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("CloseMusicActivity"));
                                                    }
                                                    if (Globals.X_flag == 1) {
                                                        ControlService.closeDevice();
                                                    } else if (Globals.X_flag == 2) {
                                                        ControlService.closeDevice2();
                                                    }
                                                    break;
                                                }
                                                // In music mode the scene is closed and Globals.mode
                                                // is left at 1. In any other mode Globals.mode is
                                                // reset to 0. In all cases the control call matching
                                                // X_flag runs 500 ms later.
                                                if (Globals.mode == 1) {
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("CloseMusicActivity"));
                                                    if (Globals.X_flag == 1) {
                                                        new Handler().postDelayed(ControlService::controlDevice, 500);
                                                    } else if (Globals.X_flag == 2) {
                                                        new Handler().postDelayed(ControlService::controlDevice2, 500);
                                                    }
                                                } else if (Globals.mode == 3) {
                                                    Globals.mode = 0;
                                                    if (Globals.X_flag == 1) {
                                                        new Handler().postDelayed(ControlService::controlDevice, 500);
                                                    } else if (Globals.X_flag == 2) {
                                                        new Handler().postDelayed(ControlService::controlDevice2, 500);
                                                    }
                                                } else {
                                                    Globals.mode = 0;
                                                    if (Globals.X_flag == 1) {
                                                        new Handler().postDelayed(ControlService::controlDevice, 500);
                                                    } else if (Globals.X_flag == 2) {
                                                        new Handler().postDelayed(ControlService::controlDevice2, 500);
                                                    }
                                                }
                                                // A time read is posted with the same 500 ms delay
                                                // as the control call. Its reply comes back through
                                                // the receiver, which may re-send a 900 timer.
                                                if (Globals.X_flag == 1) {
                                                    new Handler().postDelayed(() -> readDeviceTime(), 500);
                                                } else if (Globals.X_flag == 2) {
                                                    new Handler().postDelayed(() -> readDeviceTime2(), 500);
                                                }
                                                break;
                                            case "shock":
                                                // shock follows the same mode and device rules as
                                                // the non-zero hot_shock case, including the delayed
                                                // time read.
                                                if (Globals.mode == 1) {
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("CloseMusicActivity"));
                                                    if (Globals.X_flag == 1) {
                                                        new Handler().postDelayed(ControlService::controlDevice, 500);
                                                    } else if (Globals.X_flag == 2) {
                                                        new Handler().postDelayed(ControlService::controlDevice2, 500);
                                                    }
                                                } else if (Globals.mode == 3) {
                                                    Globals.mode = 0;
                                                    if (Globals.X_flag == 1) {
                                                        new Handler().postDelayed(ControlService::controlDevice, 500);
                                                    } else if (Globals.X_flag == 2) {
                                                        new Handler().postDelayed(ControlService::controlDevice2, 500);
                                                    }
                                                } else {
                                                    Globals.mode = 0;
                                                    if (Globals.X_flag == 1) {
                                                        new Handler().postDelayed(ControlService::controlDevice, 500);
                                                    } else if (Globals.X_flag == 2) {
                                                        new Handler().postDelayed(ControlService::controlDevice2, 500);
                                                    }
                                                }
                                                if (Globals.X_flag == 1) {
                                                    new Handler().postDelayed(() -> readDeviceTime(), 500);
                                                } else if (Globals.X_flag == 2) {
                                                    new Handler().postDelayed(() -> readDeviceTime2(), 500);
                                                }
                                                break;
                                            case "hot":
                                                // In music mode, hot reopens MusicSceneActivity with
                                                // autoPlay and closes this screen instead of sending
                                                // a device command. Otherwise it sends the control
                                                // call only, with no mode reset and no time read.
                                                if (Globals.mode == 1) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(getApplicationContext(), MusicSceneActivity.class);
                                                    intent.putExtra("autoPlay", true);
                                                    startActivity(intent);

                                                    finish();
                                                } else {
                                                    if (Globals.X_flag == 1) {
                                                        new Handler().postDelayed(ControlService::controlDevice, 500);
                                                    } else if (Globals.X_flag == 2) {
                                                        new Handler().postDelayed(ControlService::controlDevice2, 500);
                                                    }
                                                }
                                                break;
                                        }
                                        break;
                                    case "control_mode":
                                        // Asking for the mode already active returns from onEvent
                                        // at once for modes other than music. For music the code
                                        // falls through and reopens the scene.
                                        if (Globals.mode == modes) {
                                            if (Globals.mode == 1) {

                                            } else {
                                                return;
                                            }
                                        }
                                        // Leaving music or custom mode closes that scene's screen
                                        // through a local broadcast before the new mode is
                                        // applied.
                                        if (Globals.mode == 1 && modes != 1) {
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("CloseMusicActivity"));
                                        }
                                        if (Globals.mode == 2 && modes != 2) {
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("CloseCustomActivity"));
                                        }
                                        // Sleep (3) and restore (4) first close the current mode.
                                        // The close call uses the X_flag 2 variant only for X_flag
                                        // 2 and the plain one otherwise. They then record the
                                        // mode, clear isNeedSetTime, and send controlMode for
                                        // X_flag 1 or 2 after 500 ms.
                                        if (modes == 3) {
                                            if (Globals.X_flag == 2) {
                                                ControlService.closeMode2();
                                            } else {
                                                ControlService.closeMode();
                                            }
                                            Globals.mode = 3;
                                            Globals.isNeedSetTime = false;
                                            if (Globals.X_flag == 1) {
                                                new Handler().postDelayed(() -> ControlService.controlMode(3), 500);
                                            } else if (Globals.X_flag == 2) {
                                                new Handler().postDelayed(() -> ControlService.controlMode2(3), 500);
                                            }
                                        } else if (modes == 4) {
                                            if (Globals.X_flag == 2) {
                                                ControlService.closeMode2();
                                            } else {
                                                ControlService.closeMode();
                                            }
                                            Globals.mode = 4;
                                            Globals.isNeedSetTime = false;
                                            if (Globals.X_flag == 1) {
                                                new Handler().postDelayed(() -> ControlService.controlMode(4), 500);
                                            } else if (Globals.X_flag == 2) {
                                                new Handler().postDelayed(() -> ControlService.controlMode2(4), 500);
                                            }
                                        } else if (modes == 1) {
                                            // Music mode sends no mode command. After closing the
                                            // current mode, it hands control to MusicSceneActivity
                                            // with autoPlay and closes this screen.
                                            if (Globals.X_flag == 2) {
                                                ControlService.closeMode2();
                                            } else {
                                                ControlService.closeMode();
                                            }
                                            Globals.mode = 1;
                                            Globals.isNeedSetTime = false;
                                            Intent intent = new Intent();
                                            intent.setClass(getApplicationContext(), MusicSceneActivity.class);
                                            intent.putExtra("autoPlay", true);
                                            startActivity(intent);

                                            finish();
                                        }
                                        break;
                                    case "control_time":
                                        // In music mode the scene is reopened and finish is
                                        // requested. finish does not return, so the timer below is
                                        // still sent.
                                        if (Globals.mode == 1) {
                                            Intent intent = new Intent();
                                            intent.setClass(getApplicationContext(), MusicSceneActivity.class);
                                            intent.putExtra("autoPlay", true);
                                            startActivity(intent);

                                            finish();
                                        }
                                        // Time slots map to seconds: time5 is 300, time10 is 600,
                                        // time15 is 900. An unknown or missing slot sends
                                        // nothing.
                                        switch (time) {
                                            case "time5":
                                                if (Globals.X_flag == 1) {
                                                    ControlService.controlTime(300);
                                                } else if (Globals.X_flag == 2) {
                                                    ControlService.controlTime2(300);
                                                }
                                                break;
                                            case "time10":
                                                if (Globals.X_flag == 1) {
                                                    ControlService.controlTime(600);
                                                } else if (Globals.X_flag == 2) {
                                                    ControlService.controlTime2(600);
                                                }
                                                break;
                                            case "time15":
                                                if (Globals.X_flag == 1) {
                                                    ControlService.controlTime(900);
                                                } else if (Globals.X_flag == 2) {
                                                    ControlService.controlTime2(900);
                                                }
                                                break;
                                        }
                                        break;
                                }
                            }
                        }
                        break;
                    }
                }
                break;

                case 3: {    // 状态事件
                    // Stores the reported state for startVoiceNlp. The three branches below take
                    // no action.
                    mAIUIState = event.arg1;
                    if (1 == mAIUIState) {

                    } else if (2 == mAIUIState) {

                    } else if (3 == mAIUIState) {

                    }
                }
                break;

                //命令执行结果
                case 8: {
                    // Only two command results are handled. arg1 13 with sync_dtype 3 logs success
                    // or the error code in arg2, and arg1 24 with sync_dtype 4 shows the event's
                    // result string as a toast.
                    if (13 == event.arg1) {
                        int dtype = event.data.getInt("sync_dtype", -1);
                        int retCode = event.arg2;
                        if (dtype == 3) {
                            if (0 == retCode) {
                                Log.e(TAG, "上传成功");
                            } else {
                                Log.e(TAG, "上传失败，错误码：" + retCode);
                            }
                        }
                    } else if (24 == event.arg1) {
                        int dtype = event.data.getInt("sync_dtype", -1);
                        if (4 == dtype) {
                            String result = event.data.getString("result");
                            ToastUtil.showMsg(result);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Adds the reply as a type-0 row, the type also used for greetings, then sends the same text
     * to the agent for speech. Any later reply-related step waits for the playback events this
     * triggers.
     */
    private void records(String result) {
        msgList.add(new Msg(result, 0));
        adapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(msgList.size());
        try {
            //文本转语音，将文本发送给AIUI合成。
            byte[] textData = result.getBytes("utf-8");
            // Speech is synthesized with the named voice and engine at speed, pitch and volume 50.
            // The agent is used without a null check here.
            AIUIMessage ttsMsg = new AIUIMessage(27, 1,
                    0, "vcn=x_chongchong,engine_type=xtts,speed=50,pitch=50,volume=50", textData);
            mAIUIAgent.sendMessage(ttsMsg);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取配置文件
     *
     * @return String
     */
    private String getAIUIParams() {
        // Reads the whole asset into a buffer sized by available(), parses it as JSON and
        // re-serializes it. Any exception leaves params as the empty string, which is still passed
        // to createAgent.
        String params = "";
        AssetManager assetManager = getResources().getAssets();
        try {
            InputStream ins;
            ins = assetManager.open("cfg/aiui_phone.cfg");
            byte[] buffer = new byte[ins.available()];

            ins.read(buffer);
            ins.close();

            params = new String(buffer);
            JSONObject fileData = new JSONObject(params);
            params = fileData.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    private void readDeviceTime() {
        // Sends a fixed byte frame to the first connected device. With no connected device, get(0)
        // throws, and the exception is only printed.
        try {
            LeProxy instance = LeProxy.getInstance();
            instance.send(instance.getConnectedDevices().get(0).getAddress(),
                    DataUtil.hexToByteArray("AA55F3000000FF"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readDeviceTime2() {
        // Same pattern as readDeviceTime, with the frame used for X_flag 2 devices. Failures are
        // printed only.
        try {
            LeProxy instance = LeProxy.getInstance();
            instance.send(instance.getConnectedDevices().get(0).getAddress(),
                    DataUtil.hexToByteArray("F201000000000000000000"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the agent, then re-enables wake-up with openWakeup, which
        // mirrors the closeWakeup sent before recording.
        super.onDestroy();
        if (isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }
        if (null != mAIUIAgent) {
            mAIUIAgent.destroy();
            mAIUIAgent = null;
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("openWakeup"));
    }

    /**
     * Handles device traffic for this screen only while it is registered, between onCreate and
     * onDestroy.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    // Works on the uppercase-or-lowercase hex form that Utils.bytesToHexString
                    // returns. The prefix checks below compare against uppercase text.
                    String value = Utils.bytesToHexString(intent.getByteArrayExtra(".LeProxy.EXTRA_DATA"));
                    if (value == null) {
                        return;
                    }
                    if (value.startsWith("55AA3F")) {
                        // Four hex digits after the 6-character prefix are read as the remaining
                        // time. Example: "55AA3F0384…" gives 0x0384, which is 900 and is kept. A
                        // value of 0 or above 900 triggers controlTime(900), unless both s4 and s5
                        // are "00".
                        Integer time = Integer.valueOf(value.substring(6, 10), 16);
                        if (time > 900 || time <= 0) {
                            if (Globals.s4.equals("00") && Globals.s5.equals("00")) {

                            } else {
                                ControlService.controlTime(900);
                                Globals.time = 3;
                            }
                        }
                    }

                    // The length check keeps substring(14, 18) in range. The same 1 to 900 rule
                    // applies, but the re-send uses controlTime2. Globals.time is set to 3 in both
                    // cases.
                    if (value.startsWith("2F01") && value.length() >= 18) {
                        Log.e(TAG, "2F01: " + value);
                        Integer remaining = Integer.valueOf(value.substring(14, 18), 16);
                        if (remaining > 900 || remaining <= 0) {
                            if (Globals.s4.equals("00") && Globals.s5.equals("00")) {

                            } else {
                                ControlService.controlTime2(900);
                                Globals.time = 3;
                            }
                        }
                    }
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    // On disconnect the shared mode and both output bytes are reset to their idle
                    // values before the screen closes, so later screens do not act on stale state.
                    Globals.mode = 0;
                    Globals.s4 = "00";
                    Globals.s5 = "00";
                    finish();
                    break;
            }
        }
    }
}
