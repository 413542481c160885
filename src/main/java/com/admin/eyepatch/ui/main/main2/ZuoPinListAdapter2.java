/*
 * Binds work entry JSON objects to the same row layout as ZuoPinListAdapter, but shows no status
 * label and reads the type 2 cover from a nested object rather than a string.
 */
package com.admin.eyepatch.ui.main.main2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class ZuoPinListAdapter2 extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ZuoPinListAdapter2(List<JSONObject> list) {
        super(R.layout.item_can_sai_activity, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView coverimage = helper.getView(R.id.coverimage);

        TextView title = helper.getView(R.id.title);
        TextView activity_title = helper.getView(R.id.activity_title);
        // As in the other adapter, the selected state lets a long title marquee-scroll.
        title.setSelected(true);
        helper.setText(R.id.title, item.optString("title"));
        helper.setText(R.id.viewnum, item.optString("viewnum"));
        helper.setText(R.id.commentnum, item.optString("commentnum"));
        helper.setText(R.id.likenum, item.optString("likenum"));
        helper.setText(R.id.username, item.optString("username"));
        helper.setText(R.id.time, item.optString("createtime"));

        // The type field picks the row variant; values other than 1 and 2 change neither title
        // visibility nor the cover.
        int type = item.optInt("type");
        // Type 1 rows show the quoted title in activity_title over a fixed bundled cover; type 2
        // rows show the plain title with the loaded cover.
        if (type == 1) {
            title.setVisibility(View.GONE);
            activity_title.setVisibility(View.VISIBLE);

            Glide.with(coverimage).load(R.mipmap.bbb).into(coverimage);

            helper.setText(R.id.activity_title, "“ " + item.optString("title") + " ”");
        } else if (type == 2) {
            title.setVisibility(View.VISIBLE);

            activity_title.setVisibility(View.GONE);
            // Here "coverimage" is an object holding "url"; if it is missing, the error image shows.
            JSONObject jo = item.optJSONObject("coverimage");
            Glide.with(coverimage).load(jo == null ? null : jo.optString("url"))
                    .apply(new RequestOptions().error(R.drawable.ic_load_image).error(R.drawable.ic_load_image)).into(coverimage);
        }

        ImageView avatar = helper.getView(R.id.avatar);
        // Loaded through the cover view's Glide scope into the avatar view, with the launcher icon
        // as the failure image.
        Glide.with(coverimage).load(item.optString("avatar"))
                .apply(new RequestOptions()
                        .error(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher))
                .into(avatar);
    }
}
