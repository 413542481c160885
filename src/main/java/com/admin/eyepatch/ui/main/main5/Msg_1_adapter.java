/*
 * Binds each message JSONObject in the list into an item_msg_1 card, and turns a tap on an unread
 * card into a server call that marks it read before opening order details. convert fills the image
 * and text views from the item's fields and chooses the card's click behaviour from its isread
 * value: unread cards call isread, read ones open OrderDetailsActivity at once. isread posts the
 * user id, typeid and message id to the isread endpoint. Only when the reply code is "1" does it
 * open the details, set the item's isread to 1, hide the unread marker and send a local broadcast.
 * The JSONObjects held in the adapter's list are the state this update changes.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Msg_1_adapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public Msg_1_adapter(List<JSONObject> data) {
        super(R.layout.item_msg_1, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView iv = helper.getView(R.id.iv);
        // A missing url loads the empty string; the launcher icon shows while the image loads and
        // again if loading fails.
        Glide.with(iv).load(item.optString("url")).apply(new RequestOptions().error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)).into(iv);
        helper.setText(R.id.tv_1, item.optString("title"));
        helper.setText(R.id.tv_2, item.optString("content"));
        helper.setText(R.id.tv_state, item.optString("status"));
        helper.setText(R.id.tv_time, item.optString("createtime"));
        CardView cardView = helper.getView(R.id.layout);
        // optInt gives 0 for a missing or non-numeric isread, so such items are treated as unread;
        // setGone(id, true) makes the unread marker visible.
        if (item.optInt("isread") == 0) {
            helper.setGone(R.id.isread, true);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取用户消息已读并跳转详情
                    isread(helper, item);
                }
            });
        } else {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderDetailsActivity.class);
                    // typeid is read as an int, so "12" becomes 12 and a non-numeric value becomes
                    // 0.
                    intent.putExtra("orderid", item.optInt("typeid"));
                    mContext.startActivity(intent);
                }
            });
            helper.setGone(R.id.isread, false);
        }
        // Long presses on the card go to the adapter's item-child long-click listener, which the
        // owner of the adapter registers.
        helper.addOnLongClickListener(R.id.layout);
    }

    private void isread(BaseViewHolder helper, JSONObject item) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        JSONObject j = new JSONObject();
        try {
            // If no Userid is stored, the request sends "0" as uid.
            j.put("uid", mSharedPreferences.getString("Userid", "0"));
            j.put("typeid", item.optString("typeid"));
            j.put("msgid", item.optString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<JSONObject> request = OkGo.<JSONObject>post("http://api.example/api/jpush/isread").tag("isread");
        request.execute(new AesStringCallBack(mContext, j) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();
                // Any code other than "1" leaves the item unread and only shows the server's
                // message text.
                if (body.optString("code").equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OrderDetailsActivity.class);
                    intent.putExtra("orderid", item.optInt("typeid"));
                    mContext.startActivity(intent);
                    try {
                        // Writing to the list's own item means the next convert for this row takes
                        // the read branch. Until then the card keeps its unread listener, so
                        // another tap posts again.
                        item.put("isread", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    helper.setGone(R.id.isread, false);
                    // In-process receivers registered for msg_1_action are told that a message was
                    // read.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("msg_1_action"));
                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }
        });
    }
}
