/*
 * Shows the details of one refund, for the order id passed in the launching intent. initData posts
 * that id to the refund-detail endpoint through AesStringCallBack. On code "1" the response's data
 * object is stored in the data field, and initView runs again to fill the text views, the goods
 * list and a three-column grid of refund images. While data is still null, initView only looks up
 * the error view and returns. A failed request shows the error view, and its reload text sends the
 * same request again.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.PhotoViewActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiKuanDetailsActivity extends BaseActivity {

    /**
     * Holds the "data" object of the last successful detail response, and stays null until then;
     * initView reads every value from it.
     */
    private JSONObject data;
    private LinearLayout error_view;

    @Override
    public void onCreate() {

    }

    @Override
    public int setContentView() {
        title = getString(R.string.tui_kuan_xiang_qing);
        return R.layout.activity_tui_kuan_details;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        error_view = findViewById(R.id.error_view);
        // Stops before any value is read while no response has arrived. error_view is assigned
        // first so that onSuccess and onError can still toggle it.
        if (data == null) return;
        TextView tv_1 = findViewById(R.id.tv_1);
        TextView tv_2 = findViewById(R.id.tv_2);
        TextView tv_3 = findViewById(R.id.tv_3);
        TextView tv_4 = findViewById(R.id.tv_4);
        TextView tv_5 = findViewById(R.id.tv_5);
        TextView tv_6 = findViewById(R.id.tv_6);
        TextView tv_7 = findViewById(R.id.tv_7);
        TextView tv_8 = findViewById(R.id.tv_8);
        tv_1.setText(data.optString("typeName"));
        // The date in tv_2 depends on type: -1 shows refundtime and 1 shows refundendtime. Any
        // other value, including a missing key (which optInt reads as 0), shows finishtime.
        if (data.optInt("type") == -1) {
            tv_2.setText(data.optString("refundtime"));
        } else if (data.optInt("type") == 1) {
            tv_2.setText(data.optString("refundendtime"));
        } else {
            tv_2.setText(data.optString("finishtime"));

        }
        tv_3.setText(String.format("￥%s", data.optString("allprice")));
        RecyclerView rv1 = findViewById(R.id.rv1);
        // Nested scrolling is off so the list lays out in full inside the NestedScrollView and
        // moves with the page instead of scrolling on its own.
        rv1.setNestedScrollingEnabled(false);
        rv1.setLayoutManager(new LinearLayoutManager(this));
        List<JSONObject> list1 = new ArrayList<>();
        JSONArray goods = data.optJSONArray("goods");
        // Copies each goods entry into a plain list for OrderItemAdapter; the loop reads the
        // response's "goods" array directly.
        for (int i = 0; i < goods.length(); i++) {
            list1.add(goods.optJSONObject(i));
        }
        OrderItemAdapter adapter1 = new OrderItemAdapter(list1);
        rv1.setAdapter(adapter1);
        // Each label is built by appending " %s" to a localized string and formatting the value
        // into it, e.g. label "X" with ordersn "123" gives "X 123".
        tv_4.setText(String.format(getString(R.string.order_num) + " %s", data.optString("ordersn")));
        tv_5.setText(String.format(getString(R.string.shen_qing_shi_jian) + " %s", data.optString("refundtime")));
        tv_6.setText(String.format(getString(R.string.tui_kuan_yuan_yin) + " %s", data.optString("refund_excuse")));
        tv_7.setText(String.format(getString(R.string.tui_kuan_shuo_ming) + " %s", data.optString("refund_reason")));
        RecyclerView rv2 = findViewById(R.id.rv2);
        rv2.setNestedScrollingEnabled(false);
        // Refund images are laid out three per row.
        rv2.setLayoutManager(new GridLayoutManager(this, 3));
        ArrayList<String> list2 = new ArrayList<>();
        JSONArray refund_img = data.optJSONArray("refund_img");
        for (int i = 0; i < refund_img.length(); i++) {
            list2.add(refund_img.optString(i));
        }
        TuiKuanAdapter adapter2 = new TuiKuanAdapter(list2, false);
        rv2.setAdapter(adapter2);
        // Only taps on the iv child open the viewer. The whole image list and the tapped position
        // are passed, so the viewer starts on that image and can page through the rest.
        adapter2.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv) {
                Intent intent = new Intent();
                intent.setClass(this, PhotoViewActivity.class);
                intent.putStringArrayListExtra("image", list2);
                intent.putExtra("position", position);
                startActivity(intent);

            }
        });
        StateButton btn2 = findViewById(R.id.btn2);
        // Opens the customer-service chat page in WebViewActivity, which reads the "title" and
        // "webUrl" extras set here.
        btn2.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("title", getString(R.string.zai_xian_ke_fu));
            intent.putExtra("webUrl", "http://chat.shop.example/chat?locale=zh-cn");
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        });
        NestedScrollView scrollView = findViewById(R.id.nsc);
        // Three scroll calls bring the page back to its top after the content has been filled in.
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
        scrollView.scrollTo(0, 0);
        scrollView.smoothScrollTo(0, 0);
        error_view = findViewById(R.id.error_view);
    }

    @Override
    public void initData() {
        // Falls back to 0 when the intent has no orderid extra, and that 0 is still sent.
        int orderid = mIntent.getIntExtra("orderid", 0);
        getData(orderid);
    }

    private void getData(int orderid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/order/refdetail").tag("refdetail").execute(new AesStringCallBack(this, jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                String code = body.optString("code");
                // Only code "1" counts as success; any other code shows the server's message and
                // leaves the page as it was.
                if (code.equals("1")) {
                    error_view.setVisibility(View.GONE);
                    data = body.optJSONObject("data");
                    // Running initView again now that data is set fills every view.
                    initView();
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                error_view.setVisibility(View.VISIBLE);
                TextView tv = findViewById(R.id.reload);
                // Each failure replaces the reload listener, so a tap retries with the orderid
                // captured by this call.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData(orderid);
                    }
                });
            }
        });
    }

}
