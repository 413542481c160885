/*
 * Lists the user's saved addresses and lets them set the default, edit, delete or add one. On each
 * onResume, getData posts the stored user id; when the reply arrives it builds a new
 * OrderAddressAdapter over a new list, and setData then wires the row actions to that same list.
 * The "flag" extra sets what a row tap does. With 2, the chosen address is sent by local broadcast
 * and the screen closes. Any other value opens AddOrderAddressActivity for editing, which is also
 * where the add button leads.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.JsonObjectCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAddressActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new adapter each time getData receives a reply.
     */
    OrderAddressAdapter adapter;
    private int flag;

    @Override
    public int setContentView() {
        title = getString(R.string.shou_huo_di_zhi2);
        return R.layout.activity_order_address;
    }

    @Override
    public void onCreate() {
        // Defaults to 1 when the extra is missing, so only an explicit 2 selects pick mode.
        flag = getIntent().getIntExtra("flag", 1);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The activity itself is the listener; the click is handled in onClick.
        findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here, not once in initData, means the list is fetched again each time the screen
        // returns to the foreground, for example after AddOrderAddressActivity closes.
        getData();
    }

    public void getData() {
        JSONObject config = new JSONObject();
        try {
            // The id comes from shared preferences under "Userid", with "0" sent when none is
            // stored.
            config.put("userid", mSharedPreferences.getString("Userid", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/address/index").execute(new AesStringCallBack(this, config) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                try {
                    JSONObject body = response.body();
                    JSONArray data = body.optJSONArray("data");
                    List<JSONObject> list = new ArrayList<>();
                    // The adapter and empty view are set before the code check, so a failed reply
                    // still replaces the old list with the empty view.
                    adapter = new OrderAddressAdapter(flag, list, OrderAddressActivity.this);
                    mRecyclerView.setAdapter(adapter);
                    adapter.setEmptyView(R.layout.empty_view, mRecyclerView);
                    if (body.optString("code").equals("1")) {
                        // getJSONObject throws if an element is not an object; the catch then
                        // leaves the list partly filled and skips setData, so no row listeners are
                        // set.
                        for (int i = 0; i < data.length(); i++) {
                            list.add(data.getJSONObject(i));
                        }
                        setData(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * list is the adapter's own data list, so list.get(position) matches the clicked row, and
     * changes to list followed by notifyDataSetChanged update the screen.
     */
    private void setData(List<JSONObject> list) {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject jsonObject = list.get(position);
                switch (view.getId()) {
                    case R.id.cb:
                        // 点击默认地址
                        CheckBox cb = (CheckBox) view;
                        // Only a box that has just become checked sends a request; the adapter
                        // makes the current default's box unclickable, so it cannot be unchecked.
                        if (cb.isChecked()) {
                            JSONObject config = new JSONObject();
                            try {
                                config.put("addressid", jsonObject.optInt("id"));
                                config.put("isdefault", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            OkGo.<JSONObject>post("http://shop.example/api/address/changeDefault").tag("index").execute(new AesStringCallBack(OrderAddressActivity.this, config) {
                                @Override
                                public void onSuccess(Response<JSONObject> response) {
                                    try {
                                        JSONObject body = response.body();
                                        if (body.optString("code").equals("1")) {
                                            // Clears the flag on every entry and then sets it on
                                            // the clicked one, so exactly one address is shown as
                                            // default; for example, with entries 0 and 1 default,
                                            // clicking 1 leaves only entry 1 checked.
                                            for (int i = 0; i < list.size(); i++) {
                                                JSONObject object = list.get(i);
                                                object.put("isdefault", 0);
                                            }
                                            jsonObject.put("isdefault", 1);
                                            list.set(position, jsonObject);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Response<JSONObject> response) {
                                    // Unchecks the box again so it does not show a default the
                                    // server did not accept.
                                    super.onError(response);
                                    // 请求错误
                                    cb.setChecked(false);
                                }
                            });
                        }
                        break;
                    case R.id.tv_edit:
                        // 编辑地址
                        Intent intent1 = new Intent();
                        intent1.setClass(OrderAddressActivity.this, AddOrderAddressActivity.class);
                        intent1.putExtra("orderAddress", jsonObject.toString());
                        intent1.putExtra("edit", true);
                        startActivity(intent1);
                        break;
                    case R.id.deleted:
                        // 删除地址
                        DialogUtil.createConfirmDialog(OrderAddressActivity.this,
                                null,
                                getString(R.string.que_ding_shan_chu),
                                getString(R.string.qu_xiao),
                                getString(R.string.que_ren),
                                (dialog, which) -> {// 点击取消
                                },
                                (dialog, which) -> {
                                    // Unlike the other requests here, this one sends the address
                                    // id as a plain request param and uses JsonObjectCallBack.
                                    OkGo.<JSONObject>post("http://shop.example/api/address/deleteAddress").params("addressid", jsonObject.optInt("id"))
                                            .execute(new JsonObjectCallBack(OrderAddressActivity.this) {
                                                @Override
                                                public void onSuccess(Response<JSONObject> response) {
                                                    if (response.body().optString("code").equals("1")) {
                                                        // Uses the position from the original click,
                                                        // removing that entry from the shared list before
                                                        // refreshing.
                                                        list.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                    } else {
                                                        ToastUtil.showMsg(response.body().optString("message"));
                                                    }
                                                }
                                            });
                                }).show();
                        break;
                }
            }
        });

        // In pick mode the address is sent under the "json" action and extra, and the screen
        // closes without a request.
        if (flag == 2) {
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                // 点击这条信息的时候
                JSONObject jsonObject1 = list.get(position);
                Intent intent = new Intent();
                intent.putExtra("json", jsonObject1.toString());
                intent.setAction("json");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                finish();
            });
        } else {
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                JSONObject jsonObject1 = list.get(position);
                Intent intent = new Intent();
                intent.setClass(OrderAddressActivity.this, AddOrderAddressActivity.class);
                intent.putExtra("orderAddress", jsonObject1.toString());
                intent.putExtra("edit", true);
                startActivity(intent);
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add) {
            // 跳转到地址编辑界面
            Intent intent = new Intent();
            intent.setClass(this, AddOrderAddressActivity.class);
            // "edit" false tells AddOrderAddressActivity to create an address instead of editing
            // one.
            intent.putExtra("edit", false);
            startActivity(intent);
        }
    }
}
