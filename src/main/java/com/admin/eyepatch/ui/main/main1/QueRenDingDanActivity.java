/*
 * Confirms an order before payment, starting from a JSON settlement passed in the intent's "data"
 * extra that supplies the goods, delivery address, shipping fee and total. The "flag" extra keeps
 * two paths apart: 0 is a cart checkout that uses "idsJson" and the "ids" string, and any other
 * value is a direct purchase of the first goods entry. A newly picked address arrives as a local
 * "json" broadcast, which reruns settlement; the result replaces data and refreshes the fee,
 * address and total. Submitting creates the order, stores orderid and opens a bottom payment popup
 * with Alipay and WeChat Pay. Dismissing that popup, for any reason, opens the order details for
 * orderid and finishes this screen.
 */
package com.admin.eyepatch.ui.main.main1;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.MyApplication;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.main5.OrderAddressActivity;
import com.admin.eyepatch.ui.main.main5.OrderDetailsActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.PayResult;
import com.admin.eyepatch.util.ToastUtil;
import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单界面
 */
public class QueRenDingDanActivity extends BaseActivity {

    private TextView name, phone, dizhi, expfee;
    private TextView heji;
    private PopupWindow pop;
    private EditText et;
    private Dialog loadingDialog;
    private StateButton btn;
    /**
     * Chooses the path: 0 runs the cart settlement and createOrder, and any other value runs the
     * single-item settlement and createOrder2.
     */
    private int flag;
    /**
     * Goods rows from the current settlement; in single-item mode only index 0 is read, for
     * goodsid, optionid and total.
     */
    private JSONArray goods;
    /**
     * Cart settlement request body, parsed only when flag is 0; settlement writes addressid into
     * this same object, so each address change overwrites that key.
     */
    private JSONObject idsJson;
    /**
     * Written by setAddress and by the address broadcast; the latest value goes into both
     * settlement and order creation.
     */
    private int addressid;
    /**
     * Set once the receivers are registered, so that onDestroy unregisters them only once.
     */
    private boolean isRegister;
    private DiZhiBroadcast diZhiBroadcast;
    private WxPayBroadcast wxPayBroadcast;
    /**
     * The current settlement, replaced on each successful re-settlement, so the submit button
     * always reads the latest "ids".
     */
    private JSONObject data;
    /**
     * Set when an order is created and read by both pay requests and by the details screen opened
     * when the popup is dismissed.
     */
    private int orderid;


    @Override
    public int setContentView() {
        // title is not declared in this class, so it is inherited; it is assigned here before the
        // layout id is returned.
        title = getString(R.string.que_ren_ding_dan);
        return R.layout.activity_que_ren_ding_dan;
    }

    @Override
    public void onCreate() {
        try {
            // "data" is optional here, while "idsJson" is parsed only in cart mode; a
            // JSONException from either parse is only printed, and the field stays null.
            if (mIntent.getStringExtra("data") != null) {
                data = new JSONObject(mIntent.getStringExtra("data"));
            }
            flag = mIntent.getIntExtra("flag", 0);
            if (flag == 0){
                idsJson = new JSONObject(mIntent.getStringExtra("idsJson"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Receivers are registered here and released in onDestroy.
        registerBroadcast();
    }

    /**
     * Created at field initialisation, so it is bound to the thread that builds the activity; it
     * receives the Alipay result that the pay thread posts with what 1 and the result map as obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Dismissing fires the popup's dismiss listener, so a success or a failure
                    // both end on the order details screen.
                    pop.dismiss();
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showMsg(getString(R.string.zhi_fu_success));
                    } else {
                        ToastUtil.showMsg(getString(R.string.zhi_fu_fail));
                    }
                    break;
            }
        }
    };

    /**
     * Both receivers use the app-wide LocalBroadcastManager: "json" carries an address choice, and
     * the two wx_play actions carry the WeChat Pay outcome.
     */
    private void registerBroadcast() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        //注册更新的广播
        intentFilter.addAction("json");
        diZhiBroadcast = new DiZhiBroadcast();
        //注册
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(diZhiBroadcast, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        //注册更新的广播
        intentFilter1.addAction("wx_play_success");
        intentFilter1.addAction("wx_play_fail");
        wxPayBroadcast = new WxPayBroadcast();
        //注册
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wxPayBroadcast, intentFilter1);
        isRegister = true;
    }


    /**
     * Expects a "json" string extra that holds the chosen address; it takes the address id and
     * reruns settlement for the current flag, so the fee, total and deliverability match the new
     * address.
     */
    private class DiZhiBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(intent.getStringExtra("json"));
                addressid = jsonObject.optInt("id");
                if (flag != 0){
                    JSONObject jsonObject1 = goods.optJSONObject(0);
                    settlement(jsonObject1.optInt("goodsid"),jsonObject1.optInt("optionid"),jsonObject1.optInt("total"));
                }else {
                    settlement(idsJson);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both actions only close the popup, whose dismiss listener goes to the order details, so
     * success and failure are handled the same way here.
     */
    private class WxPayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("wx_play_success")) {
                pop.dismiss();
            } else if (intent.getAction().equals("wx_play_fail")) {
                pop.dismiss();
            }
        }
    }

    @Override
    public void initView() {
        RecyclerView rv = findViewById(R.id.rv);
        // Turns off the list's own nested scrolling so that it moves with the surrounding page.
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(this));
        //适配器
        goods = data.optJSONArray("goods");
        // The adapter is only set when goods is non-empty; otherwise the list stays without one.
        if (goods != null && goods.length() != 0) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < goods.length(); i++) {
                JSONObject jsonObject = goods.optJSONObject(i);
                list.add(jsonObject);
            }
            QueRenDingDanAdapter adapter = new QueRenDingDanAdapter(list);
            rv.setAdapter(adapter);
        }
        LinearLayout ll_address = findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        dizhi = findViewById(R.id.dizhi);
        expfee = findViewById(R.id.expfee);
        // setAddress also sets addressid, so the settlement's address is used until the user picks
        // another.
        setAddress(data.optJSONObject("address"));
        heji = findViewById(R.id.heji);
        // The total is the huo_bi currency string followed directly by the price text, for example
        // the prefix plus "99.00".
        heji.setText(String.format(getString(R.string.huo_bi) + "%s", data.optString("price")));
        et = findViewById(R.id.et);
        btn = findViewById(R.id.btn);
        // Reads addressid and the remark at click time; single-item mode orders goods[0], and cart
        // mode sends the "ids" string of the current data.
        btn.setOnClickListener(v -> {
            String ids = data.optString("ids");
            String remark = et.getText().toString();
            if (flag != 0) {
                JSONObject jsonObject = goods.optJSONObject(0);
                createOrder2(jsonObject.optInt("goodsid"),jsonObject.optInt("optionid"),jsonObject.optInt("total"),addressid, remark);
            } else {
                createOrder(ids,addressid, remark);
            }
        });

    }

    @Override
    public void initData() {
        // Runs the deliverability check on the initial settlement; it uses btn and expfee, so
        // initView must run before it.
        setExpFee(data);
    }

    /**
     * isexp 1 means the address is outside the delivery area: the button is disabled, greyed out
     * and a notice is shown. Any other value enables the button again, so choosing a deliverable
     * address after one outside the area restores it.
     */
    private void setExpFee(JSONObject obj) {
        expfee.setText(obj.optString("expfee"));
        int isexp = obj.optInt("isexp");
        if (isexp == 1){
            btn.setEnabled(false);
            btn.setClickable(false);
            btn.setUnableBackgroundColor(getResources().getColor(R.color.LinGray));

            DialogUtil.createConfirmDialog(this, null, "收货地址不在配送范围内", "确定", null, (dialog, which) -> {
                dialog.dismiss();
            }, null).show();
        }else {
            btn.setEnabled(true);
            btn.setClickable(true);
        }
    }

    //立即购买时重新结算
    private void settlement(int goodsid,int optionid,int total){
        // Single-item settlement body: type 1, plus uid from preferences, which falls back to "0"
        // when no Userid is stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid",mSharedPreferences.getString("Userid","0"));
            jsonObject.put("type",1);
            jsonObject.put("goodsid",goodsid);
            jsonObject.put("optionid",optionid);
            jsonObject.put("addressid",addressid);
            jsonObject.put("total",total);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On code "1" the returned settlement becomes data and refreshes the fee state, address
        // and total; any other code toasts the server's message.
        OkGo.<JSONObject>post("http://shop.example/api/order/settlement")
                .tag("settlement")
                .execute(new AesStringCallBack(QueRenDingDanActivity.this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            JSONObject json = body.optJSONObject("data");
                            // Replacing data means a later submit and price reads use the
                            // re-settled values.
                            data = json;
                            setExpFee(json);
                            setAddress(json.optJSONObject("address"));
                            heji.setText(String.format(getString(R.string.huo_bi) + "%s", json.optString("price")));
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    //购物车下单时重新结算
    private void settlement( JSONObject idsJson){
        try {
            // Modifies the idsJson field in place, since the address receiver passes that field
            // here.
            idsJson.put("addressid", addressid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same response handling as the single-item settlement.
        OkGo.<JSONObject>post("http://shop.example/api/order/settlement")
                .tag("settlement")
                .execute(new AesStringCallBack(QueRenDingDanActivity.this,idsJson) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            JSONObject json = body.optJSONObject("data");
                            data = json;
                            setExpFee(json);
                            setAddress(json.optJSONObject("address"));
                            heji.setText(String.format(getString(R.string.huo_bi) + "%s",json.optString("price")));
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    // 点击EditText之外的地方关闭输入法
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the
        // touch falls outside it; the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Uses strict bounds in window coordinates. For an EditText at left 20, top 300, 200 wide
        // and 50 high, a touch counts as inside only when 20<x<220 and 300<y<350, so y=360 returns
        // true. An edge touch also counts as outside, and a null or non-EditText focus returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegister) {
            isRegister = false;
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(diZhiBroadcast);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wxPayBroadcast);
        }
    }


    //设置地址
    private void setAddress(JSONObject address) {
        // Missing keys show as empty text because optString is used; the address line joins
        // province, city, area and street with single spaces.
        addressid = address.optInt("id");
        name.setText(address.optString("revicever"));
        phone.setText(address.optString("phone"));
        dizhi.setText(String.format("%s %s %s %s", address.optString("province"), address.optString("city"),
                address.optString("area"), address.optString("address")));
    }

    /**
     * 创建订单
     */
    private void createOrder(final String ids, int addressid, String remark) {
        // Cart order body: the ids string, the address id and the remark.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ids", ids);
            jsonObject.put("addressid", addressid);
            jsonObject.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/Order/createOrder")
                .tag("createOrder")
                .execute(new AesStringCallBack(QueRenDingDanActivity.this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        // On success it stores orderid, opens the payment popup and signals the
                        // cart change through Globals.updata_gwc and an "updata_gwc" local
                        // broadcast.
                        if (body.optString("code").equals("1")) {
                            JSONObject jsonObject = body.optJSONObject("data");
                            orderid = jsonObject.optInt("orderid");
                            showPopWindow(jsonObject);
                            Globals.updata_gwc = true;
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("updata_gwc"));
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    private void createOrder2(int goodsid,int optionid, int total , int addressid, String remark) {
        // Single-item order body, with the same fields as its settlement plus the remark; unlike
        // createOrder, it sends no cart update signal.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            jsonObject.put("goodsid", goodsid);
            jsonObject.put("optionid", optionid);
            jsonObject.put("total", total);
            jsonObject.put("uid", mSharedPreferences.getString("Userid", "0"));
            jsonObject.put("addressid", addressid);
            jsonObject.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/Order/createOrder")
                .tag("createOrder1")
                .execute(new AesStringCallBack(QueRenDingDanActivity.this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            JSONObject jsonObject = body.optJSONObject("data");
                            orderid = jsonObject.optInt("orderid");
                            showPopWindow(jsonObject);
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }


    public void showPopWindow(JSONObject jsonObject) {
        // Each call builds a new PopupWindow and replaces the pop field that the handler and
        // receivers dismiss.
        pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);

        View zhi_fu = getLayoutInflater().inflate(R.layout.zhi_fu, null);
        TextView tv_num = zhi_fu.findViewById(R.id.tv_num);
        TextView tv_price = zhi_fu.findViewById(R.id.tv_price);

        // Shows the order number and price from the create-order response, each after its label
        // and ": ".
        tv_num.setText(String.format(getString(R.string.order_num) + ": %s",jsonObject.optString("ordersn")));
        tv_price.setText(String.format(getString(R.string.order_price) + ": %s",jsonObject.optString("price")));
        LinearLayout ll_zfb = zhi_fu.findViewById(R.id.ll_zfb);
        LinearLayout ll_wx = zhi_fu.findViewById(R.id.ll_wx);
        // Both payment rows are routed to onClick.
        ll_zfb.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ImageView dis = zhi_fu.findViewById(R.id.dis);
        dis.setOnClickListener(v -> {
            pop.dismiss();
        });

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window to 0.8 alpha while the sheet is shown; the dismiss listener restores it
        // to 1.
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        // Runs on every dismissal, whether from the close icon, an outside touch or a payment
        // result, so this screen always leaves toward OrderDetailsActivity with orderid.
        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().setAttributes(lp1);

            Intent intent = new Intent();
            intent.putExtra("orderid", orderid);
            intent.setClass(QueRenDingDanActivity.this, OrderDetailsActivity.class);
            startActivity(intent);

            finish();
        });

        // 设置popWindow的显示和消失动画
        pop.setAnimationStyle(R.style.popwin_anim_style);
        //设置内容View
        pop.setContentView(zhi_fu);
        //设置获取焦点
        pop.setFocusable(true);
        //popwindow显示在底部
        pop.showAtLocation(zhi_fu, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The address row opens the address list with flag 2, and the choice comes back through
        // the "json" broadcast; the pay rows start Alipay with orderid as a string, or start
        // WeChat Pay.
        switch (v.getId()) {
            case R.id.ll_address:
                Intent intent = new Intent();
                intent.setClass(QueRenDingDanActivity.this, OrderAddressActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
            case R.id.ll_zfb:
                payOrder(orderid + "");
                break;
            case R.id.ll_wx:
                wxPay();
                break;
        }
    }

    //支付宝支付
    private void payOrder(String orderid) {
        // The loading dialog is shown in onStart and closed in onFinish, whatever the outcome.
        loadingDialog = DialogUtil.createLoadingDialog(this, getResources().getString(R.string.loading), null);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderid);
            jsonObject.put("paytype", "alipay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/payment/payOrder")
                .tag("payOrder")
                .execute(new AesStringCallBack(QueRenDingDanActivity.this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        // The "data" string is read before the code check; on success it is the
                        // order string handed to payV2.
                        String data = body.optString("data");
                        if (body.optString("code").equals("1")) {
                            // payV2 blocks, so it runs on a new thread and hands its result map to
                            // mHandler, which updates the UI.
                            Runnable payRunnable = () -> {
                                PayTask alipay = new PayTask(QueRenDingDanActivity.this);
                                Map<String, String> result = alipay.payV2(data, true);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                    @Override
                    public void onStart(Request<JSONObject, ? extends Request> request) {
                        super.onStart(request);
                        DialogUtil.showDialog(loadingDialog);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.closeDialog(loadingDialog, QueRenDingDanActivity.this);
                    }
                });
    }

    //微信支付
    private void wxPay() {
        // WeChat Pay builds a PayReq from the server's partnerid, prepayid, noncestr, timestamp
        // and sign, with a fixed package value. The request goes through MyApplication.mWxApi, and
        // the outcome comes back later as the wx_play_* broadcasts.
        loadingDialog = DialogUtil.createLoadingDialog(this, getResources().getString(R.string.loading), null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", orderid);
            jsonObject.put("paytype", "wechat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://shop.example/api/payment/payOrder")
                .tag("payOrder")
                .execute(new AesStringCallBack(QueRenDingDanActivity.this,jsonObject) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            JSONObject jsonObject = body.optJSONObject("data");
                            PayReq request = new PayReq();
                            request.appId = "YOUR_WX_APP_ID";
                            request.partnerId = jsonObject.optString("partnerid");
                            request.prepayId = jsonObject.optString("prepayid");
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = jsonObject.optString("noncestr");
                            request.timeStamp = jsonObject.optString("timestamp");
                            request.sign = jsonObject.optString("sign");
                            //调起微信支付
                            MyApplication.mWxApi.sendReq(request);
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                    @Override
                    public void onStart(Request<JSONObject, ? extends Request> request) {
                        super.onStart(request);
                        DialogUtil.showDialog(loadingDialog);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.closeDialog(loadingDialog, QueRenDingDanActivity.this);
                    }
                });
    }
}
