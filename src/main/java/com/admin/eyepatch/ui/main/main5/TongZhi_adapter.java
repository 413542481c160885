/*
 * Binds each notification JSON row to a list item, showing an icon from "url", the title, creation
 * time, content and an unread marker. Tapping an unread row first reports it read to the server;
 * only on success does it open the linked detail screen, mark the row read locally, hide the
 * marker and broadcast "msg_4_action". Tapping a read row opens the detail screen directly. Long
 * clicks on the row layout go to the adapter's child long-click listener, which the hosting list
 * uses for deletion.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.main1.CommodityDetailsActivity;
import com.admin.eyepatch.ui.main.main2.ActivityDetailsActivity;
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

public class TongZhi_adapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public TongZhi_adapter(@Nullable List<JSONObject> data) {

        super(R.layout.item_tong_zhi, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {

        ImageView view = helper.getView(R.id.iv);

        // The launcher icon serves as both the placeholder while loading and the fallback when the
        // image fails to load.
        Glide.with(mContext).load(item.optString("url"))
                .apply(new RequestOptions()
                        .error(R.mipmap.ic_launcher)
                        .placeholder(R.mipmap.ic_launcher))
                .into(view);

        helper.setText(R.id.title, item.optString("title"));
        helper.setText(R.id.time, item.optString("createtime"));
        helper.setText(R.id.content, item.optString("content"));


        LinearLayout layout = helper.getView(R.id.layout);
        // setGone with true makes the marker visible, so isread 0 shows it and isread 1 hides it.
        // For any other isread value, neither the marker nor a click listener is set here.
        if (item.optInt("isread") == 0) {
            helper.setGone(R.id.isread, true);
            layout.setOnClickListener(v -> {
                // An unread row is reported to the server before anything opens, so a failed
                // report leaves it unread and on this screen.
                isread(helper, item);
            });
        } else if (item.optInt("isread") == 1) {
            helper.setGone(R.id.isread, false);
            layout.setOnClickListener(v -> {
                Intent intent = new Intent();
                // msgtype 4 opens activity details and 5 opens commodity details, with typeid
                // passed as "id". For any other msgtype the intent has no target class and nothing is started.
                if (item.optInt("msgtype") == 4) {
                    intent.setClass(mContext, ActivityDetailsActivity.class);
                    intent.putExtra("id", item.optInt("typeid"));
                } else if (item.optInt("msgtype") == 5) {
                    intent.setClass(mContext, CommodityDetailsActivity.class);
                    intent.putExtra("id", item.optInt("typeid"));
                }
                if (intent.getComponent() != null) mContext.startActivity(intent);
            });
        }

        // Needed for the fragment's long-press delete; without it, long presses on rows never
        // reach the child long-click listener.
        helper.addOnLongClickListener(R.id.layout);
    }

    /**
     * Sends the row's typeid and id as strings from optString, where the delete request sends them
     * as ints.
     */
    private void isread(BaseViewHolder helper, JSONObject item) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);

        JSONObject parm = new JSONObject();
        try {
            parm.put("uid", mSharedPreferences.getString("Userid", "0"));
            parm.put("typeid", item.optString("typeid"));
            parm.put("msgid", item.optString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest request = OkGo.post("https://api.shop.example/api/jpush/isread").tag("isread");
        request.execute(new AesStringCallBack(mContext, parm) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject body = response.body();

                if (body.optString("code").equals("1")) {

                    Intent intent = new Intent();

                    if (item.optInt("msgtype") == 4) {
                        intent.setClass(mContext, ActivityDetailsActivity.class);
                        intent.putExtra("id", item.optInt("typeid"));
                    } else if (item.optInt("msgtype") == 5) {
                        intent.setClass(mContext, CommodityDetailsActivity.class);
                        intent.putExtra("id", item.optInt("typeid"));
                    }
                    // Uses the same msgtype rules as the read-row click in convert: 4 opens
                    // activity details, 5 opens commodity details, and anything else starts
                    // nothing.
                    if (intent.getComponent() != null) mContext.startActivity(intent);

                    try {
                        // Mutating the shared JSON row means later binds of this row take the read
                        // branch and no longer send the read report.
                        item.put("isread", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Hides the marker through the holder captured when the row was bound.
                    helper.setGone(R.id.isread, false);

                    // Notifies any receiver in this process registered for "msg_4_action" that a
                    // message was marked read.
                    LocalBroadcastManager.getInstance(mContext)
                            .sendBroadcast(new Intent("msg_4_action"));

                } else {
                    ToastUtil.showMsg(body.optString("message"));
                }
            }
        });
    }
}
