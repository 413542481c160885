/*
 * Backs the scan list: each row shows the device name, or the localized unknown-device string when
 * the name is null.
 */
package com.admin.eyepatch.ui.main.main3;

import android.util.Log;

import com.admin.eyepatch.LeDevice;
import com.admin.eyepatch.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AddDeviceRecyclerAdapter extends BaseQuickAdapter<LeDevice, BaseViewHolder> {
    private List<LeDevice> mLeDevices;

    public AddDeviceRecyclerAdapter(List<LeDevice> data) {
        super(R.layout.item_add_device, data);
        mLeDevices = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, LeDevice item) {
        helper.setText(R.id.device_name, item.getName() != null ? item.getName() : mContext.getString(R.string.wei_zhi_she_bei_));
    }

    /**
     * Appends to the list the base adapter displays, skipping devices that List.contains already
     * finds, so duplicate removal depends on how LeDevice defines equality; the whole list is
     * redrawn after each addition.
     */
    void addDevice(LeDevice device) {
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
            Log.e("new device", " Name-->" + device.getName() + "   Address-->" + device.getAddress());
            notifyDataSetChanged();
        }
    }
}
