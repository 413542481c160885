/*
 * Binds JSON objects to item_gui_ge_pop rows, showing "parameters_name" in name and "parameters"
 * in content; optString gives an empty string for missing keys.
 */
package com.admin.eyepatch.ui.main.main1;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class CanShuPopAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    CanShuPopAdapter(List<JSONObject> data) {
        super(R.layout.item_gui_ge_pop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.name,item.optString("parameters_name"));
        helper.setText(R.id.content,item.optString("parameters"));
    }
}
