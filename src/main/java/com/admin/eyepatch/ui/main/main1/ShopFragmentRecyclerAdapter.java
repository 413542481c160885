/*
 * Binds each product JSON to an item_shop_fragment row. Presale items (is_presell 1) toggle the
 * yu_shou tag and take their price from presell_price.min, and other items use min_price. Each row
 * also gets a title and description, a video player set to the row's movie URL in list-window
 * mode, and a thumbnail loaded from movie_thumb.
 */
package com.admin.eyepatch.ui.main.main1;

import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.admin.eyepatch.JzvdStdShowTitleAfterFullscreen;
import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class ShopFragmentRecyclerAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    ShopFragmentRecyclerAdapter(List<JSONObject> data) {
        super(R.layout.item_shop_fragment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        int is_presell = item.optInt("is_presell");
        if (is_presell == 1){
            JSONObject shouJia = item.optJSONObject("presell_price");
            helper.setGone(R.id.yu_shou,true);
            // For presell_price {"min":"59"} the price shows as the currency prefix plus "59",
            // with no space between them.
            helper.setText(R.id.price,mContext.getString(R.string.huo_bi)+shouJia.optString("min"));

        }else {
            helper.setGone(R.id.yu_shou,false);
            helper.setText(R.id.price,mContext.getString(R.string.huo_bi)+item.optString("min_price"));
        }
        helper.setText(R.id.title1, item.optString("title"));
        helper.setText(R.id.title2, item.optString("describe"));
        JzvdStdShowTitleAfterFullscreen jzvdStd = helper.getView(R.id.videoplayer);
        // FIT_XY stretches the thumbnail to fill the player's frame.
        jzvdStd.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // setUp runs on every bind, so a recycled player takes the new row's video.
        jzvdStd.setUp(item.optString("movie"), null, Jzvd.SCREEN_WINDOW_LIST);
        Glide.with(jzvdStd.getContext())
                .load(item.optString("movie_thumb"))
                .apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image))
                .into(jzvdStd.thumbImageView);
    }
}
