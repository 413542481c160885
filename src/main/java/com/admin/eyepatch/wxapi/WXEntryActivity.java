/*
 * Handles callbacks that the WeChat SDK delivers to this activity, covering both WeChat login and
 * the binding of a WeChat account. onCreate passes the launching intent to the shared API handle,
 * which calls back onResp. For a successful auth response, the returned code is posted to a
 * backend endpoint chosen by the request's state: "WX_LOGIN" goes to getWXLogin and "WX_BANG_DING"
 * goes to wxBind. Both results are written to the "setting" preferences and announced through
 * LocalBroadcastManager. Share responses only show a toast. The activity has an empty layout and
 * finishes once the response has been handled or the network request completes.
 */
package com.admin.eyepatch.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.MyApplication;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public  static final String wx_play_success ="wx_play_success";
    public  static final String wx_play_fail ="wx_play_fail";

    private static final String TAG = "WXEntryActivity";
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_layout);
        // This is the same "setting" store in which getWXLogin writes "Userid" and from which
        // wxBind reads it back.
        mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The SDK calls onReq or onResp on this object during handleIntent. Because those
        // callbacks read the preferences, this call has to come after the preferences field is
        // assigned.
        MyApplication.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "error_code:---->" + resp.errCode);
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH://登录回调
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // When authorization is denied or cancelled, the screen closes without a
                        // message.
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        SendAuth.Resp resp1 = (SendAuth.Resp) resp;
                        String state = resp1.state;
                        String code = resp1.code;
                        // The state string that was set on the auth request picks the flow. If the
                        // state matches neither case, no request is sent and finish is not called
                        // here.
                        switch (state) {
                            case "WX_LOGIN":
                                getWXLogin(code);
                                break;
                            case "WX_BANG_DING":
                                wxBind(code);
                                break;
                        }
                        break;
                    default:
                        ToastUtil.showMsg("微信异常");
                        finish();
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享回调
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtil.showMsg(getString(R.string.wei_xin_fen_xiang_success));

                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        break;
                    default:
                        ToastUtil.showMsg("分享失败");
                        break;
                }
                // This finish runs for every share outcome, cancel included.
                finish();
                break;
            // For any other response type, the activity does not call finish.
            default:
                break;
        }

    }

    /**
     * 微信绑定
     *
     * @param code 微信授权返回的code
     */
    private void wxBind(String code) {

        JSONObject mObject = new JSONObject();
        try {
            // The uid comes from the saved login. It is an empty string if "Userid" was never
            // stored.
            mObject.put("uid", mSharedPreferences.getString("Userid", ""));
            mObject.put("code", code);
            mObject.put("isNewCode", "new");
            mObject.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tagging the request "wxBind" lets OkGo find or cancel it by that tag.
        OkGo.<JSONObject>post("https://backend.example/api/wechat/wxBind").tag("wxBind").execute(new AesStringCallBack(this, mObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {

                final JSONObject object = response.body();
                // On success, "data" is expected to be present. If it is missing, data is null and
                // the optString call throws.
                if (object.optString("code").equals("1")) {//绑定成功
                    JSONObject data = object.optJSONObject("data");
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putString("nickname", data.optString("nickname"));
                    edit.apply();
                    // Screens listening for "WX_BANG_DING_SUCCESS" can refresh the bound account
                    // using the nickname that was just stored.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("WX_BANG_DING_SUCCESS"));
                    ToastUtil.showMsg(object.optString("message"));
                    finish();
                } else {
                    ToastUtil.showMsg(object.optString("message"));
                }
                finish();
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                // After the superclass has handled the failure, the activity is closed so that the
                // empty screen does not remain.
                finish();
            }
        });

    }


    /**
     * 微信登录
     *
     * @param code 微信授权返回的code
     */
    private void getWXLogin(String code) {
        JSONObject mObject = new JSONObject();
        try {
            mObject.put("code", code);
            mObject.put("isNewCode", "new");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("https://backend.example/api/wechat/getTokenApp").tag("getAccess_Token").execute(new AesStringCallBack(this, mObject) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                final JSONObject object = response.body();
                // A "code" of "1" means the login succeeded. On any other code, only the server
                // message is shown.
                if (object.optString("code").equals("1")) {
                    JSONObject data = object.optJSONObject("data");
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putString("Userid", data.optString("uid"));
                    edit.putString("id", data.optString("id"));
                    edit.putString("Tou", data.optString("avatar"));
                    edit.putString("Name", data.optString("username"));
                    // Android's optString returns the text "null" for a JSON null. A response such
                    // as {"mobile": null} is therefore stored as an empty "Phone" rather than the
                    // word "null".
                    if (data.optString("mobile").equals("null")) {
                        edit.putString("Phone", "");
                    } else {
                        edit.putString("Phone", data.optString("mobile"));
                    }
                    edit.putString("nickname", data.optString("nickname"));
                    // Other code can check IS_LOGIN to see that a session exists. apply updates
                    // the in-memory preferences at once and writes to disk asynchronously.
                    edit.putBoolean("IS_LOGIN", true);
                    edit.apply();
                    // The JPush alias is set to the uid with sequence number 1, so that pushes can
                    // be addressed to this user.
                    JPushInterface.setAlias(WXEntryActivity.this, 1, data.optString("uid"));
                    // A successful login shows no toast. Listeners for "wx_login_success" handle
                    // the follow-up instead.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("wx_login_success"));

                } else {
                    ToastUtil.showMsg(object.optString("message"));
                }
                finish();
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);

                finish();
            }
        });
    }
}
