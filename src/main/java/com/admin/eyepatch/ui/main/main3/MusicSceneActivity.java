/*
 * Plays the audio files found on the phone and, while a track plays, streams a level value and a
 * live loudness value to the first connected Bluetooth LE device through LeProxy. onCreate loads
 * the track list and ties a Visualizer to the MediaPlayer's audio session, and each waveform
 * capture becomes a two-digit hex amplitude that is sent together with Globals.s4, or an idle
 * packet when nothing is playing. Globals.X_flag picks between two packet layouts in every send. A
 * TimeCount countdown limits the session: it starts at 15 minutes in initView, can be changed from
 * the time bar or by device data parsed in the broadcast receiver, and when it finishes it pauses
 * playback and zeroes the level. A worker thread refreshes the progress bar and the elapsed time
 * once a second, and onDestroy releases the player and Visualizer and then sends a final idle
 * packet.
 */
package com.admin.eyepatch.ui.main.main3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.ControlService;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.ble.api.DataUtil;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MusicSceneActivity extends BaseActivity {
    private static final String TAG = "MusicSceneActivity";

    private DrawerLayout drawer_layout;
    private ImageView ibPrevious, ibNext, ibPlayOrPause, btnPlayMode, ic_ce_bian;
    private TextView tvMusicTitle, tvMusicDuration, tvMusicCurrentPosition;
    private RecyclerView rv;
    private SeekBar sbMusicProgress, mHotBar1, mTimeBar2;
    private TextView bar1_tv_0, bar1_tv_1, bar1_tv_2, bar1_tv_3, bar1_tv_4, bar1_tv_5,
            bar2_tv_0, bar2_tv_1, bar2_tv_2, bar2_tv_3;

    /**
     * Latest amplitude as a two-digit lowercase hex string. Each waveform capture rewrites it, and
     * it goes into the playing packet next to Globals.s4.
     */
    private String s5 = "02";
    private int jia_re = 0;

    private static final int PLAY_MODE_ORDER = 0;           // 播放模式：顺序
    private static final int PLAY_MODE_RANDOM = 1;          // 播放模式：随机
    private static final int PLAY_MODE_SINGLE = 2;          // 播放模式：单曲
    /**
     * Indexed by playMode, so its order must match the three PLAY_MODE constants.
     */
    public static final int[] PLAY_MODE_IMG = {R.mipmap.ic_xun_huan, R.mipmap.ic_sui_ji, R.mipmap.ic_dan_qu};
    /**
     * Starts at 0 (order). onClick cycles it 0, 1, 2, 0.
     */
    private int playMode;

    private MusicAdapter adapter;

    private int currentMusicIndex = 0;                  // 当前播放的歌曲的索引
    /**
     * In milliseconds. play() seeks here after preparing, so each path that changes track (list
     * tap, previous, next) first sets it to 0.
     */
    private int pausePosition;                          // 音乐暂停的位置
    private UpdateProgressThread updateProgressThread;  // 更新进度的子线程
    /**
     * Set when the receiver is registered, so onDestroy unregisters only once.
     */
    private boolean isRegister;

    /**
     * Formats millisecond values set into the shared date field. The pattern holds minutes and
     * seconds only.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
    private Date date = new Date();

    /**
     * While true, the worker thread's UI runnable leaves the SeekBar alone, so a drag is not
     * overwritten by playback progress.
     */
    private boolean isUserTrackingTouch; // 是否正在手动拖动SeekBar

    /**
     * Lets the first tap on a list item start playback even when it is item 0, which already
     * equals currentMusicIndex.
     */
    private boolean isFirstClickListItem = true;   // 是否第一次点击列表项
    private Random random = new Random();

    private List<Music> musicList;

    private ImageView iv_nao_zhong;

    private MediaPlayer player;
    private Visualizer mVisualizer;
    private LeProxy mLeProxy;

    // 可视化音频
    private Visualizer.OnDataCaptureListener onDataCaptureListener = new Visualizer.OnDataCaptureListener() {
        // Called for each waveform capture. If the player is paused or stopped it sends the idle
        // packet, so the device output stops. Otherwise it sends the level Globals.s4 with the
        // amplitude s5. Any exception while building or sending is swallowed, so a missing device
        // does not stop capture.
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // Example: samples -128, 0, 127 average to 43, num is 43/128 = 0.336, and va is
            // (int)(33.6 + 20) = 53, sent as "35". Because average lies in 0..128, va lies in
            // 20..120.
            double num = average(bytes) / 128.0;
            int va = (int) (num * 100 + 20);
            Log.e(TAG, "onWaveFormDataCapture: " + va);

            s5 = Integer.toHexString(va);
            if (s5.length() == 1) {
                s5 = "0" + s5;
            }
            try {
                if (!player.isPlaying()) {  // 暂停
                    String data = "";
                    if (Globals.X_flag == 1) {
                        data = "AA55F0" + "0000" + "00" + "FF";
                    } else if (Globals.X_flag == 2) {
                        data = "F0" + "0000" + "0000" + "0000";
                    }
                    // Sends to the first device in the connected list only.
                    mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(data), false);
                } else {  // 正常脉冲发送
                    String data = "";
                    if (Globals.X_flag == 1) {
                        data = "AA55F0" + Globals.s4 + s5 + "00" + "FF";
                    } else if (Globals.X_flag == 2) {
                        // The two layouts place s5 and Globals.s4 in opposite order.
                        data = "F0" + s5 + Globals.s4 + "FFFFFFFF";
                    }
                    mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(data), false);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        }
    };

    // 计算平均值
    public static int average(byte[] bytes) {
        // Sums 128 minus each sample's magnitude, so quiet samples near 0 add most. bytes must be
        // non-empty, since an empty array divides by zero below.
        int result = 0;
        for (byte b : bytes) {
            // b的范围是：-128-----127  则128-|b|的范围是：0-----128
            result += 128 - Math.abs(b);
        }
        // Integer division truncates: a sum of 129 over 3 samples gives 43.
        result = result / bytes.length;
        return result;
    }

    private boolean isTimeRun = false;

    @Override
    public int setContentView() {
        // The base class uses the returned layout id. The title field is set here so it is ready
        // before the toolbar is built.
        title = getString(R.string.yin_yue_chang_jing);
        //使整个布局显示的更靠上方 ，避免被状态栏遮住顶部的内容
        View childAt = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // The content view may have no child yet at this point, hence the null check.
        if (childAt != null) {
            childAt.setFitsSystemWindows(true);
        }
        return R.layout.fragment_music_scene;
    }

    @Override
    public void onCreate() {
        Window window = getWindow();
        // Clears the translucent flags so the transparent bar colours set below take effect under
        // a full-screen layout.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(R.color.transparent));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later this replaces the flags set above, leaving only light status
            // bar icons and the full-screen layout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        registerBroadcast();
        mLeProxy = LeProxy.getInstance();
        // musicList must be loaded here, because initView and initData read its size without a
        // null check.
        musicList = getAllMediaList(mContext, "");
        // 播放音乐的可视化音频
        player = new MediaPlayer();
        // The Visualizer listens to this player's audio session, so the player must be created
        // first and the Visualizer released with it in onDestroy.
        mVisualizer = new Visualizer(player.getAudioSessionId());
        // Uses the smallest capture size the device allows. Index 0 of the range is the minimum.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        // Asks for waveform data only, at the highest rate the device supports. The FFT callback
        // stays empty.
        mVisualizer.setDataCaptureListener(onDataCaptureListener, Visualizer.getMaxCaptureRate(), true, false);

        // Finishing a track goes through next(), so the play mode decides what plays after it.
        player.setOnCompletionListener(mp -> next());
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app reach the
     * receiver.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_device");
        intentFilter.addAction("CloseMusicActivity");
        intentFilter.addAction("openShengKongActivity");
        intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        myBroadcastReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(myBroadcastReceiver, intentFilter);
        isRegister = true;
    }

    @Override
    public void setToolBar() {
        super.setToolBar();
        ImageView toolbar_iv = mToolBar.findViewById(R.id.toolbar_iv);
        toolbar_iv.setVisibility(View.VISIBLE);
        toolbar_iv.setImageResource(R.mipmap.ic_help);
        // The help button opens UseHelpActivity with flag set to false.
        toolbar_iv.setOnClickListener(v -> {
            mIntent = new Intent();
            mIntent.putExtra("flag", false);
            mIntent.setClass(getApplicationContext(), UseHelpActivity.class);
            startActivity(mIntent);
        });
    }

    @Override
    public void initView() {
        // 1.findViewById()
        ibPrevious = findViewById(R.id.ibPrevious);
        ibNext = findViewById(R.id.ibNext);
        ibPlayOrPause = findViewById(R.id.ibPlayOrPause);
        tvMusicTitle = findViewById(R.id.tvMusicTitle);
        tvMusicTitle.setSelected(true);//使歌名滚动
        tvMusicDuration = findViewById(R.id.tvMusicDuration);
        tvMusicCurrentPosition = findViewById(R.id.tvMusicCurrentPosition);
        rv = findViewById(R.id.rv);
        btnPlayMode = findViewById(R.id.btnPlayMode);
        sbMusicProgress = findViewById(R.id.sbMusicProgress);

        // 2.设置监听事件
        ibPrevious.setOnClickListener(this);
        ibNext.setOnClickListener(this);
        ibPlayOrPause.setOnClickListener(this);
        btnPlayMode.setOnClickListener(this);

        // 设置SeekBar状态改变监听
        sbMusicProgress.setOnSeekBarChangeListener(new InnerOnSeekBarChangeListener());

        // tv_time must be looked up before any TimeCount starts, because onTick writes to it.
        tv_time = findViewById(R.id.tv_time);

        bar1_tv_0 = findViewById(R.id.bar1_tv_0);
        bar1_tv_1 = findViewById(R.id.bar1_tv_1);
        bar1_tv_2 = findViewById(R.id.bar1_tv_2);
        bar1_tv_3 = findViewById(R.id.bar1_tv_3);
        bar1_tv_4 = findViewById(R.id.bar1_tv_4);
        bar1_tv_5 = findViewById(R.id.bar1_tv_5);

        bar2_tv_0 = findViewById(R.id.bar2_tv_0);
        bar2_tv_1 = findViewById(R.id.bar2_tv_1);
        bar2_tv_2 = findViewById(R.id.bar2_tv_2);
        bar2_tv_3 = findViewById(R.id.bar2_tv_3);

        mHotBar1 = findViewById(R.id.seek_bar_1);
        // Level bar with steps 0 to 5. Moving it shows only the label for the current step.
        mHotBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged also runs for setProgress calls from code, so the labels
                // follow levels read back from the device.
                cleanAllBar1Tv();
                switch (progress) {
                    case 0:
                        bar1_tv_0.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bar1_tv_1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bar1_tv_2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bar1_tv_3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        bar1_tv_4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        bar1_tv_5.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a finished drag changes Globals.s4. setProgress calls from code never reach
                // here, so they move the bar without changing the level sent.
                int i = seekBar.getProgress();
                switch (i) {
                    case 0:
                        Globals.s4 = "00";
                        break;
                    case 1:
                        Globals.s4 = "20";
                        break;
                    case 2:
                        Globals.s4 = "28";
                        break;
                    case 3:
                        Globals.s4 = "3c";
                        break;
                    case 4:
                        Globals.s4 = "50";
                        break;
                    case 5:
                        Globals.s4 = "63";
                        break;
                }
            }
        });

        /*****定时设置*****/

        mTimeBar2 = findViewById(R.id.seek_bar_2);
        // Timer bar: step 0 turns the countdown off, and steps 1, 2 and 3 start fresh 5, 10 and 15
        // minute countdowns.
        mTimeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int p = seekBar.getProgress();
                // Any running countdown is cancelled first, so only one TimeCount ticks at a time.
                if (timeCount != null) {
                    timeCount.cancel();
                }
                switch (p) {
                    case 0:
                        tv_time.setText("00:00:00");
                        isTimeRun = false;
                        // Step 0 turns the timer off. It also resets the level bar and level to 0 and
                        // pauses playback.
                        mHotBar1.setProgress(0);
                        Globals.s4 = "00";
                        if (player.isPlaying()) {
                            pause();
                        }
                        Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
                        break;
                    case 1:
                        isTimeRun = true;
                        // 5 * 1000 * 60 = 300000 ms, ticking each second.
                        timeCount = new TimeCount(5 * 1000 * 60, 1000);
                        timeCount.start();
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        break;
                    case 2:
                        isTimeRun = true;
                        timeCount = new TimeCount(10 * 1000 * 60, 1000);
                        timeCount.start();
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        break;
                    case 3:
                        isTimeRun = true;
                        timeCount = new TimeCount(15 * 1000 * 60, 1000);
                        timeCount.start();
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cleanAllBar2Tv();
                switch (progress) {
                    case 0:
                        bar2_tv_0.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bar2_tv_1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bar2_tv_2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bar2_tv_3.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Shows the first track's title and its MediaStore duration before anything plays. An
        // empty list leaves the labels unchanged.
        if (musicList.size() > 0) {
            tvMusicTitle.setText(musicList.get(0).getTitle());
            date.setTime(musicList.get(0).getDuration());
            tvMusicDuration.setText(sdf.format(date));
        }

        iv_nao_zhong = findViewById(R.id.iv_nao_zhong);
        // The alarm icon starts as on, matching the 15-minute countdown started below.
        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);

        /*****抽屉的设置*****/
        ic_ce_bian = findViewById(R.id.iv_ce_bian);
        drawer_layout = findViewById(R.id.drawer_layout);//抽屉布局
        ic_ce_bian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(GravityCompat.END);
            }
        });

        ImageView iv_fan_hui = findViewById(R.id.iv_fan_hui);
        iv_fan_hui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.closeDrawer(GravityCompat.END);
            }
        });

        //*****抽屉的滑动效果，抽屉滑，大布局 跟着动,X轴方向移动。
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Shifts the side icon's content left as the drawer opens. Example: on a 1080 px wide
            // screen at slideOffset 0.5 it scrolls by -540 px.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // 获取屏幕窗口对象
                WindowManager wm = MusicSceneActivity.this.getWindowManager();
                // 获取当前(手机、平板)的分辨率对象
                DisplayMetrics dm = new DisplayMetrics();
                // 从窗口对象中获取当前(手机、平板)的分辨率
                wm.getDefaultDisplay().getMetrics(dm);
                // 获取宽  Pixels 像素的意思
                int widthPixels = dm.widthPixels;
                //效果用scrollTo     translationX
                ic_ce_bian.scrollTo(-(int) (widthPixels * slideOffset), 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Starts the default 15-minute countdown on entry, replacing any earlier one.
        if (timeCount != null) {
            timeCount.cancel();
        }
        timeCount = new TimeCount(15 * 1000 * 60, 1000);//setProgress(3)
        timeCount.start();
        isTimeRun = true;
        mTimeBar2 = findViewById(R.id.seek_bar_2);
        // Setting step 3 from code only updates the labels and does not restart the countdown,
        // because the timer listener acts on onStopTrackingTouch.
        mTimeBar2.setProgress(3);
        // Passes 900, which equals the 15-minute local countdown in seconds. X_flag chooses which
        // of the two ControlService methods gets it.
        if (Globals.X_flag == 2) {
            ControlService.controlTime2(900);
        } else {
            ControlService.controlTime(900);
        }
    }

    @Override
    public void initData() {
        // 3.RecyclerView绑定数据
        rv.setLayoutManager(new LinearLayoutManager(mContext)); // 设置布局管理器
        // The adapter shares musicList, so item positions are the same indices used by
        // currentMusicIndex.
        adapter = new MusicAdapter(musicList, this);            // 设置适配器
        rv.setAdapter(adapter);

        // 4.设置RecyclerView条目点击事件
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Tapping the current item again does nothing, except on the very first tap. A new
            // item starts from its beginning.
            if (isFirstClickListItem || (position != currentMusicIndex)) {//表示点击了新的条目
                currentMusicIndex = position;
                pausePosition = 0;// 重置当前暂停的位置为0
                play();
                isFirstClickListItem = false;
            }
        });

        // 5.设置RecyclerView条目的子控件的点击事件
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // 如果点击了播放或暂停按钮
            if (view.getId() == R.id.iv_1) {
                // The child play button toggles the current track, whichever row it sits in.
                if (player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });

        // 设置RecyclerView数据为空时 要显示的布局
        adapter.setEmptyView(R.layout.empty_view, rv);

        // An autoPlay extra starts the first track from position 0 at once, when the list is not
        // empty.
        boolean autoPlay = getIntent().getBooleanExtra("autoPlay", false);
        if (autoPlay && musicList.size() > 0) {
            play();
        }
    }

    /**
     * Hides all six labels so the level listener can show exactly one.
     */
    private void cleanAllBar1Tv() {
        bar1_tv_0.setVisibility(View.INVISIBLE);
        bar1_tv_1.setVisibility(View.INVISIBLE);
        bar1_tv_2.setVisibility(View.INVISIBLE);
        bar1_tv_3.setVisibility(View.INVISIBLE);
        bar1_tv_4.setVisibility(View.INVISIBLE);
        bar1_tv_5.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides all four timer labels so the timer listener can show exactly one.
     */
    private void cleanAllBar2Tv() {
        bar2_tv_0.setVisibility(View.INVISIBLE);
        bar2_tv_1.setVisibility(View.INVISIBLE);
        bar2_tv_2.setVisibility(View.INVISIBLE);
        bar2_tv_3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibPrevious:// 上一首
                previous();
                break;
            case R.id.ibNext:    // 下一首
                next();
                break;
            case R.id.ibPlayOrPause:// 播放或暂停
                if (player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            case R.id.btnPlayMode:// 切换播放模式
                // Cycles order to random to single and back, and shows the matching icon.
                playMode = (playMode + 1) % 3;
                btnPlayMode.setImageResource(PLAY_MODE_IMG[playMode]);
                break;
        }
    }


    /**
     * 获取歌曲
     *
     * @param cx        上下文
     * @param selection 查询条件
     */
    public List<Music> getAllMediaList(Context cx, String selection) {

        int id;          //音乐id
        String title;    //音乐标题
        String display_name;//显示名称
        int duration;    //时长
        long size;        //文件大小
        String artist;   //艺术家
        String url;      //文件路径

        List<Music> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Asks MediaStore for audio files, newest first by date added.
            cursor = cx
                    .getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Audio.Media._ID,
                                    MediaStore.Audio.Media.TITLE,
                                    MediaStore.Audio.Media.DISPLAY_NAME,
                                    MediaStore.Audio.Media.DURATION,
                                    MediaStore.Audio.Media.ARTIST,
                                    MediaStore.Audio.Media.DATA,
                                    MediaStore.Audio.Media.SIZE}, selection,
                            null, "date_added DESC");
            // A null cursor, a zero count or any exception each return the list as it stands, so
            // callers always get a non-null list.
            if (cursor == null) {
                Log.d(TAG, "The getMediaList cursor is null.");
                return list;
            }

            int count = cursor.getCount();
            if (count <= 0) {
                Log.d(TAG, "The getMediaList cursor count is 0.");
                return list;
            }
            list = new ArrayList<>();

            while (cursor.moveToNext()) {
                Music m = new Music();
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                m.id = id;
                title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                m.title = title;
                display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                m.display_name = display_name;
                duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                m.duration = duration;
                size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                m.size = size;

                // 不是音乐，跳过本次循环
                if (!checkIsMusic(duration, size)) {
                    continue;
                }

                // Artist and path are read only for rows that pass checkIsMusic.
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                m.artist = artist;
                url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                m.path = url;
                list.add(m);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            // The cursor is closed on every exit, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 判断是音乐的合法性
     */
    public boolean checkIsMusic(int duration, long size) {
        // Rejects rows with no length or no size.
        if (duration <= 0 || size <= 0) {
            return false;
        }

        // Example: 8000 ms gives s = 8, fen = 0, miao = 8, so the row is rejected. 45000 ms gives
        // miao = 45 and is kept. 90000 ms gives fen = 1 and is kept.
        int s = duration / 1000;//总秒数
        int fen = (s / 60) % 60;//分
        int miao = s % 60;//秒

        if (fen > 0 || miao > 10) {
            return true;
        }

        return false;
    }

    /**
     * 启动更新进度的子线程
     */
    private void startUpdateProgressThread() {
        // Starts at most one worker. A second call while one exists does nothing.
        if (updateProgressThread == null) {
            updateProgressThread = new UpdateProgressThread();
            updateProgressThread.setRunning(true);
            updateProgressThread.start();
        }
    }

    /**
     * 停止更新进度的子线程
     */
    private void stopUpdateProgressThread() {
        if (updateProgressThread != null) {
            // The thread sees the flag after its current sleep, so it may run for up to one more
            // second. Clearing the field lets the next start create a new thread.
            updateProgressThread.setRunning(false);
            updateProgressThread = null;
        }
    }

    /**
     * 播放音乐
     */
    private void play() {
        // With no music on the phone there is nothing to play.
        if (musicList.isEmpty()) {
            return;
        }
        try {
            // Starting playback with no timer running starts the default 15-minute countdown, in
            // place of one a device reply may have started.
            if (!isTimeRun) {
                isTimeRun = true;
                if (timeCount != null) {
                    timeCount.cancel();
                }
                timeCount = new TimeCount(15 * 1000 * 60, 1000);
                timeCount.start();
                mTimeBar2.setProgress(3);
                Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
            }
            // Capture is turned back on here because pause() turns it off.
            mVisualizer.setEnabled(true);

            // reset() returns the player to idle, which setDataSource requires, so each play
            // reloads the file even when resuming the same track.
            player.reset();
            player.setDataSource(musicList.get(currentMusicIndex).getPath());
            player.prepare();
            // Resumes at pausePosition. It is 0 for a new track or the value saved by pause or
            // computed by a seek.
            player.seekTo(pausePosition);
            player.start();
            ibPlayOrPause.setImageResource(R.mipmap.paus);//设置ImageView的图片为暂停图标
            tvMusicTitle.setText(musicList.get(currentMusicIndex).getTitle());
            // Takes the duration from the prepared player, not from MediaStore.
            date.setTime(player.getDuration());
            tvMusicDuration.setText(sdf.format(date));
            startUpdateProgressThread();//开启更新进度子线程
            // Marks the playing row and its play state in the list.
            adapter.setSelectitem(currentMusicIndex);//设置当前选中的条目位置
            adapter.setPlay(true);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 暂停播放
     */
    private void pause() {
        // The Visualizer is disabled right after pausing, so no more capture callbacks send
        // packets from this point.
        player.pause();
        mVisualizer.setEnabled(false);

        // Read after pause() so the saved position is where playback stopped.
        pausePosition = player.getCurrentPosition();
        ibPlayOrPause.setImageResource(R.mipmap.play);
        stopUpdateProgressThread();
        adapter.setPlay(false);

        // 发送无输出命令
        new Handler().postDelayed(() -> {
            // Half a second after pausing, the idle packet is sent once more in the layout X_flag
            // selects. Send failures are ignored.
            try {
                if (Globals.X_flag == 1) {
                    mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray("AA55F0" + "0000" + "00" + "FF"), false);
                } else if (Globals.X_flag == 2) {
                    mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray("F0" + "0000" + "0000" + "0000"), false);
                }
            } catch (Exception e) {
            }
        }, 500);
    }

    /**
     * 播放上一首
     */
    private void previous() {
        // Steps back with wrap-around: from index 0 it moves to the last track. With an empty list
        // play() returns at once.
        currentMusicIndex--;
        if (currentMusicIndex < 0) {
            currentMusicIndex = musicList.size() - 1;
        }
        pausePosition = 0;
        play();
    }

    /**
     * 播放下一首
     */
    private void next() {
        if (musicList.isEmpty()) {
            return;
        }
        // PLAY_MODE_SINGLE has no case here, so the index stays the same and the same track
        // restarts from 0.
        switch (playMode) {
            case PLAY_MODE_ORDER:
                // Example: with 5 tracks, index 4 moves to 5 and wraps to 0.
                currentMusicIndex++;
                if (currentMusicIndex >= musicList.size()) {
                    // 播放第1首歌曲
                    currentMusicIndex = 0;
                }
                break;
            case PLAY_MODE_RANDOM:
                // 随机产生一个新的索引
                int newIndex;
                do {
                    // With one track that track repeats. Otherwise a different index is drawn until
                    // it differs.
                    newIndex = random.nextInt(musicList.size());
                } while (musicList.size() > 1 && newIndex == currentMusicIndex); // 保证新的索引不能和曾经的索引重复
                currentMusicIndex = newIndex;
                break;
        }
        pausePosition = 0;
        play();
    }

    // 当前Activity处于栈顶时，
    // 又打开当前Activity，会执行此方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with autoPlay resumes the current track at pausePosition, with no change of
        // track.
        if (intent.getBooleanExtra("autoPlay", false) && (musicList.size() > 0)) {
            play();
        }
    }

    /**
     * 独立的子线程：用于每间隔1秒更新一次UI
     */
    private class UpdateProgressThread extends Thread {
        /**
         * Set from the UI thread and read in run(). Setting it to false ends the loop.
         */
        private boolean isRunning;
        private int progress;
        private String timeString;

        // 每间隔1秒执行一次
        private Runnable runner = new Runnable() {
            @Override
            public void run() {
                //如果不是手动拖动SeekBar，就设置SeekBar当前值
                if (!isUserTrackingTouch) {
                    // progress and timeString are written on the worker thread and shown here on
                    // the UI thread.
                    sbMusicProgress.setProgress(progress);
                }
                //设置播放当前时间
                tvMusicCurrentPosition.setText(timeString);
            }
        };

        public void setRunning(boolean running) {
            isRunning = running;
        }

        @Override
        public void run() {
            // Example: at 30000 ms of a 120000 ms track, progress is 30000 * 100 / 120000 = 25.
            // Nothing is computed while paused, so the bar keeps its last value.
            while (isRunning) {
                //播放器不为空，并且音乐正在播放，才需要更新UI
                if (player != null && player.isPlaying()) {
                    //获取播放的进度(0-100)
                    progress = (player.getCurrentPosition() * 100) / player.getDuration();
                    // 拿到当前时间
                    date.setTime(player.getCurrentPosition());
                    // Uses the same date and sdf fields as play(), which set the duration label.
                    timeString = sdf.format(date);
                    //让主线程去刷新
                    runOnUiThread(runner);
                }

                //每间隔1秒执行一次
                try {
                    // Sets the one-second refresh rate and also how long a stop request can take
                    // to be seen.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * SeekBar拖动监听
     */
    private class InnerOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses the progress updates while the user drags.
            isUserTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = sbMusicProgress.getProgress();
            // Turns the percent back into milliseconds. Example: 25% of 120000 ms gives 30000, and
            // play() then reloads the track and seeks there.
            pausePosition = (player.getDuration() * progress) / 100;
            play(); // 播放拖动后的位置的音乐
            isUserTrackingTouch = false;
        }
    }

    /**
     * 读取脉频
     */
    private void readDeviceLevel() {
        // Moves the level bar to the step matching Globals.s4. A value outside the six known
        // strings leaves the bar where it is. Because the change comes from code, Globals.s4
        // itself is not rewritten.
        switch (Globals.s4) {
            case "00":
                mHotBar1.setProgress(0);
                break;
            case "20":
                mHotBar1.setProgress(1);
                break;
            case "28":
                mHotBar1.setProgress(2);
                break;
            case "3c":
                mHotBar1.setProgress(3);
                break;
            case "50":
                mHotBar1.setProgress(4);
                break;
            case "63":
                mHotBar1.setProgress(5);
                break;

        }
        // Globals.time is used directly as the timer bar step. 0 shows the alarm-off icon and
        // anything else the on icon.
        mTimeBar2.setProgress(Globals.time);
        if (Globals.time == 0) {
            Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
        } else {
            Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the time query and then shows the stored level and time globals each time the
        // screen returns.
        readDeviceTime();
        readDeviceLevel();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and receiver first, so no tick or broadcast runs against the player once
        // it is released below.
        super.onDestroy();
        Globals.mode = 0;
        if (timeCount != null) {
            timeCount.cancel();
        }
        if (isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }
        stopUpdateProgressThread();
        // The player is paused, stopped, reset and released, then set to null. No later code in
        // this class may use it.
        player.pause();
        player.stop();
        player.reset();
        player.release();
        player = null;

        // The Visualizer is disabled and released after the player and set to null.
        mVisualizer.setEnabled(false);
        mVisualizer.release();
        mVisualizer = null;
        // A final idle packet in the X_flag layout is sent to the first connected device. Failures
        // are ignored.
        try {
            String data = "";
            if (Globals.X_flag == 1) {
                data = "AA55F0" + "0000" + "00" + "FF";
            } else if (Globals.X_flag == 2) {
                data = "F0" + "0000" + "0000" + "0000";
            }
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(data), false);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer and consumes the key. Otherwise the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer_layout.isDrawerOpen(GravityCompat.END)) {
                drawer_layout.closeDrawer(GravityCompat.END);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private TextView tv_time;
    /**
     * Holds the one active countdown. Every starter cancels the previous one before replacing it.
     */
    private TimeCount timeCount;

    /**
     * Session countdown that ticks every 1000 ms. It shows the remaining time as hh:mm:ss in
     * tv_time and ends the session when it runs out.
     */
    private class TimeCount extends CountDownTimer {

        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // minutes is the total count of whole minutes, not taken modulo 60. Example: 61000 ms
            // gives hours 0, minutes 1, second 1, shown as "00:01:01".
            long hours = millisUntilFinished / (1000 * 60 * 60);
            long minutes = millisUntilFinished / (1000 * 60);
            long second = ((millisUntilFinished % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
            String hh = "";
            String mm = "";
            String ss = "";

            if (hours < 10) {
                hh = "0" + hours;
            } else {
                hh = hours + "";
            }

            if (minutes < 10) {
                mm = "0" + minutes;
            } else {
                mm = minutes + "";
            }

            if (second < 10) {
                ss = "0" + second;
            } else {
                ss = second + "";
            }
            tv_time.setText(String.format("%s:%s:%s", hh, mm, ss));
        }

        @Override
        public void onFinish() {
            // On expiry a playing track is paused, which also sends the idle packet, and then
            // stopped.
            if (player.isPlaying()) {
                pause();
                player.stop();
            }
            tv_time.setText("00:00:00");
            Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
            // With isTimeRun false, the next play() starts a new 15-minute countdown.
            isTimeRun = false;
            // Both bars and Globals.s4 go back to zero. These setProgress calls come from code, so
            // they only update the labels.
            mHotBar1.setProgress(0);
            Globals.s4 = "00";
            mTimeBar2.setProgress(0);
        }
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    public static final String CloseMusicActivity = "CloseMusicActivity";

    //广播接受者
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Handles device data and control actions. Each close action finishes the activity,
            // and onDestroy then releases everything.
            String action = intent.getAction();
            switch (action) {
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    final byte[] txValue = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    String data = Utils.bytesToHexString(txValue);
                    if (data == null) {
                        break;
                    }
                    // Characters 6 to 10 hold four hex digits of seconds. Example: "012C" is 300
                    // s, which starts a 300000 ms countdown.
                    if (data.startsWith("55AA3F")) {
                        Integer time = Integer.valueOf(data.substring(6, 10), 16);
                        int time_value = time * 1000;
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        // Only 1 to 900 seconds starts a countdown. Any other value leaves the
                        // timer cancelled, shows zero and sets Globals.isNeedSetTime.
                        if (time <= 900 && time > 0) {
                            timeCount = new TimeCount(time_value, 1000);
                            timeCount.start();
                            Globals.isNeedSetTime = false;
                            Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        } else {
                            Globals.isNeedSetTime = true;
                            tv_time.setText("00:00:00");
                        }
                    }
                    // Needs at least 18 hex characters: the level is in characters 12 to 14 and
                    // the seconds in 14 to 18.
                    if (data.startsWith("2F01") && data.length() >= 18) {
                        Log.e(TAG, "2F01: " + data);
                        // Lower-cased so it matches the lowercase level strings such as "3c". The
                        // bar moves, but Globals.s4 stays the same.
                        String y_level = data.substring(12, 14).toLowerCase();
                        switch (y_level) {
                            case "00":
                                mHotBar1.setProgress(0);
                                break;
                            case "20":
                                mHotBar1.setProgress(1);
                                break;
                            case "28":
                                mHotBar1.setProgress(2);
                                break;
                            case "3c":
                                mHotBar1.setProgress(3);
                                break;
                            case "50":
                                mHotBar1.setProgress(4);
                                break;
                            case "63":
                                mHotBar1.setProgress(5);
                                break;

                        }
                        // This countdown is started for any value, with no range check like the
                        // one in the 55AA3F case.
                        Integer time = Integer.valueOf(data.substring(14, 18), 16);
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        int time_value = time * 1000;
                        timeCount = new TimeCount(time_value, 1000);
                        timeCount.start();
                        Globals.isNeedSetTime = false;
                    }
                    break;

                case "close_device":
                    finish();
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    // Only the player is paused, without pause(), so no idle packet is queued
                    // after a disconnect.
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    finish();
                    ToastUtil.showMsg("设备断开!");
                    break;
                case MusicSceneActivity.CloseMusicActivity:
                    finish();
                    break;

                // Pauses through pause(), so the idle packet is sent and the screen stays open.
                case "openShengKongActivity":
                    if (player.isPlaying()) {
                        pause();
                    }
                    break;

            }
        }
    }

    /**
     * 读取时间
     */
    private void readDeviceTime() {
        // Sends a time query in the X_flag layout to the first connected device. Failures,
        // including no device, are ignored.
        try {
            String data = "";
            if (Globals.X_flag == 1) {
                data = "AA55F3000000FF";
            } else if (Globals.X_flag == 2) {
                data = "F201000000000000000000";
            }
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(data), false);
        } catch (Exception e) {
        }
    }

}
