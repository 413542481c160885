/*
 * Binds each activity JSON object to one item_activity row. Glide loads the cover image, using the
 * same drawable as both placeholder and error image. The title, time range and state come straight
 * from the object through optString, so a missing key shows as an empty string.
 */
package com.admin.eyepatch.ui.main.main2;

import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class ActivityAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ActivityAdapter(List<JSONObject> data) {
        super(R.layout.item_activity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView iv = helper.getView(R.id.coverimage);
        Glide.with(iv).load(item.optString("coverimage")).apply(new RequestOptions().placeholder(R.drawable.ic_load_image).error(R.drawable.ic_load_image)).into(iv);
        TextView title = helper.getView(R.id.title);
        // A TextView only scrolls its text in marquee mode while it is selected, so the title row
        // is marked selected on every bind.
        title.setSelected(true);
        helper.setText(R.id.title, item.optString("title"));
        // The starttime and endtime values are joined by " - " after the label, so "A" and "B"
        // read as "<label>: A - B".
        helper.setText(R.id.time, mContext.getString(R.string.huo_dong_shi_jian) + ": " + item.optString("starttime") + " - " + item.optString("endtime"));
        helper.setText(R.id.state, item.optString("state"));
    }
}
