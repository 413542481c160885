/*
 * Builds ViewPager pages for a list of LeDevice entries, one card each showing the nickname, or
 * the name when the nickname is empty. Card taps and delete-icon taps go to an OnItemClickListener
 * with the page position. The edit icon opens EditDeviceActivity for the device name. Pages are
 * rebuilt on every data change, which keeps the captured positions current.
 */
package com.admin.eyepatch.ui.main.main3;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admin.eyepatch.LeDevice;
import com.admin.eyepatch.R;

import java.util.List;

//--------------------------------------DeviceViewPagerAdapter---------------------------------
public class DeviceViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Must be set before any page is tapped, since every click handler calls it without a null
     * check.
     */
    private OnItemClickListener onItemClickListener;

    private List<LeDevice> list;

    DeviceViewPagerAdapter(Context context, List<LeDevice> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Swaps the reference only; the pager sees the new list after notifyDataSetChanged.
     */
    public void setLeDevice(List<LeDevice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so plain equality matches them.
        return view.equals(o);
    }

    //数据变化后重建全部页卡，页卡绑定的设备和位置随之更新
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    //这个方法用来实例化页卡
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_main_fragment_recyclerview, container, false);
        LinearLayout item = itemView.findViewById(R.id.item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the page is built; rebuilding on each change keeps it
                // matching the list.
                onItemClickListener.onClick(position);
            }
        });

        final LeDevice leDevice = list.get(position);
        TextView textView = itemView.findViewById(R.id.tv_1);
        if (!leDevice.getNickname().equals("")) {
            textView.setText(leDevice.getNickname());
        } else {
            textView.setText(leDevice.getName());
        }
        // The page must be in the container before it is returned as its own key.
        container.addView(itemView);
        ImageView deleteDevice = itemView.findViewById(R.id.delete_decive);
        deleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onDeleteDeviceOnClick(leDevice, position);
            }
        });
        ImageView edit = itemView.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, EditDeviceActivity.class);
                intent.putExtra("name", leDevice.getName());
                mContext.startActivity(intent);
            }
        });
        return itemView;
    }

    public List<LeDevice> getData() {
        return list;
    }

    public void setNewData(List<LeDevice> data) {
        // Clears the old list before dropping it, so any other holder of that list sees it empty.
        this.list.clear();
        this.list = data;
        notifyDataSetChanged();

    }

    public void remove(int position) {
        // Changes the list only; the pager reflects it after notifyDataSetChanged.
        list.remove(position);
    }
}
