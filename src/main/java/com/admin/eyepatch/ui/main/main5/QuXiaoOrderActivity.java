/*
 * Cancels one order with a typed reason: the order id comes from the "orderid" extra, 0 if absent,
 * and the id and reason are posted together. On code "1" the screen closes and an "updata" local
 * broadcast is sent; any other code shows the server's message.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QuXiaoOrderActivity extends BaseActivity {
    @Override
    public void onCreate() {

    }

    @Override
    public int setContentView() {
        title = getString(R.string.qu_xiao_ding_dan);
        return R.layout.activity_qu_xiao_order;
    }

    @Override
    public void initView() {
        EditText et = findViewById(R.id.et);
        findViewById(R.id.btn).setOnClickListener(v -> {
            // Only a fully empty reason is refused; a reason of spaces is sent.
            if (et.getText().toString().equals("")){
                ToastUtil.showMsg(getString(R.string.qing_tian_xie_yuan_yin));
                return;
            }
            cancel(mIntent.getIntExtra("orderid",0),et.getText().toString());
        });
    }

    private void cancel(int orderid,String reason) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid",orderid);
            jsonObject.put("reason",reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://shop-api.example/api/order/cancel").tag("cancel1").execute(new AesStringCallBack(this,jsonObject){
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                if (body.optString("code").equals("1")){
                    // finish() only schedules the close, so the broadcast below still goes out.
                    finish();

                    LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(getApplicationContext());
                    localBroadcastManager.sendBroadcast(new Intent("updata"));
                }else {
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

    }

}
