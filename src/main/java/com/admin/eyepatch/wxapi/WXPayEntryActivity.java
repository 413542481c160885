/*
 * Receives WeChat Pay results. The launching intent is passed to the shared API handle, which
 * calls onResp. For a pay response, onResp shows a long toast and broadcasts "wx_play_success" or
 * "wx_play_fail" through LocalBroadcastManager, then closes. Any request coming from WeChat closes
 * the activity immediately.
 */
package com.admin.eyepatch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.admin.eyepatch.MyApplication;
import com.admin.eyepatch.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.Log;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    public  static final String wx_play_success ="wx_play_success";
    public  static final String wx_play_fail ="wx_play_fail";

    private static final String TAG = "WXEntryActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.mWxApi.handleIntent(getIntent(), this);
	}

    @Override
    public void onReq(BaseReq arg0) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "error_code:---->" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // An errCode of 0 is ERR_OK. Any other value, including a user cancel, is treated as a
            // failure.
            if (resp.errCode == 0){
               Toast.makeText(WXPayEntryActivity.this, getString(R.string.zhi_fu_success), Toast.LENGTH_LONG).show();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("wx_play_success"));

            }else {
                Toast.makeText(WXPayEntryActivity.this, getString(R.string.zhi_fu_fail), Toast.LENGTH_LONG).show();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("wx_play_fail"));

            }
            // Responses of other types do not reach this finish.
            finish();
        }
    }
}
