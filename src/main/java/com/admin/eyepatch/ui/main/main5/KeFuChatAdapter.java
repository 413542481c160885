/*
 * Renders chat messages with two layouts chosen by item type: 0 uses the left layout and 1 the
 * right one. Each row shows its content, and type 1 rows also load the avatar URL saved under
 * "Tou" in the "setting" preferences.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class KeFuChatAdapter extends BaseMultiItemQuickAdapter<Msg, BaseViewHolder> {


    public KeFuChatAdapter(List<Msg> data) {
        super(data);
        addItemType(0, R.layout.item_msg_left);
        addItemType(1, R.layout.item_msg_righit);
    }

    @Override
    protected void convert(BaseViewHolder helper, Msg item) {
        helper.setText(R.id.msg, item.getContent());
        if (helper.getItemViewType() == 1) {//加载用户头像
            // The preferences are read on each bind, so a changed value is picked up the next time
            // a row is bound.
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
            ImageView view = helper.getView(R.id.iv);
            Glide.with(view).load(sharedPreferences.getString("Tou","")).apply(new RequestOptions().error(R.drawable.ic_load_image).dontAnimate()).into(view);
        }
    }
}
