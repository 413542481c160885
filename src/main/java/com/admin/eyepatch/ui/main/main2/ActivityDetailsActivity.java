/*
 * Shows one activity's detail page. initData posts the activity id taken from the intent's "id"
 * extra. When the response code is "1", it stores the returned data object and its state, then
 * loads the object's linkdetail URL into the WebView. Clicks do nothing until that data has
 * arrived. After that, tab_1 opens the works list, and tab_2 checks state and login before calling
 * myEntry, which picks an upload screen by the activity's type. The toolbar icon opens a popup
 * that shares a webpage message to WeChat. Pull-to-refresh reruns initData, and the request's
 * onFinish ends the refresh.
 */
package com.admin.eyepatch.ui.main.main2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.login.LoginActivity;
import com.admin.eyepatch.ui.main.main5.RenZhenActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailsActivity extends BaseActivity {
    private WebView webView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null until the first successful detail response; onClick returns early while it is
     * null, so the tabs and the share icon do nothing before then.
     */
    private JSONObject data;
    /**
     * Copied from data on each successful load; 1 blocks both tabs, 3 blocks only tab_2, and any
     * other value lets both through.
     */
    private int state;
    /**
     * Read from the intent with a default of 0; it is sent as actid and forwarded as the "id"
     * extra to every screen opened from here.
     */
    private int id;
    private IWXAPI api;

    @Override
    public int setContentView() {
        // The inherited title field is set here, before the layout id is returned.
        title = getString(R.string.huo_dong_xiang_qing);
        return R.layout.activity_details;
    }

    @Override
    public void onCreate() {
        // The WeChat API handle is created once here and later used from the background thread in
        // showShareWx.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initView() {
        ImageView iv = mToolBar.findViewById(R.id.toolbar_iv);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.ic_fen_xiang);
        // The activity itself is the click listener; onClick dispatches on the view id, and
        // toolbar_iv is the share case.
        iv.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(this), ViewGroup.LayoutParams.MATCH_PARENT, 120);
        // Only pull-to-refresh is used on this page; there is no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> initData());
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // The token is appended with no separator, and every page request the WebView makes then
        // carries it in its User-Agent header.
        String userAgent = settings.getUserAgentString() + "shfumioapp";//在请求时设置UA
        settings.setUserAgentString(userAgent);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps link navigation inside
                // this WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        LinearLayout tab1 = findViewById(R.id.tab_1);
        LinearLayout tab2 = findViewById(R.id.tab_2);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
    }

    @Override
    public void initData() {
        try {
            id = mIntent.getIntExtra("id", 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("actid", id);
            // Tagging the request "actDetail" lets OkGo find or cancel it by that tag.
            PostRequest request = OkGo.post("http://eyepatch.example/api/activity/actDetail").tag("actDetail");
            request.execute(new AesStringCallBack(ActivityDetailsActivity.this, jsonObject) {
                @Override
                public void onSuccess(Response<JSONObject> response) {
                    JSONObject body = response.body();
                    // Only the string "1" counts as success; on any other code the server message
                    // is shown and data and state keep their previous values.
                    if (body.optString("code").equals("1")) {
                        data = body.optJSONObject("data");
                        state = data.optInt("state");
                        webView.loadUrl(data.optString("linkdetail"));
                    } else {
                        ToastUtil.showMsg(body.optString("message"));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows success and failure alike, so the refresh header always
                    // closes.
                    refreshLayout.finishRefresh();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (data == null) return;
        switch (v.getId()) {
            case R.id.tab_1:
                // A state of 1 stops both tabs, so the works list opens for every other state,
                // including 3.
                if (state == 1) {
                    ToastUtil.showMsg(getString(R.string.huo_dong_wei_kai_shi));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ActivityDetailsActivity.this, ZuoPinListActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.tab_2:
                if (state == 1) {
                    ToastUtil.showMsg(getString(R.string.huo_dong_wei_kai_shi));
                    return;
                }
                if (state == 3) {
                    ToastUtil.showMsg(getString(R.string.huo_dong_yi_jie_shu));
                    return;
                }
                // mIntent is the same intent that initData reads "id" from; retargeting it at
                // LoginActivity keeps its extras.
                if (!mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    mIntent.setClass(ActivityDetailsActivity.this, LoginActivity.class);
                    startActivity(mIntent);
                    ToastUtil.showMsg(getString(R.string.qing_xian_login));
                    return;
                }
                // Passes the stored detail object so that myEntry can read its "type" when the
                // entry response arrives.
                myEntry(data);
                break;
            case R.id.toolbar_iv:
                showSharePop();
                break;
        }
    }


    /**
     * 弹出框
     */
    private void showSharePop() {
        // Full width with wrapped height; the popup is shown at the bottom of the window further
        // down.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        View contentView = getLayoutInflater().inflate(R.layout.pop_share, null);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to 0.8 alpha while the popup is up; the dismiss listener restores
        // 1, so every way of closing it (buttons, outside touch, back) undims the window.
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams params1 = getWindow().getAttributes();
            params1.alpha = 1f;
            getWindow().setAttributes(params1);
        });
        // btn_1 shares to a chat session and btn_2 to the timeline; both close the popup right
        // after starting the share.
        contentView.findViewById(R.id.btn_1).setOnClickListener(v -> {
            showShareWx(false);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_2).setOnClickListener(v -> {
            showShareWx(true);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setContentView(contentView);
        // A focusable popup takes the back key, and together with setOutsideTouchable it is
        // dismissed by touches outside it.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void showShareWx(boolean isTimeline){
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link comes from "link", which is separate from the "linkdetail" URL shown in
        // the WebView.
        webpage.webpageUrl = data.optString("link");
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = data.optString("title");
        msg.description = data.optString("desc");   //内容
        final Dialog loadDialog = DialogUtil.createLoadingDialog(ActivityDetailsActivity.this, "加载中...", null);
        DialogUtil.showDialog(loadDialog);
        // The thumbnail is built off the main thread, and the loading dialog is closed from that
        // thread just before the request is sent.
        new Thread() {
            @Override
            public void run() {
                // The image at imgurl is scaled to 120 by 120 pixels before being turned into the
                // message's thumbData bytes.
                Bitmap bmpOld = Bitmap.createScaledBitmap(Utils.netPicToBmp(data.optString("imgurl")), 120, 120, true);
                msg.thumbData = Utils.bmpToByteArray(bmpOld, true);
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = Utils.buildTransaction("webpage");
                req.message = msg;
                // The flag picks the scene: true sends to the timeline, false to a chat session.
                req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                DialogUtil.closeDialog(loadDialog, ActivityDetailsActivity.this);
                //调用api的接口，发送数据到微信
                api.sendReq(req);
            }
        }.start();
    }

    /**
     * Only the user id is posted; the activity object passed in is read just for its "type" once
     * the response arrives.
     */
    private void myEntry(JSONObject jsonObject) {
        JSONObject jsonObject1 = new JSONObject();
        try {
            // If no Userid is stored, an empty string is sent.
            jsonObject1.put("uid", mSharedPreferences.getString("Userid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request = OkGo.post("http://eyepatch.example/api/Activity/myEntry").tag("myEntry");
        request.execute(new AesStringCallBack(ActivityDetailsActivity.this, jsonObject1) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                Intent intent = new Intent();
                // On code "1", type 1 opens ShangChuanZuoPinActivity2 with the id, and type 2
                // opens ShangChuanZuoPinActivity with the id and the response data as xie_xi_data.
                // Any other type only shows a message. Any other code opens RenZhenActivity and
                // shows the server message.
                if (body.optString("code").equals("1")) {
                    // This local data is the response's data and shadows the field holding the
                    // activity detail.
                    JSONObject data = body.optJSONObject("data");
                    int type = jsonObject.optInt("type");
                    if (type == 1) {
                        intent.setClass(ActivityDetailsActivity.this, ShangChuanZuoPinActivity2.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else if (type == 2) {
                        intent.setClass(ActivityDetailsActivity.this, ShangChuanZuoPinActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("xie_xi_data", data.toString());
                        startActivity(intent);
                    } else {
                        ToastUtil.showMsg("请更新版本");
                    }
                } else {
                    intent.setClass(ActivityDetailsActivity.this, RenZhenActivity.class);
                    startActivity(intent);
                    ToastUtil.showMsg(body.optString("message"));
                }
            }
        });
    }
}
