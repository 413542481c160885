/*
 * Lets a signed-in user bind a new phone number: it loads countries and dialing codes from the
 * server into a picker, asks the server to send a verification code to the typed number, then
 * submits that number with the typed code. getData fills two parallel lists that the picker
 * listener indexes into. A successful getCode records where the code went and starts a 60-second
 * countdown that locks the resend button. The next button calls updateMobile only after a code was
 * requested and at least four characters are typed. On success the number is saved under "Phone",
 * the push alias is set again from "Userid", and the screen closes.
 */
package com.admin.eyepatch.ui.login;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.qqtheme.framework.picker.OptionPicker;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BangDingShouJiActivity extends BaseActivity {
    private TextView tv_hqyzm;
    private TimeCount time;
    private TextView mobile_qu;
    private TextView diqu;
    private EditText mobile;
    private EditText et_yzm;

    private String codeSentTo; // the number the code went to, null until one is sent
    /**
     * Number read from the box when the code was requested; it is what updateMobile submits, and
     * it is not re-read if the box is edited afterwards.
     */
    private String phone;

    private OptionPicker picker;

    /**
     * diquList and phoneList are filled in step from the same JSON items, so index i in each, and
     * in the picker's display list, refer to one country.
     */
    private List<String> diquList = new ArrayList<>();
    private List<String> phoneList = new ArrayList<>();

    @Override
    public int setContentView() {
        title = "绑定手机号";
        return R.layout.activity_bang_ding_shou_ji;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {
        tv_hqyzm = findViewById(R.id.tv_hqyzm);
        tv_hqyzm.setOnClickListener(this);

        Button btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);

        mobile_qu = findViewById(R.id.mobile_qu);
        mobile = findViewById(R.id.mobile);
        et_yzm = findViewById(R.id.et_yzm);
        // Counts 60000 ms in 1000 ms ticks, so the button label counts down in whole seconds from
        // about 60 until onFinish restores it.
        time = new TimeCount(60000,1000);

        diqu = findViewById(R.id.diqu);
    }

    @Override
    public void initData() {
        getData();
    }

    /**
     * Builds the country picker from the "country   phonecode" strings; of the two
     * setCanceledOnTouchOutside calls, the later one with true is the one in effect.
     */
    public void onOptionPicker(List<String> optionsItems) {
        picker = new OptionPicker(this, optionsItems);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(1.0F);
        picker.setShadowColor(getResources().getColor(R.color.colorPrimary), 100);
        picker.setOffset(5);
        // Preselects the third row of the list.
        picker.setSelectedIndex(2);
        picker.setCycleDisable(true);
        picker.setCanceledOnTouchOutside(true);
        picker.setTextSize(14);
        picker.setCancelTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setSubmitTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // The picked index maps back into the parallel lists, which stay aligned because a
                // bad item throws before any of the three adds.
                diqu.setText(diquList.get(index));
                mobile_qu.setText(phoneList.get(index));
            }
        });
    }

    private void getData() {
        JSONObject jsonObject = new JSONObject();
        OkGo.<JSONObject>post("http://app.example/api/user/index")
                .tag("index")
                .execute(new AesStringCallBack(this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        List<String> strings = new ArrayList<>();
                        JSONObject body = response.body();
                        JSONArray data = body.optJSONArray("data");
                        // Only code "1" counts as success; the data array is read beforehand but
                        // only used inside this branch.
                        if (body.optString("code").equals("1")){
                            for (int i=0 ; i < data.length() ; i++){
                                try {
                                    JSONObject item = data.getJSONObject(i);
                                    diquList.add(item.optString("country"));
                                    phoneList.add(item.optString("phonecode"));
                                    strings.add(item.optString("country")+"   "+item.optString("phonecode"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            onOptionPicker(strings);
                            // The area row becomes clickable only after the list has loaded, so
                            // picker is already built when show() runs.
                            diqu.setOnClickListener(view -> picker.show());

                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // codeSentTo is set only by a successful getCode, so this blocks submitting before
                // any code was sent.
                if (codeSentTo ==null){
                    ToastUtil.showMsg("请先获取验证码");
                }else {
                    // Local length check only: "123" is rejected here, while anything of four or
                    // more characters goes to the server to be checked.
                    if (et_yzm.getText().toString().length()<4){
                        ToastUtil.showMsg("请输入正确的验证码");
                    }else {
                        updateMobile(phone);
                    }
                }

                break;
            case R.id.tv_hqyzm:
                String phonecode = mobile_qu.getText().toString();
                // The number format is checked only for dialing code "86"; with any other code,
                // such as "1", any text is accepted and sent.
                if (!Utils.isMobile(mobile.getText().toString()) && phonecode.equals("86")){
                    ToastUtil.showMsg("请输入正确的手机号");
                }else {
                    phone = mobile.getText().toString();
                    getCode(phone,phonecode);
                }
                break;
        }
    }

    private void getCode(String mobile,String phonecode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile",mobile);
            jsonObject.put("phonecode",phonecode);
            // Sends a fixed flag of 2, whereas GetVerifyActivity sends its own intent flag to the
            // same endpoint.
            jsonObject.put("flag",2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://app.example/api/user/getVerify")
                .tag("getVerify")
                .execute(new AesStringCallBack(this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();

                        if (body.optString("code").equals("1")){
                            // Recorded only once the server reports success, which is also when
                            // the countdown starts.
                            codeSentTo = mobile;
                            ToastUtil.showMsg(body.optString("message"));
                            time.start();
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    private void updateMobile(String mobile) {

        JSONObject jsonObject = new JSONObject();
        try {
            // Falls back to "0" when no "Userid" is stored.
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
            jsonObject.put("mobile", mobile);
            jsonObject.put("verify", et_yzm.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://app.example/api/user/updateMobile")
                .tag("updateMobile")
                .execute(new AesStringCallBack(this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            // Stores the new number so that later screens reading "Phone", such as
                            // the flag-3 check in GetVerifyActivity, see it.
                            editor.putString("Phone", mobile);
                            editor.apply();

                            // Sets the push alias to the stored user id, with sequence number 1.
                            JPushInterface.setAlias(BangDingShouJiActivity.this, 1, mSharedPreferences.getString("Userid", "0"));
                            ToastUtil.showMsg(body.optString("message"));
                            finish();
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }

                    }
                });
    }



    /**
     * Drives the resend button: it stays disabled while ticking and is enabled again only when the
     * count ends.
     */
    private class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_hqyzm.setEnabled(false);
            tv_hqyzm.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
        }

        @Override
        public void onFinish() {
            tv_hqyzm.setText("获取验证码");
            tv_hqyzm.setEnabled(true);

        }
    }
}
