/*
 * First step of three flows chosen by the intent extra "flag": 0 registers an account, 1 is the
 * forgotten-password flow and 3 changes the password. The flag sets the title, the button label
 * and whether the hint is shown. As on the bind screen, a country and dialing-code list is loaded
 * into a picker. The button checks the number, then asks the server to send a code, passing along
 * the flag. On success it hands the flag, number and dialing code to AnQuanRenZhengActivity and
 * closes itself, so the back key does not return here.
 */
package com.admin.eyepatch.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.main5.WebViewActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyActivity extends BaseActivity {
    private int flag;
    private TextView mobile_qu;
    private EditText mobile;
    private TextView diqu;

    private OptionPicker picker;

    private List<String> diquList = new ArrayList<>();
    private List<String> phoneList = new ArrayList<>();

    @Override
    public int setContentView() {
        // Read here, before initView runs, because the title and the layout choices depend on it;
        // a missing extra means 0.
        flag = mIntent.getIntExtra("flag",0);
        // Any flag other than 0, 1 or 3 leaves title as it was.
        if (flag == 0){
            title = getString(R.string.zhu_ce_zhang_hao);
        }else if (flag==1){
            title = getString(R.string.wangji);
        }else if (flag ==3){
            title = getString(R.string.xiu_gai_mi_ma);
        }
        return R.layout.activity_get_verify;
    }

    @Override
    public void onCreate() { // 内容布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void initView() {
        Button btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
        // Only registration shows the send-code label; every other flag shows the next-step
        // string.
        if (flag ==0){
            btn.setText("发送验证码");
        }else {
            btn.setText(getString(R.string.xia_yi_bu));
        }

        mobile_qu = findViewById(R.id.mobile_qu);
        mobile = findViewById(R.id.mobile);
        diqu = findViewById(R.id.diqu);
        findViewById(R.id.iv_clean).setOnClickListener(this);
        findViewById(R.id.hint).setVisibility(flag == 0? View.VISIBLE : View.GONE);

        findViewById(R.id.xie_yi).setOnClickListener(view -> {
            // Replaces the mIntent field that flag was read from; flag is already copied to a
            // field, so the rest of the screen is unaffected.
            mIntent = new Intent();
            mIntent.setClass(this, WebViewActivity.class);
            mIntent.putExtra("webUrl","http://app.example/mobile/login/registxieyi");
            mIntent.putExtra("title","用户协议");
            startActivity(mIntent);
        });
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {

        JSONObject jsonObject = new JSONObject();

        OkGo.<JSONObject>post("http://app.example/api/user/index")
                .tag("index")
                .execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        List<String> strings = new ArrayList<>();
                        JSONObject body = response.body();
                        JSONArray data = body.optJSONArray("data");
                        // Code "1" is success; each item adds to diquList, phoneList and the
                        // display list together, keeping the indices aligned.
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
                            // Clicking the area row works only once the list has loaded and picker
                            // exists.
                            diqu.setOnClickListener(view -> picker.show());
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    public void onOptionPicker(List<String> optionsItems) {
        picker = new OptionPicker(this, optionsItems);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(1.0F);
        picker.setShadowColor(getResources().getColor(R.color.colorPrimary), 100);
        picker.setOffset(5);
        // Preselects the third row.
        picker.setSelectedIndex(2);
        picker.setCycleDisable(true);
        picker.setCanceledOnTouchOutside(true);
        picker.setTextSize(14);
        picker.setCancelTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setSubmitTextColor(getResources().getColor(R.color.colorPrimary));
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // Uses the picked index to set the country name and its dialing code from the
                // parallel lists.
                diqu.setText(diquList.get(index));
                mobile_qu.setText(phoneList.get(index));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                String mobile1 = mobile.getText().toString();
                String phonecode = mobile_qu.getText().toString();
                // For password change the number must equal the stored "Phone"; with none stored
                // the default "" rejects any non-empty input, and this returns before the format
                // check.
                if (flag ==3 ){
                    if (!mobile1.equals(mSharedPreferences.getString("Phone",""))){
                        ToastUtil.showMsg("请输入当前登陆的手机号");
                        return;
                    }
                }
                // The format check applies only to dialing code "86"; other codes pass any text.
                if (phonecode.equals("86") && !Utils.isMobile(mobile1)){
                    ToastUtil.showMsg(getString(R.string.qing_shu_ru_zheng_que));
                }else {
                    getVerify(mobile1,phonecode);
                }
                break;
            case R.id.iv_clean:
                mobile.setText("");
                break;
        }
    }

    private void getVerify(String mobile,String phonecode) {

        JSONObject jsonObject = new JSONObject();
        try {
            // uid falls back to "" here, unlike "0" on the bind screen.
            jsonObject.put("uid",mSharedPreferences.getString("Userid",""));
            jsonObject.put("mobile",mobile);
            jsonObject.put("phonecode",phonecode);
            jsonObject.put("flag",flag);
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
                            // The next screen gets everything it needs through extras.
                            Intent intent = new Intent(GetVerifyActivity.this,AnQuanRenZhengActivity.class);
                            intent.putExtra("flag",flag);
                            intent.putExtra("mobile",mobile);
                            intent.putExtra("phonecode",phonecode);
                            startActivity(intent);
                            finish();
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

}
