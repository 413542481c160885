/*
 * Binds comment JSON objects to item_zuo_pin_ping_lun rows showing avatar, username, time, content
 * and reply count, and passes taps on the reply view to whoever owns the adapter.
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

public class ZuoPinPingLunAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ZuoPinPingLunAdapter(List<JSONObject> list) {
        super(R.layout.item_zuo_pin_ping_lun, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView avatar = helper.getView(R.id.avatar);
        // The launcher icon shows while the avatar loads and again if loading fails.
        Glide.with(avatar).load(item.optString("avatar"))
                .apply(new RequestOptions()
                        .error(R.mipmap.ic_launcher)
                        .placeholder(R.mipmap.ic_launcher))
                .into(avatar);
        helper.setText(R.id.username, item.optString("username"));
        helper.setText(R.id.createtime, item.optString("createtime"));
        helper.setText(R.id.content, item.optString("content"));
        helper.setText(R.id.replynum, item.optString("replynum"));

        // Registering the reply view sends its taps to the adapter's item-child click listener
        // rather than the row click listener.
        helper.addOnClickListener(R.id.reply);
    }
}
