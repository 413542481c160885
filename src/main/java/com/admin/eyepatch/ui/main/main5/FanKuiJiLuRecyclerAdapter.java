/*
 * Binds each feedback JSON object to an item_fan_kui row, using its content as the title and
 * showing its sendtime text unformatted.
 */
package com.admin.eyepatch.ui.main.main5;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class FanKuiJiLuRecyclerAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {


    public FanKuiJiLuRecyclerAdapter(List<JSONObject> data) {
        super(R.layout.item_fan_kui, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.tv_title, item.optString("content"));
        helper.setText(R.id.tv_time, item.optString("sendtime"));
    }
}
