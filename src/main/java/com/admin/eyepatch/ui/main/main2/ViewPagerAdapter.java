/*
 * Pager adapter that shows one cover-image page for each element of a JSON array and opens the
 * detail screen of the element that is tapped. Each page is inflated from item_main2_activitys,
 * gets its coverimage loaded by Glide with the launcher icon as placeholder and error image, and
 * is added to the container; destroyItem removes it again. The page view itself is the key object
 * the pager keeps.
 */
package com.admin.eyepatch.ui.main.main2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.admin.eyepatch.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;

/**
 * description: activity列表adapter
 */
public class ViewPagerAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Read on each count, page build and click; every element needs coverimage and id keys.
     */
    private JSONArray jsonArray;

    ViewPagerAdapter(Context context, JSONArray jsonArray) {
        mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.jsonArray = jsonArray;
    }
    /**
     * Replaces the array that getCount, instantiateItem and the click handlers read.
     */
    public void setJsonArray(JSONArray jsonArray){
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        //返回图片的个数
        return jsonArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches its object
        // when they are equal.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //移除不再显示的页面
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_main2_activitys, container, false);
        ImageView imageView = itemView.findViewById(R.id.iv);
        //利用Glide框架加载图片 设置app图标为加载失败图片
        Glide.with(mContext).load(jsonArray.optJSONObject(position).optString("coverimage")).apply(new RequestOptions().error(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher)).into(imageView);
        //container为ViewPager
        container.addView(itemView);
        // The click reads jsonArray when tapped, at the position fixed when the page was built,
        // and passes that element's id to ActivityDetailsActivity.
        itemView.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ActivityDetailsActivity.class);
                intent.putExtra("id", jsonArray.optJSONObject(position).optInt("id"));
                mContext.startActivity(intent);
            }
        });
        return itemView;
    }
}
