/*
 * Shows shipment tracking for an order. initData posts the orderid extra to the express endpoint.
 * On code "1" the response's data object is stored, and initView fills in the status, the carrier
 * and tracking code, a phone line, the delivery address and the trace list. initView returns at
 * once while data is null.
 */
package com.admin.eyepatch.ui.main.main5;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuLiuActivity extends BaseActivity {

    /**
     * Null until a success response stores its "data" object.
     */
    private JSONObject data;

    @Override
    public void onCreate() {

    }

    @Override
    public int setContentView() {
        title = getString(R.string.cha_kan_wu_liu);
        return R.layout.activity_wu_liu;
    }

    @Override
    public void onClick(View v) {

    }

    private void getData(int orderid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only onSuccess is overridden, so a failed request gets just the callback's own handling.
        OkGo.<JSONObject>post("http://shop.example/api/express/index").tag("express").execute(new AesStringCallBack(WuLiuActivity.this, jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                String code = body.optString("code");
                if (code.equals("1")) {
                    data = body.optJSONObject("data");
                    initView();
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }
        });
    }

    @Override
    public void initView() {
        if (data == null) {
            return;
        }
        TextView tv_1 = findViewById(R.id.tv_1);
        TextView tv_2 = findViewById(R.id.tv_2);
        TextView tv_3 = findViewById(R.id.tv_3);
        TextView tv_4 = findViewById(R.id.tv_4);
        tv_1 .setText(data.optString("status"));
        // e.g. expressCompany "X" and LogisticCode "123" give "X : 123".
        tv_2.setText(String.format("%s : %s", data.optString("expressCompany"),data.optString("LogisticCode")));

        tv_3.setText(String.format(getString(R.string.cha_kan_wu_liu) + " %s", data.optString("expressMobile")));

        JSONObject address = data.optJSONObject("address");
        // Address parts are joined with no separator, e.g. "A", "B", "C", "D" give "ABCD".
        String msg = address.optString("province") +
                address.optString("city") +
                address.optString("area") +
                address.optString("address");
        // Produces "[label]address receiver phone", with single spaces between the three values.
        tv_4.setText(String.format("["+ getString(R.string.shou_huo_di_zhi) +"]%s" + " %s" + " %s", msg, address.optString("revicever"), address.optString("phone")));
        RecyclerView rv = findViewById(R.id.rv);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(this));
        List<JSONObject> list = new ArrayList<>();
        JSONArray traces = data.optJSONArray("Traces");
        // Traces are copied in reverse, so the last array entry is listed first.
        for (int i = traces.length() - 1; i >= 0; i--) {
            list.add(traces.optJSONObject(i));
        }
        rv.setAdapter(new KuaiDiAdapter(list, this));
    }

    @Override
    public void initData() {
        // Falls back to 0 when the intent has no orderid extra.
        int orderid = mIntent.getIntExtra("orderid", 0);
        getData(orderid);
    }
}
