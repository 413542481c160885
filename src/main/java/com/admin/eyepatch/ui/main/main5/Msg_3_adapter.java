package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class Msg_3_adapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public Msg_3_adapter(List<JSONObject> data) {
        super(R.layout.item_msg_3, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject s) {
        ImageView iv = helper.getView(R.id.iv);
        Glide.with(mContext).load(s.optString("url")).apply(new RequestOptions().error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher))
                .into(iv);
        helper.setText(R.id.tv_name, s.optString("title"));
        helper.setText(R.id.tv_title, s.optString("content"));
        helper.setText(R.id.tv_time, s.optString("createtime"));
        helper.setText(R.id.tv_content, s.optString("feedback"));
        LinearLayout cardView = helper.getView(R.id.layout);
        if (s.optInt("isread") == 0) {
            helper.setGone(R.id.isread, true);
            cardView.setOnClickListener(v -> {
                //获取用户消息已读并跳转详情
                isread(helper, s);
            });
        } else if (s.optInt("isread") == 1) {
            cardView.setOnClickListener(v -> {
                helper.setGone(R.id.isread, false);
                Intent intent = new Intent();
                intent.setClass(mContext, FanKuiXiangQingActivity.class);
                intent.putExtra("feedbackid", s.optInt("typeid"));
                mContext.startActivity(intent);
            });
            helper.setGone(R.id.isread, false);
        }
        helper.addOnLongClickListener(R.id.layout);
    }

    private void isread(BaseViewHolder helper, JSONObject s) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        JSONObject j = new JSONObject();
        try {
            j.put("uid", mSharedPreferences.getString("Userid", "0"));
            j.put("typeid", s.optString("typeid"));
            j.put("msgid", s.optString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<JSONObject> request = OkGo.<JSONObject>post("http://api.example/api/jpush/isread").tag("isread");
        request.execute(new AesStringCallBack(mContext, j) {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                JSONObject j = response.body();
                if (j.optString("code").equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, FanKuiXiangQingActivity.class);
                    intent.putExtra("feedbackid", s.optInt("typeid"));
                    mContext.startActivity(intent);
                    try {
                        s.put("isread", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    helper.setGone(R.id.isread, false);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("msg_3_action"));
                } else {
                    ToastUtil.showMsg(j.optString("message"));
                }
            }
        });
    }
}
