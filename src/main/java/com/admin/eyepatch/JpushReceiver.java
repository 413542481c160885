/*
 * Receives JPush broadcasts: it logs registration, custom message, notification, rich-push and
 * connection events, and turns a tapped notification into navigation. For an opened notification,
 * JSON in the EXTRA field picks a target screen by its type field and supplies the id to pass
 * along. Every branch runs inside one try block, so a malformed payload or missing extras ends as
 * a printed stack trace rather than an exception escaping onReceive.
 */
package com.admin.eyepatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.admin.eyepatch.ui.main.MainActivity;
import com.admin.eyepatch.ui.main.main1.CommodityDetailsActivity;
import com.admin.eyepatch.ui.main.main2.ZuoPinActivity;
import com.admin.eyepatch.ui.main.main5.FanKuiXiangQingActivity;
import com.admin.eyepatch.ui.main.main5.OrderDetailsActivity;
import com.admin.eyepatch.ui.main.main5.TuiKuanDetailsActivity;
import com.admin.eyepatch.ui.main.main5.WebViewActivity;

import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JpushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // Each branch compares the intent action with a JPush action string. The extras bundle
            // is read without a null check, so an intent without extras throws into the catch.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.e(TAG, "[JpushReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.e(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.e(TAG, "[JpushReceiver] 接收到推送下来的通知");
                Log.e(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
                Log.e(TAG, "onReceive: " + bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE") + "\n" +
                        bundle.getString("cn.jpush.android.ALERT") + "\n" + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Intent i = new Intent();
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                Log.e(TAG, "onReceive: " + extra);
                // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
                // removes activities above an existing instance of the target.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (extra != null) {
                    // new JSONObject throws on text that is not a JSON object, which skips
                    // startActivity. optInt returns 0 for a missing field, so a payload without
                    // type goes to MainActivity and a missing id is passed as 0.
                    JSONObject jsonObject = new JSONObject(extra);
                    // Example: {"type":2,"orderid":15} opens OrderDetailsActivity with extra
                    // orderid 15. Types 2, 3 and 6 all read orderid, but type 6 opens the refund
                    // screen.
                    switch (jsonObject.optInt("type")) {
                        case 1://商品详情
                            i.putExtra("id", jsonObject.optInt("goodsid"));
                            i.setClass(context, CommodityDetailsActivity.class);
                            break;
                        case 2://订单详情
                            i.putExtra("orderid", jsonObject.optInt("orderid"));
                            i.setClass(context, OrderDetailsActivity.class);
                            break;
                        case 3://订单详情
                            i.putExtra("orderid", jsonObject.optInt("orderid"));
                            i.setClass(context, OrderDetailsActivity.class);
                            break;
                        case 4://反馈详情
                            // The JSON key feedid is passed on under a different extra name,
                            // feedbackid.
                            i.putExtra("feedbackid", jsonObject.optInt("feedid"));
                            i.setClass(context, FanKuiXiangQingActivity.class);
                            break;
                        case 5://外跳URL
                            i.putExtra("webUrl", jsonObject.optString("url"));
                            i.setClass(context, WebViewActivity.class);
                            break;
                        case 6://退款详情
                            i.putExtra("orderid", jsonObject.optInt("orderid"));
                            i.setClass(context, TuiKuanDetailsActivity.class);
                            break;
                        case 7://作品
                            // Type 7 carries no id; the screen receives a fixed flag of 0.
                            i.putExtra("flag", 0);
                            i.setClass(context, ZuoPinActivity.class);
                            break;
                        default://默认 首页
                            i.setClass(context, MainActivity.class);
                            break;
                    }
                }
                context.startActivity(i);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.e(TAG, "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.i(TAG, "[JpushReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.e(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
