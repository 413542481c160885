/*
 * Binds each draft to an item_cao_gao row, setting its "title" text and loading the cover from the
 * "url" of the draft's "coverimage" object with Glide.
 */
package com.admin.eyepatch.ui.main.main5;

import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class CaoGaoAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public CaoGaoAdapter(List<JSONObject> list) {
        super(R.layout.item_cao_gao, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView coverimage = helper.getView(R.id.coverimage);
        helper.setText(R.id.title, item.optString("title"));
        // optJSONObject returns null when a draft has no cover object; the error drawable shows then.
        JSONObject pic = item.optJSONObject("coverimage");
        // into cancels any earlier request on the same view, so a recycled row does not keep
        // showing another draft's cover.
        Glide.with(coverimage)
                .load(pic != null ? pic.optString("url") : null)
                .apply(new RequestOptions().error(R.drawable.ic_load_image).error(R.drawable.ic_load_image))
                .into(coverimage);
    }
}
