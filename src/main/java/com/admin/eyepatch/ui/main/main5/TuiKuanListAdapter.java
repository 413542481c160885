/*
 * Binds each refund-order JSON object to an item_tuikuan_list row. A row shows the order number, a
 * status text chosen from refundstatus, the goods count, the price and the reason, plus a nested
 * goods list and a presale tag. Each row builds one Intent for TuiKuanDetailsActivity carrying its
 * orderid. Both a tap on a nested goods item and the row's btn1 button start that Intent.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.view.StateButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuiKuanListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private Context mContext;

    public TuiKuanListAdapter(@Nullable List<JSONObject> data, Context mContext) {
        super(R.layout.item_tuikuan_list, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.orderNum, mContext.getString(R.string.order_num) + item.optString("ordersn"));
        // -1, 0 and 1 each pick their own status string, and any other value falls back to
        // shu_ju_yi_chang; a missing key reads as 0.
        int refundstatus = item.optInt("refundstatus");
        if (refundstatus == -1) {
            helper.setText(R.id.order_state, mContext.getString(R.string.shen_qing_zhong));

        } else if (refundstatus == 0) {
            helper.setText(R.id.order_state, mContext.getString(R.string.shen_qing_shi_bai));
        } else if (refundstatus == 1) {
            helper.setText(R.id.order_state, mContext.getString(R.string.shen_qing_cheng_gong));
        } else {
            helper.setText(R.id.order_state, mContext.getString(R.string.shu_ju_yi_chang));
        }
        helper.setText(R.id.zongshu, item.optString("goodscount"));
        helper.setText(R.id.orderTotal, item.optString("realprice"));
        helper.setText(R.id.excuse, mContext.getString(R.string.tui_kuan_yuan_yin) + item.optString("excuse"));
        RecyclerView rv = helper.getView(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        List<JSONObject> list = new ArrayList<>();
        JSONArray goods = item.optJSONArray("goods");
        // A missing goods array is treated as empty, so the row still binds with an empty nested
        // list.
        if (goods == null) goods = new JSONArray();
        for (int i = 0; i < goods.length(); i++)
        {
            JSONObject json = goods.optJSONObject(i);
            list.add(json);
            // is_presell 1 shows order_type with the yu_shou_ding_dan text, and 2 hides it. Any
            // other value leaves order_type as the last bind of this view set it. With several
            // goods, the last entry whose flag is 1 or 2 decides.
            if (json.optInt("is_presell")==1)
            {
                helper.setGone(R.id.order_type,true);
                helper.setText(R.id.order_type,mContext.getString(R.string.yu_shou_ding_dan));
            }else if (json.optInt("is_presell")==2)
            {
                helper.setGone(R.id.order_type,false);
            }
        }
        // A new nested adapter is built on every bind.
        OrderItemAdapter adapter = new OrderItemAdapter(list);
        rv.setAdapter(adapter);
        // Both listeners share this one Intent, so both open the same order's details.
        Intent intent = new Intent();
        intent.setClass(mContext, TuiKuanDetailsActivity.class);
        intent.putExtra("orderid", item.optInt("orderid"));
        adapter.setOnItemClickListener((adapter1, view, position) -> mContext.startActivity(intent));
        StateButton btn = helper.getView(R.id.btn1);
        btn.setOnClickListener(v -> mContext.startActivity(intent));
        btn.setText(mContext.getString(R.string.cha_kan_xiang_qing));

    }
}
