/*
 * Binds each banner JSON entry to a carousel cell by loading its "image" URL into the cell's
 * ImageView with Glide, with the launcher icon shown while loading and on failure.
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

public class Main1ViewPagerAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    Main1ViewPagerAdapter(List<JSONObject> data) {
        super(R.layout.item_main1_view_pager, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView imageView = helper.getView(R.id.iv);
        Glide
                .with(mContext)
                .load(item.optString("image"))
                .apply(new RequestOptions()
                        .error(R.mipmap.ic_launcher)
                        .placeholder(R.mipmap.ic_launcher))
                .into(imageView);
    }
}
