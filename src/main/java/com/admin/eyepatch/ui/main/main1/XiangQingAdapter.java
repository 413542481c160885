/*
 * Shows a list of detail images, loading each row's "url" into item_xiang_qing's image with Glide
 * and using one drawable as both placeholder and error image.
 */
package com.admin.eyepatch.ui.main.main1;

import android.util.Log;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class XiangQingAdapter extends BaseQuickAdapter <JSONObject,BaseViewHolder>{


    public XiangQingAdapter(List< JSONObject > data) {
        super(R.layout.item_xiang_qing, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView image = helper.getView(R.id.image);

        // Any exception from starting the load is logged under TAG, which is inherited because it
        // is not declared here, instead of being thrown out of the bind.
        try {
            Glide.with(image).load(item.optString("url"))
                    .apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.drawable.ic_load_image))
                    .into(image);
        } catch (Exception e) {
            Log.e(TAG, "convert: "+e.getMessage() );
        }
    }
}
