/*
 * Callbacks for device pages: card tap by position, delete tap with device.
 */
package com.admin.eyepatch.ui.main.main3;

import com.admin.eyepatch.LeDevice;

interface OnItemClickListener{
        void onClick(int pos);
        void onDeleteDeviceOnClick(LeDevice leDevice,int pos);
    }
