/*
 * Binds each help entry to an item_bang_zhu row, showing only its "title" value. BangZhuActivity
 * replaces or appends its data page by page.
 */
package com.admin.eyepatch.ui.main.main5;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class BangZhuAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public BangZhuAdapter(List<JSONObject> list) {
        super(R.layout.item_bang_zhu, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.tv, item.optString("title"));
    }
}
