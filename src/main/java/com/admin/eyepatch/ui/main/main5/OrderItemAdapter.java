/*
 * Binds each order line JSON object to an item_order row: goods name, option, a price line chosen
 * by the presale flag, quantity and a rounded thumbnail. For lines with status 3 it also shows a
 * button that passes the whole line, serialized, to QuPingJiaActivity, which parses it back to
 * build its review form.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.view.StateButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class OrderItemAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {


    OrderItemAdapter(List<JSONObject> list) {
        super(R.layout.item_order, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, final JSONObject item) {
        helper.setText(R.id.commodityName, item.optString("goodsname"));
        helper.setText(R.id.optionname, item.optString("optionname"));
       // is_presell 1 gives the yu_gou_jia label, a colon, the huo_bi string and realprice; any
       // other value, including a missing key (optInt gives 0), gives the dan_jia label followed
       // by ": ￥" and realprice.
       if (item.optInt("is_presell")==1){
           helper.setText(R.id.commodityPrice, mContext.getString(R.string.yu_gou_jia) + ":" + mContext.getString(R.string.huo_bi) + item.optString("realprice"));
       }else {
           helper.setText(R.id.commodityPrice, mContext.getString(R.string.dan_jia) + ": ￥" + item.optString("realprice"));
       }
        helper.setText(R.id.commodityNum, item.optString("total") + mContext.getString(R.string.jian1));

        final StateButton view = helper.getView(R.id.btn);

        // Rows are recycled, so the else branch must reset the button to GONE, or a reused row
        // from a status-3 line would keep showing it.
        if (item.optInt("status") == 3) {
            view.setVisibility(View.VISIBLE);
            // The second argument of setGone means visible: iscomment 1 hides the button and any
            // other value shows it, overriding the VISIBLE set just above.
            if (item.optInt("iscomment") == 1) {
                helper.setGone(R.id.btn, false);
            } else {
                helper.setGone(R.id.btn, true);
            }

            view.setOnClickListener(v -> {
                Intent intent = new Intent();
                // The extra carries the full JSON text, so every field the review screen reads
                // from "order" has to be present in this item.
                intent.putExtra("order", item.toString());
                intent.setClass(mContext, QuPingJiaActivity.class);
                mContext.startActivity(intent);

            });
        } else {
            view.setVisibility(View.GONE);
        }

        // Corners are 24 pixels, and the same drawable is shown while loading and on error.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(24))
                .placeholder(R.drawable.ic_load_image)
                .error(R.drawable.ic_load_image);
        ImageView tu = helper.getView(R.id.tu);

        Glide.with(tu)
                .load(item.optString("thumb"))
                .apply(options)
                .into(tu);
    }
}
