/*
 * Screen for renaming a device and changing its four-digit password. On start it asks the server
 * for the current password, and a missing one is marked so the old password is not demanded. On
 * save, a non-blank nickname is written into the stored devicesList JSON and announced by local
 * broadcast. A four-character new password is posted to the server, and the screen closes when the
 * server reports success.
 */
package com.admin.eyepatch.ui.main.main3;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDeviceActivity extends BaseActivity {
    private EditText et_1, et_2, et_3;
    /**
     * Device name from the launching intent; used as the device code in requests and to find the
     * stored entry.
     */
    private String name;
    /**
     * Empty until getDevicePasswd answers, so a save before then requires a four-character old
     * password.
     */
    private String oldPassword="";
    @Override
    public int setContentView() {
        title="编辑设备";
        return R.layout.activity_edit_device;
    }

    @Override
    public void onCreate() {
        name=mIntent.getStringExtra("name");
    }

    @Override
    public void initView() {
        TextView tv_1=findViewById(R.id.tv_1);
        tv_1.setText(String.format("设备编号:%s",name));

        et_1=findViewById(R.id.et_1);
        et_2=findViewById(R.id.et_2);
        et_3=findViewById(R.id.et_3);


        StateButton btn=findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = et_1.getText().toString();
                String oldPsd = et_2.getText().toString();
                String newPsd = et_3.getText().toString();


                // Spaces are stripped only for this blank check and the nickname check; the
                // password checks below use raw lengths.
                if (nickName.replace(" ","").length()==0&&oldPsd.replace(" ","").length()==0&&newPsd.replace(" ","").length()==0){
                    ToastUtil.showMsg("没有任何更改");
                    return;
                }
                if (nickName.replace(" ","").length()!=0) {
                    try {
                        // Reads the whole device list from shared preferences, defaulting to an
                        // empty array, so no match just leaves it unchanged.
                        JSONArray jsonArray = new JSONArray(mSharedPreferences.getString("devicesList", (new JSONArray()).toString()));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            // Only the first entry whose name equals the device name is updated;
                            // the break stops the scan.
                            if (item.optString("name").equals(name)) {
                                item.put("nickname", nickName);
                                jsonArray.put(i, item);
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putString("devicesList", jsonArray.toString());
                                editor.apply();
                                // Tells listeners of "addDeviceSuccess" that the stored list
                                // changed.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("addDeviceSuccess"));
                                // With no password input the rename is the whole edit, so the
                                // screen closes now; otherwise the password request closes it on
                                // success.
                                if (oldPsd.length() == 0 && newPsd.length() == 0) {
                                    finish();
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Case trace: old "" and new "1234" posts only when the server reported no
                // password; old "12" and new "1234" shows the wrong-old-password toast.
                if (newPsd.length()==4){
                    if (oldPassword.equals("xxxx")){
                        devicePasswd(name,newPsd);
                    }else {
                        //原密码随请求由服务器校验
                        if (oldPsd.length()==4){
                            devicePasswd(name,newPsd);
                        }else {
                            ToastUtil.showMsg("原密码输入错误，如忘记请联系客服");
                        }
                    }
                }
                // Any old-password input shows a format toast unless both fields hold four
                // characters, e.g. old "123" with new "".
                if (oldPsd.length()!=0){
                    if (!(oldPsd.length()==4&&newPsd.length()==4)){
                        ToastUtil.showMsg("请输入正确的密码");
                    }

                }
            }
        });

    }

    @Override
    public void initData() {
        getDevicePasswd(mIntent.getStringExtra("name"));
    }

    @Override
    public void onClick(View v) {

    }

    private void getDevicePasswd(String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://device-server.example/api/user/getDevicePasswd").tag("sure")
                .execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        // "1" in the body's code marks success; any other code shows the server
                        // message.
                        if (body.optString("code").equals("1")) {
                            JSONObject data = body.optJSONObject("data");
                            //没有data时用xxxx标记，修改时不校验原密码
                            if (data==null){
                                oldPassword="xxxx";
                            }else {
                                // Stored only for comparison with the marker; the entered old
                                // password is what gets sent.
                                oldPassword=data.optString("passwd");
                            }

                        } else {
                            ToastUtil.showMsg(body.optString("message"));

                        }
                    }
                });
    }
    private void devicePasswd(String code,String passwd) {
        // Shown before the request and dismissed in onFinish, which OkGo calls after success or
        // failure.
        final Dialog dialog = DialogUtil.createLoadingDialog(this, "请稍等", null);
        DialogUtil.showDialog(dialog);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("type", 2);
            jsonObject.put("passwd", passwd);
            // Old password is taken from the field at send time, possibly empty when no password
            // was reported.
            jsonObject.put("oldpasswd", et_2.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://device-server.example/api/user/devicePasswd").tag("sure")
                .execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            // Success closes the screen; failure keeps it open with the server
                            // message.
                            finish();
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dialog.dismiss();
                    }
                });
    }
}
