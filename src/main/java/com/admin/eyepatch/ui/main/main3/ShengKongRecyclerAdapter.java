/*
 * Lists chat messages in two layouts chosen by each item's type: 0 for left bubbles with text
 * only, 1 for right bubbles that also show the user's avatar.
 */
package com.admin.eyepatch.ui.main.main3;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ShengKongRecyclerAdapter extends BaseMultiItemQuickAdapter<Msg, BaseViewHolder> {


    public ShengKongRecyclerAdapter(List<Msg> data) {
        super(data);
        addItemType(0, R.layout.item_msg_left);
        addItemType(1, R.layout.item_msg_righit);
    }


    @Override
    protected void convert(BaseViewHolder helper, Msg item) {

        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.msg, item.getContent());
                break;
            case 1:

                helper.setText(R.id.msg, item.getContent());

                // The avatar source is read from the "setting" preferences under "Tou" on every
                // bind, so a change shows on the next redraw.
                SharedPreferences setting = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
                ImageView imageView = helper.getView(R.id.iv);
                // The error option falls back to the default user image when loading fails.
                Glide.with(imageView).load(setting.getString("Tou", "")).apply(new RequestOptions().error(R.mipmap.user_default).dontAnimate()).into(imageView);
                break;
        }
    }
}
