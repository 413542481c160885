/*
 * Lists delivery tracking steps, one per JSONObject, showing its AcceptStation and AcceptTime
 * strings. The row at adapter position 0 is drawn in the primary colour with the success icon, and
 * all later rows use the text6 and text9 colours with the other icon. The context is passed in for
 * colour lookups and Glide loads.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class KuaiDiAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    private Context context;

    public KuaiDiAdapter( List<JSONObject> data,Context context) {
        super(R.layout.item_kuai_di, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView iv = helper.getView(R.id.iv);
        TextView tv1 = helper.getView(R.id.tv_1);
        TextView tv2 = helper.getView(R.id.tv_2);
        // optString returns an empty string for a missing key, so a row without data shows blank
        // text instead of failing.
        tv1.setText(item.optString("AcceptStation"));
        tv2.setText(item.optString("AcceptTime"));
        // Rows are recycled, so every other position sets the layout's plain colours and icon back.
        if (helper.getAdapterPosition() == 0) {
            tv1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            tv2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            Glide.with(context).load(R.drawable.ic_cheng_gong).into(iv);
        } else {
            tv1.setTextColor(context.getResources().getColor(R.color.text6));
            tv2.setTextColor(context.getResources().getColor(R.color.text9));
            Glide.with(context).load(R.drawable.ic_wei_dao_da).into(iv);
        }
    }
}
