/*
 * Invoice request form for a single order, whose JSON arrives as the data extra and is parsed into
 * item in onCreate. initView shows the order number and price and binds the input fields; flag
 * holds the invoice type, chosen in a bottom popup. Submitting validates the fields, posts
 * editInvoice, and only after a successful reply posts applyInvoice. Depending on the returned
 * invoice_status, it then opens either this form again or FaPiaoActivity and finishes itself.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class ShenQingFaPiaoActivity extends BaseActivity {
    private LinearLayout ll_select_type;
    private LinearLayout ll_ge_ren;
    private LinearLayout ll_qi_ye;
    private PopupWindow pop;
    /**
     * 2 means personal and is the default, 1 means company. Sent as type, it also decides which
     * fields are validated and posted.
     */
    private int flag = 2;
    private TextView tv_type;

    private EditText et_ge_ren_name;
    private EditText et_qi_ye_shui_hao;
    private EditText et_qi_ye_name;
    private EditText et_qi_ye_kai_hu_hang;
    private EditText et_yi_ye_yhzh;
    private EditText et_qi_ye_di_zhi;
    private EditText et_qi_ye_dian_hua;
    private EditText et_email;
    /**
     * Order data from the intent; ordersn, realprice and orderid are read from it.
     */
    private JSONObject item;

    @Override
    public int setContentView() {
        title = "申请发票";
        return R.layout.activity_shen_qing_fa_piao;
    }

    @Override
    public void onCreate() {
        try {
            String data = mIntent.getStringExtra("data");
            item = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        ll_select_type = findViewById(R.id.ll_select_type);
        ll_select_type.setOnClickListener(this);
        ll_ge_ren = findViewById(R.id.ll_ge_ren);
        ll_qi_ye = findViewById(R.id.ll_qi_ye);
        tv_type = findViewById(R.id.tv_type);

        ((TextView) findViewById(R.id.order_num)).setText(item.optString("ordersn"));
        ((TextView) findViewById(R.id.order_price)).setText(item.optString("realprice"));

        et_ge_ren_name = findViewById(R.id.et_ge_ren_name);
        et_qi_ye_shui_hao = findViewById(R.id.et_qi_ye_shui_hao);
        et_qi_ye_name = findViewById(R.id.et_qi_ye_name);
        et_qi_ye_kai_hu_hang = findViewById(R.id.et_qi_ye_kai_hu_hang);
        et_yi_ye_yhzh = findViewById(R.id.et_yi_ye_yhzh);
        et_qi_ye_di_zhi = findViewById(R.id.et_qi_ye_di_zhi);
        et_qi_ye_dian_hua = findViewById(R.id.et_qi_ye_dian_hua);
        et_email = findViewById(R.id.et_email);

        StateButton btn = findViewById(R.id.btn);
        btn.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_type:
                showPop();
                break;
            case R.id.btn:
                // Spaces are stripped before every check, and the email is validated first for
                // both invoice types.
                if (!Utils.isEmail(et_email.getText().toString().replace(" ", ""))) {
                    ToastUtil.showMsg("请输入正确的邮箱");
                    return;
                }
                if (flag == 2) {
                    if (et_ge_ren_name.getText().toString().replace(" ", "").length() == 0) {
                        ToastUtil.showMsg("请输入正确的开票人姓名");
                        return;
                    }
                } else if (flag == 1) {
                    // The company tax number needs at least 15 characters after spaces are
                    // removed. For example, "9144 0300 1234 567" becomes 15 characters and passes.
                    // Bank, account, address and phone are not validated.
                    if (et_qi_ye_shui_hao.getText().toString().replace(" ", "").length() < 15) {
                        ToastUtil.showMsg("请输入正确的企业税号");
                        return;
                    }
                    if (et_qi_ye_name.getText().toString().replace(" ", "").length() == 0) {
                        ToastUtil.showMsg("请输入正确的企业名称");
                        return;
                    }
                }

                editInvoice();
                break;
            default:
                break;
        }
    }

    private void editInvoice() {
        // The body always carries orderid, email, type and uid. Company details are added only for
        // flag 1, while a personal name is sent under the company key. uid falls back to "0" when
        // Userid is absent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", item.optInt("orderid"));
            jsonObject.put("email", et_email.getText().toString().replace(" ", ""));
            if (flag == 1) {
                jsonObject.put("company", et_qi_ye_name.getText().toString().replace(" ", ""));
                jsonObject.put("tax_number", et_qi_ye_shui_hao.getText().toString().replace(" ", ""));
                jsonObject.put("bank", et_qi_ye_kai_hu_hang.getText().toString().replace(" ", ""));
                jsonObject.put("account", et_yi_ye_yhzh.getText().toString().replace(" ", ""));
                jsonObject.put("address", et_qi_ye_di_zhi.getText().toString().replace(" ", ""));
                jsonObject.put("tel", et_qi_ye_dian_hua.getText().toString().replace(" ", ""));
            } else if (flag == 2) {
                jsonObject.put("company", et_ge_ren_name.getText().toString().replace(" ", ""));
            }
            jsonObject.put("type", flag);
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both requests share the OkGo tag sure, so cancelling by that tag would stop either one.
        OkGo.<JSONObject>post("http://api.example/api/order/editInvoice").tag("sure").execute(new AesStringCallBack(mContext, jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                // optString turns a numeric 1 into "1", so the success test matches whether the
                // server sends code as a number or a string. The message is shown either way, and
                // only success chains into applyInvoice.
                if (jsonObject.optString("code").equals("1")) {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                    applyInvoice(item.optInt("orderid"));
                } else {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }
        });
    }

    private void applyInvoice(int orderid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkGo.<JSONObject>post("http://api.example/api/order/applyInvoice").tag("sure").execute(new AesStringCallBack(mContext, jsonObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jsonObject = response.body();
                if (jsonObject.optString("code").equals("1")) {
                    JSONObject data = jsonObject.optJSONObject("data");

                    Intent intent = new Intent();
                    // Status 0 reopens this form with the returned data; any other value opens
                    // FaPiaoActivity. Either way this activity finishes, leaving only the new
                    // screen.
                    if (data.optInt("invoice_status") == 0) {
                        intent.setClass(mContext, ShenQingFaPiaoActivity.class);
                        intent.putExtra("data",data.toString());
                        mContext.startActivity(intent);
                    } else {
                        intent.setClass(mContext, FaPiaoActivity.class);
                        intent.putExtra("data",data.toString());
                        mContext.startActivity(intent);
                    }

                    finish();
                } else {
                    ToastUtil.showMsg(jsonObject.optString("message"));
                }
            }
        });
    }

    private void showPop() {
        // A new popup is built on each call, full width and only as tall as its content.
        pop = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);
        View view = getLayoutInflater().inflate(R.layout.pop_fa_piao, null);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the window to 0.8 alpha while the popup is open. The dismiss listener restores it,
        // and every way of closing goes through dismiss.
        layoutParams.alpha = 0.8f;
        getWindow().setAttributes(layoutParams);
        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams layoutParams1 = getWindow().getAttributes();
            layoutParams1.alpha = 1f;
            getWindow().setAttributes(layoutParams1);
        });
        CheckBox cb_1 = view.findViewById(R.id.cb_1);
        CheckBox cb_2 = view.findViewById(R.id.cb_2);

        // The checkboxes show the current flag each time the popup opens.
        if (flag == 2) {
            cb_1.setChecked(true);
            cb_2.setChecked(false);
        } else if (flag == 1) {
            cb_1.setChecked(false);
            cb_2.setChecked(true);
        }

        // Choosing personal shows the personal section, hides the company section, and sets flag
        // to 2 before closing.
        view.findViewById(R.id.ll_1).setOnClickListener(v -> {
            cb_1.setChecked(true);
            cb_2.setChecked(false);

            ll_ge_ren.setVisibility(View.VISIBLE);
            ll_qi_ye.setVisibility(View.GONE);

            tv_type.setText("个人");

            flag = 2;
            pop.dismiss();
        });

        view.findViewById(R.id.ll_2).setOnClickListener(v -> {
            cb_1.setChecked(false);
            cb_2.setChecked(true);

            ll_ge_ren.setVisibility(View.GONE);
            ll_qi_ye.setVisibility(View.VISIBLE);

            tv_type.setText("企业");

            flag = 1;
            pop.dismiss();
        });

        // The confirm button only closes the popup, because a type is applied as soon as its row
        // is tapped.
        StateButton btn = view.findViewById(R.id.btn);
        btn.setOnClickListener(v -> {
            pop.dismiss();
        });

        pop.setAnimationStyle(R.style.popwin_anim_style);
        pop.setContentView(view);
        // Being focusable, together with outside touch enabled, lets the back key or a tap outside
        // dismiss the popup.
        pop.setFocusable(true);
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
