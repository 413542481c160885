/*
 * Shows one order, fetched by its id, and runs the actions its status allows. Each onResume posts
 * the id to the detail endpoint. A successful reply is stored in data and passed to initView,
 * which fills the text fields, the goods list, the progress strip (setImage) and the two action
 * buttons (setBtnOnClick). Payment starts from a bottom popup. The ll_zfb row runs PayTask on a
 * worker thread, and its result returns through mHandler. The ll_wx row sends a PayReq, and its
 * outcome arrives later as a local broadcast to WxPayBroadcast. Each successful payment and each
 * successful sure call reloads the order, so the screen is redrawn from the server's new state.
 */
package com.admin.eyepatch.ui.main.main5;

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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.MyApplication;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.main1.CommodityDetailsActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.PayResult;
import com.admin.eyepatch.util.ToastUtil;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {
    /**
     * Order id read from the launching intent, or -1 when the caller passed none. It goes into
     * every request body here and is passed on to each screen the buttons open.
     */
    private int orderid;
    /**
     * List position given by the caller. Its only use is to be echoed back in the updata broadcast
     * after a delete, so the caller knows which row to change.
     */
    private int position;
    /**
     * Last order object returned by the detail request. The pay popup reads ordersn and allprice
     * from it, so it stays null until the first successful load.
     */
    private JSONObject data;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. This lets the result from the pay thread show toasts and start a reload.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //           1：返回mHandler的信息码
            if(msg.what == 1){
                // msg.obj is the map returned by payV2. PayResult wraps it so the status code can
                // be read.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtil.showMsg(getString(R.string.zhi_fu_success));
                    // Reload so the status, progress strip and buttons are redrawn from the server
                    // after payment.
                    getOrderData(orderid);
                } else {
                    ToastUtil.showMsg(getString(R.string.zhi_fu_fail));
                }
            }
        }
    };
    /**
     * Payment popup. Each showPopWindow call builds a new one, and the WeChat success broadcast
     * dismisses it.
     */
    private PopupWindow pop;
    /**
     * The two action buttons. Their text, listener and visibility are set per status, and they are
     * looked up again on every initView.
     */
    private StateButton btn1,btn2;

    @Override
    public int setContentView() {
        // title is a field inherited from BaseActivity. It is set before the layout id is
        // returned.
        title = getString(R.string.ding_dan_xiang_qing);
        return R.layout.activity_order_details;
    }

    @Override
    public void onCreate() {
        orderid = mIntent.getIntExtra("orderid",-1);
        position = mIntent.getIntExtra("position",0);
        // The receiver is registered here and released only in onDestroy. This means WeChat
        // results are still received while the WeChat app or another screen is on top.
        registerBroadcast();
    }

    @Override
    public void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the order after the user returns from any
        // screen that the action buttons started.
        getOrderData(orderid);
    }

    private void registerBroadcast() {
        // Checked in onDestroy, so unregister runs only after this registration has happened.
        isRegister = true;
        IntentFilter intentFilter = new IntentFilter();
        // These two action strings must match the actions the WeChat result sender broadcasts.
        // WxPayBroadcast branches on the same two strings.
        intentFilter.addAction("wx_play_success");
        intentFilter.addAction("wx_play_fail");
        wxPayBroadcast = new WxPayBroadcast();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wxPayBroadcast, intentFilter);
    }

    /**
     * Redraws the whole detail from one order object after each successful load. It returns at
     * once when the reply held no data object.
     */
    private void initView(JSONObject po) {
        if(po==null){
            return;
        }
        // optInt gives 0 when status is missing, and 0 takes the status 0 branches in both helpers
        // below.
        int status = po.optInt("status");
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        setBtnOnClick(status);
        setImage(status);

        TextView type = findViewById(R.id.type);
        type.setText(po.optString("type"));

        TextView ordersn = findViewById(R.id.ordersn);
        ordersn.setText(po.optString("ordersn"));

        TextView createtime = findViewById(R.id.createtime);
        createtime.setText(po.optString("createtime"));

        TextView orderTotal = findViewById(R.id.orderTotal);
        // The order total is shown as allprice followed by expfee in brackets. For example,
        // allprice 99.00 and expfee 10.00 give "99.00( 含运费10.00)".
        orderTotal.setText(po.optString("allprice")+"( 含运费"+po.optString("expfee")+")");

        TextView qu_xiao_yuan_yin = findViewById(R.id.qu_xiao_yuan_yin);
        LinearLayout qu_xiao_yuan_yin_ll = findViewById(R.id.qu_xiao_yuan_yin_ll);
        // Only status -1 shows the close-reason row. Every other status hides it, so a reload
        // after a status change clears it.
        if(status==-1){
            qu_xiao_yuan_yin_ll.setVisibility(View.VISIBLE);
            qu_xiao_yuan_yin.setText(po.optString("closereason"));
        }else{
            qu_xiao_yuan_yin_ll.setVisibility(View.GONE);
        }
        //预售订单
        TextView order_type = findViewById(R.id.order_type);
        RecyclerView recyclerView = findViewById(R.id.rv);
        // With nested scrolling off, the list moves with the enclosing page instead of scrolling
        // by itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(OrderDetailsActivity.this));
        List<JSONObject> list = new ArrayList<>();
        JSONArray goods = po.optJSONArray("goods");
        // Each goods item goes into the list in order. The presale label follows the last item
        // whose is_presell is 1 or 2; any other value leaves the label as it was. For example,
        // items with 1 then 2 end with the label hidden.
        for (int j = 0; j < goods.length(); j++) {
            JSONObject goodsbean = goods.optJSONObject(j);
            list.add(goodsbean);
            if(goodsbean.optInt("is_presell")==1){
                order_type.setVisibility(View.VISIBLE);
                order_type.setText(getString(R.string.yu_shou_ding_dan));
            }else if(goodsbean.optInt("is_presell")==2){
                order_type.setVisibility(View.GONE);
            }
        }
        OrderDetailsAdapter goodsAdapter = new OrderDetailsAdapter(list);
        // A row click opens CommodityDetailsActivity with that row's goodsid. The lookup uses the
        // same list the adapter holds, so adapter positions index it directly.
        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JSONObject po = list.get(position);
                Intent intent = new Intent();
                intent.setClass(OrderDetailsActivity.this, CommodityDetailsActivity.class);
                intent.putExtra("id",po.optInt("goodsid"));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(goodsAdapter);

        TextView tv1 = findViewById(R.id.tv_1);
        TextView tv2 = findViewById(R.id.tv_2);
        TextView tv3 = findViewById(R.id.tv_3);
        TextView remark = findViewById(R.id.remark);
        tv1.setText(po.optString("revicever"));
        tv2.setText(po.optString("mobile"));
        tv3.setText(po.optString("address"));
        // A missing or empty remark shows the hint instead of text.
        if (po.optString("remark").equals("")){
            remark.setHint(getString(R.string.no_liu_yan));
        }else {
            remark.setText(po.optString("remark"));
        }

    }

    /**
     * Sets the label and listener of each button for statuses -1 to 5. Any other status leaves
     * both buttons exactly as the previous draw left them.
     */
    private void setBtnOnClick(int status) {
        switch (status){
            case 0:
                btn1.setText(getString(R.string.qu_fu_kuan));
                btn1.setOnClickListener(v -> {
                    // Opens the payment popup from the stored order object, which is loaded by
                    // this point because initView only runs on a loaded order.
                    showPopWindow(data);
                });
                btn2.setText(getString(R.string.qu_xiao_ding_dan));
                // Opens QuXiaoOrderActivity with the order id. On return, onResume reloads the
                // order.
                btn2.setOnClickListener(v -> {
                    mIntent = new Intent();
                    mIntent.setClass(OrderDetailsActivity.this, QuXiaoOrderActivity.class);
                    mIntent.putExtra("orderid",orderid);
                    startActivity(mIntent);
                });
                break;
            case -1:
                btn1.setText(getString(R.string.shan_chu_ding_dan));
                btn1.setOnClickListener(v -> {
                    // Type 1 makes showPop call deleted once the user confirms.
                    showPop(getString(R.string.shan_chu_ding_dan)+"?",orderid,1);
                });
                btn2.setVisibility(View.GONE);
                break;
            case 1:
                btn1.setText(getString(R.string.shen_qing_tui_kuan));
                btn1.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("orderid",orderid);
                    intent.setClass(this,TuiKuanActivity.class);
                    startActivity(intent);
                });
                btn2.setText(getString(R.string.lian_xi_ke_fu));
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(this,WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.zai_xian_ke_fu));
                    intent.putExtra("webUrl", "https://chat.shop.example/chat?locale=zh-cn");
                    startActivity(intent);
                });
                break;
            case 2:
                btn1.setText(getString(R.string.que_ding_shou_huo));
                btn1.setOnClickListener(v -> {
                    // Type 2 makes showPop call setOrdersure once the user confirms.
                    showPop(getString(R.string.que_ding_shou_huo)+"?",orderid,2);
                });
                btn2.setText(getString(R.string.cha_kan_wu_liu));
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(this, WuLiuActivity.class);
                    intent.putExtra("orderid", orderid);
                    startActivity(intent);
                });
                break;

            case 3:
                btn1.setText(getString(R.string.shen_qing_tui_kuan));
                btn1.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("orderid",orderid);
                    intent.setClass(this,TuiKuanActivity.class);
                    startActivity(intent);
                });
                btn2.setVisibility(View.GONE);
                btn2.setText(getString(R.string.lian_xi_ke_fu));
                btn2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(this,WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.zai_xian_ke_fu));
                    intent.putExtra("webUrl", "https://chat.shop.example/chat?locale=zh-cn");
                    startActivity(intent);
                });
                break;
            case 4:
                btn1.setText(getString(R.string.lian_xi_ke_fu));
                btn1.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(this,WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.zai_xian_ke_fu));
                    intent.putExtra("webUrl", "https://chat.shop.example/chat?locale=zh-cn");
                    startActivity(intent);
                });
                btn2.setVisibility(View.GONE);
                break;
            case 5:
                btn1.setText(getString(R.string.shan_chu_ding_dan));
                btn1.setOnClickListener(v -> {
                    showPop(getString(R.string.que_ding_shan_chu_ding_dan),orderid,1);
                });
                btn2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the payOrder endpoint for a payment string with paytype alipay. The string is then
     * passed to PayTask on its own thread, and the result is sent to mHandler with what 1.
     */
    private void payOrder(int id) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid",id);
            jo.put("paytype","alipay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("https://shop.example/api/payment/payOrder")
                .tag("payOrder")
                .execute(new AesStringCallBack(this, jo) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        String payInfo = body.optString("data");
                        //数据判断
                        if(body.optString("code").equals("1")){
                            Runnable payRunnable = () -> {
                                PayTask alipay = new PayTask(OrderDetailsActivity.this);
                                // payV2 blocks until the user leaves the payment flow, which is
                                // why it runs on a separate thread rather than in this callback.
                                Map<String, String> result = alipay.payV2(payInfo, true);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                // Sending the result through the main-thread handler lets it show
                                // toasts and start a reload.
                                mHandler.sendMessage(msg);
                            };

                            // 在子线程中调用支付
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }
    /**
     * Builds a new bottom popup on each call. It shows po's ordersn and allprice after the
     * order_num and order_price strings, and routes both payment rows to onClick.
     */
    public void showPopWindow(JSONObject po) {
        // 获取屏幕的width和height
        WindowManager m = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // PopupWindow选择的时候外部是否可以点击
        pop.setOutsideTouchable(true);

        // 自定义view添加到PopupWindow中
        View view = getLayoutInflater().inflate(R.layout.zhi_fu, null);

        TextView tv_num = view.findViewById(R.id.tv_num);
        TextView tv_price = view.findViewById(R.id.tv_price);

        tv_num.setText(String.format(getString(R.string.order_num)+" %s",po.optString("ordersn")));
        tv_price.setText(String.format(getString(R.string.order_price)+" %s",po.optString("allprice")));

        LinearLayout ll_zfb = view.findViewById(R.id.ll_zfb);
        LinearLayout ll_wx = view.findViewById(R.id.ll_wx);

        // The activity itself is the click listener, so both rows arrive in onClick below and are
        // told apart by view id.
        ll_zfb.setOnClickListener(this);
        ll_wx.setOnClickListener(this);

        ImageView dis = view.findViewById(R.id.dis);
        dis.setOnClickListener(v -> {
            pop.dismiss();
        });

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window is dimmed to 0.8 alpha while the popup is open. The dismiss listener restores
        // 1 however the popup closes, whether by the dis icon, an outside tap or the broadcast.
        lp.alpha = 0.8f;
        this.getWindow().setAttributes(lp);

        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = this.getWindow().getAttributes();
            lp1.alpha = 1f;
            this.getWindow().setAttributes(lp1);
        });
        // 设置弹出动画
        pop.setAnimationStyle(R.style.popwin_anim_style);

        pop.setContentView(view);

        // 设置好参数之后再show
        pop.setFocusable(true);
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    //支付方式选择
    @Override
    public void onClick(View v) {
        // ll_zfb runs payOrder and ll_wx runs wxPay. Both use the orderid field rather than
        // anything read from the popup.
        switch (v.getId()){
            case R.id.ll_zfb:
                payOrder(orderid);
                break;
            case R.id.ll_wx:
                wxPay();
                break;
        }
    }

    /**
     * Draws the five-step strip: tv1..tv5 with icons iv1..iv5, joined by lines l1..l4. Statuses 0
     * to 3 colour one more line per step. Statuses -1 and 4 hide steps three to five and lines l2
     * to l4.
     */
    private void setImage(int status) {
        TextView tv1 = findViewById(R.id.tv1);
        TextView tv2 = findViewById(R.id.tv2);
        TextView tv3 = findViewById(R.id.tv3);
        TextView tv4 = findViewById(R.id.tv4);
        TextView tv5 = findViewById(R.id.tv5);

        ImageView iv1 = findViewById(R.id.iv1);
        ImageView iv2 = findViewById(R.id.iv2);
        ImageView iv3 = findViewById(R.id.iv3);
        ImageView iv4 = findViewById(R.id.iv4);
        ImageView iv5 = findViewById(R.id.iv5);

        View l1 = findViewById(R.id.l1);
        View l2 = findViewById(R.id.l2);
        View l3 = findViewById(R.id.l3);
        View l4 = findViewById(R.id.l4);
        // A reload draws over the last status, so each step starts as reached and the cases grey the rest.
        for (ImageView iv : new ImageView[]{iv2, iv3, iv4, iv5}) iv.setImageResource(R.drawable.ic_cheng_gong);
        for (TextView tv : new TextView[]{tv2, tv3, tv4, tv5}) tv.setTextColor(getResources().getColor(R.color.text3));
        // Worked example for status 2: iv2, iv3, tv2 and tv3 keep the reset; l1 and l2 take
        // colorPrimary; iv4, iv5, tv4 and tv5 switch to ic_shi_bai and the text colour. Status 5,
        // or any value without a case, keeps only the reset.
        switch (status) {
            case -1:
                tv2.setText(getString(R.string.qu_xiao_ding_dan));
                tv3.setVisibility(View.INVISIBLE);
                tv4.setVisibility(View.INVISIBLE);
                tv5.setVisibility(View.INVISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                iv4.setVisibility(View.INVISIBLE);
                iv5.setVisibility(View.INVISIBLE);
                l2.setVisibility(View.INVISIBLE);
                l3.setVisibility(View.INVISIBLE);
                l4.setVisibility(View.INVISIBLE);
                break;
            case 0:
                iv2.setImageResource(R.drawable.ic_shi_bai);
                iv3.setImageResource(R.drawable.ic_shi_bai);
                iv4.setImageResource(R.drawable.ic_shi_bai);
                iv5.setImageResource(R.drawable.ic_shi_bai);
                tv2.setTextColor(getResources().getColor(R.color.text));
                tv3.setTextColor(getResources().getColor(R.color.text));
                tv4.setTextColor(getResources().getColor(R.color.text));
                tv5.setTextColor(getResources().getColor(R.color.text));
                break;
            case 1:
                l1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                iv3.setImageResource(R.drawable.ic_shi_bai);
                iv4.setImageResource(R.drawable.ic_shi_bai);
                iv5.setImageResource(R.drawable.ic_shi_bai);
                tv3.setTextColor(getResources().getColor(R.color.text));
                tv4.setTextColor(getResources().getColor(R.color.text));
                tv5.setTextColor(getResources().getColor(R.color.text));
                break;
            case 2:
                l1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                l2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                iv4.setImageResource(R.drawable.ic_shi_bai);
                iv5.setImageResource(R.drawable.ic_shi_bai);
                tv4.setTextColor(getResources().getColor(R.color.text));
                tv5.setTextColor(getResources().getColor(R.color.text));
                break;
            case 3:
                l1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                l2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                l3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                iv5.setImageResource(R.drawable.ic_shi_bai);
                tv5.setTextColor(getResources().getColor(R.color.text));
                break;
            case 4:
                // Status 4 relabels the first two steps and gives step two the ic_shi_bai icon. It
                // then hides the same views as status -1.
                tv1.setText(getString(R.string.tui_kuan_zhong));
                tv2.setText(getString(R.string.jiao_yi_guan_bi));
                iv2.setImageResource(R.drawable.ic_shi_bai);
                tv3.setVisibility(View.INVISIBLE);
                tv4.setVisibility(View.INVISIBLE);
                tv5.setVisibility(View.INVISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                iv4.setVisibility(View.INVISIBLE);
                iv5.setVisibility(View.INVISIBLE);
                l2.setVisibility(View.INVISIBLE);
                l3.setVisibility(View.INVISIBLE);
                l4.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag keeps unregister from running on a receiver that was never registered.
        if(isRegister){
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wxPayBroadcast);
            isRegister = false;
        }
    }

    /**
     * Shows a confirm dialog with the given title. On confirm, type 1 calls deleted and type 2
     * calls setOrdersure; any other type does nothing. The cancel callback is empty, so cancelling
     * only closes the dialog.
     */
    private void showPop(String title,int orderid,int type){
        DialogUtil.createConfirmDialog(this, null,
                title,
                getString(R.string.qu_xiao),
                getString(R.string.que_ren), (dialog, which) -> {
                    //取消
                }, (dialog, which) -> {
                    switch (type){
                        case 1:
                            deleted(orderid);
                            break;
                        case 2:
                            setOrdersure(orderid);
                            break;
                    }
                    //确定
                }).show();

    }

    /**
     * Posts the order id to the deleted endpoint. On success it broadcasts updata with the list
     * position so the caller can update that row, then closes this screen.
     */
    private void deleted(int id){
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("https://shop.example/api/order/deleted")
                .tag("deleted")
                .execute(new AesStringCallBack(this, jo) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        //数据判断
                        if(body.optString("code").equals("1")){
                            //通知刷新
                            Intent intent = new Intent();
                            intent.putExtra("position",position);
                            intent.setAction("updata");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            finish();
                            ToastUtil.showMsg(getString(R.string.yi_shan_chu));
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    /**
     * Loads the order by id and redraws the screen from it. It runs on every resume and after each
     * successful payment or sure call. A reply whose code is not "1" shows the server message and
     * leaves the current view untouched.
     */
    private void getOrderData(int id){
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("https://shop.example/api/order/detail")
                .tag("detail")
                .execute(new AesStringCallBack(this, jo) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        //数据判断
                        if(body.optString("code").equals("1")){
                            // data is stored before drawing, so the pay popup reads the same
                            // object the screen shows.
                            data = body.optJSONObject("data");
                            initView(data);
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    /**
     * Posts the order id to the sure endpoint. On success it sends an updata broadcast with no
     * position extra, then reloads this order so the new status is drawn.
     */
    private void setOrdersure(int orderid){
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid",orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("https://shop.example/api/order/sure")
                .tag("sure")
                .execute(new AesStringCallBack(this, jo) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        //数据判断
                        if(body.optString("code").equals("1")){
                            //通知刷新
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("updata"));
                            getOrderData(orderid);
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }
                });
    }

    /**
     * 微信支付调用
     */
    private WxPayBroadcast wxPayBroadcast;
    /**
     * True from registerBroadcast until onDestroy unregisters the receiver.
     */
    private boolean isRegister;
    /**
     * Loading dialog created anew by each wxPay call. It is shown in onStart and closed in
     * onFinish of that same request.
     */
    private Dialog loadingDialog;
    /**
     * Asks the payOrder endpoint for WeChat payment fields and passes them to the WeChat SDK
     * through MyApplication.mWxApi. The payment outcome does not come back here; it arrives later
     * as a local broadcast.
     */
    private void wxPay() {
        loadingDialog = DialogUtil.createLoadingDialog(this,getResources().getString(R.string.loading),null);

        JSONObject jo = new JSONObject();
        try {
            jo.put("orderid",orderid);
            jo.put("paytype","wechat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("https://shop.example/api/payment/payOrder")
                .tag("payOrder")
                .execute(new AesStringCallBack(this, jo) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();

                        //数据判断
                        if(body.optString("code").equals("1")){
                            JSONObject json = body.optJSONObject("data");

                            // Every field except appId and packageValue comes from the server's
                            // data object. The server's sign must match these exact values, so
                            // they are passed through unchanged.
                            PayReq request =new PayReq();
                            request.appId = "YOUR_WX_APP_ID";  //微信appid为应用唯一标识
                            request.partnerId = json.optString("partnerid");    //商户id
                            request.prepayId= json.optString("prepayid");
                            // Fixed package value that a WeChat app payment request carries.
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = json.optString("noncestr");
                            request.timeStamp = json.optString("timestamp");
                            request.sign= json.optString("sign");
                            MyApplication.mWxApi.sendReq(request);
                        }else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                    @Override
                    public void onStart(Request<JSONObject, ? extends Request> request) {
                        super.onStart(request);
                        // The dialog opens when the request starts. OkGo calls onFinish after both
                        // success and error, so the dialog closes in either case.
                        DialogUtil.showDialog(loadingDialog);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.closeDialog(loadingDialog, OrderDetailsActivity.this);
                    }
                });
    }

    /**
     * Handles the two actions registered in registerBroadcast. Success shows a toast, reloads the
     * order and dismisses the pay popup. Failure only shows a toast, and any other action is
     * ignored.
     */
    private class WxPayBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("wx_play_success")){
                ToastUtil.showMsg(getString(R.string.zhi_fu_success));
                getOrderData(orderid);
                pop.dismiss();
            }else if(intent.getAction().equals("wx_play_fail")){
                ToastUtil.showMsg(getString(R.string.zhi_fu_fail));
            }
        }
    }
}
