/*
 * Shows image URL strings, loading each into its row with Glide and showing a placeholder while
 * loading and a fallback image on error. Clicks on both the image and the delete icon are
 * registered, so an item-child listener can tell them apart by view id. The delete icon is visible
 * only when the adapter is built with isShowDeleted true.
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

public class ZuoPinImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Fixed at construction and applied to every row.
     */
    private boolean isShowDeleted;

    public ZuoPinImageAdapter(@Nullable List<String> data, boolean isShowDeleted) {
        super(R.layout.image_view, data);
        this.isShowDeleted = isShowDeleted;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView iv = helper.getView(R.id.iv);
        Glide.with(iv)
                .load(item)
                .apply(new RequestOptions()
                        .error(R.drawable.ic_img_faild)
                        .placeholder(R.drawable.ic_load_image)

                )
                .into(iv);
        // The delete click is registered even when the icon is hidden; a view set to GONE receives
        // no taps.
        helper.addOnClickListener(R.id.de);
        helper.addOnClickListener(R.id.iv);
        ImageView de = helper.getView(R.id.de);
        if (isShowDeleted) {
            de.setVisibility(View.VISIBLE);
        } else {
            de.setVisibility(View.GONE);
        }
    }
}
