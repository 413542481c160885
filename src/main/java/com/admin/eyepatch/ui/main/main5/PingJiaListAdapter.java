/*
 * Renders one review per row: author, time, text and avatar, plus a nested three-column grid of
 * that review's images. Tapping a grid image opens PhotoViewActivity with the review's full image
 * list and the tapped index, so the viewer can page through all of them.
 */
package com.admin.eyepatch.ui.main.main5;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.PhotoViewActivity;
import com.admin.eyepatch.ui.main.main1.PingJiaImageAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingJiaListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public PingJiaListAdapter(List<JSONObject> list) {
        super(R.layout.item_ping_jia, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        helper.setText(R.id.name, item.optString("username"));
        helper.setText(R.id.time, item.optString("createtime"));
        helper.setText(R.id.content, item.optString("content"));
        CircleImageView tou = helper.getView(R.id.tou);

        Glide.with(tou)
                .load(item.optString("avatar"))
                .apply(new RequestOptions().error(R.drawable.ic_load_image).placeholder(R.mipmap.ic_launcher))
                .into(tou);

        // Each bind installs a fresh layout manager and adapter, so a recycled row never keeps the
        // previous review's images; nested scrolling is off so the outer list scrolls as one
        // piece.
        RecyclerView rv = helper.getView(R.id.rv);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new GridLayoutManager(mContext, 3));
        List<String> list2 = new ArrayList<>();
        // A missing or empty "image" array leaves list2 empty and the grid shows nothing; each
        // entry is read with optString.
        JSONArray image = item.optJSONArray("image");
        if (image != null && image.length() > 0) {
            for (int i = 0; i < image.length(); i++) {
                list2.add(image.optString(i));
            }
        }
        PingJiaImageAdapter adapter = new PingJiaImageAdapter(list2);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.setClass(mContext, PhotoViewActivity.class);
                // The cast holds because list2 was created as an ArrayList, and the grid position
                // matches the same index in list2.
                intent.putStringArrayListExtra("image", (ArrayList<String>) list2);
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });
    }
}
