/*
 * Binds each image path to a grid cell, loading it with Glide using a loading drawable and a
 * failure drawable. Taps on the delete icon and on the image are forwarded to the adapter's child
 * click listener. The delete icon is shown or hidden by a flag fixed when the adapter is
 * constructed.
 */
package com.admin.eyepatch.ui.main.main5;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class TuiKuanAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Set only in the constructor; TuiKuanActivity passes true.
     */
    private boolean isShowDeleted;

    public TuiKuanAdapter(@Nullable List<String> data, boolean isShowDeleted) {

        super(R.layout.image_view_crop, data);
        this.isShowDeleted = isShowDeleted;
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {

        ImageView view = helper.getView(R.id.iv);

        Glide.with(view)
                .load(item)
                .apply(new RequestOptions()
                        .error(R.drawable.ic_img_faild)
                        .placeholder(R.drawable.ic_load_image)).into(view);

        // Both ids reach the host's child click listener, which tells them apart by view id.
        helper.addOnClickListener(R.id.de);
        helper.addOnClickListener(R.id.iv);

        ImageView ivDeleted = helper.getView(R.id.de);
        if (isShowDeleted) {
            ivDeleted.setVisibility(View.VISIBLE);
        } else {
            ivDeleted.setVisibility(View.GONE);
        }
    }
}
