/*
 * Collects a feedback message and an optional phone or email contact, checks them in onClick, and
 * posts them through AesStringCallBack along with the stored user id and the app version. On
 * success it clears both fields and opens the detail screen for the id the server returns. The
 * chakan link opens the feedback history list instead. onClick reads et_1 and et_2, which initView
 * assigns.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiActivity extends BaseActivity {


    /**
     * et_1 holds the optional contact and et_2 the message text. Both are emptied after a
     * successful submit.
     */
    private EditText et_1, et_2;

    @Override
    public int setContentView() {
        title = getString(R.string.wen_ti_fan_tui);
        return R.layout.activity_fan_kui;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initView() {
        TextView chakan = findViewById(R.id.chakan);
        chakan.setOnClickListener(this);
        et_1 = findViewById(R.id.et_1);
        et_2 = findViewById(R.id.et_2);
        StateButton btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
    }

    /**
     * The request JSON is handed to AesStringCallBack instead of being set as params, so that
     * callback decides how it reaches the server. If no user id is stored, uid falls back to "0".
     */
    private void feedback(String mobile, String content) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", mSharedPreferences.getString("Userid", "0"));
            object.put("content", content);
            object.put("mobile", mobile);
            // The platform word is joined to the version code with no separator, so a version code
            // of 12 gives "Android12".
            object.put("edition", "Android" + Utils.getVersionCode(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://app-server.example/api/feedback/feedback")
                .tag("feedback")
                .execute(new AesStringCallBack(this, object) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        JSONObject data = body.optJSONObject("data");
                        // optString turns a numeric code into text, so both 1 and "1" in the JSON
                        // count as success.
                        if (body.optString("code").equals("1")) {
                            et_1.setText("");
                            et_2.setText("");
                            ToastUtil.showMsg(getString(R.string.gan_xie_fan_kui));
                            mIntent = new Intent();
                            mIntent.setClass(FanKuiActivity.this, FanKuiXiangQingActivity.class);
                            // The new feedback's id is sent under "feedbackid", the extra that
                            // FanKuiXiangQingActivity reads in onCreate.
                            mIntent.putExtra("feedbackid", data.optInt("id"));
                            startActivity(mIntent);
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });

    }


    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chakan:
                startActivity(new Intent(this, FanKuiJiLuActivity.class));
                break;
            case R.id.btn:
                // All spaces are removed before the emptiness test, so a message made only of
                // spaces is rejected and nothing is sent.
                if (et_2.getText().toString().replace(" ", "").equals("")) {
                    ToastUtil.showMsg(getString(R.string.qing_gao_su_ni_de_xiang_fa));
                    return;
                }
                //验证手机号或邮箱是否符合规则
                if (!et_1.getText().toString().equals("")) {
                    // A non-empty contact must pass either the phone check or the email check. If
                    // it fails both, only a toast is shown and no request is made.
                    if (!Utils.isMobile(et_1.getText().toString())
                            && !Utils.isEmail(et_1.getText().toString())) {
                        ToastUtil.showMsg(getString(R.string.qing_shu_ru_zheng_que_phone));
                    } else {
                        feedback(et_1.getText().toString(), et_2.getText().toString());
                    }
                } else {
                    // An empty contact skips validation and is sent as an empty string.
                    feedback(et_1.getText().toString(), et_2.getText().toString());
                }
                break;
        }
    }
}
