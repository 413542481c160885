/*
 * Verification step that finishes either registration (flag 0) or a password change (flag 1),
 * using the mobile and phonecode extras from the launching intent. initView adapts the hints and
 * button text to the flag and starts a 60-second countdown that keeps the resend link disabled.
 * Tapping the link requests a new code and restarts the countdown on success. The confirm button
 * validates the code and both password fields, posts to "create" or "changePasswd", and on code
 * "1" opens QueRenActivity with the same flag and closes.
 */
package com.admin.eyepatch.ui.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AnQuanRenZhengActivity extends BaseActivity {

    private EditText et_1;
    private EditText et_2;

    /**
     * Started in initView and again after each accepted resend; its ticks drive the resend link's
     * text and enabled state.
     */
    private CountDownTimer time;
    private EditText et_yzm;
    private TextView tv_hqyzm;

    private String mobile;
    private String phonecode;
    /**
     * Defaults to 0 when the extra is missing, which selects registration.
     */
    private int flag;

    @Override
    public int setContentView() {
        title = getString(R.string.an_quan_ren_zheng);
        return R.layout.activity_an_quan_ren_zheng;
    }

    @Override
    public void onCreate() {
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);

        // Extras are read in this hook because it runs before initView, which depends on flag.
        mIntent = getIntent();
        flag = mIntent.getIntExtra("flag", 0);
        mobile = mIntent.getStringExtra("mobile");
        phonecode = mIntent.getStringExtra("phonecode");
    }

    @Override
    public void initView() {
        tv_hqyzm = findViewById(R.id.tv_hqyzm);
        tv_hqyzm.setOnClickListener(this);
        Button button = findViewById(R.id.btn_next);
        button.setOnClickListener(this);
        et_yzm = findViewById(R.id.et_yzm);
        et_1 = findViewById(R.id.et_1);
        et_2 = findViewById(R.id.et_2);

        // Only flag 1 changes the hints, but the button text below treats any non-zero flag as a
        // change. For example, flag 2 would get the change-button text with the default hints.
        if (flag == 1) {
            et_1.setHint(R.string.shu_ru_xin_mm);
            et_2.setHint(R.string.shu_ru_mm2);
        }

        button.setText(getString(flag == 0 ? R.string.que_ren_zhu_ce : R.string.que_ren_xiu_gai));
        // The countdown starts as soon as the screen opens, so the resend link stays disabled for
        // the first 60 seconds.
        time = new TimeCount(60000, 1000);
        time.start();

        findViewById(R.id.iv_clean1).setOnClickListener(this);
        findViewById(R.id.iv_clean2).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hqyzm:
                getCode(mobile, phonecode);
                break;
            case R.id.btn_next:
                String s_1 = et_1.getText().toString();
                String s_2 = et_2.getText().toString();
                String editIdentifyingCode = et_yzm.getText().toString();

                // Checks run in order: code, then empty password, then length, then mismatch. The
                // first failure shows a toast and stops, so a 5-character password reports the
                // length error before any mismatch is checked.
                if (editIdentifyingCode.isEmpty()) {
                    ToastUtil.showMsg(getString(R.string.yzm_cuo_wu));
                    return;
                }

                if (s_1.length() == 0) {
                    ToastUtil.showMsg(getString(R.string.mm_bu_neng_wei_kong));
                    return;
                }

                if (s_1.length() < 6) {
                    ToastUtil.showMsg(getString(R.string.mm_bu_zui_shao));
                    return;
                }
                if (!s_1.equals(s_2)) {
                    ToastUtil.showMsg(getString(R.string.liang_ci_shu_ru_bu));
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    // Reads the mobile again from the intent; it is the same value as the mobile
                    // field loaded in onCreate.
                    jsonObject.put("mobile", mIntent.getStringExtra("mobile"));

                    jsonObject.put("passwd", s_1);
                    jsonObject.put("verify", editIdentifyingCode);
                    jsonObject.put("isapp", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The flag picks the endpoint: 0 posts to ".../user/create", any other value to
                // ".../user/changePasswd".
                OkGo.<JSONObject>post("http://api.eyepatch.example/api/user/" + (flag == 0 ? "create" : "changePasswd"))//
                        .execute(new AesStringCallBack(this, jsonObject) {

                            @Override
                            public void onSuccess(Response<JSONObject> response) {
                                JSONObject jsonObject = response.body();
                                if (jsonObject.optString("code").equals("1")) {
                                    // The same flag goes on to QueRenActivity, and the server
                                    // message is still toasted after finish().
                                    startActivity(new Intent(AnQuanRenZhengActivity.this, QueRenActivity.class).putExtra("flag", flag));
                                    finish();
                                    ToastUtil.showMsg(jsonObject.optString("message"));
                                } else {
                                    ToastUtil.showMsg(jsonObject.optString("message"));
                                }
                            }
                        });

                break;
            case R.id.iv_clean1:
                et_1.setText("");

                break;
            case R.id.iv_clean2:
                et_2.setText("");
                break;
        }
    }


    //获取验证码
    private void getCode(String mobile, String phonecode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("phonecode", phonecode);
            jsonObject.put("flag", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://api.eyepatch.example/api/user/getVerify")//
                .execute(new AesStringCallBack(this, jsonObject) {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject jsonObject = response.body();

                        if (jsonObject.optString("code").equals("1")) {
                            ToastUtil.showMsg(jsonObject.optString("message"));
                            // The countdown restarts from 60 s only when the server accepts the
                            // request, so a failed send leaves the link as it was.
                            time.start();
                        } else {
                            ToastUtil.showMsg(jsonObject.optString("message"));
                        }
                    }
                });
    }

    /**
     * Inner, non-static class so that its callbacks can update tv_hqyzm directly.
     */
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the link once the full 60 s have passed.
            tv_hqyzm.setText("获取验证码");
            tv_hqyzm.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_hqyzm.setEnabled(false);
            // Integer division truncates the seconds: 42,900 ms left shows 42, and the link stays
            // disabled on every tick.
            tv_hqyzm.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
        }
    }
}
