/*
 * Binds each reply JSONObject to one item_ping_lun_hui_fu row: the avatar is loaded by Glide from
 * from_avatar, with the launcher icon as placeholder and error image, and the username, createtime
 * and content keys fill the text views.
 */
package com.admin.eyepatch.ui.main.main2;

import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class HuiFuPingLunAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public HuiFuPingLunAdapter(List<JSONObject> data) {
        super(R.layout.item_ping_lun_hui_fu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView avatar = helper.getView(R.id.avatar);
        Glide.with(avatar).load(item.optString("from_avatar")).apply(new RequestOptions().error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)).into(avatar);
        // optString gives an empty string for an absent key, so a reply without that key shows
        // blank text.
        helper.setText(R.id.username, item.optString("from_username"));
        helper.setText(R.id.createtime, item.optString("createtime"));
        helper.setText(R.id.content, item.optString("content"));
    }
}
