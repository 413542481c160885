/*
 * Runs phone verification in two passes chosen by the int extra "flag": 3, the default, and 4.
 * initData loads country names and dial codes into parallel lists and builds a picker from them.
 * Tapping tv_hqyzm checks the number and posts it, with the dial code and flag, to getVerify.
 * Success records codeSentTo and starts a 60-second countdown that keeps tv_hqyzm disabled.
 * Tapping btn needs codeSentTo set and a typed code: with flag 3 the screen replaces itself with a
 * flag 4 copy, and with flag 4 it posts updateMobile and saves the number under "Phone".
 */
package com.admin.eyepatch.ui.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YanZhengShouJiActivity extends BaseActivity {

    private TextView diqu;
    private EditText mobile_et;
    /**
     * Filled in step with phoneList and the picker rows, so one index names the same country in
     * all three.
     */
    private List<String> diquList = new ArrayList<>();
    private List<String> phoneList = new ArrayList<>();
    /**
     * Null until the country request succeeds.
     */
    private OptionPicker picker;
    private TextView tv_hqyzm;
    private String codeSentTo,mobile; // codeSentTo: the number the code went to, null until one is sent
    private EditText verify_et;
    /**
     * Replaced by a new timer on each successful code request.
     */
    private TimeCount time;
    private TextView mobile_qu;
    /**
     * Holds 3 or 4 from the launching intent; it picks the title, the button text and what btn
     * does, and it is sent to getVerify.
     */
    private int flag;


    @Override
    public int setContentView() {
        // A missing extra gives 3, so a plain launch starts the first pass.
        flag = mIntent.getIntExtra("flag", 3);
        title = flag == 3 ? getString(R.string.yan_zheng_shou_ji) : getString(R.string.chong_xin_bang_ding);
        return R.layout.activity_yan_zheng_shou_ji;
    }

    @Override
    public void initView() {
        Button btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
        btn.setText(getString(R.string.xia_yi_bu));
        mobile_qu=findViewById(R.id.mobile_qu);
        mobile_et = findViewById(R.id.mobile);
        diqu = findViewById(R.id.diqu);
        tv_hqyzm = findViewById(R.id.tv_hqyzm);
        tv_hqyzm.setOnClickListener(this);
        verify_et = findViewById(R.id.verify_et);
        // Overwrites the text set above; with flag 4 the button shows the same string as the flag
        // 4 title.
        btn.setText(flag==3?getString(R.string.xia_yi_bu):getString(R.string.chong_xin_bang_ding));

    }

    @Override
    public void initData() {
        getData();

    }

    private void getData() {
        final JSONObject jsonObject = new JSONObject();
        // The body for the country list carries no parameters.
        OkGo.<JSONObject>post("http://api.example/api/user/index")
                .tag("index")
                .execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        List<String> list = new ArrayList<>();
                        JSONObject body = response.body();
                        JSONArray data = body.optJSONArray("data");
                        if (body.optString("code").equals("1")) {
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    // The three adds below come after getJSONObject, so an entry
                                    // that throws is skipped in all lists at once and the indices
                                    // stay aligned.
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    diquList.add(jsonObject.optString("country"));
                                    phoneList.add(jsonObject.optString("phonecode"));
                                    // Row text is the country, three spaces, then the dial code,
                                    // e.g. a country with code 86 reads "name   86".
                                    list.add(jsonObject.optString("country")+"   "+jsonObject.optString("phonecode"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            onOptionPicker(list);
                            // The listener is attached only here because picker is null before
                            // this point; if the request fails, tapping diqu does nothing.
                            diqu.setOnClickListener(v -> picker.show());
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    //调用地区
    public void onOptionPicker(List<String> optionsItems) {
        picker = new OptionPicker(this, optionsItems);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(1.0F);
        picker.setShadowColor(getResources().getColor(R.color.colorPrimary), 100);
        picker.setOffset(5);
        // Preselects the third row when the picker opens.
        picker.setSelectedIndex(2);
        picker.setCycleDisable(true);
        // This overrides the false set above, so touching outside does close the picker.
        picker.setCanceledOnTouchOutside(true);
        picker.setTextSize(14);
        picker.setCancelTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setSubmitTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // index is the row position in the list given to the picker, and it is valid for
                // diquList and phoneList through the alignment kept in getData.
                diqu.setText(diquList.get(index));
                mobile_qu.setText(phoneList.get(index));
            }
        });
    }

    @Override
    public void onCreate() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                // codeSentTo is set only when getVerify answers code "1", so this blocks going on
                // before a code has been sent.
                if (codeSentTo == null || codeSentTo.equals("")) {
                    ToastUtil.showMsg(getString(R.string.qing_xian_huo_qu_yzm));
                    return;
                }
                if (verify_et.getText().toString().isEmpty()) {
                    ToastUtil.showMsg(getString(R.string.yzm_cuo_wu));
                    return;
                }
                // With flag 3 the typed code is only checked for being non-empty; finish and
                // relaunch then swap this screen for a flag 4 instance.
                if (flag==3){
                    finish();
                    mIntent=new Intent();
                    mIntent.setClass(this, YanZhengShouJiActivity.class);
                    mIntent.putExtra("flag", 4);
                    startActivity(mIntent);

                }else if (flag==4){
                    // mobile holds the field text read at the latest tap on tv_hqyzm, not the
                    // field's current text.
                    updateMobile(mobile);
                }

                break;
            case R.id.tv_hqyzm:
                mobile = mobile_et.getText().toString();
                String phonecode = mobile_qu.getText().toString();
                // The format check applies only to dial code "86"; with any other code, e.g. "1",
                // any text goes on to getCode.
                if (!Utils.isMobile(mobile)&&phonecode.equals("86")) {
                    ToastUtil.showMsg(getString(R.string.qing_shu_ru_zheng_que_phone));
                    return;
                }
                getCode();
                break;
        }
    }

    private void updateMobile(String newmobile) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // "0" is sent as uid when no "Userid" is stored.
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
            jsonObject.put("mobile", newmobile);
            jsonObject.put("verify", verify_et.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://api.example/api/user/updateMobile")
                .tag("updateMobile")
                .execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            SharedPreferences.Editor edit = mSharedPreferences.edit();
                            // Written only after the server reports code "1", so prefs keep the
                            // old number on failure.
                            edit.putString("Phone", newmobile);
                            edit.apply();
                            ToastUtil.showMsg(body.optString("message"));
                            finish();
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    private void getCode() {
        // Re-reads both fields so the request uses what is shown at the moment of the tap.
        mobile = mobile_et.getText().toString();
        String phonecode = mobile_qu.getText().toString();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
            jsonObject.put("mobile", mobile);
            jsonObject.put("phonecode", phonecode);
            // Sends the current pass, 3 or 4, with the request.
            jsonObject.put("flag", flag);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://api.example/api/user/getVerify")
                .tag("getVerify")
                .execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            // Records the number the code went to, which lets btn move on.
                            codeSentTo = mobile;
                            ToastUtil.showMsg(body.optString("message"));
                            // 60000 ms in 1000 ms steps gives about 60 ticks.
                            time = new TimeCount(60000, 1000);
                            time.start();
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }


    /**
     * Disables tv_hqyzm while counting and shows the seconds left, then restores its label and
     * enables it again.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_hqyzm.setEnabled(false);
            // Integer division drops the remainder, e.g. 59400 ms shows 59.
            tv_hqyzm.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
        }

        @Override
        public void onFinish() {
            tv_hqyzm.setText("获取验证码");
            tv_hqyzm.setEnabled(true);
        }
    }


}
