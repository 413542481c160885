/*
 * Loads each image URL into a cell with Glide, cropped to rounded corners, showing a loading
 * drawable while it fetches and a failure drawable if it fails.
 */
package com.admin.eyepatch.ui.main.main1;

import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PingJiaImageAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public PingJiaImageAdapter(List<String> data) {
        super(R.layout.item_ping_jia_image,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.iv);
        // Corner radius is 24 pixels; the placeholder shows while loading and the error drawable
        // replaces it on failure.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(24))
                .placeholder(R.drawable.ic_load_image)
                .error(R.drawable.ic_img_faild);
        // Binding the request to the ImageView ties its lifecycle to that view.
        Glide.with(imageView).load(item).apply(options).into(imageView);
    }
}
