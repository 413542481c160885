/*
 * Binds each goods object of an order to one item_order_details row. Fields are read with opt
 * calls, so a missing key shows as empty text, and Glide loads the thumb URL into tu.
 */
package com.admin.eyepatch.ui.main.main5;

import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class OrderDetailsAdapter extends BaseQuickAdapter<JSONObject,BaseViewHolder> {
    public OrderDetailsAdapter(List<JSONObject> data) {
        super(R.layout.item_order_details,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.commodityName,item.optString("goodsname"));
        helper.setText(R.id.optionname,item.optString("optionname"));
        // The price is the huo_bi string followed by realprice. The count is prefixed with x, so a
        // total of 3 shows as x3.
        helper.setText(R.id.commodityPrice,mContext.getString(R.string.huo_bi)+item.optString("realprice"));
        helper.setText(R.id.commodityNum,"x"+item.optString("total"));
        helper.setText(R.id.orderTotal,item.optString("allprice"));
        ImageView tu = helper.getView(R.id.tu);
        Glide.with(tu).load(item.optString("thumb")).apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image)).into(tu);
    }
}
