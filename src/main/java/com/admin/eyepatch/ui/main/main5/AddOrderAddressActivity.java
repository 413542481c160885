/*
 * Lets the user enter a delivery address and then either create a new one or update an existing
 * one, depending on the boolean "edit" extra read in setContentView. In edit mode, initView fills
 * the form from the JSON string in the "orderAddress" extra. initData fetches a region tree and
 * keeps the response in data. Tapping the region field opens a bottom popup where setPopData walks
 * that tree three levels deep, tracked by flag, select_sheng and select_shi, and stores the chosen
 * names in Str_sheng, Str_shi and Str_qu. The button checks the inputs and posts them to the
 * change or create endpoint, closing the screen when the reply's code is "1".
 */
package com.admin.eyepatch.ui.main.main5;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderAddressActivity extends BaseActivity {

    /**
     * Set once in setContentView from the "edit" extra. It picks the title, whether initView fills
     * the form, and which endpoint the button posts to.
     */
    private boolean isEdit;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_dizhi2;

    @Override
    public int setContentView() {
        isEdit = mIntent.getBooleanExtra("edit", false);
        if (isEdit) {
            title = getString(R.string.xiu_gai_di_zhi);
        } else {
            title = getString(R.string.xin_zeng_di_zhi);
        }
        return R.layout.activity_add_order_address;
    }

    @Override
    public void onCreate() {

    }

    /**
     * The address being edited, parsed from the "orderAddress" extra and set only in edit mode.
     * Its "id" and "isdefault" are sent back unchanged when saving.
     */
    private JSONObject item;

    @Override
    public void initView() {
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_dizhi2 = findViewById(R.id.et_dizhi2);
        aAddress = findViewById(R.id.aAddress);
        aAddress.setOnClickListener(view -> showPopWindow());
        // showPopWindow inflates its own popup view and looks up its own recycler each time it
        // runs, so the ones made here are only used until the first opening.
        popView = getLayoutInflater().inflate(R.layout.address_pop, null);
        mRecyclerView = popView.findViewById(R.id.rv);
        try {
            if (isEdit) {
                // If the extra is not valid JSON, the catch below logs it and the form stays
                // empty.
                item = new JSONObject(mIntent.getStringExtra("orderAddress"));
                // The save request sends Str_sheng, Str_shi and Str_qu, so an edit that never
                // reopens the picker sends the stored region again. optString gives an empty
                // string for a missing key.
                Str_sheng = item.optString("province");
                Str_shi = item.optString("city");
                Str_qu = item.optString("area");
                et_name.setText(item.optString("revicever"));
                et_phone.setText(item.optString("phone"));
                // The summary joins the three parts with single spaces, e.g. "A B C". The save
                // check only tests whether this text is empty.
                aAddress.setText(String.format("%s %s %s", Str_sheng, Str_shi, Str_qu));
                et_dizhi2.setText(item.optString("address"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Checks run in a fixed order and stop at the first failure with a toast: name, empty
        // phone, phone format via Utils.isMobile, region summary, then street. An empty phone and
        // an invalid phone show the same hint.
        findViewById(R.id.btn).setOnClickListener(view -> {
            if (et_name.getText().toString().equals("")) {
                ToastUtil.showMsg(getString(R.string.shou_huo_ren_hint));
                return;
            }
            if (et_phone.getText().toString().equals("")) {
                ToastUtil.showMsg(getString(R.string.shou_ji_hao_hint));
                return;
            }
            if (!Utils.isMobile(et_phone.getText().toString())) {
                ToastUtil.showMsg(getString(R.string.shou_ji_hao_hint));
                return;
            }
            // Only the summary text is tested here, not Str_sheng, Str_shi or Str_qu themselves.
            if (aAddress.getText().toString().equals("")) {
                ToastUtil.showMsg(getString(R.string.qing_xuan_ze_zheng_que_di_zhi));
                return;
            }
            if (et_dizhi2.getText().toString().equals("")) {
                ToastUtil.showMsg(getString(R.string.qing_tian_xie_jie_dao));
                return;
            }
            if (isEdit) {
                // The update names the record by "addressid", taken from the original item's "id",
                // and keeps its stored "isdefault".
                JSONObject object = new JSONObject();
                try {
                    object.put("addressid", item.optString("id"));
                    object.put("province", Str_sheng);
                    object.put("city", Str_shi);
                    object.put("area", Str_qu);
                    object.put("address", et_dizhi2.getText().toString());
                    object.put("phone", et_phone.getText().toString());
                    object.put("revicever", et_name.getText().toString());
                    object.put("isdefault", item.optString("isdefault"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON body is handed to AesStringCallBack together with the request.
                // onSuccess finishes only when the reply's "code" is the string "1" and otherwise
                // shows its "message".
                OkGo.<JSONObject>post("http://shop.example/api/address/change")
                        .tag("change")
                        .execute(new AesStringCallBack(this, object) {
                            @Override
                            public void onSuccess(Response<JSONObject> response) {
                                JSONObject object1 = response.body();
                                if (object1.optString("code").equals("1")) {
                                    finish();
                                } else {
                                    ToastUtil.showMsg(object1.optString("message"));
                                }
                            }
                        });
            } else {
                JSONObject object = new JSONObject();
                try {
                    // A new address is tied to the stored "Userid", or to "0" when none is saved,
                    // and is always created with isdefault 0.
                    object.put("userid", mSharedPreferences.getString("Userid", "0"));
                    object.put("province", Str_sheng);
                    object.put("city", Str_shi);
                    object.put("area", Str_qu);
                    object.put("address", et_dizhi2.getText().toString());
                    object.put("phone", et_phone.getText().toString());
                    object.put("revicever", et_name.getText().toString());
                    object.put("isdefault", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OkGo.<JSONObject>post("http://shop.example/api/address/create")
                        .tag("create")
                        .execute(new AesStringCallBack(this, object) {
                            @Override
                            public void onSuccess(Response<JSONObject> response) {
                                JSONObject object1 = response.body();
                                // Unlike the edit branch, success here also shows a toast before
                                // the screen closes.
                                if (object1.optString("code").equals("1")) {
                                    ToastUtil.showMsg(getString(R.string.tian_jia_cheng_gong));
                                    finish();
                                } else {
                                    ToastUtil.showMsg(object1.optString("message"));
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void initData() {
        // Loads the region tree with an empty JSON body. Until the reply arrives, data stays null
        // and showPopWindow opens an empty list.
        OkGo.<JSONObject>post("http://shop.example/api/address/address")
                .tag("address")
                .execute(new AesStringCallBack(this, new JSONObject()) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject object = response.body();
                        if (object.optString("code").equals("1")) {
                            // The whole response is kept. setPopData reads its "data" array, where
                            // each entry has a "name" and an "item" array of child entries.
                            data = object;
                        } else {
                            ToastUtil.showMsg(object.optString("message"));
                        }
                    }
                });
    }

    /**
     * Recreated on each showPopWindow call. The area click in setPopData dismisses whichever popup
     * is current.
     */
    private PopupWindow pop;
    private View popView;
    private TextView aAddress;

    /**
     * Builds a new popup on every call: full width, half the screen height (e.g. 960 pixels on a
     * 1920-pixel-tall display), shown at the bottom. Being focusable and outside-touchable lets a
     * tap outside it close it, as the dis view also does.
     */
    public void showPopWindow() {
        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, height / 2);
        pop.setOutsideTouchable(true);
        popView = getLayoutInflater().inflate(R.layout.address_pop, null);
        mRecyclerView = popView.findViewById(R.id.rv);
        // setPopData builds a new list from the top level of data, so the picking starts again
        // at the province level.
        flag = 0;
        if (data != null) {
            setPopData(data);
        }
        // tv1, tv2 and tv3 are looked up on the newly inflated view, so each opening starts with
        // the layout's default label text.
        tv1 = popView.findViewById(R.id.tv1);
        tv2 = popView.findViewById(R.id.tv2);
        tv3 = popView.findViewById(R.id.tv3);
        popView.findViewById(R.id.dis).setOnClickListener(view -> {
            pop.dismiss();
        });

        pop.setAnimationStyle(R.style.popwin_anim_style);
        pop.setContentView(popView);
        pop.setFocusable(true);
        pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    private RecyclerView mRecyclerView;

    /**
     * Hold the province, city and area names sent when saving. They change only when an area is
     * picked or when an edited address is loaded.
     */
    private String Str_sheng;
    private String Str_shi;
    private String Str_qu;

    /**
     * Labels showing the picked names inside the popup. The area click reads tv1 and tv2 back as
     * the province and city.
     */
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    // 0: choosing province, 1: choosing city, 2: choosing area
    private int flag = 0;
    /**
     * Positions of the chosen province in the top-level array and of the chosen city within that
     * province, used to walk back down the tree at the next levels.
     */
    private int select_sheng = 0;
    private int select_shi = 0;

    private JSONObject data;

    /**
     * Shows the entries of object's "data" array, then reuses the same list and adapter for each
     * level. A click clears the list, refills it with the clicked entry's "item" children and
     * advances flag. For example, picking position 3 at flag 0 sets select_sheng to 3 and lists
     * the cities of entry 3. Picking position 1 next sets select_shi to 1 and lists the areas of
     * that province's city 1. The local data here is the array, not the field.
     */
    private void setPopData(JSONObject object) {
        JSONArray data = object.optJSONArray("data");
        List<JSONObject> list = new ArrayList<>();
        // An entry that is not an object is logged and skipped.
        for (int i = 0; i < data.length(); i++) {
            try {
                list.add(data.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AddressAdapter adapter = new AddressAdapter(list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            try {
                if (flag == 0) {
                    list.clear();
                    JSONObject jsonObject = data.getJSONObject(position);
                    // If a province has no "item" array, getJSONArray throws and the catch logs
                    // it, with flag left at 0.
                    JSONArray item = jsonObject.getJSONArray("item");
                    for (int i = 0; i < item.length(); i++) {
                        list.add(item.getJSONObject(i));
                    }
                    tv1.setText(jsonObject.optString("name"));
                    tv1.setTextColor(getResources().getColor(R.color.text3));
                    select_sheng = position;
                    flag = 1;
                } else if (flag == 1) {
                    list.clear();
                    JSONObject jsonObject = data.getJSONObject(select_sheng).getJSONArray("item").getJSONObject(position);
                    JSONArray item = jsonObject.optJSONArray("item");
                    for (int i = 0; i < item.length(); i++) {
                        list.add(item.getJSONObject(i));
                    }
                    tv2.setText(jsonObject.optString("name"));
                    tv2.setTextColor(getResources().getColor(R.color.text3));
                    select_shi = position;
                    flag = 2;
                } else if (flag == 2) {
                    list.clear();
                    // Picking an area completes the address. Only then are the three names kept for
                    // saving, the summary written, the popup closed and flag returned to 0.
                    JSONObject jsonObject = data.getJSONObject(select_sheng).getJSONArray("item").getJSONObject(select_shi).optJSONArray("item").getJSONObject(position);
                    // The province and city names come from the labels set at the earlier levels,
                    // not from the tree.
                    Str_sheng = tv1.getText().toString();
                    Str_shi = tv2.getText().toString();
                    Str_qu = jsonObject.optString("name");
                    tv3.setText(jsonObject.optString("name"));
                    aAddress.setText(String.format("%s %s %s", Str_sheng, Str_shi, Str_qu));
                    pop.dismiss();
                    flag = 0;
                }
                // Runs after every level so the refilled list redraws. After an area pick, the
                // popup has already been dismissed.
                adapter1.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
