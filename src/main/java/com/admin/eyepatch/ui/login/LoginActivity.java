/*
 * Entry screen that offers registration, WeChat login and account login. In onCreate it registers
 * a local broadcast receiver for "wx_login_success", and onDestroy unregisters it; any matching
 * broadcast closes this screen. The WeChat button first checks that the WeChat app is installed,
 * then sends an OAuth request through MyApplication.mWxApi. Registration opens GetVerifyActivity
 * with flag 0, and account login opens AccountLoginActivity.
 */
package com.admin.eyepatch.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.admin.eyepatch.MyApplication;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginActivity extends BaseActivity {

    /**
     * True only between registerBroadcast and onDestroy, so the receiver is unregistered once and
     * only if it was registered.
     */
    private boolean isRegister;
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public int setContentView() {
        title="登陆注册";
        return R.layout.activity_login;
    }

    @Override
    public void onCreate() { // 内容布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        registerBroadcast();
    }

    private void registerBroadcast() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_login_success");
        // A LocalBroadcastManager receiver sees only broadcasts sent through this app's own local
        // manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(myBroadcastReceiver, filter);
        isRegister = true;
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_zhuce).setOnClickListener(this);
        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_zhang_hao).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zhuce:
                Intent intent = new Intent();
                // Flag 0 makes GetVerifyActivity run as registration.
                intent.putExtra("flag",0);
                intent.setClass(this,GetVerifyActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_wx:
                    if (MyApplication.mWxApi.isWXAppInstalled()){
                        loginForWx();
                    }else {
                        ToastUtil.showMsg(getString(R.string.ni_hai_wei_an_zhuang_wei_xin));
                    }
                break;
            case R.id.btn_zhang_hao:
                mIntent=new Intent();
                mIntent.setClass(this, AccountLoginActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegister){
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent content is ignored; the action filter alone decides that this screen
            // closes.
            finish();
        }
    }

    private void loginForWx() {
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the state value comes back with the authorization
        // response.
        req.scope = "snsapi_userinfo";
        req.state = "WX_LOGIN";
        MyApplication.mWxApi.sendReq(req);
    }
}
