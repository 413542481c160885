/*
 * Binds each entry of the list it is given to an item_contry_list row, showing only its "name"
 * value in the tv text view.
 */
package com.admin.eyepatch.ui.main.main5;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class ContryListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ContryListAdapter(List<JSONObject> list) {
        super(R.layout.item_contry_list, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.tv, item.optString("name"));
    }
}
