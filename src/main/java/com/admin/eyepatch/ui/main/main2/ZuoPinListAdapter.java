/*
 * Binds each work entry's JSON object to an item_can_sai_activity row: counts, username and time,
 * a title and cover that depend on type, and an avatar. When constructed with flag 0 it also shows
 * a coloured status label; ZuoPinListActivity passes -1, so its rows skip that part.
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

public class ZuoPinListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    /**
     * Only the value 0 matters here: it turns on the status label.
     */
    private int flag;

    public ZuoPinListAdapter(List<JSONObject> list, int flag) {
        super(R.layout.item_can_sai_activity, list);
        this.flag = flag;
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        ImageView coverimage = helper.getView(R.id.coverimage);

        TextView title = helper.getView(R.id.title);
        TextView activity_title = helper.getView(R.id.activity_title);
        // The selected state is what a TextView needs for marquee scrolling of a long title.
        title.setSelected(true);
        helper.setText(R.id.title, item.optString("title"));
        helper.setText(R.id.viewnum, item.optString("viewnum"));
        helper.setText(R.id.commentnum, item.optString("commentnum"));
        helper.setText(R.id.likenum, item.optString("likenum"));
        helper.setText(R.id.username, item.optString("username"));
        helper.setText(R.id.time, item.optString("createtime"));

        int status = item.optInt("status");
        // Status 1, 2 and 3 pick yellow, green and red text with matching string resources; other
        // status values set neither text nor colour.
        if (flag == 0) {
            TextView tv_status = helper.getView(R.id.tv_status);
            tv_status.setVisibility(View.VISIBLE);
            switch (status) {
                case 1:
                    tv_status.setTextColor(mContext.getResources().getColor(R.color.yellow));
                    tv_status.setText(mContext.getString(R.string.shen_he_zhong));
                    break;
                case 2:
                    tv_status.setTextColor(mContext.getResources().getColor(R.color.green));
                    tv_status.setText(mContext.getString(R.string.yi_tong_guo));
                    break;
                case 3:
                    tv_status.setTextColor(mContext.getResources().getColor(R.color.red));
                    tv_status.setText(mContext.getString(R.string.wei_tong_guo));
                    break;
            }
        }

        int type = item.optInt("type");
        // Type 1 hides the plain title, shows it in quotes in activity_title and uses a fixed
        // bundled cover; type 2 shows the plain title and loads the cover URL string, falling back
        // to ic_load_image on failure.
        if (type == 1) {
            title.setVisibility(View.GONE);
            activity_title.setVisibility(View.VISIBLE);

            Glide.with(coverimage).load(R.mipmap.bbb).into(coverimage);

            helper.setText(R.id.activity_title, "“ " + item.optString("title") + " ”");
        } else if (type == 2) {
            title.setVisibility(View.VISIBLE);
            activity_title.setVisibility(View.GONE);

            Glide.with(coverimage).load(item.optString("coverimage"))
                    .apply(new RequestOptions().error(R.drawable.ic_load_image).error(R.drawable.ic_load_image)).into(coverimage);
        }

        ImageView avatar = helper.getView(R.id.avatar);
        // The avatar request is scoped through the cover view, which belongs to the same row, and
        // shows the launcher icon if loading fails.
        Glide.with(coverimage).load(item.optString("avatar"))
                .apply(new RequestOptions()
                        .error(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher))
                .into(avatar);
    }
}
