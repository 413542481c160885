/*
 * Binds one address JSON object per row for OrderAddressActivity: receiver, phone, a space-joined
 * full address and a default check box. Clicks on the edit, check box and delete views are
 * reported through the adapter's item-child listener instead of being handled here.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.widget.CheckBox;

import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class OrderAddressAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    private int flag;

    public OrderAddressAdapter(int flag, List<JSONObject> list, Context context) {
        super(R.layout.item_order_address_recyclerview, list);
        this.flag = flag;
    }

    @Override
    protected void convert(BaseViewHolder holder, JSONObject jsonObject) {
        // In pick mode (flag 2) the ll_et area is hidden; any other flag shows it.
        if (flag == 2) {
            holder.setGone(R.id.ll_et, false);
        } else {
            holder.setGone(R.id.ll_et, true);
        }
        holder.setText(R.id.tv_1, jsonObject.optString("revicever"));
        holder.setText(R.id.tv_2, jsonObject.optString("phone"));
        // Province, city, area and street are joined with single spaces, and a missing part leaves
        // an empty gap.
        holder.setText(R.id.tv_3, jsonObject.optString("province") + " " + jsonObject.optString("city") + " " + jsonObject.optString("area") + " " + jsonObject.optString("address"));
        int defaultType = jsonObject.optInt("isdefault");
        holder.addOnClickListener(R.id.tv_edit);
        holder.addOnClickListener(R.id.cb);
        holder.addOnClickListener(R.id.deleted);
        CheckBox cb = holder.getView(R.id.cb);
        // A default address (isdefault not 0) is checked and unclickable; isdefault 0 gives an
        // unchecked box that can be clicked to make it the default.
        holder.setChecked(R.id.cb, defaultType != 0);
        cb.setClickable(defaultType==0);
    }
}
