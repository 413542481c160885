/*
 * Shows the user's orders filtered by status tab, pages through them with pull-to-refresh and
 * load-more, and lets an order be paid with Alipay or WeChat from a bottom popup. selectTab sets
 * the shared flag field and resets mPage, then getData posts uid, status and page. The reply
 * either replaces or appends the list, depending on mPage, and updates the per-tab badge counts.
 * Alipay results return through mHandler on the main thread. WeChat results and "updata" events
 * arrive as local broadcasts, registered in onCreate and removed in onDestroy. Every payment
 * success reloads page 0 of the current tab.
 */
package com.admin.eyepatch.ui.main.main5;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.PayResult;
import com.admin.eyepatch.util.ToastUtil;
import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {
    private PopupWindow pop;
    private RefreshLayout refreshLayout;
    /**
     * Zero-based index of the last requested page; while it is 0 a reply replaces the list instead
     * of appending to it.
     */
    private int mPage =0;
    /**
     * Current status filter sent as "status": 100 for all orders, 0 to 3 for the four state tabs
     * in the order of the onClick cases.
     */
    private int flag;
    private OrderAdapter adapter;
    private Dialog loadingDialog;
    private MyBroadcastReceiver myBroadcastReceiver;
    private WxPayBroadcast wxPayBroadcast;
    private SharedPreferences mSharedPreferences;
    /**
     * Set once both receivers are registered, so onDestroy only unregisters what was actually
     * registered.
     */
    private boolean isRegister=false;
    /**
     * Built with the no-argument constructor on the main thread, so messages posted from the
     * Alipay worker thread are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // Payment can only start from the popup built by showPopWindow, so pop is set
                    // here; it is closed whether or not the payment succeeded.
                    pop.dismiss();
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only resultStatus "9000" counts as success; any other value, including a
                    // missing one, falls through to the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showMsg(getString(R.string.zhi_fu_success));
                         // Resetting to page 0 makes the reload replace the list, so the paid
                         // order's new state is shown.
                         mPage=0;
                         getData(0,flag);
                    } else {
                        ToastUtil.showMsg(getString(R.string.zhi_fu_fail));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    @Override
    public int setContentView() {
        title=getString(R.string.wo_de_ding_dan);
        return R.layout.activity_my_order;
    }

    @Override
    public void onCreate() {
        // Defaults to 0 when the starting intent carries no "flag" extra.
        flag = getIntent().getIntExtra("flag",0);
        registerBroadcast();

    }

    @Override
    public void initView() {
        findViewById(R.id.ll_1).setOnClickListener(this);
        findViewById(R.id.ll_2).setOnClickListener(this);
        findViewById(R.id.ll_3).setOnClickListener(this);
        findViewById(R.id.ll_4).setOnClickListener(this);
        findViewById(R.id.ll_5).setOnClickListener(this);
        RecyclerView rv = findViewById(R.id.rv);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh always restarts from page 0 of the current filter.
        refreshLayout.setOnRefreshListener(refreshlayout->{
            mPage=0;
            getData(0, flag);
        });
        refreshLayout.setOnLoadMoreListener(refreshlayout->{
            // Pre-increment makes the requested page equal the new mPage, e.g. mPage 2 requests
            // page 3; onError rolls it back to 2 if the request fails.
            getData(++mPage,flag);
        });
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), ViewGroup.LayoutParams.MATCH_PARENT, 130);//设置下拉刷新的Header

        // Called by the adapter with the row's order JSON; that object later supplies the order
        // number, price and orderid shown and used by the popup.
        OrderAdapter.GoPayOnClickListenter goPayOnClickListenter = jsonObject -> {
            //支付
            showPopWindow(jsonObject);
        };
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderAdapter(new ArrayList<>(), this,goPayOnClickListenter);
        adapter.openLoadAnimation();
        rv.setAdapter(adapter);

        // The empty layout is shown by the adapter whenever the list has no rows.
        adapter.setEmptyView(R.layout.empty_view,rv);



    }

    @Override
    public void initData() {
        // Relies on initView having set refreshLayout, because selectTab calls it before loading
        // page 0.
        selectTab(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_1://全部
                // Each tab click is ignored when that tab is already the active filter, so no
                // duplicate reload is sent.
                if(flag!=100)
                    selectTab(100);
                break;
            case R.id.ll_2://待付款
                if(flag!=0)
                    selectTab(0);
                break;
            case R.id.ll_3://待发货
                if(flag!=1)
                    selectTab(1);
                break;
            case R.id.ll_4://待收货
                if(flag!=2)
                    selectTab(2);
                break;
            case R.id.ll_5://待评价
                if(flag!=3)
                    selectTab(3);
                break;

        }

    }

    /**
     * Besides the receivers this loads mSharedPreferences, which getData reads for the uid, so it
     * must run before the first request.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updata");
        myBroadcastReceiver=new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(myBroadcastReceiver,intentFilter);
         mSharedPreferences=getSharedPreferences("setting", Context.MODE_PRIVATE);//获取sharedpreference的对象
        //微信支付广播
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("wx_play_success");
        intentFilter2.addAction("wx_play_fail");
        wxPayBroadcast=new WxPayBroadcast();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wxPayBroadcast,intentFilter2);
       isRegister=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wxPayBroadcast);
            isRegister=false;
        }
    }

    /**
     * Maps a status filter to a tab position (100→0, 0→1, 1→2, 2→3, 3→4). An unknown value leaves
     * flag and the colors unchanged, but page 0 is still reloaded.
     */
    private void selectTab(int index){

        switch (index){
            case 100:
                serTitleColor(0);
                flag=100;
                break;
            case 0:
                serTitleColor(1);
                flag=0;
                break;
            case 1:
                serTitleColor(2);
                flag=1;
                break;
            case 2:
                serTitleColor(3);
                flag=2;
                break;
            case 3:
                serTitleColor(4);
                flag=3;
                break;
        }

        mPage=0;
        // Clears the no-more-data state a previous tab may have reached, so load-more works again
        // for the new filter.
        refreshLayout.setNoMoreData(false);
        getData(0,flag);
    }
    //显示支付窗口
    public void showPopWindow(JSONObject order) {

        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Each call builds a new full-width popup and overwrites pop, which the handler and WeChat
        // receiver later dismiss.
        pop = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);
        View contentview = getLayoutInflater().inflate(R.layout.zhi_fu, null);
        TextView tv_num=contentview.findViewById(R.id.tv_num);
        TextView tv_price=contentview.findViewById(R.id.tv_price);
        // optString yields an empty string when the key is absent, so the label then shows no
        // value rather than failing.
        tv_num.setText(String.format(getString(R.string.order_num)+": %s",order.optString("ordersn")));
        tv_price.setText(String.format(getString(R.string.order_price)+" %s",order.optString("realprice")));
        LinearLayout ll_zfb=contentview.findViewById(R.id.ll_zfb);
        LinearLayout ll_wx=contentview.findViewById(R.id.ll_wx);

        //支付宝付款
        ll_zfb.setOnClickListener(view -> {
          payOrder(order.optString("orderid"));
          });
        //微信付款
        ll_wx.setOnClickListener(view -> {
           wxPay(order.optString("orderid"));
        });

        ImageView dis=contentview.findViewById(R.id.dis);
        //关闭支付窗口
        dis.setOnClickListener(v -> pop.dismiss());
        // Dims the activity window to 0.8 alpha while the popup is open; the dismiss listener
        // below restores it to 1 on every kind of close.
        WindowManager.LayoutParams lp= getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1= getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().setAttributes(lp1);
        });
        pop.setAnimationStyle(R.style.popwin_anim_style);
        pop.setContentView(contentview);
        // Focusable together with setOutsideTouchable lets a touch outside close the popup, which
        // also runs the dismiss listener.
        pop.setFocusable(true);
        pop.showAtLocation(contentview, Gravity.BOTTOM, 0, 0);
    }

   private void getData(int page, int flag) {
       JSONObject object=new JSONObject();
       try {
           // Falls back to uid "0" when no "Userid" has been stored.
           object.put("uid",mSharedPreferences.getString("Userid","0"));
           object.put("status",flag);
           object.put("page",page);
       } catch (JSONException e) {
           e.printStackTrace();
       }
       PostRequest postRequest = OkGo.post("http://eyeshop.example/api/order/lists");
       postRequest.tag("lists");
       // The callback receives the plain request JSON and hands the reply body to onSuccess as a
       // JSONObject.
       postRequest.execute(new AesStringCallBack(this,object) {

           @Override
           public void onSuccess(Response<JSONObject> response) {
               JSONObject jo = response.body();
               // Only code "1" is treated as success; any other code shows the server's message
               // and leaves the list untouched.
               if (jo.optString("code").equals("1")) {
                   JSONObject data = jo.optJSONObject("data");
                   if(data!=null) {
                       JSONObject orderNum = data.optJSONObject("ordernum");
                       setTitleNum(orderNum);
                       List<JSONObject> lists = new ArrayList<>();
                       JSONArray orders = data.optJSONArray("list");
                       for (int i = 0; i < orders.length(); i++) {
                           lists.add(orders.optJSONObject(i));
                       }
                       // Checks the field mPage rather than the page argument; both match, because
                       // every caller sets mPage before calling.
                       if (mPage==0) {
                           adapter.setNewData(lists);
                       } else {
                           adapter.addData(lists);
                       }
                       // A page with fewer than 5 rows is taken as the last one, e.g. 3 rows mark
                       // no more data and stop load-more until selectTab resets it.
                       if (lists.size() < 5) {
                           refreshLayout.finishLoadMoreWithNoMoreData();
                       }
                       adapter.notifyDataSetChanged();
                   }

               } else {
                   ToastUtil.showMsg(jo.optString("message"));
               }
           }

           @Override
           public void onError(Response<JSONObject> response) {
               super.onError(response);
               // Undoes the pre-increment from load-more so the same page is asked for again next
               // time; page 0 is never decremented.
               if(mPage!=0) mPage--;
           }

           @Override
           public void onFinish() {
               super.onFinish();
               // Both indicators are stopped because the same request serves pull-to-refresh and
               // load-more, and only one of them is active.
               refreshLayout.finishRefresh();
               refreshLayout.finishLoadMore();
           }
       });
    }

    private void payOrder(String id){
        // A fresh loading dialog is created for each payment; it is shown in onStart and closed in
        // onFinish whether the request succeeds or fails.
        loadingDialog = DialogUtil.createLoadingDialog(this,getResources().getString(R.string.loading),null);
        JSONObject object=new JSONObject();
        try {
            object.put("orderid",id);
            object.put("paytype","alipay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest postRequest = OkGo.post("http://eyeshop.example/api/payment/payOrder");
        postRequest.tag("payOrder");
        postRequest.execute(new AesStringCallBack(this,object) {

            @Override
            public void onStart(Request<JSONObject, ? extends Request> request) {
                super.onStart(request);
                DialogUtil.showDialog(loadingDialog);
            }

            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jo = response.body();
                // On success "data" holds the order string that is passed unchanged to the Alipay
                // SDK.
                String data = jo.optString("data");
                if(jo.optString("code").equals("1")){
                    // payV2 blocks until the user finishes paying, so it runs on its own thread
                    // and posts the result map to mHandler as what 1.
                    Runnable payRunnable = () -> {
                        PayTask alipay = new PayTask(MyOrderActivity.this);
                        Map<String, String> result = alipay.payV2(data, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    };

                    // 在子线程中调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                }
                else {
                    ToastUtil.showMsg(jo.optString("message"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.closeDialog(loadingDialog,MyOrderActivity.this);
            }
        });
    }

    /**
     * Resets all five tab titles to text6, then colors only the title at index 0 to 4 (tv_1 to
     * tv_5); any other index leaves every title unselected.
     */
    private void serTitleColor(int index){
        setUnSelected();
        switch (index){
            case 0:
                ((TextView) findViewById(R.id.tv_1)).setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_2)).setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_3)).setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 3:
                ((TextView) findViewById(R.id.tv_4)).setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 4:
                ((TextView) findViewById(R.id.tv_5)).setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

        }
    }

    private void setUnSelected(){
        ((TextView) findViewById(R.id.tv_1)).setTextColor(getResources().getColor(R.color.text6));
        ((TextView) findViewById(R.id.tv_2)).setTextColor(getResources().getColor(R.color.text6));
        ((TextView) findViewById(R.id.tv_3)).setTextColor(getResources().getColor(R.color.text6));
        ((TextView) findViewById(R.id.tv_4)).setTextColor(getResources().getColor(R.color.text6));
        ((TextView) findViewById(R.id.tv_5)).setTextColor(getResources().getColor(R.color.text6));
    }

    //设置标题栏数量
    public void setTitleNum(JSONObject object) {
        // Four badges are updated, for the pending-payment through pending-review tabs; the
        // all-orders tab has no badge. A count of "0" hides a badge, while any other string,
        // including an empty one from a missing key, shows it.
        TextView num2 = findViewById(R.id.num_2);
        if (object.optString("paymentnum").equals("0")) {
            num2.setVisibility(View.GONE);
        }
        else{
            num2.setVisibility(View.VISIBLE);
            num2.setText(object.optString("paymentnum"));
        }

        TextView num3 = findViewById(R.id.num_3);
        if (object.optString("deliverynum").equals("0")) {
            num3.setVisibility(View.GONE);
        }
        else{
            num3.setVisibility(View.VISIBLE);
            num3.setText(object.optString("deliverynum"));
        }

        TextView num4 = findViewById(R.id.num_4);
        if (object.optString("receivenum").equals("0")) {
            num4.setVisibility(View.GONE);
        } else {
            num4.setVisibility(View.VISIBLE);
            num4.setText(object.optString("receivenum"));
        }
        TextView num5 = findViewById(R.id.num_5);
        if (object.optString("evaluatenum").equals("0")) {
            num5.setVisibility(View.GONE);
        } else {
            num5.setVisibility(View.VISIBLE);
            num5.setText(object.optString("evaluatenum"));
        }
    }

    /**
     * Unlike the Alipay path there is no loading dialog and no local result handling; the outcome
     * is handled by WxPayBroadcast through the wx_play_success and wx_play_fail broadcasts.
     */
    private void wxPay(String orderid){
        JSONObject object=new JSONObject();
        try {
            object.put("orderid",orderid);
            object.put("paytype","wechat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest postRequest = OkGo.post("http://eyeshop.example/api/payment/payOrder");
        postRequest.tag("payOrder");
        postRequest.execute(new AesStringCallBack(this,object) {

            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject jo = response.body();
                if(jo.optString("code").equals("1")){
                    // The PayReq fields below are copied from this reply, except appId and the
                    // fixed package value.
                    JSONObject data = jo.optJSONObject("data");
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WX_APP_ID";
                    req.partnerId = data.optString("partnerid");
                    req.prepayId = data.optString("prepayid");
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = data.optString("noncestr");
                    req.timeStamp =data.optString("timestamp");
                    req.sign = data.optString("sign");
                    MyApplication.mWxApi.sendReq(req);
                }
                else{
                    ToastUtil.showMsg(jo.optString("message"));
                }
            }

        });

    }

    /**
     * Any "updata" local broadcast reloads page 0 of the current filter, whatever extras it
     * carries.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                mPage=0;
                getData(0,flag);
        }
    }
    //微信支付广播
    private class WxPayBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // pop is null-checked because this broadcast can arrive before any popup was shown;
            // success closes the popup and reloads, failure only closes it.
            if(intent.getAction().equals("wx_play_success")){
                if(pop!=null) pop.dismiss();
                mPage=0;
                getData(0,flag);
            }
            else if(intent.getAction().equals("wx_play_fail")){
                if(pop!=null) pop.dismiss();
            }
        }
    }
}
