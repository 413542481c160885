/*
 * Shows a list of plain strings, one row per string. Each row is inflated from item_contry_list,
 * and its string is set into the view with id tv.
 */
package com.admin.eyepatch.ui.main.main5;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 职业列表
 */
public class CareerListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public CareerListAdapter(List<String> list) {
        super(R.layout.item_contry_list, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv, item);
    }
}
