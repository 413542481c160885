/*
 * Shows a list of CustomModel items, each row with the item's name and a button whose background,
 * text colour and label follow the item's open flag. clearAllOpen sets every item in the list
 * closed and redraws all rows.
 */
package com.admin.eyepatch.ui.main.main3;

import android.widget.Button;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 自定义模式列表适配器
 */
public class CustomModelRecyclerAdapter extends BaseQuickAdapter<CustomModel, BaseViewHolder> {
    /**
     * Keeps the list passed to the constructor, so clearAllOpen changes the same items the adapter
     * was given.
     */
    private List<CustomModel> mCustomModel;

    public CustomModelRecyclerAdapter(List<CustomModel> data) {
        super(R.layout.item_custom_model, data);
        mCustomModel = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomModel item) {
        boolean isOpen = item.isOpen();
        Button btn = helper.getView(R.id.btn);
        helper.setText(R.id.custom_name, item.getName());
        // An open item gets the purple background with white text and the label "关闭"; a closed
        // item gets the grey background and the label "开启".
        if (isOpen) {
            btn.setBackground(mContext.getDrawable(R.drawable.stroke_yuan_purple_24));
            btn.setTextColor(mContext.getResources().getColor(R.color.white));
            btn.setText("关闭");
        } else {
            btn.setBackground(mContext.getDrawable(R.drawable.stroke_yuan_999_24));
            btn.setTextColor(mContext.getResources().getColor(R.color.text9));
            btn.setText("开启");
        }
    }

    public void clearAllOpen() {
        for (int i = 0; i < mCustomModel.size(); i++) {
            mCustomModel.get(i).setOpen(false);
        }
        // Redraws every row so that each button runs convert again and shows its closed state.
        notifyDataSetChanged();
    }
}
