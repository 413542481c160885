/*
 * Renders thread entries as chat bubbles. The constructor maps item type 0 to the left layout and
 * type 1 to the right layout, and the item's own type selects which one is used. convert fills the
 * text and then loads the avatar for every row.
 */
package com.admin.eyepatch.ui.main.main5;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FanKuiXiangQingAdapter extends BaseMultiItemQuickAdapter<FanKui, BaseViewHolder> {

    public FanKuiXiangQingAdapter(List<FanKui> list) {
        super(list);
        addItemType(0, R.layout.item_fan_kui_left);
        addItemType(1, R.layout.item_fan_kui_right);
    }

    @Override
    protected void convert(BaseViewHolder helper, FanKui item) {
        // Both branches set the same two views, so the only difference between the types is the
        // layout chosen in the constructor.
        switch (helper.getItemViewType()) {
            //左边聊天信息
            case 0:
                helper.setText(R.id.tv1, item.getTitle());
                helper.setText(R.id.tv2, item.getTime());
                break;
            case 1:
                helper.setText(R.id.tv1, item.getTitle());
                helper.setText(R.id.tv2, item.getTime());
                break;
        }
        // This runs for both types, so each bubble layout must contain a tou view.
        CircleImageView circleImageView = helper.getView(R.id.tou);
        // The same drawable serves as both the loading placeholder and the error image, so a
        // failed avatar load looks like one still loading.
        Glide.with(circleImageView).load(item.getTou()).apply(new RequestOptions().
                        placeholder(R.drawable.ic_load_image)
                        .error(R.drawable.ic_load_image))
                .into(circleImageView);
    }
}
