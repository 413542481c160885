/*
 * Phone-number and password login screen. initView wires the buttons and a checkbox that toggles
 * password visibility. onClick validates the input and posts the credentials through
 * AesStringCallBack to the login endpoint behind a loading dialog. On code "1" it stores the
 * returned user fields in the shared "setting" preferences, sets IS_LOGIN, updates the push alias,
 * broadcasts "wx_login_success" and closes. The forgot-password link opens GetVerifyActivity with
 * flag 1.
 */
package com.admin.eyepatch.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends BaseActivity {


    private EditText et_account;
    private EditText et_password;

    @Override
    public int setContentView() {
        // The title is assigned here because BaseActivity reads it in setToolBar, which runs right
        // after setContentView().
        title = "账号登陆";
        return R.layout.activity_account_login;
    }

    @Override
    public void onCreate() {
        // Lets the layout extend under the status bar; this runs in the base class's onCreate
        // hook, before initView.
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_wangji).setOnClickListener(this);
        findViewById(R.id.iv_clean).setOnClickListener(this);
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);

        ((CheckBox) findViewById(R.id.cb_isVisibility)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                et_password.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            } else {
                et_password.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }
            et_password.setSelection(et_password.getText().length());
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order and the first failure shows a toast and stops. An empty
                // account or a password shorter than 6 characters, such as "12345", is rejected;
                // neither field is trimmed, so spaces count.
                if (et_account.length() == 0) {
                    ToastUtil.showMsg(getString(R.string.qing_shu_ru_zheng_que_zhang_hao));
                    return;
                }
                if (et_password.length() < 6) {
                    ToastUtil.showMsg(getString(R.string.mm_bu_zui_shao));
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobile", et_account.getText().toString());
                    jsonObject.put("passwd", et_password.getText().toString());
                    jsonObject.put("isapp", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Created before the request so that onStart and onFinish show and close the same
                // dialog instance.
                Dialog dialog = DialogUtil.createLoadingDialog(this, "正在登陆", null);

                // The "login" tag lets OkGo cancel this request by tag.
                OkGo.<JSONObject>post("http://api.eyepatch.example/api/user/login").tag("login")//
                        .execute(new AesStringCallBack(this, jsonObject) {

                            @Override
                            public JSONObject convertResponse(okhttp3.Response response) throws Throwable {
                                // Holds the worker thread for 500 ms before parsing, so the
                                // result, and the dialog closing, come at least that long after
                                // the response arrives.
                                Thread.sleep(500);
                                return super.convertResponse(response);
                            }

                            @Override
                            public void onStart(com.lzy.okgo.request.base.Request<JSONObject, ? extends com.lzy.okgo.request.base.Request> request) {
                                super.onStart(request);
                                // The dialog is shown when the request starts; onFinish closes it
                                // after both success and failure.
                                DialogUtil.showDialog(dialog);
                            }

                            @Override
                            public void onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
                                JSONObject jsonObject = response.body();
                                // optString turns a numeric code 1 into "1", so either JSON form
                                // of the code matches.
                                if (jsonObject.optString("code").equals("1")) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                                    // "Userid" and "IS_LOGIN" are what MyApplication reads on the
                                    // next start to decide whether to start push and which alias
                                    // to set.
                                    edit.putString("Userid", data.optString("uid"));
                                    edit.putString("id", data.optString("id"));
                                    edit.putString("Tou", data.optString("avatar"));
                                    edit.putString("Name", data.optString("username"));
                                    edit.putString("Phone", data.optString("mobile"));
                                    edit.putString("nickname", data.optString("nickname"));
                                    edit.putBoolean("IS_LOGIN", true);
                                    edit.apply();
                                    // Sets the alias right away so push targets this user without
                                    // waiting for a restart.
                                    JPushInterface.setAlias(AccountLoginActivity.this, 1, data.optString("uid"));
                                    // Local broadcast, so only receivers registered in this app
                                    // process get the login notice.
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("wx_login_success"));
                                    finish();
                                } else {
                                    ToastUtil.showMsg(jsonObject.optString("message"));
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                DialogUtil.closeDialog(dialog, AccountLoginActivity.this);
                            }
                        });
                break;

            case R.id.tv_wangji:
                Intent intent = new Intent();
                // The flag extra tells GetVerifyActivity which flow it was opened for.
                intent.putExtra("flag", 1);
                intent.setClass(this, GetVerifyActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_clean:
                et_account.setText("");
                break;
        }
    }


}
