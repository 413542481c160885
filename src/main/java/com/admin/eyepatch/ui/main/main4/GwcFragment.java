/*
 * Loads the user's cart entries from the server, shows them in a RecyclerView, lets the user check
 * entries one at a time or all at once, keeps a running price total and unit count, and sends the
 * checked cart ids to be deleted or settled. getData fills both data (the raw JSONArray) and list
 * with the same JSONObjects, each given an is_check flag, and selection changes write that flag
 * before heji recomputes the totals. The isEdit flag, toggled by the bianji text, decides whether
 * the bottom button deletes or settles. The entries reload when the view is created, on a local
 * broadcast with action updata_gwc, after a successful delete, and when the fragment is shown
 * again while Globals.updata_gwc is set.
 */
package com.admin.eyepatch.ui.main.main4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.main1.CommodityDetailsActivity;
import com.admin.eyepatch.ui.main.main1.QueRenDingDanActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.ToastUtil;
import com.bulong.rudeness.RudenessScreenHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GwcFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GwcFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RecyclerView rv;
    private GwcAdapter gwcAdapter;
    private SharedPreferences mSharedPreferences;
    private TextView bianji, heji1, heji2;
    private StateButton btn;
    /**
     * Rows bound to gwcAdapter; after a load or a select-all it holds the same JSONObjects as
     * data, so an is_check change made through either one is visible to heji and the button
     * actions.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * True while in delete mode: the bottom button deletes instead of settling, and the total
     * labels are hidden.
     */
    private boolean isEdit;
    /**
     * Sum from the last heji run; heji resets it to 0 first, so it never accumulates across calls.
     */
    private double heji;
    /**
     * Raw array from the last successful load; null until the first response arrives, which the
     * select-all handler checks for.
     */
    private JSONArray data;
    private CheckBox cb_all;
    private LinearLayout ll;
    /**
     * Set once the receiver is registered, so onDestroy unregisters only a receiver that was
     * actually registered.
     */
    private boolean isRegister;
    /**
     * 广播接收器
     */
    private upGwcBroadcastReceiver mReceiver;
    /**
     * Action string the receiver listens for; any local broadcast with this action makes the
     * fragment reload its entries.
     */
    public static final String updata_gwc = "updata_gwc";

    public GwcFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings as fragment arguments under the keys "param1" and "param2".
     */
    public static GwcFragment newInstance(String param1, String param2) {
        GwcFragment fragment = new GwcFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RudenessScreenHelper.resetDensity(getContext(), 750);
        view = inflater.inflate(R.layout.fragment_gwc, container, false);
        mSharedPreferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);

        // The order matters: getData's callback uses bianji from setToolBar and cb_all, ll, heji2
        // and gwcAdapter from initView, so both must run before the request is sent.
        setToolBar();
        initView();
        getData();
        registerBroadcast();
        return view;
    }

    /**
     * 注册
     */
    private void registerBroadcast() {
        // The receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
        // through that manager inside this app.
        mReceiver = new upGwcBroadcastReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(updata_gwc);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, localIntentFilter);
        isRegister = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again after being hidden. It reloads only if some other
        // screen has set the global flag, and it clears select-all because reloaded entries all
        // start unchecked.
        if (!hidden) {
            if (Globals.updata_gwc) {
                getData();
                cb_all.setChecked(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded by isRegister so the receiver is unregistered once, and only if
        // registerBroadcast ran.
        if (isRegister) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
            isRegister = false;
        }
    }

    private void setToolBar() {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            //去除默认Title显示
            toolbar.setTitle("");
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            //去除toolbar阴影
            toolbar.setElevation(0);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            TextView title = view.findViewById(R.id.titleText);
            title.setTextColor(getResources().getColor(R.color.text3));
            bianji = view.findViewById(R.id.bianji);
            bianji.setVisibility(View.VISIBLE);
            bianji.setOnClickListener(this);
            title.setText(getString(R.string.gou_wu_che));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);//不显示返回键
        }
    }

    private void initView() {
        rv = view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        ll = view.findViewById(R.id.ll);
        gwcAdapter = new GwcAdapter(list, getActivity(), btnOnClickListener);
        // The position indexes list for the checkbox and data for the row tap; both refer to the
        // same entry while the two hold the same objects in the same order.
        gwcAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int viewId = view.getId();
            if (viewId == R.id.cb) {
                try {
                    CheckBox cb = (CheckBox) view;
                    JSONObject jsonObject = list.get(position);
                    // Writes the checkbox state into the shared JSONObject, because heji and the
                    // button handlers read is_check rather than the view.
                    if (cb.isChecked()) {
                        jsonObject.put("is_check", true);
                    } else {
                        jsonObject.put("is_check", false);
                    }
                    list.set(position, jsonObject);
                    gwcAdapter.setNewData(list);
                    heji();
                    // Syncs select-all: the first unchecked entry unchecks it and returns. If
                    // every entry is checked, it ends checked. With an empty list it is left as it
                    // was.
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jsonObject1 = list.get(i);
                        if (!jsonObject1.optBoolean("is_check")) {
                            cb_all.setChecked(false);
                            return;
                        }
                        cb_all.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.ll) {
                try {
                    // Opens the details screen for the tapped entry, passing its goodsid as the
                    // "id" extra; a missing goodsid gives 0 through optInt.
                    JSONObject jsonObject = data.getJSONObject(position);
                    Intent intent = new Intent();
                    intent.putExtra("id", jsonObject.optInt("goodsid"));
                    intent.setClass(getActivity(), CommodityDetailsActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        rv.setAdapter(gwcAdapter);

        //设置一个"没有数据的布局view"
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.no_commodity_view, (ViewGroup) rv.getParent(), false);
        LinearLayout ll = emptyView.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        gwcAdapter.setEmptyView(emptyView);

        heji1 = view.findViewById(R.id.heji1);
        heji2 = view.findViewById(R.id.heji2);
        btn = view.findViewById(R.id.btn);
        btn.setOnClickListener(this);
        cb_all = view.findViewById(R.id.cb_all);
        // Select-all rebuilds list from data, setting each entry's is_check to the box's new
        // state, so the rows and data stay in the same order. If nothing has loaded yet, the box
        // is forced back to unchecked.
        cb_all.setOnClickListener(v -> {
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
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.optJSONObject(i);
                        jsonObject.put("is_check", false);
                        list.add(jsonObject);
                        gwcAdapter.setNewData(list);
                    }
                    cb_all.setChecked(false);
                    heji2.setText("￥ 0.0");
                }
                heji();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    //网络请求购物车数据
    private void getData() {
        // Request body carries the uid stored under "Userid" in the "setting" preferences, or "0"
        // when none is saved.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", mSharedPreferences.getString("Userid", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/Goods/goodscart").tag("goodscart").execute(new AesStringCallBack(getActivity(), params) {

            @Override
            public void onSuccess(Response<JSONObject> response) {
                try {
                    // Clears list before refilling it, so repeated loads do not duplicate rows; a
                    // response without a "data" array leaves it empty.
                    list.clear();
                    JSONObject jsonObject = response.body();
                    cb_all.setChecked(false);
                    data = jsonObject.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject1 = data.optJSONObject(i);
                            // Every loaded entry starts unchecked, which matches resetting
                            // select-all just above.
                            jsonObject1.put("is_check", false);
                            list.add(jsonObject1);
                        }
                    }
                    // With no entries, the bottom bar (ll) and the edit toggle are hidden; they
                    // return on the next load that has entries.
                    if (list.size() == 0) {
                        ll.setVisibility(View.GONE);
                        bianji.setVisibility(View.GONE);
                    } else {
                        ll.setVisibility(View.VISIBLE);
                        bianji.setVisibility(View.VISIBLE);
                    }
                    gwcAdapter.setNewData(list);
                    heji();
                    // Clears the global reload flag so onHiddenChanged does not fetch again until
                    // something sets it.
                    Globals.updata_gwc = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Recomputes the price and unit count of checked entries. Example: a checked entry with
     * is_presell 1, presellprice 12.5 and total 2 adds 25.0, and one with is_presell 2,
     * marketprice 10 and total 3 adds 30.0. That shows "￥ 55.00" and a count of 5. A checked entry
     * with any other is_presell value adds its units to the count but nothing to the price.
     */
    private void heji() {
        heji = 0;
        int total = 0;
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject = list.get(i);
            if (jsonObject.optBoolean("is_check")) {
                int is_presell = jsonObject.optInt("is_presell");
                if (is_presell == 1) {
                    heji += jsonObject.optDouble("presellprice") * jsonObject.optDouble("total");
                } else if (is_presell == 2) {
                    heji += jsonObject.optDouble("marketprice") * jsonObject.optDouble("total");
                }
                total += jsonObject.optInt("total");
            }
        }
        // Uses the default locale's number format with two decimals.
        heji2.setText(String.format("￥ %.2f", heji));
        // The same count feeds both labels, so switching modes only changes the word shown around
        // it.
        if (isEdit) {
            btn.setText(String.format(Locale.getDefault(), "删除(%d)", total));
        } else {
            btn.setText(String.format(Locale.getDefault(), "结算(%d)", total));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Entering edit mode hides the price labels and relabels the toggle; heji then rewrites
        // the button text for the new mode without changing the selection.
        if (viewId == R.id.bianji) {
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
        } else if (viewId == R.id.btn) {
            try {
                JSONObject param = new JSONObject();
                JSONArray ids = new JSONArray();
                int is_yushou = 0;
                int is_otherwise = 0;
                // Collects the cartids of checked entries and notes whether any checked entry has
                // is_presell 1 and whether any has is_presell 2.
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = list.get(i);
                    if (jsonObject.optBoolean("is_check")) {
                        ids.put(jsonObject.optInt("cartid"));
                        if (jsonObject.optInt("is_presell") == 1) {
                            is_yushou = 1;
                        } else if (jsonObject.optInt("is_presell") == 2) {
                            is_otherwise = 1;
                        }
                    }
                }
                param.put("ids", ids);
                // Nothing checked: show a message and send no request, in either mode.
                if (ids.length() == 0) {
                    ToastUtil.showMsg(getString(R.string.hai_mei_you_ren_he_shang_pin));
                    return;
                }
                if (isEdit) {
                    degoods();
                } else {
                    // Settlement refuses a mix: with one checked entry of is_presell 1 and one of
                    // is_presell 2, it shows a message and stops. Entries of a single kind go on
                    // to settlement.
                    if (is_yushou != 0 && is_otherwise != 0) {
                        ToastUtil.showMsg(getString(R.string.yu_shou_he_qi_ta));
                        return;
                    }
                    getSettlementData(param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除
     */
    private void degoods() {
        // Collects the checked cartids again from list itself, so it does not depend on the
        // caller's param.
        try {
            JSONObject param = new JSONObject();
            JSONArray ids = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = list.get(i);
                if (jsonObject.optBoolean("is_check")) {
                    ids.put(jsonObject.optInt("cartid"));
                }
            }
            param.put("ids", ids);
            Log.e("delGoods", ids.toString());
            if (ids.length() == 0) {
                ToastUtil.showMsg(getString(R.string.hai_mei_you_ren_he_shang_pin));
                return;
            }
            // A "code" of "1" (optString also turns a numeric 1 into "1") means success: show the
            // server message and reload so deleted entries disappear. Any other code only shows
            // the message.
            OkGo.<JSONObject>post("http://shop.example/api/Goods/delGoods").tag("delGoods").execute(new AesStringCallBack(getActivity(), param) {
                @Override
                public void onSuccess(Response<JSONObject> response) {
                    JSONObject jsonObject = response.body();
                    if (jsonObject.optString("code").equals("1")) {
                        ToastUtil.showMsg(jsonObject.optString("message"));
                        getData();
                    } else {
                        ToastUtil.showMsg(jsonObject.optString("message"));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去结算
     */
    private void getSettlementData(JSONObject idsJson) {
        // On success, the settlement data and the ids sent are passed as JSON strings to
        // QueRenDingDanActivity. The screen opens only if the returned address object has at least
        // one field; otherwise the user is asked to set an address first.
        OkGo.<JSONObject>post("http://shop.example/api/Order/settlement").tag("settlement").execute(new AesStringCallBack(getActivity(), idsJson) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                if (jsonObject.optString("code").equals("1")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONObject address = data.optJSONObject("address");
                    if (address.length() == 0) {
                        ToastUtil.showMsg(getString(R.string.qing_xian_she_zhi_shou_huo_di_zhi));
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("data", data.toString());
                    intent.putExtra("idsJson", idsJson.toString());
                    intent.setClass(getActivity(), QueRenDingDanActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }
        });
    }

    /**
     * Called by the adapter after it changes an entry. It re-binds the rows and recomputes the
     * totals from the values now held in list.
     */
    GwcAdapter.BtnOnClickListener btnOnClickListener = new GwcAdapter.BtnOnClickListener() {
        @Override
        public void btnOnClicl() {
            gwcAdapter.notifyDataSetChanged();
            heji();
        }
    };

    /**
     * Fragment 广播接收器
     */
    private class upGwcBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData();/*网络请求购物车数据*/
            // Clears the global flag as well, so a broadcast reload is not repeated by
            // onHiddenChanged when the fragment is shown again.
            Globals.updata_gwc = false;
        }
    }
}
