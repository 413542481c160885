/*
 * Holds app-wide constants and mutable static state that any class can reach without an instance.
 * This includes the API base URL, string keys for stored settings and user fields, device list
 * markers, level codes, canned reply texts, and the current mode and timer flags. Fields that are
 * not final can be changed by any caller at any time, so their values depend on the order in which
 * code writes them. Nothing here synchronizes access to them.
 */
package com.admin.eyepatch.util;

public class Globals {
    //全局Url
    public static final String Url = "http://eyecare.example/api/";

    //获取用户时间
    public static String user_time;

    //判断第一次登陆的boolean
    public static final String IS_FIRST_LOGIN = "is_First_login";
    //用于判断是否是微信第一次登陆
    public static final String WX_LOGIN = "WX_LOGIN";


    //设备列表标记
    public static final String MODE_f0 = "AA55F0";
    /**
     * All six markers share the same first five characters and differ only in the last one.
     */
    public static final String MODE_f1 = "AA55F1";
    public static final String MODE_f2 = "AA55F2";
    public static final String MODE_f3 = "AA55F3";
    public static final String MODE_f4 = "AA55F4";
    public static final String MODE_f5 = "AA55F5";

    //获取设备列表的Key
    public static final String DEVICELIST_KEY = "devicesList";
    //用于判断是否登陆的boolean
    public static final String IS_LOGIN = "IS_LOGIN";
    //用于判断是否使用过定时器的boolean
    public static final String USE_RECORD = "use_record";
    //用于判断是否绑定微信的boolean
    public static final String WX_BANG_DING = "WX_BANG_DING";
    public static final String WX_BANG_DING_SUCCESS = "WX_BANG_DING_SUCCESS";
    //商城推送提醒的key
    public static final String SWITCH_SHOP_TUI = "switch_shop_tui";
    //设置提醒声音的key
    public static final String SWITCH_VOICE = "switch_voice";
    //设备离线提醒
    public static final String SWITCH_device_TUI = "switch_device_tui";
    //用于获取用户设置的保存时间key
    public static final String USE_RECORD_TIME = "use_record_time";
    //默认的模式key
    public static final String default_model = "default_model";
    /**
     * Like default_model, the value equals the field name, so the stored key matches the
     * identifier.
     */
    public static final String default_time = "default_time";
    //获取自定义模式的key
    public static final String use_custom_model = "use_custom_model";
    //自定义模式的存储
    public static final String SP_customModel = "sp_customModel";

    /**
     * Nickname and ID hold lowercase values that differ from their field names, so the stored key
     * is the string value, not the identifier.
     */
    public static final String Phone = "Phone";
    public static final String Name = "Name";
    public static final String Nickname = "nickname";
    public static final String Userid = "Userid";
    public static final String ID = "id";
    public static final String Tou = "Tou";

    public static final String LSLR = "setting";
    public static final String CaoGao = "CaoGao";

    //是否允许控制的标记
    public static final String Is_HuLue = "Is_HuLue";
    public static final String AUTO_UPDATA = "auto_updata";

    /**
     * These arrays are not final, so their elements or the whole array can be replaced at run
     * time.
     */
    public static String[] Answer = {"没问题", "帮您设置好了", "调好了", "好的"
    };
    public static String[] NoAnswer = {"抱歉，人家还不懂你的意思", "这个我还不会，不过我还会慢慢学习"};

    public static int X_flag = 0; //波形数据的Flag

    /**
     * As a static final String this is a compile-time constant and is inlined into every class
     * that reads it.
     */
    public static final String Rsa_Public_Key =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz7Dj3rVjqrE2iTBLp0vKXDg9mGcuOwAiurRMfmkBQC7rlaQoidEmSjt7oB+wml0orUxS0rPCQptP35J0wdRHoi+5t5KMfzLcquskSRsq8ugXq8IloZ6GgH/Pp6obFYiryl2E1A/hU+66NNOilm6YFWjGh2zCeRS+sratqAlRCWZRmqsV+Hm6X+dUGp/+j7r6S48Rs8ljYA8wRP/N2LR7fGFjBJNi1BezrV+pW1kXbiIY2XaBlVst59h2/X4+E7kI1vi5YfbK5RdxQlQv97DtC7rOuCpbABX8OWDwnKbp7zC/65ND9P1gJpSxVj2xJqB0qdiqQduSCbyt+PNp/Pe+WQIDAQAB";

    public static boolean sendDingShi = false;
    /**
     * Level codes are two-character hex strings rising from 00 to 63 and kept as text. Because 3c
     * is lowercase, a string comparison against uppercase input would not match.
     */
    public static final String level_0 = "00"; //电流-级别0
    public static final String level_1 = "20"; //电流-级别1
    public static final String level_2 = "28"; //电流-级别2
    public static final String level_3 = "3c"; //电流-级别3
    public static final String level_4 = "50"; //电流-级别4
    public static final String level_5 = "63"; //电流-级别5
    /**
     * These start equal to level_0 and, unlike the level constants, can be reassigned.
     */
    public static String s4 = "00"; //模式-级别4
    public static String s5 = "00"; //模式-级别5

    public static final int mode_no = 0; //无模式
    public static final int mode_music = 1; //音乐模式
    public static final int mode_custom = 2; //自定义模式
    public static final int mode_sleep = 3; //睡眠模式
    public static final int mode_restore = 4; //恢复模式
    public static final int mode_use_custom = 5;  //使用自定义模式页
    public static final int mode_refu = 6; //热敷模式

    public static int time = 0; //保存的时间

    /**
     * Starts at mode_no, so no mode counts as active until code assigns one of the ids 1 to 6.
     */
    public static int mode = mode_no; //判断当前模式

    public static boolean isNeedSetTime = false;  //是否设置了定时时间

    /**
     * Language and country default to Chinese and can be reassigned globally.
     */
    public static String Langae = "zh";
    public static String Country = "cn";

    /**
     * The two update flags start opposite: the personal-info flag is already set, the cart flag is
     * not.
     */
    public static boolean updata_gwc = false;  //更新购物车控制
    public static boolean updata_grxx = true; //更新个人信息控制

    public static int num_1 = 0;
    public static int num_2 = 0;
    public static int num_3 = 0;
    public static int num_4 = 0;

    //客服界面链接
    public static final String keFuUrl = "http://chat.eyecare.example/chat?locale=zh-cn";

    /**
     * Being a compile-time constant, a change here reaches callers only after they are recompiled.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
