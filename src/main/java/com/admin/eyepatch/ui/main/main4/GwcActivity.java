/*
 * Shows the signed-in user's shopping cart and lets them settle or delete the items they tick. On
 * each resume the stored user id is posted to the cart endpoint, and every returned item is copied
 * into the shared list with an "is_check" flag set to false. That list is handed to GwcAdapter for
 * display. Item checkboxes, the select-all box and quantity changes reported back by the adapter
 * all edit flags or totals on those same objects, then call heji to redraw the price label and the
 * count on the bottom button. The toolbar toggle switches that button between settlement and
 * deletion.
 */
package com.admin.eyepatch.ui.main.main4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.main1.CommodityDetailsActivity;
import com.admin.eyepatch.ui.main.main1.QueRenDingDanActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */

public class GwcActivity extends BaseActivity {

    /**
     * Rows the adapter shows; this same instance is given to GwcAdapter, so clearing or refilling
     * it changes the adapter's data. Its objects are the ones held in data, so a flag put on one
     * is visible through both.
     */
    private List<JSONObject> list = new ArrayList<>();

    private GwcAdapter gwcAdapter;


    private SharedPreferences mSharedPreferences;
    private TextView bianji, heji1, heji2;
    private CheckBox cb_all;
    /**
     * Raw "data" array from the last cart response, null before the first response or when the
     * body has none. Positions in it match list, because list is always filled from it in the same
     * order.
     */
    private JSONArray data;
    /**
     * True in delete mode: the bottom button deletes instead of settling, and the total labels are
     * hidden.
     */
    private boolean isEdit;
    private StateButton btn;
    private LinearLayout ll;

    @Override
    public int setContentView() {
        title = getString(R.string.wo_de_gou_wu_che);
        return R.layout.activity_gwc;
    }

    @Override
    public void setToolBar() {
        super.setToolBar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setElevation(0);
            setSupportActionBar(toolbar);
            bianji = findViewById(R.id.bianji);
            bianji.setVisibility(View.VISIBLE);
            bianji.setOnClickListener(this);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(view -> finish());
        }
    }

    @Override
    public void onCreate() {
        // The "setting" preferences hold "Userid", which is sent as uid in cart requests, with "0"
        // when it is absent.
        mSharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        Utils.changeStatusBarTextColor(this, true);
    }

    @Override
    public void initView() {
        RecyclerView rv = findViewById(R.id.rv);
        ll = findViewById(R.id.ll);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // btnOnClickListener is a field set at declaration, so it is already non-null when it is
        // passed here.
        gwcAdapter = new GwcAdapter(list, this, btnOnClickListener);


        // Only views registered with addOnClickListener in GwcAdapter.convert reach this handler:
        // the row checkbox and the row body.
        gwcAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.cb:
                    try {
                        CheckBox cb = (CheckBox) view;
                        JSONObject jsonObject = list.get(position);
                        if (cb.isChecked()) {
                            jsonObject.put("is_check", true);
                        } else {
                            jsonObject.put("is_check", false);
                        }
                        // The object is the same one already in the list; setNewData rebinds the
                        // rows so the change shows.
                        list.set(position, jsonObject);
                        gwcAdapter.setNewData(list);
                        heji();
                        // The select-all box ends checked only if every item is checked, and the
                        // loop stops at the first unchecked one. With three items flagged true,
                        // false, true it ends unchecked after the second item.
                        for (int i = 0; i < list.size(); i++) {
                            if (!list.get(i).optBoolean("is_check")) {
                                cb_all.setChecked(false);
                                break;
                            } else {
                                cb_all.setChecked(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.ll:
                    try {
                        // The item is looked up in data rather than list. This works because both
                        // hold the same items in the same order.
                        JSONObject object = data.getJSONObject(position);
                        Intent intent = new Intent();
                        intent.putExtra("id",object.optInt("goodsid"));
                        intent.setClass(this, CommodityDetailsActivity.class);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }


        });
        rv.setAdapter(gwcAdapter);
        View noCommodityView = LayoutInflater.from(GwcActivity.this).inflate(R.layout.no_commodity_view, (ViewGroup) rv.getParent(), false);

        LinearLayout emptyLl = noCommodityView.findViewById(R.id.ll);

        emptyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The adapter shows this view in place of rows when list is empty; the click listener set
        // on it above does nothing.
        gwcAdapter.setEmptyView(noCommodityView);


        heji1 = findViewById(R.id.heji1);
        heji2 = findViewById(R.id.heji2);
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
        cb_all = findViewById(R.id.cb_all);
        // Select-all rebuilds list from data, setting every item's flag to the box's new state.
        // Clearing list first keeps entries from doubling. If no cart has loaded yet, the box is
        // forced back off and list stays empty.
        cb_all.setOnClickListener(view -> {
            list.clear();
            if (data == null) {
                cb_all.setChecked(false);
                return;
            }
            try {
                if (cb_all.isChecked()) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        jsonObject.put("is_check", true);
                        list.add(jsonObject);
                        gwcAdapter.setNewData(list);
                    }
                    cb_all.setChecked(true);
                    heji();
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        jsonObject.put("is_check", false);
                        list.add(jsonObject);
                        gwcAdapter.setNewData(list);
                    }
                    cb_all.setChecked(false);
                    // The label is reset to the bare currency text, but heji right after writes
                    // the formatted total (0.00 when nothing is checked).
                    heji2.setText(getString(R.string.huo_bi));
                    heji();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The adapter calls this after the server accepts a quantity change and the item's "total" has
     * been updated, so the rows and the sums reflect the new count.
     */
    GwcAdapter.BtnOnClickListener btnOnClickListener = new GwcAdapter.BtnOnClickListener() {
        @Override
        public void btnOnClicl() {
            gwcAdapter.notifyDataSetChanged();
            heji();
        }
    };

    @Override
    public void initData() {

    }

    /**
     * Loads the cart. The uid object is passed to AesStringCallBack along with the request, and
     * the parsed JSON body arrives in onSuccess.
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/Goods/goodscart")
                .tag("goodscart")
                .execute(new AesStringCallBack(this, jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        try {
                            list.clear();
                            JSONObject body = response.body();
                            // A fresh load starts with nothing checked, matching the false flags
                            // set below.
                            cb_all.setChecked(false);
                            data = body.optJSONArray("data");
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject1 = data.optJSONObject(i);
                                    jsonObject1.put("is_check", false);
                                    list.add(jsonObject1);
                                }
                            }
                            // With an empty cart the bottom bar and the edit toggle are hidden,
                            // leaving only the adapter's empty view.
                            if (list.size() == 0) {
                                ll.setVisibility(View.GONE);
                                bianji.setVisibility(View.GONE);
                            } else {
                                ll.setVisibility(View.VISIBLE);
                                bianji.setVisibility(View.VISIBLE);
                            }
                            gwcAdapter.setNewData(list);
                            heji();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart is reloaded each time the screen comes to the foreground, which replaces list
        // and clears every check.
        getData();
        cb_all.setChecked(false);
    }

    /**
     * Sums the checked items. For is_presell 1 it adds presellprice × total, for 2 it adds
     * marketprice × total, and any other value adds only to the count. Example: one presell item
     * at 10.5 × 2 plus one in-stock item at 3 × 1 gives the currency text followed by "24.00", and
     * a count of 3.
     */
    private void heji() {

        double price = 0, price2 = 0;
        int allCommodityCheckedTrue = 0;
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = list.get(i);
            if (object.optBoolean("is_check")) {
                if (object.optInt("is_presell") == 1) {//预售商品
                    price += object.optDouble("presellprice") * object.optDouble("total");
                } else if (object.optInt("is_presell") == 2) {//现货
                    price2 += object.optDouble("marketprice") * object.optDouble("total");
                }
                allCommodityCheckedTrue += object.optInt("total");
            }
        }
        heji2.setText(getString(R.string.huo_bi) + String.format("%.2f", price + price2));
        // The same count is shown with either the delete or the settle label, depending on mode.
        if (isEdit) {
            btn.setText("删除" + "(" + allCommodityCheckedTrue + ")");
        } else {
            btn.setText("结算" + "(" + allCommodityCheckedTrue + ")");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles delete mode and hides or shows the totals. heji then relabels the button for
            // the new mode.
            case R.id.bianji:
                if (isEdit) {
                    isEdit = false;
                    bianji.setText(getString(R.string.bian_ji));
                    heji1.setVisibility(View.VISIBLE);
                    heji2.setVisibility(View.VISIBLE);
                } else {
                    isEdit = true;
                    bianji.setText(getString(R.string.que_ren));
                    heji1.setVisibility(View.GONE);
                    heji2.setVisibility(View.GONE);
                }
                heji();
                break;
            case R.id.btn:
                try {
                    JSONObject idsJson = new JSONObject();
                    JSONArray idsArray = new JSONArray();
                    // These become 1 if any checked item is presell (is_presell 1) or in-stock
                    // (is_presell 2).
                    int pre = 0, act = 0;
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject object = list.get(i);
                        if (object.optBoolean("is_check")) {
                            idsArray.put(object.optInt("cartid"));
                            if (object.optInt("is_presell") == 1) {
                                pre = 1;
                            } else if (object.optInt("is_presell") == 2) {
                                act = 1;
                            }
                        }
                    }
                    idsJson.put("ids", idsArray);
                    // With nothing checked, a toast is shown and no request is made.
                    if (idsArray.length() == 0) {
                        ToastUtil.showMsg(getString(R.string.hai_mei_you_ren_he_shang_pin));
                        return;
                    }
                    if (isEdit) {//删除商品
                        degoods();
                    } else {//结算
                        // Settlement refuses a selection that mixes presell and in-stock items.
                        // The delete path skips this test.
                        if (pre == 1 && act == 1) {
                            ToastUtil.showMsg(getString(R.string.yu_shou_he_qi_ta));
                            return;
                        }
                        getSettlementData(idsJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Collects the checked cartid values again from list and posts them for deletion. On success
     * it signals the change and reloads the cart.
     */
    private void degoods() {
        try {
            JSONObject idsJson = new JSONObject();
            JSONArray idsArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = list.get(i);
                if (object.optBoolean("is_check")) {
                    idsArray.put(object.optInt("cartid"));
                }
            }
            idsJson.put("ids", idsArray);
            if (idsArray.length() == 0) {
                ToastUtil.showMsg(getString(R.string.hai_mei_you_ren_he_shang_pin));
                return;
            }
            OkGo.<JSONObject>post("http://shop.example/api/Goods/delGoods")
                    .tag("delGoods")
                    .execute(new AesStringCallBack(GwcActivity.this, idsJson) {
                        @Override
                        public void onSuccess(Response<JSONObject> response) {
                            JSONObject object1 = response.body();
                            // A "code" of "1" is treated as success; any other code only shows the
                            // server's message.
                            if (object1.optString("code").equals("1")) {
                                ToastUtil.showMsg(object1.optString("message"));
                                // Sets the shared flag and sends the local broadcast for any
                                // receivers registered under the "updata_gwc" action.
                                Globals.updata_gwc = true;
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("updata_gwc"));
                                //更新list
                                getData();
                            } else {
                                ToastUtil.showMsg(object1.optString("message"));
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the chosen cart ids for settlement. On success it opens order confirmation, passing
     * both the settlement data and the same ids as JSON strings.
     */
    private void getSettlementData(JSONObject idsJson) {
        OkGo.<JSONObject>post("http://shop.example/api/Order/settlement")
                .tag("settlement")
                .execute(new AesStringCallBack(GwcActivity.this, idsJson) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object = response.body();
                        if (object.optString("code").equals("1")) {
                            JSONObject settlementData = object.optJSONObject("data");
                            JSONObject addressDatas = settlementData.optJSONObject("address");
                            // An empty address object stops the flow with a toast asking the user
                            // to set a delivery address first.
                            if (addressDatas.length() == 0) {
                                ToastUtil.showMsg(getString(R.string.qing_xian_she_zhi_shou_huo_di_zhi));
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("data", settlementData.toString());
                            intent.putExtra("idsJson", idsJson.toString());
                            intent.setClass(GwcActivity.this, QueRenDingDanActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showMsg(object.optString("message"));
                        }
                    }
                });
    }
}
