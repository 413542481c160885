/*
 * Binds each goods JSON row of the order confirmation list to item_order: a thumbnail loaded by
 * Glide, the goods and option titles, the price and the quantity.
 */
package com.admin.eyepatch.ui.main.main1;

import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class QueRenDingDanAdapter extends BaseQuickAdapter <JSONObject,BaseViewHolder>{


    QueRenDingDanAdapter(List< JSONObject > data) {
        super(R.layout.item_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        //商品图片
        ImageView tu = helper.getView(R.id.tu);
        // The same drawable serves as placeholder and error image; text fields use optString, so
        // missing keys show empty, and a total of 2 shows as "X 2".
        Glide.with(tu).load(item.optString("thumb"))
                .apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image))
                .into(tu);

        //商品标题
        helper.setText(R.id.commodityName,item.optString("goods_title"));
        //规格标题
        helper.setText(R.id.optionname,item.optString("option_title"));
        //商品价格
        helper.setText(R.id.commodityPrice,mContext.getString(R.string.huo_bi)+" "+item.optString("price"));
        //商品数量
        helper.setText(R.id.commodityNum,"X "+item.optString("total"));
    }

}
